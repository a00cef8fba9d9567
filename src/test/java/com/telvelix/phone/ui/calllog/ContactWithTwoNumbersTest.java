package com.telvelix.phone.ui.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.telvelix.phone.ContactRecyclerHolder;
import com.telvelix.phone.R;
import com.telvelix.phone.ui.SipHome;
import com.telvelix.phone.ui.messages.MessagingTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** P7: a contact with two numbers shows both in the contacts tab. */
@RunWith(RobolectricTestRunner.class)
public class ContactWithTwoNumbersTest {

    @Test
    public void bothNumbersOfAContactShowInTheContactsTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MessagingTestSupport.configuredAccount(app);
        DeviceContactsProvider.PHONES.clear();
        DeviceContactsProvider.add(2, "Bob Stone", "+1 555 123 0002", Phone.TYPE_MOBILE);
        DeviceContactsProvider.add(2, "Bob Stone", "+1 555 777 0002", Phone.TYPE_WORK);
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);

        SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
        ((TabLayout) home.findViewById(R.id.sip_home_tabs)).getTabAt(1).select();
        MessagingTestSupport.idle(100);
        ContactsListFragment contacts = (ContactsListFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.sip_home_pager + ":1");
        RecyclerView list = contacts.getView().findViewById(R.id.contact_List);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        ContactRecyclerHolder bob = (ContactRecyclerHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Bob Stone", bob.contactName.getText().toString());
        assertTrue(bob.subject.getText().toString().replaceAll("[^0-9]", "").endsWith("5551230002"));
        assertEquals(1, bob.additionalNumbersHolder.getChildCount());
        View second = bob.additionalNumbersHolder.getChildAt(0);
        assertEquals(View.VISIBLE, second.getVisibility());
        assertTrue(bob.numberViewCollection.get(1).number.getText().toString().replaceAll("[^0-9]", "").endsWith("5557770002"));
    }
}
