package com.telvelix.phone.ui;

import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

/**
 * The message text box. Besides text it accepts images and GIFs that the keyboard commits
 * (rich content), and hands each one to its MultimediaListener.
 */
public class MultimediaEditText extends AppCompatEditText {

    public static final String[] MIME_TYPES = {"image/gif", "image/png", "image/jpeg", "image/*"};

    public interface MultimediaListener {
        void receiveContent(MultimediaPackage mediaPackage);
    }

    public static class MultimediaPackage {
        private final Uri mediaUri;
        private final ClipDescription description;
        private final Uri linkUri;

        public MultimediaPackage(Uri mediaUri, ClipDescription description, Uri linkUri) {
            this.mediaUri = mediaUri;
            this.description = description;
            this.linkUri = linkUri;
        }

        public Uri getMediaUri() {
            return mediaUri;
        }

        public ClipDescription getDescription() {
            return description;
        }

        public Uri getLinkUri() {
            return linkUri;
        }
    }

    private MultimediaListener multimediaListener;

    public MultimediaEditText(Context context) {
        super(context);
    }

    public MultimediaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultimediaEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMultimediaListener(MultimediaListener listener) {
        this.multimediaListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // A null connection means there is no editor, so no wrapper is made.
        InputConnection ic = super.onCreateInputConnection(editorInfo);
        if (ic == null) {
            return null;
        }
        // Tells the keyboard which content types it may commit. The wrapper routes those commits
        // to the callback.
        EditorInfoCompat.setContentMimeTypes(editorInfo, MIME_TYPES);
        InputConnectionCompat.OnCommitContentListener callback = new InputConnectionCompat.OnCommitContentListener() {
            @Override
            public boolean onCommitContent(InputContentInfoCompat info, int flags, Bundle opts) {
                return commitContent(info, flags);
            }
        };
        return InputConnectionCompat.createWrapper(ic, editorInfo, callback);
    }

    /** Hands committed keyboard content to the listener; false when nobody takes it. */
    boolean commitContent(InputContentInfoCompat info, int flags) {
        // Returning false tells the keyboard the content was not taken.
        if (multimediaListener == null) {
            return false;
        }
        // From API 25 the keyboard can grant temporary read access to the content URI.
        // requestPermission must succeed before the URI is read, so a failure refuses the content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                info.requestPermission();
            } catch (Exception e) {
                return false;
            }
        }
        // The link URI may be null when the keyboard gives none.
        multimediaListener.receiveContent(new MultimediaPackage(info.getContentUri(), info.getDescription(), info.getLinkUri()));
        return true;
    }
}
