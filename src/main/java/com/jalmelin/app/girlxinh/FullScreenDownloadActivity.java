/*
 * Shows the downloaded image files listed in GridDownloadFragment.arrDownload as full-screen pages
 * in a swipeable pager, with a top bar that hides itself after three seconds, plus actions to set
 * the current image as wallpaper or share it by Facebook, Twitter or email. A polling thread
 * measures how long the bar has been shown and posts to a static Handler to hide it. GetBitmap
 * decodes the current page's file into the shared bmap field. The wallpaper path crops and scales
 * bmap when the decode finishes, while the share paths block on the task's get() before reading
 * it. Every consumer then nulls bmap, so each use needs its own fresh decode.
 */
package com.jalmelin.app.girlxinh;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalmelin.app.girlxinh.base.BaseActivity;
import com.jalmelin.app.girlxinh.social.DialogListener;
import com.jalmelin.app.girlxinh.social.SocialAuthAdapter;
import com.jalmelin.app.girlxinh.social.SocialAuthError;
import com.jalmelin.app.girlxinh.social.SocialAuthListener;
import com.jalmelin.app.girlxinh.utils.BitmapUtils;
import com.jalmelin.app.girlxinh.views.CustomViewPager;
import com.jalmelin.app.girlxinh.views.TouchImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.net.HttpURLConnection;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class FullScreenDownloadActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private int position = 0;
	// Time in milliseconds when the bar was last shown; threadToggle compares it with
	// TIME_VISIBLE.
	static long lastPoint;
	public static RelativeLayout rlBarTop;
	// Message 1 shows the bar and restarts its visibility timer; message 2 hides it. threadToggle
	// posts message 2, and other code can post message 1.
	public static Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				rlBarTop.setVisibility(View.VISIBLE);
				lastPoint = System.currentTimeMillis();
				isShowingBar = true;
				break;
			case 2:
				isShowingBar = false;
				rlBarTop.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}
		}
	};
	// Stays true until the handler runs message 2, so the polling thread may post several hides in
	// a row; each one leaves the bar hidden.
	public static boolean isShowingBar = false;
	// Milliseconds the bar stays visible before threadToggle hides it.
	static int TIME_VISIBLE = 3000;
	private Dialog shareDialog;
	// the share menu's decode, which each share target waits for before it reads bmap
	private GetBitmap shareBitmap;
	private SocialAuthAdapter adapter;
	private Bitmap bmap;
	private boolean isStart;
	private String messageNetWorkError;
	private LinearLayout llShare;
	private LinearLayout llSetWallPaper;
	private CustomViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_download);
		isStart = true;

		messageNetWorkError = getResources().getString(
				R.string.messageNetworkError);

		rlBarTop = (RelativeLayout) findViewById(R.id.rlBarTop);
		// The position arrives as a string extra; if it is missing or not a number, the exception
		// is caught and the pager opens at page 0.
		try {
			position = Integer.parseInt(getIntent().getStringExtra(
					"IMAGE_POSITION"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		pager = (CustomViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImageAdapter(FullScreenDownloadActivity.this));
		pager.setCurrentItem(position);
		llShare = (LinearLayout) findViewById(R.id.llShare);
		llSetWallPaper = (LinearLayout) findViewById(R.id.llSetWallPaper);
		llShare.setOnClickListener(this);
		llSetWallPaper.setOnClickListener(this);
		// Drawable alpha runs from 0 to 255, so 50 leaves the bar's background mostly transparent.
		rlBarTop.getBackground().setAlpha(50);
		rlBarTop.setVisibility(View.VISIBLE);
		isShowingBar = true;
		// Set just before the thread starts, so the first automatic hide comes about three seconds
		// after creation.
		lastPoint = System.currentTimeMillis();
		threadToggle.start();
		initSocial();
		pager.setOnPageChangeListener(this);

		// Picks the scale type for pages: CENTER_CROP in landscape, FIT_CENTER otherwise.
		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		llAds = (LinearLayout) findViewById(R.id.fullScreen_llAds);
		implementAdword(llAds);
	}

	boolean isRunning = true;
	// Checks every 30 ms and, once the bar has been visible for TIME_VISIBLE, asks the handler to
	// hide it and clears TouchImageView.isClickImage. The loop ends when onDestroy clears
	// isRunning.
	public Thread threadToggle = new Thread() {
		public void run() {
			while (isRunning) {
				try {
					sleep(30);
					if (isShowingBar) {
						if (System.currentTimeMillis() - lastPoint >= TIME_VISIBLE) {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
							TouchImageView.isClickImage = false;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
	};
	private LinearLayout llAds;

	private void setAsWallPaper() {
		// Without a network, only the error alert is shown and no decode starts.
		if (isNetworkAvailable()) {
			new GetBitmap(FullScreenDownloadActivity.this, true).execute();
		} else {
			showAlertDialog(true, messageNetWorkError);
		}
	}

	// Target height of the scaled wallpaper bitmap.
	private int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	private void initSocial() {
		adapter = new SocialAuthAdapter(new ResponseListener());
		adapter.addProvider(SocialAuthAdapter.Provider.FACEBOOK);
		adapter.addProvider(SocialAuthAdapter.Provider.TWITTER);
	}

	private void showShareMenu() {
		if (isNetworkAvailable()) {
			try {
				// With false, GetBitmap only decodes the current page into bmap, with no progress
				// dialog and no wallpaper change. The share targets below wait for it, then use bmap.
				GetBitmap set = new GetBitmap(FullScreenDownloadActivity.this,
						false);
				set.execute();
				shareBitmap = set;
				// The dialog is built only on the first call and reused afterwards, but every call
				// starts a new decode and replaces shareBitmap.
				if (shareDialog == null) {
					shareDialog = new Dialog(FullScreenDownloadActivity.this);
					shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					shareDialog.setContentView(R.layout.menu_share);
					adapter.enable(
							shareDialog.findViewById(R.id.llShareToFacebook), 0);
					adapter.enable(
							shareDialog.findViewById(R.id.llShareToTwitter), 1);
					shareDialog.findViewById(R.id.llShareToEmail)
							.setOnClickListener(this);
				}
				shareDialog.show();
			} catch (Exception e) {
				// Drops any partly prepared bitmap when building or showing the dialog fails.
				bmap = null;
				e.printStackTrace();
			}
		} else {
			showAlertDialog(true, messageNetWorkError);
		}
	}

	private void shareToEmail() {
		try {
			// SEND carries the attachment, which SENDTO may drop; the mailto selector offers mail
			// apps alone.
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));

			// A fixed name in the public DCIM folder, so every email share overwrites the same
			// file.
			File file = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM), "beautiful-girl.jpg");

			// The background decode is waited for, so the current page is written.
			shareBitmap.get();
			// When the decode fails, bmap stays null and the file is left as it is.
			if (bmap != null)
				BitmapUtils.writeBitmapToFile(bmap, file);

			// a content Uri, which the mail app may read; a file:// Uri may not leave the app
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
			emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(emailIntent, "Chooser Title"));
		} catch (Exception e) {
			showToast("Share image failed, please try again later!!", false);
		} finally {
			// Clears the reference so the bitmap can be collected; the next share decodes again.
			if (bmap != null)
				bmap = null;
		}
		// Runs after both success and failure, so the menu always closes.
		shareDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llSetWallPaper:
			setAsWallPaper();
			break;
		case R.id.llShare:
			showShareMenu();
			break;
		case R.id.llShareToEmail:
			shareToEmail();
			break;
		default:
			break;
		}
	}

	// One page per file in arrDownload; a null list gives zero pages.
	private class ImageAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		private Context _context;

		public ImageAdapter(Context context) {
			_context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return GridDownloadFragment.arrDownload != null ? GridDownloadFragment.arrDownload
					.size() : 0;
		}

		@Override
		public Object instantiateItem(final ViewGroup view, final int position) {
			View imagePager = inflater.inflate(R.layout.item_image_pager, view,
					false);
			final TouchImageView image = (TouchImageView) imagePager
					.findViewById(R.id.image);
			// The scale type is set when a page is built; scaleTypeHandler sets it again on page
			// changes and rotation.
			image.setScaleType((isLandscape) ? ImageView.ScaleType.CENTER_CROP
					: ImageView.ScaleType.FIT_CENTER);
			final ProgressBar progressbar = (ProgressBar) imagePager
					.findViewById(R.id.progress);
			progressbar.setVisibility(View.VISIBLE);
			// The progress bar hides only when the image is ready and stays visible after a
			// failure. Returning false lets Glide still show the drawable or the error image.
			Glide.with(_context)
					.load(GridDownloadFragment.arrDownload.get(position))
					.placeholder(R.drawable.loading)
					.error(R.drawable.loading)
					.listener(new RequestListener<File, GlideDrawable>() {

						@Override
						public boolean onException(Exception e,
								File model, Target<GlideDrawable> target,
								boolean isFirstResource) {
							progressbar.setVisibility(View.VISIBLE);
							return false;
						}

						@Override
						public boolean onResourceReady(GlideDrawable resource,
								File model, Target<GlideDrawable> target,
								boolean isFromMemoryCache, boolean isFirstResource) {
							progressbar.setVisibility(View.GONE);
							return false;
						}
					}).into(image);
			// The tag lets scaleTypeHandler find the current page's image with findViewWithTag.
			image.setTag("image" + position);
			view.addView(imagePager);
			return imagePager;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity matching is
			// enough.
			return view.equals(object);
		}

	}

	// Runs after a provider finishes its login dialog. It closes the menu, waits for the share
	// decode and uploads bmap with a message built from the app's package name. The other
	// callbacks do nothing.
	private final class ResponseListener implements DialogListener {
		@Override
		public void onComplete(Bundle values) {
			shareDialog.dismiss();
			try {
				String msgContent = getResources().getString(
						R.string.msgContentShareDefault,
						getApplicationContext().getPackageName());
				shareBitmap.get();
				adapter.uploadImageAsync(msgContent, "shared.jpg", bmap, 100,
						new MessageListener());
			} catch (Exception e) {
				showToast("Share image failed, please try again later!!", false);
			} finally {
				if (bmap != null) {
					bmap = null;
				}
			}
		}

		@Override
		public void onError(SocialAuthError error) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onBack() {
		}
	}

	// Always decodes the current page in the background; only with isSetWallPaper true does it
	// show a progress dialog and apply the wallpaper afterwards.
	private class GetBitmap extends AsyncTask<Void, Void, Void> {
		Context _context;
		ProgressDialog dialog;
		boolean isSetWallPaper;

		public GetBitmap(Context context, boolean isSetWallPaper) {
			_context = context;
			this.isSetWallPaper = isSetWallPaper;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isSetWallPaper) {
				dialog = new ProgressDialog(_context);
				dialog.setMessage("Setting as Wallpaper...");
				dialog.setCancelable(true);
				dialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// BitmapFactory.decodeFile returns null for an unreadable file. A bad index
				// throws, is caught, and leaves bmap as it was.
				bmap = BitmapFactory.decodeFile(GridDownloadFragment.arrDownload.get(pager.getCurrentItem()).getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (isSetWallPaper) {
				try {
					WallpaperManager wallpaperManager = WallpaperManager
							.getInstance(_context);
					int w = bmap.getWidth();
					int h = bmap.getHeight();
					// Keeps at most a 10:9 band and starts it a sixth of the excess height down,
					// so most of the cut comes off the bottom. For 1080×1920: newHeight is 972,
					// the crop starts at y=158, and with a 1920-pixel screen the result is scaled
					// to 2133×1920. A 2000×1000 image is not cropped (1800 ≥ 1000) and is scaled
					// to 3840×1920.
					int newHeight = w * 9 / 10;
					if (newHeight < h) {
						bmap = Bitmap.createBitmap(bmap, 0,
								(h - newHeight) / 6/* start Y */, w,
								newHeight/* height */);
						h = newHeight;
					}
					int screenHeight = getScreenHeight();
					// Keeps the aspect ratio while matching the screen height exactly.
					int newWidth = screenHeight * w / h;
					bmap = Bitmap.createScaledBitmap(bmap, newWidth,
							screenHeight, true);
					wallpaperManager.setBitmap(bmap);
					showToast(getResources().getString(
							R.string.setWallPaperSuccess), false);
				} catch (Exception e) {
					showToast(getResources().getString(
							R.string.setWallPaperFailed), false);
					e.printStackTrace();
				} finally {
					// dialog is non-null here because it is created in onPreExecute whenever
					// isSetWallPaper is true.
					dialog.dismiss();
					if (bmap != null)
						bmap = null;
				}
			}
		}
	}

	private final class MessageListener implements SocialAuthListener<Integer> {
		@Override
		public void onExecute(Integer t) {
			// Treats 200, 201 and 204 as a successful upload; any other status is reported as a
			// failure.
			if (t == HttpURLConnection.HTTP_OK || t == HttpURLConnection.HTTP_CREATED
					|| t == HttpURLConnection.HTTP_NO_CONTENT) {
				showToast("Share Image Success!!", false);
			} else {
				showToast("Share image failed, please try again later!!", false);
			}
		}

		@Override
		public void onError(SocialAuthError e) {
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (isStart) {
			isStart = false;
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Applies the current orientation's scale type to the newly selected page.
		scaleTypeHandler.sendEmptyMessage(1);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	boolean isLandscape;

	// Finds the current page by its "image"+index tag. If that page has not been built yet, the
	// lookup returns null, and the resulting exception is caught and logged.
	private Handler scaleTypeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				TouchImageView img = (TouchImageView) pager
						.findViewWithTag("image" + pager.getCurrentItem());
				img.setScaleType((isLandscape) ? ImageView.ScaleType.CENTER_CROP
						: ImageView.ScaleType.FIT_CENTER);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onDestroy() {
		// Ends threadToggle's loop within about one 30 ms sleep.
		isRunning = false;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reaching this method means the activity handled the rotation itself and was not
		// recreated, so the flag is updated here and the current page's scale type is set again.
		isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		scaleTypeHandler.sendEmptyMessage(1);
		super.onConfigurationChanged(newConfig);
	}
}
