/*
 * Hosts the voicemail list and a sliding interaction panel, and gates startup on runtime
 * permissions, login and an entitlement check before asking for the list to be refreshed. The
 * fragment talks to its children and to background work through a UriDelivery bus. onAttach builds
 * the permission chain and the RefreshVoicemailList responder, onCreateView registers the panel
 * open and close responders, and onCreateOptionsMenu registers the InternetStatusNotice responder.
 * onStart registers receivers and starts login through initProcess, onStop undoes the
 * registrations, and onDetach discards the refresh and internet responders. The shared hidden flag
 * ties list touches, back presses and the panel animations together.
 */
package com.telvelix.vvm.fpvoicemailsystem.interaction;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.Entitlement;
import com.telvelix.acl2.util.AndroidPermission;
import com.telvelix.acl2.util.AndroidUtil;
import com.telvelix.acl2.util.AndroidUtilExceptionHandler;
import com.telvelix.acl2.util.ArgCallback;
import com.telvelix.acl2.util.IManagePermissionWrapper;
import com.telvelix.acl2.util.ManageApiLevel;
import com.telvelix.acl2.util.ManagePermission;
import com.telvelix.vvm.MainActivity;
import com.telvelix.vvm.NewMessageRecorder;
import com.telvelix.vvm.R;
import com.telvelix.vvm.VoicemailMenuProtocols;
import com.telvelix.vvm.acl.AclServicer;
import com.telvelix.vvm.databinding.FragmentVoicemailBinding;
import com.telvelix.vvm.databinding.VoicemailListItemBinding;
import com.telvelix.vvm.fpvoicemailsystem.MessageDB;
import com.telvelix.vvm.fpvoicemailsystem.Passable;
import com.telvelix.vvm.fpvoicemailsystem.TokenUtil;
import com.telvelix.vvm.fpvoicemailsystem.UriPackage;
import com.telvelix.vvm.fpvoicemailsystem.datamodels.VoiceMail;
import com.telvelix.vvm.fpvoicemailsystem.effects.BlurBuilder;
import com.telvelix.vvm.fpvoicemailsystem.interaction.tutorials.Tutorial;
import com.telvelix.vvm.fpvoicemailsystem.voicemailhandling.NewVoicemailReceiver;
import com.telvelix.vvm.fpvoicemailsystem.voicemailhandling.OnPeriodicCheckReceiver;
import com.telvelix.vvm.fpvoicemailsystem.voicemailhandling.VoicemailDownloadService;
import com.telvelix.vvm.urideliverysystem.UriDelivery;
import com.telvelix.vvm.utils.IntentUtil;
import com.telvelix.vvm.utils.Log;
import com.telvelix.vvm.utils.MyUtils;
import com.telvelix.vvm.utils.NotificationIds;
import com.telvelix.vvm.utils.PermissionsUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implementing IManagePermissionWrapper lets every ManagePermission built here, once given
 * setWrapper(this), route its permission requests and rationale checks through this fragment.
 */
public class VoiceMailFragment extends Fragment implements IManagePermissionWrapper {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    public static final String ARG_PARAM1 = "param1";
    /**
     * Keys under which newInstance stores its two string arguments in the fragment's Bundle.
     */
    public static final String ARG_PARAM2 = "param2";
    /**
     * FileProvider authority handed to the menu protocols and to the feedback email, so the
     * attached report files can be shared as content URIs.
     */
    public static final String FILE_AUTHORITY = "com.telvelix.vvm.fileprovider";

    /**
     * Most options-menu items delegate here; onCreate gives it the activity, context, authority,
     * service and bus before any item can be chosen.
     */
    public VoicemailMenuProtocols menuProtocols = new VoicemailMenuProtocols();

    /**
     * True while the interaction panel is closed. onItemClicked and revealInteractionArea set it
     * false, and the animated branch of hideInteractionArea and onListTouched set it true.
     * onBackPressed and the open responder both read it.
     */
    public boolean hidden = true;
    public float myHideHeight;
    public float myRevealHeight;
    /**
     * Runs at the end of the permission chain, after initProcess; promptPermissions stores it and
     * the chain's end runnable reads it.
     */
    public Runnable myPromptRequestedFinisher;

    public String mParam1;
    public String mParam2;
    public OnFragmentInteractionListener mListener;
    public VoiceMailListFragment myVoiceMailListFragment;
    public Drawable unselectedBackgroundColor;
    public VoiceMail myVoiceMail;
    public FragmentVoicemailBinding myViewBinding;
    public VoicemailListItemBinding mySelectedListedView;
    public VoiceMail myVoicemailSelection;
    public VoicemailInteractionFragment myVoicemailInteractionFragment;
    public int menuId;
    /**
     * Set by initProcess when login starts and cleared first thing in successful_result, so
     * onStart does not start a second login while one is pending.
     */
    public boolean myAwaitingLogin;
    /**
     * Set when the user takes the positive button of the app-info dialog; onStop then skips the
     * permissions notification, and onStart resets it.
     */
    public boolean myOpeningPermissions;
    /**
     * Weak reference to the host activity, taken in onAttach only when the context is an Activity.
     */
    public WeakReference<Activity> myActivity;

    /**
     * The refresh responder in checkVmSetup declares its own lock with this same name and uses
     * that one, not this field.
     */
    public final Object myPauser = new Object();
    public Map<String, String> myPermissionRationaleMap;

    /**
     * Receives the in-app new-voicemail broadcast registered by regInAppReceiver and starts a
     * download through checkNewVm.
     */
    public BroadcastReceiver myNewVoicemailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNewVm();
        }
    };
    /**
     * Guards regInAppReceiver and unregInAppReceiver so each receiver is registered once, and
     * unregistering, which throws for a receiver that is not registered, happens only after a
     * registration.
     */
    public boolean myInAppReceiverIsReg;

    public MenuItem myPermissions;
    public MenuItem myNoInternetIcon;
    /**
     * One-element array holding the handle returned by respond for the refresh responder, created
     * in checkVmSetup.
     */
    public UriDelivery.DeliveredInterface[] myNetCheckerResponder;
    public UriDelivery.DeliveredInterface myDeleteVoicemailResultCallback;
    /**
     * Both delete callback handles are discarded from the bus in onStop.
     */
    public UriDelivery.DeliveredInterface myDeleteAllVmsResultsCallback;

    public BroadcastReceiver myBluetoothChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing EXTRA_STATE yields 0, so any state other than STATE_AUDIO_CONNECTED,
            // including a missing one, is treated as disconnected.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
            if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                MyUtils.setBluetoothHeadset(true);
                // Records the headset state in MyUtils, then publishes it on the bus as the
                // headset_connected query parameter of a BluetoothAudioStatus request.
                myUriDelivery.request(UriPackage.BluetoothAudioStatus, null).add("headset_connected",true).send();
            } else {
                MyUtils.setBluetoothHeadset(false);
                myUriDelivery.request(UriPackage.BluetoothAudioStatus, null).add("headset_connected",false).send();
            }
        }
    };

    public BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Only the headset profile proxy is inspected. With one connected device the size is
            // 1, so the flag and the published headset_connected value are both true; with none,
            // both are false.
            if (profile == BluetoothProfile.HEADSET) {
                List<BluetoothDevice> devices = proxy.getConnectedDevices();
                if (devices.size() > 0) {
                    MyUtils.setBluetoothHeadset(true);
                } else {
                    MyUtils.setBluetoothHeadset(false);
                }
                myUriDelivery.request(UriPackage.BluetoothAudioStatus, null).add("headset_connected",devices.size() > 0).send();
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                // Losing the headset proxy is reported the same way as a disconnected headset.
                MyUtils.setBluetoothHeadset(false);
                myUriDelivery.request(UriPackage.BluetoothAudioStatus, null).add("headset_connected",false).send();
            }
        }
    };

    /**
     * Login callback with a three-valued Boolean. Null clears the stored time for the voicemail
     * entitlement hash and finishes the activity. True tags analytics and may check the
     * entitlement. False clears the stored time but keeps the activity open. myAwaitingLogin is
     * cleared first in every case.
     */
    public Passable<Void, Boolean> successful_result = new Passable<Void, Boolean>() {

        @Override
        public Void process(Boolean result) {
            myAwaitingLogin = false;
            if (result == null) {
                MyUtils.ClearTime(getActivity(), MyUtils.EntitlmentHash(Entitlement.VOICEMAIL));
                getActivity().finish();
            } else if (result) {
                // The analytics user id is the user name stored by TokenUtil.
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                mFirebaseAnalytics.setUserId(TokenUtil.loadUserName(getActivity()));
                try {
                    // Reads this app's own package name through PackageManager; only
                    // NameNotFoundException is caught, and it is only printed.
                    String package_name = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).packageName;
                    // The entitlement check and list refresh run only when this package is not
                    // com.telvelix.phone.
                    if (!package_name.equals("com.telvelix.phone")) {
                        VoiceMailFragment.this.updateLocalEntitlement();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            else {
                // A failed login clears the same stored time as the null case but leaves the
                // activity running.
                MyUtils.ClearTime(getActivity(), MyUtils.EntitlmentHash(Entitlement.VOICEMAIL));
            }
            return null;
        }
    };
    /**
     * Service obtained from the AclServicer singleton when the field is initialised, and shared
     * with the menu protocols and the login dialogs.
     */
    public TelveLix mySpiceManager = AclServicer.instance.getService();
    /**
     * Head of the four-permission chain built in checkVmSetup. promptPermissions starts it, and
     * onRequestPermissionsResult feeds it results through Catch.
     */
    public ManagePermission managePermissions;
    /**
     * Single-link READ_PHONE_STATE manager built by permissionsProtocol.
     */
    public ManagePermission myReadPermissions;
    /**
     * Outstanding permission issues; assignIssue and dismissIssue keep the permission banner's
     * visibility in step with this set.
     */
    public EnumSet<Issue> myIssues = EnumSet.noneOf(Issue.class);

    /**
     * The bus instance used for every request, response and notification in this fragment; its
     * personalKey is the anonymous instance itself.
     */
    public UriDelivery myUriDelivery = new UriDelivery(null) {
        @Override
        public Object personalKey() {
            return this;
        }
    };

    /**
     * Formats with at most two decimals and no trailing zeros: 1.5 gives "1.5", 2.0 gives "2",
     * 1.234 gives "1.23". A new DecimalFormat is built on each call.
     */
    public static String floatForm(double d)
    {
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        return decimalFormat.format(d);
    }

    /**
     * Picks the largest binary unit not exceeding the size and divides by it. 500 gives "500
     * byte", 1536 gives 1536/1024 = 1.5, so "1.5 Kb", and 3,221,225,472 gives "3 Gb". Negative
     * sizes fall into the byte branch.
     */
    public static String bytesToHuman (long size)
    {
        long Kb = 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;
        long Tb = Gb * 1024;
        long Pb = Tb * 1024;
        // Eb is 1024^6 = 2^60, which still fits in a long.
        long Eb = Pb * 1024;

        if (size <  Kb)                 return floatForm(        size     ) + " byte";
        if (size >= Kb && size < Mb)    return floatForm((double)size / Kb) + " Kb";
        if (size >= Mb && size < Gb)    return floatForm((double)size / Mb) + " Mb";
        if (size >= Gb && size < Tb)    return floatForm((double)size / Gb) + " Gb";
        if (size >= Tb && size < Pb)    return floatForm((double)size / Tb) + " Tb";
        if (size >= Pb && size < Eb)    return floatForm((double)size / Pb) + " Pb";
        if (size >= Eb)                 return floatForm((double)size / Eb) + " Eb";

        return "???";
    }

    /**
     * Each value stands for one missing runtime permission that shows the banner; contacts have no
     * issue value.
     */
    public enum Issue {PHONE_PERMISSION_NOT_GRANTED, WRITE_PERMISSION_NOT_GRANTED, MIC_PERMISSION_NOT_GRANTED}

/*
 * Constructor used by the fragment manager to instantiate the
 * fragment (e.g. upon screen orientation changes); sets the default options menu.
 */
    public VoiceMailFragment() {
        // Only stores the menu resource id; onCreateOptionsMenu inflates whatever setMenuResId
        // last stored.
        setMenuResId(R.menu.fragment_voicemail);
    }


    private void checkVmShutdown()
    {
        // Discards the refresh responder and result handlers and the internet status responder, so
        // a detached fragment no longer answers them; onDetach calls this.
        myUriDelivery.discard(UriPackage.RefreshVoicemailList, UriDelivery.Intent.RESPONSE);
        myUriDelivery.discard(UriPackage.RefreshVoicemailList, UriDelivery.Intent.RESULT);
        myUriDelivery.discard(UriPackage.InternetStatusNotice, UriDelivery.Intent.RESPONSE);
    }
    /**
     * Use this factory method to create a new instance of
     * the fragment using the provided parameters.
     *
     * @param param1 stored in the fragment arguments
     * @param param2 stored in the fragment arguments
     * @return A new instance of fragment .
     */
    @SuppressWarnings("UnusedParameters")
    public static VoiceMailFragment newInstance(String param1, String param2) {
        // Puts both parameters in the arguments Bundle so they survive recreation by the fragment
        // manager.
        VoiceMailFragment fragment = new VoiceMailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle SavedInstanceState) {
        super.onActivityCreated(SavedInstanceState);
        // Sets up the periodic voicemail check, posts FreshInstall on first run, then gives
        // ManagePermission this package's name.
        OnPeriodicCheckReceiver.Setup(getContext());
        FirstTimeRunProtocol();
        ManagePermission.setPackageName(getActivity().getPackageName());
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof Activity)
        {
            // Only an Activity context is recorded; any other context leaves myActivity unchanged.
            myActivity = new WeakReference<>((Activity)context);
        }
        // managePermissions is built here, so promptPermissions and onRequestPermissionsResult
        // depend on onAttach having run.
        checkVmSetup();
        // Starts the connectivity check, which reports its result on this fragment's bus.
        ConnectionReceiver.InternetCheckProtocol(getContext(), myUriDelivery);
    }


    public boolean onBackPressed()
    {
        // With the panel open, the back press becomes a close request for the
        // InteractionAreaCloseRequest responder and is reported as handled.
        if( !hidden )
        {
            // request an interaction area close request
            myUriDelivery.request(UriPackage.InteractionAreaCloseRequest, null)
                    .send();

            // handled backpress
            return true;
        }
        else
        {
            // did not handle back press
            return false;
        }
    }

    public void onButtonPressed(Uri uri) {
        // Forwards the URI only when a listener is set; onDetach sets mListener to null.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Menu protocols are configured in onCreate, after attach, so getActivity and getContext
        // are set at this point.
        menuProtocols.setActivity(getActivity());
        menuProtocols.setContext(getContext());
        menuProtocols.setAuthority(FILE_AUTHORITY);
        menuProtocols.setSpiceManager(mySpiceManager);
        menuProtocols.setUriDelivery(myUriDelivery);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu items are looked up right after inflation so the permissions item and the
        // no-internet icon can be toggled later.
        inflater.inflate(getMenuResId(), menu);


        myPermissions = menu.findItem(R.id.menu_permissions);
        myNoInternetIcon = menu.findItem(R.id.no_internet);
        doDisplayPermissionsCheckOptionProtocol();

        // Internet status responder. It hops to the UI thread to toggle the menu icon, and a
        // missing has_internet parameter counts as true, which hides the icon.
        myUriDelivery.respond(UriPackage.InternetStatusNotice, new UriDelivery.Response() {
                    @Override
                    public Uri response(final Uri requestUri) throws IllegalStateException {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                boolean has_internet = requestUri.getBooleanQueryParameter("has_internet",true);
                                if(myNoInternetIcon != null)
                                {
                                    // The icon is null if the inflated menu has no no_internet
                                    // item.
                                    myNoInternetIcon.setVisible(!has_internet);
                                }
                            }
                        });

                        return null;
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // gen view, and get fragments
        myViewBinding = FragmentVoicemailBinding.inflate(inflater, container, false);
        // The panel fragment comes from the layout; getPlayerUi, onViewCreated and the hide and
        // reveal methods all dereference it.
        myVoicemailInteractionFragment = (VoicemailInteractionFragment) getChildFragmentManager().findFragmentById(R.id.interaction_area);

        // setupListListener must run before setupComControls, because the overlay click handler
        // uses the list fragment it looks up.
        setupListListener();
        setupComControls();

        myViewBinding.bannerOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promptPermissions(null);
            }
        });

        // Rationale text keyed by permission string, read by each chain link's
        // RelationalExplaination; the capacity of 4 matches the four entries.
        myPermissionRationaleMap = new HashMap<String, String>(4);
        myPermissionRationaleMap.put(AndroidPermission.READ_CONTACTS, getString(R.string.permissions_reason_contact));
        myPermissionRationaleMap.put(AndroidPermission.READ_PHONE_STATE, getString(R.string.permissions_reason_phone));
        myPermissionRationaleMap.put(AndroidPermission.WRITE_EXTERNAL_STOAGE, getString(R.string.permissions_reason_write));
        myPermissionRationaleMap.put(AndroidPermission.MICROPHONE, getString(R.string.permissions_reason_mic));

        // Without this call onCreateOptionsMenu would not run, and the permissions and no-internet
        // items would stay null.
        setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        return myViewBinding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Clears the listener and stops answering refresh and internet status requests once
        // detached.
        checkVmShutdown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True marks the item as handled; unknown ids return false so the framework keeps
        // dispatching.
        boolean ret = true;
         if (item.getItemId() == R.id.view_full_tutorial)
         {
            menuProtocols.DoFullTutorialProtocol();
         }
        else if (item.getItemId() == R.id.no_internet)
        {
            // The no-internet icon opens the connection dialog instead of a menu protocol.
            ConnectionReceiver.NoConnectionDialogue(getContext());
        }
        else if (item.getItemId() == R.id.menu_checkNow)
        {
            menuProtocols.DoCheckNowProtocol();
        }
        else if (item.getItemId() == R.id.menu_logOut)
        {
            menuProtocols.DoLogoutProtocol();
        }
        else if (item.getItemId() == R.id.menu_feedback)
        {
            menuProtocols.sendFeedbackEmailProtocol();
        }
        else if (item.getItemId() == R.id.menu_about)
        {
            menuProtocols.DoAboutProtocol();
        }
        else if (item.getItemId() == R.id.menu_permissions)
        {
            // The permissions item uses this fragment's own protocol, because it drives the
            // permission chain held here.
            DoPermissionsProtocol();
        }
        else if (item.getItemId() == R.id.menu_newMessage)
        {
            menuProtocols.NewGreetingProtocol();
        }
        else if (item.getItemId() == R.id.menu_delete_all )
        {
            menuProtocols.DeleteAllProtocol();
        }
        else if (item.getItemId() == R.id.menu_multiDelete)
        {
            menuProtocols.MultiDeleteProtocol(true);
        }
        else
        {
            ret = false;
        }

        return ret;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result goes to the head of the chain first; each link's Catch passes it to the next
        // link.
        managePermissions.Catch(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Order: clear the permissions notification, refresh the permissions menu item, register
        // receivers and start the player, then log in unless a login is pending or a voicemail is
        // playing.
        PermissionsUtil.clearNotification(getActivity());
        doDisplayPermissionsCheckOptionProtocol();
        startUp();
        // Skipping initProcess while the player is playing stops a return to the foreground
        // mid-playback from starting a new login.
        if(!myAwaitingLogin && (getPlayerUi() == null || !getPlayerUi().isPlaying())) {
            initProcess();
        }
        myOpeningPermissions = false;
        NotificationIds.setAppIsOpen(true);
        // Clears notifications once the app is marked open.
        new NotificationIds().clearNotification(getContext());
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // winds up in app messaging system
        myUriDelivery.discard(myDeleteVoicemailResultCallback);
        myUriDelivery.discard(myDeleteAllVmsResultsCallback);
        unregInAppReceiver();
        NotificationIds.setAppIsOpen(false);
        // unregInAppReceiver has just re-enabled the manifest receiver, so new voicemails are
        // handled there while the app is in the background.
        getPlayerUi().onStop();
        // Posts a permissions notification for phone and write access, unless the user has just
        // been sent to the app-info screen.
        if(!myOpeningPermissions)PermissionsUtil.doCheckPermissionsNotificationProtocol(getActivity(), AndroidPermission.READ_PHONE_STATE, AndroidPermission.WRITE_EXTERNAL_STOAGE);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The panel stays invisible until it has been placed off-screen, so it never shows at its
        // layout position.
        final View myInteractionView = myVoicemailInteractionFragment.getBinding().getRoot();

        // hide interaction area
        myInteractionView.setVisibility(View.INVISIBLE);

        final View root = myViewBinding.getRoot();

        // after 10ms (slightly later than a frame discrete, give the layout a chance to form)
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Passing true moves the panel below the container at once, without animation, and
                // leaves hidden unchanged, since it already starts as true.
                hideInteractionArea(true);

                // need to immediately take player down, since we have no current state.
                myVoicemailInteractionFragment.close();
            }
        }, 10);
    }

    /**
     * Checks phone, write and mic access, recording each result as an issue assigned or dismissed,
     * so the banner follows the current grants. Contacts are also checked unless skip_contacts is
     * set, but they never touch the issue set. For example, phone and write granted with mic
     * denied returns false and shows the banner.
     */
    public boolean permissionCheckSuccess(boolean skip_contacts)
    {
        boolean granted = true;

        // check phone permission
        if( ContextCompat.checkSelfPermission(getActivity(), AndroidPermission.READ_PHONE_STATE) != android.content.pm.PackageManager.PERMISSION_GRANTED )
        {
            granted = false;
            assignIssue(Issue.PHONE_PERMISSION_NOT_GRANTED);
        }
        else{
            dismissIssue(Issue.PHONE_PERMISSION_NOT_GRANTED);
        }

        // check write permission
        if (ContextCompat.checkSelfPermission(getActivity(), AndroidPermission.WRITE_EXTERNAL_STOAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED)
        {
            granted = false;
            assignIssue(Issue.WRITE_PERMISSION_NOT_GRANTED);
        }
        else
        {
            dismissIssue(Issue.WRITE_PERMISSION_NOT_GRANTED);
        }

        // check mic permission
        if ( ContextCompat.checkSelfPermission(getActivity(), AndroidPermission.MICROPHONE) != android.content.pm.PackageManager.PERMISSION_GRANTED )
        {
            granted = false;
            assignIssue(Issue.MIC_PERMISSION_NOT_GRANTED);
        }
        else
        {
            dismissIssue(Issue.MIC_PERMISSION_NOT_GRANTED);
        }

        // With skip_contacts the result reflects only the three permissions that have issues.
        if(skip_contacts) return granted;

        // check contacts permission
        // return TRUE if ok.
        return granted & ContextCompat.checkSelfPermission(getActivity(), AndroidPermission.READ_CONTACTS) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the permission chain at its head. The finisher is stored only after exe returns, and
     * if exe throws the exception is printed and the finisher is not stored.
     */
    public void promptPermissions(Runnable finisher)
    {
        try {
            managePermissions.exe();
            myPromptRequestedFinisher = finisher;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void requestPermissionsCall(String[] permission, int auth_code)
    {
        // Logs the first requested permission, so the array is expected to be non-empty.
        Log.d("strings", permission[0]);
        requestPermissions(permission, auth_code);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission)
    {
        // Exposes Fragment's rationale check to the ManagePermission wrapper.
        return super.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Writes a device report (OS, model, app version, device id, permission state, free space) and
     * a CSV dump of the message table into files/diag, then passes both files to an email intent.
     * If an IOException occurs before a file is created, its slot in the attachment array stays
     * null.
     */
    public void sendFeedbackEmailProtocol() {
        IntentUtil intentUtil = new IntentUtil(getContext());
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "";
        // The device id is read only with READ_PHONE_STATE granted; otherwise the report shows an
        // empty id.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            deviceId = tm.getDeviceId();
            tm.getPhoneType();
        }


        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        // Both factors are widened to long before multiplying: 4096 bytes per block times
        // 3,000,000 blocks is 12,288,000,000, which would overflow an int.
        long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        String free_hard_space = bytesToHuman(bytesAvailable);


        String vmVersion = null;
        try {
            // Version of the named package; on any failure vmVersion stays null and the report
            // prints "null".
            vmVersion = getContext().getPackageManager().getPackageInfo("com.telvelix.vvm", 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The report's permission state ignores contacts.
        boolean permission_state = permissionCheckSuccess(true);

        File diag_file = null;
        File db_file = null;
        try
        {
            File root = new File(getContext().getFilesDir().getAbsolutePath() + "/diag");
            root.mkdir();
            // The file name embeds the current time's toString with spaces turned into
            // underscores, giving one file per report.
            diag_file = new File(root.getAbsolutePath() + "/vvm_report_" + Calendar.getInstance().getTime().toString().replace(" ", "_") + ".txt");
            OutputStreamWriter diag_writer = new OutputStreamWriter(new FileOutputStream(diag_file));
            diag_writer.write("OS Version " + Build.VERSION.RELEASE + "\n  ");              // write out os version
            diag_writer.write("Model " + Build.BRAND.toUpperCase() + " " + Build.MODEL + "\n  ");  // write out device model
            diag_writer.write("Ver. No. " + vmVersion + "\n  ");					    // write out vm version
            diag_writer.write("Device Id " + deviceId + "\n  ");            		    // write out device id
            diag_writer.write("Has Permissions " + permission_state + "\n  ");
            diag_writer.write("Hard Space Free " + free_hard_space + "\n  ");          // check hard space free and write out.
            diag_writer.close();

            //export db to file:
            MessageDB db = new MessageDB(getContext());
            // Dumps the message table to a string before the CSV file is written.
            String db_dump = db.showMessageTable("-feedback database");

            db_file = new File(root.getAbsolutePath() + "/vvm_db_" + Calendar.getInstance().getTime().toString().replace(" ", "_") + ".csv");
            OutputStreamWriter db_writer = new OutputStreamWriter(new FileOutputStream(db_file));
            db_writer.write(db_dump);
            db_writer.close();
            // The database is closed only after the dump is written; an IOException skips this
            // close.
            db.close();
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
        }

        // send email
        intentUtil.sendEmail(getContext(),new File[]{diag_file, db_file}, new String[]{"feedback@mail.example"}, getString(R.string.email_subject), getString(R.string.feedback_title), FILE_AUTHORITY);
    }
    /**
     * Checks the voicemail entitlement. Without it, the paywall is shown and the activity
     * finishes; with it, the list is refreshed 50 ms later. A second check follows whose callback
     * ignores the result.
     */
    private void updateLocalEntitlement(){
        Log.d("Go to SplashActivity....");
        MyUtils.hasEntitlement(getActivity(), mySpiceManager, Entitlement.VOICEMAIL, new Passable<Void, Boolean>() {

            @Override
            public Void process(Boolean result) {
                if (!result) {
                    MyUtils.DisplayPaywall( getActivity());
                    getActivity().finish();
                }

                else{
                    // new Handler() binds to the calling thread's Looper, so the refresh request
                    // is posted there after 50 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setupVoicemailList();
                        }

                    }, 50);
                }
                return null;
            }
        });

        MyUtils.hasEntitlement(getActivity(), mySpiceManager, Entitlement.VOICEMAIL, new Passable<Void, Boolean>() {

            @Override
            public Void process(Boolean ent_success) {
                return null;
            }
        });

    }

    private void setupVoicemailList()
    {
        // Setting up the list is just a refresh request on the bus.
        DoCheckNowProtocol();
    }

    public VoicemailMenuProtocols getMenuProtocols()
    {
        return this.menuProtocols;
    }

    public void setInSelectionMode(boolean b)
    {
        // Passes selection mode straight to the list fragment.
        myVoiceMailListFragment.setInSelectionMode(b);
    }

    @MenuRes
    public int getMenuResId()
    {
        return this.menuId;
    }

    public void setMenuResId(@MenuRes int menuId)
    {
        this.menuId = menuId;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Depends on myVoicemailInteractionFragment, which is set in onCreateView; any earlier call
     * throws a NullPointerException.
     */
    public PlayerUI getPlayerUi()
    {
        return this.myVoicemailInteractionFragment.getPlayerUi();
    }

    public void checkNewVm()
    {
        if (getActivity() == null) {
            // A detached fragment has no activity; the case is logged to Crashlytics and no
            // download starts.
            Crashlytics.logException(new Exception("Activity is null"));
            return;
        }
        // Starts the download service with this foreground tag.
        VoicemailDownloadService.startDownloadService(getActivity(), "FOR_APP_FOREGROUND", false);
    }

    /**
     * Builds the permission chain in the order phone, write, contacts, mic. Its end runnable logs
     * in through initProcess and then runs any stored finisher. Also registers the
     * RefreshVoicemailList responder, which blocks the thread that calls it until the reachability
     * check answers.
     */
    public void checkVmSetup()
    {
        // permission chain; when it finishes, log in if everything is granted
        managePermissions = genPermissions(new Runnable() {
            @Override
            public void run() {
                initProcess();
                if (myPromptRequestedFinisher != null) {
                    myPromptRequestedFinisher.run();
                }
            }
        }, AndroidPermission.READ_PHONE_STATE, AndroidPermission.WRITE_EXTERNAL_STOAGE, AndroidPermission.READ_CONTACTS, AndroidPermission.MICROPHONE);

        // refresh responder: checks reachability first, then starts the download
        myNetCheckerResponder = new UriDelivery.DeliveredInterface[]{null};
        // Answers a refresh request with null, after a download has started, when the host is
        // reachable. When it is not, it answers with an error URI carrying NCE-01 and ERROR
        // status. The wait loop covers both spurious wakeups and a callback that finishes before
        // wait is reached, since myDone is only written under the lock.
        myNetCheckerResponder[0] = myUriDelivery.respond(UriPackage.RefreshVoicemailList, new UriDelivery.Response() {
            private final Object myPauser = new Object();
            private boolean myDone;
            // Empty handler registered for the duration of the check and removed after the wait
            // completes normally.
            private AndroidUtilExceptionHandler exceptionHandler = new AndroidUtilExceptionHandler() {
                @Override
                public void receive(Exception e) {
                }
            };

            @Override
            public Uri response(Uri uri) throws IllegalStateException {
                // One-element array so the callback can hand the error URI back to the waiting
                // thread.
                final Uri[] error_uri = {null};
                synchronized (myPauser) {
                    myDone = false;
                }
                // Registered before the check starts so it covers exceptions raised during the
                // check.
                AndroidUtil.addExceptionHandler(exceptionHandler);
                // Checks that the probe host is reachable with a limit of 3000 before
                // downloading. The answer arrives on a callback.
                AndroidUtil.ensureInternetReachableBackground(VoiceMailFragment.this.getActivity(), getString(R.string.vvm_reachability_host), getResources().getInteger(R.integer.vvm_reachability_port), 3000, new ArgCallback<Void, Boolean>() {
                    @Override
                    public Void call(Boolean reachable) {
                        synchronized (myPauser) {
                            if (reachable) {
                                // On success the status is set before the download starts; with no
                                // activity left, the request is discarded instead.
                                setStatus(UriDelivery.Response.Status.OK);
                                if (VoiceMailFragment.this.getActivity() != null) {
                                    checkNewVm();
                                } else {
                                    discardRequest();
                                }
                            } else {
                                setStatus(UriDelivery.Response.Status.ERROR);
                                // No download is attempted when the host is unreachable.
                                error_uri[0] = buildErrorRsponseUri("NCE-01").build();
                            }
                            // release the waiting responder
                            myDone = true;
                            // Wakes the response thread waiting on the same lock.
                            myPauser.notify();
                            return null;
                        }
                    }
                });

                // block until the reachability check reports back
                synchronized (myPauser) {
                    try {
                        while (!myDone) myPauser.wait();
                        // The handler is removed only once the wait loop exits normally.
                        AndroidUtil.removeExceptionHandler(exceptionHandler);
                    } catch (InterruptedException e) {
                        // On interrupt the status becomes ERROR and whatever error_uri holds,
                        // possibly null, is returned.
                        setStatus(UriDelivery.Response.Status.ERROR);
                        e.printStackTrace();
                    }
                }
                // Null when reachable, the NCE-01 URI otherwise.
                return error_uri[0];
            }
        });
    }

    public void startUp()
    {
        // Receivers must be registered before the player starts, so headset state is already
        // reported.
        regInAppReceiver();
        getPlayerUi().onStart();
    }

    private void regInAppReceiver()
    {
        // Registers the new-voicemail receiver and the headset audio-state receiver, and asks for
        // the headset profile proxy, whose listener reports the state at connect time. It then
        // disables the manifest NewVoicemailReceiver so a new voicemail is handled only by this
        // in-app receiver.
        if (!myInAppReceiverIsReg) {
            myInAppReceiverIsReg = true;
            getContext().registerReceiver(myNewVoicemailReceiver, new IntentFilter("com.telvelix.acl2.NEW_VOICEMAIL_RECEIVED"));
            getActivity().registerReceiver(myBluetoothChange, new IntentFilter("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED"));
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                // getDefaultAdapter returns null on devices without Bluetooth, so the proxy
                // request is skipped there.
                adapter.getProfileProxy(getContext(), serviceListener, BluetoothProfile.HEADSET);
            }
            // while the app is in the foreground the manifest receiver is turned off
            ComponentName receiver = new ComponentName(getActivity(), NewVoicemailReceiver.class);
            // DONT_KILL_APP keeps the running process alive while the component state changes.
            getContext().getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    public void unregInAppReceiver()
    {
        // Reverses regInAppReceiver: both receivers are unregistered and the manifest receiver is
        // enabled again for background delivery.
        if (myInAppReceiverIsReg) {
            myInAppReceiverIsReg = false;
            getContext().unregisterReceiver(myNewVoicemailReceiver);
            getActivity().unregisterReceiver(myBluetoothChange);
            ComponentName receiver = new ComponentName(getActivity(), NewVoicemailReceiver.class);
            getContext().getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    public void setupComControls()
    {
        // A tap on the blur overlay sends a close request; its result is handled on the UI thread,
        // where the row highlight is cleared, the list is unlocked, the panel slides away and the
        // overlay stops taking taps.
        myViewBinding.blurListImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // put forward interaction close request
                myUriDelivery.request(UriPackage.InteractionAreaCloseRequest, new UriDelivery.Result() {
                    @Override
                    public void result(Uri request_uri, Collection<Uri> result_reports, UriDelivery.Response.Status status) {
                        // run on ui thread
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the message was never played, the user only read the
                                // transcript, and the report records that method.
                                if (!getPlayerUi().didPlay()) {
                                    MyUtils.SendReport(getContext(), "voicemail_checked", "method", "transcript");
                                }
                                exeUnselectedListItemFeedback();
                                myVoiceMailListFragment.exeSelectableStateFeedback();
                                hideInteractionArea(false);
                                // The overlay takes taps only while an item is selected;
                                // exeSelectedListItemFeedback turns this back on.
                                myViewBinding.blurListImage.setClickable(false);
                            }
                        });
                    }
                }).send();
            }
        });

        // disable the handler on the background blur thingy
        myViewBinding.blurListImage.setClickable(false);
    }

    public void setupListListener()
    {
        // The list fragment comes from the layout and must exist before setInteractionListener
        // below.
        myVoiceMailListFragment = (VoiceMailListFragment) getChildFragmentManager().findFragmentById(R.id.voicemail_list);

        // Close responder: hides the panel, unlocks the list and clears the highlight on the UI
        // thread, then reports OK. With no activity it returns null without setting a status.
        myUriDelivery.respond(UriPackage.InteractionAreaCloseRequest, new UriDelivery.Response() {
            @Override
            public Uri response(Uri uri) throws IllegalStateException {
                // need to run on ui thread.
                Activity activity = getActivity();

                if (activity == null) {
                    Crashlytics.log("interaction Area close request - getActivity is null");
                    return null;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideInteractionArea(false);

                        // an instruction that when an app is used to interact with said app, only one item may be selected.
                        // and that selection will still allow animations
                        myVoiceMailListFragment.exeSelectableStateFeedback();

                        // clear list item highlighting/selection.
                        exeUnselectedListItemFeedback();

                        // The status is set inside the runnable, after the UI work has been queued
                        // or done.
                        setStatus(UriDelivery.Response.Status.OK);
                    }
                });

                return null;
            }
        });

        // Open responder: reveals the panel on the UI thread. With no activity it logs and returns
        // null.
        myUriDelivery.respond(UriPackage.InteractionAreaOpenRequest, new UriDelivery.Response() {
            @Override
            public Uri response(Uri uri) throws IllegalStateException {
                // need to run on ui thread.
                Activity activity = getActivity();

                if (activity == null) {
                    Crashlytics.log("interaction Area close request - getActivity is null");
                    return null;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reveals only when hidden is already false as the runnable runs;
                        // onItemClicked sets hidden to false for an item it accepts.
                        if(!hidden)
                        {
                            revealInteractionArea();
                        }
                    }
                });

                return null;
            }
        });

        myVoiceMailListFragment.setInteractionListener(new VoiceMailListFragment.OnListFragmentInteractionListener() {
            @Override
            public boolean onListTouched(View view, MotionEvent event) {
                // A touch on the list while the panel is open only marks it hidden and consumes
                // the event; no close animation runs here.
                if (!hidden) {
                    hidden = true;
                    return true;
                } else {
                    return false;
                }
            }

        // Records the voicemail, clears any previous highlight, loads the voicemail into the panel
        // and sends an open request with its msgId. It stops if the panel is already open. Items
        // of type not_found or downloading are highlighted so they can be deleted, but they are
        // not marked opened.
        @Override
        public void onItemClicked(final VoiceMail voiceMail, final VoicemailListItemBinding selected_view) {
            // call on the interaction fragment
            myVoiceMail = voiceMail;

            // clear out any selected list item, if there is one, before selecting any other.
            exeUnselectedListItemFeedback();

            // Re-set Voicemail for Interaction Fragment
            myVoicemailInteractionFragment.setVoiceMail(voiceMail);

            // put forward open interaction area request
            myUriDelivery.request(UriPackage.InteractionAreaOpenRequest, new UriDelivery.Result() {
                @Override
                public void result(Uri request_uri, Collection<Uri> result_reports, UriDelivery.Response.Status status) {
                    if (status == UriDelivery.Response.Status.OK) {
                        myUriDelivery.request(UriPackage.InteractionAreaOpenRequest, null);
                    }
                }
            }).add("msgId", voiceMail.getMsgId())
                    .send();

            // we can only proceed to open interaction if it is closed and ready. if interaction fragment is not closed, then we can not do this.
            if (!hidden) return;

            // put us in the just begun open state
            hidden = false;

            // if vm unavailable or still downloading, it can not be opened
            if (voiceMail.getMsgType().equals("not_found") || voiceMail.getMsgType().equals("downloading")) {
                // select for delete, and continue
                exeSelectedListItemFeedback(selected_view, voiceMail);

                // DO not enable interaction (we can not interact with this item). We're permitted to delete this vm.
                return;
            }

            // ensure heard state
            voiceMail.setMsgType("opened");
            // Before the row's new indicator is hidden, the opened state is written to MessageDB,
            // which is opened and closed for this single write.
            MessageDB db = new MessageDB(getContext());
            db.putMsgType(voiceMail.getMsgId(), voiceMail.getMsgType());
            db.close();

            // update visual element (turn off new display)
            selected_view.isNewImage.setVisibility(View.INVISIBLE);

            // perform vm selected item feedback (renders blurred image and makes background clickable to unselect)
            exeSelectedListItemFeedback(selected_view, voiceMail);
        }
    });
    }

        /**
         * Remembers the row and voicemail for the later unselect and colours the row (white, or
         * the error colour for not_found). It then locks the list, blurs a snapshot of the list
         * into the overlay, fades the overlay in, and makes it clickable so a tap closes the
         * panel.
         */
        private void exeSelectedListItemFeedback(VoicemailListItemBinding selected_view, VoiceMail select_voicemail) {
        mySelectedListedView = selected_view;
        myVoicemailSelection = select_voicemail;

        // mark as no longer not found
        if (!myVoicemailSelection.getMsgType().equals("not_found")) {
            // white for the color while displayed.
            mySelectedListedView.getRoot().setBackgroundColor(Color.WHITE);
            ;
        } else {
            // use error background for the interaction area
            mySelectedListedView.getRoot().setBackgroundResource(R.color.fp_background_error);
        }

        // an instruction that when an app is used to interact with said app, only one item may be selected.
        // and that selection will still allow animations
        myVoiceMailListFragment.exeUnselectableStateFeedback();

        // enable blur/overlay stuff (to prevent other items from being used while this is in use.)
        // blur the view image, so it looks like the list view is highlighted.
        // give the list time to draw
        myVoiceMailListFragment.getListView().buildDrawingCache();
        // Starts the overlay fully transparent so the blurred image fades in rather than popping
        // in.
        myViewBinding.blurListImage.setAlpha(0);

        BlurBuilder.blur(getContext(), myVoiceMailListFragment.getListView().getDrawingCache(),
                myViewBinding.blurListImage, new Runnable() {
                    @Override
                    public void run() {
                        // yes, and fade in the overlay in 300ms
                        myViewBinding.blurListImage.animate()
                                .setDuration(300)
                                .alpha(1)
                                .start();

                        // The drawing cache is released only in the blur callback, since the blur
                        // reads it.
                        myVoiceMailListFragment.getListView().destroyDrawingCache();
                    }
                });

        // turn on this handler for reset operation. It's unclickable at present.
        myViewBinding.blurListImage.setClickable(true);
    }

        /**
         * Does nothing when no row has been selected. Otherwise it unlocks the list, restores the
         * row's background (keeping the error colour for not_found), stops the overlay from taking
         * taps and fades it out over 300 ms.
         */
        private void exeUnselectedListItemFeedback() {
        // if no selection, perform nothing
        if(mySelectedListedView == null) return;

        // an instruction that when an app is used to interact with said app, only one item may be selected.
        // and that selection will still allow animations
        myVoiceMailListFragment.exeSelectableStateFeedback();

        // restore view color (while not displayed)
        if (myVoicemailSelection.getMsgType().equals("not_found")) {
            mySelectedListedView.getRoot().setBackgroundResource(R.color.fp_background_error);
        }
        else
        {
            mySelectedListedView.getRoot().setBackgroundColor(0);
        }

        // we will fade the blur overlay out then.
        // turn off this handler for reset operation.
        myViewBinding.blurListImage.setClickable(false);
        // Colour 0 is fully transparent.
        myViewBinding.blurListImage.setBackgroundColor(0);

        // fade out selection and background, takes 300ms
        myViewBinding.blurListImage.animate().alpha(0).setDuration(300).start();
    }

    public void assignIssue(Issue issue) {
        myIssues.add(issue);
        // Each of the three issues shows the banner; the set records which ones are outstanding.
        if (issue == Issue.PHONE_PERMISSION_NOT_GRANTED) myViewBinding.permissionIssueLayout.setVisibility(View.VISIBLE);
        if (issue == Issue.WRITE_PERMISSION_NOT_GRANTED) myViewBinding.permissionIssueLayout.setVisibility(View.VISIBLE);
        if (issue == Issue.MIC_PERMISSION_NOT_GRANTED) myViewBinding.permissionIssueLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Disables the panel's input and places it at y = container height, its top at the container's
     * bottom edge; with a 1600 px root the panel's top moves to y = 1600. With
     * containerLayoutFinished it jumps there at once and leaves hidden untouched; otherwise it
     * animates position and alpha over 300 ms.
     */
    private void hideInteractionArea(boolean containerLayoutFinished)
    {
        // grab view reference.
        final View interactionLayout = myVoicemailInteractionFragment.getBinding().getRoot();


        // refresh layout, before performing animations.
        interactionLayout.requestLayout();
        // while hidden, disable button capability
        interactionLayout.setEnabled(false);
        // Input is cut before the move starts, so the panel cannot be used while sliding away.
        interactionLayout.setClickable(false);

        // grab animator from container layout
        ViewPropertyAnimator animator = interactionLayout.animate();

        // hidden y location is the container's current height
        float height = myViewBinding.getRoot().getHeight();

        if(containerLayoutFinished)
        {
            // set location to hidden Y, and the color to fully transparent
            interactionLayout.setY(height);
            // set the layouts alpha level, this will cause the inner element in the panel to also turn off, not just become invisible
            // (that is interactive controls will also be off.)
            interactionLayout.setAlpha(0);
        }
        else
        {
            // animate instead.
            animator.y(height);
            // hidden becomes true as soon as the animation starts, not when it ends.
            animator.setDuration(300);
            animator.alpha(0);
            animator.start();

            // imply hidden state
            hidden = true;
        }

    }

    /**
     * Makes the panel visible, enables its input and animates it so its bottom meets the
     * container's bottom: with a 1600 px container and a 500 px panel, y animates to 1100 with
     * alpha going to 1 over 300 ms.
     */
    private void revealInteractionArea()
    {
        View interactionLayout = myVoicemailInteractionFragment.getBinding().getRoot();

        interactionLayout.setVisibility(View.VISIBLE);

        // get height of parent area
        float container_height = getView().getHeight();

        // update interaction layout measurements and re-measure space
        interactionLayout.requestLayout();

        // get height of interaction area
        float interaction_height = interactionLayout.getHeight();

        // re-enable button capability (interaction has been opened)
        interactionLayout.setEnabled(true);
        // Input is restored before the animation, so the panel responds while it slides in.
        interactionLayout.setClickable(true);

        // y is anchored to the corners, therefore we must subtract off the original height.
        float visible_at = container_height - interaction_height;

        // fetch animator
        ViewPropertyAnimator animator = interactionLayout.animate();

        // and animate visible
        animator.setDuration(300);
        // requestLayout does not measure synchronously, so the heights used above are those of the
        // last layout pass.
        animator.alpha(1);
        animator.y(visible_at);
        animator.start();

        // and update state.
        hidden = false;
    }



    /**
     * Item count from the list's adapter.
     */
    public int getMessageCount() {
        return myVoiceMailListFragment.getListView().getAdapter().getItemCount();
    }

    /**
     * Builds one ManagePermission per permission in an array one slot longer than the list, so the
     * trailing null marks the end of the chain. Each link, on Granted or NoAccess, posts
     * doNextPermission to the UI thread, which starts the next link. At the end it opens the
     * app-info dialog if any permission was refused, then runs finished. The head is returned;
     * with no permissions it is null.
     */
    private ManagePermission genPermissions(final Runnable finished, String... requestedPermissions)
    {
        final String[] permissions = requestedPermissions;
        final int length = permissions.length;

        // need null buffer, so that we can process while loading array
        final ManagePermission[] managers = new ManagePermission[length + 1];

        // build dialog to approve permissions
        final List<String> still_needs_permissions;
        try {
            // standard stack push
            still_needs_permissions = new ArrayList<String>();

            for (int index = 0; index < length; index++) {
                // only grab index at this point, this amount of work is denied elsewhere
                final int k = index;

                managers[index] = new ManagePermission(permissions[index]) {
                    @Override
                    public String RelationalExplaination() {
                        // call on relational map
                        String key = permissions[k];
                        // Rationale text for this link's own permission, taken from the map filled
                        // in onCreateView.
                        return myPermissionRationaleMap.get(key);
                    }

                    @Override
                    public void NoAccess() {
                        // A refused permission is recorded for the app-info dialog before the
                        // chain moves on.
                        still_needs_permissions.add(getPermissionName());
                        doNextPermissionsThreaded();
                    }

                    @Override
                    public void Granted() {
                        doNextPermissionsThreaded();
                    }

                    private void doNextPermissionsThreaded() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doNextPermission();
                            }
                        });
                    }

                    private void doNextPermission() {
                        // do next in chain
                        try
                        {
                            // k + 1 is at most length, which is still inside the length + 1 array.
                            if (managers[k + 1] != null) {
                                // a higher level is ready to go chiefs
                                managers[k + 1].exe();
                            } else {
                                // end of the chain reached
                                if (still_needs_permissions.size() > 0) {
                                    // activate the app information handler
                                    OpenAppInfo(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // we can not attack that which is impossible
                                            still_needs_permissions.clear();
                                            // Any choice clears the refused list; only the
                                            // positive button marks the app as opening its
                                            // settings.
                                            myOpeningPermissions = (i == DialogInterface.BUTTON_POSITIVE);
                                        }
                                    });
                                }
                                // finished runs right after the dialog is shown, not after the
                                // user answers it.
                                if(finished != null) finished.run();
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void Catch(int requestCode, String[] requested, int[] grantResults) {
                        // Each link handles the result itself, then passes it to the next link.
                        super.Catch(requestCode, requested, grantResults);
                        // pass the result on down the chain
                        if (managers[k + 1] != null) {
                            managers[k + 1].Catch(requestCode, requested, grantResults);
                        }
                    }

                    @Override
                    public Activity getActivity() {
                        return VoiceMailFragment.this.getActivity();
                    }

                    @Override
                    public String getAppInfoPermissionsNeeded() {
                        // build permissions needed string
                        StringBuilder permissions = new StringBuilder();

                        // Joins the refused names into one phrase: [A, B, C] gives "A, B and C",
                        // [A, B] gives "A and B", [A] gives "A", with the localized "and". The
                        // commas go after every name except the last two.
                        int permissions_size = still_needs_permissions.size();

                        if(permissions_size > 1)
                        {
                            for(int i = 0; i < permissions_size - 1; i++)
                            {
                                permissions.append(still_needs_permissions.get(i));

                                if (i < permissions_size - 2) {
                                    permissions.append(", ");
                                }
                            }

                            // be sure to add in and
                            permissions.append(" "+getString(R.string.and)+" ");

                            permissions.append(still_needs_permissions.get(permissions_size - 1));
                        }
                        else
                        {
                            // only one permission missing
                            permissions.append(still_needs_permissions.get(0));
                        }

                        // return permissions needed string
                        return permissions.toString();
                    }

                    @Override
                    @TargetApi(android.os.Build.VERSION_CODES.M)
                    public int checkSelfPermission(String permission) {
                        // Ignores its argument and checks this link's own permission.
                        return ContextCompat.checkSelfPermission(getActivity(), permissions[k]);
                    }

                    @Override
                    public boolean doRequest() {
                        // k never reaches length for a built link, so every link reports that it
                        // should request.
                        return k < length;
                    }
                };

                // set permissions wrapper for the value. this wrapper will keep the things in sync
                managers[k].setWrapper(VoiceMailFragment.this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // default return the first permission test
        return managers[0];
    }

    // since it's a stateful processor, you have to kick it off though the zeroth
    private void permissionsProtocol(final Context context)
    {

        // generate a permissions test chain. processor will not work if fewer than one link in chain
        myReadPermissions = new ManagePermission( AndroidPermission.READ_PHONE_STATE ) {
            // Context.checkSelfPermission exists only from API 23, hence the TargetApi marker.
            @Override
            @TargetApi(android.os.Build.VERSION_CODES.M)
            public int checkSelfPermission(String what) {
                return context.checkSelfPermission(what);
            }

            @Override
            public Activity getActivity() {
                return (Activity) context;
            }

            // Once phone state access is granted, login tries the device id first and falls back
            // to username and password, reporting to successful_result.
            @Override
            public void Granted() {
                // start login process
                DialogUtil.authWithDeviceIdFallbackToUsernamePasswordLogin(getActivity(), mySpiceManager, successful_result);
            }

            @Override
            public void NoAccess() {
                // no access, no soup
                // end execution
            }
        };

        // be sure to set the wrapper for the element
        myReadPermissions.setWrapper(this);

        // to streamline if the level is not 23 we just do the post protocol into the login thing
        new ManageApiLevel() {
            // Below API 23 there are no runtime permissions, so login starts directly.
            @Override
            public boolean fallback()
            {
                // issue login protocol then exit out
                DialogUtil.authWithDeviceIdFallbackToUsernamePasswordLogin(getActivity(), mySpiceManager, successful_result);
                return true;
            }

            // From API 23, login waits on the phone state grant through myReadPermissions.
            @Override
            public boolean on23()
            {
                // we start read phone, which will call onto login when a grant happens.
                try {
                    myReadPermissions.exe();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // yes success we started the implementation
                return true;
            }
        }.doHighest();
    }

    /**
     * Starts the device-id-then-login dialog only when phone, write and mic are all granted, with
     * contacts ignored; otherwise nothing happens until the permission chain calls back.
     */
    public void initProcess()
    {
        // Set only when login starts, so onStart skips initProcess while a login is pending.
        if(permissionCheckSuccess(true) == true) {
            myAwaitingLogin = true;
            DialogUtil.doCheckTryDeviceIdThenLogin(getActivity(), mySpiceManager, successful_result);
        }

    }

    public void doDisplayPermissionsCheckOptionProtocol()
    {
        // The permissions item shows when any of the four permissions, contacts included, is
        // missing; it is null until the options menu exists.
        if(myPermissions != null)  myPermissions.setVisible(!permissionCheckSuccess(false));
    }

    public void dismissIssue(Issue issue) {

        // Removing an issue that is not in the set leaves the set unchanged.
        myIssues.remove(issue);

        // erase the issue
        // if we have no issues left, hide the banner
        if( myIssues.clone().size() == 0)
        {
            // The banner is hidden once no issue remains, for example when mic is granted after
            // phone and write.
            myViewBinding.permissionIssueLayout.setVisibility(View.GONE);
        }
        else if(myIssues.clone().retainAll(EnumSet.of(Issue.PHONE_PERMISSION_NOT_GRANTED, Issue.WRITE_PERMISSION_NOT_GRANTED, Issue.MIC_PERMISSION_NOT_GRANTED)))
        {
            myViewBinding.permissionIssueLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Answered by the refresh responder from checkVmSetup, which checks reachability before
     * starting a download.
     */
    public void DoCheckNowProtocol() {
        // request a refresh of the voicemail list
        myUriDelivery.request(UriPackage.RefreshVoicemailList, null)
                .send();
    }

    public void DoLogoutProtocol()
    {
        // A null or false login result clears the stored tokens and finishes the activity. True
        // relaunches MainActivity with the clear-task flag and finishes this one.
        DialogUtil.doLoginRequest(getContext(), mySpiceManager, new Passable<Void, Boolean>() {
            @Override
            public Void process(Boolean input) {
                if(input == null)
                {
                    new SharedPreferencesAuthTokenStorage(getActivity()).clearTokens();
                    VoiceMailFragment.this.getActivity().finish();
                }
                else if (!input)
                {
                    new SharedPreferencesAuthTokenStorage(getActivity()).clearTokens();
                    VoiceMailFragment.this.getActivity().finish();
                }
                else {
                    Intent launch = new Intent(getActivity(), MainActivity.class);
                    launch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(launch);
                    getActivity().finish();
                }
                return null;
            }
        });
    }

    public void DoAboutProtocol() {
        // The number is formatted for the default locale's country (for example "US") on API 21
        // and later, where the two-argument formatNumber exists. Without a stored phone it shows
        // "N/A", and the version falls back to "unknown".
        String phone = TokenUtil.loadPhone(getContext());
        String formatted_phone = "N/A";

        // format phone number
        if(phone != null)
        {
            // format number in user locale
            String locale = Locale.getDefault().getCountry();

            if (Build.VERSION.SDK_INT >= 21) {
                formatted_phone = PhoneNumberUtils.formatNumber(phone, locale);

            } else {
                formatted_phone = PhoneNumberUtils.formatNumber(phone);

            }
        }

        String app_ver;

        try {
            app_ver = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            app_ver = "unknown";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.about)
                .setMessage(String.format(getString(R.string.about_info_line), app_ver, formatted_phone)) //User info
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void FirstTimeRunProtocol()
    {
        // FreshInstall is posted once; stamping the first run keeps later launches from posting it
        // again.
        if(MyUtils.isFirstTimeRun(getContext()))
        {
            // fire off where this is the first time run
            myUriDelivery.notify(UriPackage.FreshInstall)
                    .send();

            MyUtils.StampRanFirstTime(getContext());
        }
    }

    // launch helps
    public void DoFullTutorialProtocol() {
        // Launches the tutorial activity showing every page.
        final Intent tutorial = new Intent(getContext(), Tutorial.class);
        tutorial.putExtra("mode", Tutorial.ShowAll);
        startActivity(tutorial);
    }

    public void DoPermissionsProtocol() {
        // Runs the permission chain, then refreshes the permissions menu item from the new grant
        // state.
        promptPermissions(new Runnable() {
            @Override
            public void run() {
                VoiceMailFragment.this.doDisplayPermissionsCheckOptionProtocol();
            }
        });
    }

    public void DeleteAllProtocol() {
        // Non-cancelable confirmation. Only OK sends DeleteAllVoicemails, whose result handler
        // does nothing, and cancel dismisses without a request.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.delete_all_messages);
        builder.setCancelable(false);
        builder.setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener) null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // push request down non blocking request
                    myUriDelivery.request(UriPackage.DeleteAllVoicemails, new UriDelivery.Result() {
                        @Override
                        public void result(Uri request_uri, Collection<Uri> result_reports, UriDelivery.Response.Status status) {
                        }
                    }).send();
                }
            }
        });
        builder.show();
    }

    public void NewGreetingProtocol() {
        // Opens the greeting recorder activity.
        startActivity(new Intent(VoiceMailFragment.this.getActivity(), NewMessageRecorder.class));
        }
    }
