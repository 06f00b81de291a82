// Stand-in for the Bmob SDK's BmobUser: accounts are rows of the "_User" table in the local cloud
// store (BmobCloud), passwords kept as SHA-256 hashes. The logged-in user is kept in
// <store>/.currentUser.json, so it survives restarts; updating that user's row refreshes it.
// Login by account accepts the username or the mobile phone number. Third-party auth data is kept
// in the "authData" column as {"<snsType>": {"openid", "access_token", "expires_in"}}.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FetchUserInfoListener;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public class BmobUser extends BmobObject {
    private String username;
    private String password;
    private String mobilePhoneNumber;
    private Boolean mobilePhoneNumberVerified;

    public static class BmobThirdUserAuth {
        private final String snsType;
        private final String accessToken;
        private final String expiresIn;
        private final String userId;

        public BmobThirdUserAuth(String snsType, String accessToken, String expiresIn, String userId) {
            this.snsType = snsType;
            this.accessToken = accessToken;
            this.expiresIn = expiresIn;
            this.userId = userId;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("openid", userId);
            o.addProperty("access_token", accessToken);
            o.addProperty("expires_in", expiresIn);
            return o;
        }
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public void setMobilePhoneNumberVerified(Boolean mobilePhoneNumberVerified) {
        this.mobilePhoneNumberVerified = mobilePhoneNumberVerified;
    }

    public static boolean isLogin() {
        return BmobCloud.currentUser() != null;
    }

    public static <T> T getCurrentUser(Class<T> type) {
        JsonObject row = BmobCloud.currentUser();
        try {
            return row == null ? null : BmobCloud.fromRow(row, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static void logOut() {
        try {
            BmobCloud.setCurrentUser(null);
        } catch (Exception ignored) {
            // nothing stored
        }
    }

    public <T> void signUp(final SaveListener<T> listener) {
        BmobCloud.answer(new BmobCloud.Job<T>() {
            @Override
            public T run() throws Exception {
                JsonObject row = addUser(BmobCloud.toRow(BmobUser.this));
                setStamps(row);
                return login(row, listener);
            }
        }, listener::done);
    }

    /** Checks the SMS code sent to this user's phone, then logs in the phone's account or signs up. */
    public <T> void signOrLogin(final String smsCode, final SaveListener<T> listener) {
        BmobCloud.answer(new BmobCloud.Job<T>() {
            @Override
            public T run() throws Exception {
                BmobCloud.useSmsCode(mobilePhoneNumber, smsCode);
                JsonObject row = BmobCloud.find(BmobCloud.load(BmobCloud.USER), "mobilePhoneNumber", mobilePhoneNumber);
                if (row != null) return login(row, listener);
                mobilePhoneNumberVerified = true;
                row = addUser(BmobCloud.toRow(BmobUser.this));
                setStamps(row);
                return login(row, listener);
            }
        }, listener::done);
    }

    public static <T> void signOrLoginByMobilePhone(final String phone, final String smsCode, final LogInListener<T> listener) {
        BmobCloud.answer(new BmobCloud.Job<T>() {
            @Override
            public T run() throws Exception {
                BmobCloud.useSmsCode(phone, smsCode);
                JsonObject row = BmobCloud.find(BmobCloud.load(BmobCloud.USER), "mobilePhoneNumber", phone);
                if (row != null) return login(row, listener);
                row = new JsonObject();
                row.addProperty("username", phone);
                row.addProperty("mobilePhoneNumber", phone);
                row.addProperty("mobilePhoneNumberVerified", true);
                return login(addUser(row), listener);
            }
        }, listener::done);
    }

    public static <T> void loginByAccount(final String account, final String password, final LogInListener<T> listener) {
        BmobCloud.answer(new BmobCloud.Job<T>() {
            @Override
            public T run() throws Exception {
                String hash = BmobCloud.hash(password == null ? "" : password);
                for (JsonElement e : BmobCloud.load(BmobCloud.USER)) {
                    JsonObject row = e.getAsJsonObject();
                    // Only the username and mobilePhoneNumber columns are compared with the
                    // account here, whereas the SDK's loginByAccount also accepts the email as the
                    // account.
                    boolean named = account != null
                            && (account.equals(BmobCloud.str(row, "username")) || account.equals(BmobCloud.str(row, "mobilePhoneNumber")));
                    if (named && hash.equals(BmobCloud.str(row, "password"))) return login(row, listener);
                }
                throw new BmobException(101, "username or password incorrect.");
            }
        }, listener::done);
    }

    /** Reloads the logged-in user's row into the kept current user. */
    public static <T> void fetchUserInfo(final FetchUserInfoListener<T> listener) {
        BmobCloud.answer(new BmobCloud.Job<T>() {
            @Override
            public T run() throws Exception {
                JsonObject row = BmobCloud.get(BmobCloud.USER, currentId());
                if (row == null) throw new BmobException(101, "object not found for " + currentId() + ".");
                return login(row, listener);
            }
        }, listener::done);
    }

    /** Changes the password of the account whose phone the code was sent to. */
    public static void resetPasswordBySMSCode(final String smsCode, final String newPassword, final UpdateListener listener) {
        BmobCloud.answer(new BmobCloud.Job<Object>() {
            @Override
            public Object run() throws Exception {
                String phone = BmobCloud.useSmsCode(null, smsCode);
                JsonObject row = BmobCloud.find(BmobCloud.load(BmobCloud.USER), "mobilePhoneNumber", phone);
                if (row == null) throw new BmobException(101, "no user with mobilePhoneNumber " + phone + ".");
                JsonObject set = new JsonObject();
                set.addProperty("password", BmobCloud.hash(newPassword));
                return BmobCloud.update(BmobCloud.USER, BmobCloud.str(row, "objectId"), set, new JsonObject());
            }
        }, (result, e) -> listener.done(e));
    }

    /** Logs in the account linked to the auth data, making one on the first login. */
    public static void loginWithAuthData(final BmobThirdUserAuth auth, final LogInListener<JSONObject> listener) {
        BmobCloud.answer(new BmobCloud.Job<JSONObject>() {
            @Override
            public JSONObject run() throws Exception {
                JsonObject row = linked(auth);
                JsonObject authData = new JsonObject();
                if (row == null) {
                    authData.add(auth.snsType, auth.toJson());
                    row = new JsonObject();
                    row.addProperty("username", auth.snsType + "_" + BmobCloud.newId());
                    row.add("authData", authData);
                    return login(addUser(row), listener);
                }
                authData = row.getAsJsonObject("authData").deepCopy();
                authData.add(auth.snsType, auth.toJson());
                JsonObject set = new JsonObject();
                set.add("authData", authData);
                return login(BmobCloud.update(BmobCloud.USER, BmobCloud.str(row, "objectId"), set, new JsonObject()), listener);
            }
        }, listener::done);
    }

    /** Links the auth data to the logged-in user, unless another account holds it. */
    public static void associateWithAuthData(final BmobThirdUserAuth auth, final UpdateListener listener) {
        BmobCloud.answer(new BmobCloud.Job<Object>() {
            @Override
            public Object run() throws Exception {
                String id = currentId();
                JsonObject other = linked(auth);
                if (other != null && !id.equals(BmobCloud.str(other, "objectId"))) {
                    throw new BmobException(208, "authData already linked to another user.");
                }
                JsonObject row = BmobCloud.get(BmobCloud.USER, id);
                JsonObject authData = row != null && row.has("authData") ? row.getAsJsonObject("authData") : new JsonObject();
                authData.add(auth.snsType, auth.toJson());
                JsonObject set = new JsonObject();
                set.add("authData", authData);
                return BmobCloud.update(BmobCloud.USER, id, set, new JsonObject());
            }
        }, (result, e) -> listener.done(e));
    }

    private static JsonObject linked(BmobThirdUserAuth auth) throws Exception {
        for (JsonElement e : BmobCloud.load(BmobCloud.USER)) {
            JsonObject authData = e.getAsJsonObject().getAsJsonObject("authData");
            JsonObject sns = authData == null ? null : authData.getAsJsonObject(auth.snsType);
            if (sns != null && auth.userId != null && auth.userId.equals(BmobCloud.str(sns, "openid"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String currentId() throws BmobException {
        JsonObject current = BmobCloud.currentUser();
        if (current == null) throw new BmobException(9024, "no user is logged in.");
        return BmobCloud.str(current, "objectId");
    }

    private static JsonObject addUser(JsonObject row) throws Exception {
        String name = BmobCloud.str(row, "username");
        if (name == null || name.isEmpty()) throw new BmobException(304, "username is empty.");
        BmobCloud.checkFree(null, row);
        return BmobCloud.insert(BmobCloud.USER, row);
    }

    @SuppressWarnings("unchecked")
    private static <T> T login(JsonObject row, Object listener) throws Exception {
        BmobCloud.setCurrentUser(row);
        JsonObject copy = row.deepCopy();
        copy.remove("password");
        return (T) BmobCloud.fromRow(copy, BmobCloud.typeOf(listener));
    }
}
