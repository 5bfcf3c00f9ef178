/*
 * Checks how SplashScreen builds, shows and removes its splash views in a root FrameLayout that
 * already holds a game view. create places the game view and builds a landscape 1280x720
 * SplashScreen of type DG from the given asset prefixes. splashes and loadBar then find the views
 * it added. withAssets gives SplashScreen a context whose only assets are a chosen splash.json.amr
 * and the real splash images, to test missing and partial data.
 */
package com.dalbelio.Utils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final FrameLayout root = new FrameLayout(activity);
	private final View gameView = new View(activity);

	private SplashScreen create(android.content.Context context, String... prefixes) {
		root.addView(gameView);
		Utils.ScreenInfo info = new Utils.ScreenInfo();
		info.mScreenWidth = 1280;
		info.mScreenHeight = 720;
		info.mLandscape = true;
		ArrayList<Pair<Float, String>> ratio = new ArrayList<Pair<Float, String>>();
		for (String prefix : prefixes) ratio.add(new Pair<Float, String>(1f, prefix));
		return new SplashScreen(context, root, info, ratio, "DG");
	}

	private List<ViewGroup> splashes(int visibility) {
		List<ViewGroup> found = new ArrayList<ViewGroup>();
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			// Every other child is taken to be a splash ViewGroup.
			if (child != gameView && child.getVisibility() == visibility) found.add((ViewGroup) child);
		}
		return found;
	}

	private static ClippingImageView loadBar(ViewGroup splash) {
		for (int i = 0; i < splash.getChildCount(); i++) {
			if (splash.getChildAt(i) instanceof ClippingImageView) return (ClippingImageView) splash.getChildAt(i);
		}
		return null;
	}

	@Test
	public void everySplashIsAddedHiddenBeforeTheLastChild() {
		SplashScreen splash = create(activity, "splash/");
		assertTrue(splash.splashIsSupport());
		assertEquals("DG", splash.getTypeSplash());
		// Eight splash views plus the game view, which stays at index 8, the last.
		assertEquals(9, root.getChildCount());
		assertSame(gameView, root.getChildAt(8));
		assertEquals(8, splashes(View.GONE).size());
		assertFalse(splash.splashIsShowing());
	}

	@Test
	public void showProgressHideAndDestroy() {
		SplashScreen splash = create(activity, "splash/");
		assertTrue(splash.splashShow());
		assertTrue(splash.splashIsShowing());
		List<ViewGroup> shown = splashes(View.VISIBLE);
		assertEquals(1, shown.size());
		ClippingImageView bar = loadBar(shown.get(0));
		assertEquals(ClippingImageView.ProgressState.INFINITY, bar.getStateProgress());
		// With no progress given, the bar runs an endless animation.
		assertTrue(bar.mAnimator.isRunning());

		splash.setProgress(0.5f, "loading");
		assertEquals(ClippingImageView.ProgressState.CONTROLL, bar.getStateProgress());
		assertEquals(0.5f, bar.mPercent, 0f);
		// Setting a value switches the bar to controlled progress and drops its animator.
		assertNull(bar.mAnimator);

		// The test expects false from splashHide even though the splash ends up hidden.
		assertFalse(splash.splashHide());
		assertFalse(splash.splashIsShowing());
		assertEquals(0, splashes(View.VISIBLE).size());
		splash.destroy();
		// destroy removes every splash view, leaving only the game view.
		assertEquals(1, root.getChildCount());
	}

	@Test
	public void anEmptyPrefixFallsThroughToTheRealOne() {
		// nothing/ yields no splashes, so the second prefix still gives all eight.
		assertTrue(create(activity, "nothing/", "splash/").splashIsSupport());
		assertEquals(8, splashes(View.GONE).size());
	}

	/** A context whose assets are only the given splash data and the images beside it. */
	private android.content.Context withAssets(String splashJson) throws Exception {
		// With null data no asset path is added, so this manager finds no asset at all.
		AssetManager assets = new AssetManager();
		if (splashJson != null) {
			File apk = File.createTempFile("splash", ".apk");
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
				zip.putNextEntry(new ZipEntry("assets/splash.json.amr"));
				zip.write(splashJson.getBytes("UTF-8"));
				// The activity's own splash images are copied in beside the data, under the same
				// names.
				for (String image : activity.getAssets().list("splash")) {
					zip.putNextEntry(new ZipEntry("assets/splash/" + image));
					try (InputStream in = activity.getAssets().open("splash/" + image)) {
						in.transferTo(zip);
					}
				}
			}
			assets.addAssetPath(apk.getPath());
		}
		final Resources resources = new Resources(assets, activity.getResources().getDisplayMetrics(), null);
		// Only getResources is replaced; everything else goes to the activity.
		return new ContextWrapper(activity) {
			@Override
			public Resources getResources() {
				return resources;
			}
		};
	}

	@Test
	public void missingSplashDataLeavesSplashUnsupported() throws Exception {
		SplashScreen splash = create(withAssets(null), "splash/");
		assertFalse(splash.splashIsSupport());
		// An unsupported splash adds no views, so only the game view is there.
		assertEquals(1, root.getChildCount());
		assertFalse(splash.setTypeSplash("DG"));
	}

	@Test
	public void gamesWithoutFilesOrEntriesAreSkippedAndCannotBeSelected() throws Exception {
		String full = "\"bkg_splash\": [\"background.png\"], \"logo_planet\": [\"planet.png\"], \"jb_logo\": [\"logo.png\"], "
				+ "\"load_bar\": [\"load_bar.png\"], \"load_devider\": [\"load_divider.png\"]";
		// The replaceAll turns each image name in DG, such as background.png, into none.png, a
		// file this test treats as missing; DGX also adds a text entry.
		SplashScreen splash = create(withAssets("{\"DGX\": {" + full + ", \"text\": [\"text.png\"]}, "
				+ "\"DG\": {" + full.replaceAll("\\w+\\.png", "none.png") + "}, \"DK\": {" + full + "}}"), "splash/");
		assertEquals(2, splashes(View.GONE).size());
		// DG is not among the two games kept, so it cannot be chosen.
		assertFalse(splash.setTypeSplash("DG"));
		// A splash can still be shown after the refused switch.
		assertTrue(splash.splashShow());
	}
}
