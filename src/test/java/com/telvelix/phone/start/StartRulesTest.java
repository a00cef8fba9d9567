package com.telvelix.phone.start;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.Country;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the start path rests on: the app's type, the account's country. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    @Test
    public void applicationStartsAsTheMessagingApp() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(FpopApp.class, app.getClass());
        // appType is a static that the application's own start sets, so it is already MESSAGING
        // here, before any test code runs.
        assertEquals(FpopApp.AppType.MESSAGING, FpopApp.appType);
        assertEquals(app, FpopApp.getAppContext());
    }

    @Test
    public void countryComesFromTheAccountWhenNoSipConfigIsSaved() {
        AccountInfo info = new AccountInfo();
        info.country = Country.ES;
        // The account info in the DataStore is where getCountry finds the country while no SIP
        // config is saved.
        DataStore.put(DataStore.Key.ACCOUNT_INFO, info);
        assertEquals(Country.ES, CallsUtils.getCountry());

        DataStore.delete(DataStore.Key.ACCOUNT_INFO);
        // With neither saved, the country falls back to US.
        assertEquals(Country.US, CallsUtils.getCountry());
    }
}
