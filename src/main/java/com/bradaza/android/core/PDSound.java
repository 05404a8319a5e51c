/*
 * Plays short sound effects through a SoundPool and background music through a MediaPlayer for the
 * native game code. Samples are loaded from the app's files directory, and load records each
 * sample's length. playSample, pauseSample, resumeSample and stopSample keep the stream end table
 * current, and isPlayingSample reads it. onPause and onResume tie both players to the activity
 * lifecycle. Music is loaded from a raw resource named by the last segment of a path, and its
 * volume is held in mVolume across player replacements.
 */
package com.bradaza.android.core;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

public class PDSound {

    private static final String TAG = "#PDSOUND";

    private PDMainActivity mActivity = null;
    private SoundPool pool;

    private MediaPlayer mMusicPlayer = null;

    private float mVolume;

    private boolean mMusicPaused = false;

    // SoundPool cannot tell whether a stream still plays: each loaded sample's length in ms, and
    // each played stream's end in uptime ms (Long.MAX_VALUE / 2, never, while it loops; minus the
    // time left while it is paused).
    private final SparseIntArray mSampleLengths = new SparseIntArray();
    private final SparseLongArray mStreamEnds = new SparseLongArray();

    public void onPause() {
        // Only music that is playing is paused here, and only that is started again by onResume.
        mMusicPaused = this.mMusicPlayer != null && this.mMusicPlayer.isPlaying();
        if (mMusicPaused)
            this.mMusicPlayer.pause();
        pool.autoPause();
    }

    public void onResume() {
        if (mMusicPaused && this.mMusicPlayer != null)
            this.mMusicPlayer.start();
        pool.autoResume();
    }

    public PDSound(PDMainActivity activity) {
        this.mActivity = activity;
        if (Build.VERSION.SDK_INT < 21) {
            // Before API 21 the deprecated constructor is used, with up to 16 streams on the music
            // stream; later levels build the pool with game-usage attributes.
            pool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        } else {
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            pool = new SoundPool.Builder()
                    .setMaxStreams(16)
                    .setAudioAttributes(attr)
                    .build();
        }
        mVolume = 0.0f;
        // The first player has no data source and mVolume starts at 0, so music is silent until
        // setVolume is called with a higher value.
        this.mMusicPlayer = new MediaPlayer();
    }

    public int playSample(int id, int loop, float volume, float rate, float pan) {
        // Pan runs from -1 to 1: with volume 1, pan 0 gives 0.5 per side and pan 1 gives left 0
        // and right 1. Any nonzero loop repeats forever.
        int stream = pool.play(id, (1.0f - pan) * volume / 2f, (1.0f + pan) * volume / 2f, 1, loop == 0 ? 0 : -1, 1.0f);
        mStreamEnds.put(stream, loop == 0 ? SystemClock.uptimeMillis() + mSampleLengths.get(id) : Long.MAX_VALUE / 2);
        return stream;
    }

    public void volumeSample(int id, float volume) {
        // SoundPool.setVolume takes a stream id, so the value passed must be one returned by
        // playSample.
        pool.setVolume(id, volume, volume);
    }

    public void stopSample(int handle) {
        pool.stop(handle);
        mStreamEnds.delete(handle);
    }

    public int isPlayingSample(int id) {
        // A stream missing from the table reads 0, and a paused stream holds a negative value, so
        // both report 0.
        return mStreamEnds.get(id) > SystemClock.uptimeMillis() ? 1 : 0;
    }

    public void pauseSample(int handle) {
        pool.pause(handle);
        if (isPlayingSample(handle) == 1)
            mStreamEnds.put(handle, SystemClock.uptimeMillis() - mStreamEnds.get(handle));
    }

    public void resumeSample(int handle) {
        pool.resume(handle);
        // Only a negative entry, stored by pauseSample, is turned back into an end time: resuming
        // at 4000 from -2000 gives 6000.
        if (mStreamEnds.get(handle) < 0)
            mStreamEnds.put(handle, SystemClock.uptimeMillis() - mStreamEnds.get(handle));
    }

    public SoundPool getPool() {
        return pool;
    }

    public int load(String _filename) {
        int sampleId = 0;
        String filename = mActivity.getFilesDir() + "/" + _filename;
        try {
            // Returns 0 when loading throws; the stored length comes from sampleLength, which
            // gives 0 when the file has no duration.
            sampleId = pool.load(filename, 1);
            mSampleLengths.put(sampleId, sampleLength(filename));
        } catch (Exception exception) {
            sampleId = 0;
        }
        return sampleId;
    }

    /** The sample's length in ms, or 0 when its file gives none. */
    private static int sampleLength(String filename) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int length = 0;
        try {
            retriever.setDataSource(filename);
            // The duration metadata is a string in milliseconds; a missing or unparsable value
            // leaves the length at 0.
            length = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (Exception exception) {
        }
        return length;
    }

    public void delete(int handle) {
        pool.unload(handle);
    }

    public void setVolume(float volume) {
        // Applies only to the music player, and only when the value changes; sample volumes are
        // set per play.
        if (volume != mVolume) {
            mVolume = volume;
            mMusicPlayer.setVolume(mVolume, mVolume);
        }
    }

    public void prepareMusic(String musicPath, boolean isLoop) {
        String pathSegments[] = musicPath.split("/");
        String fileName = pathSegments[pathSegments.length - 1];
        // Only the last path segment is used as the raw resource name, so "audio/theme" looks up
        // raw resource "theme".
        final int resId = mActivity.getResources().getIdentifier(fileName, "raw", mActivity.getPackageName());
        if (this.mMusicPlayer != null)
            this.mMusicPlayer.release();
        this.mMusicPlayer = MediaPlayer.create(mActivity, resId);
        this.mMusicPlayer.setLooping(isLoop);
        this.mMusicPlayer.setVolume(mVolume, mVolume);
    }

    public void stopMusic() {
        this.mMusicPlayer.stop();
    }

    public void pauseMusic() {
        // The player is released and cleared here, so prepareMusic must run again before
        // startMusic or stopMusic.
        this.mMusicPlayer.pause();
        this.mMusicPlayer.release();
        this.mMusicPlayer = null;
    }

    public void startMusic() {
        this.mMusicPlayer.start();
    }
}
