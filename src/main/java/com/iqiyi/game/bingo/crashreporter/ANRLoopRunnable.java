/*
 * Polls the ANR trace file's modification time and treats a burst of writes followed by a quiet
 * check as one ANR. run first confirms the file exists and is readable, reporting either failure
 * to the callback and returning. Otherwise it compares each new timestamp with a baseline that
 * trySleep updates before every pause, for as long as interrupted() returns false.
 */
package com.iqiyi.game.bingo.crashreporter;

import com.iqiyi.game.bingo.Bingo;
import com.iqiyi.game.bingo.utils.AppLog;

import java.io.File;

final class ANRLoopRunnable implements Runnable{
    private IDetectCallback mIDetectCallback;
    private long lastModified;
    private int loop = 0;

    public ANRLoopRunnable(IDetectCallback callback){
        this.mIDetectCallback = callback;
    }

    public void run(){
        if(mIDetectCallback != null){

            /** ANR file does not exist (not created yet or already removed). **/
            if(!exists()){
                mIDetectCallback.onFileNotExist();
                return;
            }

            if(!canRead()){
                mIDetectCallback.onFileCannotRead();
                return;
            }

            lastModified = this.lastModified();
            // Example: the timestamp differs on two checks in a row, so loop reaches 2 with 800 ms
            // naps. On the next unchanged check onANR fires once, loop resets, and the thread
            // waits 1000 ms. With no change it waits 3000 ms.
            while(!interrupted()){
                long now = this.lastModified();
                if(now != lastModified){
                    loop++;
                    AppLog.fw("last != lastModified" + loop);
                    trySleep(now, 800);
                    continue;
                }

                if(loop > 0){
                    AppLog.fw("loop > 0");
                    File anrFile = Bingo.getInstance().getTraceFile();
                    if (anrFile != null){
                        // If the trace file is gone by now, no report is sent, but the counter
                        // below still resets.
                        mIDetectCallback.onANR(anrFile, true, System.currentTimeMillis());
                    }
                    /** ANR occur. **/
                    loop = 0;
                    trySleep(now, 1000);
                } else {
                    trySleep(now, 3000);
                }
            }
        }
    }

    private void trySleep(long modified, long millis){
        lastModified = modified;
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    private long lastModified(){
        // Returns 0 for a missing file, so deleting the file also reads as a change from a nonzero
        // baseline.
        long lm = 0;
        File anr = Bingo.getInstance().getTraceFile();
        if (anr != null && anr.exists()){
            lm = anr.lastModified();
        }
        return lm;
    }

    private boolean canRead(){
        boolean canRd = false;
        File anr = Bingo.getInstance().getTraceFile();
        if (anr != null && anr.exists()){
            canRd = anr.canRead();
            AppLog.fw("can read anr file?" + canRd);
        }
        return canRd;
    }

    private boolean exists(){
        File anr = Bingo.getInstance().getTraceFile();
        boolean exist = (anr != null && anr.exists());
        AppLog.d("anr file exist?" + exist);
        return exist;
    }

    protected boolean interrupted(){
        return false;
    }
}
