/*
 * Renders holding records with status, call numbers, sub-library and barcode, and shows an
 * ordering button only when hold_allowed is true. A click reads the saved username and password
 * from the "user_info" preferences. With a username it requests an order for the barcode in the
 * button's row, and orderingCallbaack reports the outcome in a toast. Without one it opens
 * ReaderActivity with "isOrdering".
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.Result;
import com.cyrivia.nlcreader.models.opac.Item;
import com.cyrivia.nlcreader.ui.ReaderActivity;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;

public class ItemMessageDetailArrayAdapter extends ArrayAdapter<Item> {

	private static final int RESID = R.layout.listitem_base_message_top;
	private MyQuery listAq;
	private LayoutInflater layoutInflater;
	/**
	 * Shared by getView and orderingClicked; the click handler re-points it at the clicked row
	 * before reading that row's barcode.
	 */
	MyQuery aq;
	private Context context;

	public ItemMessageDetailArrayAdapter(Context context, List<Item> objects) {
		super(context, RESID, objects);
		listAq = new MyQuery(context);
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(RESID, parent, false);
		}
		aq = listAq.recycle(convertView);

		Item config = getItem(position);
		aq.id(R.id.textView_state_value).text(config.item_status_desc);
		aq.id(R.id.textView_opac_number_value).text(config.call_no_1);

		aq.id(R.id.textView_basevalue).text(config.sub_library_desc);
		aq.id(R.id.textView_position_value).text(config.call_no_2);
		aq.id(R.id.textView_cord_value).text(config.barcode);
		if (config.hold_allowed) {
			// The handler is named by string, so the string must stay equal to the orderingClicked
			// method name.
			aq.id(R.id.button_ordering).visible().clicked(this, "orderingClicked");
		} else {
			aq.id(R.id.button_ordering).gone();
		}
		return convertView;
	}

	public void orderingClicked(View button) {
		SharedPreferences user = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String username = user.getString("username", "");
		String password = user.getString("password", "");
		// Only the username decides; an empty stored password is still sent with the request.
		if (!ActivityUtil.isEmpty(username)) {
			// The barcode is found in the button's direct parent, so the button and
			// textView_cord_value must share that parent in the layout.
			aq = listAq.recycle((View) button.getParent());
			RemoteApi.orderingBook(aq, aq.id(R.id.textView_cord_value).getText().toString(), username, password, this, "orderingCallbaack");
		} else {
			ActivityUtil.gotoActivity(context, ReaderActivity.class, "isOrdering");
		}
	}

	public void orderingCallbaack(String url, Result result, AjaxStatus statu) {
		// A null result gives a generic failure toast, a non-SUCCESS code shows the server's
		// errorMsg, and only SUCCESS reports success.
		if (result == null) {
			ActivityUtil.showToast(context, "预约失败");
		} else if (result.code != Result.SUCCESS) {
			ActivityUtil.showToast(context, result.errorMsg);
		} else {
			ActivityUtil.showToast(context, "预约成功");
		}
	}
}
