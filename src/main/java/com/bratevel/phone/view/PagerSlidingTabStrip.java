/*
 * Shows a horizontally scrollable row of text tabs, one per ViewPager page. A thin underline runs
 * under the full row, and a coloured indicator marks the current tab. setViewPager registers a
 * page-change listener and builds the tabs through notifyDataSetChanged. While the pager scrolls,
 * the listener stores the position and offset, scrolls the strip and redraws. onDraw then slides
 * the indicator between the current tab and the next one by that offset. When a page is selected,
 * the titles are recoloured and the optional PageSelected callback is notified. Colours, sizes and
 * tab expansion come from XML attributes, falling back to the defaults in the fields and the
 * constructor.
 */
package com.bratevel.phone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevel.mobileforcamera.reader.R;

/** ViewPager 上方的标签条：每页一个标题，下划线指示当前页并随滑动移动。 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	public interface PageSelected {
		void onPageSelected(int position);
	}

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private PageSelected pageSelected;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int currentPosition;
	private float currentOffset;
	private int indicatorColor = 0xFFE03C3C, underlineColor = 0x1A000000;
	private int textColor = 0xFF666666, selectTextColor = 0xFFE03C3C;
	private int indicatorHeight, underlineHeight, tabPadding, textSize;
	private boolean shouldExpand = true;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets the tab container stretch to the strip's width, so that equal-weight tabs fill it.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// HorizontalScrollView skips onDraw by default, and the underline and indicator are drawn
		// there.
		setWillNotDraw(false);
		indicatorHeight = dp(3);
		underlineHeight = dp(1);
		tabPadding = dp(16);
		// The default text size is 15sp, converted to pixels. setTextSize later applies it as
		// COMPLEX_UNIT_PX.
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
		textColor = a.getColor(R.styleable.PagerSlidingTabStrip_tabTextColor, textColor);
		selectTextColor = a.getColor(R.styleable.PagerSlidingTabStrip_selectTextColor, selectTextColor);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
		tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPadding);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
		textSize = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabTextSize, textSize);
		a.recycle();
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private int dp(int v) {
		// Rounds to the nearest pixel. For example, 3dp at density 1.5 gives 4.5 + 0.5, truncated
		// to 5.
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setPageSelected(PageSelected pageSelected) {
		this.pageSelected = pageSelected;
	}

	/**
	 * Must be called before notifyDataSetChanged, which reads pager without a null check.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				currentPosition = position;
				currentOffset = offset;
				View tab = tabsContainer.getChildAt(position);
				if (tab != null) {
					// Scrolls the strip so that the indicator's current position sits about a
					// third of the strip's width from its left edge.
					smoothScrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - getWidth() / 3, 0);
				}
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				updateTextColors(position);
				if (pageSelected != null) {
					pageSelected.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		// A pager without an adapter produces no tabs.
		int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// With shouldExpand, each tab has width 0 and weight 1, so the tabs share the width
			// equally. Otherwise each tab wraps its title.
			tabsContainer.addView(tab, shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Resets the indicator to the pager's current page with no partial offset.
		currentPosition = pager.getCurrentItem();
		currentOffset = 0;
		updateTextColors(currentPosition);
		invalidate();
	}

	private void updateTextColors(int selected) {
		// The cast holds because notifyDataSetChanged only adds TextViews to the container.
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? selectTextColor : textColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getHeight();
		paint.setColor(underlineColor);
		// The underline spans the container's width, which can be wider than the visible strip.
		canvas.drawRect(0, h - underlineHeight, tabsContainer.getWidth(), h, paint);
		View tab = tabsContainer.getChildAt(currentPosition);
		// With no tab at this position, for example before any tabs exist, only the underline is
		// drawn.
		if (tab == null) {
			return;
		}
		float left = tab.getLeft(), right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		// The indicator edges are interpolated linearly toward the next tab. For example, offset
		// 0.25 between tabs whose left edges are 0 and 200 puts the left edge at 50.
		if (next != null && currentOffset > 0f) {
			left += currentOffset * (next.getLeft() - left);
			right += currentOffset * (next.getRight() - right);
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, h - indicatorHeight, right, h, paint);
	}
}
