/*
 * Shows the details of one lecture, read from the shared NlcReaderApplication.lectureList, which
 * the list screens set before starting it. When a Title extra is present, it first cancels the
 * notification named by notifId and looks the lecture up by title in the local FinalDb LectureList
 * table. onCreate formats the date into the date field, and yuyue later parses that field back.
 * play opens the video, lectureCollectCallback stores the lecture unless one with the same title
 * is stored, and yuyue checks the date against today before storing it and opening
 * AlarmdialogActivity.
 */
package com.cyrivia.nlcreader.ui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.Exhibition;
import com.cyrivia.nlcreader.models.opac.LectureList;
import com.cyrivia.nlcreader.util.ActivityUtil;

import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalDb;
import com.cyrivia.nlcreader.api.ServerConfig;

@SuppressLint("ParserError")
public class VideoDetailActivity extends NlcReadActivity{
	private String title;
	private String date;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("Title");
		// A missing or empty Title extra skips the lookup.
		if(!TextUtils.isEmpty(title)){
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// notifId defaults to 0, so the notification with id 0 is cancelled when the extra is
			// absent.
			mNotificationManager.cancel(getIntent().getIntExtra("notifId", 0));
			FinalDb db = FinalDb.create(this, true);
			List<Exhibition> exlist = (List<Exhibition>)db.findAll(Exhibition.class);;
			if (exlist == null) {
				return;
			} else {
				List<LectureList> ll=db.findAll(LectureList.class);;
				// Every stored lecture with an equal title replaces the shared one, so the last
				// match wins; with no match the shared lecture set earlier stays.
				for(LectureList lecture:ll){
					if(lecture.title.equals(title)){
						NlcReaderApplication.lectureList = lecture;
					}
				}
			}
		}
		// From here on NlcReaderApplication.lectureList must be non-null: either the caller set it
		// or the title lookup found one.
		RemoteApi.stat(aq, "讲座统计", NlcReaderApplication.lectureList.id, NlcReaderApplication.lectureList.title);
		aq.id(R.id.backbtn).clicked(this, "goback");
		aq.id(R.id.jiangzuoImage).image(ServerConfig.host() + NlcReaderApplication.lectureList.coverImage);
		aq.id(R.id.jiangzuoName).text("标题："+NlcReaderApplication.lectureList.title);
		// Converts the stored timestamp, e.g. "20130512190000" becomes "2013-05-12 (weekday)
		// 19-00-00", with the weekday name in the device locale; yuyue relies on this shape.
		date =ActivityUtil.toDateFormat(NlcReaderApplication.lectureList.date, "yyyyMMddHHmmss", "yyyy-MM-dd (EEE) HH-mm-ss");
		aq.id(R.id.jiangzuoTime).text("讲座时间："+date+"时长："+NlcReaderApplication.lectureList.jiangzuoshichang+"分钟");
		aq.id(R.id.jiangzuoPeople).text("主讲人："+NlcReaderApplication.lectureList.creator);
		aq.id(R.id.jiangzuoBianHao).text("编号："+NlcReaderApplication.lectureList.id);
		aq.id(R.id.jiangzuoInfo).text(NlcReaderApplication.lectureList.description);
		aq.id(R.id.playBtn).clicked(this, "play");
		aq.id(R.id.video_detail_collect).clicked(this, "lectureCollectCallback");
		aq.id(R.id.yuyue).clicked(this, "yuyue");
		
	}
	public void yuyue(){
		FinalDb db = FinalDb.create(this, true);
		// Splitting "2013-05-12 (Sun) 19-00-00" on "-" gives "2013", "05", "12 (Sun) 19", "00",
		// "00"; the time also uses "-", so only the first three parts are read and the day is cut
		// at the first space.
		int year = Integer.parseInt(date.split("-")[0].toString());
		int month = Integer.parseInt(date.split("-")[1].toString());
		String splitday = date.split("-")[2].split(" ")[0].toString();
		int day = Integer.parseInt(date.split("-")[2].split(" ")[0].toString());
		Calendar c = Calendar.getInstance(); 
		int currentyear = c.get(Calendar.YEAR);  
		// Calendar.MONTH is zero-based, hence the +1 to compare with the parsed month.
		int currentMonth = c.get(Calendar.MONTH) + 1;  
		int currentday = c.get(Calendar.DAY_OF_MONTH);  
		// Only year, month and day are compared, so a lecture earlier today still passes; each
		// expired case shows the same alert.
		if ((year < currentyear)) {
			ActivityUtil.alert(this, "提示", "讲座预约已过期，无法预约");
		} else {
			if((year==currentyear) && (month<currentMonth)){
				ActivityUtil.alert(this, "提示", "讲座预约已过期，无法预约");
			}else{
				if((year == currentyear) && (month== currentMonth) && (day <currentday)){
					ActivityUtil.alert(this, "提示", "讲座预约已过期，无法预约");
				}else{
				boolean flog = false;
				List<LectureList> ll = db.findAll(LectureList.class);
				// Stored lectures are matched by title; a match skips the save, so booking twice
				// keeps one row.
				for (LectureList lecturelist1 : ll) {
					if (NlcReaderApplication.lectureList.title
							.equals(lecturelist1.title)) {
						flog = true;
					}
				}
				if (!flog) {
					db.save(NlcReaderApplication.lectureList);
				}
				// The alarm dialog opens whether or not the lecture was newly saved.
				ActivityUtil.gotoActivity(this, AlarmdialogActivity.class, NlcReaderApplication.jianzuoAlarm);
				}
			}
		}
	}
	public void play(View view)
	{
		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(NlcReaderApplication.lectureList.videoUrl.replace("http://", "rtsp://")));
		startActivity(i);
	}
	public void lectureCollectCallback(View view){
		if(NlcReaderApplication.lectureList!=null && !TextUtils.isEmpty(NlcReaderApplication.lectureList.title)){
			try {
				FinalDb db = FinalDb.create(this, true);
				List<LectureList> collectMessagesList = db.findAll(LectureList.class);
				for(int i=0;i<collectMessagesList.size();i++){
					// Any stored lecture with the same title counts as already collected, and the
					// method returns before saving.
					if(NlcReaderApplication.lectureList.title.equals(collectMessagesList.get(i).title)){
						ActivityUtil.alert(this, "提示", "已收藏!");
						return;
					}
				}
				db.save(NlcReaderApplication.lectureList);
				ActivityUtil.showToast(aq.getContext(), "收藏成功");
			} catch (Exception e) {
				e.printStackTrace();
				ActivityUtil.showToast(aq.getContext(), "收藏失败");
			}
		}else{
			ActivityUtil.alert(this, "提示", "收藏失败!");
		}
	}
	@Override
	protected int getLayoutResid() {
		return R.layout.activity_video_detail;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
