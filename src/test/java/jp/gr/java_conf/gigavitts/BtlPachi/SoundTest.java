/*
 * Tests the sound layer at three levels: loading the shipped tables into a SoundPool, the command
 * lists that SoundCommands.run turns into BGM and effect calls, and VoicePool, BgmController and
 * PackedTable on their own. Command tests swap in recording subclasses and read the static calls
 * log. Voice tests read the stream operations that ShadowFdSoundPool records.
 */
package jp.gr.java_conf.gigavitts.BtlPachi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

/** The sound system: loading the shipped tables, the command lists and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	/**
	 * Drops the held pool so that ensurePool builds a new one, whose shadow numbers loads and
	 * streams from 1 again.
	 */
	static ShadowFdSoundPool newPool() {
		SoundPoolHolder.pool = null;
		SoundPoolHolder.ensurePool();
		return Shadow.extract(SoundPoolHolder.pool);
	}

	@Test
	public void loadSoundsReadsTheTablesAndLoadsEveryEffectAtItsEntry() throws Exception {
		GameHost host = new GameHost().surface(480, 800).frames(1);
		SoundManager se = host.game.soundSystem.se;
		assertEquals(1, host.game.soundSystem.bgm.trackTable.count);
		assertEquals(3, se.table.count);
		ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(Paths.get(BtlPachi.filesDirPath, "se.bin")))
				.order(ByteOrder.LITTLE_ENDIAN);
		ShadowFdSoundPool pool = Shadow.extract(SoundPoolHolder.pool);
		assertEquals(3, pool.loads.size());
		for (int i = 0; i < 3; i++) {
			// each load starts at an entry's RIFF header and takes the whole WAV
			int offset = (int) pool.loads.get(i)[0];
			assertEquals(0x46464952, file.getInt(offset));
			// The loaded length is the size word four bytes into the entry plus the 8 bytes of
			// header and size word.
			assertEquals(file.getInt(offset + 4) + 8, pool.loads.get(i)[1]);
			// Load ids count up from 1 in table order, so slot i holds sound id i+1.
			assertEquals(i + 1, SoundEffectPlayer.slots[i].id);
			assertEquals(i + 1, SoundEffectPlayer.slots[i].soundId);
		}
		assertEquals(1, SoundManager.initDone);
		assertEquals(0, gvtGLRenderer.speedMode);
	}

	static final StringBuilder calls = new StringBuilder();

	static void call(Object... words) {
		for (Object word : words) calls.append(word).append(' ');
	}

	/**
	 * Replaces the BGM and effect objects with subclasses that only log each call and its words;
	 * playSe returns the tag it is given.
	 */
	static void installRecorders() {
		newPool();
		calls.setLength(0);
		SoundCommands.install(new BgmController() {
			void playTrack(int track, int sound, boolean loop) { call("playTrack", track, sound, loop); }
			void stopTrack(int track) { call("stopTrack", track); }
			void fadeTrack(int ms, int track, float l, float r, int state) { call("fadeTrack", ms, track, l, r, state); }
			void pauseTrack(int track) { call("pauseTrack", track); }
			void resumeTrack(int track) { call("resumeTrack", track); }
			void stopAll() { call("stopAll"); }
			void pauseAll() { call("pauseAll"); }
			void setVolume(int volume) { call("setVolume", volume); }
		}, new SoundManager() {
			int playSe(int tag, int slot, float l, float r, int state) { call("playSe", tag, slot, l, r, state); return tag; }
			void stopVoice(int tag) { call("stopVoice", tag); }
			void pauseVoice(int tag) { call("pauseVoice", tag); }
			void resumeVoice(int tag) { call("resumeVoice", tag); }
			void stopAllVoices() { call("stopAllVoices"); }
			void pauseAllVoices() { call("pauseAllVoices"); }
			void resumeAllVoices() { call("resumeAllVoices"); }
			void clearVoices() { call("clearVoices"); }
		});
	}

	/**
	 * Prefixes the words with the list's total length, counting that word itself: run(102, 0)
	 * passes {3, 102, 0}.
	 */
	static int run(int... words) {
		int[] list = new int[words.length + 1];
		list[0] = list.length;
		System.arraycopy(words, 0, list, 1, words.length);
		return SoundCommands.run(list);
	}

	@Test
	public void everyCommandReachesItsCallWithItsWords() {
		installRecorders();
		SoundManager.initDone = 1;
		// 36 words plus the length word make 37, so a run to the end returns the list length. The
		// 201 step shows volumes given in thousandths: 500 becomes 0.5 and 250 becomes 0.25.
		assertEquals(37, run(101, 0, 1, 1, 102, 0, 103, 0, 250, 104, 0, 105, 0, 106, 107, 108, 109, 50,
				201, 9, 2, 500, 250, 3, 202, 9, 203, 9, 204, 9, 205, 0, 206, 0, 207, 0));
		assertEquals("playTrack 0 1 true stopTrack 0 fadeTrack 250 0 0.0 0.0 2 pauseTrack 0 resumeTrack 0 "
				+ "stopAll pauseAll resumeTrack 0 setVolume 50 clearVoices playSe 9 2 0.5 0.25 3 stopVoice 9 pauseVoice 9 "
				+ "resumeVoice 9 stopAllVoices pauseAllVoices resumeAllVoices ", calls.toString());
	}

	@Test
	public void unknownCodeEndsTheListAndEffectsWaitForLoading() {
		installRecorders();
		SoundManager.initDone = 1;
		// Code 999 stops the run and returns 0, so the 102 after it never reaches stopTrack.
		assertEquals(0, run(101, 0, 1, 0, 999, 102, 0));
		assertEquals("playTrack 0 1 false ", calls.toString());

		calls.setLength(0);
		SoundManager.initDone = 0;
		// With initDone 0 the effect codes 201 to 207 are skipped, while 109 and 102 still run.
		run(201, 9, 2, 500, 250, 3, 202, 9, 203, 9, 204, 9, 205, 0, 206, 0, 207, 0, 109, 50, 102, 0);
		assertEquals("setVolume 50 stopTrack 0 ", calls.toString());
	}

	@Test
	public void voicePoolFillsFreeSlotsEvictsTheLeastTimeLeftAndFadesOut() {
		ShadowFdSoundPool pool = newPool();
		GameConfig.voiceCapacity = 2;
		VoicePool voices = new VoicePool(2);
		assertEquals(7, voices.play(1, 7, 0, 1, 1, 0));
		voices.update(100);
		// Slot 0 has aged 100 ms when 8 fills slot 1, so 9 evicts slot 0, stopping stream 1 and
		// taking stream 3.
		voices.play(1, 8, 0, 1, 1, 0);
		voices.play(1, 9, 0, 1, 1, 0);
		assertEquals("stop 1 ", pool.streams.toString());
		assertEquals(9, voices.voices[0].tag);
		assertEquals(3, voices.voices[0].streamId);
		assertEquals(8, voices.voices[1].tag);

		voices.fadeOutByTag(8);
		assertEquals(2, voices.update(100));
		assertEquals(Voice.FADING, voices.voices[1].state);
		voices.update(200);
		assertEquals(Voice.FREE, voices.voices[1].state);
		assertEquals("stop 1 stop 2 ", pool.streams.toString());
		// Slot 0's voice started just after the first update(100), so it is now
		// 100+200+(voiceLifetime-301) = voiceLifetime-1 ms old and still alive; one more ms ends
		// it.
		assertEquals(1, voices.update(GameConfig.voiceLifetime - 301));
		assertEquals(0, voices.update(1));
		assertEquals(Voice.FREE, voices.voices[0].state);
	}

	@Test
	public void voicePoolPausesByTagAndAllSuspendsAroundPausedVoicesAndClears() {
		ShadowFdSoundPool pool = newPool();
		GameConfig.voiceCapacity = 2;
		VoicePool voices = new VoicePool(2);
		voices.play(1, 7, 0, 1, 1, 0);
		voices.play(1, 8, 0, 1, 1, 0);
		voices.pauseByTag(8);
		voices.pauseAll();
		voices.resumeByTag(7);
		// pauseAll skips the voice already paused by tag, so stream 2 is paused only once and
		// stays PAUSED after resumeByTag(7).
		assertEquals("pause 2 pause 1 resume 1 ", pool.streams.toString());
		assertEquals(Voice.PAUSED, voices.voices[1].state);
		voices.resumeAll();
		assertEquals(Voice.ACTIVE, voices.voices[1].state);

		voices.pauseByTag(8);
		pool.streams.setLength(0);
		// A second suspend or unsuspend logs nothing more, and the voice paused by tag is neither
		// paused nor resumed by either call.
		voices.suspend();
		voices.suspend();
		voices.unsuspend();
		voices.unsuspend();
		assertEquals("pause 1 resume 1 ", pool.streams.toString());
		assertEquals(Voice.PAUSED, voices.voices[1].state);

		pool.streams.setLength(0);
		voices.clear();
		assertEquals("stop 1 stop 2 ", pool.streams.toString());
		assertEquals(0, voices.update(1));
		assertEquals(0, voices.voices[0].streamId + voices.voices[1].streamId);

		// a freed slot keeps its tag; the tag's live voice in a later slot is the one acted on
		voices.play(1, 8, 0, 1, 1, 0);
		// Streams 1 and 2 are used up, so these plays take streams 3 and 4; the first fade frees
		// slot 0, and the later calls reach stream 4.
		voices.play(1, 8, 0, 1, 1, 0);
		voices.fadeOutByTag(8);
		voices.update(250);
		pool.streams.setLength(0);
		voices.pauseByTag(8);
		voices.resumeByTag(8);
		voices.fadeOutByTag(8);
		assertEquals("pause 4 resume 4 ", pool.streams.toString());
		assertEquals(Voice.FREE, voices.voices[0].state);
		assertEquals(Voice.FADING, voices.voices[1].state);
	}

	@Test
	public void bgmFadeToSilenceStopsAndFocusResumesOnlyWhatItPaused() {
		BgmController bgm = new GameHost().surface(480, 800).frames(1).game.soundSystem.bgm;
		BgmController.Track track = bgm.tracks[0];
		assertTrue(track.player.isPlaying());
		bgm.fadeTrack(100, 0, 0f, 0f, 1);
		// A fade to silence with state 1 keeps the track playing, and advanceTracks still counts
		// it.
		assertTrue(bgm.advanceTracks(150) == 1 && track.player.isPlaying());

		bgm.fadeTrack(0, 0, 0.5f, 0.5f, 1);
		bgm.advanceTracks(10);
		// Code 103 fades track 0 to silence over 1000 ms with state 2, which stops the player when
		// the fade ends.
		run(103, 0, 1000);
		assertEquals(1, bgm.advanceTracks(500));
		assertTrue(track.player.isPlaying());
		assertEquals(0.375f * GameAudio.volume, shadowOf(track.player).getLeftVolume(), 1e-6f);
		assertEquals(1, bgm.advanceTracks(500));
		assertFalse(track.player.isPlaying());
		assertEquals(0, bgm.advanceTracks(10));
		bgm.fadeTrack(100, 0, 1f, 1f, 1);
		assertEquals(0, bgm.advanceTracks(10));

		bgm.playTrack(0, 1, true);
		bgm.pauseTrack(0);
		// resumeAll restarts only what suspendAll paused, so a track paused by pauseTrack stays
		// paused until resumeTrack.
		bgm.suspendAll();
		bgm.resumeAll();
		assertFalse(track.player.isPlaying());
		bgm.resumeTrack(0);
		bgm.suspendAll();
		assertFalse(track.player.isPlaying());
		bgm.resumeAll();
		assertTrue(track.player.isPlaying());
	}

	@Test
	public void packedTableOffsetsAreUnsignedShiftedAndMaskedAndIndexesChecked() {
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// Entries start at byte 36. The asserts fit each word's high 24 bits, read unsigned, times
		// 16 as the offset and its low byte times 4 as the length: 0x305 gives 3*16=48 and 5*4=20,
		// and 0xFFFFFF01 gives 0xFFFFFF*16 and 1*4=4.
		header.putInt(2).putInt(16).putInt(4).putInt(8).putInt(0xFF).position(36);
		header.putInt(0x305).putInt(0xFFFFFF01);
		PackedTable table = new PackedTable();
		table.parseHeader(null, "t", header.array());
		assertEquals(48, table.getOffset(1));
		assertEquals(20, table.getLength(1));
		assertEquals(0xFFFFFFL * 16, table.getOffset(2));
		assertEquals(4, table.getLength(2));
		// Only indexes 1 and 2 pass here; 0 and 3 give 0.
		assertEquals(0, table.checkIndex(0));
		assertEquals(1, table.checkIndex(1) & table.checkIndex(2));
		assertEquals(0, table.checkIndex(3));
	}
}
