package com.telvelix.vvm.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds and starts the intents the voicemail module hands to other apps.
 */
public class IntentUtil {
    public final Context myContext;

    public IntentUtil(Context context) {
        myContext = context;
    }

    /**
     * Opens the user's mail app with the given recipients, subject, text and attachments. The
     * files are shared through the FileProvider of the given authority; null files are skipped.
     */
    public void sendEmail(Context context, File[] attachments, String[] to, String subject, String text, String authority) {
        Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // message/rfc822 narrows the chooser to mail apps.
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, to);
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, text);

        ArrayList<Uri> uris = new ArrayList<>();
        if (attachments != null) {
            for (File file : attachments) {
                if (file != null) {
                    // getUriForFile throws if the file lies outside the provider's configured
                    // paths.
                    uris.add(FileProvider.getUriForFile(context, authority, file));
                }
            }
        }
        email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Lets the chosen app read the content URIs. Without it the attachments cannot be opened.
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(email, subject);
        // Needed when context is not an Activity, such as the application context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
