/*
 * Shows a non-cancelable dialog that collects a phone number and password and signs the user in.
 * onCreate starts the shared request manager and then opens the dialog. The submit handler checks
 * the number and network, clears stored preferences and calls submitLogin. On success that opens
 * the home splash screen and closes this activity.
 */
package com.telvelix.phone.henry;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.telvelix.acl.model.OAuthToken;
import com.telvelix.acl.requests.LoginPasswordAuthRequest;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiActivity;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.modules.base.StatusBarNotificationManager;
import com.telvelix.phone.modules.base.StatusBarNotificationManagerFactory;
import com.telvelix.phone.setup.dao.UserDao;
import com.telvelix.phone.ui.prefs.PrefsTelveLixUpdate;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.NetworkUtils;
import com.octo.android.robospice.SpiceManager;

public class DeveloperLoginHelper extends TelveLixApiActivity {

	StatusBarNotificationManager mStatusBarNotificationManager;

	private final UserDao mUserDao = new UserDao(this);
	/**
	 * Static, so the context and request manager are shared by every instance and replaced each
	 * time onCreate runs.
	 */
	private static Context mContext = null;
	private static SpiceManager mAcl;
	
	/**
	 * Holds the last submitted number with dashes stripped; set by the submit handler.
	 */
	static String phone = "";

	/**
	 * Empties the request manager cache and clears stored preferences before the request is sent;
	 * mAcl must have been created in onCreate first.
	 */
	private void submitLogin(String phone, String password) {

		mAcl.removeAllDataFromCache();
		PrefsTelveLixUpdate.clearData(FpopApp.getAppContext(), true, false);

		getTelveLixApi().execute(new LoginPasswordAuthRequest(FpopApp.getAppContext(),phone, password),
				new BaseRequestListener<OAuthToken>(this) {
					@Override
					public void onRequestSuccess(OAuthToken result) {
						Log.i("LoginPasswordAuthRequest.onRequestSuccess()");
						// The flags bring an existing home splash instance forward and drop
						// activities above it, and finish then removes this screen.
						Intent i = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						DeveloperLoginHelper.this.startActivity(i);

						DeveloperLoginHelper.this.finish();
					}
				});
	}


	
	protected void displayDialog() {
		Log.i(".. displaying the dialog.");
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.login_dialog);
		dialog.setTitle(getResources().getString(R.string.setup));
		// Not cancelable, so only the two buttons close the dialog.
		dialog.setCancelable(false);
					
		final EditText phone_et = (EditText) dialog.findViewById(R.id.phone_et);
		final EditText password_et = (EditText) dialog.findViewById(R.id.password_et);
		Button submit_btn = (Button) dialog.findViewById(R.id.submit_btn);
		Button cancel_btn = (Button) dialog.findViewById(R.id.cancel_btn);
		CheckBox checkbox = (CheckBox) dialog.findViewById(R.id.show_password_checkbox);
		
		
		
		submit_btn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				phone = phone_et.getText().toString();			
				// Dashes are removed before validation, so 555-1234 becomes 5551234.
				phone = phone.replace("-", "");				

				// Accepts an optional leading plus and at least five digits: 5551234 and +15551234
				// pass, while 1234 and 555 1234 fail.
				if (phone.matches("^[+]?[0-9]{5,}$")) {				
					if (NetworkUtils.isNetworkAvailable()) {
						
						// These preferences are cleared here with both flags false, and again
						// inside submitLogin with the first flag true.
						PrefsTelveLixUpdate.clearData(DeveloperLoginHelper.this,false, false);
						Log.i("Prefs are clean...");

						submitLogin(phone, password_et.getText().toString());
						dialog.dismiss();
					} else {
						// Without a network the dialog stays open behind this message so the user
						// can submit again.
						MyUtils.showNonCancellableOKDialog(DeveloperLoginHelper.this, R.string.network_not_available, R.string.try_again);
					}										
				} else {
					Toast.makeText(DeveloperLoginHelper.this, "Please enter valid phone number", Toast.LENGTH_SHORT).show();
				}
			}
		});	
	
		cancel_btn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				DeveloperLoginHelper.this.finish();
			}
		});
		
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
			@Override
			public void onCheckedChanged(CompoundButton button, boolean onchecked) {				
				if (!onchecked) {					
					password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					password_et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});		
				
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		
		mContext = FpopApp.getAppContext();
		// The request manager is started with the application context before the dialog can
		// trigger submitLogin.
		mAcl = new SpiceManager(TelveLixApiService.class);
		mAcl.start(mContext);



		setContentView(R.layout.login_screen_ott);
		Log.i("-- onCreate()");
		this.mStatusBarNotificationManager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, this);
		
		displayDialog();
	}
}
