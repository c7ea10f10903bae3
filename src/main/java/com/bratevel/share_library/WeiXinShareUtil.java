/*
 * Sends a web page or music message to WeChat chat or timeline through the Tencent SDK. The
 * constructor reads the app ID and, when it is present, creates and registers the API client and a
 * loading dialog. Without an app ID it shows a toast, and shareToWeixin returns at once.
 * shareToWeixin stores its arguments in fields, shows the loading dialog and posts a message
 * delayed by one second. myHandler then hides the dialog and calls doShareMusic or doShare with
 * those fields, so a second call within that second replaces the values used by both pending
 * messages.
 */
package com.bratevel.share_library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.controller.UMSocialService;

public class WeiXinShareUtil {
	private Context mContext ;
	String appID ;
	private IWXAPI api; 
	/**
	 * Thumbnail side in pixels; images are scaled to 100 by 100 regardless of aspect ratio.
	 */
	private static final int THUMB_SIZE = 100;
	private SharePopupWindowUtilt loadPw;
	private UMSocialService mController;
	public WeiXinShareUtil(Context mContext) {
		super();
		this.mContext = mContext;
		appID = ShareCommonUtil.getWeixinAppid(mContext);
		if(appID==null)
			Toast.makeText(mContext,"微信appid配置异常",Toast.LENGTH_SHORT).show();
		else{
			api = WXAPIFactory.createWXAPI(mContext, appID) ;
			api.registerApp(appID);
			loadPw = new SharePopupWindowUtilt(mContext);
		}
	}
	private String title;
	private String imageLocalPath;
	private String weburl;
	private String content;
	private int tag;
	private boolean isMusic ; 
	public void shareToWeixin(String title,String imageurl,String weburl,String content,int tag,boolean isMusic){
		// 未配置appid时无法分享
		if(api==null)
			return;
		this.title = title ;
		this.imageLocalPath = imageurl;
		this.weburl = weburl;
		this.content = content;
		this.tag = tag;
		this.isMusic = isMusic ;
		loadPw.showLoadingPw();
		myHandler.sendEmptyMessageDelayed(0, 1000);
	}
	/**
	 * Created with the object, so the instance must be built on a thread with a Looper; messages
	 * are handled on that thread.
	 */
	Handler myHandler = new Handler(){ 
		public void handleMessage(Message msg) {
			loadPw.hideLoadingPw();
			if(isMusic)
				doShareMusic(title, imageLocalPath, weburl, content, tag);
			else
				doShare(title, imageLocalPath, weburl, content, tag);
		}
	};
	
	
	/**
	 * Music message: both musicUrl and musicDataUrl take weburl, and the thumbnail falls back from
	 * the image file to the icon01 resource.
	 */
	public void doShareMusic(String title,String imagePath,String weburl,String content,int tag){
		Bitmap webMpBitmap = null ;
		if(imagePath!=null)
			webMpBitmap = BitmapFactory.decodeFile(imagePath);
		if(webMpBitmap==null){
			// 如果没有图片就使用默认图标
			webMpBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon01);
		}
		Bitmap thumb = null ;
		if(webMpBitmap!=null)
			thumb = Bitmap.createScaledBitmap(webMpBitmap, THUMB_SIZE, THUMB_SIZE, true);
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = weburl;
		music.musicDataUrl = weburl ;
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = title;
		msg.description = content;
		msg.mediaObject = music;
		if(thumb!=null)
			msg.thumbData = ShareCommonUtil.bmpToByteArray(thumb, true); //设置缩略图
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("music");
        req.message = msg;
        // Tag 102 goes to chat, while 103 or any other tag goes to the timeline.
        if(tag==102){
        	req.scene= SendMessageToWX.Req.WXSceneSession ;
        }else{
        	req.scene= SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
	}
	
	public void doShare(String title,String imagePath,String weburl,String content,int tag){
		Bitmap webMpBitmap = null ;
		if(imagePath!=null)
			webMpBitmap = BitmapFactory.decodeFile(imagePath);
		if(webMpBitmap==null){
			// 如果没有图片就使用默认图标
			webMpBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon01);
		}
		Bitmap thumb = null ;
		if(webMpBitmap!=null)
			thumb = Bitmap.createScaledBitmap(webMpBitmap, THUMB_SIZE, THUMB_SIZE, true);
		WXWebpageObject webpage = new WXWebpageObject();
		// A null URL or one shorter than 20 characters is replaced by a fixed default, so an
		// 18-character URL is never sent.
		webpage.webpageUrl = weburl==null||weburl.length()<20?"http://www.sharelib.example":weburl;
		WXMediaMessage msgWeb = new WXMediaMessage(webpage);
		msgWeb.title = title;
		msgWeb.description = content;
		if(thumb!=null)
			msgWeb.thumbData = ShareCommonUtil.bmpToByteArray(thumb, true); //设置缩略图
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msgWeb;
        if(tag==102){
        	req.scene= SendMessageToWX.Req.WXSceneSession ;
        }else{
        	req.scene= SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
	}
	/**
	 * The transaction id is the type followed by the current time in milliseconds, or only the
	 * milliseconds when type is null.
	 */
	private String buildTransaction(final String type) {  
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
    }
}
