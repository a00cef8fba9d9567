package com.telvelix.phone.ui.messages;

import android.app.Application;
import androidx.fragment.app.FragmentActivity;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.phone.utils.DataStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmpAdsProbeTest {
    @Test
    public void probe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountInfo info = MessagingTestSupport.configuredAccount(app);
        info.adsEnabled = true;
        DataStore.put(DataStore.Key.ACCOUNT_INFO, info);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationsListFragment inbox = new ConversationsListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, inbox).commitNow();
        inbox.onVisibilityChanged(true);
        MessagingTestSupport.idle(2000);
        android.view.View ad = inbox.getView().findViewById(com.telvelix.phone.R.id.publisherAdView);
        System.out.println("PROBE ad visible=" + (ad.getVisibility() == android.view.View.VISIBLE) + " placeholder=" + inbox.getView().findViewById(com.telvelix.phone.R.id.ad_place_holder).getVisibility());
    }
}
