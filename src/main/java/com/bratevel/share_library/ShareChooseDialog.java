/*
 * Shows a share chooser as a Dialog and sends the picked target to the static openShare.
 * showShareChooseDialog1 fills a grid with five targets, and each cell calls the subclass's choose
 * hook before sharing. showShareChooseDialog instead wires three fixed views in a bottom-aligned,
 * full-width sheet. Both methods store the new Dialog in the shared dialog field, which cancel()
 * and the click handlers act on. openShare sends tags 102 and 103 to WeiXinShareUtil, 100 and 101
 * to ShareEditActivity, and 104 to QQShareUtil.
 */
package com.bratevel.share_library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class ShareChooseDialog{
	private Context mContext ;
	private Dialog dialog ;
	/**
	 * Called when the dialog from showShareChooseDialog is dismissed; showShareChooseDialog1
	 * installs no dismiss listener, so the grid chooser never calls it.
	 */
	private IOndismiss iOndismiss ;
	
	public ShareChooseDialog(Context mContext) {
		super();
		this.mContext = mContext;
	}
	
	/**
	 * Each call builds a fresh Dialog and replaces the dialog field; the close icon cancels
	 * without choosing a target.
	 */
	public void showShareChooseDialog1(final String weburl,final String imageLocalPath,final String title,final String content){
		dialog = new Dialog(mContext, R.style.share_commondialog);
		LayoutInflater hehe1 = dialog.getLayoutInflater();
		View convertView = hehe1.inflate(R.layout.share_dialog_choose, null);
		ImageView closeIv = (ImageView) convertView.findViewById(R.id.dialog_share_choose_close_iv);
		closeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		ShareMyGridView mGridView = (ShareMyGridView) convertView.findViewById(R.id.dialog_share_choose_gridview);
		mGridView.setStretchMode(ShareMyGridView.STRETCH_COLUMN_WIDTH);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setAdapter(new XListViewAdapter(weburl,imageLocalPath,title,content));
		dialog.setContentView(convertView);
		dialog.setCancelable(true);
		dialog.show();
	}
	/**
	 * Each of the three views passes its fixed tag and isMusic to openShare, then dismisses: 100
	 * opens the edit screen, while 102 and 103 go to WeChat chat and timeline.
	 */
	public void showShareChooseDialog(final String weburl,final String imageLocalPath,final String title,final String content,final boolean isMusic){
		dialog = new Dialog(mContext, R.style.share_commondialog);
		LayoutInflater hehe1 = dialog.getLayoutInflater();
		View convertView = hehe1.inflate(R.layout.share_dialog_choose1, null);
		View sinna = convertView.findViewById(R.id.sinna_tv);
		sinna.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openShare(mContext, weburl, imageLocalPath, title, content, 100, isMusic);
				dialog.dismiss();
			}
		});
		
		View weixin = convertView.findViewById(R.id.weixin_tv);
		weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openShare(mContext, weburl, imageLocalPath, title, content, 102, isMusic);
				dialog.dismiss();
			}
		});
		View weixinfriend = convertView.findViewById(R.id.weixinfriend_tv);
		weixinfriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openShare(mContext, weburl, imageLocalPath, title, content, 103, isMusic);
				dialog.dismiss();
			}
		});
		//底部对齐的dialog
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		dialog.setCanceledOnTouchOutside(true);
		
		dialog.setContentView(convertView);
		dialog.setCancelable(true);
		dialog.show();
		
		//设置dialog的宽度属性
		WindowManager.LayoutParams attr = window.getAttributes();
		attr.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(attr);
		
		/***dialog dismiss监听***/
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(iOndismiss!=null)
					iOndismiss.onDismiss();
			}
		});
	}
	
	public void setDialogDismissListener(IOndismiss iOndismiss){
		this.iOndismiss = iOndismiss ;
	}
	public interface IOndismiss{
		public void onDismiss();
	}
	
	/**
	 * Dispatch depends only on tag, and a tag outside 100 to 104 does nothing. For 100 and 101 the
	 * context is cast to Activity, so callers must pass an Activity. The extra keys must match the
	 * ones ShareEditActivity reads.
	 */
	public static void openShare(Context mContext,String weburl,String imageurl,
			String title,String content,int tag,boolean isMusic){
		if(tag==102||tag==103){
			new WeiXinShareUtil(mContext).shareToWeixin(title, imageurl, weburl, content,tag,isMusic);
		}else if(tag==100||tag==101){
			Intent intent = new Intent(mContext, ShareEditActivity.class);
			intent.putExtra("weburl", weburl);
			intent.putExtra("imageurl", imageurl);
			intent.putExtra("title", title);
			intent.putExtra("content", content);
			intent.putExtra("tag", tag);
			((Activity)mContext).startActivity(intent);
		}else if(tag == 104){
			new QQShareUtil(mContext).shareToQQ(title, imageurl, weburl, content);
		}
	}
	
	/**
	 * Called from a grid cell click before sharing, with the cell index and its event tag; for
	 * example, position 3 gives WXSceneTimeline.
	 */
	public abstract void choose(int position,String eventTag);
	
	/**
	 * The arrays are parallel and indexed by grid position, and getCount uses titleArray's length,
	 * so all must stay the same length. Position 2 shows the third title and icon, reports
	 * WXSceneSession and shares with tag 102.
	 */
	class XListViewAdapter extends BaseAdapter{
		private String[] titleArray = {"新浪微博","腾讯微博","微信","朋友圈","QQ好友"};
		private int[] picResId = {R.drawable.ic_share_sina,R.drawable.ic_share_tencent
				,R.drawable.ic_share_weixin,R.drawable.ic_share_friend,R.drawable.umeng_socialize_qq_on};
		private String[] eventTag = {"Weico","TecentWeico","WXSceneSession","WXSceneTimeline","qq"};
		private int[] tags = {100,101,102,103,104};
		private String weburl;
		private String imagePath;
		private String title;
		private String content;
		public XListViewAdapter(String weburl,String imageLocalPath,String title,String content) {
			this.weburl = weburl;
			this.imagePath = imageLocalPath;
			this.title = title;
			this.content = content;
		}
		
		@Override
		public int getCount() {
			return titleArray.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			return 0;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated and its views are cached in a ViewHolder on the tag; a
			// recycled row takes its holder back from the tag.
			if(convertView==null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.share_item_choose, null);
				viewHolder = new ViewHolder();
				viewHolder.titleTv = (TextView) convertView.findViewById(R.id.item_share_choose_tv);
				viewHolder.picIv = (ImageView) convertView.findViewById(R.id.item_share_choose_iv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.titleTv.setText(titleArray[position]);
			viewHolder.picIv.setImageResource(picResId[position]);
			// The listener is reset on every bind, so a recycled row shares for its current
			// position, always with isMusic false.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					choose(position,eventTag[position]);
					dialog.dismiss();
					openShare(mContext, weburl, imagePath, title, content, tags[position],false);
				}
			});
			return convertView;
		}
		
	}
	static class ViewHolder {
        ImageView picIv;
        TextView titleTv;
    }
	/**
	 * Cancels the most recent dialog; dialog stays null until a show method has run.
	 */
	public void cancel(){
		dialog.cancel();
	}
}
