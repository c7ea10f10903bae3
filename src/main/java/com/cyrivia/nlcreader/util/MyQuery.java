/*
 * Wraps android-query's chained view helper with extra operations on the bound view and readers
 * for app assets. Most view methods first check the bound view's type or null-ness, do nothing if
 * it fails, and return this so calls can chain. child narrows the bound view, so later calls act
 * on the descendant it found. Spinner code lookups share a per-instance cache, and the asset
 * readers return null or an empty string instead of throwing.
 */
package com.cyrivia.nlcreader.util;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.Spinner;

import com.androidquery.AbstractAQuery;
import com.androidquery.util.XmlDom;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class MyQuery extends AbstractAQuery<MyQuery> {
	/**
	 * Caches each string-array resource by its id on first lookup, so repeated getSpinnerValue
	 * calls skip reloading resources.
	 */
	private Map<Integer, String[]> spinnerValues = new HashMap<Integer, String[]>();
	public static final String ENCODING = "UTF-8";

	public MyQuery(View view) {
		super(view);
		// android-query 0.25.9 sets its defaults only in reset(); image() on the bound view needs them.
		reset();
	}

	public MyQuery(Context context) {
		super(context);
	}

	public MyQuery(Activity act) {
		super(act);
	}

	/**
	 * Casts without checking, so a bound view of another type throws ClassCastException.
	 */
	public ImageSwitcher getImageSwitcher() {
		return (ImageSwitcher) view;
	}

	public boolean isShown() {
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	/**
	 * Rebinds this query to the descendant with resId; if none is found the bound view becomes
	 * null, and the null-guarded methods then do nothing.
	 */
	public MyQuery child(int resId) {
		if (view != null) {
			view = view.findViewById(resId);
		}
		return this;
	}

	/**
	 * Maps the spinner's selected position to the same index in a parallel code array, e.g.
	 * position 2 with codes {"a","b","c"} gives "c"; no selection (-1) or a non-Spinner view gives
	 * an empty string.
	 */
	public String getSpinnerValue(int codeArrayId) {
		String result;
		if (view instanceof Spinner) {
			Spinner spinner = (Spinner) this.view;
			int position = spinner.getSelectedItemPosition();
			if (position == -1) {
				result = "";
			} else {
				if (spinnerValues.containsKey(codeArrayId)) {
					result = spinnerValues.get(codeArrayId)[position];
				} else {
					String[] values = getContext().getResources()
							.getStringArray(codeArrayId);
					spinnerValues.put(codeArrayId, values);
					result = values[position];
				}
			}
		} else {
			result = "";
		}
		return result;
	}

	@Override
	public MyQuery adapter(Adapter adapter) {
		if (view instanceof AdapterView) {
			AdapterView av = (AdapterView) view;
			av.setAdapter(adapter);
		}
		return this;
	}

	@Override
	public MyQuery text(Spanned text) {
		if (view instanceof Button) {
			Button tv = (Button) view;
			tv.setText(text);
		}
		return super.text(text);
	}

	public MyQuery focusable(boolean focusable) {
		if (view != null)
			view.setFocusable(focusable);
		return this;
	}

	/**
	 * Returns null when the asset cannot be opened; otherwise the caller must close the stream.
	 */
	public InputStream getStreamFromAssets(String fileName) {
		InputStream stream = null;
		try {
			stream = getContext().getResources().getAssets().open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stream;
	}

	public String getFromAssets(String fileName) {
		String result = "";
		InputStream in = null;
		try {
			in = getContext().getResources().getAssets()
					.open(fileName);
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			result = EncodingUtils.getString(buffer, ENCODING);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public XmlDom getXmlDomFromAssets(String fileName) {
		XmlDom xmlDom;
		try {
			InputStream in = getContext().getResources().getAssets()
					.open(fileName);
			xmlDom = new XmlDom(in);
		} catch (Exception e) {
			e.printStackTrace();
			xmlDom = null;
		}
		return xmlDom;
	}
}
