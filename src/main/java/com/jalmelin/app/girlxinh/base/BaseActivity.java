/*
 * Base activity for the app's screens, with shared helpers for connectivity, storage, toasts,
 * dialogs and slide transitions, plus ad and analytics handling tied to the activity lifecycle.
 * implementAdword puts a banner into a given layout and, on HomeActivity only, creates and
 * preloads an interstitial. showAdsInterstitial sets a pending-show flag, so the ad shows at once
 * if it is loaded, or later from onAdLoaded. On HomeActivity the back key sets isExit; onAdClosed
 * then calls finish, and finish ends the process. onPause, onResume and onDestroy drive the
 * banner, while onStart and onStop start and stop analytics tracking.
 */
package com.jalmelin.app.girlxinh.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalmelin.app.girlxinh.HomeActivity;
import com.jalmelin.app.girlxinh.R;
import com.jalmelin.app.girlxinh.utils.JSONParser;
import com.bumptech.glide.Glide;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class BaseActivity extends Activity {
	static final boolean IS_DEVELOPING = false;
	protected JSONParser jsonParser = null;
	// ----- ADS -----
	private static final String AD_UNIT_ID_BANNER = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private static final String AD_UNIT_ID_INTERSTITIAL = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
	private AdView vAds;
	private InterstitialAd interstitialAd;
	/**
	 * Pending request to show the interstitial. showAdsInterstitial sets it, and it is cleared
	 * when the ad opens, closes or leaves the app. onAdLoaded reads it, so a request made before
	 * loading finished still shows once the ad arrives.
	 */
	private boolean isWillShowInterstitialAd = false;
	private boolean isTracking;
	protected boolean isExit = false;
	public static final String GET_ITEM_BY_PAGE = "http://images.example/getItemsByPage";

	/**
	 * Request method name and JSON field keys; BaseFragment declares the same values, so a change
	 * here must be mirrored there.
	 */
	public static final String POST = "POST";
	public static final String PAGE = "page";
	public static final String DATA = "data";
	public static final String IMAGE = "image";
	public static final String ID = "id";
	public static final String ID_IN_WEB = "id_in_web";
	public static final String NUM_PHOTO = "num_photo";
	public static final String TITLE = "title";
	public static final String IMAGES = "images";

	public static final String PREFIX_URL = "http://images.example/images/1/";

	@Override
	public void finish() {
		// Pauses this activity's pending Glide image requests before it finishes.
		Glide.with(this).pauseRequests();
		super.finish();
		// Called after super.finish() so the slide animation applies to the closing transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		// isExit is set only by the back key on HomeActivity, so System.exit(0) ends the whole
		// process only on that path, after the activity has finished.
		if (isExit) {
			System.exit(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On HomeActivity, back does not finish directly. It marks the exit and shows the loaded
			// interstitial, and onAdClosed then calls finish(). The key stops here then, since super
			// would finish at once; with no ad loaded, super finishes and the process exits.
			if (this instanceof HomeActivity) {
				isExit = true;
				// Read before showAdsInterstitial runs, so it records whether an ad was ready to
				// show on this key press.
				boolean isAdLoaded = interstitialAd != null && interstitialAd.isLoaded();
				showAdsInterstitial();
				if (isAdLoaded) {
					return true;
				}
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finishing goes through finish(), which replays the transition and exits the process if
	 * isExit is set; a null isFinish throws NullPointerException when unboxed.
	 */
	public void changeActivity(Intent intent, Boolean isFinish) {
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		if (isFinish) {
			finish();
		}
	}

	/**
	 * 
	 * @param string
	 * @return new progressBar
	 */
	protected ProgressDialog getProgressDialog(String string) {
		// Returned unshown; the caller must call show(), and the user can cancel it with back.
		ProgressDialog progress = new ProgressDialog(this);
		progress.setCancelable(true);
		progress.setMessage(string);
		return progress;
	}

	protected void showToast(String text, boolean isLengthShort) {
		Toast.makeText(this, text, isLengthShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}

	/**
	 * 
	 * @return is Connected to internet or not
	 */
	protected boolean isNetworkAvailable() {
		boolean result = false;
		// Without the INTERNET permission this returns false without querying connectivity;
		// otherwise it needs an active network that reports connected, and a null active network
		// gives false.
		int permissionCheck = checkCallingOrSelfPermission(Manifest.permission.INTERNET);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Display Alert dialog
	 * 
	 * @param cancelable
	 * @param message
	 */
	protected void showAlertDialog(final boolean cancelable, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(message);
		alert.setCancelable(cancelable);
		// A cancelable dialog just closes. A non-cancelable one cannot be dismissed with back, so
		// OK is its only exit, and it finishes the activity.
		alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (cancelable) {
					dialog.dismiss();
				} else {
					finish();
				}
			}
		});
		alert.create().show();
	}

	protected boolean isExternalStorageAvailable() {
		boolean result = false;
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount or a removed card returns false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			result = true;
		}
		return result;
	}

	/**
	 * add ads
	 * 
	 * @param llAds
	 */
	public void implementAdword(LinearLayout llAds) {
		// Offline, neither ad is created: vAds stays null, so the lifecycle null checks skip it,
		// and showAdsInterstitial only sets the flag.
		if (!isNetworkAvailable()) {
			return;
		}
		// create banner ad & show ads
		vAds = new AdView(this);
		vAds.setAdSize(AdSize.BANNER);
		vAds.setAdUnitId(AD_UNIT_ID_BANNER);
		llAds.addView(vAds);
		AdRequest adBannerRequest = new AdRequest.Builder().build();
		vAds.loadAd(adBannerRequest);

		// The null check stops a second call from replacing the interstitial, and the instanceof
		// test limits it to HomeActivity.
		if (interstitialAd == null && (this instanceof HomeActivity)) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(AD_UNIT_ID_INTERSTITIAL);
			// Final so the listener can reuse the same request when retrying after a failed load.
			final AdRequest adInterstitialRequest = new AdRequest.Builder().build();
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// Shows only when a show was requested earlier; otherwise the loaded ad waits
					// for showAdsInterstitial.
					if (isWillShowInterstitialAd) {
						interstitialAd.show();
					}

					super.onAdLoaded();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					// Retries at once with the same request on every failure, so loading repeats
					// until it succeeds.
					interstitialAd.loadAd(adInterstitialRequest);
					super.onAdFailedToLoad(errorCode);
				}

				@Override
				public void onAdOpened() {
					isWillShowInterstitialAd = false;
					super.onAdOpened();
				}

				@Override
				public void onAdClosed() {
					// Set by the back key on HomeActivity, so closing the ad completes that exit.
					if (isExit)
						finish();
					isWillShowInterstitialAd = false;
					super.onAdClosed();
				}

				@Override
				public void onAdLeftApplication() {
					isWillShowInterstitialAd = false;
					super.onAdLeftApplication();
				}
			});
			interstitialAd.loadAd(adInterstitialRequest);
		}

	}

	/**
	 * Request show interstitial ad
	 */
	public void showAdsInterstitial() {
		// The flag is set even when no ad is loaded, so onAdLoaded can show the ad later. On other
		// activities interstitialAd stays null and only the flag changes.
		if (!isWillShowInterstitialAd) {
			isWillShowInterstitialAd = true;
		}
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// GA: onStop stops the tracker only when this started it
		isTracking = isNetworkAvailable();
		if (isTracking) {
			EasyTracker.getInstance(BaseActivity.this).activityStart(BaseActivity.this);
		}
	}

	@Override
	protected void onPause() {
		if (vAds != null)
			vAds.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The banner is paused in onPause whether or not there is a network, but it resumes only
		// while a network is available.
		if (isNetworkAvailable()) {
			if (vAds != null)
				vAds.resume();
		}
	}

	@Override
	protected void onDestroy() {
		// The banner is destroyed before super.onDestroy so its resources go with the activity.
		if (vAds != null)
			vAds.destroy();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		if (isTracking) {
			EasyTracker.getInstance(this).activityStop(this);
		}
		super.onStop();
	}

}
