/*
 * Builds a tab item from an inflated icon-and-label layout and switches it between a selected and
 * an unselected look. The constructor reads the icon resources, label text, both text colors and
 * the starting state from the MainTab XML attributes, then applies that state. setSelect later
 * reapplies the same rules, and getSelect reports the last state set.
 */
package com.bratevel.phone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevel.mobileforcamera.reader.R;

public class MainTapView extends LinearLayout {

	private View tapV;
	private ImageView tapIv;
	private TextView tapTv;

	/**
	 * An icon id of 0 is the default when the attribute is absent, and it means the icon is left
	 * unchanged when this state is applied.
	 */
	private int ivSelect;// 选中图片
	private int ivUnSelect;// 未选中图片
	private boolean isSelect;// 是否选中
	private int tvSelectColor;// 选中字体颜色
	private int tvUnselectColor;// 未选中字体颜色
	private String tvValue;// 字体内容
	
	

	public MainTapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tapV = LayoutInflater.from(getContext()).inflate(
				R.layout.view_main_tap, this);
		tapIv = (ImageView) tapV.findViewById(R.id.tap_iv);
		tapTv = (TextView) tapV.findViewById(R.id.tap_tv);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MainTab);
		ivSelect = mTypedArray.getResourceId(R.styleable.MainTab_tabIvSelectRes, 0);
		ivUnSelect = mTypedArray.getResourceId(
				R.styleable.MainTab_tabIvUnSelectRes, 0);
		isSelect = mTypedArray.getBoolean(R.styleable.MainTab_isSelect, false);
		// When the color attributes are absent, the selected label falls back to R.color.red and
		// the unselected one to R.color.gray.
		tvSelectColor = mTypedArray.getColor(
				R.styleable.MainTab_tabTvSelectColor,
				context.getResources().getColor(R.color.red));
		tvUnselectColor = mTypedArray
				.getColor(R.styleable.MainTab_tabTvUnSelectColor,
						context.getResources().getColor(R.color.gray));
		tvValue = mTypedArray.getString(R.styleable.MainTab_textValue);
		tapTv.setText(tvValue);
		if (isSelect) {
			tapTv.setTextColor(tvSelectColor);
			if(ivSelect != 0){
				tapIv.setImageResource(ivSelect);
			}
		} else {
			tapTv.setTextColor(tvUnselectColor);
			if(ivUnSelect != 0){
				tapIv.setImageResource(ivUnSelect);
			}
		}
		// Recycled only after every attribute has been read, because a TypedArray cannot be used
		// once recycled.
		mTypedArray.recycle();
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
		if (isSelect) {
			tapTv.setTextColor(tvSelectColor);
			if(ivSelect != 0){
				tapIv.setImageResource(ivSelect);
			}
		} else {
			tapTv.setTextColor(tvUnselectColor);
			if(ivUnSelect != 0){
				tapIv.setImageResource(ivUnSelect);
			}
		}
	}
	
	public boolean getSelect(){
		return isSelect;
	}

	

}
