package com.telvelix.vvm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.telvelix.vvm.R;

/**
 * Views of fragment_voicemail: the blurred copy of the list shown behind the interaction area and
 * the permission banner with its button. The list and interaction fragments are declared in the
 * layout and found through the child fragment manager.
 */
public abstract class FragmentVoicemailBinding extends ViewDataBinding {
  @NonNull
  public final Button bannerOkButton;

  @NonNull
  public final ImageView blurListImage;

  @NonNull
  public final LinearLayout permissionIssueLayout;

  /**
   * Typed Void, so null is the only value it can hold; it carries no data into the layout.
   */
  @Bindable
  public Void mNoUse;

  /**
   * The parameters follow this order, not the slot order: the button comes from slot 3, the image
   * from 1 and the banner layout from 2.
   */
  public FragmentVoicemailBinding(Object _bindingComponent, View _root, int _localFieldCount, Button bannerOkButton, ImageView blurListImage, LinearLayout permissionIssueLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerOkButton = bannerOkButton;
    this.blurListImage = blurListImage;
    this.permissionIssueLayout = permissionIssueLayout;
  }

  public abstract void setNoUse(@Nullable Void NoUse);

  @Nullable
  public Void getNoUse() {
    return mNoUse;
  }

  @NonNull
  public static FragmentVoicemailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The overloads without a component use the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentVoicemailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentVoicemailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id here and this class must match, or the cast to this type breaks.
    return ViewDataBinding.<FragmentVoicemailBinding>inflateInternal(inflater, R.layout.fragment_voicemail, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentVoicemailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentVoicemailBinding>inflateInternal(inflater, R.layout.fragment_voicemail, null, false, component);
  }

  public static FragmentVoicemailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentVoicemailBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from fragment_voicemail for this cast to hold.
    return (FragmentVoicemailBinding)bind(component, view, R.layout.fragment_voicemail);
  }
}
