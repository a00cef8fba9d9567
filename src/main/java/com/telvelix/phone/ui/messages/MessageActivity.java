package com.telvelix.phone.ui.messages;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;

/**
 * Hosts one MessageFragment (a conversation, or a new message when no sender is given). The
 * intent extras are the fragment's arguments (MessageFragment.createBundleForFromContact) plus
 * SHARED_TEXT / ATTACHMENT, which the fragment reads from this activity's intent.
 */
public class MessageActivity extends AppCompatActivity implements MessageFragment.MissingPermissionsInterface,
        MessageFragment.OnQuitListener {

    public static final String FRAGMENT_TAG = "message_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        MessageFragment fragment = (MessageFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new MessageFragment();
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment, FRAGMENT_TAG)
                    .commitNow();
        }
        fragment.setOnQuitListener(this);
    }

    /** A required permission was withdrawn: setup asks for it again from the splash screen. */
    @Override
    public void onMissingPermissions() {
        Log.w("MessageActivity", "missing permissions, back to the splash screen");
        DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
        Intent splash = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH").setPackage(getPackageName());
        splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(splash);
        finish();
    }

    @Override
    public void onQuit() {
        finish();
    }
}
