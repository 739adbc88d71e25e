/*
 * Shows a swipeable full-screen pager over every image of every loaded category. It has a top bar
 * that fades out after a few seconds and actions to download, share, set as wallpaper or mark as
 * favorite. The image list starts as the flattened image lists of
 * GridTopHomeFragment.arrImageCategory. Reaching the last page fetches the next server page on a
 * background thread, which posts each new image and category back through handlers to this pager's
 * adapter and to the home grid's adapter. Wallpaper and sharing both download the current page's
 * image into the shared bmap field through GetBitmap, and each consumer drops bmap afterwards.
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
import com.jalmelin.app.girlxinh.model.ImageCategory;
import com.jalmelin.app.girlxinh.model.Images;
import com.jalmelin.app.girlxinh.social.DialogListener;
import com.jalmelin.app.girlxinh.social.SocialAuthAdapter;
import com.jalmelin.app.girlxinh.social.SocialAuthError;
import com.jalmelin.app.girlxinh.social.SocialAuthListener;
import com.jalmelin.app.girlxinh.utils.BitmapUtils;
import com.jalmelin.app.girlxinh.utils.DownLoadImageAsync;
import com.jalmelin.app.girlxinh.utils.JSONParser;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class FullScreenActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	// The list that ImageAdapter pages over; the adapter keeps this same reference, so appends
	// here followed by notifyDataSetChanged show up as new pages.
	private ArrayList<Images> arrImage;
	private CustomViewPager pager;
	private ImageAdapter adapterFullscreen;
	private int position = 0;
	// Last bitmap downloaded by GetBitmap; written on its worker thread and set back to null by
	// whichever consumer (wallpaper, email or social upload) used it.
	private Bitmap bmap;
	private DataSQLiteManger dbManager;
	// Static so the static handler can reach it; assigned in onCreate.
	public static RelativeLayout rlBarTop;
	
	// Message what 1 shows the bar and restarts the TIME_VISIBLE countdown from now; what 2 hides
	// it; other values are ignored.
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
			}
		}
	};
	
	private LinearLayout llDownload,llShare,llSetWallPaper,llAddFavorite;
	private SocialAuthAdapter adapter;
	private Dialog shareDialog;
	// the share menu's fetch, which each share target waits for before it reads bmap
	private GetBitmap shareBitmap;
	public static boolean isShowingBar = false;
	// Milliseconds the top bar stays visible after lastPoint.
	static int TIME_VISIBLE = 3000;
	// Time the bar was last shown, taken from System.currentTimeMillis().
	static long lastPoint;
	
	// Hides the top bar once it has been visible for TIME_VISIBLE ms
	public Thread threadToggle = new Thread() {
		@Override
		public void run() {
			// Polls every 30 ms until onDestroy clears isRunning. Example: bar shown at t=0, so
			// the first poll at or after t=3000 sends message 2 and resets
			// TouchImageView.isClickImage.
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
	boolean isRunning = true;
	
	// Appends a category from the background loader to the home grid's list and refreshes its
	// adapter, so that list is changed through handler messages rather than directly from the
	// loader thread.
	private Handler updateAdapterHomeActivity = new Handler() {
		public void handleMessage(Message msg) {
			try {
				GridTopHomeFragment.arrImageCategory.add((ImageCategory) msg.obj);
				GridTopHomeFragment.homeAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// Appends one image from the loader to arrImage on the handler's thread, then refreshes the
	// pager so it gains a new page.
	private Handler updateAdapterFullScreen = new Handler() {
		public void handleMessage(Message msg) {
			try {
				arrImage.add((Images) msg.obj);
				adapterFullscreen.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// True while a page fetch is running; onPageSelected and the loader both check it so that only
	// one fetch runs at a time.
	private boolean isLoadMoreData;
	private String messageNetWorkError;
	private boolean isRunningThreadFullScreen;
	// Chooses CENTER_CROP in landscape and FIT_CENTER in portrait for each page's image.
	boolean isLandscape;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen);
		isStart=true;

		jsonParser = new JSONParser();
		messageNetWorkError = getResources().getString(
				R.string.messageNetworkError);
		 rlBarTop = (RelativeLayout) findViewById(R.id.rlBarTop);

		arrImage = new ArrayList<Images>();
		try {
			// The intent carries the position as a string; if it is missing or not a number, the
			// exception skips building arrImage, leaving an empty pager at position 0.
			position = Integer.parseInt(getIntent().getStringExtra(
					"IMAGE_POSITION"));
			// Concatenates all categories' images in order, so the position counts across
			// categories: categories of 3 and 2 images give pages 0-4, and the second category's
			// first image is page 3.
			for (ImageCategory imgCategory : GridTopHomeFragment.arrImageCategory) {
				arrImage.addAll(imgCategory.arrImages);
			}
		} catch (Exception e) {
		}

		pager = (CustomViewPager) findViewById(R.id.pager);
		adapterFullscreen = new ImageAdapter(FullScreenActivity.this, arrImage);
		pager.setAdapter(adapterFullscreen);
		pager.setCurrentItem(position);
		llDownload = (LinearLayout) findViewById(R.id.llDownload);
		llShare = (LinearLayout) findViewById(R.id.llShare);
		llSetWallPaper = (LinearLayout) findViewById(R.id.llSetWallPaper);
		llAddFavorite=(LinearLayout)findViewById(R.id.llAddFavorite);
		dbManager = new DataSQLiteManger(this);

		llDownload.setOnClickListener(this);
		llShare.setOnClickListener(this);
		llSetWallPaper.setOnClickListener(this);
		llAddFavorite.setOnClickListener(this);

		// Alpha 50 out of 255 keeps the bar background mostly transparent.
		rlBarTop.getBackground().setAlpha(50);
		rlBarTop.setVisibility(View.VISIBLE);
		// Starts the bar visible with a fresh timestamp, so threadToggle hides it TIME_VISIBLE ms
		// after launch.
		isShowingBar=true;
		lastPoint=System.currentTimeMillis();

		threadToggle.start();
		initSocial();
		pager.setOnPageChangeListener(this);
		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		llAds=(LinearLayout)findViewById(R.id.fullScreen_llAds);
		implementAdword(llAds);
	}

	private void setAsWallPaper() {
		if (isNetworkAvailable()) {
			// Passing true makes GetBitmap show a progress dialog and apply the downloaded bitmap
			// as wallpaper in onPostExecute.
			new GetBitmap(FullScreenActivity.this, true).execute();
		} else {
			showAlertDialog(true, messageNetWorkError);
		}
	}

	private void downloadImage() {
		if (isNetworkAvailable()) {
			if (isExternalStorageAvailable()) {
				DownLoadImageAsync download = new DownLoadImageAsync(
						FullScreenActivity.this);
				// Downloads the page currently on screen, not the one the activity opened at.
				download.executeUrl(arrImage.get(pager.getCurrentItem()).url);
			} else {
				showAlertDialog(true,
						getResources().getString(
								R.string.messageStorageNotAvailable));
			}
		} else {
			showAlertDialog(true, messageNetWorkError);
		}
	}

	private int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	// Fetches the next server page for GridTopHomeFragment.page and builds an ImageCategory and
	// its Images from each JSON item. It hands them to the main thread through the two update
	// handlers.
	public void getLinkByPage() {
		if (isNetworkAvailable()) {
			isRunningThreadFullScreen = true;
			new Thread() {
				public void run() {
					// The finally block clears isRunningThreadFullScreen, so the loop body runs
					// once per call.
					while (isRunningThreadFullScreen) {
						try {
							// Guards against a second fetch; the flag is cleared on success, on a
							// null response and on any exception, so later page selections can
							// retry.
							if (!isLoadMoreData) {
								isLoadMoreData = true;
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("page",
										GridTopHomeFragment.page + ""));
								JSONObject json = jsonParser.makeHttpRequest(
										"http://gallery.example/getItemsByPage",
										"POST", params);
								if (json != null) {
									JSONArray arrayJson = json
											.getJSONArray("data");
									for (int i = 0; i < arrayJson.length(); i++) {
										Message msgHomeActivity = new Message();
										JSONObject jsonObj = arrayJson
												.getJSONObject(i);
										ImageCategory image = new ImageCategory();
										image.suffixUrl = jsonObj
												.getString("image");
										image.idInWeb = jsonObj
												.getString("id_in_web");
										image.title = jsonObj
												.getString("title");
										image.url = "http://gallery.example/images/1/"
												+ image.idInWeb
												+ "/"
												+ jsonObj.getString("image");
										image.numberPhoto = jsonObj
												.getString("num_photo");
										// Ids are running counters shared with the home grid. With
										// posCategory 10 and num_photo 3, the category id is "10",
										// its images get ids "10", "11" and "12", and posCategory
										// becomes 13.
										image.idCategory = GridTopHomeFragment.posCategory
												+ "";
										GridTopHomeFragment.posImage = GridTopHomeFragment.posCategory;
										String urls = jsonObj
												.getString("images");
										if (Integer
												.parseInt(jsonObj
														.getString("num_photo")) > 1) {
											// The images field lists file names separated by |,
											// escaped because split takes a regex; "a.jpg|b.jpg"
											// gives two URLs under the item's id_in_web folder.
											String imageUrls[] = urls
													.split("\\|");
											for (int j = 0; j < imageUrls.length; j++) {
												Message msgFullScreen = new Message();
												Images img = new Images();
												img.id = GridTopHomeFragment.posImage
														+ "";
												img.url = "http://gallery.example/images/1/"
														+ image.idInWeb
														+ "/"
														+ imageUrls[j];
												try {
													// Marks the image as favorite when its full URL is
													// already in the favorites list.
													if (GridTopHomeFragment.arrFavorite != null)
														img.isFavorite = GridTopHomeFragment.arrFavorite
																.contains(img.url);
												} catch (Exception e) {
													e.printStackTrace();
												}
												msgFullScreen.obj = img;
												updateAdapterFullScreen
														.sendMessage(msgFullScreen);
												image.arrImages.add(img);
												GridTopHomeFragment.posImage++;
											}
										} else {
											// With one photo the images field is a single file
											// name, used as is; posImage is not advanced here, but
											// posCategory still grows by num_photo.
											Message msgFullScreen = new Message();
											Images img = new Images();
											img.id = GridTopHomeFragment.posImage
													+ "";
											img.url = "http://gallery.example/images/1/"
													+ image.idInWeb
													+ "/"
													+ urls;
											try {
												if (GridTopHomeFragment.arrFavorite != null)
													img.isFavorite = GridTopHomeFragment.arrFavorite
															.contains(img.url);
											} catch (Exception e) {
												e.printStackTrace();
											}
											msgFullScreen.obj = img;
											updateAdapterFullScreen
													.sendMessage(msgFullScreen);
											image.arrImages.add(img);
										}

										msgHomeActivity.obj = image;
										updateAdapterHomeActivity
												.sendMessage(msgHomeActivity);
										GridTopHomeFragment.posCategory += Integer
												.parseInt(jsonObj
														.getString("num_photo"));
									}
									// Advances the page only after the whole array is handled, so
									// a failure partway through leaves page unchanged and the next
									// call asks for the same page again.
									GridTopHomeFragment.page++;
									isLoadMoreData = false;
								} else {
									isLoadMoreData = false;
									handlerServerMaintain.sendEmptyMessage(1);
								}
							}
						} catch (Exception e) {
							isLoadMoreData = false;
							e.printStackTrace();
						} finally {
							isRunningThreadFullScreen = false;
						}

					}
				};
			}.start();
		} else {
			showToast(
					getResources().getString(R.string.messageNetworkError),
					false);
		}
	}

	// Shows the server-maintenance alert from the handler's thread, since the loader thread may
	// not touch views.
	private Handler handlerServerMaintain = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				showAlertDialog(false, getResources().getString(R.string.messageServerMaintain));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	// Does nothing if the image is already a favorite. Otherwise it stores the image URL in the
	// favorites table and in GridTopHomeFragment.arrFavorite, keeping the in-memory list in step
	// with the database, then refreshes the pager.
	public void addImageToFavorite() {
		try {
			Images img = arrImage.get(pager.getCurrentItem());
			if (!img.isFavorite) {
				// The database is opened only around the insert and closed right after it.
				dbManager.open();
				img.isFavorite = true;
				DataSQLiteManger.DBTableFavorite.addFavorite(img.url);
				GridTopHomeFragment.arrFavorite.add(img.url);
				dbManager.close();
				adapterFullscreen.notifyDataSetChanged();
				showToast("Add to My Favorite!!", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initSocial() {
		// ResponseListener receives the provider's completion and then uploads bmap.
		adapter = new SocialAuthAdapter(new ResponseListener());
		adapter.addProvider(SocialAuthAdapter.Provider.FACEBOOK);
		adapter.addProvider(SocialAuthAdapter.Provider.TWITTER);
	}

	private void showShareMenu() {
		if (isNetworkAvailable()) {
			try {
				// Only loads bmap. The share targets below wait for it when the user picks one.
				GetBitmap set = new GetBitmap(FullScreenActivity.this, false);
				set.execute();
				shareBitmap = set;
				// The dialog is built and wired once, then reused on later taps; a new bitmap
				// download still starts on every tap.
				if (shareDialog == null) {
					shareDialog = new Dialog(this);
					shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					shareDialog.setContentView(R.layout.menu_share);
					adapter.enable(
							shareDialog.findViewById(R.id.llShareToFacebook),
							0);
					adapter.enable(
							shareDialog.findViewById(R.id.llShareToTwitter),
							1);
					// The email row routes back to onClick, which calls shareToEmail.
					shareDialog.findViewById(R.id.llShareToEmail)
							.setOnClickListener(this);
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

	// Saves the downloaded bitmap to a file in the public DCIM folder and exposes it through the
	// app's FileProvider. It then opens a chooser to attach the file to a mail. Any failure shows
	// a toast, and the share dialog is dismissed either way.
	private void shareToEmail() {
		try {
			// SEND carries the attachment, which SENDTO may drop; the mailto selector offers mail
			// apps alone.
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"beautiful-girl.jpg");
			// Blocks until the GetBitmap started by showShareMenu finishes, so bmap holds its
			// result.
			shareBitmap.get();
			if (bmap != null) {
				// The file is written only when a bitmap was downloaded.
				BitmapUtils.writeBitmapToFile(bmap, file);
			}
			// a content Uri, which the mail app may read; a file:// Uri may not leave the app
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
			emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
			emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(emailIntent, "Chooser Title"));
		} catch (Exception e) {
			showToast("Share image failed, please try again later!!", false);
		} finally {
			// Drops the reference; the next share or wallpaper action downloads the image again.
			if (bmap != null)
				bmap = null;
		}

		shareDialog.dismiss();
	}

	// Downloads the current page's image into bmap off the main thread. With isSetWallPaper it
	// also shows a progress dialog first and sets the wallpaper afterwards; without it, it only
	// fills bmap for the share targets, which wait on get().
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
				// This static call turns off redirects for every HttpURLConnection in the process,
				// so a redirected image gives a non-200 HEAD response and is not downloaded.
				HttpURLConnection.setFollowRedirects(false);

				URL url = new URL(arrImage.get(pager.getCurrentItem()).url);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				// A HEAD request checks that the URL answers 200 before the body is fetched by the
				// separate openStream GET below; on any other code bmap is left as it was.
				con.setRequestMethod("HEAD");
				if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
					con.connect();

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
					WallpaperManager m = WallpaperManager.getInstance(_context);
					// Trims the image to a height of at most 90% of its width, then scales it to
					// screen height. Example: 1000x1200 gives hNew 900 and a crop starting 50 px
					// down ((1200-900)/6) that keeps rows 50-949. On a 1920 px tall screen the
					// final bitmap is 2133x1920 (1920*1000/900).
					int w=bmap.getWidth();
					int h=bmap.getHeight();
					int hNew=w*9/10;
					if(hNew<h){
						// The crop takes one sixth of the excess from the top and the rest from
						// the bottom, keeping the upper part of the picture.
						bmap=Bitmap.createBitmap(bmap, 0, (h-hNew)/6, w, hNew);
						h=hNew;
					}
					
					// Width follows from the kept aspect ratio, so the image is not stretched.
					int height=getScreenHeight();
					int width= (height*w)/h;
					
					bmap=Bitmap.createScaledBitmap(bmap, width, height, true);
					m.setBitmap(bmap);
					showToast(getResources().getString(
							R.string.setWallPaperSuccess), false);
				} catch (Exception e) {
					showToast(getResources().getString(
							R.string.setWallPaperFailed), false);
					e.printStackTrace();
				} finally {
					// dialog exists here because onPreExecute created it under the same
					// isSetWallPaper condition.
					dialog.dismiss();
					if (bmap != null)
						bmap = null;
				}
			}
		}

	}

	// Handles the social provider dialog. Only completion acts, by waiting for the share download
	// and uploading it; errors, cancel and back do nothing.
	private final class ResponseListener implements DialogListener {

		@Override
		public void onComplete(Bundle values) {
			shareDialog.dismiss();
			try {
				shareBitmap.get();
				// Uploads bmap as "shared.jpg" at quality 100 with a message formatted with the
				// app's package name; MessageListener reports the result.
				adapter.uploadImageAsync(getResources().getString(
						R.string.msgContentShareDefault,
						getApplicationContext().getPackageName()),
						"shared.jpg", bmap, 100,
						new MessageListener());
			} catch (Exception e) {
				showToast("Share image failed, please try again later!!", false);
			} finally {
				if (bmap != null)
					bmap = null;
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

	// Turns the upload's HTTP status into a toast: 200, 201 and 204 count as success, and any
	// other code as failure.
	private final class MessageListener implements SocialAuthListener<Integer> {

		@Override
		public void onExecute(Integer t) {
			if (t == HttpURLConnection.HTTP_OK || t == HttpURLConnection.HTTP_CREATED
					|| t == HttpURLConnection.HTTP_NO_CONTENT)
				showToast("Share Image Success!!", false);
			else
				showToast("Share image failed, please try again later!!", false);
		}

		@Override
		public void onError(SocialAuthError e) {
		}
	}

	// Routes taps from the bottom bar and from the share dialog's email row by view id; other ids
	// are ignored.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llDownload:
			downloadImage();
			break;
		case R.id.llSetWallPaper:
			setAsWallPaper();
			break;
		case R.id.llShare:
			showShareMenu();
			break;
		case R.id.llShareToEmail:
			shareToEmail();
			break;
		case R.id.llAddFavorite:
			addImageToFavorite();
			break;
		}
	}

	/**
	 * ********************************************************************************
	 * Adapter Class
	 ***********************************************************************************
	 */

	private class ImageAdapter extends PagerAdapter {
		/**
		 * The same list object as the activity's arrImage, so appends through
		 * updateAdapterFullScreen become new pages after notifyDataSetChanged.
		 */
		private ArrayList<Images> arrImage;
		private LayoutInflater inflater;
		private Context _context;

		public ImageAdapter(Context context, ArrayList<Images> arrImage) {
			_context = context;
			inflater = LayoutInflater.from(context);
			this.arrImage = arrImage;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return arrImage != null ? arrImage.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated without attaching and added to the container below, because the pager
			// expects instantiateItem to add the page itself and return the object that identifies
			// it.
			View imagePager = inflater.inflate(R.layout.item_image_pager, view,
					false);
			TouchImageView image = (TouchImageView) imagePager
					.findViewById(R.id.image);
			image.setScaleType(isLandscape ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER );
			final ProgressBar progressbar = (ProgressBar) imagePager.findViewById(R.id.progress);
				// The spinner shows until Glide delivers the image; on a load error it stays
				// visible over the error drawable.
				progressbar.setVisibility(View.VISIBLE);
			
			Glide.with(_context).load(arrImage.get(position).url)
					.placeholder(R.drawable.loading)
					.error(R.drawable.loading)
					.listener(new RequestListener<String, GlideDrawable>() {
						@Override
						public boolean onException(Exception e, String model,
								Target<GlideDrawable> target,
								boolean isFirstResource) {
							progressbar.setVisibility(View.VISIBLE);
							// Returning false lets Glide still set the placeholder, error or
							// loaded drawable on the view.
							return false;
						}
						@Override
						public boolean onResourceReady(GlideDrawable resource,
								String model, Target<GlideDrawable> target,
								boolean isFromMemoryCache,
								boolean isFirstResource) {
							progressbar.setVisibility(View.GONE);
							return false;
						}
					})
					.into(image);
			// The tag lets scaleTypeHandler find the current page's view by position.
			image.setTag("image" + position);
			view.addView(imagePager);
			return imagePager;

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object returned by instantiateItem is the page view itself, so identity is plain
			// equality.
			return view.equals(object);
		}

	}

	private boolean isStart;
	private LinearLayout llAds;
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if(isStart){
			isStart=false;
		}
		
	}

	@Override
	public void onPageSelected(int position) {
		// Selecting the last page starts a fetch of the next server page, unless one is already
		// running.
		if (position == adapterFullscreen.getCount() - 1 && !isLoadMoreData)
			getLinkByPage();
		// Posted as a message, so the scale type is applied after the current page change has been
		// handled.
		scaleTypeHandler.sendEmptyMessage(1);
	}

	// Reapplies the scale type of the current page for the orientation
	private Handler scaleTypeHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Finds the view by the tag set in instantiateItem; if that page has not been
				// created yet, the lookup returns null and the exception is caught.
				TouchImageView img=(TouchImageView)pager.findViewWithTag("image"+pager.getCurrentItem());
				
				img.setScaleType(isLandscape ? ImageView.ScaleType.CENTER_CROP: ImageView.ScaleType.FIT_CENTER);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onDestroy() {
		// Ends threadToggle's loop within one 30 ms poll.
		isRunning = false;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Recomputes the orientation and reapplies the matching scale type to the page on screen;
		// other pages pick it up when they are next instantiated.
		isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		scaleTypeHandler.sendEmptyMessage(1);
		super.onConfigurationChanged(newConfig);
	}

}
