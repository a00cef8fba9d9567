/*
 * Shows the list of message conversations as a pager tab, loading threads from the message content
 * provider through a cursor loader into ConversationsAdapter and opening MessageActivity for a
 * tapped row, a new message or a context-menu choice. onCreateView binds the views and sets the
 * static instance that the static permission helper and hideProgressBar depend on. onResume
 * attaches the adapter and starts the loader once, then chooses between the review banner and the
 * ad views, the emoji help dialog and the account-status banner, in that order, before loading an
 * ad into whichever ad view is left visible. Opening a conversation needs write-storage
 * permission; without it the request goes through myStoragePermission, which calls back into
 * requestPermissionsCall and gets the answer through onRequestPermissionsResult.
 */
package com.telvelix.phone.ui.messages;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.birbit.android.jobqueue.JobManager;
import com.crashlytics.android.Crashlytics;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.AccountStatusAndMessage;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.acl2.util.AndroidPermission;
import com.telvelix.acl2.util.IManagePermissionWrapper;
import com.telvelix.acl2.util.ManagePermission;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.api.SipUri;
import com.telvelix.phone.db.DBAdapter;
import com.telvelix.phone.job.DeleteSmsJob;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.ui.SipHome;
import com.telvelix.phone.ui.login.WebViewActivity;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.PreferencesWrapper;
import com.telvelix.phone.service.MessagingCloudSyncService;
import com.telvelix.phone.utils.ViewPagerVisibilityListener;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the LoaderCallbacks for loader id 0 and as the IManagePermissionWrapper that
 * myStoragePermission hands out, so permission requests are issued from this fragment and their
 * results come back to it.
 */
public class ConversationsListFragment extends ListFragment
        implements ViewPagerVisibilityListener, LoaderManager.LoaderCallbacks<Cursor>, IManagePermissionWrapper {
    /**
     * Item ids for the context menu built in onCreateContextMenu and dispatched in
     * onContextItemSelected; the two values must stay distinct.
     */
    public static final int MENU_DELETE = 0;
    public static final int MENU_VIEW = 1;
    /**
     * Created lazily by attachAdapter with no cursor; onResume and onVisibilityChanged both call
     * attachAdapter before initLoader, so the adapter exists by the time onLoadFinished swaps a
     * cursor in.
     */
    public ConversationsAdapter mAdapter;
    public ImageView composeLayout;
    public PublisherAdView mPublisherAdView;
    public PublisherAdView mOTTPublisherAdView;
    public ImageView adPlaceHolder;
    public FrameLayout listContainer;
    public LinearLayout progressBar;
    public PreferencesWrapper pw;
    public LinearLayout appReviewLayout;
    public Button appReviewYesButton, appReviewNoButton;
    public TextView goAdsFree;
    public LinearLayout accountStatusLayout;
    public TextView accountStatusErrorTV;
    /**
     * Set after the first initLoader so the loader start, and in onResume the tab-selected
     * broadcast, happen once per fragment object.
     */
    public boolean alreadyLoaded = false;
    /**
     * Computed by countMessages when the view is created; when true the progress bar stays up
     * until onLoadFinished hides it, when false the empty list is shown at once.
     */
    public boolean messagesExist = true;
    public JobManager jobManager;
    /**
     * Last fragment whose view was created; hideProgressBar checks it for null, while the
     * permission callbacks below dereference it directly.
     */
    public static ConversationsListFragment instance;
    /**
     * Static write-storage permission helper used by the static viewDetails; every callback
     * reaches the UI through instance.
     */
    public static ManagePermission myStoragePermission = new ManagePermission(AndroidPermission.WRITE_EXTERNAL_STOAGE) {
        @Override
        public IManagePermissionWrapper getWrapper() throws Exception {
            return instance;
        }

        @Override
        public Activity getActivity() {
            return instance.getActivity();
        }

        @Override
        @TargetApi(23)
        public int checkSelfPermission(String permission) {
            // Activity.checkSelfPermission exists only from API 23, hence the annotation.
            return getActivity().checkSelfPermission(permission);
        }

        @Override
        public void Granted() {
        }

        @Override
        public void NoAccess() {
            // Once the stored counter is above two, for example 3, a dialog offers the app info
            // screen instead of another request; below that the counter is raised by one and the
            // request repeated, so with 2 the value becomes 3 and one more request is made.
            // viewDetails adds to the same counter, so both paths count toward this threshold.
            int counter = (int) DataStore.get(DataStore.Key.STORAGE_PERMISSION_COUNTER);
            if (counter > 2) {
                this.showMessageOKCancel(DeniedMessaged(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                OpenAppInfo();
                                break;
                        }
                    }
                });
            } else {
                try {
                    DataStore.put(DataStore.Key.STORAGE_PERMISSION_COUNTER, counter + 1);
                    // Failures while re-requesting are only printed; the user simply sees no
                    // prompt.
                    myStoragePermission.exe();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public ConversationsListFragment() {
        // Empty constructor is required for fragment
        // subclasses
    }

    /**
     * Builds the adapter once; its cursor arrives later through onLoadFinished, so the list is
     * empty until the loader delivers.
     */
    private void attachAdapter() {
        if (mAdapter == null) {
            mAdapter = new ConversationsAdapter(getActivity(), null);
            Log.i("SMS", "*****************  mAdapter = " + mAdapter);
            setListAdapter(mAdapter);
        }
    }

    /**
     * Deletes at one of three scopes, but only after the positive button: an empty from clears
     * every message, a non-empty groupID removes that group thread and queues a job for its global
     * ids, and otherwise it removes rows of type 0 whose receiver is the canonical SIP form of
     * from.
     */
    private void confirmDeleteThread(String groupID, final String from) {
        Log.i("ConverstionsListFragment.confirmDeleteThread()", "deleting number: " + from);
        final String finalGroupID = groupID;
        new AlertDialog.Builder(getActivity()).setTitle(R.string.confirm_dialog_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(true)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete-all options item passes null for both arguments, which lands
                        // here.
                        if (TextUtils.isEmpty(from)) {
                            getActivity().getContentResolver().delete(SipMessage.MESSAGE_URI, null, null);
                        } else {
                            Uri.Builder builder = SipMessage.THREAD_ID_URI_BASE.buildUpon();
                            if (!TextUtils.isEmpty(finalGroupID)) {
                                DBAdapter.DatabaseHelper helper = new DBAdapter.DatabaseHelper(FpopApp.getAppContext());
                                SQLiteDatabase db = helper.getReadableDatabase();
                                // The group's global ids are read straight from the messages table
                                // before the provider delete below runs, so they are gathered
                                // while the rows are still present.
                                Cursor messageGroup = db.rawQuery("SELECT global_id FROM messages where group_id like ?", new String[]{finalGroupID});
                                ArrayList<String> messageIds = new ArrayList<>();
                                if (messageGroup.moveToFirst()) {
                                    do {
                                        // Rows with an empty global_id are skipped; if none have
                                        // one, no DeleteSmsJob is queued and only the local delete
                                        // happens.
                                        if (!TextUtils.isEmpty(messageGroup.getString(messageGroup.getColumnIndex("global_id"))))
                                            messageIds.add(messageGroup.getString(messageGroup.getColumnIndex("global_id")));
                                    } while (messageGroup.moveToNext());
                                }
                                if (messageIds.size() > 0) {
                                    // Queued without blocking the dialog callback on the main
                                    // thread.
                                    jobManager.addJobInBackground(new DeleteSmsJob(messageIds));
                                }
                                // The group id is appended without encoding as the last path
                                // segment of the thread URI, which is what the provider delete is
                                // keyed on.
                                builder.appendEncodedPath(finalGroupID);
                                getActivity().getContentResolver().delete(
                                        builder.build(), null, null);
                            } else {
                                // Conversations without a group id are matched by type "0" and the
                                // receiver in canonical SIP contact form, so from is normalised
                                // before comparing.
                                getActivity().getContentResolver().delete(SipMessage.MESSAGE_URI,
                                        "type=? AND receiver=?",
                                        new String[]{"0",
                                                SipUri.getCanonicalSipContact(from)});
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.no, null)
                .setMessage(
                        TextUtils.isEmpty(from) ? R.string.confirm_delete_all_conversations
                                : R.string.confirm_delete_conversation).show();
    }

    /**
     * Runs a synchronous query on the calling thread (the main thread, from onCreateView) and
     * reports whether the thread URI has at least one row; a null cursor counts as no messages,
     * and the finally block closes the cursor on both outcomes.
     */
    private boolean countMessages() {

        Cursor cursor = null;

        try {
            cursor = getActivity().getContentResolver().query(SipMessage.THREAD_URI,
                    null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Static hook that reveals the list and hides the spinner on the last created fragment; it
     * does nothing before any view has been created.
     */
    public static void hideProgressBar() {
        if (instance != null) {
            instance.listContainer.setVisibility(View.VISIBLE);
            instance.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Opens MessageActivity with a bundle built from the arguments when write-storage is granted;
     * otherwise it counts the attempt and starts a permission request, and the conversation is not
     * opened on this call. All-null arguments are passed through, which is how a new message is
     * started.
     */
    public static void viewDetails(Context context, String number, String fromFull, String draftString, String groupID) {
        Log.d("+++++++++++++++++++++++++++++");
        Log.d("++++++number = " + number);
        Log.d("++++++fromFull = " + fromFull);
        Log.d("++++++groupID = " + groupID);
        Log.d("+++++++++++++++++++++++++++++");
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Bundle args = MessageFragment.createBundleForFromContact(number, fromFull, draftString, groupID);
            context.startActivity(new Intent(context, MessageActivity.class).putExtras(args));
        } else {
            try {
                // Adds one to the same counter NoAccess compares against, so repeated denied taps
                // bring the app-info dialog closer.
                int counter = (int) DataStore.get(DataStore.Key.STORAGE_PERMISSION_COUNTER);
                DataStore.put(DataStore.Key.STORAGE_PERMISSION_COUNTER, counter + 1);
                myStoragePermission.exe();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passing null views leaves every field null, so MessageActivity opens with no recipient or
     * draft.
     */
    private void onClickAddMessage() {
        viewDetails(null);
    }

    // setting RequestDialog for settings
    @TargetApi(23)
    private void dozeModeOptimizationRequest() {
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        String packageName = getActivity().getPackageName();
        boolean isIgnoringOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);
        int requestDialogCounter = (int) DataStore.get(DataStore.Key.DOZE_MODE_REQUEST_COUNTER);
        if (!isIgnoringOptimizations && requestDialogCounter < 2) {
            if (requestDialogCounter == 0) {
                makeRequest(requestDialogCounter);
            } else if (requestDialogCounter == 1) {
                long dozeModeDatePref = (long) DataStore.get(DataStore.Key.DOZE_MODE_REQUEST_DATE);
                if (dozeModeDatePref + (TimeUnit.DAYS.toMillis(7)) <= System.currentTimeMillis()) {
                    makeRequest(requestDialogCounter);
                }
            }
        }
    }

    /**
     * Stores counter plus one and the current time before building the dialog, so the ask is
     * counted even if it is dismissed or building it throws. The only button opens the system
     * screen for this package; any exception is printed and sent to Crashlytics.
     */
    public void makeRequest(final int requestDialogCounter) {
        try {
            final Intent intent = new Intent();
            final String packageName = getActivity().getPackageName();
            DataStore.put(DataStore.Key.DOZE_MODE_REQUEST_COUNTER, requestDialogCounter + 1);
            DataStore.put(DataStore.Key.DOZE_MODE_REQUEST_DATE, System.currentTimeMillis());
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.doze_mode_optimization_dialog_title))
                    .setMessage(getString(R.string.doze_mode_optimization_dialog_text))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                intent.setData(Uri.parse("package:" + packageName));
                                getActivity().startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Registers the fragment as context-menu creator for the list so long presses reach
     * onCreateContextMenu; the list view already exists at this stage.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        getListView().setOnCreateContextMenuListener(this);
    }

    /**
     * Acts only on real rows whose view carries a ConversationListItemViews tag, then falls
     * through to the superclass result in every case.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info.position > -1) {
            ConversationsAdapter.ConversationListItemViews views =
                    (ConversationsAdapter.ConversationListItemViews) info.targetView.getTag();
            if (views != null) {
                switch (item.getItemId()) {
                    case MENU_DELETE:
                        confirmDeleteThread(views.getGroupID(), views.getRemoteNumber());
                        break;

                    case MENU_VIEW:
                        viewDetails(views);
                        break;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(
            ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Header or footer positions report -1 and get no menu.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (info.position > -1) {
            menu.add(0, MENU_VIEW, 0, R.string.menu_view);
            menu.add(0, MENU_DELETE, 0, R.string.menu_delete);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loader id 0 with no projection or selection: every column of the thread URI, which
        // includes the sender, receiver, type, body, full_sender and group_id columns read in
        // onVisibilityChanged.
        return new CursorLoader(getActivity(), SipMessage.THREAD_URI, null, null, null, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The delete-all item exists only if the adapter held messages when the menu was built;
        // before the first load mAdapter is null and no item is added.
        if (mAdapter != null && mAdapter.getMessageCount() > 0) {
            MenuItem menuItem = menu.add(R.string.menu_delete_all);
            menuItem.setIcon(android.R.drawable.ic_menu_delete).setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_NEVER);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    confirmDeleteThread(null, null);
                    return true;
                }
            });
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootMyView = inflater.inflate(R.layout.message_list_fragment, container, false);
        setHasOptionsMenu(true);
        instance = this;
        jobManager = FpopApp.getInstance().getJobManager();
        pw = new PreferencesWrapper(getActivity());
        composeLayout = (ImageView) rootMyView.findViewById(R.id.compose_imageView);
        listContainer = (FrameLayout) rootMyView.findViewById(R.id.listContainer);
        progressBar = (LinearLayout) rootMyView.findViewById(R.id.progressContainer);
        appReviewLayout = (LinearLayout) rootMyView.findViewById(R.id.app_review_layout);
        appReviewYesButton = (Button) rootMyView.findViewById(R.id.yes_btn);
        appReviewNoButton = (Button) rootMyView.findViewById(R.id.no_btn);
        accountStatusLayout = (LinearLayout) rootMyView.findViewById(R.id.account_status_layout);
        accountStatusErrorTV = (TextView) rootMyView.findViewById(R.id.account_status_error_tv);
        adPlaceHolder = (ImageView) rootMyView.findViewById(R.id.ad_place_holder);
        goAdsFree = (TextView) rootMyView.findViewById(R.id.ad_removal_tv);
        // The string resource carries markup, which Html.fromHtml renders as styled text.
        goAdsFree.setText(Html.fromHtml(getString(R.string.go_ad_free)));
        goAdsFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseTracking.reportButtonClick(getActivity(), "ad_free_tap");
                // The URL is assembled at click time from the resource base, the currently stored
                // access token, a source tag chosen by app type and fixed campaign tags, and is
                // loaded inside WebViewActivity.
                SharedPreferencesAuthTokenStorage authTokenStorage = new SharedPreferencesAuthTokenStorage(getActivity());
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("path", getResources().getString(R.string.ad_removal_url) +
                        String.format("&accessToken=%s", authTokenStorage.getAccessToken()) +
                        (FpopApp.appType.equals(FpopApp.AppType.MESSAGING) ? "&utm_source=Messaging" : "&utm_source=OTT") +
                        "&utm_medium=Android&utm_campaign=Header&utm_term=Go_Ad_Free");
                startActivity(intent);
            }
        });
        adPlaceHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseTracking.reportButtonClick(getActivity(), "shop_top_banner_tap");
                SharedPreferencesAuthTokenStorage authTokenStorage = new SharedPreferencesAuthTokenStorage(getActivity());
                // Same assembly with the shop base URL, but handed to an external viewer through
                // ACTION_VIEW; the placeholder is only visible after an ad failed to load.
                String url = getActivity().getResources().getString(R.string.freedomshop_url) +
                        (FpopApp.appType.equals(FpopApp.AppType.MESSAGING) ? "?utm_source=Messaging" : "?utm_source=OTT") +
                        "&utm_medium=Android&utm_campaign=Banner&utm_term=FreedomShop" +
                        String.format("&accessToken=%s", authTokenStorage.getAccessToken());
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse(url));
                getActivity().startActivity(myIntent);
            }
        });
        mPublisherAdView = rootMyView.findViewById(R.id.publisherAdView);
        // On load this view is shown and the other ad view and the placeholder hidden; on failure
        // both ad views are hidden, the placeholder shown and the error code put into the event
        // name, for example code 3 gives "dfp_top_banner_failed_[3]".
        mPublisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i("ConversationsListFragment", "Ad loaded");
                mPublisherAdView.setVisibility(View.VISIBLE);
                mOTTPublisherAdView.setVisibility(View.GONE);
                adPlaceHolder.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.i("ConversationsListFragment", "Ad failed to load error code:" + i);
                FirebaseTracking.reportButtonClick(getActivity(), "dfp_top_banner_failed_[" + i + "]");
                mPublisherAdView.setVisibility(View.GONE);
                mOTTPublisherAdView.setVisibility(View.GONE);
                adPlaceHolder.setVisibility(View.VISIBLE);
                FirebaseTracking.reportButtonClick(getActivity(), "shop_top_banner_display");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
        mOTTPublisherAdView = rootMyView.findViewById(R.id.ott_publisherAdView);
        // Mirrors the listener above with the two ad views swapped; onResume loads at most one of
        // the two per resume.
        mOTTPublisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i("ConversationsListFragment", "Ad loaded");
                mOTTPublisherAdView.setVisibility(View.VISIBLE);
                mPublisherAdView.setVisibility(View.GONE);
                adPlaceHolder.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.i("ConversationsListFragment", "Ad failed to load error code:" + i);
                FirebaseTracking.reportButtonClick(getActivity(), "dfp_top_banner_failed_[" + i + "]");
                mOTTPublisherAdView.setVisibility(View.GONE);
                mPublisherAdView.setVisibility(View.GONE);
                adPlaceHolder.setVisibility(View.VISIBLE);
                FirebaseTracking.reportButtonClick(getActivity(), "shop_top_banner_display");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });

        composeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SipConfig sipConfig = (SipConfig) DataStore.get(DataStore.Key.SIP_CONFIG);
                // The in-app composer is used when the calling-app UI is off and there is no SIP
                // config, no handle list, or a non-empty one; a config whose handle list is empty,
                // or the calling-app UI, sends the user to the system SMS app through an "sms:"
                // intent.
                if (!SipHome.showCallingAppUI && (sipConfig == null
                        || sipConfig.getClientHandles() == null
                        || sipConfig.getClientHandles().size() != 0)) {
                    onClickAddMessage();
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("sms:"));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.no_default_sms_app), Toast.LENGTH_LONG).show();
                        Crashlytics.logException(e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.no_default_sms_app), Toast.LENGTH_LONG).show();
                        Crashlytics.logException(e);
                    }
                }
            }
        });
        // Decides the initial spinner state synchronously, before the loader has delivered
        // anything.
        messagesExist = countMessages();
        if (messagesExist) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        }
        return rootMyView;
    }

    /**
     * Opens the conversation first, then, when a listener is set, fills its fields with this
     * click's list, view, position and id before calling OnSelectionMade, so the listener reads
     * current values.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ConversationsAdapter.ConversationListItemViews views =
                (ConversationsAdapter.ConversationListItemViews) v.getTag();
        viewDetails(views);

        if (this.myMadeListener == null)
            return;

        this.myMadeListener.myList = l;
        this.myMadeListener.myView = v;
        this.myMadeListener.myPos = position;
        this.myMadeListener.myId = id;
        this.myMadeListener.OnSelectionMade();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so it no longer references data the loader is releasing.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The static helper receives the result here because requestPermissionsCall issued the
        // request from this fragment.
        myStoragePermission.Catch(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        // Steps run in order: battery-optimisation ask, adapter, cloud sync, one-time loader
        // start, then the review banner, emoji, account and ad decisions, where the final ad load
        // depends on visibilities set by the review block.
        super.onResume();
        // PowerManager.isIgnoringBatteryOptimizations exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dozeModeOptimizationRequest();
        }
        attachAdapter();

        // The daily cloud sync of the inbox runs once per process, from the first time the inbox shows.
        if (!MessagingCloudSyncService.started) {
            MessagingCloudSyncService.enqueueWork(getActivity(), new Intent(getActivity(), MessagingCloudSyncService.class));
        }

        // The loader starts once, and the tab-selected broadcast goes only to receivers holding
        // the USE_SIP permission.
        if (!alreadyLoaded) {
            Log.i("SMS", "------------------ NOT alreadyLoaded");
            getLoaderManager().initLoader(0, null, this);
            alreadyLoaded = true;
            Log.i("------------------ sending a broadcast");
            Intent t = new Intent("com.telvelix.phone.action.ACTION_TAB_SELECTED").putExtra("TAB_NAME", "MESSAGING");
            getActivity().sendBroadcast(t, "android.permission.USE_SIP");
        }

        // One tracker serves the review, emoji and account-status reports below, including the
        // account banner click handler.
        Tracker t = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, getActivity());

        Log.i("ConversationsListFragment:APP REVIEW-------" + "SUCCESSFUL_CALL_COUNTER = ", pw.getPreferenceIntegerValue("successful_call_counter").toString());
        Log.i("ConversationsListFragment:APP REVIEW-------" + "SUCCESSFUL_MSGS_COUNTER = ", pw.getPreferenceIntegerValue("successful_messages_counter").toString());
        Log.i("ConversationsListFragment:APP REVIEW-------" + "REVIEW_SUBMITTED = ", pw.getPreferenceBooleanValue("review_submitted").toString());
        Log.i("ConversationsListFragment:APP REVIEW-------" + "ASK_FOR_REVIEW_AGAIN = ", pw.getPreferenceBooleanValue("ask_for_review_again").toString());

        // The review banner replaces the ads and the ad-free link when there are 10 or more
        // successful calls or 30 or more successful messages, no review was submitted and asking
        // again is allowed. Example: 4 calls and 31 messages, not submitted, ask flag true, gives
        // the banner.
        if (pw.getPreferenceIntegerValue("successful_call_counter") >= 10 || pw.getPreferenceIntegerValue("successful_messages_counter") >= 30) {
            if (!pw.getPreferenceBooleanValue("review_submitted") && pw.getPreferenceBooleanValue("ask_for_review_again")) {
                appReviewLayout.setVisibility(View.VISIBLE);
                mPublisherAdView.setVisibility(View.GONE);
                mOTTPublisherAdView.setVisibility(View.GONE);
                adPlaceHolder.setVisibility(View.GONE);
                goAdsFree.setVisibility(View.GONE);
                Bundle extras = new Bundle();
                extras.putString("item_category", "Banner");
                extras.putString("item_name", "APPReviewBanner");
                extras.putString("item_action", "DISPLAY");
                FirebaseTracking.reportScreenView(getActivity(), extras);
                t.setScreenName("APPReviewBannerDisplay");
                t.send(new HitBuilders.ScreenViewBuilder().build());
            } else {
                appReviewLayout.setVisibility(View.GONE);
                // Here visibility only marks which ad view gets a request at the end: MESSAGING
                // uses mPublisherAdView, any other app type the OTT view.
                if (FpopApp.appType.equals(FpopApp.AppType.MESSAGING)) {
                    mPublisherAdView.setVisibility(View.VISIBLE);
                    mOTTPublisherAdView.setVisibility(View.GONE);
                    goAdsFree.setVisibility(View.VISIBLE);
                } else {
                    mOTTPublisherAdView.setVisibility(View.VISIBLE);
                    mPublisherAdView.setVisibility(View.GONE);
                    goAdsFree.setVisibility(View.VISIBLE);
                }
                adPlaceHolder.setVisibility(View.GONE);
            }
        } else {
            appReviewLayout.setVisibility(View.GONE);
            if (FpopApp.appType.equals(FpopApp.AppType.MESSAGING)) {
                mPublisherAdView.setVisibility(View.VISIBLE);
                mOTTPublisherAdView.setVisibility(View.GONE);
                goAdsFree.setVisibility(View.VISIBLE);
            } else {
                mOTTPublisherAdView.setVisibility(View.VISIBLE);
                mPublisherAdView.setVisibility(View.GONE);
                goAdsFree.setVisibility(View.VISIBLE);
            }
            adPlaceHolder.setVisibility(View.GONE);
        }

        Log.i("ConversationsListFragment:APP REVIEW-------" + "SUCCESSFUL_MSGS_COUNTER = ", pw.getPreferenceIntegerValue("successful_msgs_counter_for_emojis").toString());
        Log.i("ConversationsListFragment:APP REVIEW-------" + "REVIEW_SUBMITTED = ", pw.getPreferenceBooleanValue("display_emoji_help").toString());

        // In effect the dialog appears when the emoji counter is at least 1 and display_emoji_help
        // is true; the flag is cleared first, so it shows once, and a counter of 40 or more is
        // also reset to -1.
        if (pw.getPreferenceIntegerValue("successful_msgs_counter_for_emojis") >= 1 && pw.getPreferenceBooleanValue("display_emoji_help")
                || pw.getPreferenceIntegerValue("successful_msgs_counter_for_emojis") >= 40 && pw.getPreferenceBooleanValue("display_emoji_help")) {
            pw.setPreferenceBooleanValue("display_emoji_help", false);
            if (pw.getPreferenceIntegerValue("successful_msgs_counter_for_emojis") >= 40) {
                pw.setPreferenceIntegerValue("successful_msgs_counter_for_emojis", -1);
            }
            // DialogActivity picks its dialog from an extra keyed by the DialogType class name,
            // here EMOJI_HELP.
            Intent dialogIntent = new Intent(getActivity(), DialogActivity.class);
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialogIntent.putExtra(DialogActivity.DialogType.class.getName(), "EMOJI_HELP");
            Bundle extras = new Bundle();
            extras.putString("item_category", "Dialog");
            extras.putString("item_name", "EmojiHelpDialog");
            extras.putString("item_action", "DISPLAY");
            FirebaseTracking.reportScreenView(getActivity(), extras);
            t.setScreenName("EmojiHelpDialogDisplay");
            t.send(new HitBuilders.ScreenViewBuilder().build());
            getActivity().startActivity(dialogIntent);
        }

        // handling account status
        final AccountInfo accountInfo = (AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO);
        // Read once before the branches below, so setting MIGRATED_DEVICE in the 502 branch only
        // changes this local on the next resume.
        final boolean deviceMigrated = (boolean) DataStore.get(DataStore.Key.MIGRATED_DEVICE);
        if (accountInfo != null) {
            AccountStatusAndMessage statusAndMessage = accountInfo.getAccountStatusAndMessage();
            // Non-active accounts with codes other than 501 and 502 get the banner. Code 502 on a
            // device not yet migrated marks it migrated, sets CONFIGURING and restarts the splash
            // flow with the task cleared; code 501 sets REGISTERING_GOOGLE_PUSH and restarts the
            // splash with no flag guard. A 502 on a migrated device reaches the last branch,
            // though the migrated block below shows the banner again.
            if (statusAndMessage != null && statusAndMessage.getStatus() != AccountStatusAndMessage.Status.ACTIVE
                    && statusAndMessage.getCode() != 501
                    && statusAndMessage.getCode() != 502) {
                accountStatusLayout.setVisibility(View.VISIBLE);
            } else if (statusAndMessage != null && statusAndMessage.getCode() == 502 && !deviceMigrated) {
                DataStore.put(DataStore.Key.MIGRATED_DEVICE, true);
                DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);
                Intent splash = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
                splash.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(splash);
            } else if (statusAndMessage != null && statusAndMessage.getCode() == 501) {
                DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.REGISTERING_GOOGLE_PUSH);
                Intent splash = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
                splash.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(splash);
            } else {
                accountStatusLayout.setVisibility(View.GONE);
            }
            // The listener is set whenever account info exists, even with the banner hidden. A tap
            // reports the status code in the event names and, for a non-active account, shows the
            // server message with Dismiss plus any server-provided buttons.
            accountStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle extras = new Bundle();
                    extras.putString("item_category", "ACCOUNT_SUSPENSION");
                    extras.putString("item_name", "ACCOUNT_SUSPENSION_BANNER");
                    extras.putString("item_action", "CLICK_STATUS_CODE_" + accountInfo.getAccountStatusAndMessage().getCode());
                    FirebaseTracking.reportButtonClick(getActivity(), extras);
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("ACCOUNT_SUSPENSION_BANNER")
                            .setAction("ACCOUNT_SUSPENSION_BANNER_CLICK_STATUS_CODE_" + accountInfo.getAccountStatusAndMessage().getCode())
                            .build());
                    if (accountInfo != null) {
                        AccountStatusAndMessage statusAndMessage = accountInfo.getAccountStatusAndMessage();
                        if (statusAndMessage != null && statusAndMessage.getStatus() != AccountStatusAndMessage.Status.ACTIVE) {
                            final List<com.telvelix.acl2.model.Button> dialogButtons = statusAndMessage.getButtons();
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setTitle(getString(R.string.account_not_active));
                            alertDialogBuilder.setMessage(statusAndMessage.getMessage());
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setPositiveButton(R.string.dismiss,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            // One button becomes the negative button and two become negative and
                            // neutral, each opening its URL; a list of any other size, for example
                            // three, leaves only Dismiss.
                            if (dialogButtons != null && dialogButtons.size() > 0) {
                                if (dialogButtons.size() == 1) {
                                    alertDialogBuilder.setNegativeButton(dialogButtons.get(0).getLabel(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(dialogButtons.get(0).getUrl()));
                                            getActivity().startActivity(i);
                                        }
                                    });
                                } else if (dialogButtons.size() == 2) {
                                    alertDialogBuilder.setNegativeButton(dialogButtons.get(0).getLabel(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(dialogButtons.get(0).getUrl()));
                                            getActivity().startActivity(i);
                                        }
                                    });
                                    alertDialogBuilder.setNeutralButton(dialogButtons.get(1).getLabel(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(dialogButtons.get(1).getUrl()));
                                            getActivity().startActivity(i);
                                        }
                                    });
                                }
                            }
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    }
                }
            });
        }

        // A migrated device always gets the banner with fixed text and the orange background, and
        // the listener is replaced, so the account-status dialog above no longer opens from it.
        if (deviceMigrated) {
            accountStatusLayout.setVisibility(View.VISIBLE);
            accountStatusErrorTV.setText("Service Upgraded");
            accountStatusLayout.setBackgroundColor(getResources().getColor(R.color.brand_orange));
            accountStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle("Service Upgraded");
                    alertDialogBuilder.setMessage("You have been upgraded to a full native service account. Please use the native messaging app for text messages with the same number for better experience.\n" +
                            "Please also make sure you perform profile update by dialing ##72786#. For Google Nexus Phones dial *#*#72786#*#*");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton(R.string.dismiss,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });
        }
        // Only the ad view left visible by the earlier blocks is loaded, and only when account
        // info exists with ads enabled. The review-banner path hid both views, so it falls to the
        // last branch, which also hides the ad-free link. Example: MESSAGING, ads enabled, no
        // review banner loads mPublisherAdView.
        if (accountInfo != null && accountInfo.getAdsEnabled() && mPublisherAdView.getVisibility() == View.VISIBLE) {
            PublisherAdRequest request = new PublisherAdRequest.Builder().build();
            mPublisherAdView.loadAd(request);
            goAdsFree.setVisibility(View.VISIBLE);
        } else if (accountInfo != null && accountInfo.getAdsEnabled() && mOTTPublisherAdView.getVisibility() == View.VISIBLE) {
            PublisherAdRequest request = new PublisherAdRequest.Builder().build();
            mOTTPublisherAdView.loadAd(request);
            goAdsFree.setVisibility(View.VISIBLE);
        } else {
            mPublisherAdView.setVisibility(View.GONE);
            mOTTPublisherAdView.setVisibility(View.GONE);
            adPlaceHolder.setVisibility(View.GONE);
            goAdsFree.setVisibility(View.GONE);
        }

        final boolean dontShowNativeDialog = pw.getPreferenceBooleanValue("dont_show_native_exp_dialog");
        // Shown on every resume while the calling-app UI is on, until the user ticks the checkbox
        // before pressing either button; both buttons store the flag when ticked, and the positive
        // one also opens the system SMS app.
        if (SipHome.showCallingAppUI && !dontShowNativeDialog) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.native_sms_experience_dialog, null);
            final CheckBox neverShowAgainCB = (CheckBox) dialogView.findViewById(R.id.native_exp_dont_show_dialog);
            new AlertDialog.Builder(getActivity()).setView(dialogView).setCancelable(false)
                    .setNegativeButton(getString(R.string.view_history), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (neverShowAgainCB.isChecked()) {
                                pw.setPreferenceBooleanValue("dont_show_native_exp_dialog", true);
                            }
                        }
                    })
                    .setPositiveButton(getString(R.string.native_sms), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (neverShowAgainCB.isChecked()) {
                                pw.setPreferenceBooleanValue("dont_show_native_exp_dialog", true);
                            }
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("sms:"));
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.no_default_sms_app), Toast.LENGTH_LONG).show();
                                Crashlytics.logException(e);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.no_default_sms_app), Toast.LENGTH_LONG).show();
                                Crashlytics.logException(e);
                            }
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so the review buttons are already bound; one tracker is
        // captured for both handlers.
        super.onViewCreated(view, savedInstanceState);

        ListView lv = getListView();
        lv.setVerticalFadingEdgeEnabled(true);
        lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
        lv.setItemsCanFocus(true);

        final Tracker t = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, getActivity());

        appReviewYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras = new Bundle();
                extras.putString("item_category", "APP_REVIEW");
                extras.putString("item_name", "APP_REVIEW_BANNER");
                extras.putString("item_action", "RATE_APP_CLICK");
                FirebaseTracking.reportButtonClick(getActivity(), extras);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("APP_REVIEW_BANNER")
                        .setAction("APP_REVIEW_BANNER_RATE_APP_CLICK")
                        .build());
                // Hides the banner and opens the review dialog; this handler changes no
                // preferences, so the onResume rule decides again on the next resume.
                appReviewLayout.setVisibility(View.GONE);
                Intent dialogIntent = new Intent(getActivity(), DialogActivity.class);
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dialogIntent.putExtra(DialogActivity.DialogType.class.getName(), "APP_REVIEW");
                getActivity().startActivity(dialogIntent);
            }
        });

        appReviewNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras = new Bundle();
                extras.putString("item_category", "APP_REVIEW");
                extras.putString("item_name", "APP_REVIEW_BANNER");
                extras.putString("item_action", "DO_NOT_RATE_APP_CLICK");
                FirebaseTracking.reportButtonClick(getActivity(), extras);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("APP_REVIEW")
                        .setAction("APP_REVIEW_BANNER_DO_NOT_RATE_APP_CLICK")
                        .build());
                // Turns off asking and zeroes both counters; with ask_for_review_again false the
                // banner condition in onResume fails from then on.
                appReviewLayout.setVisibility(View.GONE);
                pw.setPreferenceBooleanValue("ask_for_review_again", false);
                pw.setPreferenceIntegerValue("successful_messages_counter", 0);
                pw.setPreferenceIntegerValue("successful_call_counter", 0);
                pw.setPreferenceBooleanValue("review_submitted", false);
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

        if (visible) {
            Tracker t = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, getActivity());
            t.setScreenName("ChatViewScreen");
            t.enableAdvertisingIdCollection(true);
            t.send(new HitBuilders.ScreenViewBuilder().build());
            attachAdapter();

            if (!alreadyLoaded) {
                Log.i("SMS", "------------------ NOT alreadyLoaded");
                getLoaderManager().initLoader(0, null, this);
                alreadyLoaded = true;
            }
            Log.i("------------------ sending a broadcast");
            Intent intent = new Intent("com.telvelix.phone.action.ACTION_TAB_SELECTED").putExtra("TAB_NAME", "MESSAGING");
            getActivity().sendBroadcast(intent, "android.permission.USE_SIP");
        }

        // The list view and activity are only touched while resumed.
        if (visible && isResumed()) {
            // Refresh on visible if resumed only.
            ListView lv = getListView();
            if (lv != null && mAdapter != null) {

                // A checked row is reopened from a background thread; the list position is turned
                // into an adapter position by subtracting header views, so checked position 3 with
                // one header reads adapter item 2.
                final int checkedPos = lv.getCheckedItemPosition();
                if (checkedPos >= 0) {

                    new Thread() {
                        @Override
                        public void run() {
                            ConversationsAdapter adapt = mAdapter;
                            int j = checkedPos;
                            j = j - getListView().getHeaderViewsCount();

                            Cursor cursor = (Cursor) adapt.getItem(j);
                            if (cursor != null) {
                                final String sender = cursor.getString(cursor
                                        .getColumnIndex("sender"));
                                final String receiver = cursor.getString(cursor
                                        .getColumnIndex("receiver"));
                                // The body is passed as a draft only when the row's type is the
                                // draft type; any other row opens with no draft.
                                final String draft = (cursor.getInt(cursor.getColumnIndex("type"))) == SipMessage.MESSAGE_TYPE_DRAFT ? cursor
                                        .getString(cursor.getColumnIndex("body")) : null;
                                final String fromFull = cursor.getString(cursor.getColumnIndex("full_sender"));
                                final String groupID = cursor.getString(cursor.getColumnIndex("group_id"));

                                // A sender of "SELF" marks an outgoing row, so the remote party is
                                // the receiver; for sender SELF and receiver X the conversation
                                // opens for X.
                                final String number = ("SELF".equals(sender)) ? receiver
                                        : sender;

                                // startActivity and the permission path run on the UI thread, so
                                // the call is posted back there.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("------------------ calling viewDetails from onVisibilityChange");
                                        viewDetails(getActivity(), number, fromFull, draft, groupID);
                                    }
                                });
                            }

                        }
                    }.start();
                }
            }
        }
    }

    /**
     * Unpacks a row's tag into the static viewDetails; null views give all-null arguments, which
     * opens a new message.
     */
    public void viewDetails(ConversationsAdapter.ConversationListItemViews views) {
        String number = null;
        String fromFull = null;
        String draftString = null;
        String groupID = null;
        if (views != null) {
            number = views.getRemoteNumber();
            fromFull = views.fromFull;
            draftString = views.draftString;
            groupID = views.groupID;
        }
        viewDetails(getActivity(), number, fromFull, draftString, groupID);
    }

    @Override
    public void requestPermissionsCall(String[] strings, int resultCode) {
        // Called by the permission helper; Fragment.requestPermissions routes the result back to
        // this fragment's onRequestPermissionsResult. The log reads the first entry, so the array
        // must not be empty.
        Log.d("strings", strings[0]);
        this.requestPermissions(strings, resultCode);

    }

    /**
     * Holder for click data plus a callback; onListItemClick overwrites every field just before
     * calling OnSelectionMade.
     */
    public static abstract class SelectionMadeListener {
        public View myView;
        public long myId;
        public int myPos;
        public ListView myList;

        public abstract void OnSelectionMade();
    }

    public SelectionMadeListener myMadeListener;

    /**
     * Replaces any previous listener; null stops notifications.
     */
    public void setSelectionMadeListener(SelectionMadeListener lis) {
        myMadeListener = lis;
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        // Plain delegation that lets the permission helper ask whether a rationale should be
        // shown.
        return super.shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
        // The adapter takes the new cursor; the spinner is hidden only when messages existed at
        // view creation, since otherwise the list was shown already.
        mAdapter.swapCursor(cursor);

        if (messagesExist) {
            listContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
}
