/*
 * Static bridge to the native sound command list. Messages go out through NvSendMsg.
 * readCmdListCount fills a 256-int buffer whose first slot is the command count and passes it to
 * SoundCommands.run when that count is above 1.
 */
package jp.gr.java_conf.gigavitts.BtlPachi;

class SndNvIf {

	static int[] cmdListBuffer = new int[256];

	public static void sendMessage(int actCode, int actParam) {
		NvSendMsg(actCode, actParam);
	}

	private static native int NvInitCmdLst();
	public static native int NvSendMsg(int actCode, int actParam);
	public static native void NvGetCmdListNum(int[] numPtr);

	void tick() {
	}

	static int readCmdListCount() {
		NvGetCmdListNum(cmdListBuffer);
		int cmdCount = cmdListBuffer[0];
		if (cmdCount > 1) SoundCommands.run(cmdListBuffer);
		return cmdCount;
	}

	public static void initCmdList() {
		NvInitCmdLst();
	}

	public static void sendReset()
	{
		sendMessage(0, 0);
	}

}
