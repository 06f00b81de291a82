// Stand-in for LitePal 2.0.x's FluentQuery (the app's local database): where/order, then find
// now or on the background thread (see crud/async).
package org.litepal;

import android.database.Cursor;

import org.litepal.crud.Tables;
import org.litepal.crud.async.FindExecutor;
import org.litepal.crud.async.FindMultiExecutor;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class FluentQuery {
    private String where;
    private String[] whereArgs;
    private String orderBy;

    /**
     * Package-private in this stub, as is findFirst, so callers reach them only through
     * LitePal.where and LitePal.findLast; in LitePal both are public on FluentQuery.
     */
    FluentQuery where(String... conditions) {
        where = conditions.length > 0 ? conditions[0] : null;
        whereArgs = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return this;
    }

    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return query(modelClass, null);
    }

    <T> T findFirst(Class<T> modelClass) {
        List<T> list = query(modelClass, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> FindMultiExecutor findAsync(final Class<T> modelClass) {
        return new FindMultiExecutor(new Callable<List<?>>() {
            @Override
            public List<?> call() {
                return find(modelClass);
            }
        });
    }

    public <T> FindExecutor findFirstAsync(final Class<T> modelClass) {
        return new FindExecutor(new Callable<Object>() {
            @Override
            public Object call() {
                return findFirst(modelClass);
            }
        });
    }

    private <T> List<T> query(Class<T> modelClass, String limit) {
        Cursor cursor = LitePal.getDatabase().query(Tables.of(modelClass), null, where, whereArgs,
                null, null, orderBy, limit);
        try {
            return Tables.read(cursor, modelClass);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
    }
}
