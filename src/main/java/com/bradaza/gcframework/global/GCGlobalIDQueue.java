/*
 * Tracks, per log kind, the database ids of log rows already handed out for sending, so one row is
 * not dispatched twice at once.
 */
package com.bradaza.gcframework.global;

import java.util.ArrayList;
import java.util.List;

/**
 * GC全局ID队列
 */
public class GCGlobalIDQueue {

    // 崩溃日志队列
    private static List<Long> crashId = new ArrayList<>();

    // 数据日志队列
    private static List<Long> dataId = new ArrayList<>();

    /**
     * 比较
     *
     * @param id
     * @return
     */
    public static synchronized boolean compareCrashId(Long id) {
        // The check and the add happen under one lock, so of two concurrent callers with the same
        // id exactly one gets false. Example: compareCrashId(7) returns false and records 7; later
        // calls return true until removeCrashId(7).
        if (crashId.contains(id)) {
            return true;
        } else {
            crashId.add(id);
            return false;
        }
    }

    /**
     * 移除
     *
     * @param id
     */
    public static synchronized void removeCrashId(Long id) {
        // The parameter is a Long, so List.remove(Object) runs and removes by value, not by index.
        crashId.remove(id);
    }

    /**
     * 比较
     *
     * @param id
     * @return
     */
    public static synchronized boolean compareDataId(Long id) {
        if (dataId.contains(id)) {
            return true;
        } else {
            dataId.add(id);
            return false;
        }
    }

    /**
     * 移除
     *
     * @param id
     */
    public static synchronized void removeDataId(Long id) {
        dataId.remove(id);
    }
}
