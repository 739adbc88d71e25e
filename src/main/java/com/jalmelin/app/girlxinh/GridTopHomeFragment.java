/*
 * Pulls pages of image groups from a gallery service on background threads and shows each group's
 * cover image in a staggered grid, loading another page when the user scrolls to the end.
 * loadFirstPage fetches a page when the fragment is created or refreshed, and getLinkByPage
 * fetches the next one when onScroll sees the last item. Each JSON entry becomes an ImageCategory
 * holding its Images, each marked favorite if its URL is in arrFavorite. Each group is handed to
 * displayViewHome, which appends it to arrImageCategory and notifies the adapter. The flags
 * isRunning, isRunningThreadHome and isLoadMoreData keep onScroll from starting a load while
 * another runs.
 */
package com.jalmelin.app.girlxinh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelin.app.girlxinh.base.BaseFragment;
import com.jalmelin.app.girlxinh.db.DataSQLiteManger;
import com.etsy.android.grid.StaggeredGridView;
import com.jalmelin.app.girlxinh.model.ImageCategory;
import com.jalmelin.app.girlxinh.model.Images;
import com.jalmelin.app.girlxinh.utils.JSONParser;
import com.jalmelin.app.girlxinh.views.ScaleImage;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class GridTopHomeFragment extends BaseFragment implements AbsListView.OnScrollListener {

	// Next page to request, advanced only after a page's whole data array has been parsed.
	public static int page;
	// Keeps onScroll from starting a second load while one is running. It is cleared when the page
	// has parsed or failed, so the next scroll asks again.
	private boolean isLoadMoreData;

	// Filled only by displayViewHome, one group per message, and read by the adapter and viewImage
	// by grid position.
	public static ArrayList<ImageCategory> arrImageCategory;
	public static ArrayList<String> arrFavorite;
	private Random mRandom;
	// posCategory is the running photo count across all parsed groups, which is the first image
	// index of the next group, and posImage walks through that group's images. Example: groups of
	// 3 and then 1 photo get idCategory 0 (images 0, 1, 2) and 3 (image 3), leaving posCategory at
	// 4.
	public static int posImage;
	public static int posCategory;
	// True from just before loadFirstPage's thread starts until its finally block runs.
	private boolean isRunning;
	private DataSQLiteManger dbManager;

	private ProgressBar progress;
	private RelativeLayout rlMessage;
	private Button btnRefresh;

	private TextView tvMessage;

	private StaggeredGridView gridTop;
	public static AdapterGridHome homeAdapter = null;

	// Worker threads post here to hide the progress bar, because the message is handled on the
	// Looper the Handler was built on, not on the sender's thread.
	private Handler unDisplayProgressBar = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				progress.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	// Appending on the handler's thread keeps arrImageCategory and the adapter changing on one
	// thread. Any exception here is silently dropped.
	private Handler displayViewHome = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				arrImageCategory.add((ImageCategory) msg.obj);
				homeAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	};

	// True from just before getLinkByPage's thread starts until its finally block or viewImage
	// clears it.
	private boolean isRunningThreadHome;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container,
				false);

		progress = (ProgressBar) rootView.findViewById(R.id.progressHome);
		progress.setVisibility(View.VISIBLE);

		rlMessage = (RelativeLayout) rootView.findViewById(R.id.rlMessage);
		tvMessage = (TextView) rootView.findViewById(R.id.tvMessage);
		tvMessage.setText(getResources().getString(
				R.string.messageTextViewTopPage));
		btnRefresh = (Button) rootView.findViewById(R.id.btnRefresh);

		rlMessage.setVisibility(View.GONE);

		// Refresh asks again for the current value of page.
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadFirstPage();
			}
		});
		jsonParser = new JSONParser();
		mRandom = new Random();
		arrImageCategory = new ArrayList<ImageCategory>();
		posCategory = 0;
		posImage = 0;
		// nextInt(200) gives a starting page from 0 to 199.
		page = mRandom.nextInt(200);

		gridTop = (StaggeredGridView) rootView.findViewById(R.id.gridTop);
		homeAdapter = new AdapterGridHome(getActivity(), arrImageCategory);
		gridTop.setAdapter(homeAdapter);
		gridTop.setOnScrollListener(this);

		// Favorites are read before the first load so that parsed images can be marked by URL.
		dbManager = new DataSQLiteManger(getActivity());
		dbManager.open();
		arrFavorite = DataSQLiteManger.DBTableFavorite.getAllImages();
		dbManager.close();
		if (arrFavorite == null) {
			arrFavorite = new ArrayList<String>();
		}

		// Called after the adapter is set, because displayViewHome notifies homeAdapter.
		loadFirstPage();
		return rootView;
	}

	// The finally block clears isRunning, so the loop body runs at most once. The progress bar shows
	// while it runs and is hidden whatever the outcome. Without a network, the message and the
	// refresh button are shown instead.
	private void loadFirstPage() {
		if (isNetworkAvailable()) {
			rlMessage.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			isRunning = true;
			Thread t = new Thread() {
				@Override
				public void run() {
					while (isRunning) {
						try {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							// The page number is sent as a string form field.
							params.add(new BasicNameValuePair("page", page + ""));
							JSONObject json = jsonParser
									.makeHttpRequest(
											"http://gallery.example/getItemsByPage",
											"POST", params);
							if (json != null) {
								// A missing "data" key or a bad field throws and is caught below.
								// Groups already posted stay in the grid, and page is not
								// advanced.
								JSONArray arrayJson = json.getJSONArray("data");
								for (int i = 0; i < arrayJson.length(); i++) {
									JSONObject jsonObj = arrayJson
											.getJSONObject(i);
									ImageCategory image = new ImageCategory();
									image.suffixUrl = jsonObj
											.getString("image");
									image.idInWeb = jsonObj
											.getString("id_in_web");
									image.title = jsonObj.getString("title");
									image.url = "http://gallery.example/images/1/"
											+ image.idInWeb
											+ "/"
											+ jsonObj.getString("image");
									image.numberPhoto = jsonObj
											.getString("num_photo");
									// The group's id is the running index of its first image.
									image.idCategory = posCategory + "";
									posImage = posCategory;
									String urls = jsonObj.getString("images");

									// several photos arrive as one '|'-separated list
									if (Integer.parseInt(jsonObj
											.getString("num_photo")) > 1) {
										// split takes a regex, so the pipe is escaped. For example
										// "a.jpg|b.jpg" becomes two URLs with ids posImage and
										// posImage+1.
										String[] imageUrls = urls.split("\\|");
										for (int j = 0; j < imageUrls.length; j++) {
											Images img = new Images();
											img.id = posImage + "";
											img.url = "http://gallery.example/images/1/"
													+ image.idInWeb
													+ "/" + imageUrls[j];
											try {
												// A photo counts as favorite only on an exact URL
												// string match with a stored entry.
												if (arrFavorite != null) {
													img.isFavorite = arrFavorite
															.contains(img.url);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											image.arrImages.add(img);
											posImage++;
										}
									} else {
										Images img = new Images();
										img.id = posImage + "";
										img.url = "http://gallery.example/images/1/"
												+ image.idInWeb
												+ "/"
												+ urls;
										try {
											if (arrFavorite != null) {
												img.isFavorite = arrFavorite
														.contains(img.url);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										image.arrImages.add(img);
									}
									// One message per group, so covers appear as each entry is
									// parsed rather than after the whole page.
									Message msg = new Message();
									msg.obj = image;
									displayViewHome.sendMessage(msg);
									// Advanced by the num_photo value, not by the number of URLs
									// split out.
									posCategory += Integer.parseInt(jsonObj
											.getString("num_photo"));
								}
								page++;
							} else {
								// A null response shows the server maintenance dialog, and page
								// stays the same.
								handlerServerMaintain.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							isRunning = false;
							// Runs after success, failure or exception, so the progress bar is
							// always hidden.
							unDisplayProgressBar.sendEmptyMessage(1);
						}
					}
				}
			};
			t.start();
		} else {
			// With no network, the message and refresh button are shown and no thread starts.
			rlMessage.setVisibility(View.VISIBLE);
			btnRefresh.setVisibility(View.VISIBLE);
		}
	}

	public class AdapterGridHome extends BaseAdapter {

		private LayoutInflater inflate;
		private ArrayList<ImageCategory> arrImage;
		private Context _context;

		public AdapterGridHome(Context context,
				ArrayList<ImageCategory> arrImage) {
			inflate = LayoutInflater.from(context);
			this.arrImage = arrImage;
			_context = context;
		}

		@Override
		public int getCount() {
			return (arrImage != null) ? arrImage.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = convertView;
			ImageCategory mImageCategory = arrImage.get(position);
			ViewHolder holder;
			if (view == null) {
				view = inflate.inflate(R.layout.item_grid_home_page, parent,
						false);
				holder = new ViewHolder();
				holder.image = (ScaleImage) view
						.findViewById(R.id.item_list_home_image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// The view is recycled, so the image and click listener are reset for each position.
			Glide.with(_context).load(mImageCategory.url).dontTransform()
					.into(holder.image);
			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					viewImage(position);
				}
			});

			return view;
		}

		private class ViewHolder {
			ScaleImage image;
		}
	}

	// Loads the next page for endless scrolling, parsing it the same way as loadFirstPage. Its
	// finally block clears isRunningThreadHome, so each call fetches at most one page.
	public void getLinkByPage() {
		if (isNetworkAvailable()) {
			isRunningThreadHome = true;
			Thread t = new Thread() {
				@Override
				public void run() {
					while (isRunningThreadHome) {
						try {
							if (!isLoadMoreData) {
								// Set before the request so onScroll sees a load in progress.
								isLoadMoreData = true;
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("page", page
										+ ""));
								JSONObject json = jsonParser
										.makeHttpRequest(
												"http://gallery.example/getItemsByPage",
												"POST", params);
								if (json != null) {
									JSONArray arrayJson = json
											.getJSONArray("data");
									for (int i = 0; i < arrayJson.length(); i++) {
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
										image.idCategory = posCategory + "";
										posImage = posCategory;
										String urls = jsonObj
												.getString("images");

										if (Integer.parseInt(jsonObj
												.getString("num_photo")) > 1) {
											String[] imageUrls = urls
													.split("\\|");
											for (int j = 0; j < imageUrls.length; j++) {
												Images img = new Images();
												img.id = posImage + "";
												img.url = "http://gallery.example/images/1/"
														+ image.idInWeb
														+ "/" + imageUrls[j];
												try {
													if (arrFavorite != null) {
														img.isFavorite = arrFavorite
																.contains(img.url);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												image.arrImages.add(img);
												posImage++;
											}
										} else {
											Images img = new Images();
											img.id = posImage + "";
											img.url = "http://gallery.example/images/1/"
													+ image.idInWeb
													+ "/"
													+ urls;
											try {
												if (arrFavorite != null) {
													img.isFavorite = arrFavorite
															.contains(img.url);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											image.arrImages.add(img);
										}
										Message msg = new Message();
										msg.obj = image;
										displayViewHome.sendMessage(msg);
										posCategory += Integer.parseInt(jsonObj
												.getString("num_photo"));
									}
									page++;
									// Cleared only after the whole page is parsed, which lets the
									// next scroll ask for the following page.
									isLoadMoreData = false;
								} else {
									isLoadMoreData = false;
									handlerServerMaintain.sendEmptyMessage(1);
								}
							}
						} catch (Exception e) {
							// only the load that set the flag can throw
							isLoadMoreData = false;
							e.printStackTrace();
						} finally {
							// Ends the loop after one pass whatever happened.
							isRunningThreadHome = false;
						}
					}
				}
			};
			t.start();
		} else {
			// With no network only a toast shows, and every flag stays clear, so the next scroll
			// to the end tries again.
			showToast(getResources().getString(R.string.messageNetworkError),
					true);
		}
	}

	public void viewImage(int position) {
		// Does nothing unless the group has both an id and a photo count.
		if (!TextUtils.isEmpty(arrImageCategory.get(position).idCategory)
				&& !TextUtils.isEmpty(arrImageCategory.get(position).numberPhoto)) {

			int pos = 0;
			int numPhoto = 0;
			// If either value fails to parse it stays 0, which leads to FullScreenActivity with
			// index "0".
			try {
				pos = Integer.parseInt(arrImageCategory.get(position)
						.idCategory);
				numPhoto = Integer.parseInt(arrImageCategory.get(position)
						.numberPhoto);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent;
			// A multi-photo group opens GroupPhotoActivity with its grid position, and a single
			// photo opens FullScreenActivity with its running image index. Example: the group at
			// position 1 with idCategory "3" and one photo sends "3".
			if (numPhoto > 1) {
				intent = new Intent(getActivity(), GroupPhotoActivity.class);
				intent.putExtra("IMAGE_POSITION", position + "");
			} else {
				intent = new Intent(getActivity(), FullScreenActivity.class);
				intent.putExtra("IMAGE_POSITION", pos + "");
			}
			// Clears the flag before leaving so onScroll is not blocked on return.
			isRunningThreadHome = false;
			changeActivity(intent, false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// isRunning and isRunningThreadHome are set on this thread before their load starts, so a
		// scroll during a load starts no second fetch of the same page.
		if (!isLoadMoreData && !isRunning && !isRunningThreadHome) {
			// Example: first 10, visible 6, total 16 gives 16, which is at least 16, so a load
			// starts. The check lastInScreen > 1 keeps an empty or one-item grid from triggering
			// loads.
			int lastInScreen = firstVisibleItem + visibleItemCount;
			if ((lastInScreen > 1) && (lastInScreen >= totalItemCount)) {
				getLinkByPage();
			}
		}
	}

	// Adds each image of the group not yet marked favorite to the table and to arrFavorite, then
	// marks it, so repeat calls add no duplicates. The toast shows even when every image was
	// already a favorite, but not for an empty group.
	public void addImageCategoryToFavorite(ImageCategory imgCategory) {
		try {
			if (!imgCategory.arrImages.isEmpty()) {
				dbManager.open();
				for (Images imgFavorite : imgCategory.arrImages) {
					if (!imgFavorite.isFavorite) {
						imgFavorite.isFavorite = true;
						DataSQLiteManger.DBTableFavorite
								.addFavorite(imgFavorite.url);
						arrFavorite.add(imgFavorite.url);
					}
				}
				dbManager.close();

				showToast("Add to My Favorite!!", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Shows the maintenance dialog on the handler's thread when a request returns null.
	private Handler handlerServerMaintain = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				showAlertDialog(false, getResources().getString(R.string.messageServerMaintain));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// Required by OnScrollListener; loading is driven only by onScroll.
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
