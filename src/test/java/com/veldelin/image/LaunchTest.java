/*
 * Robolectric tests of the launch screen: after two seconds it starts the picture category grid
 * and finishes, and going back before then starts nothing. The first test also checks that grid,
 * with one cell per name in image_type_names, each cell having its own icon drawable in a fixed
 * order.
 */
package com.veldelin.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.veldelin.image.christmas.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTestCase {

	@Test
	public void splashOpensThePictureCategoriesAndFinishes() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class, launch).setup();
		// full_screen shows the app's name
		android.view.ViewGroup screen = (android.view.ViewGroup) shadowOf(splash.get()).getContentView();
		assertEquals(splash.get().getString(R.string.app_name), ((android.widget.TextView) screen.getChildAt(0)).getText());
		// Two seconds of main-looper time cover the splash delay, after which the screen must be
		// finishing.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertTrue(splash.get().isFinishing());

		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(TypeGridActivity.class.getName(), next.getComponent().getClassName());
		// The started Intent is built into a real grid so that its cells can be checked.
		TypeGridActivity grid = Robolectric.buildActivity(TypeGridActivity.class, next).setup().get();
		GridView cells = (GridView) grid.findViewById(R.id.type_gridview);
		String[] names = grid.getResources().getStringArray(R.array.image_type_names);
		assertEquals(names.length, cells.getAdapter().getCount());
		// The icon order must match image_type_names position by position.
		int[] icons = { R.drawable.icon_guaishi, R.drawable.icon_manhua, R.drawable.icon_biaoqing, R.drawable.icon_dongwu,
				R.drawable.icon_tiyu, R.drawable.icon_ertong, R.drawable.icon_jiaotong, R.drawable.icon_shoucang };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((com.veldelin.image.model.Type) cells.getAdapter().getItem(i)).typeName);
			android.view.View cell = cells.getAdapter().getView(i, null, cells);
			assertEquals(icons[i], shadowOf(cell.findViewById(R.id.type_button).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void backDuringTheSplashOpensNothing() {
		ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class).setup();
		// Back, followed by the rest of the lifecycle up to destroy, must cancel the pending
		// start, so the same two seconds then pass with nothing started.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
