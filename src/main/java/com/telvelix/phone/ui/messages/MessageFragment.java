/*
 * Runs one conversation screen: it lists the messages of a thread, lets the user type or attach a
 * file, photo, keyboard GIF or contact card, and sends the result through ServiceConnectionManager
 * after saving a local row. Recipient state is split between the static from, fullFrom and
 * contactName fields and the instance fields groupID and remoteFrom. onViewCreated reads these
 * from the arguments, then either opens the recipient picker or builds the header, and building
 * the header calls loadMessageContent to restart the loader and mark the thread read. sendProtocol
 * applies the emergency, international, network, account, region and entitlement checks before
 * sendMessage saves, sends and clears the composer. onStop marks the thread read again and saves
 * the typed text as a draft, or deletes the draft when the text is empty.
 */
package com.telvelix.phone.ui.messages;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.birbit.android.jobqueue.JobManager;
import com.crashlytics.android.Crashlytics;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.Entitlement;
import com.telvelix.acl2.model.PromoOffer;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.acl2.util.AndroidPermission;
import com.telvelix.acl2.util.IManagePermissionWrapper;
import com.telvelix.acl2.util.ManagePermission;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.ServiceConnectionManager;
import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.api.SipUri;
import com.telvelix.phone.db.DBAdapter;
import com.telvelix.phone.db.MessageDBHelper;
import com.telvelix.phone.job.DeleteSmsJob;
import com.telvelix.phone.job.MarkSmsAsReadJob;
import com.telvelix.phone.models.CallerInfo;
import com.telvelix.phone.modules.base.StatusBarNotificationManager;
import com.telvelix.phone.modules.base.StatusBarNotificationManagerFactory;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.ui.MultimediaEditText;
import com.telvelix.phone.ui.PickupSipUri;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.phone.utils.FileUtil;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.SearchingHelper;
import com.telvelix.phone.utils.StringBuilderUtil;
import com.telvelix.phone.utils.clipboard.ClipboardWrapper;
import com.telvelix.phone.utils.contacts.ContactUriHandler;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Acts as four things at once: the list of message rows, the loader callback for their cursor, the
 * click handler for every header and composer button, and the text watcher that keeps the send
 * button in step with the input.
 */
public class MessageFragment extends ListFragment implements IManagePermissionWrapper,
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, TextWatcher {

    /**
     * Thread id of the conversation. It is null for a new conversation until the arguments, the
     * first loaded row in onLoadFinished or updateNullGroupID supply one. It decides which query
     * onCreateLoader builds, and it is the key used to mark rows read and to save drafts.
     */
    public String groupID;
    /**
     * Item ids for the long-press menu that onCreateContextMenu builds and onContextItemSelected
     * dispatches on. The display order is passed separately when the items are added.
     */
    public static final int MENU_COPY = 1;
    public static final int MENU_DELETE = 2;
    public static final int MENU_FORWARD = 3;
    public static final int MENU_SHARE = 4;
    public static final int MENU_DETAILS = 5;
    /**
     * Request code for the camera intent. createImageFile has already stored the photo's path in
     * attachmentData, so the result handler only has to check that the file exists.
     */
    public static final int STILL_CAM_CAPTURE_REQUEST = 128;
    /**
     * Request code for PickupSipUri. Its result supplies from and remoteFrom.
     */
    public static final int PICKUP_SIP_URI = 0;
    /**
     * Request code for the system content chooser opened by showAttachementPopup.
     */
    public static final int ATTACHMENT_IS_PICKED = 1;
    /**
     * Megabyte limit that attachedFile enforces for non-image files. The size is truncated by
     * integer division, so a file of 10.9 MB counts as 10 and passes, while an 11 MB file is
     * rejected.
     */
    public static final int MAX_ALLOWED_FILE_SIZE = 10; // In MB


    /**
     * Set true in onStart and false in onStop. Because the field is static, it reflects whichever
     * instance ran those callbacks last.
     */
    public static boolean active = false;
    /**
     * Receives the thread on screen through setViewingMessageFrom(groupID) from onResume and the
     * header setup. onPause resets it to null.
     */
    public StatusBarNotificationManager mStatusBarNotificationManager;

    /**
     * Called when the recipient picker returns without a number, so the host can close the
     * conversation.
     */
    public OnQuitListener quitListener;

    /**
     * Holds the most recently created fragment, because onCreate assigns this to it. Both
     * permission helpers return it as the wrapper their requests go through.
     */
    public static MessageFragment instance = null;
    public TextView fromPhoneNumberTxt;
    public TextView fromContactNameTxt;

    public LinearLayout textLayout;
    public LinearLayout headerLayout;
    public LinearLayout bottomPanelNativeExp;
    public ImageView add_contact_btn;
    public LinearLayout call_btn;
    public SearchingHelper searchingHelper;
    /**
     * Absolute path of the pending attachment. Null and empty both mean there is none:
     * sendProtocol and onTextChanged test it with TextUtils.isEmpty, clearTheScreen sets it to an
     * empty string, and the remove dialog sets it to null.
     */
    public String attachmentData = null; // we want to keep attachment info between reloads

    // UI Components
    public static MultimediaEditText bodyInput;
    /**
     * Enabled only while there is body text or an attachment. See onTextChanged, attachedFile and
     * clearTheScreen.
     */
    public ImageView sendButton;

    public ImageView attachButton;
    public ImageView attachedFileImage;
    public ImageView cameraButton;
    public MenuItem addToContactsMenu = null;
    public LinearLayout bottomPanel;

    public ClipboardWrapper clipboardManager;

    /**
     * Marks an attachment that came from a share intent or a picked document. Removing it through
     * the preview dialog deletes the file only when this is true and the path contains the package
     * name. It is saved in the instance state as HAS_FORWARDED.
     */
    public boolean sharedAttachment = false;
    /**
     * Row count of the messages table at the last reported change. Both cursor loaders compare
     * against it in takeContentChanged, so they reload only when rows are added or removed, and
     * not when existing rows are merely updated.
     */
    public long lastDatabaseCount = 0;
    /**
     * Static help panel for failed messages. Tapping it hides it through onClick.
     */
    public static LinearLayout failedSMSHelpLayout;
    /**
     * The host activity, cast in onAttach. The host must implement the interface or the cast
     * throws ClassCastException.
     */
    public MissingPermissionsInterface missingPermissionsInterface;


    /**
     * Adapter over the loader's cursor. It is created in onViewCreated, so the loader callbacks
     * and the context menu rely on onViewCreated having run first.
     */
    public MessageAdapter mAdapter;
    /**
     * Preview area that attachedFeedback shows while an attachment is pending and detachedFeedback
     * hides again.
     */
    public View myAttachmentLayout;


    /**
     * Recipient as given by the caller or the picker, or a comma-separated list for a group. Being
     * static, it is shared by every instance. It is saved in the instance state as
     * SELECTED_CONTACT.
     */
    public static String from = null;
    /**
     * Full recipient string. getNumberCount, getFirstNumber and getGroupNumbers use it when it
     * contains a comma and otherwise fall back to from. It is set to from whenever it is missing.
     */
    public static String fullFrom = null;
    /**
     * Set to the fixed sender name when the header matches the notification sender. onViewCreated
     * resets it to null, so the check in setupHeaderUIForCompose runs again for each new view.
     */
    public static String contactName = null;

    /**
     * Background queue for the read and delete jobs, obtained from the application in onCreate.
     */
    public JobManager jobManager;
    /**
     * Working recipient used for calls, the emergency check and add-contact. The value
     * NO_NUMBER_SELECTED makes onResume finish the activity.
     */
    public String remoteFrom;

    /**
     * Builds arguments under the keys that onViewCreated reads. When from is null the bundle stays
     * empty, so onViewCreated finds no sender and opens the picker. Because it is static and takes
     * parameters, it overloads Fragment.getArguments() rather than replacing it.
     */
    public static Bundle getArguments(String from, String fullFrom, String body) {
        Bundle args = new Bundle();
        if (from != null) {
            args.putString("sender", from);
            args.putString("full_sender", fullFrom);
            args.putString("body", body);
        }
        return args;
    }

    /**
     * Like getArguments, but also stores the thread id. onViewCreated then sets groupID, and
     * onCreateLoader queries by thread instead of by number.
     */
    public static Bundle createBundleForFromContact(String from, String fullFrom, String body, String threadId) {
        Bundle args = new Bundle();
        if (from != null) {
            args.putString("sender", from);
            args.putString("full_sender", fullFrom);
            args.putString("body", body);
            args.putString("group_id", threadId);
        }
        return args;
    }



    public String getGroupID() {
        return groupID;
    }

    /**
     * Returns a new bitmap rotated clockwise by angle degrees and sized to the rotated bounds. For
     * example, a 640x480 source turned 90 degrees comes back as 480x640. Filtering is on, which
     * smooths the resampled pixels.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Creates a fragment only when none exists. onCreate also assigns instance, so this returns
     * the most recently created fragment, which is not necessarily one made here.
     */
    public static synchronized MessageFragment getInstance() {
        if (null == instance) {
            instance = new MessageFragment();
        }
        return instance;
    }

    /**
     * Restarts loader 0, collects the global ids of unread rows in the thread from SQLite, queues
     * a MarkSmsAsReadJob for them, and then flags every row of the thread read through the content
     * resolver. The query runs before the update, so the ids it collects are still the unread
     * ones. Rows with an empty global_id get no job entry, but the update still flags them read.
     */
    public void loadMessageContent() {
        // Kick off a new query.

        if (getActivity() == null) {
            Log.w("getActivity() is null");
            return;
        }

        ArrayList<String> smsToMarkAsRead = new ArrayList<>();
        Cursor cursor = null;
        try {
            // restartLoader discards any existing loader with id 0, so onCreateLoader runs again
            // with the current groupID or from.
            LoaderManager.getInstance(getActivity()).restartLoader(0, getArguments(), this);
            SQLiteOpenHelper dbh = new DBAdapter.DatabaseHelper(FpopApp.getAppContext());
            SQLiteDatabase db = dbh.getReadableDatabase();

            // LIKE with a plain id behaves as an exact match, except that SQLite compares ASCII
            // letters case-insensitively and treats % and _ as wildcards.
            String sql = "SELECT global_id FROM messages where group_id like ? and read = 0";

            cursor = db.rawQuery(sql, new String[]{String.valueOf(groupID)});
            if (cursor.moveToFirst()) {
                do {
                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("global_id")))) {
                        smsToMarkAsRead.add(cursor.getString(cursor.getColumnIndex("global_id")));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // A job is queued only when at least one id was found, so a thread with nothing unread
        // queues nothing.
        if (smsToMarkAsRead.size() > 0)
            jobManager.addJobInBackground(new MarkSmsAsReadJob(smsToMarkAsRead));

        // This runs after the try block, so the rows are flagged read locally even when the SQLite
        // read failed.
        ContentValues values = new ContentValues();
        values.put("read", true);
        getActivity().getContentResolver().update(SipMessage.MESSAGE_URI, values,
                "group_id=?",
                new String[]{groupID});
    }


    /**
     * Picks one of two queries. With a thread id it loads that thread's URI; otherwise it formats
     * from and filters by receiver. Both loaders sort by date ascending, so the newest message is
     * last.
     */
    @Override
    @NotNull
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = (getActivity() == null) ? FpopApp.getAppContext() : getActivity();
        if (!TextUtils.isEmpty(groupID)) { // will be empty for new messages
            // Here we create a new CursorLoader using the query URI that points
            // at the current Thread we are editing.
            Log.d("----------- groupID is not empty. it is groupID = " + groupID);
            return getCursorLoaderWithGroupID(context,
                    SipMessage.THREAD_ID_URI_BASE.buildUpon().appendEncodedPath(groupID));
        }

        // check if the phone number for the message is shorter or greater
        // than 7 digits
        Log.d("----------- groupID is null. Using from = " + from);
        // Group lists, which contain a comma, and values shorter than seven characters are kept as
        // given. For example, 12345 stays as it is, while a ten-digit number goes through
        // formatForSip for the configured country.
        String formattedFrom = "";
        if (from.contains(",")) {
            formattedFrom = from;
        } else if (from.length() < 7) {
            formattedFrom = from;
        } else {
            formattedFrom = PhoneNumberFormatter.formatForSip(from, CallsUtils.getCountry());
        }

        Log.d("----------- formattedFrom = " + formattedFrom);

        // The formatted value serves both as the path segment and as the LIKE argument.
        // getCursorLoader adds the SELF rows.
        return getCursorLoader(SipMessage.THREAD_ID_URI_BASE.buildUpon().
                        appendEncodedPath(formattedFrom),
                formattedFrom);
    }

    /**
     * Handles three request codes: camera capture, recipient pick and attachment pick. The first
     * two return early. The attachment branch, and any other code, reaches the superclass call at
     * the end.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("------On activity result");
        if (requestCode == STILL_CAM_CAPTURE_REQUEST) {
            // The file was named in advance by createImageFile, so a successful capture only needs
            // the file to exist before it is attached.
            if (resultCode == Activity.RESULT_OK && attachmentData != null) {
                File attachment = new File(attachmentData);
                if (attachment.exists()) {
                    attachedFile(attachment, null);
                }
            }
            return;
        } else if (requestCode == PICKUP_SIP_URI) {
            Log.i("------On activity result - PICKUP_SIP_URI");

            if (resultCode == Activity.RESULT_OK) {
                // The picker returns the number in EXTRA_PHONE_NUMBER. Because from is static,
                // this changes what every later query and send uses.
                from = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                Log.i("------------- from  = " + from);
                if (from != null) {
                    remoteFrom = from;

                    // fullFrom is filled only when it is empty, so a group list set earlier is
                    // kept.
                    if (fullFrom == null)
                        fullFrom = from;
                }

                setupHeaderUIForCompose();
                // Now that a recipient exists, this applies any attachment or text that the
                // launching intent shared. A .vcf attachment is sent at once, the same way
                // onViewCreated does.
                Bundle extras = null;
                if (getActivity() != null)
                    extras = getActivity().getIntent().getExtras();

                if (extras != null) {
                    attachmentData = extras.getString("ATTACHMENT");
                    sharedAttachment = extras.getBoolean("SHARED");

                    if (attachmentData != null) {
                        File attachment = new File(attachmentData);
                        if (attachment.exists()) {
                            attachedFile(attachment, null);
                            if (attachmentData.endsWith(".vcf"))
                                sendProtocol();
                        }
                    }

                    String myText = extras.getString("SHARED_TEXT");
                    if (myText != null) {
                        bodyInput.setText(myText);
                        textLayout.invalidate();
                        bottomPanel.invalidate();
                        bodyInput.invalidate();
                    }
                }
            }

            Log.d("---- remoteFrom is: " + remoteFrom);
            // With no number chosen, the host is asked to quit and remoteFrom gets the marker
            // value that onResume turns into finishing the activity.
            if (TextUtils.isEmpty(remoteFrom)) {
                if (quitListener != null) {
                    quitListener.onQuit();
                }

                remoteFrom = "NO_NUMBER_SELECTED";
            } else {
                loadMessageContent();
            }
            return;
        } else if (requestCode == ATTACHMENT_IS_PICKED && intent != null) {
            if (getContext() != null && intent.getData() != null) {
                try {
                    // check to see if this is a contacts attachment
                    String contentType = getContext().getContentResolver().getType(intent.getData());
                    File attachment;
                    // A null content type is treated as a contact. The second-to-last path segment
                    // is taken as the key, so a path of contacts/lookup/KEY/7 gives KEY, which
                    // CONTENT_VCARD_URI expects as a lookup key.
                    if (null == contentType || contentType.contains("contact")) {
                        List<String> list = intent.getData().getPathSegments();
                        String id = list.get(list.size() - 2);
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, id);
                        ContactUriHandler contactUtility = new ContactUriHandler();
                        attachment = contactUtility.fromUriToVcardFile(getContext(), uri);
                        attachmentData = attachment.getAbsolutePath();

                        attachedFile(attachment, intent.getData());
                        // will automatically send vcard contacts that are attached
                        sendProtocol();

                    } else {
                        InputStream stream =
                                getContext().getContentResolver().openInputStream(intent.getData());
                        // A null stream ends the handler without reaching the superclass call.
                        if (stream == null) return;
                        attachment = new FileUtil()
                                .inputStreamMimeToFile(getContext(), stream, contentType);
                        attachmentData = attachment.getAbsolutePath();

                        attachedFile(attachment, intent.getData());
                        // Marking the file as shared means that removing it from the preview also
                        // deletes the copy.
                        sharedAttachment = true;
                    }
                } catch (Exception e) {
                    // Any failure here, including a path with fewer than two segments, shows a
                    // dialog that names the app. The item is not attached.
                    Log.e("attachment error", e);

                    String message = getContext().getResources()
                            .getString(R.string.attachment_error_prompt);
                    message = message + " " + '"'
                            + getContext().getResources().getString(R.string.app_name_mine) + "."
                            + '"';

                    new AlertDialog.Builder(getContext())
                            .setMessage(message)
                            .setTitle(R.string.attachment_problem_dialog_title)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    e.printStackTrace();
                }
            }
        } else {
            Log.w("getContext is null");
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Registers the fragment as the context-menu creator for the list, so a long press on a row
     * reaches onCreateContextMenu.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        setHasOptionsMenu(true);

        getListView().setOnCreateContextMenuListener(this);
    }

    /**
     * Keeps the host as the callback for missing permissions. onCreate and onResume call it, so it
     * must be set before they run.
     */
    @Override
    public void onAttach(@NotNull Activity activity) {
        super.onAttach(activity);

        missingPermissionsInterface = (MissingPermissionsInterface) activity;
    }

    /**
     * Dispatches on the view id. The camera button first needs the camera permission, then
     * storage, and only then launches the capture. Each permission request increases a stored
     * counter, and the permission helpers read that counter to stop asking after more than two
     * tries.
     */
    @Override

    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.camera_btn) {
            if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(),
                    android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                try {
                    // DataStore returns null before the first request, so the counter starts at 0
                    // and the first tap stores 1.
                    Integer c = (Integer) DataStore.get(DataStore.Key.CAMERA_PERMISSION_COUNTER);
                    if (c == null) {
                        c = 0;
                    }
                    DataStore.put(DataStore.Key.CAMERA_PERMISSION_COUNTER, ++c);
                    myCameraPermission.exe();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                try {
                    Integer c = (Integer) DataStore.get(DataStore.Key.STORAGE_PERMISSION_COUNTER);
                    if (c == null) {
                        c = 0;
                    }
                    DataStore.put(DataStore.Key.STORAGE_PERMISSION_COUNTER, ++c);
                    myStoragePermission.exe();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                dispatchTakePictureIntent();
            }
        }


        // This chain is separate from the camera check above. A camera tap also runs through these
        // tests but matches none of them.
        if (i == R.id.send_button) {
            sendProtocol();
        } else if (i == R.id.attach_btn) {
            showAttachementPopup();
        } else if (i == R.id.failed_sms_help_layout) {
            failedSMSHelpLayout.setVisibility(View.GONE);
        } else if (i == R.id.add_contact_image) {
            // One recipient opens the system insert-contact screen prefilled with remoteFrom. A
            // group shows the member picker instead.
            if (getNumberCount() < 2) {
                CallerInfo.resetCache(getActivity());
                Intent insertIntent = new Intent(Intent.ACTION_INSERT);
                insertIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                insertIntent.putExtra(ContactsContract.Intents.Insert.PHONE, remoteFrom);
                // This extra asks the contacts app to return here once the contact has been saved.
                insertIntent.putExtra("finishActivityOnSaveCompleted", true);
                startActivity(insertIntent);
            } else {
                displayGroupMemberPopup();
            }
        } else if (i == R.id.call_image) {
            if (getActivity() == null)
                return;

            // Strips everything except digits, plus signs and the vertical bar, then formats the
            // result for SIP. For example, (555) 123-4567 becomes 5551234567 before formatting.
            remoteFrom = PhoneNumberFormatter.formatForSip(remoteFrom.replaceAll("[^\\d|+]", ""), CallsUtils.getCountry());

            String uuid = "";
            TelephonyManager telephonyManager
                    = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // uuid only chooses between the two branches below. Both place the call, and the
                // second does so inside a try.
                uuid = telephonyManager.getDeviceId();
            }


            Log.i("-- remoteFrom is: " + remoteFrom);

            if (uuid != null) {

                // 911 bypasses the service and goes to the system dialer with ACTION_CALL. This
                // branch is reached only when a device id was returned.
                if (remoteFrom.equalsIgnoreCase("911")) {
                    Intent callIntent2 = new Intent(Intent.ACTION_CALL);
                    callIntent2.setData(Uri.parse("tel:" + "911"));
                    startActivity(callIntent2);
                } else {
                    // A progress dialog activity is started first, and then
                    // ServiceConnectionManager places the call.
                    Intent progressMessage
                            = new Intent(getActivity(), DialogActivity.class)
                            .putExtra(DialogActivity.DialogType.class.getName(), "PROGRESS_BAR")
                            .putExtra("MESSAGE", getString(R.string.calling_progress))
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(progressMessage);

                    ServiceConnectionManager.placeCall(remoteFrom, getActivity(), true);
                }

            } else {
                try {
                    Intent progressMessage
                            = new Intent(getActivity(), DialogActivity.class)
                            .putExtra(DialogActivity.DialogType.class.getName(), "PROGRESS_BAR")
                            .putExtra("MESSAGE", getString(R.string.calling_progress))
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(progressMessage);

                    ServiceConnectionManager.placeCall(remoteFrom, getActivity(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        } else if (i == R.id.back_image) {
            getActivity().finish();

        } else if (i == R.id.native_SMS_IV || i == R.id.native_SMS_TV || i == R.id.bottom_panel_native_exp) {
            // Opens the device's default SMS app with an empty sms: address.
            Intent i2 = new Intent(Intent.ACTION_VIEW);
            i2.setData(Uri.parse("sms:"));
            startActivity(i2);
        }
    }

    /**
     * Builds a SipMessage from the long-pressed row and copies, forwards, shares, shows details
     * of, or deletes it. Whenever the row is found, the adapter's context mode is switched off
     * afterwards. A null row skips everything.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info;
        SipMessage msg = null;
        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final Cursor c = (Cursor) mAdapter.getItem(info.position);
        if (null != c) {
            msg = new SipMessage(c);
            switch (item.getItemId()) {
                case MENU_COPY:
                    clipboardManager.setText(msg.getDisplayName(), msg.getBody());
                    break;

                // Restarts MessageActivity with either the text or the attachment path as extras,
                // then closes this screen. Text wins when the message has both. The FORWARDING
                // flag makes onStop skip saving a draft.
                case MENU_FORWARD:
                    if (!TextUtils.isEmpty(msg.getBody())) {
                        DataStore.put(DataStore.Key.FORWARDING, true);
                        Bundle b = new Bundle();
                        b.putString("SHARED_TEXT", msg.getBody());
                        Intent i1 = new Intent(getActivity(), MessageActivity.class);
                        i1.putExtras(b);
                        startActivity(i1);
                        if (getActivity() != null)
                            getActivity().finish();
                    } else if (msg.getAttachmentLocalURL() != null) {
                        DataStore.put(DataStore.Key.FORWARDING, true);
                        Bundle b2 = new Bundle();
                        b2.putString("ATTACHMENT", msg.getAttachmentLocalURL());
                        Intent i2 = new Intent(getActivity(), MessageActivity.class);
                        i2.putExtras(b2);
                        startActivity(i2);
                        if (getActivity() != null)
                            getActivity().finish();
                    }

                    break;

                // Builds one share intent that can carry both the attachment and the body. The
                // chooser's type is the collected MIME types joined with a vertical bar.
                case MENU_SHARE:
                    if (getActivity() == null) {
                        Log.w("activity is null. Cannot continue.");
                        break;
                    }
                    final ShareCompat.IntentBuilder intentBuilder =
                            ShareCompat.IntentBuilder.from(getActivity());
                    ArrayList<String> types = new ArrayList<>(2);
                    if (!TextUtils.isEmpty(msg.getAttachmentLocalURL())) {
                        // is an attachment?
                        File requestFile = null;
                        // Paths that contain the marker string are used as they are. Any other
                        // path is first turned into a new file by FileUtil.createNewFile.
                        if (msg.getAttachmentLocalURL().contains("telvelix")) {
                            requestFile = new File(msg.getAttachmentLocalURL());
                        } else {
                            try {
                                if (getContext() != null)
                                    requestFile = FileUtil
                                            .of(this)
                                            .createNewFile(getContext(),
                                                    Uri.parse("file://" + msg.getAttachmentLocalURL()));
                            } catch (IOException e) {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }
                        }

                        if (requestFile == null) {
                            Log.w("requestFile is null. Cannot continue.");
                            break;
                        }

                        if (getContext() == null || getContext().getResources() == null) {
                            Log.w("context or resources is null. Cannot continue.");
                            break;
                        }


                        // read the "file_provider" authority from resources
                        String imageProvider = getContext().getResources().getString(
                                R.string.file_provider);

                        // FileProvider needs the authority configured in resources, and it throws
                        // IllegalArgumentException for files outside its paths. Any failure leaves
                        // fileUri null, which ends this case.
                        Uri fileUri = null;
                        try {
                            fileUri = FileProvider.getUriForFile(getContext(), imageProvider, requestFile);
                        } catch (IllegalArgumentException e) {
                            Log.e("File Selector",
                                    "The selected file can't be shared: " +
                                            msg.getAttachmentLocalURL());
                            Crashlytics.logException(e);
                        } catch (Exception e) {
                            Log.e("File Selector",
                                    "The selected file can't be shared, file is null: " +
                                            msg.getAttachmentLocalURL());
                            Crashlytics.logException(e);
                        }

                        if (fileUri == null) {
                            Log.w("fileUri is null. Cannot continue.");
                            break;
                        }

                        // The MIME type is asked from the resolver for the provider's content uri
                        // and added to the list of share types.
                        String attMime = getContext().getContentResolver().getType(fileUri);
                        intentBuilder.setStream(fileUri);
                        types.add(attMime);
                    }

                    // The body goes through intentBuilder.setText, and text/plain is added to the
                    // type list next to any attachment type.
                    if (!TextUtils.isEmpty(msg.getBody())) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        intentBuilder.setText(msg.getBody());
                        types.add("text/plain"); // add text/plain
                        shareIntent.putExtra(Intent.EXTRA_TEXT, msg.getBody());
                    }

                    // Joins the collected types with the vertical bar. The chooser opens only when
                    // the result is not null.
                    String mimeType = StringBuilderUtil
                            .from(this)
                            .combineWithDelimiter(
                                    "|",
                                    null,
                                    types);
                    if (mimeType != null) {
                        intentBuilder.setType(mimeType);
                        startActivity(Intent.createChooser(
                                intentBuilder.getIntent(),
                                getResources().getString(R.string.share_using)));
                    }
                    break;

                // The local variable from shadows the static field here. For an outgoing message,
                // where from is SELF, the header name (plus the number when it is visible) stands
                // in as the recipient. For an incoming message it stands in as the sender.
                case MENU_DETAILS:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    String from = msg.getFrom();
                    String to = msg.getTo();
                    String details = "";
                    if (from.equals("SELF")) {
                        to = fromContactNameTxt.getText().toString();
                        if (fromPhoneNumberTxt.getVisibility() == View.VISIBLE) {
                            to += " " + fromPhoneNumberTxt.getText().toString();
                        }
                    } else {
                        from = fromContactNameTxt.getText().toString();
                        if (fromPhoneNumberTxt.getVisibility() == View.VISIBLE) {
                            from += " " + fromPhoneNumberTxt.getText().toString();
                        }
                    }

                    // The timestamp is formatted with the device locale's default date and time
                    // style.
                    long dateInMillis = msg.getDate();
                    String dateString = (DateFormat.getDateTimeInstance().format(dateInMillis));

                    details = getString(R.string.detailed_call_dialog_from) + "\n" + from + "\n\n"
                            + getString(R.string.detailed_call_dialog_to) + "\n" + to + "\n\n"
                            + getString(R.string.detailed_call_dialog_timestamp) + "\n" + dateString;

                    builder.setTitle(R.string.message_details)
                            .setMessage(details)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.cancel());
                    AlertDialog alert = builder.create();
                    alert.show();

                    break;

                // Queues a DeleteSmsJob when the message has a global id, removes the attachment
                // file when no other row refers to it, and then deletes the local row.
                case MENU_DELETE:
                ArrayList<String> smsToDelete = new ArrayList<>();
                if (!TextUtils.isEmpty(msg.getGlobalID())) {
                    smsToDelete.add(msg.getGlobalID());
                }

                if (smsToDelete.size() > 0)
                    jobManager.addJobInBackground(new DeleteSmsJob(smsToDelete));


                String localURL = msg.getAttachmentLocalURL();
                // Only attachments whose path contains the marker string are candidates for
                // deleting the file.
                if (localURL != null && localURL.contains("telvelix")) {
                    // if there is only one message associated with the local URL, feel free
                    // to delete the file from the device
                    String[] projection = new String[]{"attachment_local"};
                    String selection = "attachment_local=?";
                    String[] selectionArgs = new String[] {localURL};

                    int count = 0;
                    // Counts the rows that refer to this path. The row being deleted is still
                    // present, so a count of 1 means it is the only one.
                    try (final Cursor localCountCursor = getActivity()
                            .getContentResolver()
                            .query(SipMessage.MESSAGE_URI,
                                    projection,
                                    selection,
                                    selectionArgs,
                                    null)) {
                            if (localCountCursor != null) {
                                count = localCountCursor.getCount();
                            }
                        }

                    // only delete files not linked to any other message
                    if (count == 1) {
                        File file = new File(localURL);
                        if (file.exists()) {
                            Log.d("delete-attachment", String.format("%s %s",
                                    localURL, file.delete()));
                        }
                    }
                }

                // The local row is matched by its date and its row id.
                if (getActivity() != null)
                    getActivity().getContentResolver().delete(SipMessage.MESSAGE_URI,
                            "date=? AND id=?",
                            new String[]{"" + msg.getDate(), c.getString(c.getColumnIndex("id"))});
                break;
            }

            // Undoes the setContextMode(true) call from onCreateContextMenu once an item has been
            // handled.
            mAdapter.setContextMode(false);
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Registers this as instance, gets the job queue, colours the status bar, and leaves early
     * through the host when a required permission is missing. It then maps the app type to a
     * package name for ManagePermission, creates the notification and clipboard helpers, and
     * restores recipient state from a saved bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        jobManager = FpopApp.getInstance().getJobManager();

        // Applies only to the matching app type on Lollipop or later. Translucency is cleared and
        // system-bar drawing enabled so that setStatusBarColor takes effect.
        if (getActivity() != null && FpopApp.appType.isMyType()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.brand_background_contrast));
        }

        // Every app type needs contacts and phone state. Audio recording is needed only for
        // MESSAGING and the matching type, and write-settings for every type except OTT. Returning
        // here skips the creation of the notification manager and the clipboard wrapper below.
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), android.Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(FpopApp.getAppContext(), android.Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED ||
                ((FpopApp.appType.equals(FpopApp.AppType.MESSAGING) || FpopApp.appType.isMyType())
                        && ContextCompat.checkSelfPermission(FpopApp.getAppContext(), android.Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) ||
                (!FpopApp.appType.equals(FpopApp.AppType.OTT) &&
                        !MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext()))) {
            missingPermissionsInterface.onMissingPermissions();
            return;
        }

        // OTT reaches this check only when write-settings is missing. It resets the registration
        // state and returns to its splash screen with a request flag.
        if (FpopApp.appType.equals(FpopApp.AppType.OTT) &&
                !MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext())) {

            Log.e("Missing Required Permissions, returning to splashActivity.");


            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);

            Intent i = new Intent("com.telvelix.ott.ui.action.HOME_SPLASH_OTT");
            i.putExtra("request_write_settings_permission", true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            return;
        }

        String packageName;
        // The ordinal of the app type picks the package name, so reordering the enum changes the
        // mapping. Any ordinal above 5 throws.
        switch (FpopApp.appType.ordinal()) {
            case 0:
                packageName = "com.telvelix.phone";
                break;
            case 1:
                packageName = "com.telvelix.ott";
                break;
            case 2:
                packageName = "com.unrealmobile.unreal";
                break;
            case 3:
                packageName = "com.glotell.vtell";
                break;
            case 4:
                packageName = "me.fonus";
                break;
            case 5:
                packageName = "org.robolectric.default";
                break;
            default:
                throw new RuntimeException("Package name not specified for " + FpopApp.appType);
        }

        ManagePermission.setPackageName(packageName);

        mStatusBarNotificationManager = StatusBarNotificationManagerFactory.
                getStatusBarNotificationManager(FpopApp.appType, getActivity());
        clipboardManager = ClipboardWrapper.getInstance(getActivity());


        // Restores the typed text and recipient state. The text is applied again in onCreateView
        // once the input view exists.
        if (savedInstanceState != null) {
            CharSequence text = savedInstanceState.getString("TYPED_TEXT");
            if (text != null && bodyInput != null) {
                bodyInput.setText(text);
            }


            from = savedInstanceState.getString("SELECTED_CONTACT");
            fullFrom = savedInstanceState.getString("SELECTED_CONTACT_FULL");
            groupID = savedInstanceState.getString("SELECTED_GROUP_ID");
            sharedAttachment = savedInstanceState.getBoolean("HAS_FORWARDED");
        }

    }

    /**
     * Puts the adapter into context mode and adds five items in the order copy, delete, forward,
     * share, details, using the MENU_ ids.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, @NotNull View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        mAdapter.setContextMode(true);
        menu.add(0, MENU_COPY, 0, R.string.copy_message_text);
        menu.add(0, MENU_DELETE, 1, R.string.delete_message_text);
        menu.add(0, MENU_FORWARD, 2, R.string.forward_message_text);
        menu.add(0, MENU_SHARE, 3, R.string.share_message_text);
        menu.add(0, MENU_DETAILS, 4, R.string.details_message_text);
    }

    /**
     * Inflates the compose layout, connects the header, composer and search views to this
     * fragment, and after recreation restores the typed text and the attachment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.compose_message_activity, container,
                false);

        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.main_layout);
        if (FpopApp.appType.isMyType())
            ll.setBackgroundColor(getResources().getColor(R.color.messaging_bg_color));


        fromContactNameTxt = (TextView) rootView.findViewById(R.id.subject);
        fromPhoneNumberTxt = (TextView) rootView.findViewById(R.id.subjectLabel);

        bodyInput = (MultimediaEditText) rootView.findViewById(R.id.embedded_text_editor);
        bodyInput.addTextChangedListener(this);
        // Receives content the keyboard inserts, such as GIFs. The stream is written to a file
        // with a gif extension and attached like a picked file.
        bodyInput.setMultimediaListener(new MultimediaEditText.MultimediaListener() {

            @Override
            public void receiveContent(
                    MultimediaEditText.MultimediaPackage mediaPackage
            ) {
                if (getActivity() == null) {
                    Log.w("getActivity() is null");
                    return;
                }

                Uri uri = mediaPackage.getMediaUri();

                try {
                    if (getContext() != null) {
                        InputStream in = getActivity().getContentResolver().openInputStream(uri);
                        File attachment = FileUtil.of(this).inputStreamToFile(getContext(), in, "gif");
                        attachmentData = attachment.getAbsolutePath();
                        attachedFile(attachment, uri);
                    } else {
                        Log.e("getContext() is null");
                    }

                } catch (IOException e) {
                    // An IO failure is reported as an analytics event and shown in a dialog. The
                    // nested try stops a failure in either of those from escaping the listener.
                    try {
                        FirebaseTracking.reportButtonClick(getContext(), "keyboard_gif_error");

                        new AlertDialog.Builder(getContext())
                                .setMessage(R.string.attach_file_io_error)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        sendButton = (ImageView) rootView.findViewById(R.id.send_button);
        // Stays disabled until onTextChanged or attachedFile finds something to send.
        sendButton.setEnabled(false);

        attachButton = (ImageView) rootView.findViewById(R.id.attach_btn);
        attachedFileImage = (ImageView) rootView.findViewById(R.id.attachedFileImage);
        myAttachmentLayout=rootView.findViewById(R.id.attachmentLayout);
        cameraButton = (ImageView) rootView.findViewById(R.id.camera_btn);
        cameraButton.setOnClickListener(this);
        ImageView show_options_btn = (ImageView) rootView.findViewById(R.id.show_options_btn);
        show_options_btn.setOnClickListener(this);
        textLayout = (LinearLayout) rootView.findViewById(R.id.textLayout);
        bottomPanel = (LinearLayout) rootView.findViewById(R.id.bottom_panel);
        failedSMSHelpLayout = (LinearLayout) rootView.findViewById(R.id.failed_sms_help_layout);

        LinearLayout back_image = (LinearLayout) rootView.findViewById(R.id.back_image);
        add_contact_btn = (ImageView) rootView.findViewById(R.id.add_contact_image);
        call_btn = (LinearLayout) rootView.findViewById(R.id.call_image);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.recipients_subject_linear);
        bottomPanelNativeExp = (LinearLayout) rootView.findViewById(R.id.bottom_panel_native_exp);
        TextView nativeSMSText = (TextView) rootView.findViewById(R.id.native_SMS_TV);
        ImageView nativeSMSImage = (ImageView) rootView.findViewById(R.id.native_SMS_IV);
        back_image.setOnClickListener(this);
        add_contact_btn.setOnClickListener(this);
        call_btn.setOnClickListener(this);
        nativeSMSImage.setOnClickListener(this);
        nativeSMSText.setOnClickListener(this);
        bottomPanelNativeExp.setOnClickListener(this);

        // Devices flagged as migrated never show the call button. A missing flag counts as false.
        Boolean isMigrated = (Boolean) DataStore.get(DataStore.Key.MIGRATED_DEVICE);
        if (isMigrated != null ? isMigrated : false) {
            call_btn.setVisibility(View.GONE);
        }

        SearchView searchView = (SearchView) rootView.findViewById(R.id.searchView);
        // Searches message bodies within this thread only. The selection pairs a LIKE on body with
        // group_id, and getQueries supplies the query and groupID in that order.
        searchingHelper = new SearchingHelper(getActivity(), searchView) {
            @Override
            public void onInternalError(Exception ex) {
                Log.e("onInternalError", ex);
            }

            @Override
            public void onQueryText(String text) {
                // Empty text leaves the previous highlight in place.
                if (!"".equals(text)) {
                    mAdapter.setQueriedText(text);
                }
            }

            @Override
            public String getQueryType() {
                return "thread";
            }

            @Override
            public String getSelection() {
                return "body LIKE (?) AND group_id =?";
            }

            // Reads the _id of the chosen suggestion, puts the query text back in the search box,
            // and scrolls the list to the row with that id.
            @Override
            public void onSelection(int position, SearchView searchView) {
                Cursor searchViewCursor = searchView
                        .getSuggestionsAdapter()
                        .getCursor();

                searchViewCursor.moveToPosition(position);
                int id = searchViewCursor
                        .getInt(searchViewCursor.getColumnIndex("_id"));

                String searchText = searchingHelper.getQueriedText();
                searchView.setQuery(searchText, false);
                moveToId(mAdapter.getCursor(), id);

                super.onSelection(position, searchView);
            }

            @Override
            public void onSearchOpen() {
                // hide the subject layout and contact add button
                MessageFragment.this.getActivity().findViewById(R.id.subject_layout).setVisibility(View.GONE);
                MessageFragment.this.getActivity().findViewById(R.id.add_contact_image).setVisibility(View.GONE);

                // if MyType, then update the color of the query text, since the default is black
                if (FpopApp.appType.isMyType()) {
                    // The query text view is looked up through the platform id
                    // android:id/search_src_text.
                    int searchTextViewId = searchView.getContext().getResources()
                            .getIdentifier(
                                    "android:id/search_src_text",
                                    null, null);
                    TextView searchTextView = (TextView) searchView.findViewById(searchTextViewId);
                    searchTextView.setTextColor(Color.WHITE);
                }
                super.onSearchOpen();
            }

            @Override
            public void onSearchClose() {
                // show the subject header and the contact add button again
                if (MessageFragment.this.getActivity() != null) {
                    MessageFragment.this.getActivity().findViewById(R.id.subject_layout).setVisibility(View.VISIBLE);
                    MessageFragment.this.getActivity().findViewById(R.id.add_contact_image).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public String[] getQueries(String query) {
                return new String[]{query, groupID};
            }
        };


        // Reapplies the typed text and the attachment path after recreation. The attachment is
        // shown only if the file still exists, with its path parsed as the uri.
        if (savedInstanceState != null) {
            CharSequence text = savedInstanceState.getString("TYPED_TEXT");
            if (text != null && text.length() > 0) {
                bodyInput.setText(text);
            }

            String attachmentDataLocal = savedInstanceState.getString("HAS_ATTACHMENT");
            attachmentData = attachmentDataLocal;
            if (attachmentDataLocal != null && attachmentDataLocal.length() > 0) {
                File file = new File(attachmentData);
                if (file.exists()) {
                    attachedFile(file, Uri.parse(attachmentData));
                }
            }
        }



        return rootView;
    }

    @Override
    public void onDetach() {
        Log.i("-- onDetach()--");


        super.onDetach();
    }

    /**
     * Clears the adapter's cursor when the loader is reset.
     */
    @Override
    public void onLoaderReset(@NotNull Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    /**
     * Tells the notification manager that no thread is on screen while the fragment is paused.
     */
    @Override
    public void onPause() {
        Log.d("------onPause()");
        super.onPause();
        mStatusBarNotificationManager.setViewingMessageFrom(null);
    }

    /**
     * Passes the same request code and arrays to both permission helpers.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        myCameraPermission.Catch(requestCode, permissions, grantResults);
        myStoragePermission.Catch(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Repeats the permission checks from onCreate, except that audio recording is required only
     * for the matching type and not for MESSAGING. It then normalises remoteFrom, leaves when a
     * call is starting or no number was chosen, puts a draft body back into the input, marks the
     * thread as viewed and records a screen view.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("onResume()");

        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), android.Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(FpopApp.getAppContext(), android.Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED ||
                (FpopApp.appType.isMyType()
                        && ContextCompat.checkSelfPermission(FpopApp.getAppContext(), android.Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) ||
                (!FpopApp.appType.equals(FpopApp.AppType.OTT) &&
                        !MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext()))
                ) {
            missingPermissionsInterface.onMissingPermissions();
            return;
        }

        if (FpopApp.appType.equals(FpopApp.AppType.OTT) &&
                !MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext())) {

            Log.e("Missing Required Permissions, returning to splashActivity.");


            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);

            Intent i = new Intent("com.telvelix.ott.ui.action.HOME_SPLASH_OTT");
            i.putExtra("request_write_settings_permission", true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            return;
        }




        // Values of seven or more characters are formatted for SIP, the same threshold
        // onCreateLoader uses.
        if (remoteFrom != null && remoteFrom.length() >= 7) {
            remoteFrom = PhoneNumberFormatter.formatForSip(remoteFrom, CallsUtils.getCountry());
        }

        Log.d("- remoteFrom is: " + remoteFrom);

        // Defaults to false when the flag has never been stored.
        Boolean starting_phone_call =
                DataStore.get(DataStore.Key.STARTING_PHONE_CALL, false);

        if (starting_phone_call) {
            if (getActivity() != null) {
                getActivity().finish();
            }

            onStop();
            return;
        }

        // Set by onActivityResult when the picker returned nothing. Note that act.finish() has no
        // null check here.
        if (remoteFrom != null && remoteFrom.equals("NO_NUMBER_SELECTED")) {
            Activity act = getActivity();
            act.finish();
            onStop();
            return;
        }

        // A body in the arguments is a draft saved by onStop. It goes back into the input, and the
        // rows of type 0 with that body are deleted under both the canonical SIP form and the UI
        // form of the receiver.
        Bundle bundle = getArguments();
        String body = bundle.getString("body");
        if (!TextUtils.isEmpty(body)) {
            bodyInput.setText(body);
            getActivity().getContentResolver().delete(SipMessage.MESSAGE_URI,
                    "body=? AND type=? AND receiver=?",
                    new String[]{body, "0", SipUri.getCanonicalSipContact(remoteFrom)});

            getActivity().getContentResolver().delete(SipMessage.MESSAGE_URI,
                    "body=? AND type=? AND receiver=?",
                    new String[]{body, "0", PhoneNumberFormatter.formatForUI(remoteFrom, CallsUtils.getCountry())});
        }
        // Marks this thread as the one on screen.
        mStatusBarNotificationManager.setViewingMessageFrom(groupID);


        // Sends a ChatRoomViewScreen screen view to Google Analytics on every resume.
        Tracker t = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, getActivity());
        t.setScreenName("ChatRoomViewScreen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Saves the typed text, recipient, thread and attachment state. It also writes the recipient
     * and thread into the arguments, so a recreated fragment's onViewCreated reads the latest
     * values.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (bodyInput.getText() != null)
            outState.putCharSequence("TYPED_TEXT", bodyInput.getText().toString());
        else
            outState.putCharSequence("TYPED_TEXT", "");

        outState.putString("SELECTED_CONTACT", from);
        outState.putString("SELECTED_CONTACT_FULL", fullFrom);
        outState.putString("SELECTED_GROUP_ID", groupID);
        outState.putString("HAS_ATTACHMENT", attachmentData);
        outState.putBoolean("HAS_FORWARDED", sharedAttachment);

        // The arguments bundle outlives the instance state. onViewCreated reads sender,
        // full_sender and group_id from it.
        if (getArguments() != null) {
            getArguments().putString("sender", from);
            getArguments().putString("full_sender", fullFrom);
            getArguments().putString("group_id", groupID);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    /**
     * Marks the thread read in the same way as loadMessageContent. It then saves the typed text as
     * a draft, or deletes the draft when the text is empty; when forwarding with text, it does
     * neither.
     */
    @Override
    public void onStop() {
        Log.i("-- onStop()--");

        Log.i("-- onStop()-- groupID = " + groupID);
        active = false;

        if (!TextUtils.isEmpty(groupID)) {
            SQLiteOpenHelper dbh = new DBAdapter.DatabaseHelper(FpopApp.getAppContext());
            Cursor cursor = null;
            try {
                // try-with-resources closes the database when the inner block ends, before the
                // outer finally closes the cursor.
                try (SQLiteDatabase db = dbh.getReadableDatabase()) {
                    String sql = "SELECT global_id FROM messages where group_id like ? and read = 0";

                    cursor = db.rawQuery(sql, new String[]{groupID});
                    ArrayList<String> smsToMarkAsRead = new ArrayList<>();
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            if (!TextUtils.isEmpty(cursor.getString(cursor
                                    .getColumnIndex("global_id")))) {
                                smsToMarkAsRead.add(cursor.getString(
                                        cursor.getColumnIndex("global_id")));
                            }
                        } while (cursor.moveToNext());
                    }

                    if (smsToMarkAsRead.size() > 0)
                        jobManager.addJobInBackground(new MarkSmsAsReadJob(smsToMarkAsRead));
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            // The local update runs even when no job was queued, so every row of the thread ends
            // up flagged read.
            ContentValues values = new ContentValues();
            values.put("read", true);
            getActivity().getContentResolver().update(SipMessage.MESSAGE_URI, values,
                    "group_id=?",
                    new String[]{groupID});
        }

        // The text decides below whether a draft is saved or deleted.
        String text = bodyInput.getText().toString();

        // see if we're not forwarding
        if (TextUtils.isEmpty(text)
                || DataStore.get(DataStore.Key.FORWARDING, false)) {
            // remove draft if there is no text

            if (TextUtils.isEmpty(text)) {
                // Group drafts are keyed by fullFrom and single ones by from. sendMessage deletes
                // drafts under the same keys.
                if (!TextUtils.isEmpty(fullFrom) && fullFrom.contains(",")) {
                    MessageDBHelper.deleteMessageDraft(getActivity().getApplicationContext(), fullFrom);
                } else {
                    MessageDBHelper.deleteMessageDraft(getActivity().getApplicationContext(), from);
                }
            }
        } else {
            // The text is also kept in the arguments so that onResume puts it back into the input.
            getArguments().putString("body", text);

            if (!TextUtils.isEmpty(fullFrom) && fullFrom.contains(",")) {
                MessageDBHelper.saveMessageDraft(getActivity().getApplicationContext(), "", text, fullFrom, attachmentData, groupID);
            } else {
                MessageDBHelper.saveMessageDraft(getActivity().getApplicationContext(), "", text, from, attachmentData, groupID);
            }
        }

        // Leaving a conversation with an emergency number resets LAST_CHECK to 0.
        if (PhoneNumberUtils.isEmergencyNumber(remoteFrom)) {
            Log.w("-- This is an emergency number --");
            DataStore.put(DataStore.Key.LAST_CHECK, 0L);
        }


        super.onStop();

    }

    /**
     * Recomputed after every edit: the button is enabled when the body is not empty or an
     * attachment path is set.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        sendButton.setEnabled((bodyInput.getText() != null && bodyInput.getText().toString().length() != 0)
                || !TextUtils.isEmpty(attachmentData));

    }

    /**
     * Setup that needs the list view. It decides which bottom panel shows from the SIP config,
     * reads recipient and thread from the arguments, creates the adapter, and then opens the
     * picker or builds the header, which starts the loading. Returning early for missing arguments
     * leaves the send and attach buttons without listeners.
     */
    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() == null) {
            Log.w("getArguments() is null");
            return;
        }

        getListView().setDivider(null);

        sendButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);

        contactName = null;



        SipConfig sipConfig = (SipConfig) DataStore.get(DataStore.Key.SIP_CONFIG);
        // The native SMS panel replaces the composer when the config lists client handles without
        // MESSAGES, or lists none. With no config, or a null list, the composer shows.
        if (sipConfig != null && sipConfig.getClientHandles() != null && ((sipConfig.getClientHandles().size() > 0 && !sipConfig.getClientHandles().contains(SipConfig.CLIENT_HANDLES.MESSAGES)) ||
                sipConfig.getClientHandles().size() == 0)) {
            bottomPanel.setVisibility(View.GONE);
            bottomPanelNativeExp.setVisibility(View.VISIBLE);
        } else {
            bottomPanel.setVisibility(View.VISIBLE);
            bottomPanelNativeExp.setVisibility(View.GONE);
        }


        from = getArguments().getString("sender");
        fullFrom = getArguments().getString("full_sender");
        groupID = getArguments().getString("group_id");
        // An empty thread id becomes null, so the null checks in onLoadFinished and
        // updateNullGroupID apply to it.
        if (StringUtils.isEmpty(groupID))
            groupID = null;

        // The adapter starts with no cursor. onLoadFinished supplies one.
        mAdapter = new MessageAdapter(getActivity(), null);
        getListView().setAdapter(mAdapter);


        // A sender from the arguments becomes the working recipient, and fullFrom falls back to it
        // when missing.
        if (from != null) {
            remoteFrom = from;

            if (fullFrom == null)
                fullFrom = from;
        }
        Log.i("---- remoteFrom is: " + remoteFrom);
        // pick up new destination or existing
        if (remoteFrom == null) {
            chooseSipUri();
        } else {
            setupHeaderUIForCompose();

            Bundle extras = getActivity().getIntent().getExtras();
            // Shared extras are applied only when no attachment survived recreation, so a restored
            // attachment is not replaced.
            if (attachmentData == null && extras != null) {
                attachmentData = extras.getString("ATTACHMENT");
                sharedAttachment = extras.getBoolean("SHARED", false);

                if (attachmentData != null) {
                    File attachment = new File(attachmentData);
                    if (attachment.exists()) {
                        attachedFile(attachment, null);
                        if (attachmentData.endsWith(".vcf"))
                            sendProtocol();
                    }
                }

                String myText = extras.getString("SHARED_TEXT");
                if (myText != null) {
                    bodyInput.setText(myText);
                    textLayout.invalidate();
                    bottomPanel.invalidate();
                    bodyInput.invalidate();
                }
            }

            // The help panel gets its listener only once a recipient is known.
            failedSMSHelpLayout.setOnClickListener(this);
        }
        // Baseline row count. The loaders' takeContentChanged reports a change only once this
        // total moves.
        lastDatabaseCount = countDatabase();
    }


    public void setOnQuitListener(OnQuitListener quitListener) {
        this.quitListener = quitListener;
    }

    /**
     * Sets the thread id only when none is known, and records it in the arguments. The loader that
     * onCreateLoader returns is not kept here; the new id takes effect the next time
     * loadMessageContent restarts loader 0.
     */
    public void updateNullGroupID(String groupID) {
        Log.i("updateNullGroupID");
        if (this.groupID == null) {
            if (getArguments() != null)
                getArguments().putString("group_id", groupID);
            this.groupID = groupID;
            Log.i("calling onCreateLoader...");
            onCreateLoader(0, null);
        }
    }

    /**
     * Gives the cursor to the adapter and adopts the first row's thread id when none is known.
     * When the arguments carry both a query and an id, it scrolls to that row, shows the query in
     * the search box, highlights it, and then stores 0 as the id.
     */
    @Override
    public void onLoadFinished(@NotNull Loader<Cursor> loader, Cursor data) {
        Log.i("----------- onLoadFinished ---------");
        mAdapter.swapCursor(data);

        // A new conversation learns its thread id from the first loaded row. With no rows, groupID
        // stays null.
        if (groupID == null) {
            data.moveToFirst();
            if (data.getCount() > 0)
                groupID = data.getString(data.getColumnIndex("group_id"));
        }

        // An id of -1 means no search hit was passed in.
        int id = -1;
        if (getArguments() != null) {
            id = getArguments().getInt("id", -1);
        }
        String query = null;
        if (getArguments() != null) {
            query = getArguments().getString("query");
        }

        if (query != null && id > -1) {
            //search attribute is set and it is ready to give some result
            moveToId(data, id);

            // show search text
            searchingHelper.setQuery(query, false);

            //adding highlighted text
            mAdapter.setQueriedText(query);

            // reset argument
            if (getArguments() != null)
                getArguments().putInt("id", 0);
        }
    }

    /**
     * Swaps the attach and camera buttons for the attachment preview. detachedFeedback reverses
     * this.
     */
    private void attachedFeedback() {
        attachButton.setVisibility(View.GONE);
        cameraButton.setVisibility(View.GONE);
        myAttachmentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the attach and camera buttons again and hides the preview. sendFeedback calls it
     * before every send attempt.
     */
    private void detachedFeedback() {
        attachButton.setVisibility(View.VISIBLE);
        cameraButton.setVisibility(View.VISIBLE);
        myAttachmentLayout.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Opens the recipient picker. Its result arrives in onActivityResult under PICKUP_SIP_URI.
     */
    private void chooseSipUri() {
        startActivityForResult(new Intent(getActivity(), PickupSipUri.class), PICKUP_SIP_URI);
    }

    /**
     * Guards every send. It first restores the attach buttons, then, in order, sends the emergency
     * number through the device's SMS, stops on international recipients, and requires a network
     * and account info. For groups or attachments it also checks the region and the MMS
     * entitlement before sending or showing an upsell. Plain text to one recipient goes straight
     * to sendMessage.
     */
    private void sendProtocol() {
        sendFeedback();

        if (getActivity() == null) {
            Log.w("getActivity() is null");
            return;
        }

        // The emergency number is sent as a regular SMS with SmsManager, stored locally by
        // send911Message, and the input and attachment are cleared.
        if (remoteFrom.equalsIgnoreCase(getString(R.string.emergency_number))) {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(getString(R.string.emergency_number), null, bodyInput.getText().toString(), null, null);
            MessageDBHelper.send911Message(getActivity(), "", bodyInput.getText().toString());
            clearBodyInput();
            attachedFileImage.setVisibility(View.GONE);
            attachmentData = null;

            return;
        }

        // One recipient is checked directly. A group list is first rewritten into from as
        // SIP-formatted numbers joined by a comma and a space, and the send stops at the first
        // international member.
        if (getNumberCount() == 1) {
            if (PhoneNumberFormatter.isInternationalNumber(from)) {
                Intent dialogIntent = new Intent(getActivity(), DialogActivity.class);
                dialogIntent.putExtra(DialogActivity.DialogType.class.getName(), "INTERNATIONAL_SMS_NOT_SUPPORTED");
                getActivity().startActivity(dialogIntent);
                return;
            }
        } else {
            String numbers[] = getGroupNumbers();
            from = "";
            from = PhoneNumberFormatter.formatForSip(numbers[0], CallsUtils.getCountry());
            for (int i = 1; i < numbers.length; i++) {
                from += ", " + PhoneNumberFormatter.formatForSip((numbers[i]), CallsUtils.getCountry());
            }

            for (int i = 0; i < numbers.length; i++) {
                if (PhoneNumberFormatter.isInternationalNumber(numbers[i])) {
                    Intent dialogIntent = new Intent(getActivity(), DialogActivity.class);
                    dialogIntent.putExtra(DialogActivity.DialogType.class.getName(), "INTERNATIONAL_SMS_NOT_SUPPORTED");
                    getActivity().startActivity(dialogIntent);
                    return;
                }
            }
        }

        // Without a network a non-cancellable dialog appears and nothing is saved.
        if (!NetworkUtils.isNetworkAvailable()) {
            MyUtils.showNonCancellableOKDialog(getActivity(), R.string.network_not_available, R.string.try_again);
            return;
        }
        String text = "";
        if (bodyInput.getText() != null) {
            text = bodyInput.getText().toString();
        }

        // Account info is needed to decide region and entitlements. Without it a general error
        // dialog appears.
        AccountInfo accountInfo = (AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO);
        if (accountInfo == null) {
            Intent dialogIntent = new Intent(getActivity(), DialogActivity.class);
            dialogIntent.putExtra(DialogActivity.DialogType.class.getName(), "GENERAL_ERROR");
            dialogIntent.putExtra("MESSAGE", R.string.missing_account_info);

            if (getActivity() != null)
                getActivity().startActivity(dialogIntent);
            return;
        }

        try {
            Log.i("-- accountInfo = " + accountInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        File attachment = null;
        // Without an attachment, only groups need further checks. ES and GB accounts get a
        // not-available dialog. Otherwise the MMS entitlement or the temporary MMS flag lets the
        // message go; if neither is set, OTT shows a group-not-supported dialog and other types
        // show the upsell without a send button.
        if (TextUtils.isEmpty(attachmentData)) {        // means that no attachment exists
            if (getNumberCount() > 1) {
                if (accountInfo.getCountry() == Country.ES || accountInfo.getCountry() == Country.GB) {
                    displayGroupMessagingNotAvailableInRegionDialog();
                } else {
                    PromoOffer tempGroupMessagingData = (PromoOffer) DataStore.get(DataStore.Key.PROMO_OFFER_MULTIMEDIA_MESSAGING);
                    if (tempGroupMessagingData != null)
                        Log.i("-- mmsOfferData = " + tempGroupMessagingData.toString());

                    if (accountInfo.getEntitlements().contains(Entitlement.MMS) ||
                            ((boolean) DataStore.get(DataStore.Key.TEMP_HAS_MMS))) {
                        sendMessage(text, attachment, getActivity());
                    } else if (getActivity() != null) {
                        if (FpopApp.appType.equals(FpopApp.AppType.OTT)) {
                            Intent dialogIntent = new Intent(getActivity(), DialogActivity.class);
                            dialogIntent.putExtra(DialogActivity.DialogType.class.getName(), "GROUP_SMS_NOT_SUPPORTED");
                            getActivity().startActivity(dialogIntent);
                        } else {
                            displayMMSOption2(getActivity());
                        }
                    }
                }
                return;
            }
            attachment = null;
        } else {
            // if accountInfo is Country.ES or Country.GB
            if (accountInfo.getCountry() == Country.ES || accountInfo.getCountry() == Country.GB) {
                displayMMSNotAvailableInRegionDialog();
                return;
            } else {

                // Images over 1024 KB are compressed before sending, and the before and after
                // sizes in KB are reported. For example, a 3,145,728-byte photo is 3072 KB and is
                // compressed, while a 900 KB one is sent unchanged.
                if (MyUtils.isFileAnImage(attachmentData)) {
                    try {
                        if ((new File(attachmentData)).length() / 1024 > 1024.0) {
                            Bundle bundle = new Bundle();
                            bundle.putFloat("start_size", (new File(attachmentData)).length() / 1024);

                            attachment = MyUtils.getCompressedImageFile(attachmentData, getActivity().getApplicationContext(), -1.0);

                            bundle.putFloat("end_size", attachment.length() / 1024);
                            FirebaseTracking.reportButtonClick(FpopApp.getAppContext(), "mms_compress", bundle);
                        } else
                            attachment = new File(attachmentData);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    attachment = new File(attachmentData);
                }

                // With the entitlement, the temporary flag, or on OTT, the attachment is sent.
                // Otherwise the upsell dialog offers to send it as a link.
                if (accountInfo.getEntitlements().contains(Entitlement.MMS) ||
                        ((boolean) DataStore.get(DataStore.Key.TEMP_HAS_MMS))) {
                    sendMessage(text, attachment, getActivity());
                } else {
                    if (FpopApp.appType.equals(FpopApp.AppType.OTT))
                        sendMessage(text, attachment, getActivity());
                    else
                        displayMMSOption(text, attachment, getActivity());
                }
                return;
            }
        }
        // Reached only for text without an attachment to one recipient.
        sendMessage(text, attachment, getActivity());
    }

    /**
     * Lists the members by name. A member with a contact uri opens that contact; one without opens
     * the insert screen with the number.
     */
    private void displayGroupMemberPopup() {
        final String numbers[] = getGroupNumbers();
        final Uri uris[] = getGroupUris(numbers);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(getGroupNames(numbers), (dialog, item) -> {
            Intent intent = null;
            if (uris[item] != null) {
                intent = new Intent(
                        Intent.ACTION_VIEW);
                intent.setDataAndType(
                        uris[item],
                        ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            } else {
                intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(
                        ContactsContract.Intents.Insert.PHONE,
                        numbers[item]);
            }
            intent.putExtra("finishActivityOnSaveCompleted", true);
            startActivity(intent);
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fills the header from the recipient list and then loads the thread. The notification sender
     * gets a fixed name, a do-not-reply label and no call or add buttons. Otherwise the header
     * shows blocked for zero recipients, name and number for one, and the first name plus a count
     * for groups; the call button shows only for one recipient, and add-contact only when that
     * recipient has no contact uri.
     */
    private void setupHeaderUIForCompose() {

        final String names[] = getGroupNames(getGroupNumbers());
        Uri uris[] = getGroupUris(getGroupNumbers());

        int count = getNumberCount();
        // The first number is compared with the configured notification number in both its UI and
        // SIP forms, and with two fixed sender names. A match sets contactName, so the comparison
        // is skipped until onViewCreated resets it.
        if (getActivity() != null && contactName == null) {
            if (PhoneNumberFormatter.formatForUI(getActivity().getApplicationContext()
                            .getString(R.string.TELVELIX_NOTIFICATIONS_PHONE_NUMBER),
                    CallsUtils.getCountry()).equals(getFirstNumber())
                    || getFirstNumber().equalsIgnoreCase(PhoneNumberFormatter.
                    formatForSip(getActivity().getApplicationContext()
                                    .getString(R.string.TELVELIX_NOTIFICATIONS_PHONE_NUMBER),
                            CallsUtils.getCountry()))
                    || getFirstNumber().equalsIgnoreCase("TelveLix")
                    || getFirstNumber().equalsIgnoreCase("UNREAL")
                    ) {

                String fpopNameAndNotificationMsg = "TelveLix";
                if (FpopApp.appType.isMyType()) {
                    // For the matching app type, the enum name is shown as the sender name.
                    fpopNameAndNotificationMsg = FpopApp.appType.name();
                }

                contactName = fpopNameAndNotificationMsg;
                fromContactNameTxt.setText(fpopNameAndNotificationMsg);
                fromPhoneNumberTxt.setText("Service Notification (Do not reply)");
                fromPhoneNumberTxt.invalidate();
                headerLayout.invalidate();
                loadMessageContent();


                mStatusBarNotificationManager.setViewingMessageFrom(groupID);

                call_btn.setVisibility(View.GONE);
                add_contact_btn.setVisibility(View.GONE);
                return;
            }
        }
        Log.i(String.format("Setting 'fromContactNameTxt' to %s (callerInfo.name)", names[0]));
        // Zero recipients occur when from is empty and fullFrom holds no list.
        if (count == 0) {
            fromContactNameTxt.setText(getString(R.string.blocked_number));
            fromPhoneNumberTxt.setText("");
            fromPhoneNumberTxt.setVisibility(View.GONE);
        } else if (count == 1) {
            // An empty looked-up name shows as blocked. The number is shown only when it differs
            // from the displayed name.
            if (!TextUtils.isEmpty(names[0])) {
                fromContactNameTxt.setText(names[0]);
                // show the number only when the name differs from it
                if (!names[0].equals(PhoneNumberFormatter.formatForUI(from, CallsUtils.getCountry()))) {
                    fromPhoneNumberTxt.setText(PhoneNumberFormatter.formatForUI(from, CallsUtils.getCountry()));
                } else {
                    fromPhoneNumberTxt.setVisibility(View.GONE);
                }
            } else {
                fromContactNameTxt.setText(getString(R.string.blocked_number));
                fromPhoneNumberTxt.setText("");
            }
        } else if (count == 2) {
            // The quantity is fixed at 1 or 2 to pick the singular or plural form, and the
            // placeholder is filled with count minus one. Five recipients therefore show the first
            // name followed by the form for 4.
            fromContactNameTxt.setText(String.format("%s %s", names[0],
                    getResources().getQuantityString(R.plurals.and_n_other, 1, 1)));
            fromPhoneNumberTxt.setText(getString(R.string.group_conv));
        } else {
            fromContactNameTxt.setText(String.format("%s %s", names[0],
                    getResources().getQuantityString(R.plurals.and_n_other, 2, count - 1)));
            fromPhoneNumberTxt.setText(getString(R.string.group_conv));
        }

        if (addToContactsMenu != null) {
            addToContactsMenu.setVisible(false);
        }

        // Blocked or empty recipients get neither the call nor the add button.
        if (!fromContactNameTxt.getText().toString().equals(getString(R.string.blocked_number))
                && count >= 1) {
            if (count > 1) {
                call_btn.setVisibility(View.GONE);
                add_contact_btn.setVisibility(View.VISIBLE);
                add_contact_btn.setImageResource(R.drawable.contact_group);
            } else {
                call_btn.setVisibility(View.VISIBLE);
                if (uris[0] != null) {
                    add_contact_btn.setVisibility(View.GONE);
                } else {
                    add_contact_btn.setVisibility(View.VISIBLE);
                }

            }
        } else {
            call_btn.setVisibility(View.GONE);
            add_contact_btn.setVisibility(View.GONE);
        }
        fromPhoneNumberTxt.invalidate();
        headerLayout.invalidate();

        loadMessageContent();


        if (mStatusBarNotificationManager != null) {
            mStatusBarNotificationManager.setViewingMessageFrom(groupID);
        }

        Boolean isMigrated = (Boolean) DataStore.get(DataStore.Key.MIGRATED_DEVICE);
        if (isMigrated != null ? isMigrated : false) {
            call_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first comma-separated entry of fullFrom when it is a list, otherwise of from,
     * otherwise an empty string. Entries are not trimmed, so 555, 666 gives 555.
     */
    private String getFirstNumber() {
        if (!TextUtils.isEmpty(fullFrom) && fullFrom.contains(",")) {
            StringTokenizer tok = new StringTokenizer(fullFrom, ",");
            return tok.nextToken();
        } else if (!TextUtils.isEmpty(from)) {
            StringTokenizer tok = new StringTokenizer(from, ",");
            return tok.nextToken();
        }
        return "";
    }

    /**
     * Counts the comma-separated tokens, preferring the same source as getFirstNumber.
     * StringTokenizer skips empty tokens, so a,,b counts 2 and a plain number counts 1.
     */
    private int getNumberCount() {
        if (!TextUtils.isEmpty(fullFrom) && fullFrom.contains(",")) {
            StringTokenizer tok = new StringTokenizer(fullFrom, ",");
            return tok.countTokens();
        } else if (!TextUtils.isEmpty(from)) {
            StringTokenizer tok = new StringTokenizer(from, ",");
            return tok.countTokens();
        }
        return 0;
    }

    /**
     * Looks up each number's caller info and uses the contact name, or the UI-formatted number
     * when there is no name. Names line up with the numbers by index.
     */
    private String[] getGroupNames(String numbers[]) {
        CallerInfo callerInfo = null;
        String names[] = new String[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            callerInfo = CallerInfo.getCallerInfoFromSipUri(getActivity(), numbers[i],
                    CallsUtils.getCountry());
            if (!TextUtils.isEmpty(callerInfo.name)) {
                names[i] = callerInfo.name;
            } else {
                names[i] = PhoneNumberFormatter.formatForUI(callerInfo.phoneNumber,
                        CallsUtils.getCountry());
            }
        }
        return names;
    }

    /**
     * Splits a recipient list into numbers and drops entries that end up empty. A single recipient
     * comes back unchanged as a one-element array, which holds null when from is null.
     */
    private String[] getGroupNumbers() {
        StringTokenizer tok = null;
        if (!TextUtils.isEmpty(fullFrom) && fullFrom.contains(",")) {
            tok = new StringTokenizer(fullFrom, ",");
        } else if (!TextUtils.isEmpty(from) && from.contains(",")) {
            tok = new StringTokenizer(from, ",");
        }

        String[] numbers;
        if (tok != null) {
            List<String> mEntry = new ArrayList<>();
            while (tok.hasMoreTokens()) {
                String res = tok.nextToken();

                // Only digits and plus signs are kept, so an entry such as Ann <555-1234> becomes
                // 5551234 and +44 20 becomes +4420.
                String cleanRes = res.replaceAll("[^\\d+]", "");
                if (!TextUtils.isEmpty(cleanRes)) {
                    Log.i("-- adding: " + cleanRes);
                    mEntry.add(cleanRes);
                }
            }
            numbers = mEntry.toArray(new String[mEntry.size()]);
        } else {
            numbers = new String[]{from};
        }

        return numbers;
    }

    /**
     * Returns contact uris by index. An entry stays null when no contact is found, and callers use
     * that to choose between viewing and inserting a contact.
     */
    private Uri[] getGroupUris(String numbers[]) {
        Uri uris[] = new Uri[numbers.length];
        CallerInfo callerInfo = null;

        for (int i = 0; i < numbers.length; i++) {
            callerInfo = CallerInfo.getCallerInfoFromSipUri(getActivity(), numbers[i],
                    CallsUtils.getCountry());
            if (null != callerInfo) {
                uris[i] = callerInfo.contactContentUri;
            }
        }
        return uris;
    }

    // methods for UI
    private void attachedFile(File attachment, Uri uri) {
        // Shows or rejects the pending attachment. Non-image files over the limit are rejected.
        // Accepted files switch the composer to attachment mode, enable send, and show a rotated
        // thumbnail for images or an icon chosen by extension; tapping the preview offers to
        // remove it. The size test and thumbnail read attachmentData, so callers must set it to
        // the file's path first.
        long fileSizeInMBs = attachment.length() / (1024 * 1024);
        Log.i("fileSizeInMBs is: " + fileSizeInMBs);

        if (fileSizeInMBs > MAX_ALLOWED_FILE_SIZE && !MyUtils.isFileAnImage(attachmentData)) {
            MyUtils.showOKDialog(getActivity(),
                    getResources().getString(R.string.file_too_big_dialog_title),
                    String.format(getResources().getString(R.string.file_too_big_dialog_text), MAX_ALLOWED_FILE_SIZE));
            attachmentData = null;
            attachedFileImage.setVisibility(View.GONE);
        } else {
            attachedFileImage.setVisibility(View.VISIBLE);

            attachedFeedback();
            sendButton.setEnabled(true);

            if (MyUtils.isFileAnImage(attachmentData)) {
                try {
                    int screen_width = DataStore.get(DataStore.Key.SCREEN_WIDTH, 0);
                    Bitmap bitmap = MyUtils.getThumbnail(attachmentData, false, screen_width);
                    int rotation = 0;

                    // With a content uri the rotation comes from the media store's orientation
                    // column. Without one it is read from the file's EXIF tag.
                    if (uri != null) {
                        String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
                        Cursor cur = getActivity().getContentResolver().query
                                (uri, orientationColumn, null, null, null);
                        if (cur != null && cur.moveToFirst()) {
                            rotation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
                        }
                    } else {
                        // Only the three plain rotation tags are mapped. Mirrored and transposed
                        // EXIF values fall to the default.
                        ExifInterface exif = new ExifInterface(attachment.getAbsolutePath());
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotation = 90;
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotation = 180;
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotation = 270;
                                break;

                            // Other EXIF values mean no rotation.
                            default:
                                rotation = 0;
                                break;
                        }
                    }

                    // Errors are logged, and the thumbnail is then not set.
                    attachedFileImage.setImageBitmap(rotateImage(bitmap, rotation));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (attachmentData.endsWith("mp4")
                    || attachmentData.endsWith("3gp")
                    || attachmentData.endsWith("3gpp")) {
                // Extensions are matched at the end of the path and case-sensitively, so a path
                // ending in MP4 gets the generic file icon.
                attachedFileImage.setImageResource(R.drawable.attachment_video);
            } else if (attachmentData.endsWith("mp3")
                    || attachmentData.endsWith("wav")
                    || attachmentData.endsWith("ogg")
                    || attachmentData.endsWith("m4a")) {
                attachedFileImage.setImageResource(R.drawable.attachment_audio);
            } else {
                attachedFileImage.setImageResource(R.drawable.attachment_file);
            }
            // Tapping the preview asks whether to remove the attachment. OK clears it and restores
            // the composer; Cancel leaves it in place.
            attachedFileImage.setOnClickListener(view -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(null)
                        .setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.ok), (dialog, id) -> {
                            dialog.cancel();

                            attachedFileImage.setVisibility(View.GONE);

                            // Only files inside the package's own storage that are marked as
                            // shared are deleted. Camera photos and other files stay on disk.
                            if (getActivity() != null
                                    && attachmentData.contains(getActivity().getPackageName())
                                    && sharedAttachment) { // clear project's local file
                                File file = new File(attachmentData);
                                if (file.exists()) {
                                    Log.i(String.format("Deleted file %s? %s",
                                            attachmentData, file.delete()));
                                }
                            }
                            // Send stays enabled when body text remains, since only the attachment
                            // was removed.
                            attachmentData = null;
                            if (TextUtils.isEmpty(bodyInput.getText())) {
                                sendButton.setEnabled(false);
                            }
                            textLayout.invalidate();
                            bottomPanel.invalidate();
                            bodyInput.invalidate();

                            detachedFeedback();
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> dialog.cancel());
                builder.setTitle(getResources().getString(R.string.delete_attachment));
                AlertDialog alert = builder.create();
                alert.show();
            });
            textLayout.invalidate();
            bottomPanel.invalidate();
            bodyInput.invalidate();


        }
    }

    /**
     * Upsell dialog for sending an attachment without the MMS entitlement. Try opens the paywall,
     * send delivers the message as a link through sendMessage, and end clears the composer.
     * Without offer data the try button is hidden and a fallback text is shown.
     */
    private void displayMMSOption(final String body, final File attachment, final FragmentActivity activity) {
        try {
            Log.i("No MMS entitlement, display upsell dialog");
            final Dialog dialog = new Dialog(activity);
            final View dialogLayout = activity.getLayoutInflater().inflate(R.layout.mms_offer_dialog,
                    null);
            PromoOffer mmsOfferData = (PromoOffer) DataStore.get(DataStore.Key.PROMO_OFFER_MULTIMEDIA_MESSAGING);
            TextView textView = (TextView) dialogLayout.findViewById(R.id.textView);
            Button tryButton = (Button) dialogLayout.findViewById(R.id.try_btn);
            Button sendButton = (Button) dialogLayout.findViewById(R.id.send_btn);
            Button endButton = (Button) dialogLayout.findViewById(R.id.end_btn);

            // Missing offer data means only the end button, plus send for a single recipient,
            // remains.
            if (mmsOfferData == null) {
                tryButton.setVisibility(View.GONE);
                textView.setText(R.string.missing_mms_offer);
            }

            // Groups cannot use the link option, so the send button is hidden for them.
            if (getNumberCount() > 1) {
                sendButton.setVisibility(View.GONE);
            }

            tryButton.setOnClickListener(view -> {
                dialog.cancel();
                activity.startActivity(new Intent(activity, MMSPaywallActivity.class));
            });
            sendButton.setOnClickListener(view -> {
                dialog.cancel();
                Log.i("Send the message as a link...");
                sendMessage(body, attachment, activity);
            });
            endButton.setOnClickListener(view -> {
                clearTheScreen();
                dialog.cancel();
            });
            dialog.setContentView(dialogLayout);
            dialog.setTitle(getString(R.string.mms_option_dialog_title));
            dialog.setCancelable(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
            }

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same upsell for group text without the entitlement. The send button is always hidden
     * here, which leaves try and end.
     */
    private void displayMMSOption2(final FragmentActivity activity) {
        try {
            Log.i("No MMS entitlement, display upsell dialog");
            final Dialog dialog = new Dialog(activity);
            final View dialogLayout = activity.getLayoutInflater().inflate(R.layout.mms_offer_dialog,
                    null);
            PromoOffer mmsOfferData = (PromoOffer) DataStore.get(DataStore.Key.PROMO_OFFER_MULTIMEDIA_MESSAGING);
            TextView textView = (TextView) dialogLayout.findViewById(R.id.textView);
            Button tryButton = (Button) dialogLayout.findViewById(R.id.try_btn);
            Button sendButton = (Button) dialogLayout.findViewById(R.id.send_btn);
            Button endButton = (Button) dialogLayout.findViewById(R.id.end_btn);

            // No body or attachment is passed in, so there is nothing this dialog could send.
            sendButton.setVisibility(View.GONE);

            if (mmsOfferData == null) {
                tryButton.setVisibility(View.GONE);
                textView.setText(R.string.missing_mms_offer);
            }

            tryButton.setOnClickListener(view -> {
                dialog.cancel();
                activity.startActivity(new Intent(activity, MMSPaywallActivity.class));
            });
            endButton.setOnClickListener(view -> {
                clearTheScreen();
                dialog.cancel();
            });
            dialog.setContentView(dialogLayout);
            dialog.setTitle(getString(R.string.mms_option_dialog_title));
            dialog.setCancelable(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
            }

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the attach and camera buttons at the start of every send attempt, even when
     * sendProtocol stops later.
     */
    private void sendFeedback() {
        detachedFeedback();
    }


    /**
     * Clears the draft body from the arguments and the stored draft. It then deletes any type 0
     * row with the same body and receiver, saves the outgoing message, and hands it to
     * ServiceConnectionManager. Finally it clears the composer and reloads. Failures are logged,
     * and the screen is cleared anyway.
     */
    private void sendMessage(String text, File attachment, FragmentActivity activity) {
        if (getActivity() != null) {
            try {
                if (getArguments() != null) {
                    getArguments().putString("body", "");
                }

                // remove draft
                if (!TextUtils.isEmpty(fullFrom) && fullFrom.contains(",")) {
                    MessageDBHelper.deleteMessageDraft(getActivity().getApplicationContext(), fullFrom);
                } else {
                    MessageDBHelper.deleteMessageDraft(getActivity().getApplicationContext(), from);
                }

                // delete composed message before re-adding it
                long baseDate = System.currentTimeMillis();

                // The same baseDate timestamp is given to the saved row and to sendSMS. For groups
                // the receiver is fullFrom, unless it is SELF, in which case the from list
                // rewritten by sendProtocol is used.
                if (getNumberCount() > 1) {
                    if (fullFrom.equals("SELF")) {
                        getActivity().getContentResolver().delete(SipMessage.MESSAGE_URI,
                                "body=? AND type=? AND receiver=?",
                                new String[]{text, "0", SipUri.getCanonicalSipContact(from)});
                        MessageDBHelper.saveMessage(activity.getApplicationContext(), "", text, from, attachmentData, groupID,
                                baseDate, false);
                        ServiceConnectionManager.sendSMS(from, text, attachment, activity, baseDate, groupID);
                    } else {
                        getActivity().getContentResolver().delete(SipMessage.MESSAGE_URI,
                                "body=? AND type=? AND receiver=?",
                                new String[]{text, "0", SipUri.getCanonicalSipContact(fullFrom)});
                        MessageDBHelper.saveMessage(activity.getApplicationContext(), "", text, fullFrom, attachmentData, groupID,
                                baseDate, false);
                        ServiceConnectionManager.sendSMS(fullFrom, text, attachment, activity, baseDate, groupID);
                    }
                } else {
                    // A single recipient under seven characters is used as typed, and a longer one
                    // is formatted for SIP. This is the same rule onCreateLoader uses when
                    // querying.
                    boolean isShort = from.length() < 7;
                    String tempFrom = isShort ? from : PhoneNumberFormatter.formatForSip(from, CallsUtils.getCountry());

                    getActivity().getContentResolver().delete(SipMessage.MESSAGE_URI,
                            "body=? AND type=? AND receiver=?",
                            new String[]{text, "0", SipUri.getCanonicalSipContact(tempFrom)});

                    // save a message based on from
                    MessageDBHelper.saveMessage(activity.getApplicationContext(), "", text, tempFrom, attachmentData, groupID,
                            baseDate, false);
                    // actually send the message
                    ServiceConnectionManager.sendSMS(tempFrom, text, attachment, activity, baseDate, groupID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.w("getActivity() is null!");
        }
        clearTheScreen();

        loadMessageContent();
    }

    private void displayMMSNotAvailableInRegionDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.cant_send_mms_title))
                .setMessage(getString(R.string.cant_send_mms_message))
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void displayGroupMessagingNotAvailableInRegionDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.cant_send_group_msg_title))
                .setMessage(getString(R.string.cant_send_group_msg_text))
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Lets the user pick content of any MIME type through a chooser. The result returns as
     * ATTACHMENT_IS_PICKED.
     */
    private void showAttachementPopup() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.select_attachment)),
                ATTACHMENT_IS_PICKED);
    }


    /**
     * Clears the editable and then also sets empty text, leaving the input empty whatever its
     * current state.
     */
    private void clearBodyInput () {
        if (bodyInput.getText() != null) {
            bodyInput.getText().clear();
        }
        bodyInput.setText("");
    }

    /**
     * Empties the input and the attachment, and disables send. attachmentData becomes an empty
     * string, which the isEmpty checks treat like null.
     */
    private void clearTheScreen() {
        clearBodyInput();
        attachedFileImage.setVisibility(View.GONE);
        attachmentData = "";
        sendButton.setEnabled(false);
    }

    /**
     * Creates an empty jpg in the app's external pictures folder and records its path in
     * attachmentData before the camera writes to it. Returns null when the fragment is detached.
     */
    private File createImageFile() throws IOException {
        if (getActivity() == null) {
            Log.w("getActivity() is null");
            return null;
        }

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name has the form JPEG_yyyyMMdd_HHmmss_, and createTempFile adds a random part and
        // the .jpg suffix.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        attachmentData = image.getAbsolutePath();
        return image;
    }

    /**
     * Starts the camera only when some app handles the capture intent and the output file could be
     * created. The file is exposed through FileProvider, and every matching camera app is granted
     * read and write access to that uri.
     */
    private void dispatchTakePictureIntent() {
        if (getActivity() == null) {
            Log.w("getActivity() is null");
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go

            File photoFile = null;
            try {
                // An IO failure leaves photoFile null, and the capture is then skipped.
                photoFile = createImageFile();
            } catch (IOException e) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                try {
                    // read the "file_provider" authority from resources
                    @SuppressLint("StringFormatInvalid") String imageProvider = getActivity().getResources().getString(R.string.file_provider);
                    // The authority must match the FileProvider declared for the app, or
                    // getUriForFile throws and the capture is skipped.
                    Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        imageProvider, photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    List<ResolveInfo> resInfoList = getActivity().getPackageManager().
                            queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    // Each app that can handle the intent gets both write and read access, because
                    // the chooser may pick any of them.
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        getActivity().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }



                    startActivityForResult(takePictureIntent, STILL_CAM_CAPTURE_REQUEST);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    // Manage permission

    public ManagePermission myStoragePermission = new ManagePermission(AndroidPermission.WRITE_EXTERNAL_STOAGE){
        // Storage permission helper. Its counter is shared with onClick and with the camera
        // helper's Granted, so taps and retries add up.
        @Override
        public Activity getActivity() {
            return MessageFragment.this.getActivity();
        }

        @Override
        @TargetApi(23)
        public int checkSelfPermission(String permission) {
            return getActivity().checkSelfPermission(permission);
        }

        @Override
        public IManagePermissionWrapper getWrapper() {
            return MessageFragment.instance;
        }

        // Storage is the last permission the camera path needs, so granting it starts the capture.
        @Override
        public void Granted() {
            dispatchTakePictureIntent();
        }

        // After a denial, the stored counter decides what happens. A count of 2 or less is
        // increased and the permission is asked again; above 2, a dialog offers the app info
        // screen. For example, at 2 it becomes 3 and asks again, and at 3 the dialog shows.
        @Override
        public void NoAccess() {

            int c=0;
            Integer x=(Integer)DataStore.get(DataStore.Key.STORAGE_PERMISSION_COUNTER);
            if (x!=null) {
                c = x;
            }
            // maxTries compares against the total of all stored requests, including those made
            // from onClick.
            int maxTries=2;
            if(c>maxTries) {
                //Open info app instead of ASK for permission
                showMessageOKCancel(DeniedMessaged(), (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE)
                        OpenAppInfo();
                });
            }else{
                try {
                    DataStore.put(DataStore.Key.STORAGE_PERMISSION_COUNTER, ++c);
                    myStoragePermission.exe();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    public ManagePermission myCameraPermission = new ManagePermission(AndroidPermission.CAMERA){
        @Override
        public Activity getActivity() {
            return MessageFragment.this.getActivity();
        }
        @Override
        @TargetApi(23)
        public int checkSelfPermission(String permission) {
            return getActivity().checkSelfPermission(permission);
        }
        @Override
        public IManagePermissionWrapper getWrapper() {
            return MessageFragment.instance;
        }
        // Once the camera is granted, storage is requested next if it is missing; otherwise the
        // capture starts.
        @Override
        public void Granted() {
            int storagePermissionState=ContextCompat.checkSelfPermission(FpopApp.getAppContext(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermissionState!= PackageManager.PERMISSION_GRANTED) {
                //Request WRITE storage permissions
                try {
                    int c=0;
                    Integer x=(Integer)DataStore.get(DataStore.Key.STORAGE_PERMISSION_COUNTER);
                    if (x!=null) {
                        c = x;
                    }
                    DataStore.put(DataStore.Key.STORAGE_PERMISSION_COUNTER, ++c);
                    myStoragePermission.exe();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                dispatchTakePictureIntent();
            }
        }

        // Same retry rule as the storage helper, applied to the camera counter: more than two
        // stored tries open the app info dialog instead of asking again.
        @Override
        public void NoAccess() {
            int c=0;
            Integer x=(Integer)DataStore.get(DataStore.Key.CAMERA_PERMISSION_COUNTER);
            if (x!=null) {
                c = x;
            }
            int maxTries=2;
            if(c>maxTries) {
                //Open info app instead of ASK for permission
                showMessageOKCancel(DeniedMessaged(), (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE)
                        OpenAppInfo();
                });
            }else{
                try {
                    DataStore.put(DataStore.Key.CAMERA_PERMISSION_COUNTER, ++c);
                    myCameraPermission.exe();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

    };
    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        return super.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * ManagePermission calls this through the wrapper. The results come back to
     * onRequestPermissionsResult.
     */
    @Override
    public void requestPermissionsCall(final String permissions[], int requestCode ) {
        Log.d("strings", permissions[0]);
        requestPermissions(permissions, requestCode);
    }

    /**
     * Counts every row of the messages table, not only this thread's, so an insert or delete in
     * any thread triggers a reload. Returns 0 when opening the database fails.
     */
    private long countDatabase() {
        SQLiteDatabase db = null;
        try {
            DBAdapter.DatabaseHelper dbh = new DBAdapter.DatabaseHelper(FpopApp.getAppContext());
            db = dbh.getWritableDatabase();

            // queryNumEntries runs a COUNT over the whole table without loading any rows.
            return DatabaseUtils.queryNumEntries(db, "messages");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return 0;
    }

    /**
     * Thread loader: every message under the thread URI, in date order. A new message moving the
     * count from 120 to 121 reloads, while marking rows read keeps 120 and does not.
     */
    private Loader<Cursor> getCursorLoaderWithGroupID(Context context, Uri.Builder builder) {
        return new CursorLoader(context, builder.build(), null,
                null, null, "date ASC") {
            @Override
            public boolean takeContentChanged() {
                // only report a change when the message count differs
                long dbCount = countDatabase();
                if (lastDatabaseCount != dbCount) {
                    lastDatabaseCount = dbCount;
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Recipient loader: rows whose receiver matches formattedFrom with LIKE, plus every row whose
     * receiver is SELF, in date order. Its change rule is the same as the thread loader's.
     */
    private Loader<Cursor> getCursorLoader(Uri.Builder builder, String formattedFrom) {
        return new CursorLoader(FpopApp.getAppContext(), builder.build(),
                null, String.format("((%s LIKE ?) OR (%s='SELF'))",
                "receiver", "receiver"),
                new String[]{formattedFrom}, "date ASC") {
            @Override
            public boolean takeContentChanged() {
                // only report a change when the message count differs
                long dbCount = countDatabase();
                if (lastDatabaseCount != dbCount) {
                    lastDatabaseCount = dbCount;
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Walks the cursor backwards from the last row, counting the position by hand, until the id
     * column equals id. On a match it selects that list row after 333 ms and returns, leaving the
     * cursor on the matched row. For example, with five rows and the target at position 2,
     * tmpPosition goes 4, 3, 2.
     */
    private void moveToId(Cursor cursor, int id) {
        final Cursor tmpCursor = cursor;
        int myId = 0;
        int position = tmpCursor.getPosition();
        int tmpPosition = 0;

        int idIndex = tmpCursor.getColumnIndex("id");

        // Starting from the end finds the most recent matching row first.
        tmpCursor.moveToLast();
        tmpPosition = tmpCursor.getPosition();
        do {
            myId = tmpCursor.getInt(idIndex);
            if (myId == id) {
                final int myPosition = tmpPosition;
                Runnable r = () -> getListView().setSelection(myPosition);
                getListView().postDelayed(r, 333);
                return;
            } else {
                tmpPosition--;
            }
        } while (tmpCursor.moveToPrevious());
        // Without a match the cursor goes back to where it started.
        tmpCursor.moveToPosition(position);

    }

    /**
     * Implemented by the host activity. onCreate and onResume call it when a required permission
     * is missing.
     */
    public interface MissingPermissionsInterface {
        void onMissingPermissions();
    }

    /**
     * Set through setOnQuitListener. It is called when the recipient picker returns no number.
     */
    public interface OnQuitListener {
        public void onQuit();
    }


}
