package com.bradaza.gcframework.thread;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.bradaza.gcframework.bean.db.GCDbCrashLogBean;
import com.bradaza.gcframework.bean.db.GCDbDataLogBean;
import com.bradaza.gcframework.bean.db.GCDbSequenceBean;
import com.bradaza.gcframework.bean.db.GCDbThreadBean;
import com.bradaza.gcframework.config.CodeMsgConfig;
import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.config.MessageKeys;
import com.bradaza.gcframework.db.DbManager;
import com.bradaza.gcframework.db.table.DbTable;
import com.bradaza.gcframework.exception.GCFrameworkException;
import com.bradaza.gcframework.global.GCGlobalIDQueue;
import com.bradaza.gcframework.utils.GCLogUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 数据库操作线程
 */
public class DbOperateThread extends Thread {

    /**
     * Single database worker, so inserts, deletes and updates run one at a time in queue order.
     */
    private static DbOperateThread instance = null;

    /**
     * Same meaning as in LogSendThread: true while draining, false while waiting. Enqueue only
     * notifies when this is false; the worker looks at the queue once more after setting it.
     */
    private volatile boolean idle = true;

    private Object lock = new Object();

    private ConcurrentLinkedQueue<GCDbThreadBean> queue = new ConcurrentLinkedQueue<>();

    DbOperateThread() {
    }

    /**
     * 读写线程单例模式
     *
     * @return
     */
    public static synchronized DbOperateThread getInstance() {
        if (instance == null) {
            synchronized (DbOperateThread.class) {
                if (instance == null) {
                    instance = new DbOperateThread();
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
    public void enqueue(GCDbThreadBean task) {
        queue.add(task);
        if (!idle) {
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void run() {
        while (true) {
            synchronized (lock) {
                idle = true;
                while (!queue.isEmpty()) {
                    try {
                        // A failing task is logged per task, so it neither stops the drain nor
                        // ends the worker.
                        handleTask(queue.poll());
                    } catch (GCFrameworkException | RuntimeException e) {
                        GCLogUtil.e(FrameworkConstants.frameworkName, e);
                    }
                }
                idle = false;
                try {
                    // An interrupt is only logged and the loop carries on. A task added before
                    // idle turned false saw no reason to notify, so it is taken without waiting.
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
     * 任务
     *
     * @param task
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private synchronized void handleTask(GCDbThreadBean task) throws GCFrameworkException {

        // 增加记录
        if (task.getActionType().equals(FrameworkConstants.sqlInsert)) {
            DbManager.getInstance().save(task.getGcDbBaseBean());
        }
        // 删除记录
        else if (task.getActionType().equals(FrameworkConstants.sqlDelete)) {
            DbManager.getInstance().delete(task.getGcDbBaseBean());

            try {
                if (FrameworkConstants.logTypeCrash.equals(task.getSendLogType())) {
                    // Releases the id marked by LogSendThread, so a later row with the same id can
                    // be sent again. The cast must match the log type; a mismatch is caught and
                    // printed, and the delete has already happened.
                    GCGlobalIDQueue.removeCrashId(((GCDbCrashLogBean) task.getGcDbBaseBean()).getId());
                } else if (FrameworkConstants.logTypeData.equals(task.getSendLogType())) {
                    GCGlobalIDQueue.removeDataId(((GCDbDataLogBean) task.getGcDbBaseBean()).getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            long countSum = DbManager.getInstance().findCount(task.getGcDbBaseBean().getClass());
            // The SQLite AUTOINCREMENT counter is reset only when the table is empty. Deleting the
            // table's row in sqlite_sequence makes the next insert start again from 1, and no live
            // row can collide with it. For example, once the last row is deleted while seq is
            // above maxTableSequence, the next id is 1.
            if (countSum == 0) {
                DbTable table = DbManager.getInstance().getTable(task.getGcDbBaseBean().getClass());
                GCDbSequenceBean bean = DbManager.getInstance().selector(GCDbSequenceBean.class).where("name", "==", table.toString()).findFirst();
                if (bean != null) {
                    if (bean.getSeq() > FrameworkConstants.maxTableSequence) {
                        DbManager.getInstance().execNonQuery("DELETE  FROM sqlite_sequence where name='" + table.toString() + "'");
                        GCLogUtil.info(String.format(CodeMsgConfig.getInstance().getValue(MessageKeys.sqliteResetSeqMsg), table.toString()));
                    }
                }
            }
        }
        // 更新记录
        else if (task.getActionType().equals(FrameworkConstants.sqlUpdate)) {
            DbManager.getInstance().update(task.getGcDbBaseBean());
        }
        // 其他
        else {
            // An unknown action type is logged and ignored.
            GCLogUtil.e(FrameworkConstants.frameworkName, CodeMsgConfig.getInstance().getValue(MessageKeys.writeLogFileTypeErrorMsg));
        }
    }
}
