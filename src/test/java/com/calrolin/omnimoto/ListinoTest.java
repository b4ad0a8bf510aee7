/*
 * Tests the price-list screens: the brand grid, Home's brand strip, a brand's models, a model's
 * specs and gallery, the versions list and its search, and pages left before their answers come.
 * Screens are reached through the drawer or installed directly by open, which puts key and value
 * pairs into the arguments and sets the fragment through FragmentsManager; assertBrandPage then
 * waits for ListinoDetailFragment to fill models_container before comparing the header and model
 * names. text, titles and rows read TextViews from the whole layout, from a ViewGroup's children,
 * or from adapter views built on demand.
 */
package com.calrolin.omnimoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.omnimoto.fragments.HomeFragment;
import com.calrolin.omnimoto.fragments.ListinoDetailFragment;
import com.calrolin.omnimoto.fragments.MotoDetailFragment;
import com.calrolin.omnimoto.fragments.NewsDetailFragment;
import com.calrolin.omnimoto.fragments.VersioniFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.edimotive.omnimoto.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ListinoTest extends AppTestCase {

	private static final String FEED = "http://www.news-portal.example/mobile/feed/";

	@Test
	public void listinoShowsBrandsWithModelsAndOpensOne() throws Exception {
		pickMenu("Listino");
		GridView grid = find(R.id.brands_gridview);
		waitFor(() -> grid.getAdapter() != null);
		ArrayList<Object> logos = new ArrayList<Object>();
		// Each grid item is a map whose image entry is the brand logo URL.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			logos.add(((Map<?, ?>) grid.getAdapter().getItem(i)).get("image"));
		// Moto Guzzi has no models: no logo
		assertEquals(Arrays.asList(img("logo_ducati"), img("logo_honda"), img("logo_bmw"), img("logo_yamaha")), logos);
		// The third logo opens that brand's page.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		assertBrandPage("BMW", "R 1300 GS", "F 900 R");
	}

	@Test
	public void homeBrandStripOpensClosesAndLeadsToTheBrand() throws Exception {
		ViewGroup strip = find(R.id.brands_container);
		waitFor(() -> find(R.id.home_boxes_top).isShown() && strip.getChildCount() > 0);
		// The strip's first child is a column with one view per logo, four here.
		ViewGroup column = (ViewGroup) strip.getChildAt(0);
		assertEquals(4, column.getChildCount());
		View bmw = column.getChildAt(2);
		bmw.performClick();
		// A first tap on a logo opens the strip: the top boxes are hidden and the shade is shown.
		assertStripOpen(true);
		View shade = find(R.id.brands_black_top);
		// A down and an up on the shade make a tap, which closes the strip.
		shade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertStripOpen(false);

		// logos wider than the strip, as with a full brand list: a scroll opens it
		View scroll = find(R.id.trova_auto_scroll);
		// Narrowing the scroll view to 30 px makes the logos wider than it, so scrollTo(20, 0) can
		// really scroll, and that scroll is what opens the strip.
		scroll.getLayoutParams().width = 30;
		scroll.requestLayout();
		waitFor(() -> scroll.getWidth() == 30);
		scroll.scrollTo(20, 0);
		assertStripOpen(true);
		// With the strip open, Back only closes it: Home stays and the activity does not finish.
		activity.onBackPressed();
		assertStripOpen(false);
		assertTrue(content() instanceof HomeFragment);
		assertFalse(activity.isFinishing());

		// The first tap opens the strip, the second on the same logo opens the brand page.
		bmw.performClick();
		bmw.performClick();
		assertBrandPage("BMW", "R 1300 GS", "F 900 R");
	}

	@Test
	public void modelShowsSpecsGalleryAndRelatedArticles() throws Exception {
		pickMenu("Listino");
		GridView grid = find(R.id.brands_gridview);
		waitFor(() -> grid.getAdapter() != null);
		// The first brand, then its second model.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		waitFor(() -> ((ViewGroup) find(R.id.models_container)).getChildCount() > 0);
		((ViewGroup) find(R.id.models_container)).getChildAt(1).performClick();
		waitFor(() -> content().getView() != null);
		ViewGroup gallery = find(R.id.gallery_container), correlati = find(R.id.correlati_list);
		// The third related article gets its click listener only once its data has come in, so
		// waiting for it means the related list is ready.
		waitFor(() -> gallery.getChildCount() > 0 && correlati.getChildAt(2).hasOnClickListeners());
		assertEquals("Panigale V4 S", text(R.id.versione_name));
		// The road price is shown with a thousands dot and an asterisk, the list price with two
		// decimals and no dot.
		assertEquals("€ 36.490*", text(R.id.prezzo_strada));
		assertTrue(text(R.id.prezzo_listino).contains("€ 35990,00"));
		assertEquals("4 tempi, 4 cilindri", text(R.id.motore_value));
		assertEquals("216 CV (159 kW)", text(R.id.potenza_value));
		assertEquals("Front Frame in alluminio", text(R.id.telaio_value));
		assertEquals("2110", text(R.id.lunghezza_value));
		assertEquals("187 kg", text(R.id.peso_value));

		ArrayList<View> thumbs = new ArrayList<View>();
		// The gallery container holds rows of thumbnails; they are flattened into one list.
		for (int i = 0; i < gallery.getChildCount(); i++)
			for (int k = 0; k < ((ViewGroup) gallery.getChildAt(i)).getChildCount(); k++)
				thumbs.add(((ViewGroup) gallery.getChildAt(i)).getChildAt(k));
		assertEquals(4, thumbs.size());
		// The third thumbnail opens GalleryActivity on that photo, shown as 3/4.
		thumbs.get(2).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		GalleryActivity photos = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		waitFor(() -> "3/4".equals(((TextView) photos.findViewById(R.id.gallery_count_label)).getText().toString()));

		// four related articles, three shown
		assertEquals(3, correlati.getChildCount());
		assertEquals(Arrays.asList("Ducati Panigale V4 2025: più leggera e più potente", "Prova Ducati Panigale V4 S in pista a Misano",
				"Ducati Desmo: come funziona la distribuzione desmodromica"), titles(correlati, R.id.news_title));
		correlati.getChildAt(1).performClick();
		waitFor(() -> content() instanceof NewsDetailFragment && texts(content().getView()).contains("Prova Ducati Panigale V4 S in pista a Misano"));
	}

	@Test
	public void brandHrefLoadsTheBrand() throws Exception {
		waitFor(() -> content().getView() != null);
		// A brand_href argument alone is enough for the brand page.
		open(new ListinoDetailFragment(), "brand_href", FEED + "marca/yamaha.json");
		assertBrandPage("Yamaha", "MT-07", "Ténéré 700");
	}

	@Test
	public void versioniListsTheModelsVersions() throws Exception {
		waitFor(() -> content().getView() != null);
		// open reads its arguments as key, value pairs: here the model href and the brand shown in
		// the header.
		open(new VersioniFragment(), "model_href", FEED + "modello/ducati-monster.json", "marca", "Ducati");
		ListView list = find(R.id.versioni_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("Ducati", text(R.id.header_title));
		assertEquals(Arrays.asList("Monster 937", "Monster 937 Plus"), rows(list, R.id.versione_name));
		assertEquals(Arrays.asList("937 cc - 111 CV", "937 cc - 111 CV"), rows(list, R.id.versione_info));
		// The second version opens MotoDetailFragment with its own name and price.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		waitFor(() -> content() instanceof MotoDetailFragment && find(R.id.fragment_content).isShown());
		assertEquals("Monster 937 Plus", text(R.id.versione_name));
		assertEquals("€ 13.090*", text(R.id.prezzo_strada));
	}

	@Test
	public void versioniSearchOpensAMotoWithoutPriceOrGallery() throws Exception {
		waitFor(() -> content().getView() != null);
		open(new VersioniFragment(), "keywords", "f 900");
		ListView list = find(R.id.versioni_list);
		waitFor(() -> list.getAdapter() != null);
		// A keyword search shows the fixed header Versioni instead of a brand.
		assertEquals("Versioni", text(R.id.header_title));
		assertEquals(Arrays.asList("BMW F 900 R"), rows(list, R.id.versione_name));
		assertEquals(Arrays.asList("2025"), rows(list, R.id.versione_info));
		ArrayList<Runnable> tasks = new ArrayList<Runnable>();
		// From here on each AsyncTask's Runnable is put in tasks instead of run, so the test
		// decides when the background part goes.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		waitFor(() -> content() instanceof MotoDetailFragment && find(R.id.fragment_content).isShown()
				&& find(R.id.correlati_list).findViewById(R.id.news_title) != null);
		// an empty prezzo_strada shows n.d.; no galleries: the photo area is hidden
		assertEquals("€ n.d.*", text(R.id.prezzo_strada));
		assertEquals("895 cc", text(R.id.cilindrata_value));
		// the gallery task's background part runs on its own thread once the page is laid out
		Thread task = new Thread(tasks.get(0));
		task.start();
		task.join();
		waitFor(() -> find(R.id.gallery_container).getVisibility() == View.GONE);
		assertEquals(View.GONE, find(R.id.gallery_title_container).getVisibility());
	}

	@Test
	public void versioniSearchWithoutMatchShowsNoRows() throws Exception {
		waitFor(() -> content().getView() != null);
		open(new VersioniFragment(), "keywords", "vespa");
		ListView list = find(R.id.versioni_list);
		waitFor(() -> list.getAdapter() != null);
		// No match: an empty list, and the loader is hidden anyway.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, find(R.id.loader).getVisibility());
	}

	@Test
	public void pagesLeftBeforeTheirAnswerLeaveHomeAsItIs() throws Exception {
		waitFor(() -> content().getView() != null);
		// Both pages are left before their requests are answered.
		leave(new ListinoDetailFragment(), "brand_href", FEED + "marca/yamaha.json");
		leave(new MotoDetailFragment(), "moto_href", FEED + "moto/bmw-r-1300-gs.json");
		// the pages' answers come while Home loads again
		waitFor(() -> find(R.id.home_boxes_top).isShown() && ((ViewGroup) find(R.id.brands_container)).getChildCount() > 0);
		assertTrue(content() instanceof HomeFragment);
		// The late answers change nothing on Home: the header title stays hidden.
		assertEquals(View.GONE, find(R.id.header_title).getVisibility());
	}

	/** Opens a page and goes back before its answer comes. */
	private void leave(Fragment fragment, String key, String href) {
		Bundle bundle = new Bundle();
		bundle.putString(key, href);
		fragment.setArguments(bundle);
		FragmentsManager.getInstance().setContentFragment(fragment);
		// Running the pending transactions makes the page really open, so its request is out,
		// before goBack leaves it.
		activity.getSupportFragmentManager().executePendingTransactions();
		FragmentsManager.getInstance().goBack();
		activity.getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * args must come in key, value pairs; an odd count makes args[i + 1] run past the end.
	 */
	private void open(Fragment fragment, String... args) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < args.length; i += 2)
			bundle.putString(args[i], args[i + 1]);
		fragment.setArguments(bundle);
		FragmentsManager.getInstance().setContentFragment(fragment);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertBrandPage(String name, String... models) throws Exception {
		waitFor(() -> content() instanceof ListinoDetailFragment && ((ViewGroup) find(R.id.models_container)).getChildCount() > 0);
		ViewGroup list = find(R.id.models_container);
		assertEquals(name, text(R.id.header_title));
		assertEquals(Arrays.asList(models), titles(list, R.id.versione_name));
	}

	/**
	 * Forty steps of 16 ms move the main looper's clock on 640 ms, enough for the strip's
	 * animation to end; open means the top boxes are hidden and the shade is shown.
	 */
	private void assertStripOpen(boolean open) {
		for (int i = 0; i < 40; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		assertEquals(open, !find(R.id.home_boxes_top).isShown());
		assertEquals(open, find(R.id.brands_black_top).isShown());
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	private static ArrayList<String> titles(ViewGroup parent, int id) {
		ArrayList<String> out = new ArrayList<String>();
		for (int i = 0; i < parent.getChildCount(); i++)
			out.add(((TextView) parent.getChildAt(i).findViewById(id)).getText().toString());
		return out;
	}

	/**
	 * Rows are built from the adapter, so rows not on screen count as well.
	 */
	private static ArrayList<String> rows(ListView list, int id) {
		ArrayList<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		return out;
	}

	private static String img(String name) {
		// The same host as FEED, under img.
		return "http://www.news-portal.example/img/" + name + ".png";
	}
}
