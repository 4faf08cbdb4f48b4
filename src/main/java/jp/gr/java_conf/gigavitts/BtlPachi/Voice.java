/*
 * Mutable record of one effect slot in VoicePool: its stream, volumes, tag, remaining life and one
 * of the four state values.
 */
package jp.gr.java_conf.gigavitts.BtlPachi;

class Voice {

	// values of state
	final static int FREE = 0;
	final static int ACTIVE = 1;
	final static int FADING = 2;
	final static int PAUSED = 3;

	int kind;
	float leftVolume;
	float rightVolume;
	float volume;
	int streamId;
	int timeLeft;
	int timed;
	int state;
	float fadeLeft;
	int tag;
}
