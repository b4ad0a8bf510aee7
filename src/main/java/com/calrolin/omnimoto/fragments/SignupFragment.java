/*
 * Collects the first sign-up step (username, e-mail and a password typed twice) and passes it on
 * only after local checks. onCreateView inflates the layout, applies the app font to each text
 * view and makes the fragment the click listener of the next button. onStart sets up the main
 * activity's header through the FragmentsManager singleton, then focuses the username field and
 * opens the keyboard. A click on next runs checkFields, which fills the string fields that onClick
 * then puts into the arguments of a new SignupDataFragment.
 */
package com.calrolin.omnimoto.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.fragments.parent.CommonFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.edimotive.omnimoto.R;

public class SignupFragment extends CommonFragment implements OnClickListener {

	private EditText usernameField, passwordField, emailField, rePasswordField;
	private TextView nextButtonText, titleData;
	private RelativeLayout nextButton;
	
	/**
	 * Written by checkFields on each click and read by onClick straight after, so they hold the
	 * values of the latest check.
	 */
	private String username, password, rePassword, email;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_signup, container, false);
		
		titleData = (TextView) v.findViewById(R.id.title_data);
		titleData.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		usernameField = (EditText) v.findViewById(R.id.username_field);
		usernameField.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		passwordField = (EditText) v.findViewById(R.id.password_field);
		passwordField.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		emailField = (EditText) v.findViewById(R.id.email_field);
		emailField.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		rePasswordField = (EditText) v.findViewById(R.id.re_password_field);
		rePasswordField.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));

		nextButtonText = (TextView) v.findViewById(R.id.account_button_text);
		nextButtonText.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));

		nextButton = (RelativeLayout) v.findViewById(R.id.next_button);
		nextButton.setOnClickListener(this);

		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The title and buttons live in the main activity's header, so this fragment sets them
		// again each time it starts.
		FragmentsManager.getInstance().setHeaderTitle("Registrazione");
		FragmentsManager.getInstance().getMainActivity().getMenuButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setVisibility(View.VISIBLE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentsManager.getInstance().goBack();
				
				// The token of titleData serves here because it is in the same window as the field
				// that opened the keyboard.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(titleData.getWindowToken(), 0);
			}
		});
		
		// input
		usernameField.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard as the page starts, without waiting for the user to tap a
		// field.
		imm.showSoftInput(usernameField, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * Trims all four inputs first, so a field of only spaces counts as empty. Checks run in order
	 * and only the first failure gets a toast: an empty username with a bad e-mail shows just the
	 * all-fields message. Returns true only when every check passes.
	 */
	private boolean checkFields() {
		username = usernameField.getText().toString().trim();
		email = emailField.getText().toString().trim();
		password = passwordField.getText().toString().trim();
		rePassword = rePasswordField.getText().toString().trim();
		
		boolean check = false;
		
		if(username.length() == 0 || email.length() == 0 || password.length() == 0 || rePassword.length() == 0) {
			Toast.makeText(getActivity(), "Tutti i campi sono obbligatori", Toast.LENGTH_LONG).show();
		} else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			Toast.makeText(getActivity(), "E-Mail non valida", Toast.LENGTH_LONG).show();
		} else if(!password.equals(rePassword)) {
			Toast.makeText(getActivity(), "Le due password non corrispondono", Toast.LENGTH_LONG).show();
		} else {
			check = true;
		}
		
		return check;
	}
	
	@Override
	public void onClick(View v) {
		
		if(v == nextButton) {
			if (checkFields()) {
				SignupDataFragment signupDataFragment = new SignupDataFragment();
				
				Bundle args = new Bundle();
				// rePassword is not passed on, as by now it equals password.
				args.putString("username", username);
				args.putString("email", email);
				args.putString("password", password);
				
				signupDataFragment.setArguments(args);
				
				FragmentsManager.getInstance().setContentFragment(signupDataFragment);
			}
		}
	}
}
