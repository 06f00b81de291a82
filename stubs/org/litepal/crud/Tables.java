// Part of the LitePal 2.0.x stand-in (the app's local database): maps a bean class to a table,
// one column per instance field of the class and its superclasses below LitePalSupport, plus the
// row id "id". A table is created the first time its class is used.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class Tables {
    private static final Set<Class<?>> created = new HashSet<>();

    private Tables() {
    }

    /** Forgets which tables exist, for a newly initialised database. */
    public static synchronized void reset() {
        created.clear();
    }

    /** The table name of the class, creating the table on first use. */
    public static synchronized String of(Class<?> type) {
        String name = type.getSimpleName().toLowerCase(Locale.ROOT);
        // A table is made on its class's first use with if not exists, so a field added to the
        // class later never gets a column; LitePal instead creates and upgrades its tables from
        // the mapping list and version in litepal.xml.
        if (!created.contains(type)) {
            StringBuilder sql = new StringBuilder("create table if not exists ").append(name)
                    .append(" (id integer primary key autoincrement");
            for (Field field : fields(type)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
            LitePal.getDatabase().execSQL(sql.append(')').toString());
            created.add(type);
        }
        return name;
    }

    static ContentValues values(Object bean) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : fields(bean.getClass())) {
            Object value = field.get(bean);
            String name = field.getName();
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else {
                values.put(name, (String) value);
            }
        }
        return values;
    }

    /** Builds one bean per row of the cursor. */
    public static <T> List<T> read(Cursor cursor, Class<T> type) throws ReflectiveOperationException {
        List<T> list = new ArrayList<>();
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        List<Field> fields = fields(type);
        while (cursor.moveToNext()) {
            T bean = constructor.newInstance();
            for (Field field : fields) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || cursor.isNull(index)) continue;
                Class<?> t = field.getType();
                Object value;
                if (t == boolean.class || t == Boolean.class) value = cursor.getInt(index) != 0;
                else if (t == int.class || t == Integer.class) value = cursor.getInt(index);
                else if (t == long.class || t == Long.class) value = cursor.getLong(index);
                else if (t == short.class || t == Short.class) value = cursor.getShort(index);
                else if (t == float.class || t == Float.class) value = cursor.getFloat(index);
                else if (t == double.class || t == Double.class) value = cursor.getDouble(index);
                else value = cursor.getString(index);
                field.set(bean, value);
            }
            if (bean instanceof LitePalSupport) {
                ((LitePalSupport) bean).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            }
            list.add(bean);
        }
        return list;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = type; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || sqlType(field.getType()) == null) continue;
                field.setAccessible(true);
                list.add(field);
            }
        }
        return list;
    }

    /**
     * Field types that get null here, such as Date, char or byte[], get no column and are neither
     * saved nor read in this stub, while LitePal maps them too.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) return "text";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "real";
        if (t == boolean.class || t == Boolean.class || t == int.class || t == Integer.class
                || t == long.class || t == Long.class || t == short.class || t == Short.class) return "integer";
        return null;
    }
}
