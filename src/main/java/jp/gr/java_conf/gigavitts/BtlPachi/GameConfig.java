/*
 * Process-wide settings and counters kept as static fields, read and written by the view, renderer
 * and sound classes.
 */
package jp.gr.java_conf.gigavitts.BtlPachi;

class GameConfig {
	public static int maxVoices = 200;
	public static int maxSounds = 100;
	public static int voicePoolSize = 16;
	public static int streamCount = 4;
	public static BtlPachi game;
	public static gvtGLRenderer renderer;
	
	/**
	 * Copied from voicePoolSize when the class initializes, so later changes to voicePoolSize do
	 * not affect it; VoicePool.play scans this many slots.
	 */
	public static int voiceCapacity = voicePoolSize;
	public static int voiceLifetime = 10000;
	public static int bufferSize = 36;
	public static int pendingLoads = 0;
	public static int loadedCount = 0;
	public static int frameCount = 0;
        public static int sceneId = 0;
        public static int soundReady = 0;
        public static int startFlag = 0;
}
