package com.cyrivia.nlcreader.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.models.opac.Exhibition;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.BarcodeHandler;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;
import com.cyrivia.nlcreader.api.ServerConfig;

public class ExhibitionDetailActivity extends NlcReadActivity {
	
	final String TAG = "ExhibitionDetailActivity";
	public static final String NLC_MOVIE_NOTI = "com.m2tek.nlc_movie_notice";

	ArrayList<HashMap<String, Object>> listItem;
	BarcodeHandler barcodeHandler;

	public static Bitmap mBarcodeImage;
	private String title;
	/**
	 * The exhibition's end date as "yyyy-MM-dd", set in onCreate and parsed by yuyue. yuyue must
	 * not run before onCreate has reached that point.
	 */
	private String date;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			title = getIntent().getStringExtra("Title");
			if(!TextUtils.isEmpty(title)){
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				mNotificationManager.cancel(getIntent().getIntExtra("notifId", 0));
				FinalDb db = FinalDb.create(this, true);
				if (db.findAll(Exhibition.class) == null) {
					return;
				}
				List<Exhibition> list = db.findAll(Exhibition.class);
				NlcReaderApplication.mExhibition = null;
				// The loop does not stop at the first match, so if stored titles repeat, the last
				// match wins.
				for(Exhibition mE : list){
					if(mE.title.equals(title)){
						NlcReaderApplication.mExhibition = mE;
					}
				}
			}
		// mExhibition is set either by the title lookup above or before launch. A title that
		// matches no stored exhibition leaves nothing to show, so the screen closes.
		if (NlcReaderApplication.mExhibition == null) {
			finish();
			return;
		}
		// Exhibitions with items get the view button, and the others get the booking button
		// instead; the two are never shown together.
		if(NlcReaderApplication.mExhibition.itemCount > 0){
			((MyQuery)this.aq.id(R.id.guankan)).visible();
			((MyQuery)this.aq.id(R.id.yuyue)).gone();
		}else{
			((MyQuery)this.aq.id(R.id.guankan)).gone();
			((MyQuery)this.aq.id(R.id.yuyue)).visible();
		}
		((MyQuery)this.aq.id(R.id.backbtn)).clicked(this, "goback");
		((MyQuery)this.aq.id(R.id.zhanLanImage)).image(ServerConfig.host()+NlcReaderApplication.mExhibition.coverImage);
		((MyQuery)this.aq.id(R.id.zhanLanName)).text(NlcReaderApplication.mExhibition.getTitle());
		((MyQuery)this.aq.id(R.id.zhanLanTime)).text("展览时间："+
				ActivityUtil.toDateFormat(NlcReaderApplication.mExhibition.beginDate, "yyyyMMddHHmmss", "yyyy-MM-dd")+
				" 至 "+ActivityUtil.toDateFormat(NlcReaderApplication.mExhibition.endDate, "yyyyMMddHHmmss", "yyyy-MM-dd"));
		date = ActivityUtil.toDateFormat(NlcReaderApplication.mExhibition.endDate, "yyyyMMddHHmmss", "yyyy-MM-dd");
		((MyQuery)this.aq.id(R.id.zhanLanDiDian)).text("展览场地："+ NlcReaderApplication.mExhibition.getAddress());
		((MyQuery)this.aq.id(R.id.zhanLanXiangQing)).text(NlcReaderApplication.mExhibition.getDescription());
		((MyQuery)this.aq.id(R.id.zhanLanBianHao)).text("编号：" + NlcReaderApplication.mExhibition.id);
		((MyQuery)((MyQuery)this.aq.id(R.id.shoucang)).visible()).clicked(this, "shoucang");
		((MyQuery)this.aq.id(R.id.guankan)).clicked(this, "guanKan");
		((MyQuery)this.aq.id(R.id.yuyue)).clicked(this, "yuyue");
	}

	/**
	 * Booking is refused only when the end date is before today, compared by year, then month,
	 * then day. For example, an end date in the same year and month but one day earlier is
	 * refused, while an end date equal to today is accepted.
	 */
	public void yuyue() {
		boolean flog = false;
		int year = Integer.parseInt(date.split("-")[0]);//年
		int month = Integer.parseInt(date.split("-")[1]);//月
		// The split on a space drops any time part after the day. Calendar months start at 0,
		// which is why one is added to currentMonth below.
		int day = Integer.parseInt(date.split("-")[2].split(" ")[0].toString());//日
		
		Calendar c = Calendar.getInstance();
		int currentyear = c.get(Calendar.YEAR);//年
		int currentMonth = c.get(Calendar.MONTH)+1;//月
		int currentday = c.get(Calendar.DATE);//日
		
		if(year < currentyear){
			ActivityUtil.alert(ExhibitionDetailActivity.this, "提示", "展览预约已过期，无法预约");
		}else if(year == currentyear && month < currentMonth){
			ActivityUtil.alert(ExhibitionDetailActivity.this, "提示", "展览预约已过期，无法预约");
		}else if(year == currentyear && month == currentMonth && day < currentday){
			ActivityUtil.alert(ExhibitionDetailActivity.this, "提示", "展览预约已过期，无法预约");
		}else{
			FinalDb db = FinalDb.create(ExhibitionDetailActivity.this, true);
			List<Exhibition> isandroidDownLoadList = db
					.findAll(Exhibition.class);
			for(Exhibition exhibition : isandroidDownLoadList){
				if(NlcReaderApplication.mExhibition.title.equals(exhibition.title)){
					flog = true;
				}
			}
			// The title decides whether the exhibition is already stored, so booking a collected
			// exhibition adds no second row.
			if(!flog){
				db.save(NlcReaderApplication.mExhibition);
			}
			ActivityUtil.gotoActivity(ExhibitionDetailActivity.this,
					AlarmdialogActivity.class,NlcReaderApplication.zhanLanAlarm);
		}
	}

	public void guanKan(View view) {
		// The chapter screen reads the title from a static field, which must be set before it is
		// launched.
		ZhanLanZhangJie.title = NlcReaderApplication.mExhibition.title;
		ActivityUtil.gotoActivity(ExhibitionDetailActivity.this, ZhanLanZhangJie.class);
	}

	public void shoucang() {
		if (NlcReaderApplication.mExhibition == null
				|| TextUtils.isEmpty(NlcReaderApplication.mExhibition.title)) {
			ActivityUtil.alert(ExhibitionDetailActivity.this, "提示", "收藏失败!");
			return;
		}
		try{
			FinalDb db = FinalDb.create(this, true);
			List<Exhibition> collectMessagesList = db
					.findAll(Exhibition.class);
			// The stored titles are matched one by one; a match means the exhibition is already
			// collected, and nothing is saved.
			for(int i=0;i<collectMessagesList.size();i++){
				if(NlcReaderApplication.mExhibition.title
						.equals(collectMessagesList.get(i).title)){
					ActivityUtil.alert(ExhibitionDetailActivity.this, "提示", "已收藏!");
					return;	
				}
			}
			db.save(NlcReaderApplication.mExhibition);
			ActivityUtil.showToast(this.aq.getContext(), "收藏成功");
		}catch(Exception e){
			e.printStackTrace();
			ActivityUtil.showToast(this.aq.getContext(), "收藏失败");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_exhibition_detail;
	}
}
