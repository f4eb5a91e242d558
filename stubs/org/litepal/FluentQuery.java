package org.litepal;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for LitePal's FluentQuery (LitePal is not served): the rows of a mapped class in a
 * given order, read back into new objects.
 */
public class FluentQuery {

    private final String orderBy;

    FluentQuery(String orderBy) {
        this.orderBy = orderBy;
    }

    public <T> List<T> find(Class<T> modelClass) {
        List<T> rows = new ArrayList<>();
        List<Field> fields = LitePal.columns(modelClass);
        try (Cursor cursor = LitePal.getDatabase().query(LitePal.tableName(modelClass), null, null, null, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                T row = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndexOrThrow(field.getName());
                    Class<?> type = field.getType();
                    if (cursor.isNull(index)) {
                        continue;
                    } else if (type == int.class || type == Integer.class) {
                        field.set(row, cursor.getInt(index));
                    } else if (type == long.class || type == Long.class) {
                        field.set(row, cursor.getLong(index));
                    } else if (type == short.class || type == Short.class) {
                        field.set(row, cursor.getShort(index));
                    } else if (type == boolean.class || type == Boolean.class) {
                        field.set(row, cursor.getInt(index) != 0);
                    } else if (type == float.class || type == Float.class) {
                        field.set(row, cursor.getFloat(index));
                    } else if (type == double.class || type == Double.class) {
                        field.set(row, cursor.getDouble(index));
                    } else {
                        field.set(row, cursor.getString(index));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
