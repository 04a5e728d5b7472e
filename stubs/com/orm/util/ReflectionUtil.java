package com.orm.util;

import android.database.Cursor;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Sugar ORM's ReflectionUtil: the stored fields of a record class and reading one of
 * them back from a cursor row.
 */
public class ReflectionUtil {

    /**
     * Fields of the class and its superclasses up to SugarRecord (which holds _id), leaving out
     * static, transient and @Ignore fields.
     */
    public static List<Field> getTableFields(Class<?> table) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = table; c != null && SugarRecord.class.isAssignableFrom(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isSynthetic() || field.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Sets the field from its column in the cursor's current row. A missing column leaves the
     * field as it is; NULL clears an object field. Booleans are stored as 0/1.
     */
    public static void setFieldValueFromCursor(Cursor cursor, Field field, Object object) {
        int index = cursor.getColumnIndex(NamingHelper.toSQLName(field));
        if (index < 0) {
            return;
        }
        Class<?> type = field.getType();
        Object value;
        if (cursor.isNull(index)) {
            if (type.isPrimitive()) {
                return;
            }
            value = null;
        } else if (type == long.class || type == Long.class) {
            value = cursor.getLong(index);
        } else if (type == int.class || type == Integer.class) {
            value = cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            value = cursor.getInt(index) != 0;
        } else if (type == double.class || type == Double.class) {
            value = cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            value = cursor.getFloat(index);
        } else if (type == String.class) {
            value = cursor.getString(index);
        } else {
            // Other field types keep their value here; the library also reads dates, byte arrays,
            // enums and related records.
            return;
        }
        try {
            field.setAccessible(true);
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
