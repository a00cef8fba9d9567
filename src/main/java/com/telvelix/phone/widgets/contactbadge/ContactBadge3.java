/*
 * Wraps an OverlayedImageView as a contact badge's image, built from the same context, attributes,
 * style and QuickContactBadge that the caller passes in.
 */
package com.telvelix.phone.widgets.contactbadge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ContactBadge3 extends ContactBadgeContract {
    public OverlayedImageView imageView;

    public ContactBadge3(Context context, AttributeSet attrs, int defStyle, QuickContactBadge qcb) {
        super(context, attrs, defStyle, qcb);
        // Created once per badge, so getImageView returns this same instance on every call.
        imageView = new OverlayedImageView(context, attrs, defStyle, qcb);
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public void assignContactUri(Uri uri) {

    }
}
