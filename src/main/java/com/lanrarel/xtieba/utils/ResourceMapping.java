/*
 * Reads the static int field named variableName from a resource class such as R.drawable by
 * reflection; any failure, such as no field of that name, prints the trace and yields -1.
 */
package com.lanrarel.xtieba.utils;

import java.lang.reflect.Field;

public class ResourceMapping {

    public static int getResId(String variableName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

}
