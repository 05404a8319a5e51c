/*
 * Integer constants for byte sizes in powers of 1024. GB is 1,073,741,824, which still fits in an
 * int.
 */
package com.bradaza.gcframework.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 字节
 */
public final class ByteSize {

    /**
     * Source-retention marker with no members. The compiler drops it, so it checks nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ByteSizeUnit {
    }

    /** 一个字节 */
    public static final int BYTE = 1;

    /** 一个 KB */
    public static final int KB = 1024;

    /** 一个 MB */
    public static final int MB = 1024 * 1024;

    /** 一个 GB */
    public static final int GB = 1024 * 1024 * 1024;
}
