package com.telvelix.vvm.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.telvelix.vvm.BR;
import com.telvelix.vvm.R;

/**
 * No expressions are bound: slot 0 is the root (mainLayout), slots 1 to 17 the views with ids in
 * layout order.
 */
public class VoicemailListItemBindingImpl extends VoicemailListItemBinding  {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots follow layout order, while the constructor passes them in the parent's parameter
        // order; for example, Reload in slot 17 goes first. Renumbering a slot means changing both
        // places.
        sViewsWithIds.put(R.id.guideline, 1);
        sViewsWithIds.put(R.id.guideline4, 2);
        sViewsWithIds.put(R.id.selectedBox, 3);
        sViewsWithIds.put(R.id.callerImage, 4);
        sViewsWithIds.put(R.id.isNewImage, 5);
        sViewsWithIds.put(R.id.isReadImage, 6);
        sViewsWithIds.put(R.id.callerIdText, 7);
        sViewsWithIds.put(R.id.dayDateText, 8);
        sViewsWithIds.put(R.id.durationText, 9);
        sViewsWithIds.put(R.id.transcriptionPreview, 10);
        sViewsWithIds.put(R.id.imageView2, 11);
        sViewsWithIds.put(R.id.imageView4, 12);
        sViewsWithIds.put(R.id.loadingInterface, 13);
        sViewsWithIds.put(R.id.loadingProgress, 14);
        sViewsWithIds.put(R.id.reloadContainer, 15);
        sViewsWithIds.put(R.id.ReloadBg, 16);
        sViewsWithIds.put(R.id.Reload, 17);
    }

    public VoicemailListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eighteen slots: the root at 0 plus the seventeen views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    public VoicemailListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.TextView) bindings[7]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (android.widget.ProgressBar) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.CheckBox) bindings[3]
            , (android.widget.TextView) bindings[10]
            );
        // mainLayout is slot 0, the root, so this clears the root's tag before setRootTag stores
        // the binding there.
        this.mainLayout.setTag(null);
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
