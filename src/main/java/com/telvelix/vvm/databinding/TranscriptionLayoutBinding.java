/*
 * Holds final references to the three views of the transcription_layout layout (its
 * ConstraintLayout and two TextViews) and static factories that inflate or bind that layout. A
 * subclass fills the fields and implements setNoUse. mNoUse is the sole bindable variable and,
 * being Void, holds only null.
 */
package com.telvelix.vvm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.telvelix.vvm.R;

public abstract class TranscriptionLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final TextView transcriptionEdit;

  @NonNull
  public final TextView transcriptionTitleText;

  @Bindable
  public Void mNoUse;

  /**
   * The view arguments are stored as given; _localFieldCount is forwarded to ViewDataBinding for
   * the subclass's observed fields.
   */
  public TranscriptionLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout mainLayout, TextView transcriptionEdit, TextView transcriptionTitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mainLayout = mainLayout;
    this.transcriptionEdit = transcriptionEdit;
    this.transcriptionTitleText = transcriptionTitleText;
  }

  public abstract void setNoUse(@Nullable Void NoUse);

  @Nullable
  public Void getNoUse() {
    return mNoUse;
  }

  @NonNull
  public static TranscriptionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default DataBindingComponent; attachToRoot decides whether the new tree joins root
    // or only takes layout parameters from it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TranscriptionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the caller must place getRoot() itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TranscriptionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.transcription_layout with the given component and returns its binding.
    return ViewDataBinding.<TranscriptionLayoutBinding>inflateInternal(inflater, R.layout.transcription_layout, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static TranscriptionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<TranscriptionLayoutBinding>inflateInternal(inflater, R.layout.transcription_layout, null, false, component);
  }

  public static TranscriptionLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TranscriptionLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes the layout id so the view is bound as a transcription_layout tree.
    return (TranscriptionLayoutBinding)bind(component, view, R.layout.transcription_layout);
  }
}
