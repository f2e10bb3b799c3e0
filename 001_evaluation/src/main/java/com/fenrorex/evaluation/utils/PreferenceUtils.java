/*
 * Reads one value from the private SharedPreferences file named evaluation, returning the caller's
 * default when the key has no value.
 */
package com.fenrorex.evaluation.utils;

import android.content.Context;

public class PreferenceUtils {

    public static final String FILE_NAME = "evaluation";

    /**
     * 读取SharedPreferences(FILE_NAME)中保存的值，没有时返回默认值
     */
    public static Object get(Context context, String key, Object defaultValue) {
        // getAll returns the stored object as it was saved, so the caller must cast it to that
        // saved type.
        Object value = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getAll().get(key);
        return value != null ? value : defaultValue;
    }
}
