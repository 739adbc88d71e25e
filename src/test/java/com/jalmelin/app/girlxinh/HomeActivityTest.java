/*
 * Checks the home screen's navigation drawer, opened and closed by the menu icon, whose items swap
 * the content fragment and the title, and checks that the back key opens the interstitial ad's
 * dialog while the activity keeps running. Drawer moves go through tapAndSlide, which advances the
 * animation by hand.
 */
package com.jalmelin.app.girlxinh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeActivityTest extends AppTestCase {

	// a finger's tap, then the drawer's slide to its end
	static void tapAndSlide(HomeActivity home, View view, DrawerLayout drawer) {
		tap(home, view);
		// computeScroll moves the drawer along its settling animation and each idle advances the
		// clock 16 ms, so 60 rounds give the slide about a second to finish.
		for (int i = 0; i < 60; i++) {
			drawer.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void menuTogglesDrawerOnEveryScreenAndItemsSwapContent() throws Exception {
		HomeActivity home = startHome();
		DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
		ListView list = home.findViewById(R.id.left_drawer);
		TextView title = home.findViewById(R.id.tvTitleBarHome);
		String[] items = home.getResources().getStringArray(R.array.navigation_drawer_items_array);
		View menu = home.findViewById(R.id.iconMenu);
		Class<?>[] screens = { GridTopHomeFragment.class, GridMyFavoriteFragment.class,
				GridDownloadFragment.class };
		// Visits favourites and downloads before returning to the home grid, so each choice swaps
		// to a different screen.
		for (int item : new int[] { 1, 2, 0 }) {
			tapAndSlide(home, menu, drawer);
			assertTrue(drawer.isDrawerOpen(list));
			// While the drawer is open the title shows the app name; after it closes it shows the
			// chosen item.
			assertEquals(home.getString(R.string.app_name), title.getText().toString());
			tapAndSlide(home, list.getChildAt(item), drawer);
			assertFalse(drawer.isDrawerVisible(list));
			// Menu opens and closes the drawer over the chosen screen, which stays
			tapAndSlide(home, menu, drawer);
			assertTrue(drawer.isDrawerOpen(list));
			tapAndSlide(home, menu, drawer);
			assertFalse(drawer.isDrawerVisible(list));
			assertEquals(screens[item], home.getFragmentManager()
					.findFragmentById(R.id.rlContentHomePage).getClass());
			assertEquals(items[item], title.getText().toString());
		}
		settle(home);
	}

	@Test
	public void backShowsInterstitialInsteadOfFinishing() throws Exception {
		HomeActivity home = startHome();
		settle(home);
		// pressed and let go, as the window hands it on; super's finish would end the process here
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The dialog now showing is the interstitial's, opened by the back key in place of
		// finishing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(home.isFinishing());
	}
}
