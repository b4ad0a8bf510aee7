/*
 * Checks the Home screen and the drawer. waitForHome waits until both the top boxes and the brand
 * strip have children; images walks a view tree depth first and collects each ImageView, so brand
 * logos can be counted and box pictures waited on. The second test goes to the sponsor page
 * through the drawer and back to Home.
 */
package com.calrolin.omnimoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrolin.omnimoto.fragments.HomeFragment;
import com.calrolin.omnimoto.fragments.SponsorFragment;
import com.edimotive.omnimoto.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class HomeTest extends AppTestCase {

	private static final String SPONSOR_PAGE = "http://www.news-portal.example/sponsor/index.html";

	private void waitForHome() throws Exception {
		waitFor(() -> ((LinearLayout) find(R.id.home_boxes_top)).getChildCount() > 0
				&& ((LinearLayout) find(R.id.brands_container)).getChildCount() > 0);
	}

	/**
	 * An ImageView is collected and not searched further; any other ViewGroup is searched child by
	 * child, and any other view is skipped.
	 */
	private static void images(View view, ArrayList<ImageView> out) {
		if (view instanceof ImageView)
			out.add((ImageView) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				images(((ViewGroup) view).getChildAt(i), out);
	}

	@Test
	public void homeShowsBoxesWithTheirImagesBrandLogosAndSponsor() throws Exception {
		waitForHome();
		assertEquals(Arrays.asList("News", "Foto", "Video", "MotoStore Bologna", "Trova la tua moto", "Prove"),
				texts(find(R.id.content_frame)));
		ArrayList<ImageView> logos = new ArrayList<ImageView>();
		images(find(R.id.brands_container), logos);
		// Four logos for the five brands the portal lists.
		assertEquals(4, logos.size()); // moto-guzzi has no models
		ArrayList<ImageView> boxes = new ArrayList<ImageView>();
		images(find(R.id.home_boxes_top), boxes);
		images(find(R.id.boxes_below), boxes);
		// Each box picture must have a drawable, i.e. its image must have been set, before the
		// sponsor is opened.
		waitFor(() -> {
			for (ImageView image : boxes)
				if (image.getDrawable() == null)
					return false;
			return true;
		});

		((ViewGroup) find(R.id.sponsor_container)).getChildAt(0).performClick();
		waitFor(() -> content() instanceof SponsorFragment);
		WebView web = find(R.id.sponsor_web);
		assertEquals(SPONSOR_PAGE, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void drawerListsEntriesLeadsToSponsorAndBackHome() throws Exception {
		waitForHome();
		assertEquals(Arrays.asList("Home", "News", "Listino", "Rubriche", "Prove", "Foto e Video", "School", "Account",
				"MotoStore Bologna"), menuNames());

		pickMenu("MotoStore Bologna");
		assertTrue(content() instanceof SponsorFragment);
		// Picking an entry also closes the drawer.
		assertFalse(drawerOpen());
		assertEquals(SPONSOR_PAGE, shadowOf((WebView) find(R.id.sponsor_web)).getLastLoadedUrl());

		pickMenu("Home");
		assertTrue(content() instanceof HomeFragment);
		// Home loads its boxes and brands again after coming back.
		waitForHome();
	}
}
