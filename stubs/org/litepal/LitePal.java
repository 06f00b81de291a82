// Stand-in for LitePal 2.0.x (org.litepal), a small ORM over android.database.sqlite for the
// app's local database: tables come from the bean classes' fields (see crud/Tables.java),
// conditions are bound as parameters, async results reach the main thread.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.Tables;

public class LitePal {
    private static final String DB_NAME = "litepal.db";
    private static Context context;
    private static SQLiteOpenHelper helper;

    public static void initialize(Context ctx) {
        synchronized (LitePal.class) {
            context = ctx.getApplicationContext();
            if (helper != null) helper.close();
            helper = null;
        }
        Tables.reset();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            if (context == null) throw new IllegalStateException("LitePal.initialize(Context) was not called");
            helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Tables are created on first use of each bean class.
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** conditions[0] is the where clause with '?' placeholders, the rest are its values. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    /** The row saved last (highest id), or null. */
    public static <T> T findLast(Class<T> modelClass) {
        return order("id desc").findFirst(modelClass);
    }
}
