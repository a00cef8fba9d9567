package com.telvelix.phone.LibraryDomain.UI.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 *  Use AdjustableGridView when the GridView is used in the ScrollView. When android:layout_height
 *  is "wrap_content", the grid is measured tall enough to show all of its items.
 *
 *  <p><b>!! Only "wrap_content" is supported in android:layout_height of GridView</b></p>
 */
public class AdjustableGridView extends GridView {

 public AdjustableGridView(Context context) {
  super(context);
 }

 public AdjustableGridView(Context context, AttributeSet attrs) {
  super(context, attrs);
 }

 public AdjustableGridView(Context context, AttributeSet attrs, int defStyle) {
  super(context, attrs, defStyle);
 }

 @Override
 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
     // With wrap_content, a huge AT_MOST bound makes the grid measure tall enough for every row.
     // Shifting MAX_VALUE right by 2 keeps the size inside the bits MeasureSpec reserves for size,
     // because the top two bits hold the mode.
     heightMeasureSpec= (
             this.getLayoutParams().height == LayoutParams.WRAP_CONTENT)
             ? MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST) // large upper bound so every row gets measured
             : heightMeasureSpec;
  super.onMeasure(widthMeasureSpec, heightMeasureSpec);
 }
}
