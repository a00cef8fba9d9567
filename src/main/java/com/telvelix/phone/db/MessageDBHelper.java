/*
 * Turns incoming and outgoing SmsMessage objects, drafts, a 911 message and CSV rows into
 * SipMessage rows, and writes them through the content resolver at SipMessage.MESSAGE_URI.
 * Incoming paths parse the message date, normalize sender and recipient numbers, build a
 * SipMessage in getSipMessage, then set read state and addressing before inserting. Single and
 * group outgoing messages both end in saveMessage. Later status changes update existing rows,
 * matched either by global_id or by receiver, body and date together. Account info and SIP config
 * come from the shared DataStore, so these helpers depend on it having been filled first.
 */
package com.telvelix.phone.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.acl2.model.SmsMessage;
import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.api.SipUri;
import com.telvelix.phone.ui.prefs.PrefsTelveLixUpdate;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class MessageDBHelper {

    /**
     * Removes type "0" rows whose receiver equals the number in canonical SIP contact form, the
     * same rows saveMessageDraft deletes before it inserts. An empty number is a no-op.
     */
    public static void deleteMessageDraft(Context cntxt, String toNumberSip) {
        Log.i("--- deleteMessageDraft() --");
        if(TextUtils.isEmpty(toNumberSip)){
            return;
        }
        cntxt.getContentResolver().delete(SipMessage.MESSAGE_URI, "type=? AND receiver=?", new String[]{"0", SipUri.getCanonicalSipContact(toNumberSip)});
    }

    /**
     * When no SipConfig is stored, this logs, calls PrefsTelveLixUpdate.clearData and returns null
     * instead of a server, so callers get a null domain.
     */
    public static String getSipDomain(Context cntxt) {
        SipConfig sipConfig = (SipConfig) DataStore.get(DataStore.Key.SIP_CONFIG);
        if(sipConfig == null) {
            Log.e("GCMIntentService: Cannot process request without config data set. Wiping data/launching splash");
            PrefsTelveLixUpdate.clearData(cntxt, false, true);
            return null;
        }
        return sipConfig.getServer();
    }

    /**
     * Builds an inbox message. The sender becomes "SELF" when it matches the account number,
     * otherwise it is the SIP-formatted sender. The URI passed as both contact and full sender
     * defaults to "<sip:sender@domain>", but any non-empty to replaces it.
     */
    public static SipMessage getSipMessage(Context cntxt, String globalId, String from, String to, String body, String groupId, long date, String...mediaUrl){
        boolean isSelf = false;
        AccountInfo telvelix = (AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO);
        String fromSip = from;
        // Senders shorter than 7 characters, such as a 5-digit short code, are kept unchanged;
        // longer ones are formatted for SIP using the current country.
        if(from.length() >= 7) {
            fromSip = PhoneNumberFormatter.formatForSip(from, CallsUtils.getCountry());
        }
        String fromUri = String.format("<sip:%s@%s>", fromSip, getSipDomain(cntxt));
        if (!TextUtils.isEmpty(to)) {
            fromUri = to;
        }

        // If account info is not in the DataStore yet, this blocks the calling thread for 5
        // seconds and reads once more. An interrupt only prints the stack trace, and a still-null
        // account leaves isSelf false.
        if(telvelix == null) {
            try {
                Thread.sleep(5000);
                telvelix = (AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Own number is compared against the unformatted sender
        if(telvelix != null && telvelix.getPhoneNumber() != null && from.replace("+", "").equals(telvelix.getPhoneNumber())){
            isSelf = true;
        }
        String sender = isSelf ? "SELF" : fromSip;
        SipMessage sipMessage;
        // Only the first media URL is used and any others are ignored; without media an empty
        // string is passed.
        if(mediaUrl.length > 0)
        {
            sipMessage = new SipMessage(globalId, sender, to, fromUri, body, "text/plain", date, SipMessage.MESSAGE_TYPE_INBOX, fromUri, mediaUrl[0], "", groupId);
        }
        else
        {
            sipMessage = new SipMessage(globalId, sender, to, fromUri, body, "text/plain", date, SipMessage.MESSAGE_TYPE_INBOX, fromUri, "", "", groupId);

        }

        return sipMessage;
    }

    /**
     * Inserts an incoming group message. Its recipient field lists every recipient except the
     * account's own number, followed by the sender. Recipients must have at least one entry.
     * Without account info after the wait, nothing is inserted, and a date that fails to parse is
     * logged and skipped.
     */
    public static void insertIncomingGroupMessage(Context mContext, SmsMessage smsMessage, boolean isRead){
        // The pattern is the layout java.util.Date.toString() prints. Locale.ENGLISH keeps the day
        // and month names parseable on devices whose default locale differs, and seconds precision
        // drops any milliseconds.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH); // the day of the week abbreviated

        try {

            AccountInfo telvelix = (AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO);
            if(telvelix == null) {
                try {
                    Thread.sleep(5000);
                    telvelix = (AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if(telvelix == null){
                Log.w("Could not get account info");
                return;
            }

            Date myDate = simpleDateformat.parse(smsMessage.getDate().toString());
            long date = myDate != null ? myDate.getTime() : 0;
            String fromNumberSip = smsMessage.getFrom();

            String sender = "";
            // Senders containing non-alphanumeric characters, such as "+1 (555) 123-4567", are
            // reduced to digits, '+' and '|' and formatted for display. An all-digit "15551234567"
            // or a name like "BANK" is alphanumeric and passes unformatted.
            if(!TextUtils.isEmpty(fromNumberSip) && !StringUtils.isAlphanumeric(fromNumberSip)) {
                fromNumberSip = fromNumberSip.replaceAll("[^\\d|+]", "");
                sender = PhoneNumberFormatter.formatForUI(fromNumberSip, CallsUtils.getCountry());
            } else {
                sender = fromNumberSip;
            }

            StringBuilder recipientList = new StringBuilder();
            // The own-number test strips '+' from the raw entry before comparing, while the stored
            // entry is stripped of non-digits and formatted for display.
            String to = smsMessage.getRecipients().get(0);
            // A comma is added only before entries that follow an earlier one, so a skipped first
            // recipient leaves no leading ",".
            if(!to.replace("+", "").equals(telvelix.getPhoneNumber())){
                to = to.replaceAll("[^\\d|+]", "");
                recipientList.append(PhoneNumberFormatter.formatForUI(to, CallsUtils.getCountry()));
            }
            if(smsMessage.getRecipients().size() > 1) {
                for(int i=1; i<smsMessage.getRecipients().size(); i++) {
                    if (!smsMessage.getRecipients().get(i).replace("+", "").equals(telvelix.getPhoneNumber())) {
                        if (recipientList.length() > 0) {
                            recipientList.append(",");
                        }
                        recipientList.append(PhoneNumberFormatter.formatForUI(smsMessage.getRecipients().get(i).replaceAll("[^\\d|+]", ""), CallsUtils.getCountry()));
                    }
                }
            }
            // The sender always goes last. Example: recipients [own, A, B] with sender S give
            // "A',B',S", where ' marks the display format. If every recipient is the own number,
            // the list is just S.
            if (recipientList.length() > 0) {
                recipientList.append(",");
            }
            recipientList.append(sender);
            SipMessage sipMessage = null;
            if(TextUtils.isEmpty(smsMessage.getMediaFileUrl()))
            {
                // The joined list is passed as to, so getSipMessage also uses it as the contact
                // and full-sender value.
                sipMessage = getSipMessage(mContext, smsMessage.getId(), sender, recipientList.toString(), smsMessage.getBody(), smsMessage.getGroupId(), date);
            }
            else {
                sipMessage = getSipMessage(mContext, smsMessage.getId(), sender, recipientList.toString(), smsMessage.getBody(), smsMessage.getGroupId(), date, smsMessage.getMediaFileUrl());
            }
            ContentResolver contentResolver = mContext.getApplicationContext().getContentResolver();
            // A true isRead copies the server's read flag; a false isRead marks the message read
            // regardless.
            if(isRead){
                if(smsMessage.isRead()){
                    sipMessage.setRead(true);
                }else{
                    sipMessage.setRead(false);
                }
            }else{
                sipMessage.setRead(true);
            }
            contentResolver.insert(SipMessage.MESSAGE_URI, sipMessage.getContentValues());

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * More than one recipient sends the message down the group path. Otherwise recipients must be
     * non-null with at least one entry, because the first one is read directly.
     */
    public static void insertIncomingMessage(Context mContext, SmsMessage smsMessage, boolean isRead) {
        if(smsMessage.getRecipients() != null && smsMessage.getRecipients().size() > 1) {
            insertIncomingGroupMessage(mContext, smsMessage, isRead);
            return;
        }

        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH); // the day of the week abbreviated
        try {
            Date myDate = simpleDateformat.parse(smsMessage.getDate().toString());
            long date = myDate != null ? myDate.getTime() : 0;
            String fromNumberSip = smsMessage.getFrom();

            // Unlike the group path, the display-formatted number replaces fromNumberSip here, so
            // it feeds both getSipMessage and the contact URIs built below.
            if(!TextUtils.isEmpty(fromNumberSip) && !StringUtils.isAlphanumeric(fromNumberSip)) {
                fromNumberSip = fromNumberSip.replaceAll("[^\\d|+]", "");
                fromNumberSip = PhoneNumberFormatter.formatForUI(fromNumberSip, CallsUtils.getCountry());
            }
            SipMessage sipMessage = null;
            if(TextUtils.isEmpty(smsMessage.getMediaFileUrl()))
            {
                sipMessage = getSipMessage(mContext, smsMessage.getId(), fromNumberSip, smsMessage.getRecipients().get(0), smsMessage.getBody(), smsMessage.getGroupId(), date);
            }
            else {
                sipMessage = getSipMessage(mContext, smsMessage.getId(), fromNumberSip, smsMessage.getRecipients().get(0), smsMessage.getBody(), smsMessage.getGroupId(), date, smsMessage.getMediaFileUrl());
            }
            if(TextUtils.isEmpty(sipMessage.getTo()) && !sipMessage.isOutgoing()) {
                sipMessage.setTo("SELF");
            }
            ContentResolver contentResolver = mContext.getApplicationContext().getContentResolver();
            if(isRead){
                if(smsMessage.isRead()){
                    sipMessage.setRead(true);
                }else{
                    sipMessage.setRead(false);
                }
            }else{
                sipMessage.setRead(true);
            }
            // Receiver is stored as "SELF" for every single-recipient incoming message, whatever
            // recipient getSipMessage was given.
            sipMessage.setTo("SELF");
            // Contact and full sender are rebuilt from the formatted sender and the current
            // domain, replacing the recipient-based URI getSipMessage set when to was non-empty.
            String domain = getSipDomain(mContext);
            sipMessage.setFieldContact(String.format("<sip:%s@%s>", fromNumberSip, domain));
            sipMessage.setFieldFullFrom(String.format("<sip:%s@%s>", fromNumberSip, domain));
            contentResolver.insert(SipMessage.MESSAGE_URI, sipMessage.getContentValues());

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves message into the database. The outgoing flag selects the stored
     * message type: type 2 when true, type 6 when false.
     *
     * @param context    application context
     * @param body       the body of the message
     * @param toNumber   the toNumberSip associated with the message
     * @param outgoing   selects the stored message type
     */
    public static void saveMessage(Context context, String globalId, String body, String toNumber, String fileLocation, String groupId, long date, boolean outgoing) {
        Log.i("MessageDBHelper.saveMessage()");
        if (TextUtils.isEmpty(toNumber)) {
            Log.e("ToNumber is empty, cannot save message!");
            return;
        }


        // Only the presence of SipConfig is checked; none of its values is used below.
        SipConfig sipConfig = (SipConfig) DataStore.get(DataStore.Key.SIP_CONFIG);
        if(sipConfig == null){
            Log.e("Cannot save message as SipConfig data is not saved.");
            return;
        }

        // Save the message
        Log.i(String.format("Saving message: %s, toNumberSip: %s, toNumberFormatted: %s, toNumberSipCanonical: %s, fileLocation: %s, at %s", body, toNumber, toNumber, toNumber, fileLocation, SipMessage.MESSAGE_URI));
        // A non-null fileLocation is passed as both attachment and local attachment, otherwise
        // empty strings are used. Unlike drafts, toNumber is stored raw, without canonical SIP
        // form.
        SipMessage sipMessage = fileLocation != null ? new SipMessage(globalId, "SELF", toNumber, toNumber, body, "text/plain", System.currentTimeMillis(), (outgoing) ? SipMessage.MESSAGE_TYPE_SENT : SipMessage.MESSAGE_TYPE_QUEUED, "SELF", fileLocation, fileLocation, groupId) : new SipMessage(globalId, "SELF", toNumber, toNumber, body, "text/plain", System.currentTimeMillis(), (outgoing) ? SipMessage.MESSAGE_TYPE_SENT : SipMessage.MESSAGE_TYPE_QUEUED, "SELF", "", "", groupId);
        sipMessage.setRead(true);
        sipMessage.getContentValues().valueSet();
        // The caller's date replaces the creation time, and updateMessageDB later matches rows on
        // this stored value.
        sipMessage.setDate(date);
        context.getContentResolver().insert(SipMessage.MESSAGE_URI, sipMessage.getContentValues());
    }

    /**
     * Stores a sent message to the canonical contact for "911", using the shorter constructor with
     * "911" as its last argument. It is marked read.
     */
    public static void send911Message(Context context, String globalId, String body) {
        SipMessage sipMessage = new SipMessage(globalId, "SELF", SipUri.getCanonicalSipContact("911"), SipUri.getCanonicalSipContact("911"), body, "text/plain", System.currentTimeMillis(), SipMessage.MESSAGE_TYPE_SENT, "911");
        sipMessage.setRead(true);
        context.getContentResolver().insert(SipMessage.MESSAGE_URI, sipMessage.getContentValues());
    }


    /**
     * Rows are found by exact receiver, body and date together, so the arguments must equal what
     * saveMessage stored: raw receiver and caller date. Every identical row is updated. The row
     * gets the new global_id, attachment and group_id, status OK, and a type of SENT on success or
     * FAILED otherwise.
     */
    public static void updateMessageDB(Context mContext, String globalId, String toNumberSip, String body, long date, String groupID, String fileURL, boolean isSuccess) {
        Log.i(String.format("Update db: toNumbers: %s, messageBody: %s, isSuccess: %s, groupID: %s", toNumberSip, body, isSuccess, groupID));
        // update database
        ContentValues values = new ContentValues();
        values.put("global_id", globalId);
        values.put("attachment", fileURL);

        if (!isSuccess) {
            values.put("type", SipMessage.MESSAGE_TYPE_FAILED);
        } else {
            values.put("type", SipMessage.MESSAGE_TYPE_SENT);
        }

        values.put("status", SipMessage.STATUS_OK);
        values.put("group_id", groupID);
        int num = mContext.getContentResolver().update(SipMessage.MESSAGE_URI, values, "receiver=? AND body=?  AND date=? ", new String[]{toNumberSip, body, String.valueOf(date)});
        Log.i("updated " + num + " rows");
    }

    /**
     * Same row matching as updateMessageDB, but the type goes back to QUEUED for another send
     * attempt.
     */
    public static void updateMessageDBRetry(Context mContext, String globalId, String toNumberSip, String body, long date, String groupID, String fileURL) {
        Log.i(String.format("Update retry db: toNumbers: %s, messageBody: %s, groupID: %s", toNumberSip, body, groupID));
        // update database
        ContentValues values = new ContentValues();
        values.put("global_id", globalId);
        values.put("attachment", fileURL);
        values.put("type", SipMessage.MESSAGE_TYPE_QUEUED);
        values.put("status", SipMessage.STATUS_OK);
        values.put("group_id", groupID);
        int num = mContext.getContentResolver().update(SipMessage.MESSAGE_URI, values, "receiver=? AND body=?  AND date=? ", new String[]{toNumberSip, body, String.valueOf(date)});
        Log.i("updated " + num + " rows");
    }
    /**
     * Matches on global_id only and changes only the type, leaving attachment, status and group
     * untouched.
     */
    public static void updateMessageStatusInDB(Context context, String globalId, boolean isSuccess) {
        Log.i(String.format("Update db: globalID: %s, status: %s", globalId, isSuccess ? "SENT" : "FAILED"));
        // update database
        ContentValues values = new ContentValues();

        if (!isSuccess) {
            values.put("type", SipMessage.MESSAGE_TYPE_FAILED);
        } else {
            values.put("type", SipMessage.MESSAGE_TYPE_SENT);
        }
        int num = context.getContentResolver().update(SipMessage.MESSAGE_URI, values, "global_id=? ", new String[]{globalId});
        Log.i("updated " + num + " rows");
    }

    /**
     * Assigns the group only to rows that have no group_id yet and involve the number as receiver
     * or sender, in either its raw or display form. Rows that already have a group are left as
     * they are.
     */
    public static void updateMessageDBForNullGroupID(Context context, String number, String groupID) {
        // update database
        ContentValues values = new ContentValues();
        values.put("group_id", groupID);
        int num = context.getContentResolver().update(SipMessage.MESSAGE_URI, values, "(receiver=? OR receiver=? OR sender=? OR sender=?) AND group_id IS NULL ", new String[]{number, PhoneNumberFormatter.formatForUI(number, CallsUtils.getCountry()), number, PhoneNumberFormatter.formatForUI(number, CallsUtils.getCountry())});
        Log.i("= updated " + num + " rows");
    }

    /**
     * Clears the same rows deleteMessageDraft would clear, then inserts a DRAFT-type row, marked
     * read, addressed to the canonical form of the whole toNumbers string.
     */
    public static void saveMessageDraft(Context cntxt, String globalId, String body, String toNumbers, String fileLocation, String groupId) {
        Log.i("--- saveMessageDraft() --");
        if (TextUtils.isEmpty(toNumbers)) {
            return;
        }

        // The delete runs before the insert, so saving twice for the same receiver leaves only the
        // newer type "0" row for it.
        cntxt.getContentResolver().delete(SipMessage.MESSAGE_URI, "type=? AND receiver=?", new String[]{"0", SipUri.getCanonicalSipContact(toNumbers)});
        SipMessage sipMessage = fileLocation != null ? new SipMessage(globalId, "SELF", SipUri.getCanonicalSipContact(toNumbers), SipUri.getCanonicalSipContact(toNumbers), body, "text/plain", System.currentTimeMillis(), SipMessage.MESSAGE_TYPE_DRAFT, "SELF", fileLocation, fileLocation, groupId) : new SipMessage(globalId, "SELF", SipUri.getCanonicalSipContact(toNumbers), SipUri.getCanonicalSipContact(toNumbers), body, "text/plain", System.currentTimeMillis(), SipMessage.MESSAGE_TYPE_DRAFT, "SELF", "", "",groupId);
        sipMessage.setRead(true);
        cntxt.getContentResolver().insert(SipMessage.MESSAGE_URI, sipMessage.getContentValues());

    }
    /**
     * Rekeys the row from oldGlobalId to newGlobalId and sets its attachment and type to the
     * caller's values. Rows whose global_id differs are left unchanged.
     */
    public static void replaceUpdateMessageDB(Context mContext, String oldGlobalId, String newGlobalId, String fileLocation, int messageSending) {
        ContentValues values = new ContentValues();
        values.put("global_id", newGlobalId);
        values.put("attachment", fileLocation);
        values.put("type", messageSending);
        int num = mContext.getContentResolver().update(SipMessage.MESSAGE_URI, values, "global_id=?", new String[]{oldGlobalId});
        Log.i("updated " + num + " rows");
    }


    /**
     * A single-recipient outgoing message goes to saveMessage with outgoing true, so it is stored
     * as SENT under the first recipient.
     */
    public static void insertOutgoingMessage(Context context, SmsMessage message){
        if(message.getRecipients() != null && message.getRecipients().size() > 1) {
            insertOutgoingGroupMessage(context, message);
            return;
        }
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH); // the day of the week abbreviated
        try {
            Date myDate = simpleDateformat.parse(message.getDate().toString());
            long date = myDate != null ? myDate.getTime() : 0;
            MessageDBHelper.saveMessage(context, message.getId(), message.getBody(), message.getRecipients().get(0), message.getMediaFileUrl(), message.getGroupId(), date, true);

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
    /**
     * Joins the raw recipients with commas in their given order, for example ["+1555", "+1666"]
     * becomes "+1555,+1666". Unlike the incoming group path, no number is formatted or filtered
     * out.
     */
    public static void insertOutgoingGroupMessage(Context context, SmsMessage message){
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH); // the day of the week abbreviated
        try {
            Date myDate = simpleDateformat.parse(message.getDate().toString());
            long date = myDate != null ? myDate.getTime() : 0;
            StringBuilder lstOfRecipients = new StringBuilder(message.getRecipients().get(0));
            if(message.getRecipients().size() > 1) {
                for(int i=1; i<message.getRecipients().size(); i++) {
                    lstOfRecipients.append(",").append(message.getRecipients().get(i));
                }
            }
            MessageDBHelper.saveMessage(context, message.getId(), message.getBody(), lstOfRecipients.toString(), message.getMediaFileUrl(), message.getGroupId(), date, true);

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
    /**
     * headerMap maps column names to indexes in tempStr. Every column read here must be present,
     * or unboxing the missing index throws. Numeric columns that fail to parse throw
     * NumberFormatException to the caller.
     */
    public static void insertMessageFromCSV(Context context, String [] tempStr, HashMap<String, Integer> headerMap) {

            String sender = tempStr[headerMap.get("sender")];
            String receiver = tempStr[headerMap.get("receiver")];
            String contact = tempStr[headerMap.get("contact")];
            String body = tempStr[headerMap.get("body")];
            String mimeType = tempStr[headerMap.get("mime_type")];
            int type = Integer.parseInt(tempStr[headerMap.get("type")]);
            long date = Long.parseLong(tempStr[headerMap.get("date")]);
            int status = Integer.parseInt(tempStr[headerMap.get("status")]);
            boolean isRead = Boolean.parseBoolean(tempStr[headerMap.get("read")]);
            String fullFrom = tempStr[headerMap.get("full_sender")];
            String data = tempStr[headerMap.get("attachment")];
            String localData = tempStr[headerMap.get("attachment_local")];
            String groupID = tempStr[headerMap.get("group_id")];
            String globalID = tempStr[headerMap.get("global_id")];
            SipMessage sipMessage = new SipMessage (globalID, sender, receiver, contact, body, mimeType, type, date, status, isRead, fullFrom, data, localData, groupID);
            // Every imported row is stored as read, whatever the CSV read column held.
            sipMessage.setRead(true);
            sipMessage.getContentValues().valueSet();
            // The date is set again after construction so the CSV value is what gets inserted.
            sipMessage.setDate(date);
            context.getContentResolver().insert(SipMessage.MESSAGE_URI, sipMessage.getContentValues());


    }

}
