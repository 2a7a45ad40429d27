package de.md.tourenapp.helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The tab pager of the destination list and the tour screen. It keeps all its pages alive: the
 * tour screen's tab listener calls into each of its three tab fragments.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOffscreenPageLimit(2);
    }
}
