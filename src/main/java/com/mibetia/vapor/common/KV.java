package com.mibetia.vapor.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibetia.vapor.common.ble.util.DataUtil;

/**
 * One SharedPreferences file with a single editor. Puts are chained and written by the next
 * commit, so a put without its own commit still lands with a later one.
 */
public class KV {

    private final SharedPreferences sp;
    private final SharedPreferences.Editor editor;

    public KV(Context context, String name, int mode) {
        sp = context.getSharedPreferences(name, mode);
        editor = sp.edit();
    }

    /**
     * Integer, Long, Float and Boolean keep their type, a byte[] is stored as hex text and
     * anything else as its string form.
     */
    public KV put(String key, Object value) {
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof byte[]) {
            editor.putString(key, DataUtil.byteArrayToHex((byte[]) value));
        } else {
            editor.putString(key, String.valueOf(value));
        }
        return this;
    }

    public KV remove(String key) {
        editor.remove(key);
        return this;
    }

    public boolean commit() {
        return editor.commit();
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }
}
