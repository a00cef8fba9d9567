/*
 * Lets the user pick one or more phone numbers from the device contacts or from typed text, and
 * hands them back to the calling activity through setResult. Both onCreate and onResume first
 * check runtime permissions. If any is missing they reset the registration state, open a splash
 * screen and finish. Text typed in the autocomplete field drives a ContactsCache search whose
 * matches fill a SortedList behind the RecyclerView. Tapping a row or the add button turns a
 * number into a removable chip and records it in listOfNumbers, which sendPositiveResult joins
 * into the result. When started with FROM set to "CallBlocking", the chip UI is hidden and
 * choosing a number asks for confirmation, then returns that single number.
 */
package com.telvelix.phone.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.telvelix.phone.ContactRecyclerHolder;
import com.telvelix.phone.ContactsRecyclerAdapter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.models.CallerInfo;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.ContactsCache;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.contacts.ContactsAutocompleteAdapter;
import com.telvelix.phone.utils.contacts.ContactsWrapper;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;

import java.io.InputStream;
import java.util.AbstractList;
import java.util.ArrayList;

/**
 * Serves as its own text watcher for the recipient field, as the click listener for the back,
 * keypad, add and send views, and as an item-click listener that forwards a row's tagged number to
 * addNumberToThread.
 */
public class PickupSipUri extends Activity implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Request code attached to the RECORD_AUDIO permission request so the system's answer can be
     * matched to it.
     */
    public final int MY_PERMISSIONS_GROUP_REQUEST_MICROPHONE = 30;
    public AutoCompleteTextView selectedUserField;
    public EditText messageEditText;
    public RecyclerView completeList;
    public ImageView addButton, sendButton, attachButton;
    /**
     * Numbers chosen so far, in the order added. The same list instance is handed to
     * ContactRecyclerHolder in onCreate, so rows see selections as they change. Entries keep
     * whatever form the adding path used: the tapped string, the UI-formatted number from the add
     * button, or bare digits from sendPositiveResult.
     */
    public AbstractList<String> listOfNumbers = new ArrayList<>();
    /**
     * Set once in onCreate from the launching intent; it switches every selection path between
     * building chips and returning a single confirmed number.
     */
    public boolean fromCallBlocking = false;
    /**
     * Backing data for completeList, ordered by contact name through mySortedListAdapterCallback;
     * it is cleared and refilled on each text change and on resume.
     */
    public SortedList<ContactsCache.ContactDto> myContactDtoSortedList;
    public SortedListAdapterCallback<ContactsCache.ContactDto> mySortedListAdapterCallback;
    public ContactsRecyclerAdapter myContactsRecyclerAdapter;
    public ContactsCache contactsCache;
    public Bundle extras;
    public FlowLayout selectedItemsList;
    public ScrollView scrollView;
    public LinearLayout chipsLL;
    public FrameLayout bottomFrame;
    public TextView titleTV;
    public ImageView myNumberPadToggler;
    /**
     * Input type the layout gave the field, captured before any toggling; onClick compares against
     * it to tell whether the number pad is currently on.
     */
    public int myDefaultInputType;
    /**
     * myView is assigned in onStart, so it is only usable after the activity has started;
     * addNumberToThread invalidates it.
     */
    public View myView, myToMessageButton;
    /**
     * Static, so its value is shared by every instance of this activity; it is set to true right
     * after a microphone permission request is launched.
     */
    public static boolean permissionRequestVisible = false;
    public AlertDialog microphoneRationaleDialog;
    public AlertDialog settingsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 26 the screen is locked to portrait; newer versions keep the manifest or
        // system default.
        if (Build.VERSION.SDK_INT < 26)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Contacts and phone-state permissions are required for every app type. RECORD_AUDIO is
        // required here only for MESSAGING or when isMyType() holds. Write-settings is required
        // only for types that are neither isMyType() nor OTT. OTT's audio and write-settings needs
        // are handled by the next two branches, which pass the splash an extra saying which
        // permission to ask for.
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS) !=
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) !=
                        PackageManager.PERMISSION_GRANTED ||
                ((FpopApp.appType.equals(FpopApp.AppType.MESSAGING) || FpopApp.appType.isMyType()) &&
                 ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.RECORD_AUDIO) !=
                        PackageManager.PERMISSION_GRANTED) ||
                (!FpopApp.appType.isMyType() && !FpopApp.appType.equals(FpopApp.AppType.OTT) && !MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext()))) {

            Log.e("Missing Required Permissions, returning to splashActivity.");
            // Stores INIT_ACCOUNT_DATA as the registration state before handing control to the
            // splash action.
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            final Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            // CLEAR_TOP with SINGLE_TOP reuses an existing splash instance and drops activities
            // stacked above it; NEW_TASK lets the start work from this flag set.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
            // finish() plus return keeps the rest of onCreate from running, so no layout or
            // listeners are set up on an activity that is going away.
            finish();
            return;
        } else if(FpopApp.appType.equals(FpopApp.AppType.OTT) && ContextCompat.checkSelfPermission(FpopApp.getAppContext(),Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
            Log.e("Missing Required Permissions, returning to splashActivity.");
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            final Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            intent.putExtra("request_microphone_permission",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
            finish();
            return;
        }else if(FpopApp.appType.equals(FpopApp.AppType.OTT)&&
                !MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext())){
            // OTT builds that have audio but lack write-settings permission use a separate splash
            // action and set request_write_settings_permission instead.
            Log.e("Missing Required Permissions, returning to splashActivity.");
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            final Intent intent = new Intent("com.telvelix.ott.ui.action.HOME_SPLASH_OTT");
            intent.putExtra("request_write_settings_permission",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
            finish();
            return;

        }

        extras = getIntent().getExtras();
        // Extras may be absent, so null and key checks run before reading FROM. For example, FROM
        // = "CallBlocking" turns on call-blocking mode for the rest of the activity's life.
        if(extras != null && extras.containsKey("FROM") && (extras.getString("FROM").equals("CallBlocking"))) {
            fromCallBlocking = true;
        }

        setContentView(R.layout.pickup_uri);

        selectedUserField = (AutoCompleteTextView) findViewById(R.id.selectedUserField);
        completeList = (RecyclerView) findViewById(R.id.autoCompleteList);
        ImageView backButton = (ImageView)findViewById(R.id.back_image);
        backButton.setOnClickListener(this);
        // Must be read before the keypad toggle can change the field, otherwise the default type
        // would be lost.
        myDefaultInputType = selectedUserField.getInputType();
        new ContactsAutocompleteAdapter(this);
        myNumberPadToggler = (ImageView)findViewById(R.id.numberPadButton);
        myNumberPadToggler.setOnClickListener(this);
        selectedUserField.addTextChangedListener(this);
        sendButton = (ImageView)findViewById(R.id.send_button);
        sendButton.setEnabled(false);
        addButton = (ImageView)findViewById(R.id.addButton);
        addButton.setOnClickListener(this);
        attachButton = (ImageView)findViewById(R.id.attach_btn);
        attachButton.setEnabled(false);
        messageEditText = (EditText)findViewById(R.id.messageEditText);
        messageEditText.setEnabled(false);
        messageEditText.setOnClickListener(this);
        selectedItemsList = (FlowLayout)findViewById(R.id.selected_items_list);
        scrollView = (ScrollView)findViewById(R.id.chips_scrollView);
        chipsLL = (LinearLayout)findViewById(R.id.chips_linear_layout);
        titleTV = (TextView)findViewById(R.id.title_tv);
        // This row and to_messages_layout both lead to sendPositiveResult through onClick.
        LinearLayout sendMessageLL = (LinearLayout)findViewById(R.id.linearLayout4);
        sendMessageLL.setOnClickListener(this);
        myToMessageButton = findViewById(R.id.to_messages_layout);
        myToMessageButton.setOnClickListener(this);
        bottomFrame = (FrameLayout) findViewById(R.id.bottom_frame);
        // In call-blocking mode the message area, send row and add button are hidden and the title
        // changes, leaving only the search field and contact list.
        if(fromCallBlocking) {
            bottomFrame.setVisibility(View.GONE);
            sendMessageLL.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            titleTV.setText(getString(R.string.call_blocking));
        }

        selectedUserField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                Log.i("====== onEditorAction");
                // Outside call-blocking mode, the GO key returns every collected number plus any
                // pending typed digits, and consumes the action by returning true.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (fromCallBlocking == false) {
                        Log.i("====== action IME_ACTION_GO");

                        sendPositiveResult();
                        return true;
                    } else {
                        // Keeps only digits and '+', then formats for display with the current
                        // country. For example "(555) 123-4567" becomes "5551234567" before
                        // formatting, and that form is used for the caller lookup.
                        final String tempNo = PhoneNumberFormatter.formatForUI((selectedUserField.getText().toString()).replaceAll("[^\\d+]", ""), CallsUtils.getCountry());
                        final CallerInfo callerInfo = CallerInfo.getCallerInfoFromSipUri(PickupSipUri.this, tempNo, CallsUtils.getCountry());

                        // The confirmation dialog reads name and number from the caller lookup, so
                        // a number with no contact still shows whatever name the lookup returns.
                        new AlertDialog.Builder(PickupSipUri.this)
                                .setTitle("Block this number?")
                                .setMessage(callerInfo.name + "\n" + callerInfo.phoneNumber)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent returnIntent = new Intent();
                                        // Returns result 0 and the looked-up phone number in
                                        // EXTRA_PHONE_NUMBER; unlike addNumberToThread, this path
                                        // sends no Original_Number extra.
                                        returnIntent.putExtra("result", 0);
                                        returnIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, callerInfo.phoneNumber);
                                        setResult(Activity.RESULT_OK, returnIntent);
                                        finish();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
                // Reached for any action other than GO and after the call-blocking dialog is
                // shown, leaving the editor's default handling in place.
                return false;
            }
        });
        completeList.setLayoutManager(new LinearLayoutManager(this));
        // These ContactRecyclerHolder setters are static, so the default image, selected-number
        // list and selection callback apply to every holder.
        ContactRecyclerHolder.setDefaultImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.contact_default));
        ContactRecyclerHolder.setSelectedNumbersList(listOfNumbers);
        // Only selected does anything on this screen: a row tap drops list focus and adds the
        // number. The sms, call, contactPage and onExpansion callbacks are empty here.
        ContactRecyclerHolder.setSelected(new ContactRecyclerHolder.OnSelected() {
            @Override
            public void selected(String number) {
                completeList.clearFocus();
                addNumberToThread(number);
            }

            @Override
            public void sms(String number) {
            }

            @Override
            public void call(String number) {
            }

            @Override
            public void contactPage(String number, String contactUri) {
            }

            @Override
            public void onExpansion(int lastSelected, int currentSelected, boolean expanded, String number) {
            }
        });

        // Routes the adapter's UI-thread work through this activity's runOnUiThread.
        ContactsRecyclerAdapter.setThreadRequest(new ContactsRecyclerAdapter.ThreadRequester() {
            @Override
            public void runOnUiThread(Runnable runnable) {
                PickupSipUri.this.runOnUiThread(runnable);
            }
        });
        contactsCache = new ContactsCache();
        myContactsRecyclerAdapter = new ContactsRecyclerAdapter();
        // Sorts by name with String.compareTo, which is case-sensitive, so "Zoe" sorts before
        // "adam". Because areItemsTheSame returns false, SortedList never treats two entries as
        // the same item, and each add inserts a new row even when the names are equal.
        // areContentsTheSame looks at names only.
        mySortedListAdapterCallback = new SortedListAdapterCallback<ContactsCache.ContactDto>(myContactsRecyclerAdapter) {
            @Override
            public int compare(ContactsCache.ContactDto o1, ContactsCache.ContactDto o2) {
                return o1.name.compareTo(o2.name);
            }

            @Override
            public boolean areItemsTheSame(ContactsCache.ContactDto item1, ContactsCache.ContactDto item2) {
                return false;
            }

            @Override
            public boolean areContentsTheSame(ContactsCache.ContactDto oldItem, ContactsCache.ContactDto newItem) {
                return oldItem.name.equals(newItem.name);
            }
        };
        myContactDtoSortedList = new SortedList<>(ContactsCache.ContactDto.class, mySortedListAdapterCallback);
        // The adapter reads rows from this list, and the list reports inserts and removals to the
        // adapter through the callback.
        myContactsRecyclerAdapter.setContactsSortedList(myContactDtoSortedList);
        completeList.setAdapter(myContactsRecyclerAdapter);
    }

    /**
     * Pairs an account id with the callee text; getValue builds one with a null account id.
     */
    public class ToCall {
        public Long accountId;
        public String callee;

        public ToCall(Long accountId, String callee) {
            this.accountId = accountId;
            this.callee = callee;
        }

        public Long getAccountId() {
            return accountId;
        }

        public String getCallee() {
            return callee;
        }
    }

    /**
     * Called from the holder's selected callback and from onItemClick. In call-blocking mode it
     * asks for confirmation and returns the number. Otherwise it adds the number once, draws a
     * chip if the caller lookup succeeds, and keeps the text field as the last child of the chip
     * layout.
     */
    private void addNumberToThread(final String number) {
        Log.i("Clicked number " + number);
        if(number == null) {
            Log.d("number", " is null");
        }
        if(fromCallBlocking) {
            final CallerInfo callerInfo = CallerInfo.getCallerInfoFromSipUri(this, number, CallsUtils.getCountry());
            // Strips '+', '-', spaces and parentheses. For example "+1 (555) 123-4567" becomes
            // "15551234567". This form goes into EXTRA_PHONE_NUMBER, and the text exactly as
            // passed goes into Original_Number.
            final String numberNoFormatting = number.replace("+", "").replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.block_this_number))
                    .setMessage(callerInfo.name + "\n" + PhoneNumberFormatter.formatForUI(callerInfo.phoneNumber, CallsUtils.getCountry()))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result", 0);
                            returnIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, numberNoFormatting);
                            returnIntent.putExtra("Original_Number", number);
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            // Duplicates are matched by exact string, so "555 1234" and "5551234" count as
            // different entries. A repeat is ignored without any message.
            if (!listOfNumbers.contains(number)) {
                listOfNumbers.add(number);
                // The number is recorded before the lookup. When the lookup returns null or has
                // neither contact nor phone number, the number stays in listOfNumbers but no chip
                // is drawn.
                myToMessageButton.setVisibility(View.VISIBLE);
                final CallerInfo callerInfo = CallerInfo.getCallerInfoFromSipUri(this, number, CallsUtils.getCountry());
                Log.i("callerInfo is: " + callerInfo);
                // A known contact gets a chip labelled with the contact name; the next branch
                // labels the chip with the number itself.
                if (callerInfo != null && callerInfo.contactExists) {
                    final View mainView = getLayoutInflater().inflate(R.layout.chip_drawable, null);
                    TextView name = (TextView) mainView.findViewById(R.id.text);
                    name.setText(callerInfo.name);
                    ImageView iv = (ImageView) mainView.findViewById(R.id.icon);
                    ContentResolver CR = this.getContentResolver();
                    // The default icon is set first. openContactPhotoInputStream gives null when
                    // the contact has no photo, decodeStream then yields null, and the default
                    // icon stays.
                    iv.setImageResource(R.drawable.contact_default);
                    InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(CR, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(callerInfo.personId)));
                    Bitmap photo = BitmapFactory.decodeStream(inputStream);
                    if (photo != null)
                        iv.setImageBitmap(photo);
                    ImageView deleteButton = (ImageView) mainView.findViewById(R.id.delete);
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deleting a chip removes its number, hides the to-messages button
                            // once the list is empty, and resets the chip container to wrap
                            // content so it can shrink. It then measures with unspecified specs
                            // and caps the height at 350 px: a measured 420 is pinned to 350 and
                            // centered vertically, while 200 stays wrap-content.
                            listOfNumbers.remove(number);
                            if(listOfNumbers.size() == 0)
                                myToMessageButton.setVisibility(View.INVISIBLE);
                            selectedItemsList.removeView(mainView);
                            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            chipsLL.setLayoutParams(params2);
                            chipsLL.measure(0, 0);
                            if (chipsLL.getMeasuredHeight() > 350) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 350);
                                params.gravity = Gravity.CENTER_VERTICAL;
                                chipsLL.setLayoutParams(params);
                            }
                            // Rebinds the rows so their selection state matches the shortened
                            // list.
                            completeList.getAdapter().notifyDataSetChanged();
                        }
                    });
                    mainView.setPadding(5, 5, 5, 5);
                    // The field is detached and re-added after the new chip so the input always
                    // stays after every chip in the flow layout.
                    selectedItemsList.removeView(selectedUserField);
                    selectedItemsList.addView(mainView);
                    // Clearing the text fires afterTextChanged with length 0, which reloads the
                    // full contact list.
                    selectedUserField.setText("");
                    selectedItemsList.addView(selectedUserField);
                    selectedUserField.requestFocus();
                    selectedItemsList.invalidate();
                    // Measures the chip container after the new chip and caps it at 350 px; below
                    // that it keeps its current height rules.
                    chipsLL.measure(0, 0);
                    if (chipsLL.getMeasuredHeight() > 350) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 350);
                        chipsLL.setLayoutParams(params);
                    }
                } else if (callerInfo != null && callerInfo.phoneNumber != null) {
                    final View mainView = getLayoutInflater().inflate(R.layout.chip_drawable, null);
                    TextView name = (TextView) mainView.findViewById(R.id.text);
                    name.setText(number);
                    ImageView iv = (ImageView) mainView.findViewById(R.id.icon);
                    ContentResolver CR = this.getContentResolver();
                    iv.setImageResource(R.drawable.contact_default);
                    // The photo lookup uses whatever personId the lookup returned, even for a
                    // number without a contact; an empty stream leaves the default icon.
                    InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(CR, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(callerInfo.personId)));
                    Bitmap photo = BitmapFactory.decodeStream(inputStream);
                    if (photo != null)
                        iv.setImageBitmap(photo);
                    ImageView deleteButton = (ImageView) mainView.findViewById(R.id.delete);
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listOfNumbers.remove(number);
                            selectedItemsList.removeView(mainView);
                            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            chipsLL.setLayoutParams(params2);
                            chipsLL.measure(0, 0);
                            if (chipsLL.getMeasuredHeight() > 350) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 350);
                                params.gravity = Gravity.CENTER_VERTICAL;
                                chipsLL.setLayoutParams(params);
                            }
                        }
                    });
                    mainView.setPadding(5, 5, 5, 5);
                    selectedItemsList.removeView(selectedUserField);
                    selectedItemsList.addView(mainView);
                    selectedUserField.setText("");
                    selectedItemsList.addView(selectedUserField);
                    selectedUserField.requestFocus();
                    selectedItemsList.invalidate();
                    chipsLL.measure(0, 0);
                    if (chipsLL.getMeasuredHeight() > 350) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 350);
                        chipsLL.setLayoutParams(params);
                    }
                    // myView is only set in onStart, so this path depends on the activity having
                    // started.
                    myView.invalidate();
                    completeList.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onStart() {
        // Caches the content root for later invalidation, before the superclass start runs.
        myView = findViewById(android.R.id.content);
        super.onStart();
    }

    @Override
    public void onClick(View v){
        // The id checks are separate ifs, not else-ifs, so each click is compared against every
        // id; only one can match.
        if(v.getId() == R.id.back_image){
            finish();
        }
        if(v.getId() == R.id.numberPadButton) {
            // The field's current input type decides the toggle. If it equals the captured
            // default, the field switches to the number pad and shows a keyboard icon; otherwise
            // it restores the default and the dial-pad icon.
            if(myDefaultInputType == selectedUserField.getInputType()) {
                selectedUserField.setInputType(InputType.TYPE_CLASS_NUMBER);
                myNumberPadToggler.setImageResource(R.drawable.ic_keyboard_white_24dp);

            } else {
                selectedUserField.setInputType(myDefaultInputType);
                myNumberPadToggler.setImageResource(R.drawable.dialpad_icon);
            }
        }
        if(v.getId() == R.id.addButton){
            final String num = selectedUserField.getText().toString();
            // Keeps digits and '+'. "Bob 555-1234" becomes "5551234", while text with no digits
            // becomes empty and the click does nothing.
            final String onlyNumbers = num.replaceAll("[^\\d+]", "");
            if(onlyNumbers.length() > 0) {
                final String formatted = PhoneNumberFormatter.formatForUI(onlyNumbers, CallsUtils.getCountry());
                // Checks both the formatted and the raw digits so an entry stored by either path
                // is caught. The formatted form is what gets stored and later removed by the
                // chip's delete handler.
                if (!listOfNumbers.contains(formatted) && !listOfNumbers.contains(onlyNumbers)) {
                    listOfNumbers.add(formatted);
                    myToMessageButton.setVisibility(View.VISIBLE);
                    // The lookup uses the formatted form. A failed lookup still leaves the number
                    // in listOfNumbers, with no chip drawn.
                    final CallerInfo callerInfo = CallerInfo.getCallerInfoFromSipUri(this, formatted, CallsUtils.getCountry());
                    Log.i("callerInfo is: " + callerInfo);
                    if (callerInfo != null && callerInfo.contactExists) {
                        final View mainView = getLayoutInflater().inflate(R.layout.chip_drawable, null);
                        TextView name = (TextView) mainView.findViewById(R.id.text);
                        name.setText(callerInfo.name);
                        ImageView iv = (ImageView) mainView.findViewById(R.id.icon);
                        ContentResolver CR = this.getContentResolver();
                        iv.setImageResource(R.drawable.contact_default);
                        InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(CR, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(callerInfo.personId)));
                        Bitmap photo = BitmapFactory.decodeStream(inputStream);
                        if (photo != null)
                            iv.setImageBitmap(photo);
                        ImageView deleteButton = (ImageView) mainView.findViewById(R.id.delete);
                        deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listOfNumbers.remove(formatted);
                                selectedItemsList.removeView(mainView);
                                if(listOfNumbers.size() == 0) {
                                    myToMessageButton.setVisibility(View.INVISIBLE);
                                    // Once the last chip is gone, the add button is shown again
                                    // and the to-messages button is hidden.
                                    addButton.setVisibility(View.VISIBLE);
                                }
                                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                chipsLL.setLayoutParams(params2);
                                chipsLL.measure(0, 0);
                                if (chipsLL.getMeasuredHeight() > 350) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 350);
                                    params.gravity = Gravity.CENTER_VERTICAL;
                                    chipsLL.setLayoutParams(params);
                                }
                            }
                        });
                        mainView.setPadding(5, 5, 5, 5);
                        selectedItemsList.removeView(selectedUserField);
                        selectedItemsList.addView(mainView);
                        selectedUserField.setText("");
                        selectedItemsList.addView(selectedUserField);
                        selectedUserField.requestFocus();
                        selectedItemsList.invalidate();
                        chipsLL.measure(0, 0);
                        if (chipsLL.getMeasuredHeight() > 350) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 350);
                            chipsLL.setLayoutParams(params);
                        }
                    } else if (callerInfo != null && callerInfo.phoneNumber != null) {
                        final View mainView = getLayoutInflater().inflate(R.layout.chip_drawable, null);
                        TextView name = (TextView) mainView.findViewById(R.id.text);
                        name.setText(formatted);
                        ImageView iv = (ImageView) mainView.findViewById(R.id.icon);
                        ContentResolver CR = this.getContentResolver();
                        iv.setImageResource(R.drawable.contact_default);
                        InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(CR, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(callerInfo.personId)));
                        Bitmap photo = BitmapFactory.decodeStream(inputStream);
                        if (photo != null)
                            iv.setImageBitmap(photo);
                        ImageView deleteButton = (ImageView) mainView.findViewById(R.id.delete);
                        deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listOfNumbers.remove(formatted);
                                selectedItemsList.removeView(mainView);
                                if(listOfNumbers.size() == 0) {
                                    myToMessageButton.setVisibility(View.INVISIBLE);
                                    addButton.setVisibility(View.VISIBLE);
                                }
                                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                chipsLL.setLayoutParams(params2);
                                chipsLL.measure(0, 0);
                                if (chipsLL.getMeasuredHeight() > 350) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 350);
                                    params.gravity = Gravity.CENTER_VERTICAL;
                                    chipsLL.setLayoutParams(params);
                                }
                            }
                        });
                        mainView.setPadding(5, 5, 5, 5);
                        selectedItemsList.removeView(selectedUserField);
                        selectedItemsList.addView(mainView);
                        selectedUserField.setText("");
                        selectedItemsList.addView(selectedUserField);
                        selectedUserField.requestFocus();
                        selectedItemsList.invalidate();
                        chipsLL.measure(0, 0);
                        if (chipsLL.getMeasuredHeight() > 350) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 350);
                            chipsLL.setLayoutParams(params);
                        }
                    }
                } else {
                    // A repeated number only shows a toast and empties the field, which in turn
                    // fires afterTextChanged and reloads the full contact list.
                    Toast.makeText(getApplicationContext(), getString(R.string.contact_already_added), Toast.LENGTH_SHORT).show();
                    selectedUserField.getText().clear();
                    selectedUserField.setText("");
                }
            }
        }
        if(v.getId() == R.id.linearLayout4) {
            sendPositiveResult();
        }
        if(v.getId() == R.id.to_messages_layout) {
            sendPositiveResult();
        }
    }

    /**
     * Builds RESULT_OK and finishes. Any extras the activity was launched with are copied into the
     * result, so the caller gets its own extras back alongside EXTRA_PHONE_NUMBER.
     */
    public void sendPositiveResult() {
        Intent returnIntent = new Intent();
        Intent in = getIntent();
        if(in != null) {
            Bundle b = in.getExtras();
            if (b != null) {
                returnIntent.putExtras(b);
            }
        }
        String num = selectedUserField.getText().toString();
        String numbers = "";
        String onlyNumbers = num.replaceAll("[^\\d+]", "");
        final String formatted = PhoneNumberFormatter.formatForUI(onlyNumbers, CallsUtils.getCountry());
        // Pending typed text is added as bare digits unless its formatted form is already listed.
        // For example, list ["5551234"] plus typed "555-9876" gives "5551234, 5559876". With an
        // empty list and empty field, the result is an empty string.
        if(!TextUtils.isEmpty(onlyNumbers) && !listOfNumbers.contains(formatted)){
            listOfNumbers.add(onlyNumbers);
        }
        // Joins the entries with ", " in insertion order; the first entry gets no leading
        // separator.
        for (int i = 0; i < listOfNumbers.size(); i++) {
            if(i == 0)
                numbers = listOfNumbers.get(i);
            else
                numbers = numbers + ", "+ listOfNumbers.get(i);
        }
        returnIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, numbers);
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

    /**
     * Each contact the cache delivers through receive is added to the sorted list, which places it
     * by name. The thread argument is not used.
     */
    private void grabFullContactList() {
        contactsCache.getContactsList(new ContactsCache.ContactReceiver() {
            @Override
            public void receive(String thread, ContactsCache.ContactDto contact) {
                myContactDtoSortedList.add(contact);
            }
        });
    }

    /**
     * Returns null for empty text; otherwise removes spaces and tabs, so "555 12\t34" becomes
     * "5551234". The account id is left null.
     */
    public ToCall getValue() {
        String toCall = selectedUserField.getText().toString();
        if (TextUtils.isEmpty(toCall))
            return null;
        toCall = toCall.replaceAll("[ \t]", "");

        Log.i("-- toCall = " + toCall);
        return new ToCall(null, toCall);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The row's tag is expected to be the number string; a tag of another type would fail the
        // cast.
        addNumberToThread((String) view.getTag());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // More than three characters outside call-blocking mode shows the add and to-messages
        // buttons: "5551" shows them, "555" does not. Shorter text hides add and hides to-messages
        // only when nothing is selected yet.
        if(s.length() > 3 && fromCallBlocking == false) {
            addButton.setVisibility(View.VISIBLE);
            myToMessageButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.INVISIBLE);
            if(listOfNumbers.size() == 0)
                myToMessageButton.setVisibility(View.INVISIBLE);
        }
        // Empty text clears the list and reloads every contact; any other text runs a search that
        // matches the same string against both names and phone numbers.
        if(s.length() == 0) {
            myContactDtoSortedList.clear();
            grabFullContactList();
            completeList.getAdapter().notifyDataSetChanged();
        } else {
            final ContactsCache.ContactSearch search = new ContactsCache.ContactSearch(new ContactsCache.ContactSearch.Result() {
                @Override
                public void EachMatch(ContactsCache.ContactDto resultDto) {
                    // Matches are added one at a time as they arrive; the adapter is fully rebound
                    // only when the search reports finished.
                    myContactDtoSortedList.add(resultDto);
                }

                @Override
                public void finished() {
                    completeList.getAdapter().notifyDataSetChanged();
                }
            });
            search.partial_name = s.toString();
            search.partical_phone = s.toString();
            // The list is cleared just before the search starts so old matches disappear and
            // matches delivered during getSearchContacts are kept.
            myContactDtoSortedList.clear();
            contactsCache.getSearchContacts(search);
        }
    }

    /**
     * Reloads the contacts cursor into the cache, then refills the sorted list from it. Any
     * exception is printed and skipped, and the adapter is notified either way, so the list shows
     * whatever was loaded.
     */
    private void refreshList(ContactsRecyclerAdapter adapter) {
        try {
            Cursor cursor = ContactsWrapper.getInstance().getContactsPhones(this);
            contactsCache.clearContacts();
            contactsCache.addContacts(this, cursor);
            myContactDtoSortedList.clear();
            grabFullContactList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Cursor adapter whose from/to mappings are empty, so SimpleCursorAdapter binds no columns
     * itself and ContactsWrapper fills each row. The AlphabetIndexer makes each character of "
     * ABCDEFGHIJKLMNOPQRSTUVWXYZ" a section: section 0 is the space and section 1 is 'A', so
     * getPositionForSection(1) gives the first row whose indexable column starts with A.
     */
    public class ContactAdapter extends SimpleCursorAdapter implements SectionIndexer {
        public AlphabetIndexer alphaIndexer;

        public ContactAdapter(Context context, Cursor cursor) {
            super(context, R.layout.contact_phone_list_item, cursor,
                    new String[] {}, new int[] {});
            alphaIndexer = new AlphabetIndexer(cursor, ContactsWrapper.getInstance().getContactIndexableColumnIndex(cursor),
                    " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }

        @Override
        public void bindView(View view, Context
                context, Cursor cursor) {
            super.bindView(view, context, cursor);
            ContactsWrapper.getInstance().bindContactPhoneView(view, context, cursor);
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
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
        // Repeats the onCreate permission checks on every resume, so a permission revoked while
        // the activity was in the background also sends the user to the splash screen.
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS) !=
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) !=
                        PackageManager.PERMISSION_GRANTED ||
                ((FpopApp.appType.equals(FpopApp.AppType.MESSAGING) || FpopApp.appType.isMyType()) &&
                 ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.RECORD_AUDIO) !=
                        PackageManager.PERMISSION_GRANTED) ||
                (!FpopApp.appType.isMyType() && !FpopApp.appType.equals(FpopApp.AppType.OTT) && !MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext()))) {

            Log.e("Missing Required Permissions, returning to splashActivity.");
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            final Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
            finish();
            return;
        } else if (FpopApp.appType.equals(FpopApp.AppType.OTT) && ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Log.e("Missing Required Permissions, returning to splashActivity.");
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            final Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            intent.putExtra("request_microphone_permission", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
            finish();
            return;
        }else if(FpopApp.appType.equals(FpopApp.AppType.OTT)&&
                !MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext())){
            Log.e("Missing Required Permissions, returning to splashActivity.");
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            final Intent intent = new Intent("com.telvelix.ott.ui.action.HOME_SPLASH_OTT");
            intent.putExtra("request_write_settings_permission",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
            finish();
            return;

        }
        else {
            // Runs only when every permission check passes, reloading contacts each time the
            // activity resumes.
            refreshList(myContactsRecyclerAdapter);
        }

    }

    private void openSettingsDialog(String permType) {
        // A new dialog is built only when none exists or the previous one is no longer showing, so
        // repeated calls do not stack dialogs.
        if(settingsDialog == null || settingsDialog.isShowing() == false) {
            settingsDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.permission_request))
                    .setMessage(getString(com.telvelix.acl2.R.string.app_info_permissions,permType))
                    //set positive button
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            final String packageName;
                            // The package name for the app-details screen depends on
                            // FpopApp.appType. A type without a case throws RuntimeException when
                            // OK is tapped, not when the dialog is shown.
                            switch (FpopApp.appType) {
                                case MESSAGING:
                                    packageName = "com.telvelix.phone";
                                    break;
                                case OTT:
                                    packageName = "com.telvelix.ott";
                                    break;
                                case UNREAL:
                                    packageName = "com.unrealmobile.unreal";
                                    break;
                                case VTELL:
                                    packageName = "com.glotell.vtell";
                                    break;
                                case FONUS:
                                    packageName = "me.fonus";
                                    break;
                                case UNIT_TEST:
                                    packageName = "org.robolectric.default";
                                    break;
                                default:
                                    throw new RuntimeException("Package name not specified for " + FpopApp.appType);
                            }
                            intent.setData(Uri.parse("package:" + packageName));
                            startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    private void requestMicrophonePermission(){
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(),
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // The counter from DataStore is cast to Integer, so it must already be stored as one.
            // Once it exceeds 3, the system prompt is replaced by a dialog pointing to the app
            // settings.
            int microphonePermissionCounter = (Integer) DataStore.get(DataStore.Key.MICROPHONE_PERMISSION_COUNTER);
            if (microphonePermissionCounter>3) {
                openSettingsDialog("Microphone");
            } else {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.RECORD_AUDIO)) {

                    // Each attempt increments the counter. With a stored 3 the request still runs
                    // and 4 is saved; the next call then opens the settings dialog.
                    DataStore.put(DataStore.Key.MICROPHONE_PERMISSION_COUNTER, microphonePermissionCounter+1);
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    if (microphoneRationaleDialog == null || microphoneRationaleDialog.isShowing() == false) {

                        // The rationale dialog cannot be cancelled, so the only way out is the
                        // button that launches the system request.
                        microphoneRationaleDialog = new android.app.AlertDialog.Builder(this)
                                .setTitle("Permission Request")
                                .setMessage("Need Microphone Permission")
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        ActivityCompat.requestPermissions(PickupSipUri.this,
                                                new String[]{Manifest.permission.RECORD_AUDIO},
                                                MY_PERMISSIONS_GROUP_REQUEST_MICROPHONE);
                                        // Marks a system permission prompt as launched; the static
                                        // flag is visible to every instance.
                                        permissionRequestVisible = true;
                                    }
                                })
                                .show();
                    }

                } else {
                    // No rationale is needed, so the counter is incremented and the system prompt
                    // is requested directly.
                    DataStore.put(DataStore.Key.MICROPHONE_PERMISSION_COUNTER, microphonePermissionCounter+1);
                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            MY_PERMISSIONS_GROUP_REQUEST_MICROPHONE);
                    permissionRequestVisible = true;
                }
            }
        }
    }
}
