/*
 * Loads images into views with two cache levels: an LruCache keyed by URL in memory, and files
 * named by the MD5 of the URL on disk, with a download on a miss. display and setBackgroundToBlur
 * hand work to a three-thread pool and post results back to the main thread through handler, and
 * both use getBitmap as their synchronous path. The scroll listener sets a pause flag during a
 * fling, and waitIfPaused holds pool tasks until scrolling settles. Until needInit runs,
 * memoryCache is null and nothing is kept in memory.
 */
package com.bratevel.com.common.loadbitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.PreferencesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载:内存缓存(LruCache) + 磁盘缓存(cacheDir/MD5(url)),异步显示到 ImageView,列表快速滑动时暂停加载
 */
public class BitmapLoadUtil {
	private static Context appContext;
	private static String cacheDir;
	private static int defaultResId;
	private static LruCache<String, Bitmap> memoryCache;
	/**
	 * Three worker threads run downloads and blurs, so at most three run at once and further tasks
	 * queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Object pauseLock = new Object();
	/**
	 * Guarded by pauseLock; true while a list flings.
	 */
	private static boolean paused;

	public static void needInit(Context context, String dir, int defaultRes) {
		appContext = context.getApplicationContext();
		cacheDir = dir;
		defaultResId = defaultRes;
		if (memoryCache == null) {
			// The budget is one eighth of the heap limit in bytes, because sizeOf counts each
			// bitmap's byte count; for example, a 256 MB maxMemory gives 32 MB. The null check
			// keeps a second needInit from replacing a cache that already holds bitmaps.
			memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
		}
	}

	private static String getCachePath(String url) {
		// Falls back to ConstantUtil's image folder when needInit has not set a directory; the
		// file name is the MD5 of the URL, so one URL always maps to one file.
		return (cacheDir == null ? ConstantUtil.getImageFloder() : cacheDir) + File.separator + ConstantUtil.getMD5(url);
	}

	public static void display(final ImageView iv, final String url) {
		if (iv == null) return;
		// The tag records the URL the view last asked for; the task checks it before and after
		// loading, so a reused view drops results for its old URL.
		iv.setTag(url);
		Bitmap bmp = TextUtils.isEmpty(url) || memoryCache == null ? null : memoryCache.get(url);
		if (bmp != null) {
			iv.setImageBitmap(bmp);
			return;
		}
		// The placeholder shows while loading, or stays for an empty URL; 0 means none was given,
		// so the previous image stays.
		if (defaultResId != 0) iv.setImageResource(defaultResId);
		if (TextUtils.isEmpty(url)) return;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Blocks while a fling is in progress; an interrupt ends the wait early and
				// loading goes on.
				waitIfPaused();
				// Skips the download if the view was given another URL while the task waited.
				if (!url.equals(iv.getTag())) return;
				final Bitmap b = getBitmap(appContext, url, null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the main thread, because the tag may have changed
						// during the download.
						if (b != null && url.equals(iv.getTag())) iv.setImageBitmap(b);
					}
				});
			}
		});
	}

	private static void waitIfPaused() {
		synchronized (pauseLock) {
			while (paused) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private static void setPaused(boolean p) {
		synchronized (pauseLock) {
			paused = p;
			pauseLock.notifyAll();
		}
	}

	/** 列表快速滑动(fling)时暂停加载图片 */
	public static AbsListView.OnScrollListener getPauseOnScrollListener(AbsListView view) {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView v, int state) {
				// Only the fling state pauses; idle and touch scrolling wake waiting tasks through
				// notifyAll.
				setPaused(state == SCROLL_STATE_FLING);
			}

			@Override
			public void onScroll(AbsListView v, int first, int visible, int total) {
			}
		};
	}

	/** 下载图片到 path,成功返回 path,失败返回 null */
	public static String downLoadImagefromUrl(String url, String path) {
		return ConstantUtil.downLoadImagefromUrl(url, path) ? path : null;
	}

	public static Bitmap getBitmapByFilePath(String path) {
		if (path == null || !new File(path).isFile()) return null;
		return decode(path, null);
	}

	/** 同步取图:内存、磁盘,都没有时下载 */
	public static Bitmap getBitmap(Context context, String url, BitmapFactory.Options opts) {
		if (TextUtils.isEmpty(url)) return null;
		Bitmap bmp = memoryCache == null ? null : memoryCache.get(url);
		if (bmp != null) return bmp;
		String path = getCachePath(url);
		// A disk miss downloads straight into the cache path; success is judged below by looking
		// for the file again, not by the return value.
		if (!new File(path).isFile()) {
			downLoadImagefromUrl(url, path);
		}
		bmp = new File(path).isFile() ? decode(path, opts) : null;
		if (bmp != null && memoryCache != null) memoryCache.put(url, bmp);
		return bmp;
	}

	private static Bitmap decode(String path, BitmapFactory.Options opts) {
		try (FileInputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			// Out of memory empties the memory cache to release bitmaps and reports the decode as
			// failed.
			clearMemoryCache();
			return null;
		}
	}

	/** 左右两页拼成一张 */
	public static Bitmap getBitmap(Bitmap left, Bitmap right) {
		// The result is as wide as both pages and as tall as the taller one. right starts at x
		// equal to left's width, so pages 600 and 640 wide give a 1240-wide bitmap with right at x
		// 600. Space below the shorter page stays transparent.
		int h = Math.max(left.getHeight(), right.getHeight());
		Bitmap bmp = Bitmap.createBitmap(left.getWidth() + right.getWidth(), h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawBitmap(left, 0, 0, null);
		c.drawBitmap(right, left.getWidth(), 0, null);
		return bmp;
	}

	/** 已缓存到磁盘的图片路径,没有时为 null */
	public static String getBitmapLocalPath(Context context, String url) {
		if (TextUtils.isEmpty(url)) return null;
		String path = getCachePath(url);
		return new File(path).isFile() ? path : null;
	}

	/** 以模糊后的图片作为背景 */
	public static void setBackgroundToBlur(final View view, final String url) {
		if (view == null || TextUtils.isEmpty(url)) return;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap src = getBitmap(appContext, url, null);
				if (src == null) return;
				// Scaling each side to one eighth cuts the blur's work by about 64 times; max(1,
				// ...) keeps an image narrower than 8 pixels at least 1 pixel wide.
				final Bitmap blur = blur(Bitmap.createScaledBitmap(src, Math.max(1, src.getWidth() / 8),
						Math.max(1, src.getHeight() / 8), true), 3);
				handler.post(new Runnable() {
					@Override
					public void run() {
						view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), blur));
					}
				});
			}
		});
	}

	/** 简单的盒式模糊 */
	private static Bitmap blur(Bitmap bmp, int r) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] p = new int[w * h], o = new int[w * h];
		bmp.getPixels(p, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int rs = 0, gs = 0, bs = 0, n = 0;
				for (int dy = -r; dy <= r; dy++) {
					for (int dx = -r; dx <= r; dx++) {
						int xx = x + dx, yy = y + dy;
						// Neighbours off the edge are skipped, so n counts only real pixels; with
						// r 3 an inner pixel averages 49 and a corner 16, and n is never 0 because
						// the pixel itself counts.
						if (xx < 0 || yy < 0 || xx >= w || yy >= h) continue;
						int c = p[yy * w + xx];
						rs += (c >> 16) & 0xff;
						gs += (c >> 8) & 0xff;
						bs += c & 0xff;
						n++;
					}
				}
				// Alpha is forced opaque; each channel is the integer mean of its window.
				o[y * w + x] = 0xff000000 | (rs / n) << 16 | (gs / n) << 8 | (bs / n);
			}
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(o, 0, w, 0, 0, w, h);
		return out;
	}

	public static void clearMemoryCache() {
		if (memoryCache != null) memoryCache.evictAll();
	}

	/** 有网络,且设置了仅 WIFI 下载时连的是 WIFI */
	public static boolean isAllowDown(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) return false;
		// With the wifi-only preference off, any connection is allowed; with it on, only a wifi
		// connection is.
		return !PreferencesUtil.getWifiDownload(context) || info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
