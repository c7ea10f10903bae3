/*
 * Feeds page thumbnails to a TwoWayView, one item per page counted by the MuPDFCore. getView sizes
 * each thumbnail from mPreviewSize, which getPreviewPoint must set before any size or bitmap is
 * applied. It tags the preview with its position and takes a cached PDFPVPageBean from
 * LoadPreviewBmp, or asks it to load one and pass it back with the holder through
 * notificationLoadComplete. That callback finds the view by tag, so a recycled row only gets a
 * bitmap while it still shows that position. The page in currentlyViewing gets a highlighted
 * background.
 */
package com.bratevel.view.mupdf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFCore;
import com.bratevel.handler.mupdf.LoadPreviewBmp;
import com.bratevel.handler.mupdf.PDFPVPageBean;
import com.bratevel.mobileforcamera.reader.R;

public class PDFPreviewPagerAdapter extends BaseAdapter {

	private static final String TAG = PDFPreviewPagerAdapter.class.getSimpleName();

	private Context mContext;
	private MuPDFCore mCore;

	private LayoutInflater inflater;
	private int currentlyViewing;
	private LoadPreviewBmp lbmp;
	private TwoWayView mTwov;

	public PDFPreviewPagerAdapter(Context c, MuPDFCore core, LoadPreviewBmp lbmps, TwoWayView lv) {
		this.mContext = c;
		this.mCore = core;
		this.lbmp = lbmps;
		this.mTwov = lv;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mCore == null ? 0 : mCore.countPages();
	}

	@Override
	public Object getItem(int pPosition) {
		return null;
	}

	@Override
	public long getItemId(int pPosition) {
		return pPosition;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_pdf_preview_pager, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 双页显示时，除首页和中间页外预览宽度加倍
		if (lbmp.getDisplayPages() && position != 0 && position != lbmp.countSinglePages() / 2) {
			if (mPreviewSize != null) {
				holder.preview.setLayoutParams(new LinearLayout.LayoutParams(mPreviewSize.x * 2, mPreviewSize.y));
			}
		} else {
			if (mPreviewSize != null) {
				holder.preview.setLayoutParams(new LinearLayout.LayoutParams(mPreviewSize.x, mPreviewSize.y));
			}
		}
		holder.preview.setTag(position);
		holder.previewPageLinearLayout.setBackgroundColor(Color.TRANSPARENT);
		// Clearing first keeps a recycled row from showing the previous page while the new one
		// loads.
		holder.preview.setPreviewPDFPVBmp(null, null);
		PDFPVPageBean pb = lbmp.getBitmapByIndex(position, false);
		if (pb == null) {
			// The holder goes along so the loader can hand it back to notificationLoadComplete.
			lbmp.loadBmp(position, holder);
		} else if (mPreviewSize != null) {
			notificationLoadComplete(position, pb, holder);
		}
		holder.previewPageNumber.setText(String.valueOf(position + 1));
		if (getCurrentlyViewing() == position) {
			holder.previewPageLinearLayout.setBackgroundColor(mContext.getResources().getColor(
					R.color.thumbnail_selected_background));
		} else {
			holder.previewPageLinearLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	public void notificationLoadComplete(int position, PDFPVPageBean pb, Object obj) {
		if (mPreviewSize != null) {
			ViewHolder holder = (ViewHolder) obj;
			RectF mRtf = getPageRectF(mPreviewSize);
			if (pb.isIslandscape()) {
				// Landscape beans get a rect twice as wide, e.g. 100x140 becomes 200x140.
				mRtf = getPageRectF(mRtf);
			}
			// The tag lookup finds whichever view shows this position right now; the holder is
			// used only if its tag still matches, so results for rows scrolled away are dropped.
			PDFPreviewView pdfv = (PDFPreviewView) mTwov.findViewWithTag(position);
			if (pdfv != null) {
				pdfv.setPreviewPDFPVBmp(pb, mRtf);
			} else if (Integer.valueOf(position).equals(holder.preview.getTag())) {
				holder.preview.setPreviewPDFPVBmp(pb, mRtf);
			}
		}
	}

	private Point mPreviewSize;

	public void getPreviewPoint(Point point) {
		this.mPreviewSize = point;
		Log.e("ViewHolder", "point:  " + mPreviewSize);
	}

	public RectF getPageRectF(RectF size) {
		RectF mRtf = new RectF();
		mRtf.set(0, 0, size.right * 2, size.bottom);
		return mRtf;
	}

	public RectF getPageRectF(Point size) {
		Log.e("ViewHolder", "getPageRectF: " + size);
		RectF mRtf = new RectF();
		mRtf.set(0, 0, size.x, size.y);
		return mRtf;
	}

	public static class ViewHolder {
		public int position = 0;
		public PDFPreviewView preview = null;
		TextView previewPageNumber = null;
		LinearLayout previewPageLinearLayout = null;

		ViewHolder(View convertView) {
			preview = (PDFPreviewView) convertView.findViewById(R.id.preview_pager_bm_pv);
			previewPageNumber = (TextView) convertView.findViewById(R.id.preview_pager_num_tv);
			previewPageLinearLayout = (LinearLayout) convertView.findViewById(R.id.preview_pager_main_ll);
		}

	}

	public int getCurrentlyViewing() {
		return currentlyViewing;
	}

	public void setCurrentlyViewing(int pCurrentlyViewing) {
		currentlyViewing = pCurrentlyViewing;
		// Rebinding the visible rows moves the highlight to the new page.
		notifyDataSetChanged();
	}

	public void loadPreview(int position) {
		// With a null holder the load has no row to fill when it completes.
		lbmp.loadBmp(position, null);
	}

}
