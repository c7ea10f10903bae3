/*
 * Shows the details of one catalogue record: title, author, publisher, ISBN and summary, with
 * holdings and reader reviews. The record arrives by one of three routes: a saved entry matched by
 * title, a record lookup, or an ISBN search. All three routes fill the shared
 * NlcReaderApplication.message and the views from it. The base stored there decides which holdings
 * call runs next. Reviews load five per page into messageList behind a load-more footer. Network
 * callbacks are bound by method name through the query helper, so renaming a callback method
 * breaks its binding.
 */
package com.cyrivia.nlcreader.ui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.BaseLibraryArrayAdapter;
import com.cyrivia.nlcreader.adapter.DoubanReviewArrayAdapter;
import com.cyrivia.nlcreader.adapter.ItemMessageArrayAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.DoItemData;
import com.cyrivia.nlcreader.models.opac.DoRecord;
import com.cyrivia.nlcreader.models.opac.OlccLibrary;
import com.cyrivia.nlcreader.models.opac.OlccLibrarys;
import com.cyrivia.nlcreader.models.opac.OlccLibrarysResult;
import com.cyrivia.nlcreader.models.opac.Record;
import com.cyrivia.nlcreader.models.opac.Record_en;
import com.cyrivia.nlcreader.models.opac.SearchByIsbn;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.CollectMessage;
import com.cyrivia.nlcreader.util.MyQuery;
import com.cyrivia.nlcreader.util.ReviewEntry;
import com.cyrivia.nlcreader.util.ReviewFeed;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import com.cyrivia.nlcreader.api.ServerConfig;

/**
 * 文献搜索详情页
 */
public class OpacSearchDetailActivity extends NlcReadActivity implements DialogInterface.OnClickListener{

	/**
	 * Grows across pages, because each page's entries are appended and never cleared; the review
	 * adapters show this same list.
	 */
	private List<ReviewEntry> messageList;
	private DoubanReviewArrayAdapter doubanReviewAdapter ;
	/**
	 * page starts at 1 and only moves forward when the footer button is clicked; pageSize is 5 and
	 * is also the short-page threshold that removes the footer.
	 */
	private int page,pageSize;//当前第几页，每页多少条
	/**
	 * Created only while page is 1, in moreSessage, and removed from the list once a short page
	 * arrives.
	 */
	private LinearLayout more;
	/**
	 * Raw "param" extra; its last element selects the ISBN-search path when it equals "1".
	 */
	private ArrayList<String> acceptValue;
	/**
	 * isbn is rewritten by several paths: from the saved message, the record reply, the
	 * ISBN-search params, and hyphen stripping in buyBookCallback.
	 */
	private String title,isbn;
	
	/**
	 * Starts empty so that selectItemClick indexes the same list the library adapter shows; each
	 * library response replaces it.
	 */
	private List<OlccLibrary> olccLibraryList=new ArrayList<OlccLibrary>();
	
	@SuppressLint({ "NewApi", "NewApi", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// doubanReview and baseListMessage get their RemoteApi results back directly on the UI
		// thread; permitAll keeps StrictMode from flagging those blocking calls.
		if (Build.VERSION.SDK_INT > 9) { // 允许在主线程访问网络
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		messageList = new ArrayList<ReviewEntry>();
		page=1;
		pageSize=5;
		/*标题不为空的数据读取出来*/
		title = getIntent().getStringExtra("Title");
		// A non-empty title means the screen was opened for a saved entry, so the notification
		// whose id is in "notifId" (default 0) is cancelled first.
		if(!ActivityUtil.isEmpty(title)){
			NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(getIntent().getIntExtra("notifId", 0));
			FinalDb finalDb=FinalDb.create(this, true);
			//表是否存在
			if(finalDb.findAll(CollectMessage.class)!=null){
				// Every saved row whose book name equals the title becomes the shared message and
				// runs dataInit, so with duplicate names the last match is what remains.
				for(CollectMessage message:finalDb.findAll(CollectMessage.class)){
					if(message.getBook_name().equals(title)){
						NlcReaderApplication.message=message;
						dataInit();
					}
				}
			}
		}else{
			// With no title, the data comes from the "param" extras or from a message that is
			// already shared.
			init();
		}
	}
	
	/**
	 * 获取数据
	 */
	private void init(){
		acceptValue = getIntent().getStringArrayListExtra("param");
		/*acceptValue不为空的数据读取出来*/
		if(acceptValue!=null){
			
			// Element 1 is read as the ISBN in the search branch; doRecord receives elements 1 and
			// 0 in the reverse order that searchByIsbn gets them.
			if (!acceptValue.get(acceptValue.size()-1).equals("1")) {
				
				/*调用doRecord接口获取文献详细信息数据*/
				RemoteApi.doRecord(aq, acceptValue.get(1), acceptValue.get(0), this, "doRecordCallback");
				
			}else{
				
				((MyQuery)this.aq.id(R.id.libararyAll).visible()).clicked(this, "findAllLibararyClicked");
				
				// Stored before the reply so that initChineseBaseView and initEnglishBaseView can
				// copy it into the message.
				isbn = acceptValue.get(1);
				
				/*调用searchByIsbn接口获取文献检索数据*/
				RemoteApi.searchByIsbn(aq, acceptValue.get(0), acceptValue.get(1), this, "searchByIsbnCallback");
			}
		}else{
			/*NlcReaderApplication.message为空的数据读取出来*/
			if(NlcReaderApplication.message == null){
				// This activity is the dialog listener, so dismissing the alert runs onClick and
				// closes the screen.
				ActivityUtil.alert(this, "错误提示", "信息读取失败", this);
			}else{
				dataInit();
			}
		}
	}
	
	/**
	 * Refills every detail view from the shared message, then starts holdings and reviews; the
	 * message must already be set.
	 */
	private void dataInit(){
		/**
		 *赋值书名、作者、出版社、ISBN、内容简介
		 */
		this.aq.id(R.id.search_minute_book_name_text).text("题名："+NlcReaderApplication.message.getBook_name());
		this.aq.id(R.id.search_minute_book_author_text).text("作者："+NlcReaderApplication.message.getBook_author());
		this.aq.id(R.id.search_minute_publishHouse_text).text("出版社："+NlcReaderApplication.message.getBook_publishHouse());
		this.isbn = NlcReaderApplication.message.getBook_isbn();
		this.aq.id(R.id.search_minute_isbn_text).text("ISBN："+ isbn);
		this.aq.id(R.id.search_minute_book_present_text).text(NlcReaderApplication.message.getBook_description());
	
		// Bases at BASENAME index 2 or 3 list the libraries that hold the title; every other base,
		// including an empty one, requests item data instead.
		if(!ActivityUtil.isEmpty(NlcReaderApplication.message.getBase()) && (OpacSearchResultActivity.BASENAME[2].equals(NlcReaderApplication.message.getBase())
																		|| OpacSearchResultActivity.BASENAME[3].equals(NlcReaderApplication.message.getBase()))){
			baseListMessage();
		}else{
			baseMessage();
		}
		
		
		/*调用doubanReview获取评论列表*/
		doubanReview(this.isbn,this.page);
	}
	
	/**
	 * 回调doRecord接口数据
	 * @param url
	 * @param doRecord
	 * @param status
	 */
	public void doRecordCallback(String url,DoRecord doRecord,AjaxStatus status){

		// A reply counts only with code "0" and at least one of the two record forms.
		if(doRecord!=null&&doRecord.code.equals("0")
				&& (doRecord.record != null || doRecord.record_en != null)){
		
			// A fresh message replaces any earlier one, so base and docNum from this reply are
			// what the holdings calls read.
			NlcReaderApplication.message = new CollectMessage();
			NlcReaderApplication.message.setDocNum(doRecord.docNum);
			NlcReaderApplication.message.setBase(doRecord.base);
			
			// Bases at index 0 or 2 read the Chinese record. All others read record_en. A reply
			// with only one of the two records reads that one.
			if(doRecord.record != null && (doRecord.record_en == null || OpacSearchResultActivity.BASENAME[0].equals(doRecord.base)	||	OpacSearchResultActivity.BASENAME[2].equals(doRecord.base))){
	
				// Read before the view setup, which copies this.isbn into the message.
				isbn = doRecord.record.ora_isbn;
				
				initChineseBaseView(doRecord.record);
				
			}else{
				
				isbn = doRecord.record_en.ora_isbn;
				
				initEnglishBaseView(doRecord.record_en);
				
			}
			// Written again after the view setup so the holdings call below has the ISBN even when
			// the view setup only showed a toast because its record was null.
			NlcReaderApplication.message.setBook_isbn(isbn);
			
			
			if(!ActivityUtil.isEmpty(NlcReaderApplication.message.getBase()) && (OpacSearchResultActivity.BASENAME[2].equals(NlcReaderApplication.message.getBase())
					|| OpacSearchResultActivity.BASENAME[3].equals(NlcReaderApplication.message.getBase()))){
				baseListMessage();
			}else{
				baseMessage();
			}
			
		}else{
		
			// Also reached when doRecord is null or its code is not "0"; the dialog's onClick
			// finishes the activity.
			ActivityUtil.alert(this, "错误提示", "检索详细信息失败", this);
		}
	}
	
	/**
	 * 回调searchByIsbn接口信息
	 */
	public void searchByIsbnCallback(String url,SearchByIsbn searchIsbn,AjaxStatus status){
		// Only the first record is used. Unlike doRecordCallback, item data is always requested,
		// whatever the base.
		if(searchIsbn!=null&&searchIsbn.code.equals("0")){
			
			if(searchIsbn.records==null){
				
				ActivityUtil.alert(this, "错误提示", "没有检索到任何匹配的记录", this);
			
			}else{
				
				// The message is created before the view setup writes into it.
				NlcReaderApplication.message = new CollectMessage();
				
				NlcReaderApplication.message.setDocNum(searchIsbn.records.get(0).docNum);
				NlcReaderApplication.message.setBase(searchIsbn.records.get(0).base);
				
				if(OpacSearchResultActivity.BASENAME[0].equals(searchIsbn.records.get(0).base) 
						|| OpacSearchResultActivity.BASENAME[2].equals(searchIsbn.records.get(0).base)){
					
					/*保存的Message信息*/
					initChineseBaseView(searchIsbn.records.get(0).record);
				}else{
					
					/*保存的Message信息*/
					initEnglishBaseView(searchIsbn.records.get(0).record_en);
				}
				baseMessage();
			}
			
		}else{
			// A failed lookup shows a toast and closes the screen at once, with no dialog.
			ActivityUtil.showToast(aq.getContext(), "二维码扫描ISBN查询失败");
			finish();
		}
	}
	
    /**
     * Copies a record into the shared message and the views, then loads the first review page by
     * the record's own ISBN. The message must exist beforehand.
     */
    private void initChineseBaseView(Record record) {
    	
    	if(record == null){
    		
    		ActivityUtil.showToast(this, "未找到信息");
    	
    	}else{
    		
			NlcReaderApplication.message.setBook_name(record.ora_title);
			this.aq.id(R.id.search_minute_book_name_text).text("题名："+NlcReaderApplication.message.getBook_name());
			
			StringBuffer tempString = new StringBuffer();
			
			// Authors are joined with a leading space each: ["A","B"] gives " A B", and an empty
			// list gives " 不详".
			if(record.authors1.size()<=0){
				
				tempString.append(" 不详");
			
			}else{
				
				for(int i=0;i<record.authors1.size();i++){
					
					tempString.append(" "+record.authors1.get(i));
				
				}
			}
			NlcReaderApplication.message.setBook_author(tempString.toString());
			this.aq.id(R.id.search_minute_book_author_text).text("作者："+tempString.toString());
			
			NlcReaderApplication.message.setBook_publishHouse(record.publishItem);
			this.aq.id(R.id.search_minute_publishHouse_text).text("出版社："+NlcReaderApplication.message.getBook_publishHouse());
			
			// Uses this.isbn, not the record's ora_isbn, which only drives the review lookup.
			NlcReaderApplication.message.setBook_isbn(isbn);
			this.aq.id(R.id.search_minute_isbn_text).text("ISBN："+NlcReaderApplication.message.getBook_isbn());
			
			if(TextUtils.isEmpty(record.description)){
				
				NlcReaderApplication.message.setBook_description("暂无相关简介");
			
			}else{
				
				NlcReaderApplication.message.setBook_description(record.description);
			
			}
			
			this.aq.id(R.id.search_minute_book_present_text).text(NlcReaderApplication.message.getBook_description());
			doubanReview(record.ora_isbn,this.page);
		}
    }
    
    /**
     * Same flow as the Chinese view, except the author is taken as a single field rather than
     * joined from a list.
     */
    private void initEnglishBaseView(Record_en record_en) {

    	if(record_en == null){
    	
    		ActivityUtil.showToast(this, "未找到信息");
    	
    	}else{
    		NlcReaderApplication.message.setBook_name(record_en.title);
    		this.aq.id(R.id.search_minute_book_name_text).text("题名："+NlcReaderApplication.message.getBook_name());
    		
    		NlcReaderApplication.message.setBook_author(record_en.zhuyaokuanmu);
    		this.aq.id(R.id.search_minute_book_author_text).text("作者："+NlcReaderApplication.message.getBook_author());
    		
    		NlcReaderApplication.message.setBook_publishHouse(record_en.publish);
    		this.aq.id(R.id.search_minute_publishHouse_text).text("出版社："+NlcReaderApplication.message.getBook_publishHouse());
			
			// Also uses this.isbn; the label here uses an ASCII colon.
			NlcReaderApplication.message.setBook_isbn(isbn);
			this.aq.id(R.id.search_minute_isbn_text).text("ISBN: "+NlcReaderApplication.message.getBook_isbn());
			
			if(TextUtils.isEmpty(record_en.des)){
				
				NlcReaderApplication.message.setBook_description("暂无相关简介");
			
			}else{
				
				NlcReaderApplication.message.setBook_description(record_en.des);
			
			}
			
			this.aq.id(R.id.search_minute_book_present_text).text(NlcReaderApplication.message.getBook_description());
			doubanReview(record_en.ora_isbn,this.page);
		}
	}
    
    /**
     * 获取豆瓣评论信息方法
     * @param isbn：ISBN
     * @param page：当前页
     */
    private void doubanReview(String isbn,int page) {
    	/*调用doubanReview接口*/
    	final ReviewFeed result = RemoteApi.doCheckedInBackground(isbn,page,pageSize);
    	// An empty first page is treated like a failed request and shows the placeholder row
    	// instead. On later pages a failure adds nothing.
    	if(result != null && result.getEntries() != null && !(page==1 && result.getEntries().size()==0)){
    		// Example with pageSize 5: page 1 returns 5 entries, so the footer stays; page 2
    		// returns 3, and since 3 < 5 the footer is removed.
    		this.messageList.addAll(result.getEntries());
    		// Sets up the footer and adapter only on page 1; later pages rely on
    		// notifyDataSetChanged in the click handler.
    		moreSessage();
    		if(result.getEntries().size()==0 || result.getEntries().size()<this.pageSize){
    			this.aq.id(R.id.search_minute_book_review_listview).getListView().removeFooterView(this.more);
    		}
    	}else if(page==1){
    		// The placeholder goes into the list, and a new adapter is set over it.
    		ReviewEntry review = new ReviewEntry();
    		review.setNullMessage("目前还没有该书的评论");
    		messageList.add(review);
    		this.aq.id(R.id.search_minute_book_review_listview).adapter(new DoubanReviewArrayAdapter(this.aq.getContext(),messageList));
    		this.aq.id(R.id.search_minute_book_review_listview).getListView().clearFocus();
    		((ScrollView)findViewById(R.id.scrollview)).smoothScrollTo(0, 0);
    	}
	}
    
    /**
     * 加载更多方法，点击按钮加载更多信息
     */
    private void  moreSessage() {
		// The footer is added before the adapter is set, which older ListView versions require;
		// reversing the order fails there.
		if(this.page == 1){
			//显示更多按钮
			this.more = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.listview_button, null);
			TextView moreButton = (TextView)more.findViewById(R.id.listview_button);
			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					//点击之后页面，评论数据
					page++;
					doubanReview(isbn,page);
					// doubanReviewAdapter was created on page 1, and a click can only happen after
					// that.
					doubanReviewAdapter.notifyDataSetChanged();	//更新list列表	
				}
			});
    		this.aq.id(R.id.search_minute_book_review_listview).getListView().addFooterView(this.more);
    		this.doubanReviewAdapter = new DoubanReviewArrayAdapter(this.aq.getContext(), messageList);
    		this.aq.id(R.id.search_minute_book_review_listview).adapter(this.doubanReviewAdapter).itemClicked(this, "detailDoubanCallback");
    		this.aq.id(R.id.search_minute_book_review_listview).getListView().clearFocus();
    		((ScrollView)findViewById(R.id.scrollview)).smoothScrollTo(0, 0);
		}
	}
    
    /**
     * 点击豆瓣链接加载详情
     * @param parent
     * @param view
     * @param position
     * @param id
     */
	public void detailDoubanCallback(AdapterView<?> parent, View view, int position, long id) {
		// Hands the entry over through a static field, which must be set before the detail screen
		// starts.
		DetailDoubanReviewActivity.mReviewEntry = messageList.get(position);
		if (DetailDoubanReviewActivity.mReviewEntry !=null) {
			ActivityUtil.gotoActivity(this, DetailDoubanReviewActivity.class,NlcReaderApplication.message.getBook_name());
		}
	}
	
	/**
	 * Handlers are bound by method name on every start; each name must match a public method below
	 * with a View parameter.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		((MyQuery)aq.id(R.id.opac_search_detail_top_exitbutton)).clicked(this, "goback");		
		((MyQuery)aq.id(R.id.opac_search_detail_top_mybookshelf)).clicked(this, "topMybookShelfCallback");
		((MyQuery)aq.id(R.id.search_minute_collect_button)).clicked(this, "collectCallback");
		((MyQuery)aq.id(R.id.search_minute_ordering_button)).clicked(this, "orderingClicked");
		((MyQuery)aq.id(R.id.search_minute_buybook_button)).clicked(this, "buyBookCallback");
	}
	
	public void topMybookShelfCallback(View button){
		ActivityUtil.gotoActivity(aq.getContext(), MyCollectActivity.class,"opac_collect");
	}
	
	/**
	 * 收藏方法
	 * @param button
	 */
	public void collectCallback(View button) {
		// Saving requires a book name, because duplicates are detected by name alone.
		if(TextUtils.isEmpty(NlcReaderApplication.message.getBook_name())){
			ActivityUtil.alert(this, "提示", "收藏的题名不能为空!");
		}else{
			//保存到数据库
			try{
				FinalDb finalDb=FinalDb.create(this, true);
				List<CollectMessage> collectMessagesList = finalDb.findAll(CollectMessage.class);
				// A stored row with the same name blocks the save, even if its ISBN differs.
				for(int i=0;i<collectMessagesList.size();i++){
					if(NlcReaderApplication.message.getBook_name().equals(collectMessagesList.get(i).getBook_name())){
						ActivityUtil.alert(this, "提示", "已收藏!");
						return;
					}
				}
				// Saves the shared message object itself, as filled by whichever route loaded this
				// screen.
				finalDb.save(NlcReaderApplication.message);
				ActivityUtil.showToast(aq.getContext(), "收藏成功");
				
			}catch(Exception e){
				// Any database error ends in the failure toast, so the user is not told the cause.
				e.getStackTrace();
				ActivityUtil.showToast(aq.getContext(), "收藏失败");
			}				
		}
	}
	
	public void orderingClicked(View button) {
		ActivityUtil.gotoActivity(this, AlarmdialogActivity.class, NlcReaderApplication.OpacOrderingAlarm);
	}
	
	public void buyBookCallback(View button) {
		if(TextUtils.isEmpty(this.isbn)){
			ActivityUtil.alert(aq.getContext(), "提示", "Isbn不能为空");
		}else{
			// Overwrites the field, so later uses see the stripped form: "978-7-5086-1234-5"
			// becomes "9787508612345".
			isbn = isbn.replace("-", "");
			
			String transmitValue = ServerConfig.host() + "/api2/opacolcc/OlccOpacSearch/buyBook?isbn="+isbn;
			
			MinuteNewsMessageActivity.show(aq.getContext(), transmitValue, "买书");
		}
	}
	
	/**
	 * 获取馆藏信息回调方法
	 * @param url
	 * @param doItemData
	 * @param statu
	 */
	public void doItemDataCallback(String url,DoItemData doItemData,AjaxStatus statu){
		// An error code or an empty item list leaves the list view unchanged, with no message.
		if(doItemData != null && doItemData.code.equals("0") && doItemData.itemData.size() != 0){
			this.aq.id(R.id.listView_up).adapter(new ItemMessageArrayAdapter(this , doItemData.itemData));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_opac_search_detail, menu);
		return true;
	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_opac_search_detail;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	/**
	 * Shared by every alert that passes this activity as its listener; any button closes the
	 * screen.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		finish();
	}
	
	/**
	 * 获取opac库的馆藏信息，在存储了base和docNum后执行
	 */
	private void baseMessage(){
		// Asynchronous; doItemDataCallback fills listView_up when base and docNum identify a
		// record.
		if(NlcReaderApplication.message != null){
			RemoteApi.doItemData(this.aq, NlcReaderApplication.message.getBase(), NlcReaderApplication.message.getDocNum(), NlcReaderApplication.message.getBook_isbn(), NlcReaderApplication.message.getBook_name(), this, "doItemDataCallback");
		}
	}
	
	
	/**
	 * 获取OLCC库的收录馆列表，在存储了base和docNum后执行
	 */
	private void baseListMessage(){
		if(NlcReaderApplication.message != null){
			
			// Returns its result directly, so the adapter is set before this method returns.
			OlccLibrarysResult olcc = RemoteApi.getOlccLibrarys(NlcReaderApplication.message.getBook_isbn(), NlcReaderApplication.message.getBase(), NlcReaderApplication.message.getBook_name());
			
			if(olcc != null && olcc.olccLibrarys != null){
				
				olccLibraryList = olcc.olccLibrarys;
				
				this.aq.id(R.id.listView_up).adapter(new BaseLibraryArrayAdapter(this , olccLibraryList)).itemClicked(this, "selectItemClick");
			
			}
		}
	}
	
	/**OLCC库的收录结果的回调，将结果填充到表格里*/
	public void baseLibraryCallback(String url, OlccLibrarys olccLibrarys,
			AjaxStatus statu){
		// Needs code "0" and a non-empty item list; otherwise the current library list stays.
		if(olccLibrarys != null && "0".equals(olccLibrarys.code)
				&& olccLibrarys.olcclibraryItem != null && olccLibrarys.olcclibraryItem.size() != 0){
			
			// Replaced together with the adapter so that click positions match the rows shown.
			olccLibraryList = olccLibrarys.olcclibraryItem;
			
			this.aq.id(R.id.listView_up).adapter(new BaseLibraryArrayAdapter(this , olccLibraryList)).itemClicked(this, "selectItemClick");
			
		}
	}
	
	public void selectItemClick(AdapterView<?> parent, View view, int position, long id){
		// Opens the chosen library's url with the library name as the page title.
		MinuteNewsMessageActivity.show(this, olccLibraryList.get(position).url, olccLibraryList.get(position).name);
	}
	
	
	/**
	 * Its button is made visible and bound only in the ISBN-search branch of init.
	 */
	public void findAllLibararyClicked(View view){
		
		ActivityUtil.gotoActivity(this, AllHoldingListActivity.class);
		
	}
	
}
