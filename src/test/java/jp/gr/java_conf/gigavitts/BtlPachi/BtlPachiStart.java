/*
 * Runs one complete start of the game under GameHost and prints what it shows rather than
 * asserting anything: the title, spinner text, unpacked files and banner state, then the unpack
 * and sound state after six frames, the voice count after a tap, the dialog Back opens, and the
 * native calls made.
 */
package jp.gr.java_conf.gigavitts.BtlPachi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the game as Android would, with Robolectric as the host:
 * mvn -B test -Dtest=BtlPachiStart
 * It prints what the app shows and did.
 */
@RunWith(RobolectricTestRunner.class)
public class BtlPachiStart {

	@Test
	public void start() {
		GameHost host = new GameHost();
		BtlPachi game = host.game;
		System.out.println("title:        " + game.getTitle());
		System.out.println("spinner:      " + shadowOf(game.progressDialog).getMessage());
		System.out.println("files:        " + Arrays.toString(new File(BtlPachi.filesDirPath).list()));
		System.out.println("banner:       " + (BtlPachi.bannerAd.getVisibility() == View.VISIBLE ? "visible" : "hidden"));

		// Six frames on a 480 by 800 surface, spaced as GameHost spaces them, so the sound load
		// and the first engine frames have run before the state is read.
		host.surface(480, 800).frames(6);
		System.out.println("spinner open: " + game.progressDialog.isShowing());
		System.out.println("init state:   unpackState " + BtlPachi.unpackState + ", sounds loaded " + SoundManager.initDone
				+ ", effects " + game.soundSystem.se.table.count + ", BGM tracks " + game.soundSystem.bgm.trackTable.count
				+ ", BGM playing " + game.soundSystem.bgm.tracks[0].player.isPlaying());

		game.glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 200, 0));
		host.frames(2);
		game.glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120, 200, 0));
		host.frames(2);
		System.out.println("voices:       " + game.soundSystem.se.voiceManager.activeCount + " after a tap");

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.frames(1);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("dialog:       " + (dialog.isShowing() ? shadowOf((AlertDialog) dialog).getTitle() + " / "
				+ shadowOf((AlertDialog) dialog).getMessage() : "none"));
		// Every frame logs one nv12 call carrying that frame's input words, so those are cut out
		// to leave the other calls.
		System.out.println("engine calls: " + GvtClib.calls().replaceAll("nv12\\([^)]*\\) ", ""));
	}
}
