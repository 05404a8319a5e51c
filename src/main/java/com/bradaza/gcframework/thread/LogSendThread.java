/*
 * A single background thread takes log-type names from a queue and dispatches stored log rows for
 * upload; getInstance starts it when it first creates it. For the data and crash types it reads
 * every row of that table and skips rows whose id GCGlobalIDQueue already holds. Each new row goes
 * to GCThreadUtil.execute as a LogSendTask with FrameworkConstants.maxRetries, and DbOperateThread
 * frees the id when it deletes that row. For the package type only the first stored row is
 * dispatched. Callers use enqueue; it and the worker coordinate through lock and idle.
 */
package com.bradaza.gcframework.thread;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.bradaza.gcframework.bean.db.GCDbCrashLogBean;
import com.bradaza.gcframework.bean.db.GCDbDataLogBean;
import com.bradaza.gcframework.bean.db.GCDbPackageBean;
import com.bradaza.gcframework.bean.db.GCDbThreadBean;
import com.bradaza.gcframework.config.CodeMsgConfig;
import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.config.MessageKeys;
import com.bradaza.gcframework.db.DbManager;
import com.bradaza.gcframework.exception.GCFrameworkException;
import com.bradaza.gcframework.global.GCGlobalIDQueue;
import com.bradaza.gcframework.upload.LogSendTask;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.GCThreadUtil;
import com.bradaza.gcframework.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 发送日志类
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class LogSendThread extends Thread {

    private static LogSendThread instance = null;

    private Object lock = new Object();

    /**
     * Holds log-type names, not rows. The same type may be queued many times, and each copy
     * triggers another pass over its table.
     */
    private ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();

    /**
     * True while the worker drains the queue, false once it has finished and is about to wait or
     * is waiting. Enqueue only notifies in the false state; a task added during a drain is taken
     * by that same drain loop, or by the worker's last look at the queue before it waits.
     */
    private volatile boolean idle = true;

    LogSendThread() {
    }

    /**
     * 单例
     *
     * @return
     */
    public static synchronized LogSendThread getInstance() {
        if (instance == null) {
            synchronized (LogSendThread.class) {
                if (instance == null) {
                    instance = new LogSendThread();
                    // Started inside the creation branch, so the thread is started once, by the
                    // first caller.
                    instance.start();
                }
            }
        }
        return instance;
    }

    /**
     * 加入队列
     *
     * @param task
     */
    public void enqueue(String task) {
        // Added before idle is read, so a task added during a drain is seen by the drain loop or
        // by the final isEmpty check before waiting.
        queue.add(task);
        if (!idle) {
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    @Override
    public void run() {
        while (true) {
            synchronized (lock) {
                idle = true;
                while (!queue.isEmpty()) {
                    // Only this thread polls, so the queue is not empty here and poll returns a
                    // task.
                    handleLogType(queue.poll());
                }
                idle = false;
                try {
                    // An interrupt is only logged and the loop carries on, so interrupting does
                    // not stop this worker. A task added before idle turned false saw no reason to
                    // notify, so it is taken without waiting.
                    if (queue.isEmpty()) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    GCLogUtil.e(new Object[]{FrameworkConstants.frameworkName, e});
                }
            }
        }
    }

    /**
     * 拿到当前需要发送的是哪些类型数据
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private synchronized void handleLogType(String sendLogType) {

        boolean connection = NetworkUtil.isConnected();
        // With no network the type is dropped, not queued again. Its rows stay in the database
        // until the same type is enqueued later.
        if (!connection) {
            return;
        }

        if (sendLogType.equals(FrameworkConstants.logTypeData)) {

            List<GCDbDataLogBean> dataLogList = new ArrayList<>();
            // On a query failure the list stays empty and nothing is sent on this pass.
            try {
                dataLogList = DbManager.getInstance().selector(GCDbDataLogBean.class).findAll();
            } catch (GCFrameworkException e) {
                GCLogUtil.e(new Object[]{FrameworkConstants.frameworkName, e});
            }

            if (dataLogList != null && !dataLogList.isEmpty()) {
                for (GCDbDataLogBean gcDbDataLogBean : dataLogList) {
                    // False means the id was not held and is now recorded, so this row is
                    // dispatched. True means it is still recorded from an earlier dispatch, so the
                    // row is skipped.
                    boolean isSend = GCGlobalIDQueue.compareDataId(gcDbDataLogBean.getId());
                    if (!isSend) {
                        GCDbThreadBean task = new GCDbThreadBean();
                        task.setSendLogType(FrameworkConstants.logTypeData);
                        task.setGcDbBaseBean(gcDbDataLogBean);
                        GCThreadUtil.execute(FrameworkConstants.maxRetries, new LogSendTask(task));
                    }
                }
            }
        } else if (sendLogType.equals(FrameworkConstants.logTypeCrash)) {
            List<GCDbCrashLogBean> crashLogList = new ArrayList<>();
            //查询crash日志
            try {
                crashLogList = DbManager.getInstance().selector(GCDbCrashLogBean.class).findAll();
            } catch (GCFrameworkException e) {
                GCLogUtil.e(new Object[]{FrameworkConstants.frameworkName, e});
            }

            if (crashLogList != null && !crashLogList.isEmpty()) {
                for (GCDbCrashLogBean gcDbCrashLogBean : crashLogList) {
                    boolean isSend = GCGlobalIDQueue.compareCrashId(gcDbCrashLogBean.getId());
                    if (!isSend) {
                        GCDbThreadBean task = new GCDbThreadBean();
                        task.setSendLogType(FrameworkConstants.logTypeCrash);
                        task.setGcDbBaseBean(gcDbCrashLogBean);
                        GCThreadUtil.execute(FrameworkConstants.maxRetries, new LogSendTask(task));
                    }
                }
            }

        } else if (sendLogType.equals(FrameworkConstants.logTypePackage)) {
            // There is no id check here, so each package request dispatches the first row again,
            // even if it was already dispatched.
            GCDbPackageBean gcDbPackageBean = null;
            try {
                gcDbPackageBean = DbManager.getInstance().selector(GCDbPackageBean.class).findFirst();
            } catch (GCFrameworkException e) {
                GCLogUtil.e(new Object[]{FrameworkConstants.frameworkName, e});
            }
            if (gcDbPackageBean != null) {
                GCDbThreadBean task = new GCDbThreadBean();
                task.setSendLogType(FrameworkConstants.logTypePackage);
                task.setGcDbBaseBean(gcDbPackageBean);
                GCThreadUtil.execute(FrameworkConstants.maxRetries, new LogSendTask(task));

            }
        } else {
            // Any other type name is only logged.
            GCLogUtil.e(FrameworkConstants.frameworkName, CodeMsgConfig.getInstance().getValue(MessageKeys.writeLogFileTypeErrorMsg));
        }
    }
}
