/*
 * Main screen whose navigation drawer has three entries that swap the content area between the
 * home grid, favorites and downloads fragments. onCreate first sets up the ad bar, then builds the
 * drawer from the navigation_drawer_items_array titles, and on a fresh start only it selects entry
 * 0. selectItem is the single path for both that default and drawer taps: it picks or reuses a
 * fragment by its class-name tag, records it in currentFragment, updates the title bar and closes
 * the drawer. The drawer listener shows the app name while the drawer is open and restores the
 * chosen entry's title when it closes.
 */
package com.jalmelin.app.girlxinh;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmelin.app.girlxinh.adapter.DrawerItemCustomAdapter;
import com.jalmelin.app.girlxinh.base.BaseActivity;
import com.jalmelin.app.girlxinh.model.ObjectDrawerItem;

/**
 * @class : HomeActivity.java
 */
@SuppressLint("NewApi")
public class HomeActivity extends BaseActivity {

	private ListView mDrawerList;
	private LinearLayout llAds;

	private LinearLayout llMenu;
	private String[] mNavigationDrawerItemTitles;
	private DrawerLayout mDrawerLayout;
	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	/**
	 * Null until the first selectItem, so the first call always finds a fragment to show.
	 */
	private MyFragment currentFragment;
	private TextView tvTitle;

	/**
	 * One value per drawer entry, compared in selectItem to skip a replace when that screen is
	 * already shown.
	 */
	private enum MyFragment {
		HOT_GIRL, MY_FAVORITE, DOWNLOAD
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		loadControl();
		
		//navigation drawer
		initDrawerList();
		
		// On recreation the FragmentManager restores the shown fragment itself, so no entry is
		// selected here.
		if (savedInstanceState == null) {
			// default fragment
			selectItem(0);
		}
	}

	private void loadControl() {
		llAds = (LinearLayout) findViewById(R.id.llHomeAds);
		implementAdword(llAds);
	}	
	//===================navigation drawer
	private void initDrawerList() {
		try {
			// mTitle tracks the selected entry's title while mDrawerTitle keeps the app name for
			// the open drawer.
			mTitle = mDrawerTitle = getResources().getString(R.string.app_name);
			mNavigationDrawerItemTitles = getResources().getStringArray(
					R.array.navigation_drawer_items_array);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		tvTitle = (TextView) findViewById(R.id.tvTitleBarHome);
		llMenu = (LinearLayout) findViewById(R.id.iconMenu);
		// The menu icon toggles the drawer by its current open state.
		llMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
					mDrawerLayout.closeDrawer(mDrawerList);
				} else {
					mDrawerLayout.openDrawer(mDrawerList);
				}
			}
		});

		// Exactly three items, matching the three enum values and selectItem cases; the title
		// array must hold at least three strings.
		ObjectDrawerItem[] drawerItem = new ObjectDrawerItem[3];

		drawerItem[0] = new ObjectDrawerItem(mNavigationDrawerItemTitles[0]);
		drawerItem[1] = new ObjectDrawerItem(mNavigationDrawerItemTitles[1]);
		drawerItem[2] = new ObjectDrawerItem(mNavigationDrawerItemTitles[2]);

		DrawerItemCustomAdapter adapter = new DrawerItemCustomAdapter(this,
				R.layout.item_drawerlist, drawerItem);
		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				tvTitle.setText(mDrawerTitle);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				tvTitle.setText(mTitle);
			}
		});
	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}

	}

	/**
	 * Position 1 is favorites, 2 is downloads and any other value is the home grid. Example:
	 * tapping entry 1 twice finds MY_FAVORITE on the second call, so fr stays null and no
	 * transaction runs, but the title is still refreshed and the drawer closed.
	 */
	private void selectItem(int position) {
		Fragment fr = null;
		String tag = "";
		switch (position) {
		case 1:
			if (currentFragment != MyFragment.MY_FAVORITE) {
				tag = GridMyFavoriteFragment.class.getSimpleName();
				// Reuses an existing instance under the same tag instead of building a new one.
				fr = getFragmentManager().findFragmentByTag(tag);
				if (fr == null) {
					fr = new GridMyFavoriteFragment();
				}

				currentFragment = MyFragment.MY_FAVORITE;
			}
			break;
		case 2:
			if (currentFragment != MyFragment.DOWNLOAD) {
				tag = GridDownloadFragment.class.getSimpleName();
				fr = getFragmentManager().findFragmentByTag(tag);
				if (fr == null) {
					fr = new GridDownloadFragment();
				}

				currentFragment = MyFragment.DOWNLOAD;
			}
			break;
		default:
			if (currentFragment != MyFragment.HOT_GIRL) {
				tag = GridTopHomeFragment.class.getSimpleName();
				fr = getFragmentManager().findFragmentByTag(tag);
				if (fr == null) {
					fr = new GridTopHomeFragment();
				}

				currentFragment = MyFragment.HOT_GIRL;
			}
			break;
		}

		// update the main content by replacing fragments
		if (fr != null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.rlContentHomePage, fr, tag).commit();
		}
		// update selected item and title, then close the drawer
		mDrawerList.setItemChecked(position, true);
		mDrawerList.setSelection(position);
		// The position indexes the title array directly, so it must stay below its length even
		// though the default case accepts any value.
		mTitle = mNavigationDrawerItemTitles[position];
		tvTitle.setText(mTitle);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	// ===================navigation drawer
}
