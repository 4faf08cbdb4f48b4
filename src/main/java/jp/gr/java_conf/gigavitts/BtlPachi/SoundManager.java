package jp.gr.java_conf.gigavitts.BtlPachi;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

class SoundManager {

    protected Activity activity;
    protected PackedTable table = null;
    protected String fileName;
    protected volatile boolean loopAbort = false;

    SoundEffectPlayer sfxManager = null;
    VoicePool voiceManager = null;

    /**
     * Static and shared. It is 0 until loadSounds() finishes, and the constructor and release()
     * reset it to 0.
     */
    static int initDone = 0;
    

    // Look up the loaded sound for the slot, then start a voice with it.
    int playSe(int tag, int slotId, float volumeL, float volumeR, int stateId) {
        // findSoundId returns -1 for a slot that is not loaded, and that value is passed to play
        // as is.
        int soundId = sfxManager.findSoundId(slotId);
        return voiceManager.play(soundId, tag, slotId, volumeL, volumeR, stateId);
    }

    // Advance voice envelope/fade state one frame.
    int updateVoices(long deltaMs) {
        return voiceManager.update(deltaMs);
    }

    // Release all shared voice/sfx resources and reset load state.
    void release() {
        initDone = 0;
        if (table != null) {
            table.release();
            table = null;
        }
        if (voiceManager != null) {
            voiceManager.release();
            voiceManager = null;
        }
        // sfxManager unloads its sounds through the shared pool, so this must come before
        // releasePool() below.
        if (sfxManager != null) {
            sfxManager.reset();
            sfxManager = null;
        }
        SoundPoolHolder.releasePool();
    }

    // Stop one active voice lane.
    void stopVoice(int laneId) {
        voiceManager.fadeOutByTag(laneId);
    }

    // Prepare table reader and reusable component handles.
    SoundManager() {
        initDone = 0;
        table = new PackedTable();
        // The pool must exist before SoundEffectPlayer loads through it.
        SoundPoolHolder.ensurePool();
        sfxManager = new SoundEffectPlayer();
        voiceManager = new VoicePool(GameConfig.voicePoolSize);
    }
    
    // Remember the source file and load its table.
    void load(Activity activity, String fileName, int loadMode) {
        
        this.activity = activity;
        this.fileName = fileName;
        
        if (loadMode == 1) {
            table.loadFile(this.activity, this.fileName);
        } else {
            table.loadAsset(this.activity, this.fileName);
        }
    }
    
    // Decode all table entries as SE buffers and stop when cancellation flags fire.
    int loadSounds() {
        
        // Loads only when count+1 < bufferSize; with 32 streams, at most 30 entries are loaded.
        // Otherwise nothing is loaded, but initDone is still set.
        if ((this.table.count + 1) < sfxManager.getMaxStreams()) {

            try {
                if(this.table.loadMode == 1) {               
                    FileInputStream in = activity.openFileInput(this.fileName);
                    FileDescriptor fd = in.getFD();

                    // Table entries are numbered 1..count, and each one's slot id equals its table
                    // index.
                    for (int i = 1; i < this.table.count + 1; i++) {
                        long offset = this.table.getOffset(i);
                        long length = this.table.getLength(i);
                        sfxManager.loadFromFd(i, fd, offset, length);

                        
                        // The check runs after each load, so an abort stops only after the current
                        // entry finishes.
                        if (loopAbort || GameConfig.soundReady == 0) {
                            break;
                        }
                    }
                    in.close();
                }
                else {
                    AssetFileDescriptor afd =this.table.context.getAssets().openFd(this.fileName);

                    for (int i = 1; i < this.table.count + 1; i++) {
                        long offset = this.table.getOffset(i);
                        long length = this.table.getLength(i);

                        sfxManager.loadFromAsset(i, afd, offset, length);
                        
                        if (loopAbort || GameConfig.soundReady == 0) {
                            break;
                        }
                    }
                    afd.close();
                }
               } catch (IOException e) {
                Log.d("TEST ERR:", e.getMessage());
                e.printStackTrace();
               }
        }
        
        // Set even after an abort or IOException, so it means only that loading has ended.
        initDone = 1;
        
        // If sound is not ready at the end, everything is released, including the shared pool.
        if (GameConfig.soundReady == 0)
        {
            release();
        }
        
        return 0;
    }
    
    // Pause one voice lane.
    void pauseVoice(int laneId) {
        voiceManager.pauseByTag(laneId);
    }

    // Fade out all active voices.
    void stopAllVoices() {
        voiceManager.fadeOutAll();
    }

    // Resume one voice lane.
    void resumeVoice(int laneId) {
        voiceManager.resumeByTag(laneId);
    }

    // Pause all voices.
    void pauseAllVoices() {
        voiceManager.pauseAll();
    }

    // Resume all voices.
    void resumeAllVoices() {
        voiceManager.resumeAll();
    }

    // Suspend all voices.
    void suspendVoices() {
        voiceManager.suspend();
    }

    // Resume voices after a suspend.
    void resumeVoices() {
        voiceManager.unsuspend();
    }

    // Clear all voices.
    void clearVoices() {
        voiceManager.clear();
    }

}
