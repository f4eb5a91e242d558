package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;

/**
 * Stand-in for LitePal's LitePalSupport (LitePal is not served): a model saves itself as a row of
 * its class's table and deletes that row again. save() writes the row id into the id field.
 */
public class LitePalSupport {

    public boolean save() {
        try {
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field field : LitePal.columns(getClass())) {
                Object value = field.get(this);
                if (LitePal.isId(field)) {
                    idField = field;
                    // A new row gets its id from SQLite; a saved one keeps it and is replaced.
                    if (((Number) value).longValue() <= 0) {
                        continue;
                    }
                }
                if (value instanceof Boolean) {
                    value = (Boolean) value ? 1 : 0;
                }
                values.put(field.getName(), value == null ? null : value.toString());
            }
            long id = LitePal.getDatabase().replace(LitePal.tableName(getClass()), null, values);
            if (id == -1) {
                return false;
            }
            if (idField != null) {
                idField.set(this, idField.getType() == int.class ? (Object) (int) id : (Object) id);
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public int delete() {
        try {
            for (Field field : LitePal.columns(getClass())) {
                if (LitePal.isId(field)) {
                    return LitePal.getDatabase().delete(LitePal.tableName(getClass()),
                            field.getName() + " = ?", new String[]{String.valueOf(field.get(this))});
                }
            }
            return 0;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
