package jp.gr.java_conf.gigavitts.BtlPachi;

/**
 * what codes of the messages posted to BtlPachi.messageHandler. The renderer posts some codes
 * under the names it gives them; each of those shares its value with the name the handler reads.
 */
class MessageCodes {
	static final int NATIVE_ERROR          = 1;
	static final int EXIT                  = 2;
	static final int CONFIRM_QUIT          = 3;
	static final int UNPACK_DONE           = 4;
	static final int CLOSE_PROGRESS        = 5;
	static final int UNPACK_ERROR          = 6;
	static final int OPEN_PRIVACY_POLICY   = 7;
	static final int RESET_AND_EXIT        = 8;
	static final int HIDE_BANNER           = 9;
	static final int SHOW_BANNER           = 10;
	static final int UPDATE_KEEP_SCREEN_ON = 11;
	static final int UPDATE_VOICE_CAPACITY = 12;
	static final int START_UNPACK          = 13;
	static final int LOAD_REWARDED_AD      = 14;
	static final int SHOW_REWARDED_AD      = 15;

	// names the renderer posts
	static final int SYS_ERROR             = NATIVE_ERROR;
	static final int SCENE_CHANGE          = CLOSE_PROGRESS;
	static final int RESTART               = RESET_AND_EXIT;
	static final int OPF_CMD_100           = UPDATE_KEEP_SCREEN_ON;
	static final int OPF_CMD_101           = UPDATE_VOICE_CAPACITY;

	// posted by the renderer; no handler reads them
	static final int APCM_PLAY             = 16;
	static final int APCM_STOP             = 17;
	static final int OPF_CMD_102           = 18;
	static final int OPF_CMD_200           = 19;
	static final int OPF_CMD_201           = 20;
}
