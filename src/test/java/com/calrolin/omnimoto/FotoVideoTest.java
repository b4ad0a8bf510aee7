/*
 * Drives the photo and video section in Robolectric against the portal: the gallery and video
 * lists, paging on scroll, the brand filter, the gallery grid and GalleryActivity. Most tests open
 * the section from the drawer, wait through loadedList for a first page of four rows, then act
 * through click, which idles the main looper so posted work has run before the assertions. A grid
 * comes either from a list row (openGallery) or from a gallery_hrefs array handed straight to
 * GalleryFragment (openGalleries), and the intent that clickPhoto returns is what GalleryActivity
 * is then built from. portalDown and portalUp make the portal's requests fail for part of a test.
 */
package com.calrolin.omnimoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.omnimoto.fragments.GalleryFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.edimotive.omnimoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

public class FotoVideoTest extends AppTestCase {

	/**
	 * FEED is the base of the JSON hrefs the app puts into intents and fragment arguments; IMG is
	 * the base of the image URLs the assertions compare against.
	 */
	private static final String FEED = "http://www.news-portal.example/mobile/feed/", IMG = "http://www.news-portal.example/img/";

	/** A row's data (null for the loading row). */
	private static Map<?, ?> row(AdapterView<?> list, int i) {
		return (Map<?, ?>) list.getAdapter().getItem(i);
	}

	/**
	 * Reads one key from each adapter position, keeping null for a loading row so the result is as
	 * long as getCount: four gallery rows plus a trailing loading row give five entries, the last
	 * null.
	 */
	private static List<Object> column(AdapterView<?> list, String key) {
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(row(list, i) == null ? null : row(list, i).get(key));
		return out;
	}

	/**
	 * The row view is built from the adapter rather than taken from the list's children, so
	 * positions not laid out can be clicked too; the position doubles as the id, and idling the
	 * main looper lets the click's work finish before the caller checks anything.
	 */
	private static void click(AdapterView<?> list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Four entries is the size of a first page in these tests, so the list is returned once that
	 * page is in.
	 */
	private ListView loadedList(int id) throws Exception {
		ListView list = find(id);
		waitFor(() -> list.getAdapter().getCount() == 4);
		return list;
	}

	/**
	 * Opens the section, clicks the given gallery row and waits until GalleryFragment has given
	 * the grid an adapter.
	 */
	private GridView openGallery(int row) throws Exception {
		pickMenu("Foto e Video");
		click(loadedList(R.id.foto_list), row);
		GridView grid = find(R.id.gallery);
		waitFor(() -> grid.getAdapter() != null);
		return grid;
	}

	/**
	 * Gives the next activity intent the app started, or null if the click started none.
	 */
	private Intent clickPhoto(GridView grid, int i) {
		click(grid, i);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Where a header/footer animation leaves the view (y offset, relative to its height). */
	private static float endY(View v) {
		Animation a = v.getAnimation();
		// Both the view and its parent are given a size of 100, so a translation relative to
		// either comes out in units of 100; dividing by 100 at the end turns it into a fraction of
		// the height, e.g. a header that slides fully up ends at -100 and reads as -1.
		a.initialize(100, 100, 100, 100);
		Transformation t = new Transformation();
		// Time 0 starts the animation, and a time far past its length (10000 ms) yields its final
		// transformation.
		a.getTransformation(0, t);
		a.getTransformation(10000, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		return m[Matrix.MTRANS_Y] / 100;
	}

	@Test
	public void fotoTabListsGalleriesWithTheirFirstPhoto() throws Exception {
		pickMenu("Foto e Video");
		ListView fotos = loadedList(R.id.foto_list);
		// The first row's image is filled in after the row itself, so the test waits for it before
		// reading it.
		waitFor(() -> !row(fotos, 0).get("image").equals(""));
		assertEquals(Arrays.asList("Ducati Panigale V4 2025", "BMW R 1300 GS: la prova", "Yamaha MT-07 in strada", "Ducati Monster in città"), column(fotos, "title"));
		assertEquals(IMG + "gal_panigale_1-800.png", row(fotos, 0).get("image"));
		// texts lists the view's strings in order, and the title is the first of them.
		assertEquals("Ducati Panigale V4 2025", texts(fotos.getChildAt(0)).get(0));
	}

	@Test
	public void videoBoxOpensVideoTabAndAVideoPlaysOnYouTube() throws Exception {
		LinearLayout boxes = find(R.id.home_boxes_top);
		// Home's top strip has three boxes once loaded; the third is the video box.
		waitFor(() -> boxes.getChildCount() == 3);
		assertEquals("Video", texts(boxes.getChildAt(2)).get(0));
		boxes.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The box opens the video tab, so the gallery list is hidden.
		assertEquals(View.GONE, find(R.id.foto_list).getVisibility());
		ListView videos = loadedList(R.id.video_list);
		// A row's video_id also arrives after the row, as the image does on the gallery tab.
		waitFor(() -> !row(videos, 0).get("video_id").equals(""));
		assertEquals(IMG + "video_panigale.png", row(videos, 0).get("cover_url"));
		assertEquals("Ducati Panigale V4 2025: il video di presentazione", texts(videos.getChildAt(0)).get(0));
		click(videos, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Clicking a video starts ACTION_VIEW on a vnd.youtube URI made from the row's video_id.
		assertEquals("vnd.youtube:pV4x2025aBc", intent.getDataString());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilTheLast() throws Exception {
		pickMenu("Foto e Video");
		ListView fotos = loadedList(R.id.foto_list);
		// Selecting the last row of the first page asks for the next one; a count of 6 with a
		// non-null row 5 means the loading row has gone and the second page's two galleries are
		// in.
		fotos.setSelection(3);
		waitFor(() -> fotos.getAdapter().getCount() == 6 && row(fotos, 5) != null);
		// Reaching the end of the second page asks for nothing more, because it is the last: the
		// count stays at 6 and no loading row is added.
		fotos.setSelection(5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Panigale V4 S a Misano", row(fotos, fotos.getLastVisiblePosition()).get("title"));
		assertEquals(6, fotos.getAdapter().getCount());

		find(R.id.video_tab).performClick();
		ListView videos = loadedList(R.id.video_list);
		// The video list pages the same way, ending after one more video at a count of 5.
		videos.setSelection(3);
		waitFor(() -> videos.getAdapter().getCount() == 5 && row(videos, 4) != null);
		videos.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, videos.getLastVisiblePosition());
		assertEquals(5, videos.getAdapter().getCount());
	}

	@Test
	public void brandFilterReloadsBothLists() throws Exception {
		pickMenu("Foto e Video");
		ListView fotos = loadedList(R.id.foto_list), videos = find(R.id.video_list), brands = find(R.id.brand_list_view);
		// The brand list needs its adapter before the button can show it.
		waitFor(() -> brands.getAdapter() != null);
		find(R.id.brand_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, find(R.id.brand_list).getVisibility());
		click(brands, 1);
		assertEquals("Ducati", texts(brands.getChildAt(1)).get(0));
		// A second press on the brand button closes the list, which reloads the lists with the
		// chosen brand; the video tab is then opened so both can be checked.
		find(R.id.brand_button).performClick();
		find(R.id.video_tab).performClick();
		waitFor(() -> column(fotos, "title").equals(Arrays.asList("Ducati Panigale V4 2025", "Ducati Monster in città", "Panigale V4 S a Misano"))
				&& column(videos, "title").equals(Arrays.asList("Ducati Panigale V4 2025: il video di presentazione", "Prova Ducati Monster: il video")));
		// once the rows have their covers no other answer may have come into the lists
		waitFor(() -> !column(videos, "video_id").contains(""));
		assertEquals(Arrays.asList("pV4x2025aBc", "mNst3rPr0v4"), column(videos, "video_id"));
		// Three galleries and no loading row: the filtered list is complete in one page.
		assertEquals(3, fotos.getAdapter().getCount());
	}

	@Test
	public void galleryRowOpensTheGridOfItsPhotos() throws Exception {
		// Row 1 opens the second gallery, whose three thumbnails fill the grid.
		GridView grid = openGallery(1);
		assertTrue(content() instanceof GalleryFragment);
		assertEquals(Arrays.asList(IMG + "gal_gs_1-thumb.png", IMG + "gal_gs_2-thumb.png", IMG + "gal_gs_3-thumb.png"), column(grid, "image"));
		// A photo click hands GalleryActivity its gallery's JSON href and the photo's position
		// inside that gallery.
		Intent intent = clickPhoto(grid, 2);
		assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(FEED + "gallery/2.json", intent.getStringExtra("gallery_download_url"));
		assertEquals(2, intent.getIntExtra("selected_index", -1));
	}

	@Test
	public void backFromAGalleryShowsTheListsAsFirstOpened() throws Exception {
		// After Back the section is rebuilt: each list again holds its first page of four entries
		// and the brand list its rows.
		openGallery(0);
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		ListView fotos = loadedList(R.id.foto_list), videos = find(R.id.video_list), brands = find(R.id.brand_list_view);
		waitFor(() -> videos.getAdapter().getCount() == 4 && brands.getAdapter().getCount() > 1);
		assertEquals(4, fotos.getAdapter().getCount());
		// The fourth row opens gallery 4, passed to GalleryFragment as the first of its
		// gallery_hrefs.
		click(fotos, 3);
		assertEquals(FEED + "gallery/4.json", content().getArguments().getStringArray("gallery_hrefs")[0]);
	}

	/**
	 * Builds GalleryFragment the way a row click does, with its hrefs under gallery_hrefs, so
	 * several galleries can be joined in one grid.
	 */
	private GridView openGalleries(String... hrefs) throws Exception {
		GalleryFragment fragment = new GalleryFragment();
		Bundle args = new Bundle();
		args.putStringArray("gallery_hrefs", hrefs);
		fragment.setArguments(args);
		FragmentsManager.getInstance().setContentFragment(fragment);
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = find(R.id.gallery);
		waitFor(() -> grid.getAdapter() != null);
		return grid;
	}

	@Test
	public void galleryFragmentJoinsSeveralGalleries() throws Exception {
		GridView grid = openGalleries(FEED + "gallery/1.json", FEED + "gallery/2.json");
		// 7 photos: four from gallery 1 and three from gallery 2, in href order.
		assertEquals(7, grid.getAdapter().getCount());
		assertEquals(IMG + "gal_gs_2-thumb.png", row(grid, 5).get("image"));
		// Grid position 5 is the second photo of gallery 2, so the intent carries gallery 2 and
		// index 5 - 4 = 1, counted inside that gallery.
		Intent intent = clickPhoto(grid, 5);
		assertEquals(FEED + "gallery/2.json", intent.getStringExtra("gallery_download_url"));
		assertEquals(1, intent.getIntExtra("selected_index", -1));
	}

	@Test
	public void aFailedGalleryIsSkippedInTheGridAndClosesThePhotoViewer() throws Exception {
		// the first href answers 404
		GridView grid = openGalleries(FEED + "galleria/1.json", FEED + "gallery/2.json");
		// Only gallery 2's three photos are shown, and the loader is hidden even though one of the
		// two requests failed.
		assertEquals(Arrays.asList(IMG + "gal_gs_1-thumb.png", IMG + "gal_gs_2-thumb.png", IMG + "gal_gs_3-thumb.png"), column(grid, "image"));
		assertEquals(View.GONE, find(R.id.loading).getVisibility());
		Intent intent = clickPhoto(grid, 0);
		// The portal goes down before GalleryActivity loads its gallery, so its load fails; the
		// share press then ends with the activity finishing and an error toast.
		portalDown();
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		gallery.findViewById(R.id.share_button).performClick();
		waitFor(gallery::isFinishing);
		assertEquals("Si è verificato un errore, riprovare.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aGalleryWithoutPhotosKeepsItsRowAndOpensEmpty() throws Exception {
		// Reflection reaches PortalServer's private content map, indexed by kind and then id as
		// the cast declares, and empties gallery 2's photos before the section loads.
		Field content = PortalServer.class.getDeclaredField("content");
		content.setAccessible(true);
		((Map<String, Map<String, JSONObject>>) content.get(portal)).get("gallery").get("2").put("photos", new JSONArray());
		pickMenu("Foto e Video");
		ListView fotos = loadedList(R.id.foto_list);
		// Rows 0 and 2 are waited on; row 1, the emptied gallery, stays in the list between them.
		waitFor(() -> !row(fotos, 0).get("image").equals("") && !row(fotos, 2).get("image").equals(""));
		click(fotos, 1);
		GridView grid = find(R.id.gallery);
		waitFor(() -> grid.getAdapter() != null);
		// The grid still gets an adapter, holding no photos.
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void aFailedFeedHidesTheLoaderAndAFailedPageIsAskedAgainOnScroll() throws Exception {
		// The first open fails as a whole; the loader is hidden anyway.
		portalDown();
		pickMenu("Foto e Video");
		waitFor(() -> find(R.id.loading).getVisibility() == View.GONE);
		portalUp();
		pickMenu("Foto e Video");
		ListView fotos = loadedList(R.id.foto_list), brands = find(R.id.brand_list_view);
		waitFor(() -> brands.getAdapter() != null);
		// With the portal down, selecting row 3 adds the loading row (count 5) but its page
		// request fails.
		portalDown();
		fotos.setSelection(3);
		waitFor(() -> fotos.getAdapter().getCount() == 5);
		Thread.sleep(500); // the page's request fails meanwhile
		portalUp();
		// With the portal back, reaching the loading row asks for the page again, and the second
		// page's two galleries replace it.
		fotos.setSelection(4);
		waitFor(() -> fotos.getAdapter().getCount() == 6 && row(fotos, 5) != null);
	}

	@Test
	public void galleryActivityShowsThePhotosFromTheChosenOne() throws Exception {
		// Photo 1 of the first gallery: the pager starts there, and the label counts from 1,
		// giving 2/4.
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, clickPhoto(openGallery(0), 1)).setup().get();
		ViewPager pager = gallery.findViewById(R.id.gallery_pager);
		TextView count = gallery.findViewById(R.id.gallery_count_label), title = gallery.findViewById(R.id.gallery_bottom_label);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/4", count.getText().toString());
		assertEquals("Il nuovo forcellone bibraccio", title.getText().toString());
		// The pager loads the 1280 image for the shown photo, which the image loader's memory
		// cache then holds.
		waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().toString().contains(IMG + "gal_panigale_2-1280.png"));
		// Paging to the last photo updates the counter and the caption.
		pager.setCurrentItem(3);
		assertEquals("4/4", count.getText().toString());
		assertEquals("Le ali in carbonio", title.getText().toString());

		// Sharing wraps an ACTION_SEND with the current photo's 800 URL in a chooser.
		gallery.findViewById(R.id.share_button).performClick();
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(IMG + "gal_panigale_4-800.png", share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(Looper.getMainLooper()).idle();
		View image = pager.getChildAt(0).findViewById(R.id.gallery_image), header = gallery.findViewById(R.id.gallery_header), footer = gallery.findViewById(R.id.gallery_footer);
		// of two taps one hides them (header up by its height, footer down), the other shows them (the 3 s auto-hide may come first)
		image.performClick();
		float headerY = endY(header), footerY = endY(footer);
		image.performClick();
		// One tap hides and the other shows, so the two end offsets add to -1 for the header and 1
		// for the footer whichever came first, e.g. -1 for hidden plus 0 for shown.
		assertEquals(-1, headerY + endY(header), 0.01);
		assertEquals(1, footerY + endY(footer), 0.01);

		// The close button finishes the activity.
		gallery.findViewById(R.id.gallery_close_button).performClick();
		assertTrue(gallery.isFinishing());
	}
}
