// Stand-in for the Bmob SDK's BmobQuery: evaluates the conditions (equal, not equal, contained in,
// contains, or), the order ("a,-b"), skip, limit and include of pointers ("a.b" too) over the
// local cloud store (BmobCloud). The table comes from the listener's type argument. Cache
// policies are accepted; every answer comes from the store, which keeps no separate cache.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class BmobQuery<T> {
    /**
     * Only two cache policies are declared here, while the SDK's enum also has others such as
     * IGNORE_CACHE, CACHE_ONLY and NETWORK_ONLY.
     */
    public enum CachePolicy {CACHE_ELSE_NETWORK, NETWORK_ELSE_CACHE}

    private String tableName;
    // {operator, key, value}
    private final List<Object[]> where = new ArrayList<>();
    private List<BmobQuery<T>> or;
    private String order;
    private String include;
    private int limit = 10;
    private int skip;

    public BmobQuery() {
    }

    public BmobQuery(String tableName) {
        this.tableName = tableName;
    }

    public void addWhereEqualTo(String key, Object value) {
        where.add(new Object[]{"eq", key, BmobCloud.toValue(value)});
    }

    public void addWhereNotEqualTo(String key, Object value) {
        where.add(new Object[]{"ne", key, BmobCloud.toValue(value)});
    }

    public void addWhereContainedIn(String key, Collection<?> values) {
        where.add(new Object[]{"in", key, BmobCloud.toValue(values)});
    }

    public void addWhereContains(String key, String value) {
        where.add(new Object[]{"contains", key, value});
    }

    public void or(List<BmobQuery<T>> queries) {
        or = queries;
    }

    public void order(String order) {
        this.order = order;
    }

    public void include(String include) {
        this.include = include;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void setCachePolicy(CachePolicy policy) {
    }

    /**
     * The age is ignored in this stub, whereas in the SDK it limits how long a cached query result
     * stays usable.
     */
    public void setMaxCacheAge(long maxAge) {
    }

    public boolean hasCachedResult(Class<T> type) {
        // Always false in this stub, unlike the SDK, which reports whether its local cache holds
        // an answer for this query.
        return false;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(final FindListener<T> listener) {
        final Class<T> type = (Class<T>) BmobCloud.typeOf(listener);
        BmobCloud.answer(new BmobCloud.Job<List<T>>() {
            @Override
            public List<T> run() throws Exception {
                if (type == null) throw new BmobException(9015, "the listener names no table");
                List<JsonObject> rows = select(BmobCloud.tableOf(type));
                List<T> list = new ArrayList<>();
                Map<String, JsonArray> tables = new HashMap<>();
                int end = Math.min(rows.size(), skip + limit);
                for (int i = skip; i < end; i++) {
                    JsonObject row = rows.get(i).deepCopy();
                    if (include != null) {
                        for (String path : include.split(",")) resolve(row, path.trim().split("\\."), 0, tables);
                    }
                    row.remove("password");
                    list.add(BmobCloud.fromRow(row, type));
                }
                return list;
            }
        }, listener::done);
    }

    public void count(final Class<T> type, CountListener listener) {
        BmobCloud.answer(new BmobCloud.Job<Integer>() {
            @Override
            public Integer run() throws Exception {
                return select(BmobCloud.tableOf(type)).size();
            }
        }, listener::done);
    }

    public void getObjectByTable(final String objectId, QueryListener<JSONObject> listener) {
        BmobCloud.answer(new BmobCloud.Job<JSONObject>() {
            @Override
            public JSONObject run() throws Exception {
                JsonObject row = BmobCloud.get(tableName, objectId);
                if (row == null) throw new BmobException(101, "object not found for " + objectId + ".");
                return new JSONObject(row.toString());
            }
        }, listener::done);
    }

    /** Every matching row, sorted; rows equal in every key keep the order they were saved in. */
    private List<JsonObject> select(String table) throws Exception {
        List<JsonObject> rows = new ArrayList<>();
        final Map<JsonObject, Integer> made = new IdentityHashMap<>();
        for (JsonElement e : BmobCloud.load(table)) {
            if (matches(e.getAsJsonObject())) rows.add(e.getAsJsonObject());
            made.put(e.getAsJsonObject(), made.size());
        }
        if (order != null) {
            final String[] keys = order.split(",");
            Collections.sort(rows, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    for (String key : keys) {
                        key = key.trim();
                        boolean desc = key.startsWith("-");
                        if (desc) key = key.substring(1);
                        int c = compareValues(a.get(key), b.get(key));
                        // createdAt counts whole seconds; rows made in the same second keep their order
                        if (c == 0 && key.equals("createdAt")) c = made.get(a) - made.get(b);
                        if (c != 0) return desc ? -c : c;
                    }
                    return 0;
                }
            });
        }
        return rows;
    }

    boolean matches(JsonObject row) {
        for (Object[] w : where) {
            JsonElement v = row.get((String) w[1]);
            switch ((String) w[0]) {
                case "eq":
                    if (!equal(v, (JsonElement) w[2])) return false;
                    break;
                case "ne":
                    if (equal(v, (JsonElement) w[2])) return false;
                    break;
                case "in":
                    if (!in(v, (JsonArray) w[2])) return false;
                    break;
                default:
                    if (v == null || !v.isJsonPrimitive() || !v.getAsString().contains((String) w[2])) return false;
            }
        }
        if (or == null || or.isEmpty()) return true;
        for (BmobQuery<T> q : or) {
            if (q.matches(row)) return true;
        }
        return false;
    }

    /** Pointers match by objectId; an array column matches when it holds the value. */
    private static boolean equal(JsonElement v, JsonElement value) {
        if (v == null || v.isJsonNull()) return value.isJsonNull();
        if (value.isJsonObject() && v.isJsonObject()) {
            JsonElement id = v.getAsJsonObject().get("objectId");
            return id != null && id.equals(value.getAsJsonObject().get("objectId"));
        }
        if (v.isJsonArray() && !value.isJsonArray()) return v.getAsJsonArray().contains(value);
        return v.equals(value);
    }

    private static boolean in(JsonElement v, JsonArray values) {
        if (v != null && v.isJsonArray()) {
            for (JsonElement item : v.getAsJsonArray()) {
                if (values.contains(item)) return true;
            }
            return false;
        }
        for (JsonElement value : values) {
            if (equal(v, value)) return true;
        }
        return false;
    }

    /** A missing value sorts before any other. */
    private static int compareValues(JsonElement a, JsonElement b) {
        boolean noA = a == null || !a.isJsonPrimitive(), noB = b == null || !b.isJsonPrimitive();
        if (noA || noB) return noA == noB ? 0 : noA ? -1 : 1;
        if (a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return a.getAsString().compareTo(b.getAsString());
    }

    /** Replaces the pointer at path[i] by its row, then goes on into that row. */
    private static void resolve(JsonObject row, String[] path, int i, Map<String, JsonArray> tables) throws Exception {
        JsonElement e = row.get(path[i]);
        if (e == null || !e.isJsonObject()) return;
        JsonObject target = e.getAsJsonObject();
        if ("Pointer".equals(BmobCloud.str(target, "__type"))) {
            String table = BmobCloud.str(target, "className");
            if (!tables.containsKey(table)) tables.put(table, BmobCloud.load(table));
            JsonObject found = BmobCloud.find(tables.get(table), "objectId", BmobCloud.str(target, "objectId"));
            if (found == null) return;
            target = found.deepCopy();
            target.remove("password");
            row.add(path[i], target);
        }
        if (i + 1 < path.length) resolve(target, path, i + 1, tables);
    }
}
