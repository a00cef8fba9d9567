package com.telvelix.phone.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.telvelix.phone.R;
import com.telvelix.phone.models.CallerInfo;
import com.telvelix.phone.utils.contacts.ContactsWrapper;

/**
 * Sets a contact's photo on an ImageView without blocking the UI thread: the placeholder is
 * shown at once and replaced when the photo has been read.
 */
public class ContactsAsyncHelper {

    /**
     * Photos are set through the main looper because an ImageView may only be touched on the UI
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void updateImageViewWithContactPhotoAsync(Context context, final ImageView imageView,
                                                            final CallerInfo callerInfo, final int placeholderImageResource) {
        if (imageView == null) {
            return;
        }
        // Set before any early return, so a reused view never keeps an earlier contact's photo.
        imageView.setImageResource(placeholderImageResource);
        if (callerInfo == null || callerInfo.contactContentUri == null) {
            return;
        }
        // The view may be reused for another row while the photo loads: the tag tells.
        imageView.setTag(R.id.contact_photo_tag, callerInfo.contactContentUri);
        // The thread holds the application context rather than the caller's.
        final Context appContext = context.getApplicationContext();
        // One new thread per call, with no pool and no cancel.
        new Thread(() -> {
            final Bitmap photo = ContactsWrapper.getInstance().getContactPhoto(appContext, callerInfo.contactContentUri, false, null);
            // With no photo the placeholder stays.
            if (photo == null) {
                return;
            }
            MAIN.post(() -> {
                // If the view was tagged for another contact meanwhile, this late photo is
                // dropped.
                if (callerInfo.contactContentUri.equals(imageView.getTag(R.id.contact_photo_tag))) {
                    imageView.setImageBitmap(photo);
                }
            });
        }, "contact-photo-async").start();
    }
}
