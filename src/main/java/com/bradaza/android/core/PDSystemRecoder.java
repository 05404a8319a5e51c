/*
 * Records the device screen to MP4 through MediaProjection: a VirtualDisplay mirrors the screen
 * onto the Surface of a MediaRecorder, which encodes H.264 video and microphone audio into a
 * timestamped segment file. startRecorder builds a fresh recorder and display, pause and resume
 * act on that recorder on API 24 and up, and finishRecorder stops it, releases the display and
 * projection, then joins the collected segments into one video-only MP4 with mp4parser.
 * setRecoderConfigs and setMediaProjection must run before startRecorder, because setup reads the
 * stored size, density and projection. isRecException carries setup failures to finishRecorder,
 * which then deletes the first segment instead of merging.
 */
package com.bradaza.android.core;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.DisplayMetrics;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PDSystemRecoder {

    private PDMainActivity mMainActivity;

    private static String TAG = "PDSystemRecoder";

    private boolean isPause = false;// 是否暂停

    /**
     * Guards startRecorder and finishRecorder against running twice; it is set after startMedia
     * returns, even when the recorder failed to start.
     */
    private boolean isRecordering = false;// 是否正在录制

    /**
     * Defaults used until setRecoderConfigs runs; initRecoderConfigs may overwrite both with a
     * fixed 720x1280 or 1280x720 size.
     */
    private int mWidth = 720; // 视频像素宽度

    private int mHeight = 1280;// 视频像素高度

    /**
     * A density of 320 or more selects the fixed 720p size, and orientation 2 swaps it to 1280
     * wide by 720 high.
     */
    private int mDpi = 0;//密度
    private int orientation = 0;//方向

    private MediaProjection mMediaProjection;

    private MediaRecorder mMediaRecorder;

    private VirtualDisplay mVirtualDisplay;

    /**
     * The segment being written now; mSaveMediaFilePath is the merged output that getLastVideoFile
     * returns.
     */
    private String mCurrentVideoFilePath;
    private String mSaveMediaFilePath;
    /**
     * Set by a failed prepare, start or display creation; finishRecorder reads it to skip merging
     * and then clears it.
     */
    private boolean isRecException = false;

    /**
     * Segment paths in recording order; the merge concatenates them in this same order.
     */
    private List<String> mMediaPathList = new ArrayList<String>();

    public PDSystemRecoder(PDMainActivity mainActivity) {
        this.mMainActivity = mainActivity;
    }

    /**
     * 设置视频录制参数配置
     */
    public void setRecoderConfigs(DisplayMetrics displayMetrics,int orientation) {
        // Stored as given; initRecoderConfigs replaces width and height when density is 320 or
        // more, so these pixel sizes reach the recorder only on lower-density screens.
        this.mWidth = displayMetrics.widthPixels;
        this.mHeight = displayMetrics.heightPixels;
        this.mDpi = displayMetrics.densityDpi;
        this.orientation = orientation;
    }

    /**
     * 设置录屏对象
     */
    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mMediaProjection = mediaProjection;
        // Capture on API 34 refuses to start until a callback is registered.
        mediaProjection.registerCallback(new MediaProjection.Callback() {}, null);
    }

    /**
     * 录屏初始化或是分段录制时的初始化
     */
    public void initRecoderConfigs() {
        try {
            // A new recorder on each call, because stopMedia releases the previous one and a
            // released MediaRecorder cannot be reused.
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOnInfoListener(new OnRecordInfoListener());
            mMediaRecorder.setOnErrorListener(new OnRecordErrorListener());
            // Example: a 1080x1920 screen at 440 dpi in portrait records at 720x1280, while at 240
            // dpi it keeps 1080x1920.
            if (mDpi >= 320) {//高dpi机型固定使用720p尺寸
                if(orientation != 2){
                    mWidth = 720;
                } else {
                    mWidth = 1280;
                }

                if(orientation != 2){
                    mHeight = 1280;
                } else {
                    mHeight = 720;
                }

            }
            // MediaRecorder needs sources first, then output format, then encoders and sizes;
            // calling them out of order throws IllegalStateException, which the outer catch only
            // prints.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE); // 录屏
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            // 文件存放路径
            mCurrentVideoFilePath = PDFileSystem.getVideoFilePath(PDScreenCapture.GOLF_RECODER_FILEPATH) + "/" + System.currentTimeMillis() + ".mp4";

            //设置文件存放路径
            mMediaRecorder.setOutputFile(mCurrentVideoFilePath);

            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setAudioSamplingRate(44100);
            mMediaRecorder.setAudioEncodingBitRate(9600);
            //最大录屏时长
            mMediaRecorder.setMaxDuration(60000);
            // About 4 Mbit/s of video at 25 frames per second.
            mMediaRecorder.setVideoEncodingBitRate(4096000);
            mMediaRecorder.setVideoSize(mWidth,mHeight);
            mMediaRecorder.setVideoFrameRate(25);

            try {
                // The path is listed before prepare, so a failed prepare still leaves the file in
                // the list for finishRecorder to delete.
                mMediaPathList.add(mCurrentVideoFilePath);
                mMediaRecorder.prepare();
            } catch (IOException e) {
                isRecException = true;
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取最后保存的视频路径
     */
    public String getLastVideoFile(){
        return mSaveMediaFilePath;
    }

    /**
     * 录屏是否在进行中
     */
    public boolean isRecorderVideo(){
        return isRecordering;
    }

    /**
     * 结束录制，合并分段文件并保存
     */
    public void finishRecorder() {
        if (!isRecordering) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isRecordering = false;
            isPause = false;
            // stopMedia releases the recorder, so the next startRecorder must build a new one
            // through initRecoderConfigs.
            stopMedia();
            // The display is missing when its creation failed in the first session.
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
            }
            // A stopped projection cannot create displays, so a later recording needs
            // setMediaProjection again.
            mMediaProjection.stop();
            try {
                // Example: with segments A.mp4 and B.mp4 and no error, both are merged into one
                // new timestamped file and then deleted; after an error only the first listed file
                // is removed.
                if(!isRecException){
                    // 文件存放路径
                    mSaveMediaFilePath = PDFileSystem.getVideoFilePath(PDScreenCapture.GOLF_RECODER_FILEPATH) + "/" + System.currentTimeMillis() + ".mp4";
                    appendMp4List(mMediaPathList, mSaveMediaFilePath);
                    PDScreenCapture.isToastTextWin = true;
                } else {
                    if(!mMediaPathList.isEmpty()){
                        mMainActivity.getNativeMethods().JAVA_DeleteFile(mMediaPathList.get(0));
                    }
                    isRecException = false;
                }

                if(!mMediaPathList.isEmpty()){
                    mMediaPathList.clear();
                }

            } catch (Exception e) {
                // A failed merge removes the first segment and resets the list and error flag so
                // the next recording starts without leftover state.
                if(!mMediaPathList.isEmpty()){
                    mMainActivity.getNativeMethods().JAVA_DeleteFile(mMediaPathList.get(0));
                    mMediaPathList.clear();
                }
                isRecException = false;
            }
        }
    }

    /**
     * 开始录屏
     */
    public void startRecorder() {
        if (isRecordering) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startMedia();
            isRecordering = true;
        }
    }

    /**
     * 恢复视频录制
     */
    public void resumeRecorder() {
        // Resume is allowed only from a paused, active recording.
        if (!isRecordering || !isPause) {
            return;
        }
        // MediaRecorder pause and resume exist only from API 24; on older versions the call leaves
        // every flag unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isRecordering = true;
            isPause = false;

            try {
                mMediaRecorder.resume();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 暂停视频录制
     */
    public void pauseRecorder() {
        if (!isRecordering || isPause) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isPause = true;

            try {
                mMediaRecorder.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * stop throws a RuntimeException when no valid data was captured, so it is caught here. reset
     * and release still run; the next start makes a new recorder.
     */
    private void stopMedia() {
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        mMediaRecorder.reset();
        mMediaRecorder.release();
    }

    /**
     * 开始录屏
     */
    private void startMedia() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Order matters: the recorder must be prepared before getSurface returns a surface the
            // display can draw into, and start follows once the display is attached.
            initRecoderConfigs();
            createVirtualDisplay();
            // 启动Media
            try {
                mMediaRecorder.start();
            } catch (IllegalStateException e) {
                isRecException = true;
                e.printStackTrace();
            }
        }
    }

    /**
     * 配置VirtualDisplay给MediaRecorder
     */
    private void createVirtualDisplay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // AUTO_MIRROR copies the default display's contents into the recorder's surface at
                // the chosen size and density.
                mVirtualDisplay = mMediaProjection.createVirtualDisplay("MainScreen", mWidth, mHeight, mDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        mMediaRecorder.getSurface(), null, null);
            } catch (Exception e) {
                isRecException = true;
            }
        }
    }

    /**
     * 停止使用录屏并释放内存
     */
    public void Release() {
        // Unlike finishRecorder, this releases without stopping the recorder and leaves segment
        // files on disk; fields are nulled so repeated calls do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
            if(!mMediaPathList.isEmpty()){
                mMediaPathList.clear();
            }
        }
    }

    /**
     * 合并多个分段的mp4文件（仅视频轨道），并删除分段文件
     */
    public void appendMp4List(List<String> videoList, String appendedVideoPath) throws IOException {
        // Each segment is parsed whole; only tracks whose handler is vide are kept, so the merged
        // file carries no audio.
        List<Movie> videoMovies = new ArrayList<Movie>();
        for (String videoPath : videoList) {
            Movie movie = MovieCreator.build(videoPath);
            videoMovies.add(movie);
        }

        List<Track> videoTracks = new LinkedList<Track>();
        for (Movie m : videoMovies) {
            for (Track t : m.getTracks()) {
                if ("vide".equals(t.getHandler())) {
                    videoTracks.add(t);
                }
            }
        }

        Movie finalMovie = new Movie();
        if (!videoTracks.isEmpty()) {
            // AppendTrack joins the tracks' samples in list order; with no video tracks the movie
            // stays empty and an MP4 without tracks is written.
            finalMovie.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
        }

        Container container = new DefaultMp4Builder().build(finalMovie);

        // Opens the target read-write, creating it if absent.
        FileChannel fileChannel = new RandomAccessFile(String.format(appendedVideoPath), "rw").getChannel();
        container.writeContainer(fileChannel);
        fileChannel.close();

        // Segments are deleted only after the merged file is written; an exception before this
        // point leaves them for finishRecorder's catch block.
        for (String videoPath : videoList) {
            File tempFile = new File(videoPath);
            tempFile.delete();
        }

        videoTracks.clear();
        videoMovies.clear();
    }

    class OnRecordInfoListener implements MediaRecorder.OnInfoListener {

        /**
         * Runs on any info event, not only the max-duration one, ending the recording and copying
         * the new state into PDScreenCapture.mIsRecording.
         */
        @Override
        public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
            finishRecorder();
            PDScreenCapture.mIsRecording = isRecordering;
        }
    }

    class OnRecordErrorListener implements MediaRecorder.OnErrorListener {
        //录屏异常回调
        @Override
        public void onError(MediaRecorder mediaRecorder, int what, int extra) {
        }
    }

}
