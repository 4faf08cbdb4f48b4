package jp.gr.java_conf.gigavitts.BtlPachi;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

/**
 * Shared SoundPool holder used by SE/voice subsystems.
 */
class SoundPoolHolder {
    /**
     * One static pool is shared by every holder and subclass.
     */
    static SoundPool pool;

    /**
     * Create a pool sized to the active sound-buffer budget.
     * @param maxStreams max concurrent streams
     * @return initialized SoundPool instance
     */
    private static SoundPool createPool(int maxStreams) {
        SoundPool pool;
        // SoundPool.Builder and AudioAttributes exist only from API 21, so older versions use the
        // constructor.
        if (Build.VERSION.SDK_INT < 21) {
            pool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        } else {
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            pool = new SoundPool.Builder()
                    .setAudioAttributes(attrs)
                    .setMaxStreams(maxStreams)
                    .build();
        }
        return pool;
    }

    /**
     * Release shared pool resources.
     */
    static void releasePool() {
        if (pool != null) {
            pool.release();
            pool = null;
        }
    }

    /**
     * Ensure shared pool exists.
     */
    static void ensurePool() {
        // Created lazily and only once. Its size is GameConfig.bufferSize at that moment, and
        // later changes apply only after releasePool().
        if (pool == null) {
            pool = createPool(GameConfig.bufferSize);
        }
    }

    /**
     * @return configured max stream capacity
     */
    int getMaxStreams() {
        // Reads the current bufferSize, which can differ from the size the pool was created with.
        return GameConfig.bufferSize;
    }
}
