/*
 * Robolectric tests of ContactsListFragment, reading phone rows from DeviceContactsProvider
 * registered under the contacts authority. setUp builds four rows for three contact ids, with the
 * second id holding two numbers, so the list is expected to show three rows. The first test hosts
 * the fragment alone in a bare FragmentActivity and searches it. The second reaches the fragment
 * through SipHome's contacts tab and checks the row of the contact with two numbers.
 */
package com.telvelix.phone.ui.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.telvelix.phone.ContactRecyclerHolder;
import com.telvelix.phone.R;
import com.telvelix.phone.ui.SipHome;
import com.telvelix.phone.ui.messages.MessagingTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The contacts tab lists the device contacts, one row per contact, and searching filters them;
 * a contact with two numbers shows both.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsListTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MessagingTestSupport.configuredAccount(app);
        // PHONES is static, so rows left by an earlier test are cleared before these are added.
        DeviceContactsProvider.PHONES.clear();
        DeviceContactsProvider.add(1, "Ann Lee", "+1 555 123 0001", Phone.TYPE_MOBILE);
        DeviceContactsProvider.add(2, "Bob Stone", "+1 555 123 0002", Phone.TYPE_MOBILE);
        // The same id as the line above: a second number for the same contact, which must join
        // that contact's row and not add one.
        DeviceContactsProvider.add(2, "Bob Stone", "+1 555 777 0002", Phone.TYPE_WORK);
        DeviceContactsProvider.add(3, "Carl Brown", "+1 555 123 0003", Phone.TYPE_HOME);
        // The provider is registered after its rows are added, so the fragment's queries see all
        // four.
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void listsDeviceContactsAndSearchFiltersByNameOrNumber() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContactsListFragment fragment = new ContactsListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The adapter is read only after idling, because the fragment's contact query fills it
        // after the commit.
        MessagingTestSupport.idle(100);

        RecyclerView list = fragment.getView().findViewById(R.id.contact_List);
        assertNotNull(list.getAdapter());
        // Four phone rows give three list rows, one per contact id.
        assertEquals(3, list.getAdapter().getItemCount());
        list.measure(0, 0);
        // Measure and layout make the RecyclerView create its child views; without them
        // getChildAt(0) would return nothing.
        list.layout(0, 0, 1080, 1920);
        TextView firstName = list.getChildAt(0).findViewById(R.id.contact_name);
        assertEquals("Ann Lee", firstName.getText().toString());

        AutoCompleteTextView search = fragment.getView().findViewById(R.id.selectedUserField);
        // Lowercase input must still match the capitalised name.
        search.setText("bob");
        MessagingTestSupport.idle(50);
        assertEquals(1, list.getAdapter().getItemCount());

        // Only the second contact's work number matches. Its digits 15557770002 contain 7770,
        // while "+1 555 777 0002" as written does not, because of the space, so the search must
        // compare digits only.
        search.setText("7770");
        MessagingTestSupport.idle(50);
        assertEquals(1, list.getAdapter().getItemCount());

        // An empty query brings back all three rows.
        search.setText("");
        MessagingTestSupport.idle(50);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void bothNumbersOfAContactShowInTheContactsTab() throws Exception {
        SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
        ((TabLayout) home.findViewById(R.id.sip_home_tabs)).getTabAt(1).select();
        MessagingTestSupport.idle(100);
        ContactsListFragment contacts = (ContactsListFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.sip_home_pager + ":1");
        RecyclerView list = contacts.getView().findViewById(R.id.contact_List);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        // Adapter position 1 is expected to be the second contact in the list.
        ContactRecyclerHolder bob = (ContactRecyclerHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("Bob Stone", bob.contactName.getText().toString());
        assertTrue(bob.subject.getText().toString().replaceAll("[^0-9]", "").endsWith("5551230002"));
        // The first number is shown in subject; the additional holder carries one visible child
        // for the second number.
        assertEquals(1, bob.additionalNumbersHolder.getChildCount());
        View second = bob.additionalNumbersHolder.getChildAt(0);
        assertEquals(View.VISIBLE, second.getVisibility());
        // Index 1 of numberViewCollection holds the second number, the work one.
        assertTrue(bob.numberViewCollection.get(1).number.getText().toString().replaceAll("[^0-9]", "").endsWith("5557770002"));
    }
}
