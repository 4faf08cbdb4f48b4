package jp.gr.java_conf.gigavitts.BtlPachi;

import android.app.Activity;

/**
 * GameAudio base class
 */
public class GameAudio {

    BgmController bgm;
    SoundManager se;

    SndNvIf sndNv;


    /**
     * Stays -1 until init(). setForeground() acts only on 0/1 transitions, so calls before init
     * and repeated calls do nothing.
     */
    private int pauseState = -1; // 00:suspended  01:resumed
    
    private int defaultTimeout = 5000;
    private int counter = 0;


    Activity activity;

    /**
     * Release controller resources and reset reference fields.
     *
     */
    void releaseAll() {
        if (bgm != null) {
            bgm.releaseAll();
            bgm = null;
        }
        if (se != null) {
            se.release();
            se = null;
        }
        // sndNv is ticked once more before its reference is dropped.
        if (sndNv != null) {
            sndNv.tick();
            sndNv = null;
        }

    }

    /**
     * Update frame timing and dispatch events per frame.
     * @param deltaMs elapsed millis, or -1 to measure from the system clock
     */
    void update(long deltaMs) {
        long delta;

        // -1 means measure from the clock. The first measured frame after init() gives a delta of
        // 0, because lastTime starts at -1.
        if (deltaMs == -1) {
            long now = System.currentTimeMillis();
            delta = (lastTime >= 0) ? (now - lastTime) : 0;
            lastTime = now;
        }
        else {
            delta = deltaMs;
        }

        // A zero or negative delta skips every subsystem, including that first measured frame.
        if (delta > 0) {
            nvValue = SndNvIf.readCmdListCount();
            seActive = se.updateVoices(delta);
            bgmActive = bgm.advanceTracks(delta);
        }
    }

    /**
     * Initialize and load audio resources.
     * @param activity activity context
     * @param bgmAsset BGM asset filename
     * @param seAsset SE asset filename
     */
    void init(Activity activity, String bgmAsset, String seAsset) {
        SndNvIf.initCmdList();
        lastTime = -1;
                
        pauseState = 1;
                
        bgm = new BgmController();
        se = new SoundManager();
        
        sndNv = new SndNvIf();
        
        this.activity = activity;
        
        bgm.load(activity, bgmAsset, 1);
        se.load(activity, seAsset, 1);

        // Commands are installed only after both controllers exist and have loaded their tables.
        SoundCommands.install(bgm, se);
    }
    

    /**
     * Set foreground/suspend state.
     * @param inForeground true for foreground resume
     */
    public void setForeground(boolean inForeground) {
        if (inForeground) {
            if (pauseState == 0) {
                pauseState = 1;
                        // resume BGM only when necessary
                        bgm.resumeAll();
                        // resume SE as necessary
                        se.resumeVoices();
            }
        }
        else {
            if (pauseState == 1) {
                pauseState = 0;
                // pause BGM
                bgm.suspendAll();
                // suspend SE
                se.suspendVoices();
            }
        }
    }


    int seActive;
    int bgmActive;
    int nvValue;
    
    /**
     * Global volume multiplier in 0.0..1.0, applied by every BGM track.
     */
    static float volume = 1.0f;
    
    
    long lastTime;

}
