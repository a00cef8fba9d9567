/*
 * Shows the device's contact phones in a RecyclerView with a search box, and lets the user call or
 * text a contact. onCreateView checks permissions, wires the search box and keypad toggle, and
 * builds the shared myContactsDataKit through ContactsRecyclerUtil, registering callbacks that
 * route rows to placeCall or toSms. Each text edit reaches afterTextChanged, which either searches
 * the kit or reloads every contact phone. onResume repeats the permission gate and refreshes the
 * list; when the gate fails, registration state is reset and the splash screen is started before
 * the activity finishes. ContactAdapter is a cursor adapter that adds alphabetical section
 * indexing.
 */
package com.telvelix.phone.ui.calllog;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.telvelix.acl2.model.Network;
import com.telvelix.phone.ContactRecyclerHolder;
import com.telvelix.phone.ContactsRecyclerUtil;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.ServiceConnectionManager;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.ui.messages.MessageActivity;
import com.telvelix.phone.ui.messages.MessageFragment;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.ContactsCache;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.ViewPagerVisibilityListener;
import com.telvelix.phone.utils.contacts.ContactsWrapper;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;

public class ContactsListFragment extends Fragment implements ViewPagerVisibilityListener, AdapterView.OnItemClickListener, TextWatcher {

    /**
     * Shown by onVisibilityChanged when no account of type "com.google" is found, hidden
     * otherwise.
     */
    public LinearLayout addAccountLayout;
    public RecyclerView contactList;
    public AutoCompleteTextView searchTV;
    public ImageView myNumberPadToggler;
    /**
     * Input type the search box had right after inflation, so the keypad toggle can tell the
     * numeric mode from the default one.
     */
    public int myDefaultInputType;
    public SortedList<ContactsCache.ContactDto> myContactDtoSortedList;
    /**
     * Built in onCreateView by manifestKit and bound to contactList; afterTextChanged and onResume
     * both hand it to ContactsRecyclerUtil to replace what the list shows.
     */
    public ContactsRecyclerUtil.KitData myContactsDataKit;

    /**
     * place a call to this number
     *
     * @param number phone number to call
     */
    private void placeCall(final String number) {
        // Without a network, a non-cancellable dialog is shown instead and no call is attempted.
        if (NetworkUtils.isNetworkAvailable()) {

            String toCall;

            // The number is converted to SIP form using the country from CallsUtils before
            // dialing.
            toCall = PhoneNumberFormatter.formatForSip(number, CallsUtils.getCountry());

            // These ServiceConnectionManager flags are set before placeCall, so they are already
            // in place when the call is started.
            ServiceConnectionManager.pvCall = false;
            ServiceConnectionManager.callStartedInApp = true;
            ServiceConnectionManager.placeCall(toCall, getActivity(), true);
        } else {
            MyUtils.showNonCancellableOKDialog(getActivity(), R.string.network_not_available, R.string.try_again);
        }
    }

    /**
     * Function to jump to messages from contacts
     */
    private void toSms(String number) {
        // The SIM provider, together with isMyType(), decides between the system messaging app and
        // the in-app message screen.
        Network simNetwork = (Network) DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER);
        // for sprint go to default messaging app
        if (FpopApp.appType.isMyType() && simNetwork == Network.SPRINT) {
            Intent goToSmsIntent = new Intent(Intent.ACTION_VIEW);
            // An "sms:" URI built from the raw, unformatted number opens the default messaging
            // app.
            goToSmsIntent.setData(Uri.parse("sms:" + number));
            startActivity(goToSmsIntent);
        } else {

            // In every other case the number is formatted for display, and that same string fills
            // both of the first two bundle arguments.
            String formattedNumber = PhoneNumberFormatter.formatForUI(number, CallsUtils.getCountry());
            Bundle arg = MessageFragment.createBundleForFromContact(formattedNumber, formattedNumber, null, "");
            Intent modalActivityForListIntent = new Intent(getActivity(), MessageActivity.class);
            modalActivityForListIntent.putExtras(arg);
            startActivity(modalActivityForListIntent);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text that is only whitespace counts as empty. For example, "  ann " searches for "ann"
        // (passed twice), while "   " reloads the full list.
        if (s.toString().trim().length() > 0) {
            String query = s.toString().trim();
            ContactsRecyclerUtil.search(myContactsDataKit, query, query);
        } else {
            // Clearing the search reloads the whole contact-phone cursor instead of filtering it.
            Cursor contactData = ContactsWrapper.getInstance().getContactsPhones(getActivity());
            ContactsRecyclerUtil.refreshList(myContactsDataKit, getActivity(), contactData);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Turns on options-menu callbacks for this fragment; onCreateView sets the same flag
        // again.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only delegates to the superclass and adds no items.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.contacts_fragment, container, false);

        setHasOptionsMenu(true);

        // All of these must hold or the screen is abandoned: contact and phone-state access
        // always; microphone access only for the MESSAGING type or types where isMyType() is true;
        // write-settings access unless the type is isMyType(), FONUS or OTT. The gate in onResume
        // repeats these same checks.
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED
                && (!FpopApp.appType.equals(FpopApp.AppType.MESSAGING)
                && !FpopApp.appType.isMyType()
                || ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED)
                && (FpopApp.appType.isMyType() || FpopApp.appType.equals(FpopApp.AppType.FONUS) || FpopApp.appType.equals(FpopApp.AppType.OTT)
                || MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext()))) {
        } else {
            // On failure the registration state is reset to INIT_ACCOUNT_DATA, so the splash
            // screen restarts setup. The flags clear the back stack down to the splash screen, the
            // activity finishes, and returning null gives no view.
            Log.e("Missing Required Permissions, returning to splashActivity.");
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            Intent splashIntent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(splashIntent);
            getActivity().finish();
            return null;
        }

        addAccountLayout = (LinearLayout) view.findViewById(R.id.addAccountLayout);

        contactList = view.findViewById(R.id.contact_List);
        searchTV = view.findViewById(R.id.selectedUserField);

        // The fragment is its own TextWatcher, so each edit ends in afterTextChanged.
        searchTV.addTextChangedListener(this);

        searchTV.setOnFocusChangeListener((view1, hasFocus) -> {
            // When the search box loses focus, the soft keyboard is hidden.
            if (hasFocus == false) {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.
                                INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view1.getWindowToken(), 0);
            }
        });

        myDefaultInputType = searchTV.getInputType();
        myNumberPadToggler = view.findViewById(R.id.numberPadButton);
        myNumberPadToggler.setOnClickListener(v -> {
            // If the current type still equals the default, the box switches to the number pad and
            // shows the keyboard icon. Otherwise the default type and the dialpad icon are
            // restored.
            if (myDefaultInputType == searchTV.getInputType()) {
                searchTV.setInputType(InputType.TYPE_CLASS_NUMBER);
                myNumberPadToggler.setImageResource(R.drawable.ic_keyboard_white_24dp);
            } else {
                searchTV.setInputType(myDefaultInputType);
                myNumberPadToggler.setImageResource(R.drawable.dialpad_icon);
            }
        });

        contactList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The kit must exist before any search or refresh, because afterTextChanged and onResume
        // both pass it on.
        myContactsDataKit = ContactsRecyclerUtil.manifestKit(getActivity(), contactList, true);

        // Row callbacks: selected and call both dial, sms opens messaging, contactPage opens the
        // URL with ACTION_VIEW, and onExpansion does nothing. The final lambda runs the runnables
        // it is given on the UI thread.
        ContactsRecyclerUtil.setupDefaults(getResources(), R.drawable.contact_default, new ContactRecyclerHolder.OnSelected() {
            @Override
            public void selected(String phoneNumber) {
                placeCall(phoneNumber);
            }

            @Override
            public void sms(String phoneNumber) {
                toSms(phoneNumber);
            }

            @Override
            public void call(String phoneNumber) {
                placeCall(phoneNumber);
            }

            @Override
            public void onExpansion(int lastSelected, int currentSelected, boolean expanded, String number) {
                // do nothing
            }

            @Override
            public void contactPage(String number, String contactPageURL) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(contactPageURL));
                getContext().startActivity(intent);
            }
        }, (runnable) -> {
            getActivity().runOnUiThread(runnable);
        });

        // OTT needs further checks, because the first gate skips the microphone check for OTT
        // unless isMyType() is true and always skips the write-settings check for OTT. A missing
        // microphone permission goes to the phone splash action with
        // request_microphone_permission. A missing write-settings permission goes to the OTT
        // splash action with request_write_settings_permission.
        if (FpopApp.appType.equals(FpopApp.AppType.OTT) && (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED)) {
            Log.e("Missing Required Permissions, returning to splashActivity.");
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            Intent splashIntent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            splashIntent.putExtra("request_microphone_permission", true);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(splashIntent);
            getActivity().finish();
            return null;
        } else if (FpopApp.appType.equals(FpopApp.AppType.OTT) && !MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext())) {
            Log.e("Missing Required Permissions, returning to splashActivity.");
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            Intent splashIntent = new Intent("com.telvelix.ott.ui.action.HOME_SPLASH_OTT");
            splashIntent.putExtra("request_write_settings_permission", true);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(splashIntent);
            getActivity().finish();
            return null;
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Shows the hidden action row inside the clicked item; the number to act on comes from the
        // item's tag.
        final LinearLayout actionLayout = (LinearLayout) view.findViewById(R.id.contact_action_layout);
        actionLayout.setVisibility(View.VISIBLE);
        final ImageView call = (ImageView) view.findViewById(R.id.call_contact);
        final ImageView sms = (ImageView) view.findViewById(R.id.text_contact);

        // For isMyType() builds, both action icons are swapped for the sharp black variants.
        if (FpopApp.appType.isMyType()) {
            call.setImageDrawable(getResources().getDrawable(R.drawable.ic_call_sharp_black));
            sms.setImageDrawable(getResources().getDrawable(R.drawable.ic_message_sharp_black));
        }

        // Both buttons hide the action row again before dialing or opening messages for this
        // number.
        final String number = (String) view.getTag();
        call.setOnClickListener((View v) -> {
            actionLayout.setVisibility(View.GONE);
            placeCall(number);
        });
        sms.setOnClickListener((View v) -> {
            actionLayout.setVisibility(View.GONE);
            toSms(number);
        });
    }

    /**
     * Cursor adapter for the contact list with alphabetical sections
     */
    public static class ContactAdapter extends SimpleCursorAdapter implements SectionIndexer {
        /**
         * Sections are a space followed by A to Z, indexed on the column that ContactsWrapper
         * reports for the cursor.
         */
        public AlphabetIndexer alphaIndexer;

        public ContactAdapter(Context context, Cursor c) {
            // The from and to arrays are empty, so the superclass maps no columns; the row content
            // is bound by ContactsWrapper in bindView.
            super(context, R.layout.contact_phone_list_item, c, new String[]{}, new int[]{});
            alphaIndexer = new AlphabetIndexer(c, ContactsWrapper.getInstance().getContactIndexableColumnIndex(c), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            super.bindView(view, context, cursor);

            LinearLayout actionLayout = (LinearLayout) view.findViewById(R.id.contact_action_layout);
            // The action row is collapsed on every bind, so a recycled row does not keep the
            // expanded state set by onItemClick.
            actionLayout.setVisibility(View.GONE);
            ContactsWrapper.getInstance().bindContactPhoneView(view, context, cursor);
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // All three section methods delegate to alphaIndexer, which looks positions up in the
            // cursor given to the constructor.
            return alphaIndexer.getPositionForSection(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            return alphaIndexer.getSectionForPosition(position);
        }

        @Override
        public Object[] getSections() {
            return alphaIndexer.getSections();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same permission gate as onCreateView. On success the full contact list is reloaded
        // on every resume, whatever text is in the search box.
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED
                && (!FpopApp.appType.equals(FpopApp.AppType.MESSAGING)
                && !FpopApp.appType.isMyType()
                || ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED)
                && (FpopApp.appType.isMyType() || FpopApp.appType.equals(FpopApp.AppType.FONUS) || FpopApp.appType.equals(FpopApp.AppType.OTT)
                || MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext()))) {

            Cursor contactData = ContactsWrapper.getInstance().getContactsPhones(getActivity());
            ContactsRecyclerUtil.refreshList(myContactsDataKit, getActivity(), contactData);

        } else {
            // Same recovery as onCreateView: reset the registration state, start the splash
            // screen, and finish the hosting activity.
            Log.e("Missing Required Permissions, returning to splashActivity.");
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            Intent splashIntent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(splashIntent);
            getActivity().finish();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            // Refresh the Contact List View.
            contactList.invalidate();
            // Only the first account of type "com.google" is checked; if there is none, the
            // add-account prompt is shown.
            AccountManager mAccountManager = AccountManager.get(getActivity());
            Account account;
            Account[] accounts;
            accounts = mAccountManager.getAccountsByType("com.google");
            account = (accounts.length > 0) ? accounts[0] : null;
            if (account == null) {
                addAccountLayout.setVisibility(View.VISIBLE);
            } else {
                addAccountLayout.setVisibility(View.GONE);
            }
            Log.i("------------------ sending a broadcast ------------------");
            // Announces that the CONTACTS tab was selected; only receivers that hold USE_SIP can
            // receive it.
            Intent intent = new Intent("com.telvelix.phone.action.ACTION_TAB_SELECTED")
                    .putExtra("TAB_NAME", "CONTACTS");
            getActivity().sendBroadcast(intent, Manifest.permission.USE_SIP);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
