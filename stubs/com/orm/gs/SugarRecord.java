package com.orm.gs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the record base class of the com.orm.gs ORM, which no registry serves. Each
 * subclass is one table named after the class, each field that is neither static nor transient a
 * column, both in UPPER_SNAKE_CASE (packageName is PACKAGE_NAME), and ID is the key.
 */
public class SugarRecord {

    private Long id;

    /**
     * Inserts the record, or replaces the stored row that has its id.
     */
    public long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                String column = toColumn(field.getName());
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value);
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        id = SugarMultiDatabase.getDatabase(getClass())
                .insertWithOnConflict(table(getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return id;
    }

    public boolean delete() {
        return id != null && SugarMultiDatabase.getDatabase(getClass())
                .delete(table(getClass()), "ID = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public static <T> List<T> listAll(Class<T> type) {
        return find(type, null);
    }

    public static <T> long count(Class<T> type) {
        return DatabaseUtils.queryNumEntries(SugarMultiDatabase.getDatabase(type), table(type));
    }

    public static <T> List<T> find(Class<T> type, String whereClause, String... whereArgs) {
        List<T> result = new ArrayList<>();
        try (Cursor cursor = SugarMultiDatabase.getDatabase(type)
                .query(table(type), null, whereClause, whereArgs, null, null, "ID")) {
            List<Field> fields = columns(type);
            while (cursor.moveToNext()) {
                T record = type.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndexOrThrow(toColumn(field.getName()));
                    Class<?> kind = field.getType();
                    if (cursor.isNull(index)) {
                        if (!kind.isPrimitive()) {
                            field.set(record, null);
                        }
                    } else if (kind == String.class) {
                        field.set(record, cursor.getString(index));
                    } else if (kind == boolean.class || kind == Boolean.class) {
                        field.set(record, cursor.getInt(index) != 0);
                    } else if (kind == int.class || kind == Integer.class) {
                        field.set(record, cursor.getInt(index));
                    } else {
                        field.set(record, cursor.getLong(index));
                    }
                }
                result.add(record);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    static String createTableSql(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(type))
                .append(" (ID INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            if (!field.getName().equals("id")) {
                sql.append(", ").append(toColumn(field.getName()))
                        .append(field.getType() == String.class ? " TEXT" : " INTEGER");
            }
        }
        return sql.append(')').toString();
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String table(Class<?> type) {
        return toColumn(type.getSimpleName());
    }

    private static String toColumn(String name) {
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase();
    }
}
