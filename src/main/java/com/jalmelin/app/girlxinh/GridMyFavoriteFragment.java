/*
 * Shows the user's saved favorite images in a staggered grid and lets them open or remove each
 * one. onCreateView reads every stored URL from the favorite table into the static arrFavorite
 * list, and the adapter is given that same list object. Removing a URL from arrFavorite and then
 * calling notifyDataSetChanged is therefore enough to update the grid. The empty-list message is
 * checked at creation, after each delete and again on resume.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelin.app.girlxinh.base.BaseFragment;
import com.jalmelin.app.girlxinh.db.DataSQLiteManger;
import com.etsy.android.grid.StaggeredGridView;
import com.jalmelin.app.girlxinh.views.ScaleImage;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class GridMyFavoriteFragment extends BaseFragment {

	/**
	 * Static, and it is the very list the adapter draws from, so any change to it changes what the
	 * grid shows.
	 */
	public static ArrayList<String> arrFavorite;

	private DataSQLiteManger dbManager;
	private ProgressBar progress;
	private RelativeLayout rlMessage;
	private TextView tvMessage;

	private StaggeredGridView gridTop;
	public static AdapterFavorite homeAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container,
				false);

		progress = (ProgressBar) rootView.findViewById(R.id.progressHome);
		progress.setVisibility(View.VISIBLE);

		rlMessage = (RelativeLayout) rootView.findViewById(R.id.rlMessage);
		rlMessage.setVisibility(View.GONE);

		tvMessage = (TextView) rootView.findViewById(R.id.tvMessage);
		tvMessage.setText(getResources().getString(
				R.string.messageEmptyFavorite));

		// The database is opened only for the read and closed right after, and
		// deleteImageFromFavorite reopens it the same way.
		dbManager = new DataSQLiteManger(getActivity());
		dbManager.open();
		arrFavorite = DataSQLiteManger.DBTableFavorite.getAllImages();
		dbManager.close();
		// A null result becomes an empty list, so the isEmpty checks and the adapter can rely on a
		// non-null list.
		if (arrFavorite == null) {
			arrFavorite = new ArrayList<String>();
		}
		if (arrFavorite.isEmpty()) {
			rlMessage.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		} else {
			progress.setVisibility(View.GONE);
		}
		gridTop = (StaggeredGridView) rootView.findViewById(R.id.gridTop);
		homeAdapter = new AdapterFavorite(getActivity(), arrFavorite);
		gridTop.setAdapter(homeAdapter);

		return rootView;
	}

	public class AdapterFavorite extends BaseAdapter {

		private LayoutInflater inflate;
		private ArrayList<String> arrImage;
		private Context _context;

		public AdapterFavorite(Context context, ArrayList<String> arrImage) {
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

			// Row views are looked up once when a row is inflated and kept in the tag, so a
			// recycled row skips findViewById.
			ImageHolder imgHolder;
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.item_grid_favorite_page,
						parent, false);

				imgHolder = new ImageHolder();

				imgHolder.image = (ScaleImage) convertView
						.findViewById(R.id.item_list_home_image);
				imgHolder.btnFavorite = (Button) convertView
						.findViewById(R.id.item_list_home_btnDeleteFavorite);

				convertView.setTag(imgHolder);

			} else {
				imgHolder = (ImageHolder) convertView.getTag();
			}

			// Rows are recycled, so the image and both listeners are set on every call, which
			// makes a reused row act for its new position.
			Glide.with(_context).load(arrImage.get(position)).dontTransform()
					.into(imgHolder.image);
			imgHolder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					viewImage(position);
				}
			});

			imgHolder.btnFavorite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The URL is read from arrFavorite when the button is clicked, not when the
					// row was bound.
					deleteImageFromFavorite(arrFavorite.get(position));
				}
			});

			return convertView;
		}

		private class ImageHolder {
			Button btnFavorite;
			ScaleImage image;
		}
	}

	public void viewImage(int position) {
		try {
			Intent intent = new Intent(getActivity(),
					FullScreenMyFavoriteActivity.class);
			// The position is sent as a String, not an int.
			intent.putExtra("IMAGE_POSITION", position + "");
			changeActivity(intent, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the row from the table and then the same URL from the list. It is the list removal
	 * that the grid shows after notifyDataSetChanged.
	 */
	private void deleteImageFromFavorite(String _url) {

		try {
			dbManager.open();
			DataSQLiteManger.DBTableFavorite.deleteFavorite(_url);
			arrFavorite.remove(_url);
			dbManager.close();
			homeAdapter.notifyDataSetChanged();
			showToast("Delete from My Favorite!!", true);
			// The message is only ever made visible here; nothing in this class hides it again.
			if (arrFavorite.isEmpty()) {
				rlMessage.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		// Re-checks on each resume so the empty message shows whenever the shared list is empty.
		if (arrFavorite.isEmpty()) {
			rlMessage.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

}
