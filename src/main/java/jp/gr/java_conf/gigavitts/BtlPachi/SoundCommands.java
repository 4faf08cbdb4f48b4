package jp.gr.java_conf.gigavitts.BtlPachi;

// Each command is a code followed by its arguments; the dispatch
// methods return the index of the next command.
class SoundCommands {
    protected static BgmController soundPlayer;
    protected static SoundManager channel;
    
    /**
     * commands[0] is the total length including itself. An unknown code sets len to 0, which ends
     * the loop and makes the method return 0. Otherwise it returns the original length.
     */
    static int run(int[] commands) {
        
        int len = commands[0];
        for (int i = 1; i < len; ) {
             int tag = commands[ i ];

		switch (tag) {
		case 101: 
		i = dispatchPlay(commands, i);
		break;
		case 102: 
		i = dispatchSetup(commands, i);
		break;
		case 103: 
		i = dispatchPlayLoop(commands, i);
		break;
		case 104: 
		i = dispatchFadeOut(commands, i);
		break;
		case 105: 
		i = dispatchPauseByTag(commands, i);
		break;
		case 106: 
		i = dispatchPauseAll(commands, i);
		break;
		case 107: 
		i = dispatchResumeAll(commands, i);
		break;
		case 108: 
		i = dispatchPauseAllAlt(commands, i);
		break;
		case 109: 
		i = dispatchSuspend(commands, i);
		break;
		case 201: 
		i = dispatchVolume(commands, i);
		break;
		case 202: 
		i = dispatchFadeById(commands, i);
		break;
		case 203: 
		i = dispatchPauseById(commands, i);
		break;
		case 204: 
		i = dispatchStopById(commands, i);
		break;
		case 205: 
		i = dispatchPauseAllLoop(commands, i);
		break;
		case 206: 
		i = dispatchResumeAllLoop(commands, i);
		break;
		case 207: 
		i = dispatchSuspendLoop(commands, i);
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

        // Each p$ is the index of the next argument. Example: code at 5 puts song at 6, type at 7
        // and loop at 8, and the method returns 9.
        int p$song = i++ + 1;

        int p$type = i++ + 1;

        boolean p$loop = cmds[ i++ + 1 ] != 0;

        soundPlayer.playTrack(cmds[p$song], cmds[p$type], p$loop);
        return i + 1;
    }

    static int dispatchSetup(int[] cmds, int i) {

        int p$type = i++ + 1;


        soundPlayer.stopTrack(cmds[p$type]);
        return i + 1;
    }

    static int dispatchPlayLoop(int[] cmds, int i) {

        int p$song = i++ + 1;

        int p$type = i++ + 1;


        soundPlayer.fadeTrack(cmds[p$type], cmds[p$song], 0.0f, 0.0f, 2);
        return i + 1;
    }

    static int dispatchFadeOut(int[] cmds, int i) {

        int p$type = i++ + 1;


        soundPlayer.pauseTrack(cmds[p$type]);
        return i + 1;
    }

    static int dispatchPauseByTag(int[] cmds, int i) {

        int p$type = i++ + 1;


        soundPlayer.resumeTrack(cmds[p$type]);
        return i + 1;
    }

    /**
     * Takes no arguments, so only the code word is consumed.
     */
    static int dispatchPauseAll(int[] cmds, int i) {


        soundPlayer.stopAll();
        return i+1;
    }

    static int dispatchResumeAll(int[] cmds, int i) {


        soundPlayer.pauseAll();
        return i+1;
    }

    static int dispatchPauseAllAlt(int[] cmds, int i) {


        for (int t = 0; t < soundPlayer.maxTracks; t++) soundPlayer.resumeTrack(t);
        return i+1;
    }

    static int dispatchSuspend(int[] cmds, int i) {

        int p$level = i++ + 1;

        int level = cmds[p$level];
        soundPlayer.setVolume(level);
	if (SoundManager.initDone != 0)
        channel.clearVoices();
        return i+1;
    }

    static int dispatchVolume(int[] cmds, int i) {

        int p$sample = i++ + 1;

        int p$type = i++ + 1;

        int p$volume = i++ + 1;

        int p$pan = i++ + 1;

        int p$loop = i++ + 1;


	// Arguments are skipped even when sound is not initialised, so the following commands stay
	// aligned.
	if (SoundManager.initDone == 0)
	    return i+1;

        // Volume and pan arrive in thousandths: 500 becomes 0.5.
        channel.playSe(cmds[p$sample], cmds[p$type], ((float)cmds[p$volume])/1000, ((float)cmds[p$pan])/1000, cmds[p$loop]);
        return i+1;
    }

    static int dispatchFadeById(int[] cmds, int i) {

        int p$source = i++ + 1;


	if (SoundManager.initDone == 0)
	    return i+1;

        channel.stopVoice(cmds[p$source]);
        return i+1;
    }

    static int dispatchPauseById(int[] cmds, int i) {

        int p$source = i++ + 1;


	if (SoundManager.initDone == 0)
	    return i+1;

        channel.pauseVoice(cmds[p$source]);
        return i+1;
    }

    static int dispatchStopById(int[] cmds, int i) {

        int p$source = i++ + 1;


	if (SoundManager.initDone == 0)
	    return i+1;

        channel.resumeVoice(cmds[p$source]);
        return i+1;
    }

    static int dispatchPauseAllLoop(int[] cmds, int i) {


	// These commands take one argument word, which is skipped unread.
	if (SoundManager.initDone == 0)
	    return i+1 + 1;

	channel.stopAllVoices();
	return i+1 + 1;
    }

    static int dispatchResumeAllLoop(int[] cmds, int i) {


	if (SoundManager.initDone == 0)
	    return i+1 + 1;

	channel.pauseAllVoices();
	return i+1 + 1;
    }

    static int dispatchSuspendLoop(int[] cmds, int i) {


	if (SoundManager.initDone == 0)
	    return i+1 + 1;

	channel.resumeAllVoices();
	return i+1 + 1;
    }


    /**
     * Must run before run(), because every dispatcher uses these static fields.
     */
    static void install(BgmController player, SoundManager pool) {
        soundPlayer = player;
        channel = pool;
    }
}
