/*
 * Holds final references to the views of the voicemail_list_item layout and static factories to
 * inflate or bind it. Its eighteen view fields are set once from constructor arguments, which a
 * subclass supplies from the mapped layout. Nothing here reads or changes the views. mNoUse is the
 * only bindable variable, and setNoUse is left to the subclass.
 */
package com.telvelix.vvm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.telvelix.vvm.R;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class VoicemailListItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView Reload;

  @NonNull
  public final ImageView ReloadBg;

  @NonNull
  public final TextView callerIdText;

  /**
   * Typed as CircleImageView from the de.hdodenhof library, so the matching view in the layout
   * must be of that class.
   */
  @NonNull
  public final CircleImageView callerImage;

  @NonNull
  public final TextView dayDateText;

  @NonNull
  public final TextView durationText;

  /**
   * Guideline is a ConstraintLayout helper that positions other views and draws nothing itself.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final ImageView isNewImage;

  @NonNull
  public final ImageView isReadImage;

  @NonNull
  public final ConstraintLayout loadingInterface;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final FrameLayout reloadContainer;

  @NonNull
  public final CheckBox selectedBox;

  @NonNull
  public final TextView transcriptionPreview;

  /**
   * Void allows only null; getNoUse returns what the subclass's setNoUse stored here.
   */
  @Bindable
  public Void mNoUse;

  /**
   * Arguments arrive in the fields' ASCII order, with the uppercase names first, and are stored
   * unchanged; _localFieldCount goes to ViewDataBinding.
   */
  public VoicemailListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView Reload, ImageView ReloadBg, TextView callerIdText, CircleImageView callerImage,
      TextView dayDateText, TextView durationText, Guideline guideline, Guideline guideline4,
      ImageView imageView2, ImageView imageView4, ImageView isNewImage, ImageView isReadImage,
      ConstraintLayout loadingInterface, ProgressBar loadingProgress, ConstraintLayout mainLayout,
      FrameLayout reloadContainer, CheckBox selectedBox, TextView transcriptionPreview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.Reload = Reload;
    this.ReloadBg = ReloadBg;
    this.callerIdText = callerIdText;
    this.callerImage = callerImage;
    this.dayDateText = dayDateText;
    this.durationText = durationText;
    this.guideline = guideline;
    this.guideline4 = guideline4;
    this.imageView2 = imageView2;
    this.imageView4 = imageView4;
    this.isNewImage = isNewImage;
    this.isReadImage = isReadImage;
    this.loadingInterface = loadingInterface;
    this.loadingProgress = loadingProgress;
    this.mainLayout = mainLayout;
    this.reloadContainer = reloadContainer;
    this.selectedBox = selectedBox;
    this.transcriptionPreview = transcriptionPreview;
  }

  public abstract void setNoUse(@Nullable Void NoUse);

  @Nullable
  public Void getNoUse() {
    return mNoUse;
  }

  @NonNull
  public static VoicemailListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent; with attachToRoot false, root only lends layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static VoicemailListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the caller places getRoot() itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VoicemailListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.voicemail_list_item with the given component and returns
    // its binding.
    return ViewDataBinding.<VoicemailListItemBinding>inflateInternal(inflater, R.layout.voicemail_list_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static VoicemailListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<VoicemailListItemBinding>inflateInternal(inflater, R.layout.voicemail_list_item, null, false, component);
  }

  public static VoicemailListItemBinding bind(@NonNull View view) {
    // Binds an existing view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VoicemailListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the binder mapper which binding class to create for the view; the result
    // is cast to this type.
    return (VoicemailListItemBinding)bind(component, view, R.layout.voicemail_list_item);
  }
}
