/*
 * Holds typed, final references to the views of the static_player layout and offers static
 * factories that inflate or bind that layout. A subclass constructor fills the fields once, from
 * slots produced by mapping the layout, and nothing here reads or updates the views. The only
 * bindable variable is mNoUse, whose setter the subclass supplies.
 */
package com.telvelix.vvm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.telvelix.vvm.R;
import com.telvelix.vvm.fpvoicemailsystem.effects.SimpleWaveform;

public abstract class StaticPlayerBinding extends ViewDataBinding {
  @NonNull
  public final SimpleWaveform Waveform;

  @NonNull
  public final TextView audioMessageText;

  @NonNull
  public final LinearLayout buttonsLinear;

  @NonNull
  public final TextView currentTimeText;

  @NonNull
  public final ImageView deleteImage;

  @NonNull
  public final TextView maxTimeText;

  @NonNull
  public final TextView messageAutoText;

  @NonNull
  public final SeekBar messageSeekBar;

  @NonNull
  public final ImageButton playImageButton;

  @NonNull
  public final ImageView reflection;

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ImageButton speakerImageButton;

  /**
   * Declared as Void, so it can only hold null; getNoUse returns whatever setNoUse last stored.
   */
  @Bindable
  public Void mNoUse;

  /**
   * _localFieldCount is the number of observable fields the subclass watches and goes straight to
   * ViewDataBinding; each view argument is stored as given in its field.
   */
  public StaticPlayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SimpleWaveform Waveform, TextView audioMessageText, LinearLayout buttonsLinear,
      TextView currentTimeText, ImageView deleteImage, TextView maxTimeText,
      TextView messageAutoText, SeekBar messageSeekBar, ImageButton playImageButton,
      ImageView reflection, ConstraintLayout root, ImageButton speakerImageButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.Waveform = Waveform;
    this.audioMessageText = audioMessageText;
    this.buttonsLinear = buttonsLinear;
    this.currentTimeText = currentTimeText;
    this.deleteImage = deleteImage;
    this.maxTimeText = maxTimeText;
    this.messageAutoText = messageAutoText;
    this.messageSeekBar = messageSeekBar;
    this.playImageButton = playImageButton;
    this.reflection = reflection;
    this.root = root;
    this.speakerImageButton = speakerImageButton;
  }

  /**
   * getNoUse only sees the value if the implementation stores it in mNoUse, as
   * StaticPlayerBindingImpl does.
   */
  public abstract void setNoUse(@Nullable Void NoUse);

  @Nullable
  public Void getNoUse() {
    return mNoUse;
  }

  @NonNull
  public static StaticPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent; with attachToRoot true the new tree is added to root,
    // otherwise root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static StaticPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller adds getRoot() to a container
    // itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static StaticPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.static_player and returns its binding, with the given
    // component in place of the default one.
    return ViewDataBinding.<StaticPlayerBinding>inflateInternal(inflater, R.layout.static_player, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static StaticPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<StaticPlayerBinding>inflateInternal(inflater, R.layout.static_player, null, false, component);
  }

  /**
   * Binds a view already inflated from static_player, using the default component.
   */
  public static StaticPlayerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static StaticPlayerBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets the binder mapper choose the binding class for the view; the result is
    // cast to this type.
    return (StaticPlayerBinding)bind(component, view, R.layout.static_player);
  }
}
