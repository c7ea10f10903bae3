/*
 * Binds offline magazine entries to bookshelf rows and drives their two downloads, a PDF edition
 * and a picture-text edition, from row clicks. A click reads that edition's state value and then
 * does one of four things: fetches a missing URL through the request manager, queues or restarts a
 * task in the shared download manager, cancels it, or opens the reader. Each change is written
 * into both the bean and the database. Download callbacks come back through flushProgress,
 * changeStatus and loadError, keyed by the file id for the PDF edition and by "tw" plus the file
 * id for picture-text, and they reach the visible row through its file-id tag. Edit mode adds a
 * checkbox to each row, and ticking it fills selectData.
 */
package com.bratevel.phone.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.download.FileDownLoad;
import com.bratevel.common.download.FileDownManager;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.bean.OfflineMagBean;
import com.bratevel.phone.bean.OfflineMagSubBean;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.manger.RequstDownManager;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.OpenTargetActivityUtils;
import com.bratevel.phone.util.ToastUtil;
import com.bratevel.phone.view.itemlist.BookSeflItemLayout;

import java.util.LinkedList;
import java.util.List;

public class BookseflAdapter extends RootAdapter<OfflineMagSubBean> {
	private Drawable downloadTag;
	private DBHanlderDao dbDao;
	private FileDownManager fManager;
	private RequstDownManager dManager;
	/**
	 * Used only for findViewWithTag lookups of a visible row by file id; rows scrolled off screen
	 * are not found, so updates for them change only the data.
	 */
	private ListView bookselfLv;
	/**
	 * When true, getView shows each row's checkbox and reflects its membership in selectData;
	 * turning it off clears the selection.
	 */
	private boolean isEdit;
	/**
	 * Holds the items ticked in edit mode; contains and remove rely on the bean's equals. It is
	 * cleared on setData and when edit mode ends, so selected beans from an old list are not kept.
	 */
	public LinkedList<OfflineMagSubBean> selectData = new LinkedList<OfflineMagSubBean>();

	public BookseflAdapter(Context context, ListView lv) {
		super(context);
		downloadTag = context.getResources().getDrawable(
				R.drawable.bookself_download_tag);
		// Bounds are set from the minimum size so the drawable can be drawn without a further
		// setBounds call.
		downloadTag.setBounds(0, 0, downloadTag.getMinimumWidth(),
				downloadTag.getMinimumHeight());
		fManager = FileDownManager.getInstance();
		this.bookselfLv = lv;
		dbDao = DBHanlderDao.getInstance(mContext);
		dManager = new RequstDownManager(LoadDataManager.getInstance(mContext));
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		if (!isEdit) {
			selectData.clear();
		}
		notifyDataSetChanged();
	}

	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * Swaps the DAO used by every later state update and read-time write; beans already in the
	 * list are not reloaded.
	 */
	public void changeDbFile(DBHanlderDao dbDao) {
		this.dbDao = dbDao;
	};

	public void setData(List<OfflineMagSubBean> list) {
		super.setData(list);
		// The selection refers to beans of the old list, so it is dropped, and the popup hook is
		// then told nothing is selected.
		selectData.clear();
		// reset
		showDeleteMovePopW(false);
	}

	/**
	 * 刷新
	 */
	public void notifyDataSetChanged() {
		// Every refresh reports the selection state again, so setEdit(false), which clears
		// selectData, also reports the popup as hidden.
		super.notifyDataSetChanged();
		// show or Hide the delete&move popWindow
		showDeleteMovePopW(!selectData.isEmpty());
	}

	/**
	 * Does nothing in this class; it receives false from setData and, after each refresh or
	 * checkbox click, whether selectData is non-empty.
	 */
	public void showDeleteMovePopW(boolean isShow) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// A recycled row takes its holder back from the tag, so every field below must be rebound
		// for the new position.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.item_bookself, null);
			holderView.itemIv = (ImageView) convertView
					.findViewById(R.id.item_iv);
			holderView.titleTv = (TextView) convertView
					.findViewById(R.id.item_title_tv);
			holderView.downloadItem = (BookSeflItemLayout) convertView
					.findViewById(R.id.item_download_lo);
			holderView.checkboxIv = (ImageView) convertView
					.findViewById(R.id.item_checkbox_iv);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		OfflineMagSubBean item = getItem(position);
		BitmapLoadUtil.display(holderView.itemIv, item.getThumbnailURL());
		holderView.titleTv.setText(item.getTitle());
		holderView.downloadItem.setData(item);
		// The row is tagged with the file id so flushProgress and updateListOfflineState can find
		// it; picture-text keys drop their "tw" prefix to match this tag.
		holderView.downloadItem.setTag(item.getFileId());
		// New listeners are made on each bind because a recycled row must act on the bean at its
		// current position, not the one it was first built for.
		holderView.itemIv.setOnClickListener(new ItemClick(position));
		holderView.titleTv.setOnClickListener(new ItemClick(position));
		holderView.downloadItem.setOnClickListener(new ItemClick(position));
		holderView.checkboxIv.setOnClickListener(new ItemClick(position));
		if (isEdit) {
			holderView.checkboxIv.setSelected(selectData.contains(item));
			holderView.checkboxIv.setVisibility(View.VISIBLE);
		} else {
			holderView.checkboxIv.setVisibility(View.GONE);
		}
		return convertView;
	}

	private boolean isLogin(Context context) {
		return !ConstantUtil.needLogin(context);
	};

	// 处理图文
	private void handlerTwOnclick(View v, OfflineMagSubBean itemTw) {
		// Works through the picture-text states. The task is keyed "tw" plus file id, and the DAO
		// flag is true. At -1 without a URL it asks the server for one if logged in, and at -1
		// with a URL it queues a new task. At 0 it restarts the task, and at 1 or 3 it cancels it
		// and goes to 0. Any other value opens the reader and stamps the read time.
		ImageView iv = (ImageView) v.findViewById(R.id.item_twdownload_iv);
		if (itemTw.getState_tuwen() == -1) {
			if (RequstDownManager.checkNoUrl(itemTw.getFile_tuwen())) {
				if (isLogin(mContext)) {
					handlerStateDownNone(v, itemTw, true);
				} else {
					ToastUtil.show(mContext, R.string.please_login_sdk);
				}
			} else {
				iv.setImageResource(R.drawable.transparent);
				// The new state is 1 when fManager.getStartDown() is true and 3 otherwise; a later
				// click at either value cancels the task.
				int state = fManager.getStartDown() ? 1 : 3;
				itemTw.setState_tuwen(state);
				// The "tw" prefix keeps the picture-text and PDF downloads of one file id as
				// separate tasks.
				FileDownLoad task = new FileDownLoad(getContext(), "tw"
						+ itemTw.getFileId(), itemTw.getFile_tuwen(),
						itemTw.getPath_tuwen(), true, 30);
				dbDao.updateOfflineMagSubeanById(itemTw.getFileId(), state, true);
				fManager.addTask(task);
				BookSeflItemLayout itemDownload = (BookSeflItemLayout) bookselfLv
						.findViewWithTag(itemTw.getFileId());
				if (itemDownload != null) {
					// Resets the visible row's picture-text progress to zero at once, before any
					// progress callback arrives.
					itemDownload.setProgress("", 0, true);
				}
			}
		} else if (itemTw.getState_tuwen() == 0) {
			iv.setImageResource(R.drawable.transparent);
			int state = fManager.getStartDown() ? 1 : 3;
			itemTw.setState_tuwen(state);
			dbDao.updateOfflineMagSubeanById(itemTw.getFileId(), state, true);
			fManager.startTask("tw" + itemTw.getFileId());

		} else if (itemTw.getState_tuwen() == 1) {
			iv.setImageResource(R.drawable.download_pause);
			itemTw.setState_tuwen(0);
			fManager.cancelTask("tw" + itemTw.getFileId());
			dbDao.updateOfflineMagSubeanById(itemTw.getFileId(), 0, true);
		} else if (itemTw.getState_tuwen() == 3) {
			iv.setImageResource(R.drawable.download_pause);
			itemTw.setState_tuwen(0);
			dbDao.updateOfflineMagSubeanById(itemTw.getFileId(), 0, true);
			fManager.cancelTask("tw" + itemTw.getFileId());
		} else {
			// Any other state value opens the offline reader and stores the current time in
			// milliseconds, as a string, as the read time.
			OpenTargetActivityUtils.openJXOffLineSweepReaderActivity(mContext,
					itemTw.getFileId());
			dbDao.updateReadTime(itemTw.getFileId(), System.currentTimeMillis()
					+ "");
		}
	}

	// 处理PDF版
	private void handlerYbOnclick(View v, OfflineMagSubBean item) {
		// Same transitions as handlerTwOnclick, but for the PDF edition: the task id is the bare
		// file id, the DAO flag is false, and the last branch opens the PDF reader.
		ImageView iv = (ImageView) v.findViewById(R.id.item_download_iv);
		if (item.getState() == -1) {
			if (RequstDownManager.checkNoUrl(item.getUrl())) {
				if (isLogin(mContext)) {
					handlerStateDownNone(v, item, false);
				} else {
					ToastUtil.show(mContext, R.string.please_login_sdk);
				}
			} else {
				iv.setImageResource(R.drawable.transparent);
				int state = fManager.getStartDown() ? 1 : 3;
				item.setState(state);
				FileDownLoad task = new FileDownLoad(getContext(),
						item.getFileId(), item.getUrl(), item.getPath(), true,
						30);
				dbDao.updateOfflineMagSubeanById(item.getFileId(), state, false);
				fManager.addTask(task);
				BookSeflItemLayout itemDownload = (BookSeflItemLayout) bookselfLv
						.findViewWithTag(item.getFileId());
				if (itemDownload != null) {
					itemDownload.setProgress("", 0, false);
				}
			}
		} else if (item.getState() == 0) {
			iv.setImageResource(R.drawable.transparent);
			int state = fManager.getStartDown() ? 1 : 3;
			item.setState(state);
			dbDao.updateOfflineMagSubeanById(item.getFileId(), state, false);
			fManager.startTask(item.getFileId());
		} else if (item.getState() == 1) {
			iv.setImageResource(R.drawable.download_pause);
			item.setState(0);
			fManager.cancelTask(item.getFileId());
			dbDao.updateOfflineMagSubeanById(item.getFileId(), 0, false);
		} else if (item.getState() == 3) {
			iv.setImageResource(R.drawable.download_pause);
			item.setState(0);
			dbDao.updateOfflineMagSubeanById(item.getFileId(), 0, false);
			fManager.cancelTask(item.getFileId());
		} else {
			OpenTargetActivityUtils.openReaderPdfActivity(getContext(),
					item.getFileId(), item.getTitle(), item.getPath(),
					item.getThumbnailURL());
			dbDao.updateReadTime(item.getFileId(), System.currentTimeMillis()
					+ "");
		}
	}

	// 更新进度条
	public void flushProgress(String key, int progress, String tsize) {
		// Strips "tw" from the key to find the row, then tells the row which edition the progress
		// belongs to from whether the key started with "tw". For example, key "tw42" updates the
		// picture-text bar of the row tagged "42".
		BookSeflItemLayout itemDownload = (BookSeflItemLayout) bookselfLv
				.findViewWithTag(key.replace("tw", ""));
		if (itemDownload != null) {
			itemDownload.setProgress("", progress, key.startsWith("tw"));
		}
	}

	/**
	 * 更新状态
	 * */
	public void changeStatus(String key, int downloadSuccessed) {
		// 刷数据源
		updateListOfflineState(key, downloadSuccessed);
	}

	/**
	 * 下载失败
	 * */
	public void loadError(String key) {
		// A failure sets the matching edition back to state 0, the same value a pause click
		// leaves.
		updateListOfflineState(key, 0);
	}

	/**
	 * 刷数据源
	 * 
	 * @param key
	 * @param downloadSuccessed
	 */
	public void updateListOfflineState(String key, int downloadSuccessed) {
		// A bare file id sets the PDF state and "tw" plus file id sets the picture-text state. The
		// loop stops at the first match, and an unknown key changes nothing. Only the bean and the
		// visible row are updated here, not the database.
		BookSeflItemLayout itemDownload = (BookSeflItemLayout) bookselfLv
				.findViewWithTag(key.replace("tw", ""));
		for (OfflineMagSubBean osb : getData()) {
			if (osb.getFileId().equals(key)) {
				osb.setState(downloadSuccessed);
				if (itemDownload != null) {
					itemDownload.changeStatus(osb, false);
				}
				break;
			} else if (("tw" + osb.getFileId()).equals(key)) {
				osb.setState_tuwen(downloadSuccessed);
				if (itemDownload != null) {
					itemDownload.changeStatus(osb, true);
				}
				break;
			}
		}
	}

	private void handlerStateDownNone(final View v, final OfflineMagSubBean osb,
			boolean isTw) {
		// Fetches the edition's URL. On success it stores the URL and size on the bean and in the
		// database, then calls the click handler again. The state is still -1 and the URL is now
		// present, so that second call queues the download.
		if (isTw) {
			dManager.loadDownUrl(osb.getFileId(), osb.getFileType(),
					new RequstDownManager.IRequstDownManager() {
						@Override
						public void onPreLoad() {
						}

						@Override
						public void onPostLoad(OfflineMagBean result) {
							if (result != null && result.omsbean != null
									&& !RequstDownManager.checkNoUrl(result.omsbean
											.getFile_tuwen())) {
								osb.setFile_tuwen(result.omsbean
										.getFile_tuwen());
								osb.setFileSize_tuwen(result.omsbean
										.getFileSize_tuwen());
								dbDao.updateOfflineMagSubBean(osb, true);
								handlerTwOnclick(v, osb);
							} else {
								ToastUtil.show(mContext, mContext
										.getResources().getString(
												R.string.down_load_notw));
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
									&& !RequstDownManager.checkNoUrl(result.omsbean.getUrl())) {
								osb.setUrl(result.omsbean.getUrl());
								osb.setFileSize(result.omsbean.getFileSize());
								dbDao.updateOfflineMagSubBean(osb, false);
								handlerYbOnclick(v, osb);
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

	class HolderView {
		// 图片
		ImageView itemIv;
		// 标题
		TextView titleTv;

		BookSeflItemLayout downloadItem;

		ImageView checkboxIv;
	}

	private class ItemClick implements View.OnClickListener {
		OfflineMagSubBean item;

		/**
		 * The bean is taken at construction, so a click acts on the item that was bound when the
		 * listener was set.
		 */
		public ItemClick(int position) {
			item = getItem(position);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Checkbox clicks toggle membership and set the view's selected state directly, then
			// report whether any selection remains, without a full refresh.
			if (id == R.id.item_checkbox_iv) {
				if (selectData.contains(item)) {
					selectData.remove(item);
					v.setSelected(false);
				} else {
					selectData.add(item);
					v.setSelected(true);
				}
				showDeleteMovePopW(!selectData.isEmpty());
			} else if (id == R.id.item_yb_layout) {
				handlerYbOnclick(v, item);
			} else if (id == R.id.item_tw_layout) {
				handlerTwOnclick(v, item);
			} else {
				// Cover and title clicks open the PDF reader only at state 2; in any other state
				// they do nothing.
				if (id == R.id.item_iv || id == R.id.item_title_tv) {
					// 已下载完成时直接打开阅读
					if (item.getState() == 2) {
						OpenTargetActivityUtils.openReaderPdfActivity(
								getContext(), item.getFileId(),
								item.getTitle(), item.getPath(),
								item.getThumbnailURL());
						dbDao.updateReadTime(item.getFileId(),
								System.currentTimeMillis() + "");
					}
				}
			}
		}

	}
}
