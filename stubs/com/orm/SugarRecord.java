package com.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.orm.util.NamingHelper;
import com.orm.util.ReflectionUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Sugar ORM's SugarRecord: one table per subclass, keyed by the _id column.
 * Jackson maps a record's id through getId/setId, so rows keep the server's ids.
 */
public class SugarRecord {

    protected Long _id;

    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    /**
     * Writes the row under its _id, replacing a row with that _id; with no _id a new row is
     * added and its id kept.
     */
    public long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : ReflectionUtil.getTableFields(getClass())) {
                String column = NamingHelper.toSQLName(field);
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    // A field holding another record is stored as its toString() text; the library
                    // stores that record's id.
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        _id = SugarDb.database(getClass()).insertWithOnConflict(NamingHelper.toSQLName(getClass()), null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
        return _id;
    }

    /**
     * Returns nothing here; the library's delete reports with a boolean whether it succeeded.
     */
    public void delete() {
        SugarDb.database(getClass()).delete(NamingHelper.toSQLName(getClass()), "_id=?",
                new String[]{String.valueOf(_id)});
    }

    public static <T> List<T> find(Class<T> type, String whereClause, String... whereArgs) {
        return find(type, whereClause, whereArgs, null, null, null);
    }

    public static <T> List<T> find(Class<T> type, String whereClause, String[] whereArgs,
                                   String groupBy, String orderBy, String limit) {
        List<Field> fields = ReflectionUtil.getTableFields(type);
        List<T> result = new ArrayList<>();
        Cursor cursor = SugarDb.database(type).query(NamingHelper.toSQLName(type), null,
                whereClause, whereArgs, groupBy, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                T entity = type.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    ReflectionUtil.setFieldValueFromCursor(cursor, field, entity);
                }
                result.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public static <T> T findById(Class<T> type, Long id) {
        List<T> list = find(type, "_id=?", new String[]{String.valueOf(id)}, null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> T findById(Class<T> type, Integer id) {
        return findById(type, Long.valueOf(id));
    }

    public static <T> List<T> listAll(Class<T> type) {
        return find(type, null, null, null, null, null);
    }

    public static <T> long count(Class<T> type) {
        return DatabaseUtils.queryNumEntries(SugarDb.database(type), NamingHelper.toSQLName(type));
    }

    public static <T> void deleteAll(Class<T> type) {
        SugarDb.database(type).delete(NamingHelper.toSQLName(type), null, null);
    }
}
