// Stand-in for the Bmob cloud that the SDK talks to: every table is a JSON array in
// <dir>/<Table>.json (dir: system property "bmob.dir", else <files dir>/bmob), stored files lie in
// <dir>/files and are served over HTTP on this machine (system properties "bmob.host", default
// 127.0.0.1, and "bmob.port", default 18765, a free port if that one is taken, which bmob.port
// then names). On first use the store is seeded from the app's assets/bmob-seed ("${server}" in a
// seed string becomes the server's base URL); a file <dir>/.seeded marks a seeded store.
// Callbacks run on the main thread.
package cn.bmob.v3;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.bmob.v3.exception.BmobException;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public final class BmobCloud {
    static final String TAG = "BmobCloud";
    static final String USER = "_User";
    static final String SMS = "_SMS";
    static final Gson GSON = new Gson();
    static final Random RANDOM = new Random();
    private static File dir;
    private static ServerSocket server;

    private BmobCloud() {
    }

    /** A unit of work run against the store; its result or error goes to a Reply. */
    public interface Job<R> {
        R run() throws Exception;
    }

    public interface Reply<R> {
        void done(R result, BmobException e);
    }

    static synchronized void init(Context context) {
        String path = System.getProperty("bmob.dir");
        dir = path != null && path.length() > 0 ? new File(path) : new File(context.getFilesDir(), "bmob");
        new File(dir, "files").mkdirs();
        startServer();
        if (!new File(dir, ".seeded").exists()) {
            try {
                seed(context.getAssets());
            } catch (IOException e) {
                Log.e(TAG, "seeding failed", e);
            }
        }
    }

    /** Runs the job now and hands its outcome to the reply on the main thread. */
    public static <R> void answer(Job<R> job, final Reply<R> reply) {
        R result = null;
        BmobException error = null;
        try {
            if (dir == null) throw new BmobException(9002, "Bmob.initialize was not called");
            // The job runs on the calling thread, so a caller on the main thread waits for all the
            // file reads and writes; only the reply is posted. The Bmob SDK instead makes its
            // network requests in the background.
            result = job.run();
        } catch (BmobException e) {
            error = e;
        } catch (Exception e) {
            error = new BmobException(9015, String.valueOf(e));
        }
        final R r = result;
        final BmobException err = error;
        post(new Runnable() {
            @Override
            public void run() {
                reply.done(r, err);
            }
        });
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // ---- tables ----

    static synchronized JsonArray load(String table) throws IOException {
        File f = new File(dir, table + ".json");
        return f.exists() ? JsonParser.parseString(read(new FileInputStream(f))).getAsJsonArray() : new JsonArray();
    }

    static synchronized void save(String table, JsonArray rows) throws IOException {
        write(new File(dir, table + ".json"), rows.toString());
    }

    static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            if (value != null && value.equals(str(row, key))) return row;
        }
        return null;
    }

    static JsonObject get(String table, String objectId) throws IOException {
        JsonObject row = find(load(table), "objectId", objectId);
        if (row != null) row.remove("password");
        return row;
    }

    static synchronized JsonObject insert(String table, JsonObject row) throws IOException {
        JsonArray rows = load(table);
        String now = now();
        row.addProperty("objectId", newId());
        row.addProperty("createdAt", now);
        row.addProperty("updatedAt", now);
        rows.add(row);
        save(table, rows);
        return row;
    }

    /** Sets the given columns, then deletes the removed ones and the removed array items. */
    static synchronized JsonObject update(String table, String objectId, JsonObject set, JsonObject ops) throws Exception {
        if (objectId == null || objectId.isEmpty()) throw new BmobException(104, "objectId is empty.");
        JsonArray rows = load(table);
        JsonObject row = find(rows, "objectId", objectId);
        if (row == null) throw new BmobException(101, "object not found for " + objectId + ".");
        if (table.equals(USER)) checkFree(objectId, set);
        for (String key : set.keySet()) {
            if (!key.equals("objectId") && !key.equals("createdAt") && !key.equals("updatedAt")) row.add(key, set.get(key));
        }
        for (String key : ops.keySet()) {
            JsonElement items = ops.get(key);
            JsonElement old = row.get(key);
            if (items.isJsonNull()) {
                row.remove(key);
            } else if (old != null && old.isJsonArray()) {
                JsonArray kept = new JsonArray();
                for (JsonElement item : old.getAsJsonArray()) {
                    if (!items.getAsJsonArray().contains(item)) kept.add(item);
                }
                row.add(key, kept);
            }
        }
        row.addProperty("updatedAt", now());
        save(table, rows);
        if (table.equals(USER)) {
            JsonObject current = currentUser();
            if (current != null && objectId.equals(str(current, "objectId"))) setCurrentUser(row);
        }
        return row;
    }

    /** An account's username and phone number must not belong to another account. */
    static void checkFree(String objectId, JsonObject user) throws Exception {
        JsonArray users = load(USER);
        for (String key : new String[]{"username", "mobilePhoneNumber"}) {
            JsonObject other = find(users, key, str(user, key));
            if (other != null && !str(other, "objectId").equals(objectId)) {
                throw new BmobException(key.equals("username") ? 202 : 209, key + " '" + str(user, key) + "' already taken.");
            }
        }
    }

    // ---- current user ----

    static JsonObject currentUser() {
        File f = dir == null ? null : new File(dir, ".currentUser.json");
        try {
            return f != null && f.exists() ? JsonParser.parseString(read(new FileInputStream(f))).getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    static void setCurrentUser(JsonObject row) throws IOException {
        File f = new File(dir, ".currentUser.json");
        if (row == null) {
            f.delete();
            return;
        }
        JsonObject copy = row.deepCopy();
        copy.remove("password");
        write(f, copy.toString());
    }

    // ---- SMS codes ----

    /** Keeps one code per phone number: the latest one sent. */
    static synchronized void putSmsCode(String phone, String code) throws IOException {
        JsonArray rows = load(SMS);
        JsonObject old = find(rows, "phone", phone);
        if (old != null) rows.remove(old);
        JsonObject row = new JsonObject();
        row.addProperty("phone", phone);
        row.addProperty("code", code);
        row.addProperty("createdAt", now());
        rows.add(row);
        save(SMS, rows);
    }

    /** Uses up the code sent to the phone (any phone if null) and returns that phone number. */
    static synchronized String useSmsCode(String phone, String code) throws Exception {
        JsonArray rows = load(SMS);
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            // A stored code matches no matter how long ago putSmsCode saved it, because createdAt
            // is never checked. Codes sent by the Bmob service expire.
            if (code != null && code.equals(str(row, "code")) && (phone == null || phone.equals(str(row, "phone")))) {
                rows.remove(row);
                save(SMS, rows);
                return str(row, "phone");
            }
        }
        throw new BmobException(207, "code error.");
    }

    // ---- beans <-> rows ----

    static String tableOf(Class<?> type) {
        return BmobUser.class.isAssignableFrom(type) ? USER : type.getSimpleName();
    }

    /** The row of a bean's non-null fields; other BmobObjects become pointers, passwords hashes. */
    static JsonObject toRow(Object bean) throws Exception {
        JsonObject row = new JsonObject();
        for (Class<?> c = bean.getClass(); c != BmobObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || f.isSynthetic()) continue;
                f.setAccessible(true);
                Object v = f.get(bean);
                if (c == BmobUser.class && f.getName().equals("password") && v != null) v = hash((String) v);
                JsonElement json = toValue(v);
                if (!json.isJsonNull()) row.add(f.getName(), json);
            }
        }
        return row;
    }

    static JsonElement toValue(Object v) {
        if (v instanceof BmobObject) {
            String id = ((BmobObject) v).getObjectId();
            if (id == null) return JsonNull.INSTANCE;
            JsonObject p = new JsonObject();
            p.addProperty("__type", "Pointer");
            p.addProperty("className", tableOf(v.getClass()));
            p.addProperty("objectId", id);
            return p;
        }
        return v == null ? JsonNull.INSTANCE : GSON.toJsonTree(v);
    }

    /** Builds a bean (or an org.json JSONObject) from a row; included pointers become beans. */
    @SuppressWarnings("unchecked")
    static <T> T fromRow(JsonObject row, Class<T> type) throws Exception {
        if (type == JSONObject.class || type == null) return (T) new JSONObject(row.toString());
        Constructor<T> ctor = type.getDeclaredConstructor();
        ctor.setAccessible(true);
        T bean = ctor.newInstance();
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                JsonElement v = row.get(f.getName());
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || f.isSynthetic() || v == null || v.isJsonNull()) continue;
                if (c == BmobUser.class && f.getName().equals("password")) continue;
                f.setAccessible(true);
                if (BmobObject.class.isAssignableFrom(f.getType())) {
                    if (v.isJsonObject()) f.set(bean, fromRow(v.getAsJsonObject(), f.getType()));
                } else {
                    f.set(bean, GSON.fromJson(v, f.getGenericType()));
                }
            }
        }
        return bean;
    }

    /** The class a listener was declared for, e.g. Works for new FindListener<Works>(){...}. */
    static Class<?> typeOf(Object listener) {
        for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (arg instanceof ParameterizedType) arg = ((ParameterizedType) arg).getRawType();
                if (arg instanceof Class) return (Class<?>) arg;
            }
        }
        return null;
    }

    // ---- files and the HTTP file server ----

    public static File filesDir() {
        return new File(dir, "files");
    }

    public static String baseUrl() {
        return "http://" + System.getProperty("bmob.host", "127.0.0.1") + ":" + (server == null ? 0 : server.getLocalPort());
    }

    private static void startServer() {
        if (server != null) return;
        String host = System.getProperty("bmob.host", "127.0.0.1");
        int port = Integer.parseInt(System.getProperty("bmob.port", "18765"));
        try {
            try {
                server = new ServerSocket(port, 50, InetAddress.getByName(host));
            } catch (IOException busy) {
                server = new ServerSocket(0, 50, InetAddress.getByName(host));
                // the app's links (Constant's SERVER) read the port after this
                System.setProperty("bmob.port", String.valueOf(server.getLocalPort()));
                Log.w(TAG, "port " + port + " is taken, files are served on " + server.getLocalPort());
            }
        } catch (IOException e) {
            Log.e(TAG, "file server not started", e);
            return;
        }
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = server.accept();
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "bmob-files");
        accept.setDaemon(true);
        accept.start();
    }

    /** Answers GET and HEAD for /files/<name>; anything else gets 404. */
    private static void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String request = readLine(in);
            while (readLine(in).length() > 0) {
                // headers are not needed
            }
            String[] parts = request.split(" ");
            String path = parts.length > 1 ? URLDecoder.decode(parts[1].split("\\?")[0], "UTF-8") : "";
            File f = path.startsWith("/files/") && !path.contains("..") ? new File(filesDir(), path.substring(7)) : null;
            OutputStream out = socket.getOutputStream();
            if (f == null || !f.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            } else {
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + mime(f.getName()) + "\r\nContent-Length: " + f.length()
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                if (parts[0].equals("GET")) copy(new FileInputStream(f), out);
            }
            out.flush();
        } catch (IOException e) {
            Log.w(TAG, "file request failed: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String mime(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    // ---- seeding ----

    private static void seed(AssetManager assets) throws IOException {
        String[] names = assets.list("bmob-seed");
        if (names == null || names.length == 0) return;
        for (String name : names) {
            if (!name.endsWith(".json")) continue;
            String text = read(assets.open("bmob-seed/" + name)).replace("${server}", baseUrl());
            JsonArray rows = JsonParser.parseString(text).getAsJsonArray();
            for (JsonElement e : rows) {
                JsonObject row = e.getAsJsonObject();
                if (!row.has("objectId")) row.addProperty("objectId", newId());
                if (!row.has("createdAt")) row.addProperty("createdAt", now());
                if (!row.has("updatedAt")) row.add("updatedAt", row.get("createdAt"));
            }
            save(name.substring(0, name.length() - 5), rows);
        }
        String[] files = assets.list("bmob-seed/files");
        if (files != null) {
            for (String name : files) {
                try (OutputStream out = new FileOutputStream(new File(filesDir(), name))) {
                    copy(assets.open("bmob-seed/files/" + name), out);
                }
            }
        }
        new File(dir, ".seeded").createNewFile();
    }

    // ---- helpers ----

    static String str(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String newId() {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    static String hash(String password) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toString("UTF-8");
    }

    static void write(File f, String text) throws IOException {
        File tmp = new File(f.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        if (!tmp.renameTo(f)) throw new IOException("cannot write " + f);
    }

    /** Copies, then closes the input only. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        } finally {
            in.close();
        }
    }
}
