/*
 * Drives the account screens end to end through the real MainActivity and the test portal server:
 * login, two-step signup, profile, logout, the personal boxes page, and one authenticated call
 * made without a stored credential. Helpers type into fields, click, and then drain the main
 * looper, while waitFor polls until background HTTP answers have been shown. Each test starts
 * logged out with a fresh activity. forgetJobs clears the job list the app keeps in a static
 * field, so each signup fetches it again.
 */
package com.calrolin.omnimoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.fragments.LoginFragment;
import com.calrolin.omnimoto.fragments.ProfileFragment;
import com.calrolin.omnimoto.fragments.SignupDataFragment;
import com.calrolin.omnimoto.fragments.SignupFragment;
import com.calrolin.omnimoto.preferences.PreferencesManager;
import com.calrolin.omnimoto.ws.WSManager;
import com.edimotive.omnimoto.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

public class AccountTest extends AppTestCase {

	@Before
	public void forgetJobs() {
		AppConfiguration.jobs = null; // the app's cache of jobs.json, kept across tests in one JVM
	}

	private boolean loggedIn() {
		return new PreferencesManager(activity).isUserAuthenticated();
	}

	private void type(int id, String text) {
		((TextView) find(id)).setText(text);
	}

	/**
	 * The click runs at once and the idle runs the UI work it posted; answers from the network
	 * still need waitFor.
	 */
	private void click(int id) {
		find(id).performClick();
		shadowOf(activity.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	/**
	 * Toasts raised by a server reply arrive from another thread, so this polls instead of
	 * asserting right after the click.
	 */
	private void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void login(String username, String password) throws Exception {
		pickMenu("Account");
		assertTrue(content() instanceof LoginFragment);
		type(R.id.username_field, username);
		type(R.id.password_field, password);
		click(R.id.login_button);
	}

	private void loginMario() throws Exception {
		login("mario", "moto123");
		// Both conditions are needed: the profile fragment appears before its profile request
		// returns and fills the name.
		waitFor(() -> content() instanceof ProfileFragment && text(R.id.value_nome).equals("Mario"));
	}

	/** Account > Registrati, the first step filled in and Avanti. */
	private void signup(String username, String email, String password, String rePassword) throws Exception {
		pickMenu("Account");
		click(R.id.register_button);
		assertTrue(content() instanceof SignupFragment);
		type(R.id.username_field, username);
		type(R.id.email_field, email);
		type(R.id.password_field, password);
		type(R.id.re_password_field, rePassword);
		click(R.id.next_button);
	}

	private void select(int spinner, String name) {
		Spinner s = find(spinner);
		// Picks the row by its visible label; a label missing from the adapter gives position -1.
		s.setSelection(((ArrayAdapter<String>) s.getAdapter()).getPosition(name));
	}

	/** The second step filled in (name, surname, city, province, job, birth date), terms left unticked. */
	private void fillData() throws Exception {
		// Waits until the jobs answer has filled the spinner; without jobs it holds only its blank
		// first row, as signupDataWithoutJobsInTheAnswer checks.
		waitFor(() -> content() instanceof SignupDataFragment && ((Spinner) find(R.id.occupation_field)).getAdapter().getCount() == 7);
		type(R.id.name_field, "Luca");
		type(R.id.surname_field, "Bianchi");
		type(R.id.city_field, "Imola");
		select(R.id.provincia_field, "Bologna");
		select(R.id.occupation_field, "Studente");
		click(R.id.data_nascita_field);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 4 is May, which is shown later as 20/05/1990.
		date.updateDate(1990, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
	}

	private void tickTerms() {
		((CheckBox) find(R.id.condizioni_check)).setChecked(true);
		((CheckBox) find(R.id.privacy_check)).setChecked(true);
	}

	/** My OmniMoto's boxes: the title, then "+" when it can be switched on, "-" when it can be switched off. */
	private String boxes() {
		// Each box view is built straight from the adapter, so its state is read without the grid
		// having been laid out.
		GridView grid = find(R.id.box_grid);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View box = grid.getAdapter().getView(i, null, grid);
			out.append(((TextView) box.findViewById(R.id.box_title)).getText())
					.append(box.findViewById(R.id.add_button).getVisibility() == View.VISIBLE ? "+" : "")
					.append(box.findViewById(R.id.delete_button).getVisibility() == View.VISIBLE ? "-" : "").append(' ');
		}
		return out.toString().trim();
	}

	private void clickBox(int position) {
		GridView grid = find(R.id.box_grid);
		// The click goes through the grid's item listener with a freshly built view, in the same
		// way as pickMenu.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void loginStoresCredentialAndOpensProfile() throws Exception {
		// The member-only menu entry is absent while logged out and must appear after login.
		assertFalse(menuNames().contains("My OmniMoto.it"));
		loginMario();
		assertTrue(loggedIn());
		assertTrue(menuNames().contains("My OmniMoto.it"));
	}

	@Test
	public void loginRefusesEmptyFieldAndWrongPassword() throws Exception {
		login("mario", "");
		assertEquals("Tutti i campi sono obbligatori", ShadowToast.getTextOfLatestToast());
		// Only the password is retyped; the username from the first attempt stays in its field.
		type(R.id.password_field, "moto124");
		click(R.id.login_button);
		waitToast("Username o password errati");
		assertTrue(content() instanceof LoginFragment);
		assertFalse(loggedIn());
	}

	@Test
	public void signupRegistersLogsInAndOpensProfile() throws Exception {
		signup("luca", "luca@example.com", "segreta", "segreta");
		fillData();
		assertEquals("20/05/1990", text(R.id.data_nascita_field));
		click(R.id.condizioni_text);
		assertEquals(activity.getString(R.string.condizioni), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(R.id.privacy_text);
		assertEquals(activity.getString(R.string.privacy), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tickTerms();
		click(R.id.signup_button);
		waitFor(() -> content() instanceof ProfileFragment && text(R.id.value_occupazione).equals("Studente"));
		assertEquals("Registrazione effettuata con successo", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("luca@example.com", "Luca", "Bianchi", "Imola", "BO", "20/05/1990"), Arrays.asList(text(R.id.value_email),
				text(R.id.value_nome), text(R.id.value_cognome), text(R.id.value_citta), text(R.id.value_provincia), text(R.id.value_datanascita)));
		assertTrue(loggedIn());
		assertTrue(menuNames().contains("My OmniMoto.it"));
	}

	/**
	 * Opening Rubriche between the two signup steps checks that the drawer's column list does not
	 * disturb the signup that follows.
	 */
	@Test
	public void signupLogoutAndLoginWhileTheDrawerShowsTheColumns() throws Exception {
		signup("luca", "luca@example.com", "segreta", "segreta");
		pickMenu("Rubriche");
		fillData();
		tickTerms();
		click(R.id.signup_button);
		waitFor(() -> content() instanceof ProfileFragment && text(R.id.value_occupazione).equals("Studente"));
		// On the profile the brand button logs out and shows the login screen again, so the fields
		// typed next belong to LoginFragment.
		click(R.id.brand_button);
		assertFalse(loggedIn());
		type(R.id.username_field, "luca");
		type(R.id.password_field, "segreta");
		click(R.id.login_button);
		waitFor(() -> content() instanceof ProfileFragment && text(R.id.value_nome).equals("Luca"));
		click(R.id.left_arrow);
		assertTrue(menuNames().contains("My OmniMoto.it"));
	}

	@Test
	public void signupRefusesEmptyFieldBadEmailAndDifferentPasswords() throws Exception {
		// Each later step fixes only the field that failed before, so the three toasts come in the
		// order the fragment checks them.
		signup("luca", "", "segreta", "segreta");
		assertEquals("Tutti i campi sono obbligatori", ShadowToast.getTextOfLatestToast());
		type(R.id.email_field, "luca.example.com");
		click(R.id.next_button);
		assertEquals("E-Mail non valida", ShadowToast.getTextOfLatestToast());
		type(R.id.email_field, "luca@example.com");
		type(R.id.re_password_field, "segreto");
		click(R.id.next_button);
		assertEquals("Le due password non corrispondono", ShadowToast.getTextOfLatestToast());
		assertTrue(content() instanceof SignupFragment);
	}

	@Test
	public void signupDataRefusesMissingFieldsAndUntickedTerms() throws Exception {
		signup("luca", "luca@example.com", "segreta", "segreta");
		// Sending the second step before it is filled gives the missing-fields toast; after
		// filling, the two checkboxes are checked one at a time.
		click(R.id.signup_button);
		assertEquals("Tutti i campi sono obbligatori", ShadowToast.getTextOfLatestToast());
		fillData();
		click(R.id.signup_button);
		assertEquals("Accettare le condizioni di utilizzo prima di continuare", ShadowToast.getTextOfLatestToast());
		((CheckBox) find(R.id.condizioni_check)).setChecked(true);
		click(R.id.signup_button);
		assertEquals("Accettare la normativa sulla privacy prima di continuare", ShadowToast.getTextOfLatestToast());
		// the job set back to its blank row after a pick is missing too
		((CheckBox) find(R.id.privacy_check)).setChecked(true);
		((Spinner) find(R.id.occupation_field)).setSelection(0);
		// With both terms accepted, the job reset to row 0 counts as a missing field again.
		click(R.id.signup_button);
		assertEquals("Tutti i campi sono obbligatori", ShadowToast.getTextOfLatestToast());
		assertTrue(content() instanceof SignupDataFragment);
		assertFalse(loggedIn());
	}

	@Test
	public void signupDataWithoutJobsInTheAnswer() throws Exception {
		// Removes jobs from the test portal's data by reflection, so the signup answer arrives
		// without them; the spinner must then hold a single row and the loading dialog must be
		// closed.
		Field site = PortalServer.class.getDeclaredField("site");
		site.setAccessible(true);
		((JSONObject) site.get(portal)).remove("jobs");
		signup("luca", "luca@example.com", "segreta", "segreta");
		waitFor(() -> content() instanceof SignupDataFragment && ((Spinner) find(R.id.occupation_field)).getAdapter().getCount() == 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void signupRefusesTakenUsernameOrEmail() throws Exception {
		// Each pair clashes on one field only, first the username and then the email; the toasts
		// are reset so waitToast cannot match the previous round's message.
		for (String[] taken : new String[][] {{"mario", "luca@example.com"}, {"luca", "mario.rossi@example.com"}}) {
			ShadowToast.reset();
			signup(taken[0], taken[1], "segreta", "segreta");
			fillData();
			tickTerms();
			click(R.id.signup_button);
			waitToast("Username e/o E-Mail già esistente");
			assertTrue(content() instanceof SignupDataFragment);
			assertFalse(loggedIn());
		}
	}

	@Test
	public void profileShowsUserAndLogoutForgetsIt() throws Exception {
		loginMario();
		pickMenu("Account");
		waitFor(() -> content() instanceof ProfileFragment && text(R.id.value_occupazione).equals("Libero professionista"));
		assertEquals(Arrays.asList("mario.rossi@example.com", "Mario", "Rossi", "Bologna", "BO", "12/04/1985"), Arrays.asList(text(R.id.value_email),
				text(R.id.value_nome), text(R.id.value_cognome), text(R.id.value_citta), text(R.id.value_provincia), text(R.id.value_datanascita)));
		assertEquals("Logout", text(R.id.brand_button));
		click(R.id.brand_button);
		assertTrue(content() instanceof LoginFragment);
		assertFalse(loggedIn());
		assertFalse(menuNames().contains("My OmniMoto.it"));
	}

	@Test
	public void myOmniMotoSwitchesBoxesSavesThemAndHomeFollows() throws Exception {
		loginMario();
		pickMenu("My OmniMoto.it");
		waitFor(() -> ((GridView) find(R.id.box_grid)).getAdapter().getCount() == 4);
		assertEquals("Benvenuto Mario Rossi", text(R.id.title_data));
		click(R.id.modifica_button);
		assertEquals("Salva Modifiche", text(R.id.modifica_button_text));
		// In edit mode each active box shows "-"; after the three clicks, News and Foto have
		// turned to "+", while Prove shows no sign before or after.
		assertEquals("News- Foto- Video- Prove", boxes());
		clickBox(0);
		clickBox(1);
		clickBox(3);
		assertEquals("News+ Foto+ Video- Prove", boxes());
		// Turning Video off would leave fewer than two active boxes, so the click is refused and
		// the boxes stay as they were.
		clickBox(2);
		assertEquals("Devi avere almeno 2 box attivi", ShadowToast.getTextOfLatestToast());
		assertEquals("News+ Foto+ Video- Prove", boxes());
		GridView grid = find(R.id.box_grid);
		find(R.id.modifica_button).performClick(); // no idle: the answer to the save must come after 'before'
		// Taken before the save reply is handled, so a different item object proves the grid was
		// reloaded from the portal.
		Object before = grid.getAdapter().getItem(0);
		waitFor(() -> grid.getAdapter().getItem(0) != before); // saved, read back and shown again

		pickMenu("Home");
		waitFor(() -> ((LinearLayout) find(R.id.home_boxes_top)).getChildCount() > 0);
		// Home's top row follows the saved choice: only the two boxes still active.
		assertEquals(Arrays.asList("Video", "Prove"), texts(find(R.id.home_boxes_top)));

		pickMenu("My OmniMoto.it");
		waitFor(() -> ((GridView) find(R.id.box_grid)).getAdapter().getCount() == 4);
		click(R.id.modifica_button);
		// A fresh visit shows the saved state read back from the portal, not the edits held in
		// memory.
		assertEquals("News+ Foto+ Video- Prove", boxes());
	}

	@Test
	public void myOmniMotoWithoutNetworkDropsItsLoaderAndLoadsOnRetry() throws Exception {
		loginMario();
		// From here every request fails until portalUp, so opening the page goes down the error
		// path.
		portalDown();
		pickMenu("My OmniMoto.it");
		waitToast("Si è verificato un errore, riprovare.");
		// The error path must close the loading dialog as well as show the toast.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(R.id.modifica_button);
		portalUp();
		// Back on the same ports, opening the page again must load all four boxes.
		pickMenu("My OmniMoto.it");
		waitFor(() -> ((GridView) find(R.id.box_grid)).getAdapter().getCount() == 4);
	}

	@Test
	public void settingsRefusedWithoutCredential() throws Exception {
		final ArrayList<String> errors = new ArrayList<String>();
		// No one is logged in here, so the call goes out without a stored credential and the
		// portal's refusal must reach onWSError as "401".
		new WSManager(activity).putUserSettings(new WSManager.WSManagerListener() {
			public void onWSResponse(String url, Object response) {}
			public void onWSError(String url, String errorDescription) {
				errors.add(errorDescription);
			}
		}, "[]");
		// The error is posted to the main looper, which waitFor drains while polling.
		waitFor(() -> !errors.isEmpty());
		assertEquals(Arrays.asList("401"), errors);
	}
}
