package com.bratevel.phone.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevel.phone.base.BaseActivity;
import com.bratevel.phone.util.ToastUtil;
import com.payment.billing.BillingService;

/**
 * 支付：把 extra "jsonData"（已加密的订单/充值内容）交给支付服务。支付成功时通知个人中心各页并以
 * 10001 返回；未支付则以 RESULT_CANCELED 返回。extra "who" 为 "recharge" 时是充值。
 */
public class BuyActivity extends BaseActivity {

	public static final int RESULT_PAID = 10001;
	private TextView stateTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int p = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setPadding(p, p, p, p);
		root.setBackgroundColor(Color.WHITE);
		stateTv = new TextView(this);
		stateTv.setTextColor(Color.BLACK);
		stateTv.setTextSize(16);
		stateTv.setText("正在提交订单…");
		root.addView(stateTv);
		Button backBtn = new Button(this);
		backBtn.setText("返回");
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(backBtn);
		setContentView(root);
		setResult(RESULT_CANCELED);

		String jsonData = getIntent().getStringExtra("jsonData");
		if (TextUtils.isEmpty(jsonData)) {
			stateTv.setText("订单信息为空");
			return;
		}
		BillingService.pay(this, jsonData, new BillingService.PayCallback() {
			@Override
			public void onPayResult(boolean paid, String message) {
				if (isFinishing()) {
					return;
				}
				if (paid) {
					onPaid();
				} else {
					stateTv.setText(message);
					ToastUtil.show(BuyActivity.this, message);
				}
			}
		});
	}

	private void onPaid() {
		if ("recharge".equals(getIntent().getStringExtra("who"))) {
			sendBroadcast(new Intent("recharge_action"));
		} else {
			sendBroadcast(new Intent("buyed_action"));
			sendBroadcast(new Intent("order_action"));
		}
		sendBroadcast(new Intent("person_action").putExtra("tag", "pay_success"));
		setResult(RESULT_PAID);
		finish();
	}
}
