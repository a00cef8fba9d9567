package com.telvelix.vvm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.telvelix.vvm.R;

/**
 * activity_test_voicemail has no views with ids.
 */
public abstract class ActivityTestVoicemailBinding extends ViewDataBinding {
  /**
   * Typed Void, so null is the only value it can hold; it carries no data into the layout.
   */
  @Bindable
  public Void mNoUse;

  /**
   * No view fields to pass, since the layout gives no view an id.
   */
  public ActivityTestVoicemailBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setNoUse(@Nullable Void NoUse);

  @Nullable
  public Void getNoUse() {
    return mNoUse;
  }

  @NonNull
  public static ActivityTestVoicemailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The overloads without a component use the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityTestVoicemailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTestVoicemailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id here and this class must match, or the cast to this type breaks.
    return ViewDataBinding.<ActivityTestVoicemailBinding>inflateInternal(inflater, R.layout.activity_test_voicemail, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityTestVoicemailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityTestVoicemailBinding>inflateInternal(inflater, R.layout.activity_test_voicemail, null, false, component);
  }

  public static ActivityTestVoicemailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTestVoicemailBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from activity_test_voicemail for this cast to hold.
    return (ActivityTestVoicemailBinding)bind(component, view, R.layout.activity_test_voicemail);
  }
}
