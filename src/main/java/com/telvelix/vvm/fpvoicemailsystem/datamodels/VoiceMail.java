/*
 * Holds one voicemail's data and turns it into display values. Most fields are public and set
 * through plain setters, and msgType takes one of the MSG_TYPE strings, which isAny matches.
 * exeInfoAssistant pushes type, caller, thumbnail, duration, dates and confidence into an
 * InfoAssistant. It looks the number up in the contacts through lookUp and caches the result in
 * the object's own fields. Identity rests on msgId alone, which both equals and hashCode use.
 */
package com.telvelix.vvm.fpvoicemailsystem.datamodels;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.telvelix.acl2.util.AndroidPermission;
import com.telvelix.vvm.R;
import com.telvelix.vvm.fpvoicemailsystem.MessageDB;
import com.telvelix.vvm.fpvoicemailsystem.Utilities;
import com.telvelix.vvm.utils.DataStore;
import com.telvelix.vvm.utils.PhoneNumberFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * This class contains the underline Voice Mail data needed by the UI
 */
public class VoiceMail {


    public static final String MSG_TYPE_FRESH = "fresh";
    public static final String MSG_TYPE_NEW = "new";
    public static final String MSG_TYPE_OPENED = "opened";
    public static final String MSG_TYPE_DOWNLOADING = "downloading";
    public static final String MSG_TYPE_DOWNLOAD_FAILED = "download_failed";
    public static final String MSG_TYPE_CANCELLED = "download_timeout";
    public static final String MSG_TYPE_DELETED = "download_delete";
    public static final String MSG_TYPE_NOT_FOUND = "not_found";
    public static final String MSG_TYPE_DL_TIMEOUT = "download_timeout";
    public static final String MSG_TYPE_ENQUEUED = "download_enqueued";
    public static final String MSG_TYPE_EXCEPTION = "download_exception";
    /**
     * All three markers are negative, below any millisecond time since 1970, so they stand apart
     * from a real time held in serverDeleteTimeStamp.
     */
    public static final int SERVER_DELETE_TIME_STAMP_REQUEST = -2;
    public static final int SERVER_DELETE_TIME_STAMP_EXCEPTION = -3;
    public static final int SERVER_DELETE_TIME_STAMP_FAILED = -1;
    /**
     * 600000 ms, that is ten minutes.
     */
    public static final int TRANSCRIPTION_WINDOW = 1000 * 60 * 10;
    public int id = 0;
    public String name = "";
    public String number = "";
    /**
     * Defaults to the creation time of the object, in epoch milliseconds.
     */
    public long timestamp = (new Date()).getTime();
    /**
     * Milliseconds, as calcDurationTime reads it and getFormattedDuration expects.
     */
    public int duration = 0;
    public String filename = "";
    public String msgId = "";
    public String msgType = "";
    public String msgTranscription = null;
    public String myThumbnailUri;
    public Uri uri = new Uri.Builder().build();
    public String url = "";
    public float myTranscriptionConfidence;
    /**
     * Set by lookUp after a query attempt, so exeInfoAssistant queries the contacts only once per
     * object.
     */
    public boolean myInfoCached;
    public long serverDeleteTimeStamp;
    public MessageDB messageDB = null;
    public long fileSavedTimeStamp;
    public long fileDownloadingTimeStamp;
    public String error;
    public Uri myContactUri;

    public long getFileDownloadingTimeStamp() {
        return fileDownloadingTimeStamp;
    }

    public void setFileDownloadingTimeStamp(long fileDownloadingTimeStamp) {
        this.fileDownloadingTimeStamp = fileDownloadingTimeStamp;
    }

    public long getFileSavedTimeStamp() {
        return fileSavedTimeStamp;
    }
    public void setFileSavedTimeStamp(long fileSavedTimeStamp) {
        this.fileSavedTimeStamp = fileSavedTimeStamp;
    }
    public long getServerDeleteTimeStamp() {
        return serverDeleteTimeStamp;
    }

    public void setServerDeleteTimeStamp(long time) {
        serverDeleteTimeStamp = time;
    }

    public VoiceMail() {}

    public int getId() {
        return id;
    }


    public long getTimestamp() {
        return timestamp;
    }
    public String getFilename() {
        return filename;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public String getMsgType() {
        return msgType;
    }

    /**
     * Duration is in milliseconds and is shown as m:ss, the same way the player shows the elapsed
     * time; e.g. 75000 ms gives "1:15".
     */
    public String getFormattedDuration() {
        return Utilities.milliSecondsToTimer(getDuration());
    }


    public String getTranscription() {
        return msgTranscription;
    }

    public void setConfidence(float confidence) {
        myTranscriptionConfidence = confidence;
    }

    public float getConfidence() {
        return myTranscriptionConfidence;
    }

    public void setTranscription(String msgTranscription) {
        this.msgTranscription = msgTranscription;
    }

    public String getUrl() {
        return url;
    }

    @NotNull
    @Override
    public String toString() {
        return "\nVoiceMail: {\n" +
                "id=" + id +
                ",\nname='" + name + '\'' +
                ",\nnumber='" + number + '\'' +
                ",\ntimestamp=" + timestamp +
                ",\nduration=" + duration +
                ",\nfilename='" + filename + '\'' +
                ",\nmsgId='" + msgId + '\'' +
                ",\nmsgType='" + msgType + '\'' +
                ",\nmyThumbnailUri='" + myThumbnailUri + '\'' +
                ",\nuri=" + uri +
                ",\nurl='" + url + '\'' +
                ",\nmyTranscriptionConfidence=" + myTranscriptionConfidence +
                ",\nmyInfoCached=" + myInfoCached +
                ",\nserverDeleteTimeStamp=" + serverDeleteTimeStamp +
                ",\nfileSavedTimeStamp=" + fileSavedTimeStamp +
                ",\nfileDownloadingTimeStamp=" + fileDownloadingTimeStamp +
                ",\nerror='" + error + '\'' +
                ",\nmyContactUri=" + myContactUri +
                ",\nmessageDB=" + messageDB +
                "\n}";
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * exeInfoAssistant calls these in a fixed order: messageType first, then either hasNumber and
     * noContact or hasName and contactUri, then hasThumbnail, duration, shortDate, fullDate and
     * confidenceScore.
     */
    public interface InfoAssistant<_T_> {
        void noContact(String number);
        void hasName(String name);
        void hasTranscription(String trans);
        void hasThumbnail(Uri thumbUri);
        void duration(int duration, String formatDuration);
        void messageType(String type);
        void contactUri(Uri uri);
        void confidenceScore(boolean hasScore, float confidence, int confidenceInt);
        void hasNumber(String number, String formattedNumber);
        void shortDate(String shortDate);
        void fullDate(String date, String time, String weekDay);
        void workData(_T_ data);
    }

    /**
     * Reads the duration tag, in milliseconds, from the local file at filename. parseInt throws
     * NumberFormatException when extractMetadata returns null.
     */
    public void calcDurationTime(Context context) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(getFilename());
        int duration = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        setDuration(duration);
    }

    public static class ContactCache {
        public Long Id;
        public String PhotoUri;
        public String DisplayName;
        public Uri myContactUri;
        public String LookUpKey;
    }

    public boolean shouldUseUri() {
        // True when there is no local file, meaning filename is null or empty.
        String filename_ = getFilename();
        if(filename_ == null || filename_.equals(""))
            return true;
        else
            return false;
    }

    private String getThumbnailUri() {
        return myThumbnailUri;
    }

    public void exeInfoAssistant(Context context, InfoAssistant assistant) {
        String number_ = getNumber();

        // Created on first use and then kept on this object.
        if (messageDB == null)
            messageDB = new MessageDB(context);

        assistant.messageType(getMsgType());

        // lookUp returns early when READ_CONTACTS is denied, without setting myInfoCached, so the
        // query is tried again on the next call.
        if (!myInfoCached)
            lookUp(context);

        // No contact match leaves name null, and the raw number is then shown formatted for the
        // country DataStore holds.
        if (name == null || name.equals("")) {
            String formatedPhone = PhoneNumberFormatter.formatForUI(number_, DataStore.getCountry(context.getApplicationContext()));
            assistant.hasNumber(getNumber(), formatedPhone);
            assistant.noContact(number_);
        } else {
            assistant.hasName(getName());
            assistant.contactUri(myContactUri);
        }

        // hasThumbnail is called even without a thumbnail, and then receives null.
        if (getThumbnailUri() != null)
            assistant.hasThumbnail(Uri.parse(getThumbnailUri()));
        else
            assistant.hasThumbnail(null);

        assistant.duration(getDuration(), getFormattedDuration());

        // Calendar fields pick the short label. The same day gives the short time, and one day
        // earlier gives the yesterday string. Two to six days earlier give the weekday name, and
        // older dates in this year give a short date. Across a year change the days are not
        // compared, so a message from the last day of a year, seen on the first day of the next,
        // gets the long date.
        Calendar currentCal = Calendar.getInstance();
        int currentDayOfTheYear = currentCal.get(Calendar.DAY_OF_YEAR);
        int currentYearOfTheYear = currentCal.get(Calendar.YEAR);
        Calendar voicemailCal = Calendar.getInstance();
        voicemailCal.setTimeInMillis(getTimestamp());
        int voicemailDayOfTheYear = voicemailCal.get(Calendar.DAY_OF_YEAR);
        int voicemailYearOfTheYear = voicemailCal.get(Calendar.YEAR);
        if (currentYearOfTheYear == voicemailYearOfTheYear) { // Same Year
            int deltaDay = currentDayOfTheYear - voicemailDayOfTheYear;
            if (deltaDay == 0) { // Today
                DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
                timeFormat.setCalendar(voicemailCal);
                assistant.shortDate(timeFormat.format(voicemailCal.getTime()));
            } else if (deltaDay == 1) // Yesterday
                assistant.shortDate(context.getString(R.string.yesterday));
            else { // Last Week or after
                if (deltaDay < 7)
                    assistant.shortDate(voicemailCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
                else
                    assistant.shortDate(SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(voicemailCal.getTime()));
            }
        } else { // Any year but this one
            assistant.shortDate(SimpleDateFormat.getDateInstance(DateFormat.LONG).format(voicemailCal.getTime()));
        }

        assistant.fullDate(SimpleDateFormat.getDateInstance().format(voicemailCal.getTime()),
                SimpleDateFormat.getTimeInstance().format(voicemailCal.getTime()),
                voicemailCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));

        // Scores of 0.01 or less count as no score; otherwise the percentage is truncated, so
        // 0.873 gives 87.
        float trustScore = getConfidence();
        if (trustScore <= .01f)
            assistant.confidenceScore(false, (float) 0, 0);
        else
            assistant.confidenceScore(true, trustScore, (int) (trustScore * 100));
    }

    public void lookUp(Context context) {
        // With READ_CONTACTS denied, the method changes nothing.
        if (ContextCompat.checkSelfPermission(context, AndroidPermission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED)
            return;

        // Cleared before the query, so a name given by setName is replaced, and a number with no
        // match ends with name null.
        name = null;
        Cursor contactLookup = null;
        try {
            ContentResolver cr = context.getContentResolver();
            // Asks PhoneLookup for the URI-encoded number; only the first matching row is used.
            Uri uri1 = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] projection = new String[]{
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                    ContactsContract.Contacts.LOOKUP_KEY
            };

            contactLookup = cr.query(uri1, projection, null, null, null);

            if (contactLookup != null)
                if (contactLookup.moveToNext()) {
                    name = contactLookup.getString(contactLookup.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    myThumbnailUri = contactLookup.getString(contactLookup.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                    String lookupKey = contactLookup.getString(contactLookup.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
                    long contactId = contactLookup.getLong(contactLookup.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    // A lookup URI built from both the contact id and the lookup key.
                    myContactUri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
                }
        } catch (Exception e) {
            // A query failure is only logged, and name stays null.
            Crashlytics.logException(e);
        } finally {
            if (contactLookup != null)
                contactLookup.close();
            // Set in finally, so even a failed query marks the info as cached and is not retried.
            myInfoCached = true;
        }
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object obj) {
        // Two voicemails are equal when their msgId strings match, so any two objects still
        // holding the default empty msgId compare equal. Other types fall back to identity.
        if (obj instanceof  VoiceMail)
            return ((VoiceMail)obj).getMsgId().equals(getMsgId());
        else
            return super.equals(obj);
    }

    public static boolean isAny(VoiceMail vm, String... condition) {
        // True when msgType equals any given string; with no strings given, it returns false.
        for(String compare: condition) {
            if(vm.getMsgType().equals(compare))
                return true;
        }
        return false;
    }

    @Override
    public int hashCode() { return getMsgId().hashCode(); }
}
