/*
 * Extends GameAudio with foreground tracking, background loading of sounds and clamped frame
 * timing. loadSounds starts an AsyncTask that loads effects off the calling thread. shutdown
 * aborts that task and waits for it before releasing everything. update passes the base class a
 * capped elapsed time. loading is volatile because the task's thread clears it while shutdown
 * polls it.
 */
package jp.gr.java_conf.gigavitts.BtlPachi;

import android.app.Activity;
import android.os.AsyncTask;

class SoundSystem extends GameAudio {

    private boolean foreground = false;
    private boolean loaded = false;
    private volatile boolean loading = false;
    private long lastTickMillis = 0;

    @Override
    public void setForeground(boolean active) {
        // super.setForeground runs only when the value changes, so repeated calls with the same
        // value do nothing.
        if (active) {
            if (!foreground) {
                foreground = true;
                super.setForeground(true);
            }
        } else {
            if (foreground) {
                foreground = false;
                super.setForeground(false);
            }
        }
    }

    public void loadSounds(Activity activity) {
        init(activity, "bgm.bin", "se.bin");
        
        LoadTask loadTask = new LoadTask();
        // Set before the task starts, so a shutdown in between still waits for the load.
        loading = true;
        loadTask.execute();
        // -1 makes the first update's delta huge, and the 1000 cap then limits it.
        lastTickMillis = -1;
    }
    
    class LoadTask extends AsyncTask<Void,Void,String> {
        
        @Override
        protected String doInBackground(Void... ign) {

            se.loopAbort = false;
            loading = true;
            // speedMode stays 1 only while the load runs.
            gvtGLRenderer.speedMode = 1;
            se.loadSounds();
            loaded = true;
            loading = false;
            gvtGLRenderer.speedMode = 0;
            
            return " ";
        }
    }

    SoundSystem()
    {
        super();
        foreground = false;
        GameConfig.soundReady = 1;
    }
    
    public void shutdown()
    {
        // abort a running load and wait for it to finish
        if (loading) {
            // loopAbort asks the load to stop early; the loop then polls every 50 ms until the
            // task clears loading, and an interrupt only cuts one sleep short.
            se.loopAbort = true;
            do {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException exn) {
                }
            } while (loading);
        }
        
        if (loaded) {
            loaded = false;
        }
        releaseAll();
        GameConfig.soundReady = 0;
    }
    
    public void update() {
        long tick = System.currentTimeMillis();
        long delta = tick - lastTickMillis;
        // Calls less than 8 ms apart keep the old tick, so their time builds up for the next call;
        // with calls 5 ms apart, the second call passes 10.
        if (delta > 7) {            
            if (delta > 1000)
                delta = 1000;
            
            super.update(delta);
            lastTickMillis = tick;
        }
    }
}
