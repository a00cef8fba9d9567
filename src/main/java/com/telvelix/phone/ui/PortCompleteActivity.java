package com.telvelix.phone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.telvelix.phone.R;
import com.telvelix.phone.ui.prefs.PrefsTelveLixUpdate;

/**
 * Opened by a push text from the system number when a port-in (TYPE=PORT_IN) or a number change
 * (TYPE=NUMBER_CHANGE) is complete: it tells the user, and on OK sets the app up again so it
 * takes the account's new number.
 */
public class PortCompleteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other TYPE, including a missing one, shows the port-in texts.
        boolean numberChange = "NUMBER_CHANGE".equals(getIntent().getStringExtra("TYPE"));
        new AlertDialog.Builder(this)
                .setTitle(numberChange ? R.string.number_change_complete_title : R.string.port_in_complete_title)
                .setMessage(numberChange ? R.string.number_change_complete_text : R.string.port_in_complete_text)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    PrefsTelveLixUpdate.clearData(getApplicationContext(), false, true);
                    finish();
                })
                .show();
    }
}
