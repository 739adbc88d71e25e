/*
 * Shows the favourite image URLs from GridMyFavoriteFragment.arrFavorite as full-screen pages,
 * with a top bar that hides itself and bottom actions to set a wallpaper, share, download or
 * remove the current image. The pager's current index picks the URL for every action. GetBitmap
 * downloads that image into the shared bmap field; the wallpaper step, email share and social
 * upload read bmap and then set it back to null. The bar is shown and hidden through the static
 * handler, and threadToggle polls until onDestroy clears isRunning. The current orientation sets
 * each page's scale type, both when a page is built and when the page or orientation changes.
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
import com.jalmelin.app.girlxinh.db.DataSQLiteManger;
import com.jalmelin.app.girlxinh.social.DialogListener;
import com.jalmelin.app.girlxinh.social.SocialAuthAdapter;
import com.jalmelin.app.girlxinh.social.SocialAuthError;
import com.jalmelin.app.girlxinh.social.SocialAuthListener;
import com.jalmelin.app.girlxinh.utils.BitmapUtils;
import com.jalmelin.app.girlxinh.utils.DownLoadImageAsync;
import com.jalmelin.app.girlxinh.views.CustomViewPager;
import com.jalmelin.app.girlxinh.views.TouchImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint({ "NewApi", "HandlerLeak" }) 
public class FullScreenMyFavoriteActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	// Static so the static handler can reach it; it is assigned in onCreate, and a message that
	// reaches the handler before then dereferences null.
	public static RelativeLayout rlBarTop;
	private DataSQLiteManger dbManager;
	// Message 1 shows the bar and restarts its timer at lastPoint; message 2, sent by
	// threadToggle, hides it. The view change happens here and not on the polling thread.
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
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
	public static boolean isShowingBar = false;
	// Millisecond time the bar was last shown. With TIME_VISIBLE at 3000, a bar shown at t=10000
	// is hidden by the first poll at or after t=13000.
	static long lastPoint;
	static int TIME_VISIBLE = 3000;
	private int position = 0;
	// Loop flag for threadToggle, cleared in onDestroy; the thread then exits after its current 30
	// ms sleep.
	boolean isRunning = true;
	private ImageAdapter adapterFavorite;
	private CustomViewPager pager;
	private LinearLayout llDownload, llShare, llSetWallPaper, llAddFavorite;
	private Dialog shareDialog;
	// the share menu's fetch, which each share target waits for before it reads bmap
	private GetBitmap shareBitmap;
	private LinearLayout llAds;
	// Filled by GetBitmap and consumed by the wallpaper, email and social paths, each of which
	// nulls it in a finally block so a later action does not reuse this image.
	private Bitmap bmap;
	private String messageNetWorkError;
	private SocialAuthAdapter adapter;
	private boolean isStart;
	boolean isLandscape;

	// update navigation bar show/hide
	public Thread threadToggle = new Thread() {
		public void run() {
			// Polls every 30 ms, so the bar hides at most about 30 ms after TIME_VISIBLE has
			// passed.
			while (isRunning) {
				try {
					sleep(30);
					if (isShowingBar) {
						// hide the bar once it has been visible for TIME_VISIBLE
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
		}
	};

	// re-applies the scale type of the current page for the current orientation
	private Handler scaleTypeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Finds the page by the "image"+index tag set in instantiateItem; if that page is
				// not built, findViewWithTag returns null and the resulting exception is caught
				// below.
				TouchImageView img = (TouchImageView) pager.findViewWithTag("image" + pager.getCurrentItem());
				img.setScaleType(isLandscape ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_favorite);
		isStart = true;
		messageNetWorkError = getResources().getString(R.string.messageNetworkError);
		rlBarTop = (RelativeLayout) findViewById(R.id.rlBarTop);
		try {
			// The position arrives as a string; if the extra is missing or not numeric, parseInt
			// throws and the pager opens at page 0.
			position = Integer.parseInt(getIntent().getStringExtra("IMAGE_POSITION"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// init Pager View
		pager = (CustomViewPager) findViewById(R.id.pager);
		adapterFavorite = new ImageAdapter(this);
		pager.setAdapter(adapterFavorite);
		pager.setCurrentItem(position);
		// init Bottom LinearLayout
		llDownload = (LinearLayout) findViewById(R.id.llDownload);
		llShare = (LinearLayout) findViewById(R.id.llShare);
		llSetWallPaper = (LinearLayout) findViewById(R.id.llSetWallPaper);
		llAddFavorite = (LinearLayout) findViewById(R.id.llAddFavorite);
		dbManager = new DataSQLiteManger(this);
		// init Event
		llDownload.setOnClickListener(this);
		llShare.setOnClickListener(this);
		llSetWallPaper.setOnClickListener(this);
		llAddFavorite.setOnClickListener(this);
		// Drawable alpha runs 0 to 255, so 50 gives a background about one fifth opaque.
		rlBarTop.getBackground().setAlpha(50);

		// The bar starts visible with its timer set to now, so it hides after about three seconds
		// unless shown again.
		rlBarTop.setVisibility(RelativeLayout.VISIBLE);
		isShowingBar = true;
		lastPoint = System.currentTimeMillis();
		threadToggle.start();
		
		// init social methodes
		initSocial();
		pager.setOnPageChangeListener(this);
		// It must be set before pages are built, because instantiateItem reads it.
		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		llAds = (LinearLayout) findViewById(R.id.fullScreen_llAds);
		implementAdword(llAds);
	}

	private void setAsWallPaper() {
		if (isNetworkAvailable()) {
			// get bitmap in URL
			new GetBitmap(this, true).execute();
		} else {
			showAlertDialog(true, messageNetWorkError);
		}
	}

	private void downloadImage() {
		if (isNetworkAvailable()) {
			if (isExternalStorageAvailable()) {
				DownLoadImageAsync download = new DownLoadImageAsync(this);
				download.executeUrl(GridMyFavoriteFragment.arrFavorite.get(pager.getCurrentItem()));
			} else {
				showAlertDialog(true, getResources().getString(R.string.messageStorageNotAvailable));
			}
		} else {
			showAlertDialog(true, messageNetWorkError);
		}
	}

	private int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	private void deleteImageFromFavorite() {
		try {
			dbManager.open();
			// Deletes by the URL of the current page, which must still be in arrFavorite at this
			// point.
			DataSQLiteManger.DBTableFavorite.deleteFavorite(GridMyFavoriteFragment.arrFavorite.get(pager.getCurrentItem()));
			dbManager.close();
			// remove from db, arrFavorite , update pager pager
			int currentIndex = pager.getCurrentItem();
			GridMyFavoriteFragment.arrFavorite.remove(pager.getCurrentItem());
			// update Grid Favorite
			GridMyFavoriteFragment.homeAdapter.notifyDataSetChanged();
			// update Pager
			adapterFavorite.notifyDataSetChanged();
			// PagerAdapter's default getItemPosition keeps pages that already exist, so setting
			// the adapter again is what drops the removed page's view.
			pager.setAdapter(adapterFavorite);
			// update current position
			if (adapterFavorite.getCount() > currentIndex) {
				pager.setCurrentItem(currentIndex);
			} else if (adapterFavorite.getCount() > 0)
				pager.setCurrentItem(currentIndex - 1);
			showToast("Delete from My Favorite!!", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Init social properties
	private void initSocial() {
		// ResponseListener receives the outcome of authenticating with the chosen provider.
		adapter = new SocialAuthAdapter(new ResponseListener());
		adapter.addProvider(SocialAuthAdapter.Provider.FACEBOOK);
		adapter.addProvider(SocialAuthAdapter.Provider.TWITTER);
	}

	private void showShareMenu() {
		if (isNetworkAvailable()) {
			try {
				// get bitmap in URL
				GetBitmap set = new GetBitmap(this, false);
				set.execute();
				shareBitmap = set;

				// The dialog is built once and reused; the email row routes back to this
				// activity's onClick.
				if (shareDialog == null) {
					// If the dialog instance is not available generate new
					// dialog
					shareDialog = new Dialog(this);
					shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					shareDialog.setContentView(R.layout.menu_share);
					// facebook share with this dialog
					adapter.enable(shareDialog.findViewById(R.id.llShareToFacebook), 0); // 0 for Facebook
					// twitter share with this dialog
					adapter.enable(shareDialog.findViewById(R.id.llShareToTwitter), 1); // 1 for Twitter
					shareDialog.findViewById(R.id.llShareToEmail).setOnClickListener(this);
				}
				shareDialog.show();
			} catch (Exception e) {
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
			// The same DCIM file name is used for every share, so each share overwrites the
			// previous file.
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
					"beautiful-girl.jpg");

			// save the fetched bitmap to the file above, once it is fetched
			shareBitmap.get();
			if (bmap != null)
				BitmapUtils.writeBitmapToFile(bmap, file);
			// a content Uri, which the mail app may read; a file:// Uri may not leave the app
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
			emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
			emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(emailIntent, "Chooser Title"));
		} catch (Exception e) {
			showToast("Share image failed, please try again later!!", false);
		} finally {
			if (bmap != null)
				bmap = null;
		}
		// Runs after both success and failure, closing the share menu either way.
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
		case R.id.llDownload:
			downloadImage();
			break;
		case R.id.llAddFavorite:
			deleteImageFromFavorite();
			break;

		// handle on click for share image to ...
		case R.id.llShareToEmail:
			shareToEmail();
			break;
		default:
			break;
		}
	}

	// Downloads the current page's image into bmap. The index is read when doInBackground runs, so
	// it uses whichever page is current then.
	private class GetBitmap extends AsyncTask<Void, Void, Void> {

		Context _context;
		ProgressDialog dialog;
		boolean isSetWallPaper;

		public GetBitmap(Context context, boolean isSetWallPaper) {
			this._context = context;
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
				// This setting is static and applies to every HttpURLConnection in the process; a
				// redirect status is not 200, so no bitmap is loaded.
				HttpURLConnection.setFollowRedirects(false);

				URL url = new URL(GridMyFavoriteFragment.arrFavorite.get(pager.getCurrentItem()));
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				// A HEAD request checks the status without the body; the image is fetched only on
				// 200.
				con.setRequestMethod("HEAD");

				if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
					con.connect();
					// get bitmap from url
					InputStream input = new BufferedInputStream(url.openStream());
					bmap = BitmapFactory.decodeStream(input);
					input.close();
				}
				con.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (isSetWallPaper) {
				try {
					// set as wallpaper
					WallpaperManager m = WallpaperManager.getInstance(_context);

					// If the fetch failed, bmap is null here and the exception leads to the
					// failure toast.
					int w = bmap.getWidth();
					int h = bmap.getHeight();

					// Crops to at most 9:10 height to width. Example: 1000x1500 gives hNew 900;
					// rows 100 to 999 are kept, since (1500-900)/6 is 100.
					int hNew = w * 9 / 10;
					if (hNew < h) {
						bmap = Bitmap.createBitmap(bmap, 0, (h - hNew) / 6, w, hNew);
						h = hNew;
					}

					int height = getScreenHeight();
					// Keeps the aspect ratio at screen height. With a 1920 screen and the 1000x900
					// crop, width = 1920*1000/900 = 2133.
					int width = height * w / h;
					bmap = Bitmap.createScaledBitmap(bmap, width, height, true);
					m.setBitmap(bmap);
					showToast(getResources().getString(R.string.setWallPaperSuccess), false);
				} catch (Exception e) {
					showToast(getResources().getString(R.string.setWallPaperFailed), false);
					e.printStackTrace();
				} finally {
					// dialog is not null here, because onPreExecute creates it whenever
					// isSetWallPaper is set.
					dialog.dismiss();
					if (bmap != null)
						bmap = null;
				}
			}
		}
	}

	// Builds one page per favourite URL; getCount reads arrFavorite's size on each call, so
	// removals show after notifyDataSetChanged.
	private class ImageAdapter extends PagerAdapter {
		private Context _context;
		private LayoutInflater inflater;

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
			return GridMyFavoriteFragment.arrFavorite != null ? GridMyFavoriteFragment.arrFavorite.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imagePager = inflater.inflate(R.layout.item_image_pager, container, false);
			TouchImageView image = (TouchImageView) imagePager.findViewById(R.id.image);
			image.setScaleType(isLandscape ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
			final ProgressBar progressbar = (ProgressBar) imagePager.findViewById(R.id.progress);
			progressbar.setVisibility(View.VISIBLE);
			// Both listener methods return false, so Glide still sets the image or error drawable
			// itself; after a failure the spinner stays visible.
			Glide.with(_context).load(GridMyFavoriteFragment.arrFavorite.get(position))
					.placeholder(R.drawable.loading)
					.error(R.drawable.loading)
					.listener(new RequestListener<String, GlideDrawable>() {
						@Override
						public boolean onException(Exception e, String model, Target<GlideDrawable> target,
								boolean isFirstResource) {
							progressbar.setVisibility(View.VISIBLE);
							return false;
						}

						@Override
						public boolean onResourceReady(GlideDrawable resource, String model,
								Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
							progressbar.setVisibility(View.GONE);
							return false;
						}
					}).into(image);
			// tag used to find the current page's image later
			image.setTag("image" + position);
			container.addView(imagePager);
			return imagePager;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the page key and the view are the
			// same object.
			return view.equals(object);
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
		// The scale type is applied through the handler instead of directly in this callback.
		scaleTypeHandler.sendEmptyMessage(1);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		// Ends threadToggle's polling loop.
		isRunning = false;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Updates the flag before the refresh so the current page, and any page built later, uses
		// the new orientation.
		isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		scaleTypeHandler.sendEmptyMessage(1);
		super.onConfigurationChanged(newConfig);
	}

	// Class responsible for COMPLETE Authentication of user
	private final class ResponseListener implements DialogListener {
		@Override
		public void onComplete(Bundle values) {
			// hide Dialog
			shareDialog.dismiss();
			try {
				// Waits for the share fetch started in showShareMenu before uploading bmap with
				// the default message text.
				shareBitmap.get();
				adapter.uploadImageAsync(
						getResources().getString(R.string.msgContentShareDefault, getApplicationContext()
								.getPackageName()), "shared.jpg", bmap, 100, new MessageListener());
			} catch (Exception e) {
				showToast("Share image failed, please try again later!!", false);
			} finally {
				if (bmap != null)
					bmap = null;
			}
		}

		@Override
		public void onBack() {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(SocialAuthError error) {

		}
	}

	// Reports the result of an image upload
	private final class MessageListener implements SocialAuthListener<Integer> {

		@Override
		public void onExecute(Integer value) {
			// Statuses 200, 201 and 204 count as success; every other value shows the failure
			// toast.
			if (value == HttpURLConnection.HTTP_OK || value == HttpURLConnection.HTTP_CREATED
					|| value == HttpURLConnection.HTTP_NO_CONTENT) {
				showToast("Share Image Success!!", false);
			} else {
				showToast("Share image failed, please try again later!!", false);
			}
		}

		@Override
		public void onError(SocialAuthError e) {
		}
	}
}
