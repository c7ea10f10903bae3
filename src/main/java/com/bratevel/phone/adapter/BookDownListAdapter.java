/*
 * Shows offline magazine issues as a list where each row has a download control for the main file
 * and, when the bean's twRead is 1, a second control for its "tw" file. A click on either control
 * runs a per-part state machine in handlerBookItemOnClick. It queues, starts or cancels a
 * FileDownManager task, copies the new state into the bean and the database, and redraws that
 * control. Tasks are keyed by file id, with a "tw" prefix for the second part. Download callbacks
 * (handlerProgressValue, changeStatus, showError) locate the row control by that same key through
 * findViewWithTag, so getView must keep each control's tag equal to its task key. An item leaves
 * the list once every part it has reaches state 2.
 */
package com.bratevel.phone.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.download.FileDownLoad;
import com.bratevel.common.download.FileDownManager;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.bean.OfflineMagBean;
import com.bratevel.phone.bean.OfflineMagSubBean;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.manger.RequstDownManager;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.Log;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.phone.util.ToastUtil;
import com.bratevel.phone.view.itemlist.OfflineItemRelativaLayout;
import com.bratevel.util_library.FileSizeUtil;

import java.util.List;

public class BookDownListAdapter extends OfflineSubBaseAdapter {
	private LoadDataManager lManager;
	private Activity mContext;
	private LayoutInflater inflater;
	private FileDownManager fManager;
	private DBHanlderDao dbDao;
	private TextView emptyTv;
	/**
	 * Backing list, null until setData. getCount treats null as empty. removeItem and
	 * updateListOfflineState change this list in place, and getData hands out the same reference.
	 */
	private List<OfflineMagSubBean> itembeans;
	/**
	 * Used only to look up a row control by its task key; the lookup finds nothing for rows that
	 * are not currently laid out.
	 */
	private ListView swipeview;
	private int normalColor = 0;
	private int lineColor = 0;
	private RequstDownManager dManager;

	public BookDownListAdapter(Activity mContext, FileDownManager fManager,
			DBHanlderDao dbDao, ListView swipeview) {
		lManager = LoadDataManager.getInstance(mContext);
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.fManager = fManager;
		this.dbDao = dbDao;
		this.swipeview = swipeview;
		// Asks for a fresh download URL when a bean has none; used by handlerStateDownNone.
		dManager = new RequstDownManager(lManager);
		initColor();
	}

	/**
	 * Does nothing until setData has supplied the TextView. setBounds is required because
	 * setCompoundDrawables draws a drawable with the bounds it already has.
	 */
	private void handlerEmptyTv(boolean isEmpty) {
		if (emptyTv != null) {
			if (isEmpty) {
				emptyTv.setVisibility(View.VISIBLE);
				Drawable drawable = null;
				boolean ismodel = PreferencesUtil.getReadModel(mContext);
				if (ismodel) {
					drawable = mContext.getResources().getDrawable(
							R.drawable.ic_shelf_empty_black);
				} else {
					drawable = mContext.getResources().getDrawable(
							R.drawable.ic_shelf_empty);
				}
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				emptyTv.setCompoundDrawables(null, drawable, null, null);
			} else {
				emptyTv.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void changeNight() {
		initColor();
		notifyDataSetChanged();
	}

	private void initColor() {
		boolean isNight = PreferencesUtil.getReadModel(mContext);
		if (isNight) {
			lineColor = mContext.getResources().getColor(R.color.gray);
			normalColor = mContext.getResources().getColor(R.color.gray);
		} else {
			lineColor = mContext.getResources().getColor(R.color.gray);
			normalColor = mContext.getResources().getColor(R.color.gray);
		}
	}

	@Override
	public void setData(List<OfflineMagSubBean> itembeans, TextView emptyTv) {
		this.itembeans = itembeans;
		this.emptyTv = emptyTv;
		// The empty view is updated from the new list before the list redraws, so a null or empty
		// list shows the empty message at once.
		handlerEmptyTv(getCount() == 0);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return itembeans == null ? 0 : itembeans.size();
	}

	@Override
	public OfflineMagSubBean getItem(int position) {
		// No bounds or null check; the list only asks for positions below getCount.
		return itembeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolderView holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_offline_item_down,
					null);
			holder = new ListHolderView();
			holder.pdfV = (OfflineItemRelativaLayout) convertView
					.findViewById(R.id.list_offline_down_pdf_rl);
			holder.twV = (OfflineItemRelativaLayout) convertView
					.findViewById(R.id.list_offline_down_tw_rl);
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.list_offline_item_title_tv);
			convertView.setTag(holder);
		} else {
			holder = (ListHolderView) convertView.getTag();
			// A recycled row still carries the keys of the item it showed before. Clearing them
			// stops a late progress callback for that old item from finding and drawing over this
			// row.
			holder.pdfV.setTag(null);
			holder.twV.setTag(null);
		}

		// Hidden first so a recycled row that showed the tw control earlier does not keep it for
		// an item without one.
		holder.twV.setVisibility(View.GONE);

		final OfflineMagSubBean osb = getItem(position);
		if (osb.getTitle().startsWith("看世界")) {
			int visibility = holder.twV.getVisibility();
			Log.debug("visibility::" + visibility);
		}

		int twRead = osb.getTwRead();

		if (twRead == 1) {
			holder.twV.setVisibility(View.VISIBLE);
			holder.twV.handlerView(true);
		}

		holder.titleTv.setTextColor(normalColor);
		// For fileType 1 the issue is appended after a space, e.g. title "A" with issue "5" shows
		// "A 5".
		if (osb.getFileType() == 1) {
			holder.titleTv.setText(osb.getTitle() + " " + osb.getIssue());
		} else {
			holder.titleTv.setText(osb.getTitle());
		}

		// These tags are the exact task keys used by FileDownManager, so findViewWithTag(key) in
		// the callbacks resolves to these controls.
		holder.pdfV.setTag(osb.getFileId());
		holder.twV.setTag("tw" + osb.getFileId());

		// Final copies let the click listeners below capture this row's controls and bean.
		final OfflineItemRelativaLayout pdfV = holder.pdfV;

		holder.pdfV.setReadTvOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handlerBookItemOnClick(pdfV, false, osb);
			}
		});

		final OfflineItemRelativaLayout twV = holder.twV;
		holder.twV.setReadTvOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handlerBookItemOnClick(twV, true, osb);
			}
		});
		int state = osb.getState();
		handlerDataToView(false, state, holder.pdfV, osb);

		// The tw control's state is only drawn when it is visible; otherwise it stays hidden.
		if (twRead == 1) {
			int state_tw = osb.getState_tuwen();
			handlerDataToView(true, state_tw, holder.twV, osb);
		}

		return convertView;
	}

	private boolean isLogin(Context context) {
		return !ConstantUtil.needLogin(context);
	}

	private void handlerBookItemOnClick(OfflineItemRelativaLayout offView,
			boolean isTw, OfflineMagSubBean osb) {

		// Dispatch on the clicked part's state: -1 needs a URL check before downloading, 2 opens
		// the reader, 0 starts the existing task, and any other value (1 or 3) cancels the task
		// back to 0.
		int state = 0;
		if (isTw) {
			state = osb.getState_tuwen();
		} else {
			state = osb.getState();
		}
		String url = "";
		if (state == -1) {
			if (isTw) {
				osb.setState_tuwen(state);
				url = osb.getFile_tuwen();
			} else {
				osb.setState(state);
				url = osb.getUrl();
			}

			// Without a URL, a logged-in user triggers a network lookup that re-enters this method
			// once the URL is stored; otherwise only a login prompt is shown.
			if (RequstDownManager.checkNoUrl(url)) {
				if (isLogin(mContext)) {
					handlerStateDownNone(offView, osb, isTw);
				} else {
					ToastUtil.show(mContext, R.string.please_login_sdk);
				}
			} else {
				if (isTw) {
					FileDownLoad task = new FileDownLoad(mContext, "tw"
							+ osb.getFileId(), osb.getFile_tuwen(),
							osb.getPath_tuwen(), true, 30);
					fManager.addTask(task);
				} else {
					FileDownLoad task = new FileDownLoad(mContext,
							osb.getFileId(), osb.getUrl(), osb.getPath(), true,
							30);
					fManager.addTask(task);
				}

				// 下载未开始时为等待状态
				if (fManager.getStartDown()) {
					// With getStartDown true the new task is shown as 1, otherwise as 3, so the
					// queued task displays as waiting until downloading has begun.
					state = 1;
				} else {
					state = 3;
				}

				if (isTw) {
					osb.setState_tuwen(state);
				} else {
					osb.setState(state);
				}
				handlerDataToView(isTw, state, offView, osb);

				// The new state is persisted so the list keeps it when it is reloaded from the
				// database.
				dbDao.updateOfflineMagSubeanById(osb.getFileId(), state, isTw);
			}

		} else if (state == 2) {
			// 去电子书阅读
			if (isTw) {
				gotoTwRead(osb);
			} else {
				gotoPdfRead(osb);
			}

		} else if (state == 0) {
			// 可以开始下载
			if (fManager.getStartDown()) {
				state = 1;
			} else {
				state = 3;// 等待
			}
			// The database is written before the task starts, so a state callback fired by
			// startTask comes after the stored value.
			dbDao.updateOfflineMagSubeanById(osb.getFileId(), state, isTw);
			if (isTw) {
				osb.setState_tuwen(state);
				fManager.startTask("tw" + osb.getFileId());
			} else {
				osb.setState(state);
				fManager.startTask(osb.getFileId());
			}

			handlerDataToView(isTw, state, offView, osb);

		} else {// 下载中，等待时，暂停下载
			// Cancelling returns the part to 0, which makes the next click take the start branch.
			state = 0;
			if (isTw) {
				osb.setState_tuwen(state);
				fManager.cancelTask("tw" + osb.getFileId());
			} else {
				osb.setState(state);
				fManager.cancelTask(osb.getFileId());
			}
			handlerDataToView(isTw, state, offView, osb);

			dbDao.updateOfflineMagSubeanById(osb.getFileId(), state, isTw);
		}

	}

	private void gotoPdfRead(OfflineMagSubBean osb) {
	}

	private void gotoTwRead(OfflineMagSubBean osb) {
	}

	/**
	 * Progress comes from the bytes already on disk against the expected size, so a paused or
	 * finished part shows real progress even with no task running.
	 */
	private void handlerDataToView(boolean isTw, int state,
			OfflineItemRelativaLayout offview, OfflineMagSubBean osb) {
		int progress = 0;
		String str = "0%";
		if (isTw) {
			progress = getProgressValue(osb.getPath_tuwen(),
					osb.getFileSize_tuwen());
			str = getProgressSizeValue(osb.getPath_tuwen(),
					osb.getFileSize_tuwen());
		} else {
			progress = getProgressValue(osb.getPath(), osb.getFileSize());
			str = getProgressSizeValue(osb.getPath(), osb.getFileSize());
		}
		offview.handlerViewState(isTw, state, progress, str);
	}

	private int getProgressValue(String path, long fileSize) {
		long curr = FileSizeUtil.getFileSizes(path);
		int progress = FileSizeUtil.getProgress(curr, fileSize);
		return progress;
	}

	private String getProgressSizeValue(String path, long fileSize) {
		long curr = FileSizeUtil.getFileSizes(path);
		String pstr = FileSizeUtil.transitionSize(curr, fileSize);
		return pstr;
	}

	static class ListHolderView {
		OfflineItemRelativaLayout pdfV;
		OfflineItemRelativaLayout twV;
		TextView titleTv;
	}

	@Override
	public void removeItem(int position) {
		itembeans.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public void handlerProgressValue(String key, int progress, String pstr,
			int state) {
		// Null when the row is off screen; the update is then dropped, and getView recomputes
		// progress from disk when the row returns.
		OfflineItemRelativaLayout offView = (OfflineItemRelativaLayout) swipeview
				.findViewWithTag(key);
		if (offView != null) {
			offView.setProgress(progress, pstr, state);
		}
	}

	@Override
	public void changeStatus(String key, int state) {
		String s = key;
		// The key is converted back to a bean id by removing "tw", e.g. "tw42" gives "42". replace
		// removes every occurrence of "tw" in the key, not only the prefix.
		boolean isTw = key.startsWith("tw");
		if (isTw) {
			s = key.replace("tw", "");
		}
		OfflineItemRelativaLayout offView = (OfflineItemRelativaLayout) swipeview
				.findViewWithTag(key);
		if (offView != null) {
			handlerDataToView(isTw, state, offView, getOfflineBean(s));
		}
		// The bean is updated even when the row is not visible, so the next getView draws the new
		// state.
		updateListOfflineState(s, state, isTw);

	}

	@Override
	public void showError(String key, String tsize) {
		String s = key;
		boolean isTw = key.startsWith("tw");
		if (isTw) {
			s = key.replace("tw", "");
		}
		OfflineItemRelativaLayout offView = (OfflineItemRelativaLayout) swipeview
				.findViewWithTag(key);
		if (offView != null) {
			OfflineMagSubBean osb = getOfflineBean(s);
			// On error the part is shown and stored as 0, so the user can start it again.
			handlerDataToView(isTw, 0, offView, osb);
		}
		updateListOfflineState(s, 0, isTw);
	}

	/**
	 * Finds the first bean whose file id equals key. It sets the state of the part named by isTw,
	 * then removes the item when the download is complete. The loop stops right after the match,
	 * so removing the bean never continues iterating over the modified list.
	 */
	public void updateListOfflineState(String key, int state, boolean isTw) {
		if (itembeans != null) {
			for (OfflineMagSubBean osb : itembeans) {
				if (osb.getFileId().equals(key)) {
					if (isTw) {
						osb.setState_tuwen(state);
						// A finished tw part only removes the item if the main part is also at 2.
						if (state == 2
								&& osb.getState() == 2) {
							if (itembeans.contains(osb)) {
								itembeans.remove(osb);
								this.notifyDataSetChanged();
							}
						}
					} else {
						osb.setState(state);
						if (state == 2) {
							// && binds tighter than ||. Removal happens when the tw part exists
							// and is finished, or when there is no tw part at all. For example,
							// twRead 0 removes the item as soon as the main part reaches 2.
							if (osb.getTwRead() == 1
									&& osb.getState_tuwen() == 2
									|| osb.getTwRead() != 1) {
								if (itembeans.remove(osb)) {
									itembeans.remove(osb);
									this.notifyDataSetChanged();
								}

							}
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Linear search by file id; returns null when the list is null or no bean matches.
	 */
	public OfflineMagSubBean getOfflineBean(String key) {
		if (itembeans != null) {
			for (OfflineMagSubBean osb : itembeans) {
				if (osb.getFileId().equals(key)) {
					return osb;
				}
			}
		}
		return null;
	}

	/***
	 * 根据ID重新请求网络获取路径
	 * 
	 * @param offView
	 * @param osb
	 * @param isTw
	 */
	private void handlerStateDownNone(final OfflineItemRelativaLayout offView,
			final OfflineMagSubBean osb, final boolean isTw) {
		// On success the new URL and size are stored and persisted, then handlerBookItemOnClick
		// runs again. The bean is still at state -1 but now has a URL, so that call queues the
		// download.
		if (isTw) {
			dManager.loadDownUrl(osb.getFileId(), osb.getFileType(),
					new RequstDownManager.IRequstDownManager() {

						@Override
						public void onPreLoad() {
						}

						@Override
						public void onPostLoad(OfflineMagBean result) {
							if (result != null && result.omsbean != null
									&& !RequstDownManager
											.checkNoUrl(result.omsbean
													.getFile_tuwen())) {
								osb.setFile_tuwen(result.omsbean
										.getFile_tuwen());
								osb.setFileSize_tuwen(result.omsbean
										.getFileSize_tuwen());
								dbDao.updateOfflineMagSubBean(osb, true);
								handlerBookItemOnClick(offView, true, osb);
							} else {
								ToastUtil.show(
										mContext,
										mContext.getResources().getString(
												R.string.down_load_notw));
								// When no tw file exists, twRead becomes 0. The redraw then hides
								// the tw control and lets the main part alone decide removal.
								osb.setTwRead(0);
								notifyDataSetChanged();
								dbDao.updateOfflineMagSubBean(osb, true);
							}
						}
					});
		} else {
			dManager.loadDownUrl(osb.getFileId(), osb.getFileType(),
					new RequstDownManager.IRequstDownManager() {

						@Override
						public void onPreLoad() {
						}

						@Override
						public void onPostLoad(OfflineMagBean result) {
							if (result != null && result.omsbean != null
									&& !RequstDownManager
											.checkNoUrl(result.omsbean.getUrl())) {
								osb.setUrl(result.omsbean.getUrl());
								osb.setFileSize(result.omsbean.getFileSize());
								dbDao.updateOfflineMagSubBean(osb, false);
								handlerBookItemOnClick(offView, false, osb);
							} else {
								ToastUtil.show(
										mContext,
										mContext.getResources().getString(
												R.string.down_error_url));
							}
						}
					});
		}
	}

	/**
	 * Returns the live list, so changes made by the caller affect this adapter.
	 */
	public List<OfflineMagSubBean> getData() {
		return itembeans;
	}

}
