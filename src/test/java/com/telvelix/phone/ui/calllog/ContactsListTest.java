package com.telvelix.phone.ui.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telvelix.phone.R;
import com.telvelix.phone.ui.messages.MessagingTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** P7: the contacts tab lists the device contacts, one row per contact, and searching filters them. */
@RunWith(RobolectricTestRunner.class)
public class ContactsListTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MessagingTestSupport.configuredAccount(app);
        DeviceContactsProvider.PHONES.clear();
        DeviceContactsProvider.add(1, "Ann Lee", "+1 555 123 0001", Phone.TYPE_MOBILE);
        DeviceContactsProvider.add(2, "Bob Stone", "+1 555 123 0002", Phone.TYPE_MOBILE);
        DeviceContactsProvider.add(2, "Bob Stone", "+1 555 777 0002", Phone.TYPE_WORK);
        DeviceContactsProvider.add(3, "Carl Brown", "+1 555 123 0003", Phone.TYPE_HOME);
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void listsDeviceContactsAndSearchFiltersByNameOrNumber() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContactsListFragment fragment = new ContactsListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        MessagingTestSupport.idle(100);

        RecyclerView list = fragment.getView().findViewById(R.id.contact_List);
        assertNotNull(list.getAdapter());
        assertEquals(3, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView firstName = list.getChildAt(0).findViewById(R.id.contact_name);
        assertEquals("Ann Lee", firstName.getText().toString());

        AutoCompleteTextView search = fragment.getView().findViewById(R.id.selectedUserField);
        search.setText("bob");
        MessagingTestSupport.idle(50);
        assertEquals(1, list.getAdapter().getItemCount());

        search.setText("7770");
        MessagingTestSupport.idle(50);
        assertEquals(1, list.getAdapter().getItemCount());

        search.setText("");
        MessagingTestSupport.idle(50);
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
