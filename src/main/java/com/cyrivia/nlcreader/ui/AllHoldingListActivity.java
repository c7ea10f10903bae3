/*
 * Lists the libraries that hold the book in NlcReaderApplication.message. A progress dialog stays
 * up while an AsyncTask calls RemoteApi.getOlccLibrarys in the background with the book's ISBN,
 * base and name. The result is then bound to the list, and tapping a row opens that library's url
 * in MinuteNewsMessageActivity. When message is null nothing is requested and the list stays
 * empty.
 */
package com.cyrivia.nlcreader.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.BaseLibraryArrayAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.OlccLibrary;
import com.cyrivia.nlcreader.models.opac.OlccLibrarysResult;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.ArrayList;
import java.util.List;

public class AllHoldingListActivity extends NlcReadActivity {

	/**
	 * Replaced by the task's result, which is null when the remote call returns nothing or has no
	 * library list.
	 */
	private List<OlccLibrary> olccLibraryList = new ArrayList<OlccLibrary>();
	
	ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyQuery)this.aq.id(R.id.backbtn)).clicked(this, "goback");

		
		if(NlcReaderApplication.message!=null){
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			dialog = ProgressDialog.show(this, "提示信息", " 数据请求中...",
					true, false);
		
			new AsyncTask<String, Integer, List<OlccLibrary>>() {
				@Override
				protected List<OlccLibrary> doInBackground(String... params) {
					// The network call runs off the UI thread, inside doInBackground.
					OlccLibrarysResult olcc=RemoteApi.getOlccLibrarys(NlcReaderApplication.message.getBook_isbn(),
							 NlcReaderApplication.message.getBase(),NlcReaderApplication.message.getBook_name());
					if(olcc!=null&&olcc.olccLibrarys!=null){
						return olcc.olccLibrarys;
					}else{
						return null;
					}			
				}
	
				// Runs on the UI thread after the background call, which makes binding the adapter
				// and dismissing the dialog possible here.
				protected void onPostExecute(List<OlccLibrary> result) {
					super.onPostExecute(result);					
					
					olccLibraryList=result;
					// the click handler lives on the activity, not on this task
					AllHoldingListActivity.this.aq.id(R.id.listView).adapter(new BaseLibraryArrayAdapter(AllHoldingListActivity.this, olccLibraryList)).itemClicked(AllHoldingListActivity.this,
							"selectItemClick");
					dialog.dismiss();
				}
	
			}.execute("");
		}
	}	
	/**
	 * position indexes olccLibraryList, the same list handed to the adapter. Each row opens its
	 * library's url, titled with its name.
	 */
	public void selectItemClick(AdapterView<?> parent, View view, int position, long id){
		MinuteNewsMessageActivity.show(AllHoldingListActivity.this, olccLibraryList.get(position).url,
				olccLibraryList.get(position).name);
	}
	
	@Override
	protected int getLayoutResid() {
		return R.layout.activity_all_holding_list;
	}
}
