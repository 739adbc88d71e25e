/*
 * Lists the files in a folder named after the app on external storage and shows them in a
 * staggered grid; tapping one opens it full screen. onCreateView fills the static arrDownload
 * before it builds the adapter, and the adapter keeps that same list, so a grid position is an
 * index into arrDownload. A spinner shows during the scan, and a message shows if the folder is
 * empty.
 */
package com.jalmelin.app.girlxinh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelin.app.girlxinh.base.BaseFragment;
import com.etsy.android.grid.StaggeredGridView;
import com.jalmelin.app.girlxinh.views.ScaleImage;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class GridDownloadFragment extends BaseFragment {

	/**
	 * Rebuilt as a new list on each onCreateView, so it reflects the folder as it was when the
	 * view was last created.
	 */
	public static ArrayList<File> arrDownload;
	private AdapterDownload homeAdapter = null;
	private StaggeredGridView gridTop;

	private RelativeLayout rlMessage;
	private TextView tvMessage;
	private ProgressBar progress;
	private File folderSaveFile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/*
		 * Get Image Download
		 */

		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		progress = (ProgressBar) rootView.findViewById(R.id.progressHome);
		progress.setVisibility(View.VISIBLE);
		rlMessage = (RelativeLayout) rootView.findViewById(R.id.rlMessage);
		rlMessage.setVisibility(View.GONE);
		tvMessage = (TextView) rootView.findViewById(R.id.tvMessage);
		tvMessage.setText(getResources().getString(R.string.messageEmptyDownload));
		getListImageDownload();
		// init grid
		gridTop = (StaggeredGridView) rootView.findViewById(R.id.gridTop);
		homeAdapter = new AdapterDownload(getActivity(), arrDownload);
		gridTop.setAdapter(homeAdapter);
		return rootView;
	}

	private void getListImageDownload() {
		try {
			arrDownload = new ArrayList<File>();
			// The folder is <external storage>/<app_name>.
			folderSaveFile = new File(Environment.getExternalStorageDirectory().getPath() + "/"
					+ getResources().getString(R.string.app_name));
			if (!folderSaveFile.exists())
				folderSaveFile.mkdirs();
			// File.list gives no guaranteed order, so grid positions follow whatever order the
			// file system returns.
			String[] listImageDownloaded = folderSaveFile.list();
			if (listImageDownloaded != null && listImageDownloaded.length > 0)
				for (String imgDownloaded : listImageDownloaded) {
					arrDownload.add(new File(folderSaveFile.getPath() + "/" + imgDownloaded));
				}
			// The spinner hides once the scan is done; the empty message shows only when no file
			// was found.
			progress.setVisibility(View.GONE);
			if (arrDownload.isEmpty()) {
				rlMessage.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Opens the downloaded image at the given position in full screen
	public void viewImage(int position) {
		try {
			Intent intent = new Intent(getActivity(), FullScreenDownloadActivity.class);
			// Sent as a string under IMAGE_POSITION; it is the file's index in arrDownload.
			intent.putExtra("IMAGE_POSITION", String.valueOf(position));
			changeActivity(intent, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class AdapterDownload extends BaseAdapter {
		private LayoutInflater inflate;
		private ArrayList<File> arrImage;
		private Context _context;

		public AdapterDownload(Context context, ArrayList<File> arrImage) {
			inflate = LayoutInflater.from(context);
			this.arrImage = arrImage;
			_context = context;
		}

		@Override
		public int getCount() {
			return arrImage != null ? arrImage.size() : 0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageHolder imgHolder;
			// Views are recycled, with the ScaleImage cached in an ImageHolder tag to skip
			// findViewById on reuse.
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.item_grid_download_page, parent, false);
				imgHolder = new ImageHolder();
				imgHolder.image = (ScaleImage) convertView.findViewById(R.id.item_list_home_image);
				convertView.setTag(imgHolder);
			} else {
				imgHolder = (ImageHolder) convertView.getTag();
			}
			// Loads the File directly, without Glide's default transformation.
			Glide.with(_context).load(arrImage.get(position)).dontTransform().into(imgHolder.image);
			// The listener is set again on every bind, so a recycled view opens the position it
			// now shows.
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
		}
	}
}
