package jp.gr.java_conf.gigavitts.BtlPachi;

import android.media.SoundPool;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The host's part that Robolectric lacks. Its SoundPool loads only paths and resources (0 for a
 * load from a file descriptor), gives every stream the id 1 and keeps no stream state. Here each
 * descriptor load gets a new id with its offset and length kept, loads.get(id - 1); each play a
 * new stream id; and pause, resume and stop of a stream are kept in streams.
 */
@Implements(SoundPool.class)
public class ShadowFdSoundPool extends ShadowSoundPool {
	public final List<long[]> loads = new ArrayList<>();
	public final StringBuilder streams = new StringBuilder();
	private int lastStream;

	@Implementation
	protected int load(FileDescriptor fd, long offset, long length, int priority) {
		loads.add(new long[] {offset, length});
		return loads.size();
	}

	@Implementation
	protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
		super._play(soundId, left, right, priority, loop, rate, playerId);
		return ++lastStream;
	}

	@Implementation
	protected void pause(int streamId) {
		streams.append("pause ").append(streamId).append(' ');
	}

	@Implementation
	protected void resume(int streamId) {
		streams.append("resume ").append(streamId).append(' ');
	}

	@Implementation
	protected void stop(int streamId) {
		streams.append("stop ").append(streamId).append(' ');
	}
}
