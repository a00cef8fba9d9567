package com.telvelix.phone.utils.contacts;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked contact (its vCard uri) into a .vcf file that can be sent as an attachment.
 */
public class ContactUriHandler {

    public File fromUriToVcardFile(Context context, Uri vcardUri) throws IOException {
        // App-private storage under files/attachments; the folder is created on first use.
        File dir = new File(context.getFilesDir(), "attachments");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The name depends only on the uri's last segment, so picking the same contact again
        // overwrites its earlier file.
        File file = new File(dir, "contact_" + vcardUri.getLastPathSegment() + ".vcf");
        try (InputStream in = context.getContentResolver().openInputStream(vcardUri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("no vCard for " + vcardUri);
            }
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read() reports the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return file;
    }
}
