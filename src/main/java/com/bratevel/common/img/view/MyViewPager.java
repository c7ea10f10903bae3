/*
 * A ViewPager with no added behavior, inflatable from XML through its attribute constructor.
 */
package com.bratevel.common.img.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
