package com.bratevel.nlcreader.utils;

import android.os.Handler;
import android.support.v4.view.ViewPager;

/**
 * 轮播图自动翻页：每隔 delay 毫秒翻到下一页，最后一页之后回到第一页
 */
public class ViewPagerScheduler implements Runnable {
	private final ViewPager pager;
	private final Handler handler = new Handler();
	private int count;
	private long delay;

	public ViewPagerScheduler(ViewPager pager) {
		this.pager = pager;
	}

	public void updateCount(int count) {
		this.count = count;
	}

	public void restart(long delay) {
		stop();
		this.delay = delay;
		handler.postDelayed(this, delay);
	}

	public void stop() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (count > 1) {
			pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
		}
		handler.postDelayed(this, delay);
	}
}
