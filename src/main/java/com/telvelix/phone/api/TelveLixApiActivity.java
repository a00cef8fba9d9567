package com.telvelix.phone.api;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the screens that talk to the TelveLix REST API (splash, login, number selection,
 * paywalls). The API itself is reached through TelveLixApiService.instance, which the splash
 * starts; this base only gives the screens a public onCreate.
 */
public class TelveLixApiActivity extends Activity {

    /**
     * Widens Activity's protected onCreate to public and adds nothing to the platform behaviour.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
