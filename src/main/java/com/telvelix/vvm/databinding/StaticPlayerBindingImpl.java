/*
 * Fills StaticPlayerBinding's view fields from the inflated static_player tree and tracks whether
 * a rebind is pending. The layout has no includes and no binding expressions, so the dirty flags
 * are the only state and executeBindings just clears them. Nothing is observed: the local field
 * count is 0 and onFieldChange never reports a change.
 */
package com.telvelix.vvm.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.telvelix.vvm.BR;
import com.telvelix.vvm.R;

public class StaticPlayerBindingImpl extends StaticPlayerBinding  {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with ids take slots 1–11 and the root takes slot 0, matching the count 12 given to
        // mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.messageAutoText, 1);
        sViewsWithIds.put(R.id.reflection, 2);
        sViewsWithIds.put(R.id.currentTimeText, 3);
        sViewsWithIds.put(R.id.maxTimeText, 4);
        sViewsWithIds.put(R.id.buttonsLinear, 5);
        sViewsWithIds.put(R.id.speakerImageButton, 6);
        sViewsWithIds.put(R.id.playImageButton, 7);
        sViewsWithIds.put(R.id.deleteImage, 8);
        sViewsWithIds.put(R.id.messageSeekBar, 9);
        sViewsWithIds.put(R.id.Waveform, 10);
        sViewsWithIds.put(R.id.audioMessageText, 11);
    }

    public StaticPlayerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    public StaticPlayerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are cast in the superclass parameter order, not slot order; for example,
        // bindings[10], the SimpleWaveform, is passed first.
        super(bindingComponent, root, 0
            , (com.telvelix.vvm.fpvoicemailsystem.effects.SimpleWaveform) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.SeekBar) bindings[9]
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.ImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageButton) bindings[6]
            );
        // Clears the root view's tag, then records this binding on the root.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the single flag used here, and it keeps hasPendingBindings true until
                // executeBindings clears it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts only BR.NoUse, and only null survives the Void cast; other ids return false.
        if (BR.NoUse == variableId) {
            setNoUse((Void) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setNoUse(@Nullable Void NoUse) {
        // Stores the value without setting a dirty flag or requesting a rebind.
        this.mNoUse = NoUse;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // With no expressions to evaluate, binding comes down to clearing the flags.
            mDirtyFlags = 0;
        }
    }
    /**
     * All bits start set, then the constructor's invalidateAll narrows them to 0x2.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
