package com.telvelix.vvm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.telvelix.vvm.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Views of voicemail_title_details: the caller's picture and name, the date and time of the
 * message, and the call-back and text buttons.
 */
public abstract class VoicemailTitleDetailsBinding extends ViewDataBinding {
  /**
   * Every view field is final and set once in the constructor from the mapped views.
   */
  @NonNull
  public final ImageView actionIcon;

  @NonNull
  public final CircleImageView contactImage;

  @NonNull
  public final TextView contactText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final ImageView toDialerImage;

  @NonNull
  public final ImageView toMessageImage;

  /**
   * Typed Void, so null is the only value it can hold; it carries no data into the layout.
   */
  @Bindable
  public Void mNoUse;

  /**
   * No setContainedBinding here, because this layout includes no other layout.
   */
  public VoicemailTitleDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView actionIcon, CircleImageView contactImage, TextView contactText, TextView dateText, TextView timeText, ImageView toDialerImage, ImageView toMessageImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionIcon = actionIcon;
    this.contactImage = contactImage;
    this.contactText = contactText;
    this.dateText = dateText;
    this.timeText = timeText;
    this.toDialerImage = toDialerImage;
    this.toMessageImage = toMessageImage;
  }

  public abstract void setNoUse(@Nullable Void NoUse);

  @Nullable
  public Void getNoUse() {
    return mNoUse;
  }

  @NonNull
  public static VoicemailTitleDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The overloads without a component use the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static VoicemailTitleDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VoicemailTitleDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id here and this class must match, or the cast to this type breaks.
    return ViewDataBinding.<VoicemailTitleDetailsBinding>inflateInternal(inflater, R.layout.voicemail_title_details, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static VoicemailTitleDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<VoicemailTitleDetailsBinding>inflateInternal(inflater, R.layout.voicemail_title_details, null, false, component);
  }

  public static VoicemailTitleDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VoicemailTitleDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from voicemail_title_details for this cast to hold.
    // InteractionAreaBinding holds two such bindings, one per copy of the layout.
    return (VoicemailTitleDetailsBinding)bind(component, view, R.layout.voicemail_title_details);
  }
}
