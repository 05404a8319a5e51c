/*
 * Millisecond durations from one millisecond to one day, as int constants. DAY is 86,400,000 and
 * an int overflows past about 24.8 days, so any multiple of DAY above 24 needs long arithmetic.
 */
package com.bradaza.gcframework.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 时间常量：毫秒
 */
public final class TimeMillis {

    @Retention(RetentionPolicy.SOURCE)
    public @interface TimeMillisDef {
    }

    /** 毫秒 */
    public static final int MILLISECOND = 1;

    /** 一秒的毫秒数 */
    public static final int SECOND = 1000;

    /** 一分钟的毫秒数 */
    public static final int MINUTE = 60 * 1000;

    /** 一个小时的毫秒数 */
    public static final int HOUR = 60 * 60 * 1000;

    /** 一天的毫秒数 */
    public static final int DAY = 24 * 60 * 60 * 1000;
}
