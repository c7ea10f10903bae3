package com.bratevel.phone.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.phone.base.BaseActivity;
import com.bratevel.phone.bean.FolderBean;
import com.bratevel.phone.util.ToastUtil;

/** 新建书架文件夹：输入名称后存入数据库，返回 RESULT_OK。 */
public class CreateFolderActivity extends BaseActivity implements View.OnClickListener {

	private EditText nameEt;
	private Button okBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int p = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(p, p, p, p);
		root.setBackgroundColor(Color.WHITE);
		TextView titleTv = new TextView(this);
		titleTv.setText("新建文件夹");
		titleTv.setTextSize(18);
		titleTv.setTextColor(Color.BLACK);
		root.addView(titleTv);
		nameEt = new EditText(this);
		nameEt.setHint("请输入文件夹名称");
		nameEt.setSingleLine();
		root.addView(nameEt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout btns = new LinearLayout(this);
		btns.setGravity(Gravity.END);
		Button cancelBtn = new Button(this);
		cancelBtn.setText("取消");
		cancelBtn.setOnClickListener(this);
		okBtn = new Button(this);
		okBtn.setText("确定");
		okBtn.setOnClickListener(this);
		btns.addView(cancelBtn);
		btns.addView(okBtn);
		root.addView(btns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		if (v != okBtn) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		String name = nameEt.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.show(this, "请输入文件夹名称");
			return;
		}
		FolderBean bean = new FolderBean();
		bean.setName(name);
		bean.setCreateDate(String.valueOf(System.currentTimeMillis()));
		DBHanlderDao.getInstance(this).saveFolderBean(bean);
		setResult(RESULT_OK);
		finish();
	}
}
