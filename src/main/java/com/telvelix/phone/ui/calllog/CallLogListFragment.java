/*
 * Shows the device call log as a list grouped by day and lets the user choose an entry to pass to
 * the host activity for blocking. Before showing anything, onCreateView and onResume check the
 * runtime permissions required for the current FpopApp.appType. If any is missing, they reset the
 * registration state to INIT_ACCOUNT_DATA, open a splash activity by intent action and finish the
 * host. Otherwise onResume reloads mLogs from the CallLog provider and sets a fresh
 * CallHistoryAdapter, which reads mLogs directly. The host activity must implement
 * BlockNumberInterface, since onAttach casts it to that type.
 */
package com.telvelix.phone.ui.calllog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Calls history list
 */
public class CallLogListFragment extends Fragment {

    /**
     * Assigned in onAttach; a host that does not implement the interface throws ClassCastException
     * there.
     */
    public BlockNumberInterface blockedNumberCallback;
    /**
     * Shared between getCallLog, which rebuilds it on every onResume, and the adapter, which reads
     * it directly for count, items and previous-row lookups.
     */
    public List<LogObject> mLogs = new ArrayList<>();
    /**
     * Saved in onCreateView and used later by the adapter to inflate row views.
     */
    public LayoutInflater mInflater;
    public ListView logList;
    public TextView noHistoryTV;

    /**
     * Clears mLogs and refills it with one LogObject per call log row. Without READ_CALL_LOG it
     * returns with the list empty. No sort order is passed to the query, so rows keep the
     * provider's default order, and the day separators in getView depend on that order.
     */
    private void getCallLog() {
        mLogs.clear();
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED)
            return;
        Cursor callCursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                null, null, null);
        // moveToFirst is false for an empty log, which leaves mLogs empty and the no-history text
        // visible.
        if (callCursor.moveToFirst()) {
            do {
                // Prefers the cached formatted number and falls back to the raw NUMBER column when
                // the cached value is null or empty.
                String phNumber = callCursor.getString(callCursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER));
                if (TextUtils.isEmpty(phNumber))
                    phNumber = callCursor.getString(callCursor.getColumnIndex(CallLog.Calls.NUMBER));
                String callerName = callCursor.getString(callCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                callCursor.getString(callCursor
                        .getColumnIndex(CallLog.Calls.DURATION));
                // TYPE is parsed to an int and later compared with the CallLog.Calls type
                // constants to choose the row icon.
                int callDirection = Integer.parseInt(callCursor.getString(callCursor
                        .getColumnIndex(CallLog.Calls.TYPE)));
                // DATE holds milliseconds since the epoch and becomes the timestamp used for the
                // day grouping.
                long callTimeStamp = Long.parseLong(callCursor.getString(callCursor
                        .getColumnIndex(CallLog.Calls.DATE)));
                int callID = Integer.parseInt(callCursor.getString(callCursor
                        .getColumnIndex(CallLog.Calls._ID)));
                LogObject log = new LogObject(callTimeStamp, callDirection, callerName, phNumber, callID);
                mLogs.add(log);

            } while (callCursor.moveToNext());
        }
        callCursor.close();

    }

    /**
     * Holds one call log row. The constructor is private, so only the enclosing fragment creates
     * these, inside getCallLog.
     */
    public class LogObject {
        public long timeStamp;
        public int direction;
        public String displayName;
        public String number;
        public int callID;

        public int getCallID() {
            return callID;
        }

        public int getDirection() {
            return direction;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getNumber() {
            return number;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public void setCallID(int callID) {
            this.callID = callID;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }

        public void setDisplayName(String name) {
            this.displayName = name;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setTimeStamp(long tS) {
            this.timeStamp = tS;
        }

        private LogObject(long timeStamp, int direction, String name, String number, int callID) {
            this.timeStamp = timeStamp;
            this.direction = direction;
            this.displayName = name;
            this.callID = callID;
            this.number = number;

        }

    }



    /**
     * The first argument is the number with +, -, spaces and parentheses removed; the second is
     * the number exactly as read from the log.
     */
    public interface BlockNumberInterface {
        void numberSelected(String plainNumber, String formattedNumber);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        blockedNumberCallback = (BlockNumberInterface) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.call_log_fragment, container, false);
        mInflater = inflater;

        // READ_CONTACTS and READ_PHONE_STATE are always required. RECORD_AUDIO is required here
        // for MESSAGING and for any type where isMyType() is true. Write-settings permission is
        // required unless the type is OTT or isMyType() is true. For example, an OTT type with
        // isMyType() false that lacks only RECORD_AUDIO passes this check and is caught by the
        // next branch instead.
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS) !=  PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) !=  PackageManager.PERMISSION_GRANTED ||
                ((FpopApp.appType.equals(FpopApp.AppType.MESSAGING) || FpopApp.appType.isMyType()) && ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.RECORD_AUDIO) !=  PackageManager.PERMISSION_GRANTED)||
                !(FpopApp.appType.isMyType() || FpopApp.appType.equals(FpopApp.AppType.OTT)|| MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext()))){
            com.telvelix.phone.utils.Log.e("Missing Required Permissions, returning to splashActivity.");
            // Registration state is reset to INIT_ACCOUNT_DATA before the splash activity is
            // opened.
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            getActivity().finish();
            // Returning null gives the fragment no view, which leaves logList and noHistoryTV
            // unset.
            return null;
        }
        else if (FpopApp.appType.equals(FpopApp.AppType.OTT) && ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.RECORD_AUDIO) !=  PackageManager.PERMISSION_GRANTED){
            com.telvelix.phone.utils.Log.e("Missing Required Permissions, returning to splashActivity.");
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            intent.putExtra("request_microphone_permission",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            getActivity().finish();
            return null;
        }
        else if (FpopApp.appType.equals(FpopApp.AppType.OTT) && !MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext())){
            com.telvelix.phone.utils.Log.e("Missing Required Permissions, returning to splashActivity.");
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            Intent intent = new Intent("com.telvelix.ott.ui.action.HOME_SPLASH_OTT");
            intent.putExtra("request_write_settings_permission",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            getActivity().finish();
            return null;
        }
        else{
            // These views are assigned only on this path, where every permission check has passed.
            logList = (ListView) v.findViewById(R.id.call_log_list);
            noHistoryTV = (TextView) v.findViewById(R.id.no_history_tv);

        }

        return v;
    }

    /**
     * Repeats the permission checks before touching logList and noHistoryTV, which stay null when
     * onCreateView left early.
     */
    @Override
    public void onResume() {
        super.onResume();

        // This check differs from the one in onCreateView: OTT is not exempt from write-settings
        // here. An OTT user without that
        // permission therefore gets the generic splash, without the write-settings extra.
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS) !=  PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) !=  PackageManager.PERMISSION_GRANTED ||
                ((FpopApp.appType.equals(FpopApp.AppType.MESSAGING) || FpopApp.appType.isMyType())&& ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.RECORD_AUDIO) !=  PackageManager.PERMISSION_GRANTED )||
                !(FpopApp.appType.isMyType() || MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext()) )){
            // Same exit as in onCreateView: reset registration state, open the splash activity
            // with cleared flags, finish the host and skip loading.
            com.telvelix.phone.utils.Log.e("Missing Required Permissions, returning to splashActivity.");
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            getActivity().finish();
            return;
        }
        // For OTT, a missing microphone permission sends the user to the splash activity with
        // request_microphone_permission set.
        if (FpopApp.appType.equals(FpopApp.AppType.OTT) && ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.RECORD_AUDIO) !=  PackageManager.PERMISSION_GRANTED){
            com.telvelix.phone.utils.Log.e("Missing Required Permissions, returning to splashActivity.");
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            intent.putExtra("request_microphone_permission",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            getActivity().finish();
            return;
        }
        if (FpopApp.appType.equals(FpopApp.AppType.OTT) && !MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext())){
            com.telvelix.phone.utils.Log.e("Missing Required Permissions, returning to splashActivity.");
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            Intent intent = new Intent("com.telvelix.ott.ui.action.HOME_SPLASH_OTT");
            intent.putExtra("request_write_settings_permission",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            getActivity().finish();
            return;
        }
        // The log is reloaded on every resume, so calls made while the screen was hidden appear on
        // return.
        getCallLog();
        // The empty-history text is hidden as soon as there is at least one entry.
        if (mLogs.size() > 0) {
            noHistoryTV.setVisibility(View.GONE);
        }
        // A new adapter is set on each resume, so every row is rebuilt from the freshly loaded
        // mLogs.
        logList.setAdapter(new CallHistoryAdapter(getActivity().getApplicationContext()));

    }

    /**
     * Builds one row per mLogs entry. A row shows a day separator when its day differs from the
     * previous row's, an icon for the call direction, the name or else the number, and on click a
     * confirmation that hands the number to blockedNumberCallback.
     */
    public class CallHistoryAdapter extends BaseAdapter {

        /**
         * The three icons are decoded once per adapter instance, which means once per onResume.
         * getResources needs the fragment to be attached at that moment.
         */
        public Bitmap missedCall = BitmapFactory.decodeResource(getResources(), R.drawable.call_status_missed);
        public Bitmap outgoingCall = BitmapFactory.decodeResource(getResources(), R.drawable.call_status_outgoing);
        public Bitmap incomingCall = BitmapFactory.decodeResource(getResources(), R.drawable.call_status_incoming);

        public CallHistoryAdapter(Context c) {
        }

        /**
         * Check if two Calendar objects are on the same day ignoring time.
         * @param calendar1 Calendar object to be compared.
         * @param calendar2 Calendar object to be compared.
         * @return true if calendar dates are equal
         */
        private boolean isSameDay(Calendar calendar1, Calendar calendar2) {
            // Era, year and day-of-year together mean two times match only when they fall on the
            // same calendar day in the default time zone; a null argument never matches.
            if (calendar1 == null || calendar2 == null)
                return false;

            return calendar1.get(Calendar.ERA) == calendar2.get(Calendar.ERA) &&
                    calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                    calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
        }

        /**
         * Check whether the input date is today.
         * @param calendar Calendar object to be compared.
         * @return true if calendar date is today
         */
        private boolean isToday(Calendar calendar) {
            return isSameDay(calendar, Calendar.getInstance());
        }

        /**
         * Check whether the input date is yesterday.
         * @param calendar Calendar object to be compared.
         * @return true if calendar date is yesterday
         */
        private boolean isYesterday(Calendar calendar) {
            final Calendar yesterday = Calendar.getInstance();
            yesterday.roll(Calendar.DAY_OF_MONTH, -1);
            return isSameDay(calendar, yesterday);
        }

        @SuppressLint("SimpleDateFormat")
        private String timestampToHumanDate(final Calendar cal) {
            // Chooses the label "today", then "yesterday", and otherwise formats the date with the
            // history_date_format pattern resource in the default locale.
            if (isToday(cal))
                return getString(R.string.today);
            else if (isYesterday(cal))
                return getString(R.string.yesterday);
            else {
                final SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.history_date_format));
                return dateFormat.format(cal.getTime());
            }
        }

        @Override
        public int getCount() {
            return mLogs.size();
        }

        @Override
        public Object getItem(int i) {
            return mLogs.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, so ids are not stable across reloads.
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup vGroup) {

            View myView = v;
            // A recycled row keeps its old values, which is why every field below, including
            // separator visibility, is set on each call.
            if (v == null) {
                myView = mInflater.inflate(R.layout.history_cell_simple, vGroup, false);
            }

            final LogObject log = mLogs.get(i);
            long timestamp = log.getTimeStamp();
            final TextView sipUriText = (TextView) myView.findViewById(R.id.sipUri);

            sipUriText.setSelected(true);

            ImageView detail = (ImageView) myView.findViewById(R.id.detail);
            ImageView icon = (ImageView) myView.findViewById(R.id.icon);

            TextView separator = (TextView) myView.findViewById(R.id.separator);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timestamp);

            separator.setText(timestampToHumanDate(cal));

            // Shows the separator only on the first row of each day. For example, with rows dated
            // D, D and D-1, row 0 shows "today", row 1 hides its separator because it matches row
            // 0's day, and row 2 shows "yesterday".
            if (i > 0) {
                LogObject prevLog = mLogs.get(i - 1);
                long prevTimestamp = prevLog.getTimeStamp();
                Calendar prevCal = Calendar.getInstance();
                prevCal.setTimeInMillis(prevTimestamp);

                if (isSameDay(prevCal, cal))
                    separator.setVisibility(View.GONE);
                else
                    separator.setVisibility(View.VISIBLE);
            } else {
                separator.setVisibility(View.VISIBLE);
            }

            // INCOMING and MISSED have their own icons; any other TYPE value shows the outgoing
            // icon.
            if (log.getDirection() == CallLog.Calls.INCOMING_TYPE) {
                icon.setImageBitmap(incomingCall);
            } else if (log.getDirection() == CallLog.Calls.MISSED_TYPE) {
                icon.setImageBitmap(missedCall);
            } else {
                icon.setImageBitmap(outgoingCall);
            }

            String displayText = null;
            // A non-empty cached name is shown and used in the dialog; otherwise the number is
            // shown.
            if (TextUtils.isEmpty(log.getDisplayName())) {
                displayText = log.getNumber();
                sipUriText.setText(log.getNumber());
            } else {
                displayText = log.getDisplayName();
                sipUriText.setText(log.getDisplayName());
            }

            // The tag holds the call log _ID of the row.
            myView.setTag(log.getCallID());
            detail.setVisibility(View.VISIBLE);
            final String displayName = displayText;
            LinearLayout call_contact_layout = (LinearLayout)myView.findViewById(R.id.main_layout);

            // The listener is replaced on every getView, so a recycled row always acts on its
            // current log entry.
            call_contact_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // The message shows the number formatted for the country from
                    // CallsUtils.getCountry(), preceded by the name and a newline when a name
                    // exists.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.block_this_number))
                            .setMessage(TextUtils.isEmpty(log.getDisplayName()) ? PhoneNumberFormatter.formatForUI(log.getNumber(), CallsUtils.getCountry())
                                    : displayName + "\n" + PhoneNumberFormatter.formatForUI(log.getNumber(), CallsUtils.getCountry()));

                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Strips +, -, spaces and parentheses from the formatted number, so a
                            // value such as "+1 (555) 010-2000" becomes "15550102000".
                            String changedText = PhoneNumberFormatter.formatForUI(log.getNumber(), CallsUtils.getCountry()).replace("+","").replace("-","").replace(" ","").replace("(","").replace(")","");
                            // Sends both the digits-only form and the number as stored in the log
                            // to the host activity.
                            blockedNumberCallback.numberSelected(changedText, log.getNumber());
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });

            return myView;
        }
    }
}
