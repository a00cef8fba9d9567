/*
 * Adapts DialogUtil.handleStoreTokenResult to the Passable interface, so that a token result can
 * travel through a Passable chain along with the context, TelveLix and callback given to the
 * constructor.
 */
package com.telvelix.vvm.fpvoicemailsystem.interaction;

import android.content.Context;

import com.telvelix.acl2.TelveLix;
import com.telvelix.vvm.fpvoicemailsystem.Passable;

/**
 * Passable that forwards its input as text to DialogUtil.handleStoreTokenResult with the stored context,
 * TelveLix and callback.
 */
final public class DialogUtilPassable implements Passable {
    public final Context context;
    public final TelveLix telveLix;
    public final Passable callback;

    public DialogUtilPassable(Context context, TelveLix telveLix, Passable callback) {
        this.context = context;
        this.telveLix = telveLix;
        this.callback = callback;
    }

    @Override
    public final Object process(Object o) {
        // The input is cast to String, so any other non-null type throws ClassCastException. The
        // handler's outcome is not passed on, and process always returns null.
        com.telvelix.vvm.fpvoicemailsystem.interaction.DialogUtil.handleStoreTokenResult(context, telveLix, callback, (String)o);
        return null;
    }
}
