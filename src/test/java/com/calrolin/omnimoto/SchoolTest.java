/*
 * Drives the app's School section through the UI and checks what it shows against fixed school
 * data. openSchool and openLesson are the shared entry paths: every test that needs lessons opens
 * the drawer entry, waits for the list to fill, then clicks through. Checks read adapter items as
 * Maps, texts of row views, drawable resource ids through Robolectric shadows, and the intents the
 * activity started. A test must open a school before it calls lessons(), because lessons() reads
 * the current content fragment's view.
 */
package com.calrolin.omnimoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.omnimoto.fragments.LessonDetailFragment;
import com.calrolin.omnimoto.fragments.LessonGalleryFragment;
import com.calrolin.omnimoto.fragments.SchoolFragment;
import com.calrolin.omnimoto.fragments.SchoolListFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.edimotive.omnimoto.R;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SchoolTest extends AppTestCase {

	/**
	 * Equals PortalServer's BASE followed by "/img/", so IMG + "x.png" is the URL that
	 * PortalServer.img("x") builds.
	 */
	private static final String IMG = "http://www.news-portal.example/img/";

	/** School from the drawer, then the school at that row of the list. */
	private ListView openSchool(int row) throws Exception {
		pickMenu("School");
		// Waits for both schools to be in the adapter, because performItemClick below needs a row
		// view that the adapter can already build.
		waitFor(() -> ((ListView) find(R.id.school_list)).getAdapter().getCount() == 2);
		ListView list = find(R.id.school_list);
		// The row index is passed as both the position and the id of the click.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// Both the school list and the lesson list use R.id.school_list, so this waits on
		// lessons(), which looks only inside the current content fragment's view.
		waitFor(() -> content() instanceof SchoolListFragment && lessons().getAdapter().getCount() > 0);
		return lessons();
	}

	/**
	 * Valid only while content() has a view with that id, that is, after openSchool has reached
	 * SchoolListFragment.
	 */
	private ListView lessons() {
		return (ListView) content().getView().findViewById(R.id.school_list);
	}

	/** A lesson of the first school (pista). */
	private void openLesson(int row) throws Exception {
		// Lessons are always taken from school row 0, and the row argument picks the lesson inside
		// it.
		ListView list = openSchool(0);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		waitFor(() -> content() instanceof LessonDetailFragment && find(R.id.lesson_title) != null);
	}

	private int resOf(int id) {
		// getCreatedFromResId is Robolectric's record of the resource the drawable was inflated
		// from, so tests can compare it directly with R.drawable ids.
		return shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void schoolListsTheSchoolsWithTheirButtons() throws Exception {
		pickMenu("School");
		waitFor(() -> ((ListView) find(R.id.school_list)).getAdapter().getCount() == 2);
		ListView list = find(R.id.school_list);
		assertEquals(IMG + "school_pista.png", ((Map<?, ?>) list.getAdapter().getItem(0)).get("image"));
		assertEquals(IMG + "school_strada.png", ((Map<?, ?>) list.getAdapter().getItem(1)).get("image"));
		assertEquals(R.drawable.logo_school, resOf(R.id.app_logo));
		// Clicking the second school only has to reach SchoolListFragment; the lessons of that
		// school are checked in utilityButtonHiddenWithoutUtilities.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		waitFor(() -> content() instanceof SchoolListFragment);
	}

	@Test
	public void schoolShowsLessonsAndTogglesUtilities() throws Exception {
		ListView list = openSchool(0);
		// The first school has three lessons, and the button label "3 Utility" below reflects
		// three utilities.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(IMG + "lesson_posizione.png", ((Map<?, ?>) list.getAdapter().getItem(0)).get("image"));
		assertEquals("La posizione in sella", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.description)).getText().toString().startsWith("Busto in avanti"));
		Button utility = find(R.id.brand_button);
		assertEquals(View.VISIBLE, utility.getVisibility());
		assertEquals("3 Utility", utility.getText().toString());

		utility.performClick();
		waitFor(() -> find(R.id.utility_text) != null);
		ViewPager pager = find(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// On page 0 there is nothing to the left, so the left arrow shows its inactive drawable
		// and the right arrow its active one.
		assertEquals(R.drawable.left_arrow_notactive, resOf(R.id.left_arrow));
		assertEquals(R.drawable.right_arrow_active, resOf(R.id.right_arrow));
		// With three pages the clicks go 0 → 1 → 2, and the third click is a no-op at the last
		// page. That is why the current item is 2 and the right arrow turns inactive.
		for (int i = 0; i < 3; i++)
			find(R.id.right_arrow).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.left_arrow_active, resOf(R.id.left_arrow));
		assertEquals(R.drawable.right_arrow_notactive, resOf(R.id.right_arrow));
		// Page text is awaited rather than read at once, since the pager's pages may fill after
		// the page change.
		waitFor(() -> texts(pager).contains("Per i turni liberi servono patente, libretto e assicurazione della moto."));
		find(R.id.left_arrow).performClick();
		assertEquals(1, pager.getCurrentItem());

		// A second click on the same button closes the utilities, and the pager leaves the layout.
		utility.performClick();
		waitFor(() -> find(R.id.pager) == null);
		assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.pager)); // its pages went with it
	}

	@Test
	public void schoolLeftBeforeItsListArrives() throws Exception {
		// Home must show its boxes before the school is opened. The test has no assertion: it
		// passes when home fills again after the back press and nothing throws.
		waitFor(() -> ((LinearLayout) find(R.id.home_boxes_top)).getChildCount() > 0);
		FragmentsManager.getInstance().setContentFragment(new SchoolFragment());
		activity.getSupportFragmentManager().executePendingTransactions(); // the schools are asked for
		activity.onBackPressed();
		activity.getSupportFragmentManager().executePendingTransactions(); // and left before the answer is handled
		waitFor(() -> ((LinearLayout) find(R.id.home_boxes_top)).getChildCount() > 0);
	}

	@Test
	public void utilityButtonHiddenWithoutUtilities() throws Exception {
		ListView list = openSchool(1);
		// The second school has two lessons and no utilities, so the button is GONE rather than
		// merely empty.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.GONE, find(R.id.brand_button).getVisibility());
	}

	@Test
	public void lessonShowsTextSharesAndPlaysVideo() throws Exception {
		openLesson(0);
		// texts lists the fragment's text in view order: title, the two font buttons, intro, then
		// body.
		assertEquals(Arrays.asList("La posizione in sella", "A-", "A+", "Tutto parte da come si sta seduti sulla moto.",
				"Busto in avanti, braccia morbide e ginocchia strette al serbatoio: così la moto si guida con il corpo e non con il manubrio."),
				texts(content().getView()));
		find(R.id.share_button).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The share goes through a chooser whose EXTRA_INTENT carries the lesson URL. That URL has
		// the shape PortalServer.school builds: BASE/school/<school slug>/<lesson slug>.html.
		assertEquals("http://www.news-portal.example/school/pista/posizione-in-sella.html",
				((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		find(R.id.video_view).performClick();
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		// The video opens as a vnd.youtube: URI built from the lesson's videoyoutube id.
		assertEquals("vnd.youtube:pS3ll4Guida", video.getDataString());

		assertEquals("Foto", ((Button) find(R.id.brand_button)).getText().toString()); // opening it: lessonGalleryOpensThePhotoAndFollowsThePage
	}

	@Test
	public void fotoButtonHiddenWithoutPhotos() throws Exception {
		// Lesson row 2 of the first school has no photos, so the Foto button is GONE.
		openLesson(2);
		assertEquals("Le traiettorie", ((TextView) find(R.id.lesson_title)).getText().toString());
		assertEquals(View.GONE, find(R.id.brand_button).getVisibility());
	}

	@Test
	public void textSizeStaysWithinLimits() throws Exception {
		openLesson(0);
		TextView text = find(R.id.lesson_text);
		float base = text.getTextSize();
		// The asserts fix the limits at five units either side of the starting size: seven
		// enlargements stop at base + 5, and twelve reductions from there stop at base - 5.
		for (int i = 0; i < 7; i++)
			find(R.id.enlarge_font).performClick();
		assertEquals(base + 5, text.getTextSize(), 0.01);
		for (int i = 0; i < 12; i++)
			find(R.id.decrease_font).performClick();
		assertEquals(base - 5, text.getTextSize(), 0.01);
	}

	@Test
	public void lessonGalleryOpensThePhotoAndFollowsThePage() throws Exception {
		openLesson(0);
		find(R.id.brand_button).performClick();
		waitFor(() -> content() instanceof LessonGalleryFragment && ((AbsListView) find(R.id.gallery)).getAdapter() != null);
		AbsListView grid = find(R.id.gallery);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(IMG + "lesson_posizione_2.png", ((Map<?, ?>) grid.getAdapter().getItem(1)).get("image"));
		// Clicking photo 1 only records the intent under Robolectric. The gallery activity is then
		// built from that same intent so that its extras are used.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LessonGalleryActivity.class.getName(), intent.getComponent().getClassName());
		LessonGalleryActivity gallery = Robolectric.buildActivity(LessonGalleryActivity.class, intent).setup().get();
		// The label is position + 1 over the photo count, so the second of two photos reads "2/2".
		assertEquals("2/2", ((TextView) gallery.findViewById(R.id.gallery_count_label)).getText().toString());
		assertEquals("Ginocchia strette al serbatoio", ((TextView) gallery.findViewById(R.id.gallery_bottom_label)).getText().toString());
		((ViewPager) gallery.findViewById(R.id.gallery_pager)).setCurrentItem(0);
		// Moving the pager to item 0 updates both labels: "1/2" and the first photo's description.
		assertEquals("1/2", ((TextView) gallery.findViewById(R.id.gallery_count_label)).getText().toString());
		assertEquals("Busto in avanti sul rettilineo", ((TextView) gallery.findViewById(R.id.gallery_bottom_label)).getText().toString());
	}
}
