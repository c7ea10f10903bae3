package com.bratevel.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bratevel.phone.base.BratevelSdk;

/**
 * TextView that applies the shared bold typeface from BratevelSdk in every constructor, so views
 * inflated from XML and views created in code look the same.
 */
public class MyNormalBoldTextView extends TextView {

	public MyNormalBoldTextView(Context context) {
		super(context);
		setTypeface(getType(getContext()));
	}

	public MyNormalBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(getType(getContext()));
	}

	public MyNormalBoldTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(getType(getContext()));
	}

	private Typeface getType(Context context) {
		return BratevelSdk.getBoldTypeface();
	}

}
