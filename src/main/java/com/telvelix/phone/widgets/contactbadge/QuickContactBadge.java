package com.telvelix.phone.widgets.contactbadge;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A contact photo that opens the system quick-contact card of its contact when tapped. The photo
 * itself is drawn by the ContactBadge3 adapter's OverlayedImageView.
 */
public class QuickContactBadge extends FrameLayout implements View.OnClickListener {

    private final ContactBadgeContract badge;
    private Uri contactUri;

    public QuickContactBadge(Context context) {
        this(context, null);
    }

    public QuickContactBadge(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickContactBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Hands this badge on; the photo view calls performClick on it when tapped.
        badge = new ContactBadge3(context, attrs, defStyle, this);
        addView(badge.getImageView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
    }

    public ImageView getImageView() {
        return badge.getImageView();
    }

    public void assignContactUri(Uri uri) {
        contactUri = uri;
        badge.assignContactUri(uri);
        // The badge is enabled only with a contact, and the photo view forwards taps only to an
        // enabled badge.
        setEnabled(uri != null);
    }

    @Override
    public void onClick(View v) {
        // Also guards against a null URI.
        if (contactUri != null) {
            ContactsContract.QuickContact.showQuickContact(getContext(), this, contactUri,
                    ContactsContract.QuickContact.MODE_MEDIUM, null);
        }
    }
}
