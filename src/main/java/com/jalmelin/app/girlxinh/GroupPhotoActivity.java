/*
 * Shows one image category in a staggered grid and lets the user check images and download them.
 * The category is picked from GridTopHomeFragment.arrImageCategory by the index passed as the
 * IMAGE_POSITION string extra. The adapter reads arrImage and the showCheckBox flag on each bind,
 * so every button handler changes these first and then calls notifyDataSetChanged to redraw the
 * rows. Select all reveals the boxes and swaps the bar to download and uncheck. Download checks
 * network, then storage, before handing the checked URLs to DownLoadImageAsync, and tapping an
 * image opens FullScreenActivity.
 */
package com.jalmelin.app.girlxinh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelin.app.girlxinh.base.BaseActivity;
import com.etsy.android.grid.StaggeredGridView;
import com.jalmelin.app.girlxinh.model.Images;
import com.jalmelin.app.girlxinh.utils.DownLoadImageAsync;
import com.jalmelin.app.girlxinh.views.ScaleImage;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * @class : GroupPhotoActivity.java
 */
@SuppressLint("NewApi")
public class GroupPhotoActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btnDownload, btnSelectAll, btnUnchecked;
	private TextView tvTitle, tvNumPhoto;
	private LinearLayout llAds;
	/**
	 * Category index; stays 0 when the extra is absent, so the first category is shown.
	 */
	private int position;
	private ArrayList<Images> arrImage;
	private StaggeredGridView gridTop;
	/**
	 * Only controls whether row checkboxes are visible; the isChecked flags on the images are kept
	 * apart and survive while the boxes are hidden.
	 */
	boolean showCheckBox = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_photo);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvNumPhoto = (TextView) findViewById(R.id.tvNumPhoto);
		btnDownload = (Button) findViewById(R.id.btnDownload);
		btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
		btnUnchecked = (Button) findViewById(R.id.btnUnChecked);
		gridTop = (StaggeredGridView) findViewById(R.id.groupGridTop);

		arrImage = new ArrayList<Images>();
		// A non-numeric extra, an out-of-range index or any other failure is caught and printed,
		// leaving arrImage empty so the grid shows no cells.
		try {
			if (getIntent().getStringExtra("IMAGE_POSITION") != null) {
				position = Integer.parseInt(getIntent().getStringExtra(
						"IMAGE_POSITION"));
			}
			// Only the references are added, so isChecked changes made here land on the same
			// Images objects the category list holds.
			arrImage.addAll(0, GridTopHomeFragment.arrImageCategory.get(
					position).arrImages);
			tvTitle.setText(GridTopHomeFragment.arrImageCategory.get(position).title);
			tvNumPhoto.setText(GridTopHomeFragment.arrImageCategory.get(
					position).arrImages.size()
					+ " ảnh");
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnSelectAll.setOnClickListener(this);
		btnDownload.setOnClickListener(this);
		btnUnchecked.setOnClickListener(this);

		gridTop.setAdapter(new ImageAdapter(this));

		llAds = (LinearLayout) findViewById(R.id.llHomeAds);
		implementAdword(llAds);
	}

	/**
	 * Checks every image, e.g. all 12 of a 12-image category, before the redraw so each row binds
	 * with its box ticked and visible.
	 */
	private void onBtnSelectAllClick() {
		showCheckBox = true;
		for (int i = 0; i < arrImage.size(); i++) {
			arrImage.get(i).isChecked = true;
		}
		((ImageAdapter) gridTop.getAdapter()).notifyDataSetChanged();
		btnSelectAll.setVisibility(View.GONE);
		btnDownload.setVisibility(View.VISIBLE);
		btnUnchecked.setVisibility(View.VISIBLE);

	}

	/**
	 * Hides the boxes but leaves the isChecked flags as they are; a later Select all sets them all
	 * true again anyway.
	 */
	private void onBtnUncheckedClick() {
		showCheckBox = false;
		((ImageAdapter) gridTop.getAdapter()).notifyDataSetChanged();
		btnSelectAll.setVisibility(View.VISIBLE);
		btnDownload.setVisibility(View.GONE);
		btnUnchecked.setVisibility(View.GONE);

	}

	private void onBtnDownloadClick() {
		showCheckBox = false;
		// Network is tested before storage, so with no network the storage check never runs and
		// the network message is shown.
		if (isNetworkAvailable()) {
			if (isExternalStorageAvailable()) {
				// Collect the URLs of the checked images. If none are checked, only a toast is
				// shown, and the buttons and boxes stay for a selection.
				ArrayList<String> arrUrls = new ArrayList<String>();
				for (int i = 0; i < arrImage.size(); i++) {
					if (arrImage.get(i).isChecked) {
						arrUrls.add(arrImage.get(i).url);
					}
				}
				if (arrUrls.size() > 0) {
					// Receives only the checked URLs, e.g. 3 ticked of 10 gives a list of 3; the
					// flags stay set after the download starts.
					DownLoadImageAsync down = new DownLoadImageAsync(this);
					down.executeUrls(arrUrls);
					((ImageAdapter) gridTop.getAdapter()).notifyDataSetChanged();
					btnSelectAll.setVisibility(View.VISIBLE);
					btnDownload.setVisibility(View.GONE);
					btnUnchecked.setVisibility(View.GONE);
				} else {
					showCheckBox = true;
					showToast("Please select image!!", true);
				}
			} else {
				showAlertDialog(true, getResources().getString(R.string.messageStorageNotAvailable));
				((ImageAdapter) gridTop.getAdapter()).notifyDataSetChanged();
				btnSelectAll.setVisibility(View.VISIBLE);
				btnDownload.setVisibility(View.GONE);
				btnUnchecked.setVisibility(View.GONE);

			}
		} else {
			showAlertDialog(true, getResources().getString(R.string.messageNetworkError));
			((ImageAdapter) gridTop.getAdapter()).notifyDataSetChanged();
			btnSelectAll.setVisibility(View.VISIBLE);
			btnDownload.setVisibility(View.GONE);
			btnUnchecked.setVisibility(View.GONE);
		}
	}

	private class ImageAdapter extends BaseAdapter {
		private LayoutInflater inflate;
		private Context _context;

		ImageAdapter(Context context) {
			inflate = LayoutInflater.from(context);
			this._context = context;
		}

		@Override
		public int getCount() {
			// Guards the count so the grid shows nothing rather than failing if the list is
			// missing.
			return arrImage != null ? arrImage.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Rows read arrImage directly by position, so item lookup and ids are not used here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImageHolder imgHolder;
			// A new row gets its views found once and cached in a holder tag; a recycled row
			// reuses the cached holder.
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.item_grid_group_photo,
						parent, false);
				imgHolder = new ImageHolder();
				imgHolder.checkbox = (CheckBox) convertView
						.findViewById(R.id.cbImage);
				imgHolder.image = (ScaleImage) convertView
						.findViewById(R.id.item_list_home_image);
				convertView.setTag(imgHolder);
			} else {
				imgHolder = (ImageHolder) convertView.getTag();
			}
			// Checked state and visibility are set on every bind because a recycled row still
			// carries the previous image's state.
			imgHolder.checkbox.setChecked(arrImage.get(position).isChecked);
			if (showCheckBox) {
				imgHolder.checkbox.setVisibility(View.VISIBLE);
			} else {
				imgHolder.checkbox.setVisibility(View.INVISIBLE);
			}
			// A fresh listener per bind captures this call's final position, so a recycled row
			// always acts on the image it now shows.
			imgHolder.checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores the box's new state in the model, then redraws so the row keeps that
					// state when rebound.
					arrImage.get(position).isChecked = ((CheckBox) v)
							.isChecked();
					((ImageAdapter) gridTop.getAdapter())
							.notifyDataSetChanged();
				}
			});
			Glide.with(_context).load(arrImage.get(position).url).dontTransform().into(imgHolder.image);

			imgHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewImage(position);
				}
			});

			return convertView;
		}

		private class ImageHolder {
			ScaleImage image;
			private CheckBox checkbox;
		}
	}

	/**
	 * Sends the image's own id, not its grid position, as the IMAGE_POSITION extra.
	 */
	private void viewImage(int position) {
		Intent intent = new Intent(this, FullScreenActivity.class);
		intent.putExtra("IMAGE_POSITION", arrImage.get(position).id);
		changeActivity(intent, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSelectAll:
			onBtnSelectAllClick();
			break;
		case R.id.btnUnChecked:
			onBtnUncheckedClick();
			break;
		case R.id.btnDownload:
			onBtnDownloadClick();
			break;
		default:
			break;
		}
	}
}
