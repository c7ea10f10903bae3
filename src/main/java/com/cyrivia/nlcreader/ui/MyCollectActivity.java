/*
 * Shows one of three locally saved collections, chosen by the param extra: OPAC records, lectures
 * or exhibitions. onCreate loads every row of the matching FinalDb table into a list and wraps
 * that same list in an adapter. A tap hands the chosen item to its detail screen through a static
 * field on NlcReaderApplication. A long press offers deletion, which removes the row from the
 * database and from the list together. Each handler branches on acceptValue again, so these string
 * literals must match the ones MyGouTuActivity sends.
 */
package com.cyrivia.nlcreader.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.LectureCollectArrayAdapter;
import com.cyrivia.nlcreader.adapter.OpacCollectListAdapter;
import com.cyrivia.nlcreader.adapter.SimplerItemAdapter;
import com.cyrivia.nlcreader.models.opac.Exhibition;
import com.cyrivia.nlcreader.models.opac.LectureList;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.CollectMessage;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 收藏到本地的数据
 */

public class MyCollectActivity extends NlcReadActivity implements AdapterView.OnItemLongClickListener{
	private FinalDb db;
	private String acceptValue;
	
	private OpacCollectListAdapter opacListAdapter;
	private List<CollectMessage> opacCollectMessage;
	private List<Exhibition> mExhibitionList;
	private SimplerItemAdapter mSimplerItemAdapter;
	private List<LectureList> mLectureList;
	private LectureCollectArrayAdapter mLectureCollectArrayAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		acceptValue = getIntent().getStringExtra("param");
		
		// With an empty param no table is opened and no listeners are set, which leaves the list
		// empty.
		if (!ActivityUtil.isEmpty(acceptValue)) {
			db = FinalDb.create(MyCollectActivity.this, true); 	
			if ("opac_collect".equals(acceptValue)) {//收藏到本地的数据为opac
				((MyQuery)aq.id(R.id.table_title)).text("我的收藏");
				opacCollectMessage = db.findAll(CollectMessage.class);	
				opacListAdapter = new OpacCollectListAdapter(this, opacCollectMessage);
				aq.id(R.id.booksList).adapter(opacListAdapter);
			}else if ("lecture_collect".equals(acceptValue)) {
				((MyQuery)aq.id(R.id.table_title)).text("我的讲座");
				mLectureList = db.findAll(LectureList.class);
				mLectureCollectArrayAdapter = new LectureCollectArrayAdapter(this, mLectureList);
				aq.id(R.id.booksList).adapter(mLectureCollectArrayAdapter);
			}else if ("exhibit_collect".equals(acceptValue)) {
				((MyQuery)aq.id(R.id.table_title)).text("我的展览");
				mExhibitionList = db.findAll(Exhibition.class);
				mSimplerItemAdapter = new SimplerItemAdapter(this, R.layout.exhibition_item, mExhibitionList);
				aq.id(R.id.booksList).adapter(mSimplerItemAdapter);
			}
			// The click and long-click listeners are set for any non-empty param, even one that
			// matches none of the three strings.
			aq.id(R.id.booksList).itemClicked(mOnItemClickListener).getListView().setOnItemLongClickListener(this);			
		}
		
	}
		
	/**
	 * Detail screens read the chosen item from a static NlcReaderApplication field, so it is
	 * assigned before the activity starts; position indexes the same list the adapter shows.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if ("opac_collect".equals(acceptValue)) {
				//通过NlcReaderApplication.message传递收藏的数据
				NlcReaderApplication.message = opacCollectMessage.get(position);
				ActivityUtil.gotoActivity(MyCollectActivity.this, OpacSearchDetailActivity.class);
			} else if ("lecture_collect".equals(acceptValue)) {
				NlcReaderApplication.lectureList = mLectureList.get(position);
				ActivityUtil.gotoActivity(MyCollectActivity.this, VideoDetailActivity.class);
			} else if ("exhibit_collect".equals(acceptValue)) {
				NlcReaderApplication.mExhibition = mExhibitionList.get(position);
				ActivityUtil.gotoActivity(MyCollectActivity.this, ExhibitionDetailActivity.class);
			}
		}
	};
	
	

	@Override
	protected void onStart() {
		super.onStart();
		((MyQuery) aq.id(R.id.backbtn)).clicked(this,"goback");
	}


	@Override
	protected int getLayoutResid() {
		return R.layout.activity_book_list;
	}

	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
	}

	
	/**
	 * Returning true consumes the long press, so the ordinary item click does not fire as well.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		final int index = arg2;
		showDeleteDialog(index);
		return true;
	}
	
	
	private void showDeleteDialog(final int index) {
		AlertDialog.Builder showDialog = new AlertDialog.Builder(this);
		showDialog.setTitle("提示");
		showDialog.setMessage("是否删除该收藏信息");
		showDialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean result = deleteData(index);
				if (result) {
					ActivityUtil.showToast(MyCollectActivity.this, "删除 成功");
				} else {
					ActivityUtil.showToast(MyCollectActivity.this, "删除失败");
				}
			}
		});
		showDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		showDialog.create().show();
	}
	
	
	/**
	 * The database row is deleted by id before the list entry at the same index is removed, so a
	 * failing database call leaves the list unchanged. Any exception returns false and leads to
	 * the failure toast. The method also returns true when acceptValue matches no branch.
	 */
	private boolean deleteData(final int index) {
		try {
			if ("opac_collect".equals(acceptValue)) {
				db.deleteById(CollectMessage.class, opacCollectMessage.get(index).getId());
				opacCollectMessage.remove(index);
				opacListAdapter.notifyDataSetChanged();
			}else if ("lecture_collect".equals(acceptValue)) {
				db.deleteById(LectureList.class, mLectureList.get(index).getId());
				mLectureList.remove(index);
				mLectureCollectArrayAdapter.notifyDataSetChanged();
			}else if ("exhibit_collect".equals(acceptValue)) {
				db.deleteById(Exhibition.class, mExhibitionList.get(index).getId());
				mExhibitionList.remove(index);
				mSimplerItemAdapter.notifyDataSetChanged();
			}
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
