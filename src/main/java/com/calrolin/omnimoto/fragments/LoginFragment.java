/*
 * Runs the login screen. Both fields must be non-blank after trimming; the fragment then shows a
 * progress dialog and sends the credentials through WSManager.login. On success it stores the
 * returned username and salt, reloads the side menu and opens the profile. The register link swaps
 * in SignupFragment. The loading field is set just before the request and dismissed in both
 * callbacks, so those callbacks depend on onClick having started the request.
 */
package com.calrolin.omnimoto.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.fragments.parent.CommonFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.preferences.PreferencesManager;
import com.calrolin.omnimoto.ws.WSManager;
import com.calrolin.omnimoto.ws.WSManager.WSManagerListener;
import com.edimotive.omnimoto.R;

import org.json.JSONObject;

public class LoginFragment extends CommonFragment implements OnClickListener, WSManagerListener {

	private EditText usernameField, passwordField;
	private TextView titleData, loginButtonText, registerButton;
	private RelativeLayout loginButton;
	
	/**
	 * Assigned only when a login request is sent; each WS callback dismisses it.
	 */
	private ProgressDialog loading;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_login, container, false);
		
		titleData = (TextView) v.findViewById(R.id.title_data);
		titleData.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		usernameField = (EditText) v.findViewById(R.id.username_field);
		usernameField.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		passwordField = (EditText) v.findViewById(R.id.password_field);
		passwordField.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		loginButtonText = (TextView) v.findViewById(R.id.login_button_text);
		loginButtonText.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		
		loginButton = (RelativeLayout) v.findViewById(R.id.login_button);
		// This fragment listens to both the login button and the register text, so onClick tells
		// them apart by identity.
		loginButton.setOnClickListener(this);
		
		registerButton = (TextView) v.findViewById(R.id.register_button);
		registerButton.setTypeface(AppConfiguration.getDefaultAppFont(getActivity()));
		registerButton.setOnClickListener(this);
		
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		FragmentsManager.getInstance().setHeaderTitle("Account");
		FragmentsManager.getInstance().getMainActivity().getMenuButton().setVisibility(View.VISIBLE);
		FragmentsManager.getInstance().getMainActivity().getLeftButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getBrandButton().setVisibility(View.GONE);
		FragmentsManager.getInstance().getMainActivity().getSearchButton().setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		
		if(v == loginButton) {
			String username = usernameField.getText().toString().trim();
			String password = passwordField.getText().toString().trim();
			
			// The trimmed values are both checked and sent, so a field of only spaces counts as
			// empty and surrounding spaces never reach the server.
			if(username.length() == 0 || password.length() == 0) {
				Toast.makeText(getActivity(), "Tutti i campi sono obbligatori", Toast.LENGTH_LONG).show();
			} else {
				// The dialog has no cancel handling here; it stays until one of the two callbacks
				// closes it.
				loading = ProgressDialog.show(getActivity(), null, "Accesso in corso");
				
				new WSManager(getActivity()).login(this, username, password);
			}
		} else if(v == registerButton) {
			FragmentsManager.getInstance().setContentFragment(new SignupFragment());
		}
	}

	@Override
	public void onWSResponse(String url, Object response) {
		// optString yields an empty string for a missing key instead of throwing, so a reply
		// without these fields is still stored.
		String user = ((JSONObject) response).optString("username");
		String salt = ((JSONObject) response).optString("salt");
		
		// Stored before the menu reload and the profile switch below, so both of them see a
		// logged-in user.
		new PreferencesManager(getActivity()).saveUserSettings(user, user, salt);
		
		loading.dismiss();
		
		// aggiorna menu
		if (FragmentsManager.getInstance().getMenuActualFragment() instanceof MenuFragment)
			((MenuFragment) FragmentsManager.getInstance().getMenuActualFragment()).reloadMenu();
		
		// The content changes only after the menu has been refreshed, so the drawer already shows
		// the logged-in entries.
		FragmentsManager.getInstance().setContentFragment(new ProfileFragment());
	}

	@Override
	public void onWSError(String url, String errorDescription) {
		// WSManager reports an HTTP status of 400 or more as the code in text, so "401" means the
		// portal refused the credentials; every other code or exception message gets the generic
		// toast.
		if(errorDescription.equals("401")) {
			Toast.makeText(getActivity(), "Username o password errati", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getActivity(), "Si è verificato un errore, riprovare.", Toast.LENGTH_LONG).show();
		}
		
		loading.dismiss();
	}
}
