/*
 * PagerTabStrip subclass that can be inflated from XML through its two-argument constructor;
 * setTextColor only delegates to the parent.
 */
package jp.jalvodor.KanjiApp.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerTabStrip;

public class CustomTabLayout extends PagerTabStrip {

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }
}
