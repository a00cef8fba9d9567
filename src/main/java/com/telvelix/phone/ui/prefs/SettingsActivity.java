package com.telvelix.phone.ui.prefs;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telvelix.phone.R;
import com.telvelix.phone.ui.SettingsFragment;

/**
 * The screen behind action com.telvelix.SETTINGS (opened from the drawer). It hosts SettingsFragment
 * and opens what its entries ask for: 0 call blocking, 1 SMS import and export, 2 advanced settings.
 */
public class SettingsActivity extends AppCompatActivity implements SettingsFragment.OpenFragmentListener {
    public static final int CALL_BLOCKING = 0;
    public static final int IMPORT_EXPORT_SMS = 1;
    public static final int ADVANCED_SETTINGS = 2;
    public static final String SETTINGS_TAG = "settings";
    public static final String IMPORT_EXPORT_TAG = "import_export_sms";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        // Only on first creation. After a rotation or a restore, the fragment manager re-adds the
        // saved SettingsFragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settings_container, new SettingsFragment(), SETTINGS_TAG)
                    .commit();
        }
    }

    /**
     * Ids other than the three constants do nothing.
     */
    @Override
    public void openFragment(int id) {
        switch (id) {
            // Call blocking and advanced settings are separate activities; only import and export
            // stays inside this one.
            case CALL_BLOCKING:
                startActivity(new Intent(this, BlockedContactsManager.class));
                break;
            // Replaces the list in the same container and records it on the back stack, so Back,
            // or the fragment's back image, returns to the list.
            case IMPORT_EXPORT_SMS:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.settings_container, new SmsImportExportFragment(), IMPORT_EXPORT_TAG)
                        .addToBackStack(IMPORT_EXPORT_TAG)
                        .commit();
                break;
            case ADVANCED_SETTINGS:
                startActivity(new Intent(this, AdvancedSettingsActivity.class));
                break;
            default:
                break;
        }
    }
}
