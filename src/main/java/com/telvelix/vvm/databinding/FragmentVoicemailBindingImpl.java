package com.telvelix.vvm.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.telvelix.vvm.BR;
import com.telvelix.vvm.R;

/**
 * No expressions are bound: slot 0 is the root, slots 1 to 3 the views with ids in layout order.
 */
public class FragmentVoicemailBindingImpl extends FragmentVoicemailBinding  {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots run in layout order; the constructor below picks them out in the parent's
        // parameter order, so renumbering a slot means changing both places.
        sViewsWithIds.put(R.id.blurListImage, 1);
        sViewsWithIds.put(R.id.permissionIssueLayout, 2);
        sViewsWithIds.put(R.id.bannerOkButton, 3);
    }

    public FragmentVoicemailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root plus the three views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public FragmentVoicemailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // No variable owns a bit, so 0x2 serves as the single "rebind everything" flag.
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
        // Only NoUse belongs to this layout; any other id returns false.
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
            // Nothing is bound, so clearing the flags is all the work there is.
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with every bit set so a rebind is pending; the constructor narrows it to 0x2.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
