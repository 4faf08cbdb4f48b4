/*
 * Hosts the game: one activity holds the GL view, a bottom-right banner ad and a rewarded-video
 * ad, and passes lifecycle, key and ad events into the native library gvt_clib. onCreate collects
 * device data, builds the layout and posts START_UNPACK. The main-thread messageHandler then runs
 * startUnpack. On a first start this shows a spinner and runs UnpackTask, which unzips bin.zip
 * from the assets into the private files folder when the saved marker differs from the bundled
 * one. The task reports back through the UNPACK_DONE and UNPACK_ERROR messages. Dialogs, banner
 * visibility, screen-on flags and exit are all driven by messages to messageHandler.
 * GameConfig.sceneId is non-zero exactly while the progress dialog is open.
 */
package jp.gr.java_conf.gigavitts.BtlPachi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BtlPachi extends Activity implements RewardedVideoAdListener {

	static {
		// Runs on first use of the class, so every native nv method below is bound before onCreate
		// calls any of them.
		System.loadLibrary("gvt_clib");
		GameConfig.startFlag = 0;
	}

	/**
	 * Picks the strongest flags the running SDK allows. Version 19 and up hides navigation and
	 * status bar with sticky immersion, 16 to 18 drops the sticky flag, and 14 to 15 hides only
	 * navigation. With enabled false, or on older versions, the flags are 0, which shows the
	 * normal bars.
	 */
	public static void applyImmersiveMode (Activity activity, boolean enabled) {
		int newUiOptions = 0;

		if (enabled && Build.VERSION.SDK_INT > 18) {
			newUiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else if (enabled && Build.VERSION.SDK_INT > 15) {
			newUiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
		} else if (enabled && Build.VERSION.SDK_INT > 13) {
			newUiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
	}


	/**
	 * Native entry points in gvt_clib. nv10 gets the event codes 0 to 7 from the rewarded-video
	 * callbacks and 20 when the banner first loads.
	 */
	public static native void     nv00		(String lang_flag, int largeScreenFlag, int versionCode, String versionName, long deviceHash, int sdkVersion);
	public static native int      nv01		(String filesDir, String oemUuid, String dummy);
	public static native void     nv02		();
	public static native void     nv03		();
	public static native void     nv04		();
	public static native void     nv05		();
	public static native String   nv07		(int id);
	public static native String   nv08		(int id);
	public static native void     nv09		(float display_density, int adBannerWidth, int adBannerHeight);
	public static native void     nv10		(int eventCode);

	public static long vn09()
	{
		// Is 0 until collectDeviceInfo has run on a first start.
		return deviceHash;
	}

	/**
	 * Only 0 makes resetSystemState, startUnpack and collectDeviceInfo do their first-start work.
	 * exitApp sets it back to 0 because static fields outlive the activity within one process.
	 */
	public static int unpackState = 0;

	/**
	 * Private files folder with a trailing slash. Both marker writers build the path to bin_spf.tm
	 * from it, so it must be set before they run.
	 */
	public static String                filesDirPath;
	ProgressDialog                      progressDialog;

	public static         int        isLargeScreen = 0;
	public static         String     versionName;
	public static         int        versionCode;
	public static         long       deviceHash;

	/**
	 * Becomes 1 on the banner's first load. SHOW_BANNER does nothing until then.
	 */
	private               int        adLoaded = 0;

	GameView             glView;
	gvtGLRenderer        renderer;
	RelativeLayout       rootLayout = null;
	private AlertDialog  dialog;
	/**
	 * Bit mask of held keys: 1 menu, 2 camera, 4 back.
	 */
	private int          keyState = 0;

	static AdView bannerAd;

	static String errorMessage;
	/**
	 * Read by the handler: 0 lets the screen sleep and gives voiceCapacity the pool size, any
	 * other value keeps the screen on and gives it streamCount.
	 */
	public int orientation = 0;
	public int spareCounter = 0;
	SoundSystem soundSystem = null;

	public  static String statusTextA = "";
	public  static String statusTextB = "";

	/**
	 * hasFocus and paused are both needed, so sound returns to the foreground only once the window
	 * has focus and the activity is resumed, whichever event comes last.
	 */
	private int hasFocus = 0;
	private int paused = 0;

	/**
	 * Resets the native sound side, sends it message 1 with 100, and on a first start sets
	 * filesDirPath. It then gives the renderer a new SoundSystem, so renderer must already exist,
	 * as it does after onCreate.
	 */
	private void resetSystemState()
	{
		SndNvIf.sendReset();

		SndNvIf.sendMessage(1, 100);

		if (BtlPachi.unpackState == 0) {
			filesDirPath = getFilesDir().getPath() + "/";
		}

		soundSystem = new SoundSystem();
		renderer.setSoundSystem(soundSystem);
	}

	private boolean unusedFlag = false;

	private RewardedVideoAd rewardedVideoAd = null;

	private void loadRewardedAd() {
		// The rewarded ad unit id comes from nv07(1).
		rewardedVideoAd.loadAd(nv07(1), new AdRequest.Builder().build());
	}

	/**
	 * Created with no looper, so it runs on the thread that built the activity. Background work
	 * and native calls post here for anything that touches views or dialogs.
	 */
	public Handler messageHandler = new Handler() {
		public void handleMessage(Message m)
		{
			AlertDialog.Builder msgWindow;

			if (m.what == MessageCodes.NATIVE_ERROR) {
				// Clears the saved marker so the next first start unzips again, then pauses
				// drawing and the banner while the error from nv08(0) is shown.
				BtlPachi.this.resetUnpackMarker();

				glView.onPause();
				bannerAd.pause();

				msgWindow = new AlertDialog.Builder(BtlPachi.this);
				msgWindow.setTitle("sys error");
				msgWindow.setMessage(nv08(0));
				msgWindow.setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						BtlPachi.this.dialog.dismiss();
						BtlPachi.this.dialog = null;
						// Exit is posted as its own message, not called here, so it runs after
						// this dialog callback returns.
						messageHandler.sendEmptyMessage(MessageCodes.EXIT);
					}
				});
				// CANCEL押下時
				msgWindow.setOnCancelListener(new DialogInterface.OnCancelListener(){
					public void onCancel(DialogInterface dialog) {
						BtlPachi.this.dialog.dismiss();
						BtlPachi.this.dialog = null;
						messageHandler.sendEmptyMessage(MessageCodes.EXIT);
					}
				});
				// Kept in dialog so the button and cancel handlers can dismiss it and null it.
				dialog = msgWindow.show();
			}

			else if (m.what == MessageCodes.EXIT) {
				exitApp();
			}
			else if (m.what == MessageCodes.CONFIRM_QUIT) {
				// Pauses drawing behind the quit dialog. The no button and cancel resume both the
				// view and the banner, while yes posts EXIT.
				glView.onPause();
				bannerAd.pause();

				msgWindow = new AlertDialog.Builder(BtlPachi.this);
				msgWindow.setIcon(R.drawable.icon);
				msgWindow.setTitle(getString(R.string.quit_dlg_ttl));
				msgWindow.setMessage(getString(R.string.quit_dlg_msg));
				msgWindow.setPositiveButton(getString(R.string.quit_dlg_y),
						new DialogInterface.OnClickListener() {
							// OKボタン押下時
							public void onClick(DialogInterface dialog, int whichButton) {
								BtlPachi.this.dialog.dismiss();
								BtlPachi.this.dialog = null;
								messageHandler.sendEmptyMessage(MessageCodes.EXIT);
							}
						});

				msgWindow.setNegativeButton(getString(R.string.quit_dlg_n),
						new DialogInterface.OnClickListener() {
							// Cancelボタン押下時
							public void onClick(DialogInterface dialog, int whichButton) {
								BtlPachi.this.dialog.dismiss();
								BtlPachi.this.dialog = null;
								glView.onResume();
								bannerAd.resume();
							}
						});

				// CANCEL押下時
				msgWindow.setOnCancelListener(new DialogInterface.OnCancelListener(){
					public void onCancel(DialogInterface dialog) {
						BtlPachi.this.dialog.dismiss();
						BtlPachi.this.dialog = null;
						glView.onResume();
						bannerAd.resume();
					}
				});
				dialog = msgWindow.show();
			}

			else if (m.what == MessageCodes.UNPACK_DONE) {
				finishInit();
			}

			else if (m.what == MessageCodes.CLOSE_PROGRESS) {
				// Setting sceneId to 0 before dismissing means a second CLOSE_PROGRESS, or
				// onDestroy, will not dismiss the same dialog again.
				if (GameConfig.sceneId != 0) {
					GameConfig.sceneId = 0;
					progressDialog.dismiss();
				}
			}

			else if (m.what == MessageCodes.UNPACK_ERROR) {
				// Same flow as NATIVE_ERROR, but the text is the errorMessage set by UnpackTask.
				BtlPachi.this.resetUnpackMarker();

				glView.onPause();
				bannerAd.pause();

				msgWindow = new AlertDialog.Builder(BtlPachi.this);
				msgWindow.setTitle("sys error");
				msgWindow.setMessage(BtlPachi.errorMessage);
				msgWindow.setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						BtlPachi.this.dialog.dismiss();
						BtlPachi.this.dialog = null;
						messageHandler.sendEmptyMessage(MessageCodes.EXIT);
					}
				});
				// CANCEL押下時
				msgWindow.setOnCancelListener(new DialogInterface.OnCancelListener(){
					public void onCancel(DialogInterface dialog) {
						BtlPachi.this.dialog.dismiss();
						BtlPachi.this.dialog = null;
						messageHandler.sendEmptyMessage(MessageCodes.EXIT);
					}
				});
				dialog = msgWindow.show();
			}
			else if (m.what == MessageCodes.OPEN_PRIVACY_POLICY) {
				Uri uri = Uri.parse("http://privacy.example/privacy.html");
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				// Opens the policy page in whatever app handles ACTION_VIEW.
				startActivity(i);
			}

			else if (m.what == MessageCodes.RESET_AND_EXIT) {
				// Clears the marker so the next first start unzips again, then exits at once with
				// no dialog.
				BtlPachi.this.resetUnpackMarker();
				exitApp();
			}

			else if (m.what == MessageCodes.HIDE_BANNER) {
				bannerAd.setVisibility(View.GONE);
			}

			else if (m.what == MessageCodes.SHOW_BANNER) {
				// The banner stays hidden until its first load has set adLoaded.
				if (adLoaded == 1) {
					bannerAd.setVisibility(View.VISIBLE);
				}
			}

			else if (m.what == MessageCodes.UPDATE_KEEP_SCREEN_ON) {
				if (orientation == 0) {
					BtlPachi.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					BtlPachi.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}

			else if (m.what == MessageCodes.UPDATE_VOICE_CAPACITY) {					// change voice resources to orientation
				if (orientation == 0) {
					GameConfig.voiceCapacity = GameConfig.voicePoolSize;
				} else {
					GameConfig.voiceCapacity = GameConfig.streamCount;
				}
			}

			else if (m.what == MessageCodes.START_UNPACK) {
				startUnpack();
			}

			else if (m.what == MessageCodes.LOAD_REWARDED_AD) {
				// Skips the load request when an ad is already waiting.
				if (!rewardedVideoAd.isLoaded()) loadRewardedAd();
			}

			else if (m.what == MessageCodes.SHOW_REWARDED_AD) {
				// If no ad is ready yet, this only starts a load, so the caller has to ask again
				// to show it.
				if (rewardedVideoAd.isLoaded()) {
					rewardedVideoAd.show();
				} else {
					loadRewardedAd();
				}
			}

		}
	};

	/**
	 * Runs resetSystemState on every start, then branches on unpackState.
	 */
	private void startUnpack()
	{
		resetSystemState();
		GameConfig.frameCount = 1;

		if (BtlPachi.unpackState == 0) {
			GameConfig.loadedCount = 1;
			// Keeps the screen awake while unzipping. finishInit clears the flag.
			BtlPachi.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.unziping));
			// The spinner cannot be cancelled, so it stays up until finishInit retitles it and
			// CLOSE_PROGRESS dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show(); // プログレスダイアログを表示する。

			// Marks the progress dialog as open for CLOSE_PROGRESS and onDestroy.
			GameConfig.sceneId = 1;

			final UnpackTask task = new UnpackTask(BtlPachi.this);
			// Runs on a worker thread. Its result comes back as UNPACK_DONE, and as UNPACK_ERROR
			// too when it failed.
			task.execute();
		} else {
			// On a later start there is no dialog to track and nothing to unzip.
			GameConfig.loadedCount = 0;
			GameConfig.sceneId = 0;
		}
	}

	private void finishInit()
	{
		// Leaves the dialog open with new text. Only CLOSE_PROGRESS closes it.
		progressDialog.setMessage(getString(R.string.initialize));
		GameConfig.loadedCount = 0;
		applyImmersiveMode(this, true);
		BtlPachi.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Runs only on a first start and ends by handing all gathered values to nv00.
	 */
	private void collectDeviceInfo()
	{
		if (BtlPachi.unpackState == 0) {

			int screenLayout = 0;
			screenLayout = getResources().getConfiguration().screenLayout;
			screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

			// Only the LARGE size class sets the flag. Every other size leaves 0.
			if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				isLargeScreen = 1;
			}

			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			String device = Build.DEVICE;

			deviceHash = (model + device + manufacturer).hashCode();
			// hashCode is a signed int, so the mask keeps its 32 bits as an unsigned value. For
			// example, -1 becomes 4294967295.
			deviceHash &= 0xFFFFFFFFL;

			try {
				String pkgName = getPackageName();

				PackageManager manager = getPackageManager();
				PackageInfo info = manager.getPackageInfo(pkgName, PackageManager.GET_META_DATA);

				// If the package lookup fails, versionCode stays 0 and versionName null, and both
				// still go to nv00.
				versionCode = info.versionCode;
				versionName = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				// NOP:

			}

			nv00 (getString(R.string.lang_flag), isLargeScreen, versionCode, versionName, deviceHash, Build.VERSION.SDK_INT);
		}
	}

	/**
	 * Overwrites bin_spf.tm with four zero bytes; a new array is zero-filled. The next checkAssets
	 * then compares the bundled marker with these bytes instead of the copy saved after the last
	 * unpack. Write errors are ignored, and it always returns 0.
	 */
	int resetUnpackMarker()
	{
		try {
			byte[] dSum = new byte[18];

			dSum[0] = 0;

			File file = new File(BtlPachi.filesDirPath + "bin_spf.tm");
			OutputStream o = new FileOutputStream(file);

			o.write(dSum, 0, 4);
			o.close();

		} catch (IOException e) {
		}
		return 0;
	}


	/**
	 * Turns ACTION_DOWN into 1 and ACTION_UP into 2, maps back, camera and menu to bits, then sets
	 * or clears that bit and passes the whole mask to the renderer. For example, menu down then
	 * back down gives 5, and back up leaves 1. These three keys are always consumed, so the system
	 * back action never runs. Other keys go to the default dispatch.
	 */
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		int action;
		int flag = 0;

		switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				action = 1;
				break;

			case KeyEvent.ACTION_UP:
				action = 2;
				break;

			default:
				action = 0;
		}

		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				flag = 4;
				break;

			case KeyEvent.KEYCODE_CAMERA:
				flag = 2;
				break;

			case KeyEvent.KEYCODE_MENU:
				flag = 1;
				break;
		}

		if (flag != 0) {
			if (action == 1) {
				this.keyState |= flag;
			} else if (action == 2) {
				this.keyState &= ~flag;
			}
			renderer.setInputState(this.keyState);

			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// GameConfig.game lets UnpackTask reach this activity's handler.
		GameConfig.game = this;
		GameConfig.loadedCount = 1;

		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The window title comes from nv07(9).
		applyImmersiveMode(this, true);

		setTitle(nv07(9));

		// Device data reaches the native side through nv00 before any view or ad is created.
		collectDeviceInfo();

		AppState.setActivity(this);
		new AppState();

		glView = new GameView(this);
		renderer = glView.renderer;
		// The renderer comes from the view, and resetSystemState and the key and lifecycle methods
		// all rely on it.
		renderer.setActivity(this);

		rootLayout = new RelativeLayout(this);
		rootLayout.addView(glView);

		setContentView(rootLayout);

		// The ad app id comes from nv07(2), and the banner unit id from nv07(0).
		MobileAds.initialize(
				this,
				nv07(2));

		bannerAd = new AdView(this);
		bannerAd.setAdUnitId(nv07(0));
		bannerAd.setAdSize(AdSize.BANNER);

		int adWidth, adHeight;
		adWidth   = AdSize.BANNER.getWidthInPixels(this);
		adHeight  = AdSize.BANNER.getHeightInPixels(this);

		// The banner's pixel size and the screen density go to the native side, presumably so it
		// can keep clear of the banner.
		nv09(getResources().getDisplayMetrics().density, adWidth, adHeight);


		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		// Places the banner at the bottom right over the GL view.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayout.addView(bannerAd, layoutParams);

		setContentView(rootLayout); // アクティビティをビューにあてる。
		bannerAd.requestLayout();

		// Hidden until onAdLoaded sets adLoaded and SHOW_BANNER makes it visible.
		bannerAd.setVisibility(View.GONE);
		adLoaded = 0;

		bannerAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded () {
				adLoaded = 1;
				nv10(20);
				// The listener removes itself, so nv10(20) is sent only for the first banner load.
				bannerAd.setAdListener(null);
			}
		});

		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAd.loadAd(adRequest);

		// for AdMob rewarded video
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		// This activity receives every rewarded-video callback, and each one is forwarded to nv10.
		rewardedVideoAd.setRewardedVideoAdListener(this);
		loadRewardedAd();

		// Posted instead of called, so startUnpack runs only after onCreate has returned.
		messageHandler.sendEmptyMessage(MessageCodes.START_UNPACK);
	}

	public void onDestroy()
	{
		rewardedVideoAd.destroy(this);

		// Closes the progress dialog if it is still open, so it is not left attached to a
		// destroyed activity.
		if (GameConfig.sceneId != 0) {
			GameConfig.sceneId = 0;
			progressDialog.dismiss();
		}

		if (soundSystem != null) {
			soundSystem.shutdown();
		}

		// Detaches the shut-down sound system from the renderer before the renderer is reset.
		renderer.setSoundSystem(null);

		bannerAd.destroy();
		super.onDestroy();

		renderer.reset();

	}


	private void exitApp()
	{
		// Clearing unpackState makes a new activity in the same process redo device setup and the
		// marker check.
		nv03();
		BtlPachi.unpackState = 0;
		finish();
	}

	protected void onPause()
	{
		// Moves sound to the background and sets renderer.frameState to 0, then pauses the ads and
		// the GL view. paused lets onWindowFocusChanged know not to bring sound back.
		rewardedVideoAd.pause(this);
		if (soundSystem != null){
			soundSystem.setForeground(false);
		}
		renderer.frameState  = 0;
		bannerAd.pause();
		glView.onPause();
		super.onPause();

		paused = 1;
	}

	public void onRestart()
	{
		super.onRestart();
		// Rendering is paused in onStop and resumed here.
		renderer.resumeRender();

	}

	protected void onResume()
	{
		// Resumes the ads and the view and sets frameState to 1. Sound returns to the foreground
		// here only if the window already has focus; otherwise onWindowFocusChanged does it.
		rewardedVideoAd.resume(this);
		super.onResume();
		glView.onResume();
		bannerAd.resume();
		renderer.frameState  = 1;

		paused = 0;

		if (hasFocus != 0) {
			if (soundSystem != null) {
				soundSystem.setForeground(true);
			}

		}

		// Reapplies the immersive flags each time the activity comes back.
		applyImmersiveMode(this, true);
	}

	public void onStart()
	{
		super.onStart();
		// Paired with nv05 in onStop.
		nv04();
	}


	public void onStop()
	{
		renderer.pauseRender();
		super.onStop();
		nv05();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			this.hasFocus = 1;

			// Sound comes back on focus only while the activity is not paused.
			if (paused == 0) {
				if (soundSystem != null) {
					soundSystem.setForeground(true);
				}
			}
		} else {
			this.hasFocus = 0;
		}
	}

	// for rewarded video
	@Override
	public void onRewarded(RewardItem reward) {
		// Each rewarded-video callback sends a fixed code to nv10: rewarded 0, left application 1,
		// closed 2, failed to load 3 (the error code is dropped), loaded 4, opened 5, started 6,
		// completed 7.
		nv10(0);
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		nv10(1);
	}

	@Override
	public void onRewardedVideoAdClosed() {
		nv10(2);
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		nv10(3);
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		nv10(4);
	}

	@Override
	public void onRewardedVideoAdOpened() {
		nv10(5);
	}

	@Override
	public void onRewardedVideoStarted() {
		nv10(6);
	}

	@Override
	public void onRewardedVideoCompleted() {
		nv10(7);
	}

	/**
	 * doInBackground runs runInBackground on a worker thread, and onPostExecute runs onTaskDone on
	 * the main thread. fBuf and bytesRead hold the bundled marker between checkAssets and
	 * writeMarker.
	 */
	class UnpackTask extends AsyncTask<Void, String, String> {
		private BtlPachi owner;
		private int bytesRead = 0;
		private byte[] fBuf;

		UnpackTask(BtlPachi owner) {
			this.owner = owner;
		}

		// background
		protected String runInBackground(Void... params) {
			// An error from an earlier start in this process is dropped first.
			errorMessage = null;
			// 0 means unzip, 1 means already up to date, and 2 means errorMessage is set and
			// nothing is unzipped.
			int result = checkAssets();

			if (result == 0) {
				if (unzipAssets("bin.zip") != 1) {
					// The marker is written only after a full unzip, so an interrupted unzip
					// leaves the old marker and the next first start tries again.
					writeMarker();
				}
			}
			// null on success, or the first error text.
			return errorMessage;
		}

		// 0: need update, 1: latest, 2: error
		private int checkAssets()
		{
			String markerString;

			// read assets version
			try {
				InputStream inData = owner.getResources().getAssets().open("zip/bin.tm");
				fBuf = new byte[inData.available()];
				this.bytesRead = inData.read(fBuf);

				inData.close();
				markerString = new String(fBuf);
			} catch (IOException e) {
				errorMessage = "File copy error! (1) " + e.getMessage();
				return 2; // error
			}

			try {
				FileInputStream in = owner.openFileInput("dat.bin");
				// Only checks that dat.bin opens. The bytes read are thrown away.
				in.read(new byte[16]);
				in.close();
			} catch (FileNotFoundException e) {
				return 0; // need update
			} catch (IOException e) {
				errorMessage = "File copy error! (40) " + e.getMessage();
				return 2; // error
			}

			// compare with the marker written after the last unpack
			try {
				File file = new File(BtlPachi.filesDirPath + "bin_spf.tm");
				InputStream in = new FileInputStream(file);
				byte[] oldBuf = new byte[in.available()];
				int oldSize = in.read(oldBuf);
				in.close();

				String oldMarkerString = new String(oldBuf);
				// Both the byte count and the decoded text must match for the data to count as
				// current.
				if (bytesRead == oldSize && markerString.equals(oldMarkerString)) {
					return 1; // latest
				}
				return 0; // need update
			} catch (FileNotFoundException e) {
				return 0; // need update
			} catch (IOException e) {
				errorMessage = "File copy error! (41) " + e.getMessage();
				return 2; // error
			}
		}

		/**
		 * Saves the bundled marker bytes as bin_spf.tm. A write error is ignored, which only means
		 * the next first start unzips again.
		 */
		private int writeMarker()
		{
			try {
				String name = "bin_spf.tm";

				File file = new File(BtlPachi.filesDirPath + name);
				OutputStream o = new FileOutputStream(file);

				o.write(fBuf, 0, bytesRead);
				o.close();

			} catch (IOException e) {
			}
			return 0;
		}


		/**
		 * Streams the zip straight from the assets and writes each entry to the private files
		 * folder under the entry's own name, copying in 128 KiB chunks. Returns 0 on success. Any
		 * exception sets errorMessage and returns 1, and entries already written stay on disk.
		 */
		private int unzipAssets(String fileName)
		{
			try {
				InputStream in = owner.getResources().getAssets().open("zip/" + fileName, AssetManager.ACCESS_STREAMING);

				ZipInputStream zip = new ZipInputStream(in);
				ZipEntry zipEntry = zip.getNextEntry();
				byte buf[] = new byte[131072];

				while (zipEntry != null) {

					String name = zipEntry.getName();
					FileOutputStream fos = owner.openFileOutput(name, Context.MODE_PRIVATE);

					int readBytes = 0;

					for (;;) {
						readBytes = zip.read(buf, 0, 131072);
						// read returns -1 at the end of the current entry.
						if (readBytes <= -1) {
							break;
						}
						fos.write(buf, 0, readBytes);
					}
					fos.close();
					zip.closeEntry();
					zipEntry = zip.getNextEntry();
				}

				zip.close();
			} catch (Exception e) {
				errorMessage = "File unzip error! " + e.getMessage();
				return 1;
			}

			return 0;
		}

		// foreground
		protected void onTaskDone(String message) {
			// UNPACK_DONE is always sent, even on failure, so finishInit runs before the error
			// dialog from UNPACK_ERROR. The test reads the static errorMessage, which holds the
			// same text as message.
			owner.messageHandler.sendEmptyMessage(MessageCodes.UNPACK_DONE);

			if (errorMessage != null) {
				GameConfig.game.messageHandler.sendEmptyMessage(MessageCodes.UNPACK_ERROR);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return runInBackground(params);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String message) {
			onTaskDone(message);
		}
	}

}
