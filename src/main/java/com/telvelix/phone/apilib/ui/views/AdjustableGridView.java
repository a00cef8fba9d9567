package com.telvelix.phone.apilib.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid that can grow to the full height of its items when its own height is wrap_content, so it
 * can sit inside a scrolling parent and show every row.
 */
public class AdjustableGridView extends GridView
{
            public AdjustableGridView(Context context)
            {
                        super(context);
            }

            public AdjustableGridView(Context context, AttributeSet attrs)
            {
                        super(context, attrs);
            }

            public AdjustableGridView(Context context, AttributeSet attrs, int defStyle)
            {
                        super(context, attrs, defStyle);
            }

            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
            {
                        int heightSpec;

                        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT)
                        {
                                    // The two leftmost bits in the height measure spec have
                                    // a special meaning, hence we can't use them to describe height.
                                    heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
                        }
                        else
                        {
                                    // Any other height should be respected as is.
                                    heightSpec = heightMeasureSpec;
                        }

                        super.onMeasure(widthMeasureSpec, heightSpec);
            }
}
