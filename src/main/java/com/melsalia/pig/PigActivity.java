/*
 * Main game activity: it owns the GameEngine and swaps the whole content view between menu, input,
 * help, rules and game screens, each swap setting the engine's inGameView flag. Screen changes and
 * dialogs are driven by messages to gameHandler, and download threads report failure through
 * updateHandler. onCreate sets a full-screen landscape window, builds the engine, reads the stored
 * ad type, starts an update check on another thread and shows the menu. The game screen adds a
 * banner and requests an interstitial, and MayShowAd limits how often that interstitial may
 * appear.
 */
package com.melsalia.pig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melsalia.appconst.DdzConst;
import com.melsalia.sounds.CddSoundPool;
import com.melsalia.utils.TLog;
import com.melsalia.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class PigActivity extends Activity {
	public CddSoundPool soundPool;
	/**
	 * Asks whether to leave. Cancel only closes the dialog; confirm goes through
	 * ExitConfirmListener, which saves and posts message 1 from the game view or ends the process
	 * elsewhere.
	 */
	public void MyClose() {
		AlertDialog ad=new AlertDialog.Builder(this).setIcon(
				R.drawable.game_icon).setTitle("拱豬大戰").setMessage("要离开遊戲嗎?").setNegativeButton("取消", new CancelClickListener(this))
				.setPositiveButton("確定",  new ExitConfirmListener(this))
				.show();
	}
	
	/**
	 * Shows msg in an info dialog whose single OK button only closes it; PigHandler calls this for
	 * message 103 with the text carried in msg.obj.
	 */
	public void ShowMessage(String msg) {
		AlertDialog ad=new AlertDialog.Builder(this).setIcon(
				R.drawable.game_icon).setTitle("信息").setMessage(msg)
				.setPositiveButton("确定", new ShowMessageOkListener(this)).show();
	}

	/**
	 * Streams httpUrl into DdzConst.FILE_NAME, on external storage when it is mounted and
	 * otherwise under the path from Utils.getDataPath, and advances dlg by the byte count written
	 * so far. It returns the file on success. An exception during the transfer is printed and null
	 * is returned; the streams are closed in finally. A malformed URL throws before the try.
	 */
	final File downloadFile(String httpUrl, ProgressDialog dlg)
			throws IOException {
		URL url = new URL(httpUrl);
		HttpURLConnection urlConnection = null;
		InputStream in = null;
		File file = null;
		FileOutputStream out = null;
		BufferedInputStream bufferin = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			// The five-second limit applies only to establishing the connection.
			urlConnection.setConnectTimeout(5000);
			// The bar maximum is the Content-Length in bytes, so it uses the same unit as
			// setProgress below; it is -1 when the server sends no length.
			int max = urlConnection.getContentLength();
			dlg.setMax(max);
			in = urlConnection.getInputStream();
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                file = new File(Environment.getExternalStorageDirectory(),DdzConst.FILE_NAME);
            }else{
            	String datapath=Utils.getDataPath(PigActivity.this);
                file = new File(datapath, DdzConst.FILE_NAME);
            }
			out = new FileOutputStream(file);
			bufferin = new BufferedInputStream(in);
			int len = 0;
			int curSize = 0;
			byte[] buffer = new byte[4096];
			// Copies in chunks of up to 4096 bytes; for example, a 10000-byte body read in full
			// chunks leaves curSize at 4096, 8192, then 10000.
			while ((len = bufferin.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				curSize += len;
				dlg.setProgress(curSize);
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
			if (bufferin != null) {
				bufferin.close();
			}
			if (in != null) {
				in.close();
			}
		}
		return null;
	}
	/**
	 * Counts every call and decides whether an interstitial may show now. While firstAdPending is
	 * set, call 1 returns false and call 2 returns true, clearing the flag and stamping
	 * lastAdTime. After that it returns true only once at least 360 whole seconds have passed
	 * since the last true, and each true restarts the clock; for example, 359999 ms truncates to
	 * 359 and gives false, while 360000 ms gives true.
	 */
	public boolean MayShowAd(){
		adCount = adCount + 1;
		if(firstAdPending){
			if(adCount >= 2){
				firstAdPending = false;
				lastAdTime = Calendar.getInstance().getTime().getTime();
			    return true;
			}else{
				return false;
			}
		}else{
			Calendar nowTime = Calendar.getInstance();
			if((nowTime.getTime().getTime() - lastAdTime)/1000>=60*6){
				lastAdTime = nowTime.getTime().getTime();
				return true;
			}else{
				return false;
			}
		}
		
		
	}
	/**
	 * Opens the file through a VIEW intent typed as an Android package archive with a file URI,
	 * which brings up the system package installer.
	 */
	protected final void installApk(File apk) {
		Intent _intent = new Intent();
		_intent.setAction("android.intent.action.VIEW");
		_intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		this.startActivity(_intent);
	}
	private final int stateIdle = 0;
	private final int stateSaved = 1;
	private final int stateRetry = 2;
	private final int stateDone = 3;
	FrameLayout frameLayout;
	/**
	 * gameHandler handles screen switches and dialogs; updateHandler receives what == 2 from the
	 * download threads when a download or install throws.
	 */
	Handler gameHandler;
	Handler updateHandler;

	GameEngine gameEngine;
	UpdateInfo updateInfo;
	int versionCode=0;
	int screenWidth = 800;
	int screenHeight = 480;
	int lastResult = -100;
	boolean adShown = false;

	/**
	 * PigHandler uses the no-argument Handler constructor, so it binds to the thread that builds
	 * the activity, the main thread, and the screen switches it triggers run there.
	 */
	public PigActivity() {
		gameHandler = new PigHandler(this);
		updateHandler = new ActivityMessageHandler(this);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any setContentView, which here only happens in
		// initMenuView at the end of this method.
		UMConfigure.init(this,UMConfigure.DEVICE_TYPE_PHONE,null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		gameEngine = new GameEngine(this, gameHandler);
        SharedPreferences sharedPre = getSharedPreferences("cdd", 0);
        // The ad type comes from the "cdd" preferences and falls back to DdzConst.adType when
        // nothing is stored.
        gameEngine.dataType = sharedPre.getInt("adType", DdzConst.adType);
		try {
			// If this lookup fails, the error is printed and versionCode stays 0.
			versionCode = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The update check runs off the main thread while the menu is built.
		new UpdateCheckThread(this).start();

		// The sound pool is taken from the application; SplashActivity.jump initializes game
		// sounds before it starts this activity.
		soundPool = MelsaliaApplication.getInstance().soundPool;
		initMenuView();
	}

	/**
	 * Builds the game screen as a FrameLayout with the GameView underneath and a banner added
	 * later, so it sits over the game at the top-left, then starts the banner load and a new
	 * interstitial request. Setting inGameView makes a confirmed exit save instead of quitting.
	 */
	public void initGameView() {
		gameEngine.inGameView = true;
		frameLayout = new FrameLayout(this);

		setContentView(frameLayout);
		GameView gameView = new GameView(this, gameEngine);
		frameLayout.addView(gameView);

		AdView adView = new AdView(this);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.BANNER);

		FrameLayout.LayoutParams adParams =
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		adParams.gravity = Gravity.TOP|Gravity.LEFT;
		frameLayout.addView(adView, adParams);
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		newInterstitialAd();
	}

	InterstitialAd interstitialAd = null;
	/**
	 * Replaces the interstitial with a new instance and starts loading it. adLoaded stays false
	 * until InterstitialAdListener.onAdLoaded runs.
	 */
	public void newInterstitialAd(){
		adLoaded = false;
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		interstitialAd.setAdListener(new InterstitialAdListener(this));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Like the menu, help and rules screens, this clears inGameView before replacing the content
	 * view, so a confirmed exit from here ends the process.
	 */
	public void initInputView() {
		gameEngine.inGameView = false;
		InputView inputView = new InputView(this, gameEngine);
		setContentView(inputView);
	}

	public void initMenuView() {
		gameEngine.inGameView = false;
		MenuView mainView = new MenuView(this, gameEngine);
		setContentView(mainView);

	}

	public void initHelpView() {
		gameEngine.inGameView = false;
		HelpView helpView = new HelpView(this, gameEngine);
		setContentView(helpView);
	}

	/**
	 * Empty, so message 5 leaves the current screen in place.
	 */
	public void initRegistView() {
	}

	public void initRullView() {
		gameEngine.inGameView = false;
		RullView rullView = new RullView(this, gameEngine);
		setContentView(rullView);
	}

	/**
	 * Returns null for every id, so showDialog(1) from message 104 shows no dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		return null;

	}


	@Override
	protected void onDestroy() {

		// Drops this activity's reference and asks the application to release the shared sounds.
		// Any exception, including one from super.onDestroy, is printed and not rethrown.
		try {
			soundPool = null;
			MelsaliaApplication.getInstance().destroySound();
			TLog.v("123", "ondestroy");
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Interstitial pacing state. adLoaded is cleared by newInterstitialAd and set by the listener;
	 * lastAdTime (epoch milliseconds), firstAdPending and adCount are read and written only by
	 * MayShowAd.
	 */
	boolean adLoaded = false;
	long lastAdTime = 0;
	boolean firstAdPending = true;
	int adCount = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);

			// Volume keys move the music stream by one seventh of its range, clamped to 0..max,
			// and are consumed. For example, max 15 gives step 2, so 14 goes to 15 instead of 16.
			// A max below 7 gives step 0, and the key changes nothing. Flag 0 shows no system
			// volume panel.
			int step=max / 7;
			current = current + step;
			if (current > max) {
				current = max;
			}
			am.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			int step=max / 7;
			current = current - step;
			if (current < 0) {
				current = 0;
			}
			am.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back opens the exit dialog instead of finishing the activity.
			MyClose();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape is requested again on every configuration change.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the onResume call below, so analytics sees each foreground session.
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}
	
	
}
