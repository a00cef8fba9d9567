/*
 * Connects a ConstraintLayout root to four nested bindings and four image views, and keeps the
 * nested bindings in step with this one. The nested bindings are two voicemail_title_details, one
 * transcription_layout and one static_player. The constructor maps the inflated tree into a
 * nine-slot array, hands the slots to the superclass and marks everything dirty. A nested binding
 * reports its changes through onFieldChange, which sets one bit of mDirtyFlags per child.
 * executeBindings clears those bits and pushes pending work down to each child, and invalidateAll,
 * hasPendingBindings and setLifecycleOwner also reach all four children.
 */
package com.telvelix.vvm.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.telvelix.vvm.BR;
import com.telvelix.vvm.R;

public class InteractionAreaBindingImpl extends InteractionAreaBinding  {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are nine slots: 0 is the root, 1–4 are the includes below it and 5–8 are the views
        // found by id; mapBindings is given the same count 9.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(0,
            new String[] {"voicemail_title_details", "voicemail_title_details", "transcription_layout", "static_player"},
            new int[] {1, 2, 3, 4},
            new int[] {R.layout.voicemail_title_details, R.layout.voicemail_title_details, R.layout.transcription_layout, R.layout.static_player});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.interactionBackgroundImage, 5);
        sViewsWithIds.put(R.id.height_shadow, 6);
        sViewsWithIds.put(R.id.top_lip, 7);
        sViewsWithIds.put(R.id.title_area_bottom_shadow, 8);
    }

    public InteractionAreaBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public InteractionAreaBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observed local fields and matches the ids 0–3 that onFieldChange
        // switches on; the casts pass slots in the superclass constructor's parameter order, so
        // slot numbers must agree with the static tables.
        super(bindingComponent, root, 4
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (com.telvelix.vvm.databinding.StaticPlayerBinding) bindings[4]
            , (com.telvelix.vvm.databinding.VoicemailTitleDetailsBinding) bindings[1]
            , (com.telvelix.vvm.databinding.VoicemailTitleDetailsBinding) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[7]
            , (com.telvelix.vvm.databinding.TranscriptionLayoutBinding) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Clears the root view's tag, then records this binding on the root so a later bind of the
        // same view can find it.
        this.voicemailInteractionArea.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 sits above the child bits 0x1–0x8 set by onFieldChange, so it marks the
                // whole binding dirty without naming a child, replacing the all-ones start value.
                mDirtyFlags = 0x20L;
        }
        titleArea.invalidateAll();
        titleArea2.invalidateAll();
        transcriptionArea.invalidateAll();
        playController.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Own flags are read under the lock first; any child with pending work also makes the
            // answer true.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (titleArea.hasPendingBindings()) {
            return true;
        }
        if (titleArea2.hasPendingBindings()) {
            return true;
        }
        if (transcriptionArea.hasPendingBindings()) {
            return true;
        }
        if (playController.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.NoUse is handled, and other ids return false; Void has no instances, so only
        // null passes the cast and any other object throws ClassCastException.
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
        // The value is only stored: no dirty bit is set and no rebind is requested.
        this.mNoUse = NoUse;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        titleArea.setLifecycleOwner(lifecycleOwner);
        titleArea2.setLifecycleOwner(lifecycleOwner);
        transcriptionArea.setLifecycleOwner(lifecycleOwner);
        playController.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId follows the order the children were registered as observed fields: 0
        // titleArea2, 1 playController, 2 titleArea, 3 transcriptionArea; any other id returns
        // false.
        switch (localFieldId) {
            case 0 :
                return onChangeTitleArea2((com.telvelix.vvm.databinding.VoicemailTitleDetailsBinding) object, fieldId);
            case 1 :
                return onChangePlayController((com.telvelix.vvm.databinding.StaticPlayerBinding) object, fieldId);
            case 2 :
                return onChangeTitleArea((com.telvelix.vvm.databinding.VoicemailTitleDetailsBinding) object, fieldId);
            case 3 :
                return onChangeTranscriptionArea((com.telvelix.vvm.databinding.TranscriptionLayoutBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTitleArea2(com.telvelix.vvm.databinding.VoicemailTitleDetailsBinding TitleArea2, int fieldId) {
        // Only BR._all sets a bit; for example, BR._all from titleArea2 sets 0x1 and returns true
        // so a rebind follows, while a narrower field id returns false. The other three handlers
        // use 0x2, 0x4 and 0x8.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePlayController(com.telvelix.vvm.databinding.StaticPlayerBinding PlayController, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTitleArea(com.telvelix.vvm.databinding.VoicemailTitleDetailsBinding TitleArea, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTranscriptionArea(com.telvelix.vvm.databinding.TranscriptionLayoutBinding TranscriptionArea, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Flags are cleared before the children run, so a change reported while they execute
            // sets a fresh bit and is not lost.
            mDirtyFlags = 0;
        }
        executeBindingsOn(titleArea);
        executeBindingsOn(titleArea2);
        executeBindingsOn(transcriptionArea);
        executeBindingsOn(playController);
    }
    /**
     * Starts with every bit set, and the constructor's invalidateAll then narrows it to 0x20.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
