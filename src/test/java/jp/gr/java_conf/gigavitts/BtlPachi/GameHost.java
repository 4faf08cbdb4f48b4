package jp.gr.java_conf.gigavitts.BtlPachi;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.ads.MobileAds;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part, as Android and the GL thread would do it: starts BtlPachi, runs its background
 * tasks and main looper, and calls the renderer as the GL thread would.
 */
class GameHost {
	final ActivityController<BtlPachi> controller;
	final BtlPachi game;

	/** A new start of the app: the statics that a process start would give are set first. */
	GameHost() {
		BtlPachi.unpackState = 0;
		GameConfig.voiceCapacity = GameConfig.voicePoolSize;
		GameAudio.volume = 1.0f;
		MobileAds.applicationId = null;
		SoundPoolHolder.pool = null;
		SoundEffectPlayer.resetSlots();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		GvtClib.calls();
		controller = Robolectric.buildActivity(BtlPachi.class).setup();
		game = controller.get();
		idle();
		controller.windowFocusChanged(true);
	}

	static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/** The GL surface is made and sized. */
	GameHost surface(int width, int height) {
		game.renderer.onSurfaceCreated(null, null);
		game.renderer.onSurfaceChanged(null, width, height);
		return this;
	}

	/** Frames as the GL thread draws them, far enough apart for the sound update to run. */
	GameHost frames(int count) {
		for (int i = 0; i < count; i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			game.renderer.onDrawFrame(null);
			idle();
		}
		return this;
	}
}
