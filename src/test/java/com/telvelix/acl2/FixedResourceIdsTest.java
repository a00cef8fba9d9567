package com.telvelix.acl2;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The given acl2 R names fixed ids: the built resources must answer to them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FixedResourceIdsTest {

    @Test
    public void givenIdsResolveToTheAppsResources() {
        Context context = RuntimeEnvironment.getApplication();
        // Comparing with the app's own R catches an acl2 id that points at the wrong string, not
        // only a missing one.
        assertEquals(context.getString(com.telvelix.phone.R.string.app_name), context.getString(R.string.app_name));
        assertEquals("Monthly", context.getString(R.string.period_monthly));
        // getResourceName includes the package, so this also checks that the id belongs to
        // com.telvelix.phone.
        assertEquals("com.telvelix.phone:style/AppTheme", context.getResources().getResourceName(R.style.AppTheme));
    }
}
