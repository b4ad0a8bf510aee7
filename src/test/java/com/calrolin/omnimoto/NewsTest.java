/*
 * Drives the article lists (news, road tests, columns and search), the article page, HomeSlider
 * and Back navigation. The helpers read the content fragment's views: list() is its
 * android.R.id.list, titles reads the row maps, and waitRows waits until the screen type, the
 * titles and the adapter count all match, which also rules out a trailing loading row. filter
 * works the brand list; nextPageAfterAFailure and articleAndBackBeforeTheBrands set up the timing
 * cases where a page request fails or an answer comes after the screen has moved on.
 */
package com.calrolin.omnimoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.omnimoto.fragments.CommentsListFragment;
import com.calrolin.omnimoto.fragments.GalleryFragment;
import com.calrolin.omnimoto.fragments.HomeFragment;
import com.calrolin.omnimoto.fragments.MotoDetailFragment;
import com.calrolin.omnimoto.fragments.NewsDetailFragment;
import com.calrolin.omnimoto.fragments.NewsFragment;
import com.calrolin.omnimoto.fragments.ProveFragment;
import com.calrolin.omnimoto.fragments.RubricheDetailFragment;
import com.calrolin.omnimoto.fragments.SearchFragment;
import com.calrolin.omnimoto.fragments.views.HomeSlider;
import com.calrolin.omnimoto.fragments.views.NewsSliderVideoFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.edimotive.omnimoto.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** News, Prove, Rubriche, the article page, search, HomeSlider and Back against the stub portal. */
public class NewsTest extends AppTestCase {

	private static final String PANIGALE = "Ducati Panigale V4 2025: più leggera e più potente";

	/**
	 * Looks only inside the content fragment's view.
	 */
	private View view(int id) {
		return content().getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private ListView list() {
		return (ListView) view(android.R.id.list);
	}

	/** The titles of the list's rows (the loading row left out), as the row maps hold them. */
	private ArrayList<String> titles(ListView list) {
		ArrayList<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) != null)
				out.add(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get(list == list() ? "title" : "name")));
		return out;
	}

	private void waitRows(Class<?> screen, String... titles) throws Exception {
		// titles skips null items, so the count check is what proves that no loading row follows
		// them.
		waitFor(() -> screen.isInstance(content()) && titles(list()).equals(Arrays.asList(titles))
				&& list().getAdapter().getCount() == titles.length);
	}

	private static void click(ListView list, int position) {
		// As with the other lists, the view is built from the adapter and the main looper is idled
		// after the click.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shows the brand list, toggles the named rows, closes it (which reloads the list). */
	private void filter(String... brands) throws Exception {
		find(R.id.brand_button).performClick();
		ListView list = (ListView) view(R.id.brand_list_view);
		waitFor(() -> list.getAdapter() != null);
		for (String brand : brands)
			click(list, titles(list).indexOf(brand));
		find(R.id.brand_button).performClick();
	}

	/** The first clickable view below v that shows just this text. */
	private static View clickable(View v, String text) {
		// Depth first: a view matches only if it has a click listener and its texts are exactly
		// this one text; the matching child is searched twice, once to test it and once to return
		// the result.
		if (v.hasOnClickListeners() && texts(v).equals(Arrays.asList(text)))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (clickable(((ViewGroup) v).getChildAt(i), text) != null)
				return clickable(((ViewGroup) v).getChildAt(i), text);
		return null;
	}

	private void waitArticle(String title) throws Exception {
		waitFor(() -> content() instanceof NewsDetailFragment && text(R.id.news_title).equals(title));
	}

	private void openNewsRow(int row, String title) throws Exception {
		pickMenu("News");
		// The brand list's adapter is also waited for, so the brands' answer is in before the row
		// is clicked.
		waitFor(() -> content() instanceof NewsFragment && list().getAdapter() != null && list().getAdapter().getCount() > row
				&& ((ListView) view(R.id.brand_list_view)).getAdapter() != null);
		click(list(), row);
		waitArticle(title);
	}

	/** The end of the list is reached with the portal down, then again with it up: the next page comes whole. */
	private void nextPageAfterAFailure(String fifth) throws Exception {
		portalDown();
		list().setSelection(3);
		// Five entries are the four rows plus the loading row whose request fails.
		waitFor(() -> list().getAdapter().getCount() == 5);
		// The pause gives the failing request time to end, and idling then handles its failure on
		// the main thread.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		portalUp();
		list().setSelection(4);
		waitFor(() -> titles(list()).size() > 4);
		assertEquals(fifth, titles(list()).get(4));
		// As many entries as titles: the loading row is gone once the next page is in.
		assertEquals(titles(list()).size(), list().getAdapter().getCount());
	}

	/** Opens the list, takes in its first page alone (not the brands asked for after it), opens its first article and comes back. */
	private void articleAndBackBeforeTheBrands(Fragment screen) throws Exception {
		FragmentsManager.getInstance().setContentFragment(screen, true);
		activity.getSupportFragmentManager().executePendingTransactions();
		// Main-looper tasks are run one at a time until the list has an adapter, sleeping 10 ms
		// when idle so background answers can arrive, for at most 1000 rounds; stepping one task
		// at a time stops just after the first page, before the brands' answer is handled.
		for (int i = 0; i < 1000 && list().getAdapter() == null; i++)
			if (shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(10);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
		// The article opens and Back returns to the list before the brands have come; the list
		// must then still get its brand list.
		list().performItemClick(list().getAdapter().getView(0, null, list()), 0, 0);
		activity.getSupportFragmentManager().executePendingTransactions();
		activity.onBackPressed();
		activity.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> ((ListView) view(R.id.brand_list_view)).getAdapter() != null);
	}

	private Fragment slide(int position) {
		// getItem builds a fresh fragment for that position, so its arguments can be read without
		// the page being on screen.
		return ((FragmentStatePagerAdapter) ((ViewPager) view(R.id.news_view_pager)).getAdapter()).getItem(position);
	}

	@Test
	public void newsFillsRowsPagesAndFiltersByBrand() throws Exception {
		pickMenu("News");
		// The list rows hold the titles in upper case, while the article page shows them as
		// written.
		waitRows(NewsFragment.class, PANIGALE.toUpperCase(), "PROVA BMW R 1300 GS: LA REGINA DELLE MAXIENDURO",
				"HONDA AFRICA TWIN 2025: NUOVI COLORI E CERCHI TUBELESS", "PNEUMATICI MOTO: COME LEGGERE LA SIGLA SUL FIANCO");
		// The date is filled in after the row first appears.
		waitFor(() -> texts(list().getChildAt(0)).contains("14 March 2025"));
		// A row shows title, date, summary and three label and number pairs: photos, videos and
		// comments.
		assertEquals(Arrays.asList(PANIGALE.toUpperCase(), "14 March 2025", "Nuovo telaio, aerodinamica rivista e 216 CV per la superbike di Borgo Panigale",
				"Foto", "4", "Video", "1", "Commenti", "2"), texts(list().getChildAt(0)));
		assertEquals("http://www.news-portal.example/img/news_panigale_v4_2025.png", ((Map<?, ?>) list().getAdapter().getItem(0)).get("image"));

		// several brands: the articles of any of them, page after page; the second page is the last
		filter("Ducati", "BMW");
		waitRows(NewsFragment.class, PANIGALE.toUpperCase(), "PROVA BMW R 1300 GS: LA REGINA DELLE MAXIENDURO",
				"IN MOTO SULLE DOLOMITI: CINQUE PASSI DA NON PERDERE", "PROVA DUCATI MONSTER: AGILE E FACILE IN CITTÀ");
		list().setSelection(3);
		// Selecting row 3 brings the second page: eight titles and no loading row.
		waitFor(() -> titles(list()).size() == 8 && list().getAdapter().getCount() == 8);
		assertEquals(Arrays.asList("DUCATI DESMO: COME FUNZIONA LA DISTRIBUZIONE DESMODROMICA", "BMW F 900 R: AGGIORNAMENTO PER IL 2025",
				"DUCATI MONSTER SENNA: SERIE LIMITATA IN 341 ESEMPLARI", "PROVA DUCATI PANIGALE V4 S IN PISTA A MISANO"), titles(list()).subList(4, 8));
		// Reaching the end of the last page adds nothing.
		list().setSelection(7);
		waitFor(() -> list().getLastVisiblePosition() == 7);
		assertEquals(8, list().getAdapter().getCount());

		// Choosing the all-brands row brings back the unfiltered first page.
		filter("Tutte le marche");
		waitRows(NewsFragment.class, PANIGALE.toUpperCase(), "PROVA BMW R 1300 GS: LA REGINA DELLE MAXIENDURO",
				"HONDA AFRICA TWIN 2025: NUOVI COLORI E CERCHI TUBELESS", "PNEUMATICI MOTO: COME LEGGERE LA SIGLA SUL FIANCO");
	}

	@Test
	public void proveFromHomeBoxStopsAtTheLastPageAndFilters() throws Exception {
		// The road-test box is found on Home by its text among the clickable views.
		waitFor(() -> clickable(find(R.id.content_frame), "Prove") != null);
		clickable(find(R.id.content_frame), "Prove").performClick();
		waitRows(ProveFragment.class, "PROVA BMW R 1300 GS: LA REGINA DELLE MAXIENDURO", "PROVA YAMAHA MT-07: LA NAKED CHE PIACE A TUTTI",
				"PROVA DUCATI MONSTER: AGILE E FACILE IN CITTÀ", "PROVA HONDA CB650R E-CLUTCH: LA FRIZIONE FA DA SÉ");
		assertEquals("Prove", ((TextView) find(R.id.header_title)).getText().toString());

		// the second page is the last: its end asks for nothing more and leaves no loading row
		list().setSelection(3);
		// The second page adds one road test, and no loading row is left.
		waitFor(() -> titles(list()).size() == 5 && list().getAdapter().getCount() == 5);
		list().setSelection(4);
		waitFor(() -> list().getLastVisiblePosition() == 4);
		assertEquals(5, list().getAdapter().getCount());

		// Filtering by one brand leaves a single row.
		filter("Honda");
		waitRows(ProveFragment.class, "PROVA HONDA CB650R E-CLUTCH: LA FRIZIONE FA DA SÉ");
	}

	@Test
	public void rubricheSwitchTheMenuAndOpenAColumn() throws Exception {
		// Home is asked again, and the columns take the drawer before its answers are handled
		ListView menu = find(R.id.main_menu_list);
		// Passing a null view picks the entry by position; the second pick is posted to the main
		// looper, so it runs after the first.
		menu.performItemClick(null, menuNames().indexOf("Home"), 0);
		new Handler(Looper.getMainLooper()).post(() -> menu.performItemClick(null, menuNames().indexOf("Rubriche"), 0));
		// The columns fill the drawer, and Home's boxes still get filled by the answers that come
		// afterwards.
		waitFor(() -> menuNames().equals(Arrays.asList("Novità", "Tecnica", "Viaggi")) && ((LinearLayout) find(R.id.home_boxes_top)).getChildCount() > 0);
		assertEquals(View.VISIBLE, find(R.id.left_arrow_text).getVisibility()); // the back arrow's word
		// The back arrow brings back the main menu.
		find(R.id.left_arrow).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menuNames().contains("Prove"));

		pickMenu("Rubriche");
		waitFor(() -> menuNames().equals(Arrays.asList("Novità", "Tecnica", "Viaggi")));
		click((ListView) find(R.id.main_menu_list), 0);
		stepDrawer();
		waitRows(RubricheDetailFragment.class, PANIGALE.toUpperCase(), "HONDA AFRICA TWIN 2025: NUOVI COLORI E CERCHI TUBELESS",
				"YAMAHA TÉNÉRÉ 700 WORLD RAID: SERBATOIO MAGGIORATO", "BMW F 900 R: AGGIORNAMENTO PER IL 2025");
		assertEquals("Novità", ((TextView) find(R.id.header_title)).getText().toString());
		assertFalse(drawerOpen());

		list().setSelection(3);
		// Row 3 brings the second page, whose one column article becomes row 4.
		waitFor(() -> titles(list()).size() == 5 && titles(list()).get(4).equals("DUCATI MONSTER SENNA: SERIE LIMITATA IN 341 ESEMPLARI"));
		click(list(), 4);
		waitArticle("Ducati Monster Senna: serie limitata in 341 esemplari");
		// The article page shows the column's name as its category.
		assertEquals("Novità", text(R.id.news_category));
	}

	@Test
	public void listsTakeTheNextPageWholeAfterAFailedTry() throws Exception {
		waitFor(() -> ((LinearLayout) find(R.id.home_boxes_top)).getChildCount() > 0);
		find(R.id.search_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) view(R.id.search_brand)).setText("ducati");
		((EditText) view(R.id.search_brand)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> titles(list()).size() == 4);
		nextPageAfterAFailure("PROVA DUCATI PANIGALE V4 S IN PISTA A MISANO");

		pickMenu("News");
		waitFor(() -> content() instanceof NewsFragment && titles(list()).size() == 4);
		nextPageAfterAFailure("PROVA YAMAHA MT-07: LA NAKED CHE PIACE A TUTTI");
		pickMenu("Prove");
		waitFor(() -> content() instanceof ProveFragment && titles(list()).size() == 4);
		nextPageAfterAFailure("PROVA DUCATI PANIGALE V4 S IN PISTA A MISANO");
		pickMenu("Rubriche");
		waitFor(() -> menuNames().contains("Novità"));
		click((ListView) find(R.id.main_menu_list), 0);
		stepDrawer();
		waitFor(() -> content() instanceof RubricheDetailFragment && titles(list()).size() == 4);
		nextPageAfterAFailure("DUCATI MONSTER SENNA: SERIE LIMITATA IN 341 ESEMPLARI");
	}

	@Test
	public void listComesBackFromAnArticleBeforeItsBrands() throws Exception {
		// Both list screens must survive coming back before their brands have arrived.
		articleAndBackBeforeTheBrands(new NewsFragment());
		articleAndBackBeforeTheBrands(new ProveFragment());
	}

	@Test
	public void backFromAColumnReachesHomeWithTheMainMenu() throws Exception {
		pickMenu("Rubriche");
		waitFor(() -> menuNames().equals(Arrays.asList("Novità", "Tecnica", "Viaggi")));
		click((ListView) find(R.id.main_menu_list), 0);
		stepDrawer();
		waitFor(() -> content() instanceof RubricheDetailFragment);
		activity.onBackPressed();
		// Back from a column goes to Home rather than to the column menu, and the drawer shows the
		// main menu again.
		waitFor(() -> content() instanceof HomeFragment && ((LinearLayout) find(R.id.sponsor_container)).getChildCount() > 0);
		assertEquals(Arrays.asList("Home", "News", "Listino", "Rubriche", "Prove", "Foto e Video", "School", "Account",
				"MotoStore Bologna"), menuNames());
	}

	@Test
	public void articleShowsTextSliderFontSizeShareAndPhotos() throws Exception {
		openNewsRow(0, PANIGALE);
		// The article page shows the date with dots.
		assertEquals("14.03.2025", text(R.id.news_date_author));
		assertTrue(text(R.id.news_text).startsWith("La nuova Panigale V4 cambia pelle"));
		assertEquals("2", text(R.id.news_num_comments));

		// the video first, then the photos of the first gallery
		waitFor(() -> ((ViewPager) view(R.id.news_view_pager)).getAdapter().getCount() == 5);
		assertTrue(slide(0) instanceof NewsSliderVideoFragment);
		// The first photo slide comes right after the video.
		assertEquals("http://www.news-portal.example/img/gal_panigale_1-800.png", slide(1).getArguments().getString("photo_url"));
		assertEquals("http://www.news-portal.example/img/gal_panigale_4-800.png", slide(4).getArguments().getString("photo_url"));

		// A+ and A- move the text size by one pixel a click, at most five either way
		TextView body = (TextView) view(R.id.news_text);
		// The body starts at 15 sp turned into pixels.
		float base = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, activity.getResources().getDisplayMetrics());
		// Seven A+ clicks stop at base + 5, two doing nothing; twelve A- clicks from there reach
		// base - 5 after ten, the last two doing nothing.
		for (int i = 0; i < 7; i++)
			view(R.id.enlarge_font).performClick();
		assertEquals(base + 5, body.getTextSize(), 0.01);
		for (int i = 0; i < 12; i++)
			view(R.id.decrease_font).performClick();
		assertEquals(base - 5, body.getTextSize(), 0.01);

		view(R.id.share_button).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Sharing sends the article's page URL.
		assertEquals("http://www.news-portal.example/news/1.html", share.getStringExtra(Intent.EXTRA_TEXT));

		// On an article with a gallery the brand button is shown and opens that gallery, four
		// photos; the slider's fragments are gone afterwards.
		assertEquals(View.VISIBLE, find(R.id.brand_button).getVisibility());
		find(R.id.brand_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> content() instanceof GalleryFragment && ((GridView) view(R.id.gallery)).getAdapter().getCount() == 4);
		assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.news_view_pager));
	}

	@Test
	public void articleOpensCorrelatiVersionsAndComments() throws Exception {
		openNewsRow(0, PANIGALE);
		LinearLayout correlati = (LinearLayout) view(R.id.correlati_list);
		// The second related article is filled in once its date appears.
		waitFor(() -> texts(correlati.getChildAt(1)).contains("27 January 2025"));
		assertTrue(texts(correlati.getChildAt(0)).contains("Elettronica di nuova generazione e tempi da superbike"));
		correlati.getChildAt(0).performClick();
		waitArticle("Prova Ducati Panigale V4 S in pista a Misano");

		// The left button returns to the article opened before.
		find(R.id.left_button).performClick();
		waitArticle(PANIGALE);
		view(R.id.comments_area).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The comments screen lists the article's two comments, each row showing author, title and
		// text.
		waitFor(() -> content() instanceof CommentsListFragment && ((ListView) view(R.id.comments_list)).getAdapter().getCount() == 2);
		List<String> shown = texts(((ListView) view(R.id.comments_list)).getAdapter().getView(0, null, null));
		assertTrue(shown.containsAll(Arrays.asList("Luca78", "Finalmente", "Il bibraccio mi mancava, bellissima.")));

		activity.onBackPressed();
		waitArticle(PANIGALE);
		LinearLayout versioni = (LinearLayout) view(R.id.versioni_list);
		// One version row, showing name and engine summary.
		waitFor(() -> versioni.getChildCount() == 1);
		assertEquals(Arrays.asList("Panigale V4 S", "1103 cc - 216 CV"), texts(versioni.getChildAt(0)));
		versioni.getChildAt(0).performClick();
		waitFor(() -> content() instanceof MotoDetailFragment && view(R.id.fragment_content).getVisibility() == View.VISIBLE);
		// The version opens MotoDetailFragment with its moto_href.
		assertEquals("http://www.news-portal.example/mobile/feed/moto/ducati-panigale-v4-s.json", content().getArguments().getString("moto_href"));
	}

	@Test
	public void articleWithoutMediaShowsItsImageAndSkipsACorrelatoThatAnswersAnError() throws Exception {
		openNewsRow(3, "Pneumatici moto: come leggere la sigla sul fianco");
		// An article without media gets a pager with one slide, its own image, and no gallery
		// button.
		waitFor(() -> ((ViewPager) view(R.id.news_view_pager)).getAdapter() != null);
		assertEquals(1, ((ViewPager) view(R.id.news_view_pager)).getAdapter().getCount());
		assertEquals("http://www.news-portal.example/img/news_pneumatici.png", slide(0).getArguments().getString("photo_url"));
		assertEquals(View.GONE, find(R.id.brand_button).getVisibility());

		// correlato 40 is not on the portal: it stays as it was, the next one still loads and opens
		LinearLayout correlati = (LinearLayout) view(R.id.correlati_list);
		waitFor(() -> texts(correlati.getChildAt(1)).contains("02 December 2024"));
		// The failed related article keeps no click listener and its progress indicator stays
		// shown.
		assertFalse(correlati.getChildAt(0).hasOnClickListeners());
		assertEquals(View.VISIBLE, correlati.getChildAt(0).findViewById(R.id.loading_progress).getVisibility());
		correlati.getChildAt(1).performClick();
		waitArticle("Catena di trasmissione: pulizia e lubrificazione");
	}

	@Test
	public void searchListsMatchingArticlesAndOpensOne() throws Exception {
		waitFor(() -> ((LinearLayout) find(R.id.home_boxes_top)).getChildCount() > 0);
		find(R.id.search_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content() instanceof SearchFragment);
		EditText field = (EditText) view(R.id.search_brand);

		// An empty search starts nothing, so the loader stays hidden.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(View.GONE, view(R.id.loader).getVisibility());

		field.setText("monster");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A search with text shows the loader as soon as it starts.
		assertEquals(View.VISIBLE, view(R.id.loader).getVisibility());
		// The results list sits inside the results view; two articles match.
		waitFor(() -> titles((ListView) view(R.id.results).findViewById(android.R.id.list))
				.equals(Arrays.asList("PROVA DUCATI MONSTER: AGILE E FACILE IN CITTÀ", "DUCATI MONSTER SENNA: SERIE LIMITATA IN 341 ESEMPLARI")));
		click((ListView) view(R.id.results).findViewById(android.R.id.list), 1);
		waitArticle("Ducati Monster Senna: serie limitata in 341 esemplari");
	}

	@Test
	public void searchResultsPageToTheLast() throws Exception {
		waitFor(() -> ((LinearLayout) find(R.id.home_boxes_top)).getChildCount() > 0);
		find(R.id.search_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		EditText field = (EditText) view(R.id.search_brand);
		field.setText("ducati");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> titles(list()).size() == 4);
		list().setSelection(3);
		waitFor(() -> titles(list()).size() == 5 && list().getAdapter().getCount() == 5);
		assertEquals("PROVA DUCATI PANIGALE V4 S IN PISTA A MISANO", titles(list()).get(4));
		list().setSelection(4);
		waitFor(() -> list().getLastVisiblePosition() == 4);
		assertEquals(5, list().getAdapter().getCount());
	}

	@Test
	public void homeSliderPagesTheNoveltiesAndOpensOne() throws Exception {
		// HomeSlider is set directly as the content.
		FragmentsManager.getInstance().setContentFragment(new HomeSlider());
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) view(R.id.pager);
		// ViewPager keeps one page on each side of the current one, so at page 0 only two of the
		// four pages are laid out and their two titles are shown.
		waitFor(() -> pager.getAdapter() != null && texts(pager).size() == 2);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(Arrays.asList(PANIGALE, "Honda Africa Twin 2025: nuovi colori e cerchi tubeless"), texts(pager));
		clickable(pager, "Honda Africa Twin 2025: nuovi colori e cerchi tubeless").performClick();
		waitArticle("Honda Africa Twin 2025: nuovi colori e cerchi tubeless");
	}

	@Test
	public void backReturnsToTheListThenHome() throws Exception {
		openNewsRow(1, "Prova BMW R 1300 GS: la regina delle maxienduro");
		// The first Back returns to the list, still holding its first page of four titles.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content() instanceof NewsFragment);
		assertEquals(4, titles(list()).size());
		// The second Back reaches Home without finishing the activity.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content() instanceof HomeFragment);
		assertFalse(activity.isFinishing());
	}
}
