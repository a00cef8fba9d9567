/*
 * Base for badge variants, which must accept a contact URI and expose their ImageView; the
 * constructor keeps none of its arguments.
 */
package com.telvelix.phone.widgets.contactbadge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public abstract class ContactBadgeContract {
    public ContactBadgeContract(Context context, AttributeSet attrs, int defStyle, QuickContactBadge qcb) {
    }
    public abstract void assignContactUri(Uri uri);
    public abstract ImageView getImageView();
}
