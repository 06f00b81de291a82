// Stand-in for the Bmob SDK's BmobObject: a row of the table named after the class, saved to and
// updated in the local cloud store (BmobCloud). Only non-null fields are written.
package cn.bmob.v3;

import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Collection;

public class BmobObject implements Serializable {
    private String objectId;
    private String createdAt;
    private String updatedAt;
    // Columns to delete (JsonNull) or array items to take out, sent with the next update.
    private transient JsonObject ops;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    private JsonObject ops() {
        if (ops == null) ops = new JsonObject();
        return ops;
    }

    /** Deletes the column at the next update. */
    public void remove(String key) {
        ops().add(key, JsonNull.INSTANCE);
    }

    /** Takes the given items out of the array column at the next update. */
    public void removeAll(String key, Collection<?> values) {
        ops().add(key, BmobCloud.toValue(values));
    }

    public void save(SaveListener<String> listener) {
        BmobCloud.answer(new BmobCloud.Job<String>() {
            @Override
            public String run() throws Exception {
                JsonObject row = BmobCloud.insert(BmobCloud.tableOf(BmobObject.this.getClass()), BmobCloud.toRow(BmobObject.this));
                setStamps(row);
                return objectId;
            }
        }, listener::done);
    }

    public void update(UpdateListener listener) {
        update(objectId, listener);
    }

    public void update(final String objectId, final UpdateListener listener) {
        BmobCloud.answer(new BmobCloud.Job<Object>() {
            @Override
            public Object run() throws Exception {
                JsonObject row = BmobCloud.update(BmobCloud.tableOf(BmobObject.this.getClass()), objectId, BmobCloud.toRow(BmobObject.this), ops());
                ops = null;
                updatedAt = BmobCloud.str(row, "updatedAt");
                return null;
            }
        }, (result, e) -> listener.done(e));
    }

    void setStamps(JsonObject row) {
        objectId = BmobCloud.str(row, "objectId");
        createdAt = BmobCloud.str(row, "createdAt");
        updatedAt = BmobCloud.str(row, "updatedAt");
    }
}
