/*
 * Declares one callback that receives a vertical position on scrolling to the top.
 */
package com.telvelix.phone.ui;

/**
 * 滚定自定义scrollview
 */
public interface ScrollViewListener {


    void OnScrollToTop(int y);

}
