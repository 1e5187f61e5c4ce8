/*
 * Stand-in for xUtils 2's com.lidroid.xutils.DbUtils: stores objects in SQLite, one table per
 * class (named after the class, columns from its fields, the @Id field as primary key).
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saves objects to one shared SQLite file, keeping one instance per database path. saveOrUpdateAll
 * derives a table per entity class from its SQLite-typed instance fields, creates that table if
 * needed and upserts every row in one transaction. findAll rebuilds rows through each class's
 * no-argument constructor and returns null if that class's table was never created.
 */
public class DbUtils {
    private static final String DB_NAME = "xUtils.db";
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /** One DbUtils per database file, shared by all callers. */
    public static synchronized DbUtils create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String path = app.getDatabasePath(DB_NAME).getPath();
        DbUtils dbUtils = INSTANCES.get(path);
        if (dbUtils == null) {
            dbUtils = new DbUtils(app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
            INSTANCES.put(path, dbUtils);
        }
        return dbUtils;
    }

    /** INSERT OR REPLACE every entity; a null or empty list does nothing. */
    public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            database.beginTransaction();
            try {
                Class<?> lastType = null;
                List<Field> fields = null;
                SQLiteStatement stmt = null;
                for (Object entity : entities) {
                    if (entity.getClass() != lastType) {
                        if (stmt != null) {
                            stmt.close();
                        }
                        lastType = entity.getClass();
                        fields = columns(lastType);
                        createTableIfNotExist(lastType, fields);
                        stmt = database.compileStatement(insertSql(lastType, fields));
                    }
                    stmt.clearBindings();
                    for (int i = 0; i < fields.size(); i++) {
                        bind(stmt, i + 1, fields.get(i).get(entity));
                    }
                    stmt.executeInsert();
                }
                if (stmt != null) {
                    stmt.close();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** All stored rows as new instances; null when nothing of this class was ever saved. */
    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        try {
            if (!tableExists(entityType)) {
                return null;
            }
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = columns(entityType);
            List<T> result = new ArrayList<T>();
            Cursor cursor = database.rawQuery("SELECT * FROM " + quote(tableName(entityType)), null);
            try {
                while (cursor.moveToNext()) {
                    T entity = constructor.newInstance();
                    for (Field field : fields) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index >= 0 && !cursor.isNull(index)) {
                            field.set(entity, read(cursor, index, field.getType()));
                        }
                    }
                    result.add(entity);
                }
            } finally {
                cursor.close();
            }
            return result;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_').replace('$', '_');
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private boolean tableExists(Class<?> type) {
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{tableName(type)});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private void createTableIfNotExist(Class<?> type, List<Field> fields) throws DbException {
        Field id = idField(type, fields);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName(type))).append(" (");
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
            if (field == id) {
                // No AUTOINCREMENT is added, and every row is written with the id the entity
                // holds, so an int or long id left at 0 replaces the same row each time; xUtils by
                // default treats such ids as auto-increment and inserts a new row.
                sql.append(" PRIMARY KEY");
            }
        }
        database.execSQL(sql.append(')').toString());
    }

    private static String insertSql(Class<?> type, List<Field> fields) {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                names.append(", ");
                marks.append(", ");
            }
            names.append(quote(fields.get(i).getName()));
            marks.append('?');
        }
        return "INSERT OR REPLACE INTO " + quote(tableName(type)) + " (" + names + ") VALUES (" + marks + ")";
    }

    /** The @Id field, else a field named id or _id. */
    private static Field idField(Class<?> type, List<Field> fields) throws DbException {
        for (Field field : fields) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
        }
        for (Field field : fields) {
            if (field.getName().equals("id") || field.getName().equals("_id")) {
                return field;
            }
        }
        throw new DbException("no @Id field in " + type.getName());
    }

    /** Instance fields of a type SQLite can hold, superclasses included. */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Fields of other types, such as java.util.Date, which xUtils converts and stores,
                // are skipped here without error, so they are neither saved nor restored.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static void bind(SQLiteStatement stmt, int index, Object value) {
        if (value == null) {
            stmt.bindNull(index);
        } else if (value instanceof Boolean) {
            stmt.bindLong(index, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            stmt.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            stmt.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof byte[]) {
            stmt.bindBlob(index, (byte[]) value);
        } else {
            stmt.bindString(index, value.toString());
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> t) {
        if (t == String.class) {
            return cursor.getString(index);
        } else if (t == char.class || t == Character.class) {
            String s = cursor.getString(index);
            return s.isEmpty() ? Character.valueOf('\0') : Character.valueOf(s.charAt(0));
        } else if (t == int.class || t == Integer.class) {
            return cursor.getInt(index);
        } else if (t == long.class || t == Long.class) {
            return cursor.getLong(index);
        } else if (t == short.class || t == Short.class) {
            return cursor.getShort(index);
        } else if (t == byte.class || t == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (t == double.class || t == Double.class) {
            return cursor.getDouble(index);
        } else if (t == float.class || t == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getBlob(index);
    }
}
