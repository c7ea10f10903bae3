package com.bratevel.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bratevel.phone.base.BratevelSdk;

/**
 * TextView that applies the shared BratevelSdk typeface in every constructor, so XML and
 * code-created views look the same.
 */
public class MyNormalTextView extends TextView {

	public MyNormalTextView(Context context) {
		super(context);
		setTypeface(getType(getContext()));
	}

	public MyNormalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(getType(getContext()));
	}

	public MyNormalTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(getType(getContext()));
	}

	private Typeface getType(Context context) {
		return BratevelSdk.getTypeface();
	}

}
