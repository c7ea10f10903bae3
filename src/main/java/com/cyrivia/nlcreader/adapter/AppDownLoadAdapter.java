/*
 * Lists downloadable apps and gives each row one button whose look and click handler depend on the
 * row's state: downloading, installed, downloaded but not installed, or not yet fetched (download
 * or open-link). getView decides the state from the field i, the application's list of installed
 * apps and the download records kept in the FinalDb table. checkDownload either marks a row as
 * downloading, fetches the APK into external storage and records its local path in the database,
 * or opens a link page; inStall hands a stored APK path to the system installer. Each click
 * handler reads the row's position, type and url or path from the button tags set in getView.
 */
package com.cyrivia.nlcreader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.models.opac.AppDownLoadItems;
import com.cyrivia.nlcreader.ui.AppInfo;
import com.cyrivia.nlcreader.ui.MinuteNewsMessageActivity;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import com.cyrivia.nlcreader.api.ServerConfig;

public class AppDownLoadAdapter extends BaseAdapter {
	private Context context;
	private List<AppDownLoadItems> list;
	private int resId;
	private Activity activity;
	private MyQuery aq;
	private MyQuery aq1;
	private FinalDb db;
	File target;
	/**
	 * Position of the row whose download is running, or -1 when none; getView draws that row with
	 * the downloading background, and checkDownload resets it to -1 when the download ends, fails
	 * or is not started.
	 */
	private int i = -1;
	private String pageName = "com.yizhidu";

	public AppDownLoadAdapter(MyQuery aq, Context context, int resId,
			List<AppDownLoadItems> allApp, Activity activity) {
		super();
		this.context = context;
		this.list = allApp;
		this.resId = resId;
		this.activity = activity;
		this.aq = aq;
		db = FinalDb.create(context, true);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * 先判断当前项是否正在下载，再与app下载表中的记录比较
	 */

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		// A new row is inflated on every call and convertView is never reused, so the tags and
		// click handlers below always start from a fresh view.
		View view = LayoutInflater.from(context).inflate(resId, null); // 加载布局
		ArrayList<AppInfo> appList = ((NlcReaderApplication) context
				.getApplicationContext()).appList;
		// 从数据库中把所有的数据都取出来
		List<AppDownLoadItems> appDownLoadList = db
				.findAll(AppDownLoadItems.class);
		aq1 = new MyQuery(view);
		aq1.id(R.id.appImage).image(
				ServerConfig.host() + list.get(position).appImage);
		if (position == i) {
			aq1.id(R.id.btn_yingyong).background(R.drawable.downloading)
					.tag(R.id.tag_third, position)
					.tag(R.id.tag_first, list.get(position).type)
					.tag(R.id.tag_second, list.get(position).url)
					.clicked(this, "checkDownload");
		} else {
			if (appDownLoadList.size() > 0) {
				// Each record checked before the one with a matching title sets the button up for
				// download or link; a title match then overrides that and ends the loop, so a row
				// with no matching record ends in the download or link state.
				for (int j = 0; j < appDownLoadList.size(); j++) {
					if (list.get(position).title.equals(appDownLoadList.get(j).title)) {// 当前的列表和数据库中的每一个进行比较
						boolean flog = false;
						for (AppInfo appinfo : appList) {
							// An empty package name stops the search with flog still false, so
							// such an app is shown as installable rather than installed.
							if (ActivityUtil.isEmpty(list.get(position).packageName)) {
								break;
							}
							if (list.get(position).packageName.equals(appinfo.packageName)) {
								flog = true;
								break;
							}
						}
						if (flog) {
							aq1.id(R.id.btn_yingyong).background(R.drawable.yianzhuang);
							aq1.id(R.id.btn_yingyong).clicked(this, "");
							break;
						} else {
							// 列表显示可以安装的并获得返回本地的全路径
							aq1.id(R.id.btn_yingyong).background(R.drawable.anzhuang2).tag(R.id.tag_third, position).tag(R.id.tag_first, list.get(position).type).tag(R.id.tag_second, appDownLoadList.get(j).getNativePath()).clicked(this, "inStall");
							break;
						}
					} else {
						if ("link".equals(list.get(position).type)) {
							aq1.id(R.id.btn_yingyong).background(
									R.drawable.open_link);
						} else {
							aq1.id(R.id.btn_yingyong).background(
									R.drawable.download);
						}

						aq1.id(R.id.btn_yingyong)
								.tag(R.id.tag_third, position)
								.tag(R.id.tag_first, list.get(position).type)
								.tag(R.id.tag_second, list.get(position).url)
								.clicked(this, "checkDownload");
					}

				}
			} else {
				if ("link".equals(list.get(position).type)) {
					aq1.id(R.id.btn_yingyong).background(
							R.drawable.open_link);
				} else {
					aq1.id(R.id.btn_yingyong).background(R.drawable.download);
				}

				aq1.id(R.id.btn_yingyong).tag(R.id.tag_third, position)
						.tag(R.id.tag_first, list.get(position).type)
						.tag(R.id.tag_second, list.get(position).url)
						.clicked(this, "checkDownload");
			}
		}
		aq1.id(R.id.tv_yingyong).text(list.get(position).title);
		aq1.id(R.id.tvAppinfo).text(list.get(position).description);
		aq1.id(R.id.type).text(list.get(position).type);
		aq1.id(R.id.url).text(list.get(position).url);
		return view;
	}

	@SuppressWarnings("deprecation")
	public void checkDownload(View view) {
		String type = (String) view.getTag(R.id.tag_first);
		String url = (String) view.getTag(R.id.tag_second);
		// Records the clicked row before refreshing so getView redraws it with the downloading
		// background while the request runs.
		i = (Integer) view.getTag(R.id.tag_third);
		notifyDataSetChanged();
		if (type.equals("download")) {
			String Urldown = (String) url;
			if (Urldown != null && !Urldown.equals("")) {
				if (!ActivityUtil.isNetworkAvailable()) {
					ActivityUtil.showToast(aq.getContext(), "网络异常！请检查网络");
					i = -1;
					return;
				}

				File ext = Environment.getExternalStorageDirectory();
				// The file is saved as app/<title>.apk under external storage; this same path is
				// what the callback stores as nativePath.
				target = new File(ext, "app/" + list.get(i).title + ".apk");
				// 点下载的时候 进度条使用
				aq.progress(ActivityUtil.createProgressDialog(activity, "程序下载", "请稍等....")).download(Urldown, target,
						new AjaxCallback<File>() {

							@Override
							public void callback(String url, File file,AjaxStatus status) {
								if (file != null) {
									try {
										// 在数据库中存入file的路径，表字段nativePath
										AppDownLoadItems adl = list.get(i);
										adl.setNativePath(target.getAbsolutePath());

										List<AppDownLoadItems> appDownLoadList = db.findAll(AppDownLoadItems.class);
										// Saves the record only when no stored record shares its
										// title; for a repeat download only the in-memory item
										// gets the new path.
										if (appDownLoadList.size() > 0) {
											int index = 0;
											for (AppDownLoadItems adli : appDownLoadList) {
												if (adl.title
														.equals(adli.title)) {
													index++;
												}

											}
											if (index == 0) {
												db.save(adl);
											}
										} else {
											db.save(adl);
										}
										ActivityUtil
												.showToast(aq.getContext(), "下载完成");
									} catch (Exception e) {
										e.printStackTrace();
										ActivityUtil.showToast(aq.getContext(),
												"保存本地出错");
									}

									i = -1;
									notifyDataSetChanged();
								} else {
									i = -1;
									notifyDataSetChanged();
									if (!ActivityUtil.isNetworkAvailable()) {
										ActivityUtil.showToast(
												aq.getContext(), "网络异常！请检查网络");// 你的网络异常了
									} else {
										ActivityUtil.showToast(aq.getContext(),
												"下载出错");
									}
								} // end else
							}// end callback
						});// end ajax
			} else {
				i = -1;
			}
		} else if (!type.equals("link")) {
			i = -1;
		}
		// A link row skips the download branch, clears i and opens the url in
		// MinuteNewsMessageActivity; the new-task flag is needed because the intent is started
		// from a plain Context.
		if (type.equals("link")) {
			i = -1;
			NlcReaderApplication.webMark = "link";
			Intent in = new Intent(context, MinuteNewsMessageActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.putExtra("url", url);
			context.startActivity(in);
		}

	}

	/**
	 * Builds an install intent for the APK at the path that checkDownload's callback stored, and
	 * starts it from the application-wide context, hence the new-task flag.
	 */
	public void inStall(View view) {
		target = new File((String) view.getTag(R.id.tag_second));
		int index = (Integer) view.getTag(R.id.tag_third);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(target),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AQUtility.getContext().startActivity(intent);
	}
}
