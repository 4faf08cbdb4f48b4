/*
 * Drives BtlPachi through GameHost and checks what it does to the window, views, dialogs, ads,
 * files and the native call log. Each test starts a new GameHost and draws frames by hand.
 * GvtClib.calls() returns only what was logged since the last read, so a bare call to it clears
 * earlier entries before a step. Input reaches the engine as the words of each frame's nv12 call,
 * and renderer messages posted through vn06 run once the main looper idles.
 */
package jp.gr.java_conf.gigavitts.BtlPachi;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The Activity's jobs, run as the host runs them (GameHost) with the native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BtlPachiTest {

	/**
	 * Robolectric's most recently shown AlertDialog, which may belong to an earlier activity of
	 * the same test or may already be dismissed.
	 */
	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static File file(String name) {
		return new File(BtlPachi.filesDirPath + name);
	}

	/**
	 * Posts a message code the way the renderer does, then idles the main looper so the handler
	 * has run before the caller's asserts.
	 */
	static void post(int code) {
		gvtGLRenderer.vn06(code, 0, 0);
		GameHost.idle();
	}

	/**
	 * One frame follows the key so its state shows up in the logged nv12 words.
	 */
	static void key(GameHost host, int action, int code) {
		host.game.dispatchKeyEvent(new KeyEvent(action, code));
		host.frames(1);
	}

	/**
	 * Builds one event from x,y pairs with pointer ids 0 to n-1: touch(ACTION_MOVE, 110, 210, 310,
	 * 410) gives pointer 0 at (110,210) and pointer 1 at (310,410). An odd trailing number is
	 * dropped by the halving.
	 */
	static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		int[] ids = new int[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, ids, coords, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void launchSetsUpViewsAdsAndStartsTheUnpack() {
		BtlPachi game = new GameHost().game;
		String calls = GvtClib.calls();

		// The expected strings are what the native side returns for these lookups, so they fix
		// which lookup supplies the title and which the ads app id.
		assertEquals("nv07:9", game.getTitle().toString());
		assertTrue((game.getWindow().getAttributes().flags & FLAG_FULLSCREEN) != 0);
		assertTrue(calls, calls.startsWith("nv00(en,0,1,1.0,"));
		assertTrue(calls, calls.contains("nv09(1,320,50)"));
		// The GL view is child 0 and the banner child 1, so the banner draws over the game, pinned
		// to the bottom-right corner.
		assertEquals(game.glView, game.rootLayout.getChildAt(0));
		assertEquals(game.renderer, game.glView.renderer);
		assertEquals(BtlPachi.bannerAd, game.rootLayout.getChildAt(1));
		int[] rules = ((RelativeLayout.LayoutParams) BtlPachi.bannerAd.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(View.GONE, BtlPachi.bannerAd.getVisibility());
		assertEquals("nv07:2", MobileAds.applicationId);
		// The rewarded ad is a private field, so it is read by reflection; it is already loaded
		// once the launch has settled.
		assertTrue(((RewardedVideoAd) ReflectionHelpers.getField(game, "rewardedVideoAd")).isLoaded());
		assertTrue(game.progressDialog.isShowing());
	}

	@Test
	public void firstStartUnpacksOnceAndTheFirstFrameClosesTheSpinner() throws Exception {
		GameHost host = new GameHost();
		// A finished unpack leaves the marker bin_spf.tm holding the version text, with all three
		// data files in place.
		assertArrayEquals("1.0\n".getBytes(), Files.readAllBytes(file("bin_spf.tm").toPath()));
		assertTrue(file("dat.bin").isFile() && file("bgm.bin").isFile() && file("se.bin").isFile());
		assertEquals("Initializing…", shadowOf(host.game.progressDialog).getMessage().toString());
		assertEquals(0, GameConfig.loadedCount);
		host.surface(480, 800).frames(1);
		assertFalse(host.game.progressDialog.isShowing());

		// With the marker present, a new start skips the unpack, so bytes written over dat.bin
		// survive it.
		Files.write(file("dat.bin").toPath(), "kept".getBytes());
		new GameHost();
		assertArrayEquals("kept".getBytes(), Files.readAllBytes(file("dat.bin").toPath()));
	}

	@Test
	public void failedUnpackShowsTheErrorAndExitEndsTheApp() throws Exception {
		// A directory named dat.bin makes writing that file fail, which forces the unpack error.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "dat.bin").mkdirs();
		GameHost host = new GameHost();
		assertEquals("sys error", shadowOf(dialog()).getTitle().toString());
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("File unzip error!"));
		// A failed unpack leaves the marker as four zero bytes instead of the version text.
		assertArrayEquals(new byte[4], Files.readAllBytes(file("bin_spf.tm").toPath()));

		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameHost.idle();
		assertTrue(host.game.isFinishing());
		assertTrue(GvtClib.calls().contains("nv03()"));

		// started again in the same process once the unpack can succeed: no error is left over
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "dat.bin").delete();
		// Once the directory is gone, the only dialog left is the new spinner, so no unpack error
		// carried over from the earlier start.
		assertEquals(new GameHost().game.progressDialog, dialog());
	}

	@Test
	public void gameLoopStartsTheEngineThenRunsAFrameEachDraw() {
		GameHost host = new GameHost().surface(480, 800);
		GvtClib.calls();
		host.frames(3);
		String calls = GvtClib.calls();
		int nv01 = calls.indexOf("nv01("), nv10 = calls.indexOf("nv10(/"), nv11 = calls.indexOf("nv11(480,800)");
		// The first frame must log nv01, then nv10 with a path, then nv11 with the surface size,
		// all before its nv12; nv12 appears once for each of the three frames.
		assertTrue(calls, 0 <= nv01 && nv01 < nv10 && nv10 < nv11 && nv11 < calls.indexOf("nv12("));
		assertEquals(3, calls.split("nv12\\(").length - 1);
		assertTrue(gvtGLRenderer.viewWidth == 480 && gvtGLRenderer.viewHeight == 800);
		assertEquals(1, SoundManager.initDone);
		assertTrue(host.game.soundSystem.bgm.tracks[0].player.isPlaying() && host.game.soundSystem.bgm.tracks[0].player.isLooping());

		// a new surface: nv10 again, then three warm-up frames before nv12
		host.game.renderer.onSurfaceCreated(null, null);
		host.frames(3);
		calls = GvtClib.calls();
		assertTrue(calls.contains("nv10(/") && !calls.contains("nv12(") && !calls.contains("nv01("));
		host.frames(1);
		assertTrue(GvtClib.calls().contains("nv12("));

		// a later activity of the same process takes the nv02 path
		BtlPachi next = Robolectric.buildActivity(BtlPachi.class).setup().get();
		GameHost.idle();
		next.renderer.onSurfaceCreated(null, null);
		next.renderer.onSurfaceChanged(null, 480, 800);
		next.renderer.onDrawFrame(null);
		calls = GvtClib.calls();
		// No GameHost reset the statics here, and the new activity's first frame logs nv02() and
		// no nv01.
		assertTrue(calls, calls.contains("nv02()") && !calls.contains("nv01("));
	}

	@Test
	public void touchesOfOneAndTwoPointersReachTheFrame() {
		GameHost host = new GameHost().surface(480, 800).frames(1);
		View view = host.game.glView;
		// Word order, as these asserts show it: 1, the key bits, pointer 0 down, its x and y,
		// pointer 1 down, its x and y, then 0.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
		host.frames(1);
		assertTrue(GvtClib.calls().endsWith("nv12(1,0,1,100,200,0,0,0,0) "));
		Voice voice = host.game.soundSystem.se.voiceManager.voices[0];
		assertTrue(voice.state == Voice.ACTIVE && voice.kind == 1);
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 300, 400));
		host.frames(1);
		assertTrue(GvtClib.calls().endsWith("nv12(1,0,1,100,200,1,300,400,0) "));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 210, 310, 410));
		host.frames(1);
		assertTrue(GvtClib.calls().endsWith("nv12(1,0,1,110,210,1,310,410,0) "));
		// Lifting pointer 1 clears its down word but keeps its last coordinates, 320,420; the
		// ACTION_UP below does the same for pointer 0.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 210, 320, 420));
		host.frames(2);
		assertTrue(GvtClib.calls().endsWith("nv12(1,0,1,110,210,0,320,420,0) "));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 110, 210));
		host.frames(2);
		assertTrue(GvtClib.calls().endsWith("nv12(1,0,0,110,210,0,320,420,0) "));
	}

	@Test
	public void tapBetweenFramesCountsForOneFrame() {
		GameHost host = new GameHost().surface(480, 800).frames(1);
		GvtClib.calls();
		host.game.glView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 6));
		host.game.glView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 6));
		// Down and up both arrive before a single frame, yet that frame still sees the press and
		// the next one sees the release, so a quick tap is not lost.
		host.frames(2);
		String[] frames = GvtClib.calls().split("nv12");
		assertEquals("(1,0,1,5,6,0,0,0,0) ", frames[1]);
		assertEquals("(1,0,0,5,6,0,0,0,0) ", frames[2]);
	}

	@Test
	public void backCameraAndMenuSetAndClearTheirBits() {
		GameHost host = new GameHost().surface(480, 800).frames(1);
		assertFalse(host.game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		// Bits from these steps: Menu 1, Camera 2, Back 4. Menu down gives 1, Back down 1|4=5,
		// Camera down 7, Back up 7-4=3, Menu up 2, Camera up 0.
		int[][] steps = {{KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 1}, {KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 5},
				{KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA, 7}, {KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 3},
				{KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, 2}, {KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA, 0}};
		for (int[] step : steps) {
			key(host, step[0], step[1]);
			assertTrue(GvtClib.calls().endsWith("nv12(1," + step[2] + ",0,0,0,0,0,0,0) "));
		}
	}

	@Test
	public void quitDialogYesExitsNoAndBackResume() {
		GameHost host = new GameHost().surface(480, 800).frames(1);
		// Answer 0 presses No, 1 cancels as Back would, and 2 presses Yes; Yes runs last because
		// it finishes the activity.
		for (int answer = 0; answer < 3; answer++) {
			key(host, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			key(host, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
			AlertDialog quit = dialog();
			// The open dialog pauses the banner; No or cancel resumes it, while Yes leaves it
			// paused.
			assertTrue(quit.isShowing() && BtlPachi.bannerAd.paused);
			assertEquals(R.drawable.icon, shadowOf(quit).getIconId());
			assertEquals("Quit", shadowOf(quit).getTitle().toString());
			assertEquals("Quit the game?", shadowOf(quit).getMessage().toString());
			assertEquals("No", quit.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			if (answer == 0) {
				quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			} else if (answer == 1) {
				quit.cancel();
			} else {
				assertEquals("Yes", quit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
				quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			GameHost.idle();
			assertFalse(quit.isShowing());
			assertEquals(answer == 2, host.game.isFinishing());
			assertEquals(answer != 2, !BtlPachi.bannerAd.paused);
		}
		assertTrue(GvtClib.calls().contains("nv03()"));
		assertEquals(0, BtlPachi.unpackState);
	}

	@Test
	public void nativeErrorShowsItsTextResetsTheMarkerAndRestarts() throws Exception {
		GameHost host = new GameHost();
		// An error reported by the renderer finishes the activity and zeroes the marker.
		gvtGLRenderer.vn05(0);
		GameHost.idle();
		assertTrue(host.game.isFinishing());
		assertArrayEquals(new byte[4], Files.readAllBytes(file("bin_spf.tm").toPath()));

		// The zeroed marker makes this start unpack again; dat.bin is then removed before the
		// first frame.
		host = new GameHost().surface(480, 800);
		file("dat.bin").delete();
		// That frame shows the error dialog with the native nv08 text and zeroes the marker again.
		host.frames(1);
		assertEquals("sys error", shadowOf(dialog()).getTitle().toString());
		assertEquals("nv08:0", shadowOf(dialog()).getMessage().toString());
		assertArrayEquals(new byte[4], Files.readAllBytes(file("bin_spf.tm").toPath()));
		// The finish is delayed: the next frame leaves the activity running and the one after
		// finishes it.
		host.frames(1);
		assertFalse(host.game.isFinishing());
		host.frames(1);
		assertTrue(host.game.isFinishing());
		GvtClib.calls();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameHost.idle();
		assertTrue(GvtClib.calls().contains("nv03()"));
	}

	@Test
	public void bannerShowsOnlyOnceLoadedAndHides() {
		GameHost host = new GameHost();
		assertTrue(GvtClib.calls().contains("nv10(20)"));
		post(MessageCodes.SHOW_BANNER);
		assertEquals(View.VISIBLE, BtlPachi.bannerAd.getVisibility());
		post(MessageCodes.HIDE_BANNER);
		assertEquals(View.GONE, BtlPachi.bannerAd.getVisibility());

		// A second load logs no further nv10(20), and with adLoaded cleared SHOW_BANNER leaves the
		// banner gone.
		BtlPachi.bannerAd.loadAd(null);
		assertFalse(GvtClib.calls().contains("nv10(20)"));
		ReflectionHelpers.setField(host.game, "adLoaded", 0);
		post(MessageCodes.SHOW_BANNER);
		assertEquals(View.GONE, BtlPachi.bannerAd.getVisibility());
	}

	@Test
	public void rewardedAdLoadsShowsAndReportsEveryCallback() {
		GameHost host = new GameHost();
		GvtClib.calls();
		post(MessageCodes.LOAD_REWARDED_AD);
		assertEquals("", GvtClib.calls());
		post(MessageCodes.SHOW_REWARDED_AD);
		// The first show runs the ad's callbacks, each logged as nv10 with its own number, in this
		// order; a second show logs nv10(4) alone.
		assertEquals("nv10(5) nv10(6) nv10(7) nv10(0) nv10(2) ", GvtClib.calls());
		post(MessageCodes.SHOW_REWARDED_AD);
		assertEquals("nv10(4) ", GvtClib.calls());
		host.game.onRewardedVideoAdLeftApplication();
		host.game.onRewardedVideoAdFailedToLoad(3);
		// Leaving the app logs nv10(1), and a failed load logs nv10(3).
		assertEquals("nv10(1) nv10(3) ", GvtClib.calls());
	}

	@Test
	public void privacyPolicyOpensItsPage() {
		GameHost host = new GameHost();
		post(MessageCodes.OPEN_PRIVACY_POLICY);
		Intent intent = shadowOf(host.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://privacy.example/privacy.html", intent.getDataString());
	}

	@Test
	public void orientationCommandsSetKeepScreenOnAndVoiceCapacity() {
		GameHost host = new GameHost().surface(480, 800).frames(1);
		// Each step is {command, value}. 100 turns keep-screen-on on for 1 and off for 0; 101 sets
		// voiceCapacity to streamCount for 1 and back to voicePoolSize for 0; for every command
		// the value also becomes game.orientation.
		int[][] steps = {{100, 1}, {100, 0}, {101, 1}, {101, 0}, {102, 0}};
		for (int[] step : steps) {
			ReflectionHelpers.setField(host.game.renderer, "opf_cmd_f", step[0]);
			ReflectionHelpers.setField(host.game.renderer, "opf_cmd_v1", step[1]);
			// With apcm at 1 the next frame applies the command; afterwards both fields are back
			// to 0, so each command is applied only once.
			ReflectionHelpers.setField(host.game.renderer, "apcm", 1);
			host.frames(1);
			boolean keepOn = (host.game.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0;
			assertEquals(step[0] == 100 && step[1] == 1, keepOn);
			assertEquals(step[1], host.game.orientation);
			assertEquals(step[0] == 101 && step[1] == 1 ? GameConfig.streamCount : GameConfig.voicePoolSize, GameConfig.voiceCapacity);
			assertEquals(0, (int) ReflectionHelpers.getField(host.game.renderer, "opf_cmd_f"));
			assertEquals(0, (int) ReflectionHelpers.getField(host.game.renderer, "apcm"));
		}
	}

	@Test
	public void lifecycleMovesSoundViewAndAds() {
		GameHost host = new GameHost().surface(480, 800).frames(1);
		host.game.glView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
		host.frames(1);
		GameAudio sound = host.game.soundSystem;
		RewardedVideoAd rewarded = ReflectionHelpers.getField(host.game, "rewardedVideoAd");
		GvtClib.calls();

		// Pause stops the BGM, suspends voices, pauses both ads and sets frameState 0; restart,
		// start and resume undo each of these, and the run logs nv05() before nv04().
		host.controller.pause();
		assertFalse(sound.bgm.tracks[0].player.isPlaying());
		assertEquals(1, sound.se.voiceManager.suspended);
		assertTrue(BtlPachi.bannerAd.paused && rewarded.paused);
		assertEquals(0, host.game.renderer.frameState);
		host.controller.stop();
		host.controller.restart().start().resume();
		assertTrue(sound.bgm.tracks[0].player.isPlaying());
		assertEquals(0, sound.se.voiceManager.suspended);
		assertFalse(BtlPachi.bannerAd.paused || rewarded.paused);
		assertEquals(1, host.game.renderer.frameState);
		assertTrue(GvtClib.calls().matches(".*nv05\\(\\).*nv04\\(\\).*"));

		// Destroy releases both ads, the shared SoundPool and the BGM controller, and sets the
		// renderer's initState back to 0.
		host.controller.pause().stop().destroy();
		assertTrue(BtlPachi.bannerAd.destroyed && rewarded.destroyed);
		assertNull(SoundPoolHolder.pool);
		assertNull(sound.bgm);
		assertEquals(0, (int) ReflectionHelpers.getField(host.game.renderer, "initState"));
	}
}
