package com.telvelix.vvm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;

import com.telvelix.phone.ui.SettingsFragment;
import com.telvelix.phone.ui.prefs.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The voicemail module inside the phone app (its own Application, not vvm.FpopApp): the settings
 * entry opens the greeting recorder. (A voicemail push reaching vvm's receiver: PushTypesTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class VvmInPhoneAppTest {

    @Test
    public void theSettingsGreetingEntryOpensTheGreetingRecorder() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Commits the activity's fragment transaction, without which the fragment lookup finds
        // nothing.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentByTag(SettingsActivity.SETTINGS_TAG);

        Preference greeting = fragment.findPreference(settings.getString(com.telvelix.phone.R.string.edit_voicemail_greeting_key));
        // Calls the click listener directly instead of clicking a view.
        greeting.getOnPreferenceClickListener().onPreferenceClick(greeting);

        assertEquals(NewMessageRecorder.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
