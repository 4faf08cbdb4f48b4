/*
 * Plays background music through a fixed array of MediaPlayer-backed tracks and fades their volume
 * each frame. load records the activity and packed file and reads its index table. play uses that
 * table's offset and length to point a track's player at one entry of the file. fadeTrack arms a
 * fade, and advanceTracks, called each frame with elapsed milliseconds, moves volumes toward the
 * target. Every volume sent to a player is scaled by the static GameAudio.volume, which setVolume
 * changes.
 */
package jp.gr.java_conf.gigavitts.BtlPachi;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

class BgmController {

    /**
     * Only one track exists, so every trackIndex passed to the track methods must be 0; any other
     * value throws ArrayIndexOutOfBoundsException.
     */
    final int maxTracks = 1;

    protected PackedTable trackTable = new PackedTable();
    protected Track[] tracks;

    protected String assetPath;
    protected Activity activity;
    
    /**
     * Update the fade state of all tracks by one frame.
     * @param delta elapsed time (ms)
     * @return number of tracks that reported an update
     */
    int advanceTracks(long delta) {
        // Counts the tracks whose update returned true, which are the tracks that had a fade armed
        // (state nonzero) when this frame began.
        int activeCount = 0;
        for (int i = 0; i < maxTracks; i++) {
            if (tracks[i] != null && tracks[i].update(delta)) {
               activeCount++;
            }
        }
        return activeCount;
    }   

    
    class Track {
        /**
         * 0 means no fade is running. Any other value makes update move the volume, and the value
         * 2 also stops the player once both channels reach 0.
         */
        int state;

        protected MediaPlayer player;
        protected int fadeLength;
        protected int fadeRemaining;

        protected float volLeft;
        protected float volRight;
        protected float targetLeft;
        protected float targetRight;
        protected float startLeft;
        protected float startRight;

        final int defaultFade = 250;

        /**
         * Set to 1 only by pauseForFocus, so resumeIfPaused restarts just playback that
         * pauseForFocus interrupted, not a track paused by pause or stopped.
         */
        int paused;

        Track() {
            player = new MediaPlayer();
            paused = 0;
        }

        void release() {
            player.release();
        }
        
        void setFade(int fadeMs, float left, float right, int newState) {
            // A fade is armed only while the player is playing; on a stopped or paused player the
            // call changes nothing.
            if (player.isPlaying()) {
                state = newState;
                this.fadeLength = fadeMs;
                this.fadeRemaining = fadeMs;
                this.targetLeft = left;
                this.targetRight = right;
                // The fade starts from the volume the track has now.
                this.startLeft = volLeft;
                this.startRight = volRight;
            }
        }   

       void play(int soundIndex, boolean looping) {
           // Returns before touching the player when the table's checkIndex gives 0 for this
           // index.
           if (trackTable.checkIndex(soundIndex) == 0) return;

           // Each play starts at full volume with no fade, dropping any fade left from the
           // previous sound.
           paused = 0;
           
           state = 0;
           
           fadeLength = 0;
           fadeRemaining = 0;
           
           targetLeft = 1.0f;
           volLeft = 1.0f;
           startLeft = 1.0f;
           
           targetRight = 1.0f;
           volRight = 1.0f;
           startRight = 1.0f;
           
           // reset returns the MediaPlayer to its idle state, where setDataSource is allowed,
           // whatever state the last play left it in.
           player.reset();
           
          long offset = trackTable.getOffset(soundIndex);
          long length = trackTable.getLength(soundIndex);
           
           try {
               // Mode 1 reads the packed file from the app's private files directory. Other modes
               // read it from the APK assets, where the asset descriptor's own start offset must
               // be added to the entry offset.
               if(trackTable.loadMode == 1) {               
                       FileInputStream in = activity.openFileInput(assetPath);
                       FileDescriptor fd = in.getFD();

                       player.setDataSource(fd, offset, length);

                       in.close();
                   }
                   else {
                       AssetFileDescriptor afd = activity.getAssets().openFd(assetPath);

                       player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset() + offset, length);
                       afd.close();
                   }               
            player.prepare();
            player.setLooping(looping);
            
            
            // Example: track volume 1.0 with GameAudio.volume 0.5 gives 0.5 on each channel.
            float adjustVolume= GameAudio.volume;
            
            player.setVolume(startLeft*adjustVolume, startRight*adjustVolume);
            
            player.start();
            
           } catch (IOException e) {
            // An IOException from opening or preparing is logged here, and play returns without
            // starting the player.
            Log.d("TEST ERR:", e.getMessage());
            e.printStackTrace();
           }
           
        }
       
       

        boolean  update(long delta) {
            if (state != 0) {
                if (player.isPlaying()) {
                    // fadeRemaining counts down by the frame time. With a zero-length fade it is
                    // already 0, so the else branch sets the target at once and no division by
                    // zero occurs.
                    fadeRemaining -= delta;
                    if (fadeRemaining > 0) {
                        // ratio of remaining to total fade time
                        float rate = 1.0f - ((float) fadeRemaining / fadeLength);
                        // Squaring gives an ease-in curve. Example: fadeLength 250 and
                        // fadeRemaining 125 give rate 0.5, squared to 0.25, so a fade from 1.0 to
                        // 0.0 is at 0.75.
                        rate = rate*rate;
                        volLeft = startLeft + (targetLeft - startLeft) * rate;
                        volRight = startRight + (targetRight - startRight) * rate;
                    }
                    else {
                        fadeRemaining = 0;
                        volLeft = targetLeft;
                        volRight = targetRight;
                    }
                    // Only a state-2 fade that has reached silence on both channels stops the
                    // player. Other fades keep playing at the new volume and stay armed after
                    // reaching the target, so they are reapplied and counted every frame.
                    if (!(state == 2 && (volLeft == 0.0f && volRight == 0.0f))) {
                        applyVolume();
                        return true;
                    }
                    else {
                        player.stop();
                    }
                }
                // Reached when the player is no longer playing or a state-2 fade has ended; the
                // fade is disarmed, but this frame still reports an update.
                state = 0;
                return true;
            }
            return false;
        }


               
        void applyVolume() {
            // Skipped when not playing; play sets the initial volume itself before start.
            if (player.isPlaying()) {
                
                float adjustVolume= GameAudio.volume;
                player.setVolume(volLeft*adjustVolume, volRight*adjustVolume);
            }
        }
        

        void stop() {
            if (player.isPlaying()) {
                player.stop();
            }
        }

        void pause() {
            if (player.isPlaying()) {
                player.pause();
            }
        }

        void resume() {
            // Calls start without checking isPlaying, unlike the other controls.
            player.start();
        }

        void pauseForFocus() {
            if (player.isPlaying()) {
                paused = 1;
                player.pause();
            }
        }

        void resumeIfPaused() {
            if (paused == 1) {
                paused = 0;
                player.start();
            }
        }
    }

    // ----------------------------------------------------------

    BgmController() {
        initTracks();
    }

    void initTracks() {
        // Creates a fresh MediaPlayer for each slot; called from the constructor.
        tracks = new Track[maxTracks];
        for (int i = 0; i < maxTracks; i++) {
            tracks[i] = new Track();
        }
    }

    void stopTrack(int trackIndex) {
        tracks[trackIndex].stop();
    }

    void playTrack(int trackIndex, int soundIndex, boolean loop) {
        tracks[trackIndex].play(soundIndex, loop);
    }
    
        void fadeTrack(int fadeMs, int trackIndex, float volLeft, float volRight, int newState) {

        Track track = tracks[trackIndex];
        track.setFade(fadeMs, volLeft, volRight, newState);

    }   

    void releaseAll() {
        trackTable.release();
        for (int i = 0; i < maxTracks; i++) {
            if (tracks[i] != null) tracks[i].release();
        }
    }


    void pauseTrack(int trackIndex) {
        tracks[trackIndex].pause();
    }

    void stopAll() {
        for (int i = 0; i < maxTracks; i++) {
            if (tracks[i] != null) {
                tracks[i].stop();
            }
        }
    }
    

    void resumeTrack(int trackIndex) {
        tracks[trackIndex].resume();
    }

    void pauseAll() {
        for (int i = 0; i < maxTracks; i++) {
            if (tracks[i] != null) tracks[i].pause();
        }
    }

    void setVolume(int volume) {

        // Takes a percentage: 100 gives 1.0 and 50 gives 0.5. Playing tracks pick up the new scale
        // at once through applyVolume.
        GameAudio.volume = ((float)volume / 100);
        
        for (int i = 0; i < maxTracks; i++) {
            if (tracks[i] != null) {
                tracks[i].applyVolume();
            }
        }
    }

    // ------------------イベントハンドラ要素--------------------

    void suspendAll() {
        for (int i = 0; i < maxTracks; i++) {
            if (tracks[i] != null) tracks[i].pauseForFocus();
        }
    }

    /**
     * Restarts only the tracks that suspendAll actually paused.
     */
    void resumeAll() {
        for (int i = 0; i < maxTracks; i++) {
            if (tracks[i] != null) tracks[i].resumeIfPaused();
        }
    }

    /**
     * Must run before any play, which uses activity and assetPath to reopen the file and uses the
     * table's loadMode to pick the source.
     */
    void load(Activity activity, String fileName, int loadMode) {
        
        this.activity = activity;
        assetPath = fileName;
        
        if (loadMode == 1) {
            trackTable.loadFile(activity, assetPath);
        } else {
            trackTable.loadAsset(activity, assetPath);
        }
    }

}
