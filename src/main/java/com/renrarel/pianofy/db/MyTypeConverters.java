/*
 * Converts between Date and epoch-millisecond Long so Room can store dates, mapping null to null
 * in both directions.
 */
package com.renrarel.pianofy.db;

import androidx.room.TypeConverter;

import java.util.Date;

public class MyTypeConverters {
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
