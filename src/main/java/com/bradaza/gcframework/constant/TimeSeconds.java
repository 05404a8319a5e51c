package com.bradaza.gcframework.constant;

/**
 * 时间常量：秒
 */
public interface TimeSeconds {

    /** 秒数 */
    int SECOND = 1;

    /** 一分钟的秒数 */
    int MINUTE = 60;

    /** 一个小时的秒数 */
    int HOUR = 60 * 60;

    /** 一天的秒数 */
    int DAY = 24 * 60 * 60;
}
