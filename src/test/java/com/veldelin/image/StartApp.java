/*
 * Walks through the app's start and prints what each step shows. The splash is built from a
 * launcher intent and the main looper is run two seconds ahead. The activity the splash then
 * started is built from its intent and, once the types have loaded, its grid is printed cell by
 * cell.
 */
package com.veldelin.image;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.veldelin.image.christmas.R;
import com.veldelin.image.model.Type;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Not a test: starts the app in its host here, Robolectric, against the content server stand-in,
 * and prints the screen that the splash leads to. Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		System.out.println("Content server stand-in at " + server.url());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity splash = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
		System.out.println("Splash shown; finished after 2 s: " + isFinishedAfterSplash(splash));

		// This is read after the two seconds have run; the intent is then replayed to build the
		// next screen.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(TypeGridActivity.class, next).setup().get();
		waitFor(() -> LaifudaoData.mIsTypeLoaded);
		System.out.println("Screen: " + screen.getClass().getSimpleName() + ", title: " + screen.getTitle());
		GridView grid = (GridView) screen.findViewById(R.id.type_gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Type type = (Type) grid.getAdapter().getItem(i);
			// getCreatedFromResId gives the drawable resource that the cell's background was
			// loaded from, printed by its entry name.
			int icon = shadowOf(grid.getAdapter().getView(i, null, grid).findViewById(R.id.type_button)
					.getBackground()).getCreatedFromResId();
			System.out.println("  cell " + (i + 1) + ": " + type.typeName + " - " + type.introduction
					+ " (icon " + screen.getResources().getResourceEntryName(icon) + ")");
		}
	}

	private static boolean isFinishedAfterSplash(Activity splash) {
		// idleFor runs the main looper's tasks that fall due within two seconds, so a splash that
		// ends on a delay has finished by then.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		return splash.isFinishing();
	}
}
