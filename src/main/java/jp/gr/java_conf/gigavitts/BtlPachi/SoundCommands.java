/*
 * Interprets a packed int array of sound commands and forwards each one to the music controller or
 * the effect manager set by install. commands[0] holds the used length, and run walks the array
 * from index 1. Codes in the 100s drive music tracks and codes in the 200s drive sound effects.
 * Effect commands skip their action while SoundManager.initDone is zero. install must be called
 * before run, because bgm and se start null.
 */
package jp.gr.java_conf.gigavitts.BtlPachi;

// Each command is a code followed by its arguments; the dispatch
// methods return the index of the next command.
class SoundCommands {
    protected static BgmController bgm;
    protected static SoundManager se;
    
    /**
     * Returns commands[0] when every code is known, or 0 once an unknown code stops the loop; [3,
     * 106, 107] dispatches at 1 and then 2, and returns 3.
     */
    static int run(int[] commands) {
        
        int len = commands[0];
        for (int i = 1; i < len; ) {
             int code = commands[ i ];

		switch (code) {
		case 101: 
		i = dispatchPlay(commands, i);
		break;
		case 102: 
		i = dispatchStop(commands, i);
		break;
		case 103: 
		i = dispatchFadeOut(commands, i);
		break;
		case 104: 
		i = dispatchPause(commands, i);
		break;
		case 105: 
		i = dispatchResume(commands, i);
		break;
		case 106: 
		i = dispatchStopAll(commands, i);
		break;
		case 107: 
		i = dispatchPauseAll(commands, i);
		break;
		case 108: 
		i = dispatchResumeAll(commands, i);
		break;
		case 109: 
		i = dispatchVolume(commands, i);
		break;
		case 201: 
		i = dispatchPlaySe(commands, i);
		break;
		case 202: 
		i = dispatchFadeOutSe(commands, i);
		break;
		case 203: 
		i = dispatchPauseSe(commands, i);
		break;
		case 204: 
		i = dispatchResumeSe(commands, i);
		break;
		case 205: 
		i = dispatchFadeOutAllSe(commands, i);
		break;
		case 206: 
		i = dispatchPauseAllSe(commands, i);
		break;
		case 207: 
		i = dispatchResumeAllSe(commands, i);
		break;
		default: 
		// unknown command: stop processing
		len = 0;
		break;
		}
        }
        return len;
    }

    static int dispatchPlay(int[] cmds, int i) {

        // Each ...Pos holds the index of its argument. Example: code at 5 puts track at 6, sound at
        // 7 and loop at 8, and the method returns 9.
        int trackPos = i++ + 1;

        int soundPos = i++ + 1;

        // Any nonzero loop argument means the track loops.
        boolean loop = cmds[ i++ + 1 ] != 0;

        bgm.playTrack(cmds[trackPos], cmds[soundPos], loop);
        // i now sits on the last argument, so i + 1 is where the next code starts.
        return i + 1;
    }

    static int dispatchStop(int[] cmds, int i) {

        int trackPos = i++ + 1;


        bgm.stopTrack(cmds[trackPos]);
        return i + 1;
    }

    static int dispatchFadeOut(int[] cmds, int i) {

        int trackPos = i++ + 1;

        int fadePos = i++ + 1;


        // fadeTrack gets the fade argument first and the track second, with the remaining
        // arguments fixed.
        bgm.fadeTrack(cmds[fadePos], cmds[trackPos], 0.0f, 0.0f, 2);
        return i + 1;
    }

    static int dispatchPause(int[] cmds, int i) {

        int trackPos = i++ + 1;


        bgm.pauseTrack(cmds[trackPos]);
        return i + 1;
    }

    static int dispatchResume(int[] cmds, int i) {

        int trackPos = i++ + 1;


        bgm.resumeTrack(cmds[trackPos]);
        return i + 1;
    }

    static int dispatchStopAll(int[] cmds, int i) {


        bgm.stopAll();
        return i+1;
    }

    static int dispatchPauseAll(int[] cmds, int i) {


        bgm.pauseAll();
        return i+1;
    }

    static int dispatchResumeAll(int[] cmds, int i) {


        // Resumes each track index below bgm.maxTracks one at a time.
        for (int t = 0; t < bgm.maxTracks; t++) bgm.resumeTrack(t);
        return i+1;
    }

    static int dispatchVolume(int[] cmds, int i) {

        int levelPos = i++ + 1;

        int level = cmds[levelPos];
        bgm.setVolume(level);
	// Effect voices are cleared after a volume change only once the effect manager has
	// initialized.
	if (SoundManager.initDone != 0)
        se.clearVoices();
        return i+1;
    }

    static int dispatchPlaySe(int[] cmds, int i) {

        int tagPos = i++ + 1;

        int slotPos = i++ + 1;

        int leftPos = i++ + 1;

        int rightPos = i++ + 1;

        int modePos = i++ + 1;


	// All five arguments are skipped even when effects are not ready, so later codes stay aligned;
	// a code at 10 still puts the next code at 16.
	if (SoundManager.initDone == 0)
	    return i+1;

        // Left and right volumes arrive in thousandths: 500 becomes 0.5.
        se.playSe(cmds[tagPos], cmds[slotPos], ((float)cmds[leftPos])/1000, ((float)cmds[rightPos])/1000, cmds[modePos]);
        return i+1;
    }

    static int dispatchFadeOutSe(int[] cmds, int i) {

        int tagPos = i++ + 1;


	if (SoundManager.initDone == 0)
	    return i+1;

        se.stopVoice(cmds[tagPos]);
        return i+1;
    }

    static int dispatchPauseSe(int[] cmds, int i) {

        int tagPos = i++ + 1;


	if (SoundManager.initDone == 0)
	    return i+1;

        se.pauseVoice(cmds[tagPos]);
        return i+1;
    }

    static int dispatchResumeSe(int[] cmds, int i) {

        int tagPos = i++ + 1;


	if (SoundManager.initDone == 0)
	    return i+1;

        se.resumeVoice(cmds[tagPos]);
        return i+1;
    }

    static int dispatchFadeOutAllSe(int[] cmds, int i) {


	// These codes read no arguments but return i + 2, so the encoder must leave one placeholder
	// word after each; a code at 4 puts the next code at 6.
	if (SoundManager.initDone == 0)
	    return i+1 + 1;

	se.stopAllVoices();
	return i+1 + 1;
    }

    static int dispatchPauseAllSe(int[] cmds, int i) {


	if (SoundManager.initDone == 0)
	    return i+1 + 1;

	se.pauseAllVoices();
	return i+1 + 1;
    }

    static int dispatchResumeAllSe(int[] cmds, int i) {


	if (SoundManager.initDone == 0)
	    return i+1 + 1;

	se.resumeAllVoices();
	return i+1 + 1;
    }


    /**
     * Music commands use bgm unconditionally, and effect commands use se once initDone is nonzero.
     */
    static void install(BgmController player, SoundManager manager) {
        bgm = player;
        se = manager;
    }
}
