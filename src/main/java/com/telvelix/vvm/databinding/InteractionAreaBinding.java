package com.telvelix.vvm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.telvelix.vvm.R;

/**
 * Views of interaction_area: the panel that slides up over the list with the selected message's
 * title (titleArea; titleArea2 is a second copy of the same layout), transcription and player,
 * each an included layout with its own binding, plus the panel's background and shadow images.
 */
public abstract class InteractionAreaBinding extends ViewDataBinding {
  @NonNull
  public final ImageView heightShadow;

  @NonNull
  public final ImageView interactionBackgroundImage;

  /**
   * An included layout, so its views are reached through this binding rather than as fields here.
   */
  @NonNull
  public final StaticPlayerBinding playController;

  @NonNull
  public final VoicemailTitleDetailsBinding titleArea;

  /**
   * A separate instance from titleArea; setting views on one leaves the other unchanged.
   */
  @NonNull
  public final VoicemailTitleDetailsBinding titleArea2;

  @NonNull
  public final ImageView titleAreaBottomShadow;

  @NonNull
  public final ImageView topLip;

  @NonNull
  public final TranscriptionLayoutBinding transcriptionArea;

  @NonNull
  public final ConstraintLayout voicemailInteractionArea;

  /**
   * Typed Void, so null is the only value it can hold; it carries no data into the layout.
   */
  @Bindable
  public Void mNoUse;

  /**
   * The four included bindings arrive already built, one per included layout.
   */
  public InteractionAreaBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView heightShadow, ImageView interactionBackgroundImage, StaticPlayerBinding playController, VoicemailTitleDetailsBinding titleArea, VoicemailTitleDetailsBinding titleArea2, ImageView titleAreaBottomShadow, ImageView topLip, TranscriptionLayoutBinding transcriptionArea, ConstraintLayout voicemailInteractionArea) {
    super(_bindingComponent, _root, _localFieldCount);
    this.heightShadow = heightShadow;
    this.interactionBackgroundImage = interactionBackgroundImage;
    this.playController = playController;
    this.titleArea = titleArea;
    this.titleArea2 = titleArea2;
    this.titleAreaBottomShadow = titleAreaBottomShadow;
    this.topLip = topLip;
    this.transcriptionArea = transcriptionArea;
    this.voicemailInteractionArea = voicemailInteractionArea;
    // Ties each included binding to this one, so their pending bindings run with this binding's.
    // An included binding left out would need its own executePendingBindings call.
    setContainedBinding(this.playController);
    setContainedBinding(this.titleArea);
    setContainedBinding(this.titleArea2);
    setContainedBinding(this.transcriptionArea);
  }

  public abstract void setNoUse(@Nullable Void NoUse);

  @Nullable
  public Void getNoUse() {
    return mNoUse;
  }

  @NonNull
  public static InteractionAreaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The overloads without a component use the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static InteractionAreaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InteractionAreaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id here and this class must match, or the cast to this type breaks.
    return ViewDataBinding.<InteractionAreaBinding>inflateInternal(inflater, R.layout.interaction_area, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static InteractionAreaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<InteractionAreaBinding>inflateInternal(inflater, R.layout.interaction_area, null, false, component);
  }

  public static InteractionAreaBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static InteractionAreaBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from interaction_area for this cast to hold.
    return (InteractionAreaBinding)bind(component, view, R.layout.interaction_area);
  }
}
