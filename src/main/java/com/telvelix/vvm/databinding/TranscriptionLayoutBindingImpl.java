/*
 * Maps the inflated transcription_layout tree into TranscriptionLayoutBinding's fields and tracks
 * a pending-rebind flag. The layout has no includes, observed fields or expressions.
 * executeBindings therefore only clears the flag, and onFieldChange reports no change.
 */
package com.telvelix.vvm.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.telvelix.vvm.BR;
import com.telvelix.vvm.R;

public class TranscriptionLayoutBindingImpl extends TranscriptionLayoutBinding  {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root and the title and text views take slots 1 and 2, so mapBindings gets
        // a count of 3.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.transcriptionTitleText, 1);
        sViewsWithIds.put(R.id.transcriptionEdit, 2);
    }

    public TranscriptionLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public TranscriptionLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the superclass parameter order: the root, then bindings[2] for
        // transcriptionEdit, then bindings[1] for transcriptionTitleText.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // mainLayout is the root view; its tag is cleared and this binding is then recorded on it.
        this.mainLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only bit used, and it stays set until executeBindings runs.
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
        // Only BR.NoUse is handled, and only null fits a Void; other ids return false.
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
        this.mNoUse = NoUse;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
