/*
 * Reads downloaded magazines and books from the older local database and turns each row into an
 * OfflineMagSubBean for the current code. The constructor opens the database once and closes it
 * again. getOldOfflineMagSubBean then opens it read-only, maps every matching row, and closes both
 * cursor and database before returning. Rows of any type other than magazine or book are left out,
 * and an empty table yields an empty list.
 */
package com.bratevel.common.dbold;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bratevel.phone.bean.OfflineMagSubBean;
import com.bratevel.phone.des.DES;
import com.bratevel.phone.util.ConstantUtil;

import java.util.ArrayList;

/**
 * 杂志DAO
 */
public class MagazineDao {

	private DBHelper dbHelper;

	public MagazineDao(Context context) {
		dbHelper = new DBHelper(context);
		
		// The database is opened and closed at once, so nothing stays open between calls and each
		// read opens its own connection.
		dbHelper.getWritableDatabase();
		dbHelper.close();
	}
	
	/**
	 * 获得旧版本的离线杂志
	 */
	public ArrayList<OfflineMagSubBean> getOldOfflineMagSubBean( ){
		
		ArrayList<OfflineMagSubBean> magList = new ArrayList<OfflineMagSubBean>();
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		String sql = "select id , sortId  , sortName , title , magType , customType , fileName , picPath , magProgress , downDate , addDate , webFileUrl , webFileSize , webPicUrl , webPicSize , status , isStart,  twImageUrl, twImageSize, twFileUrl, twFileSize from magazine where magType='magazine' or magType='book'";

		Cursor cursor = db.rawQuery(sql, null);
		
		while (cursor.moveToNext()) {
			
			OfflineMagSubBean mag = new OfflineMagSubBean();
			// replace drops every "b_" in the id, not only a leading one, so "b_123" becomes
			// "123"; a null id would throw here.
			mag.setFileId( cursor.getString(cursor.getColumnIndex("id")).replace("b_", "") );		//杂志id，去多余的 b_
			
			String titleValue = cursor.getString(cursor.getColumnIndex("title"));
			// A null title becomes "", which splits into one empty token. "Travel No5" gives the
			// title "Travel" and the issue "No5", and any words after the second are dropped.
			String[] title_dates = (titleValue == null ? "" : titleValue).split(" ");		//要对标题和日期占用同一行处理分割
			
			if ( title_dates.length > 0 ) {
				mag.setTitle(title_dates[0]);	//标题
			}
			
			if ( title_dates.length > 1 ) {
				mag.setIssue( title_dates[1] );	//日期
			}
			
			// String.valueOf turns a null magType into "null", so only the exact value "magazine"
			// gives type 1 and everything else, books included, gives 2.
			mag.setFileType( (new StringBuilder(String.valueOf(cursor.getString(cursor.getColumnIndex("magType")))).toString() ).equals("magazine") ? 1 : 2 );		//杂志类型
			
			mag.setCreateDate(cursor.getString(cursor.getColumnIndex("downDate")));		//创建日期
			mag.setThumbnailURL(cursor.getString(cursor.getColumnIndex("webPicUrl")));	//缩略图路径
			
			mag.setFileSize(cursor.getLong(cursor.getColumnIndex("webFileSize")));		//文件大小
			
			String url = cursor.getString(cursor.getColumnIndex("webFileUrl"));
			// The URL is stored encrypted; FileDownLoad's full constructor runs DES.decryptDES on
			// the URL it is given.
			mag.setUrl( DES.encryptDES(url) );			//服务器文件地址
			
			
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			// Only status 0 maps to state 2; every other stored status becomes -1.
			mag.setState( status == 0 ? 2 : -1 );		//文件状态
			
			String path = "";
			if ( mag.getFileType() == 1 ) {
				path = ConstantUtil.getMagFileNamePath(mag.getFileId()); //得到本地文件路径名称
			} else {
				path = ConstantUtil.getBookFileNamePath(mag.getFileId()); //得到本地文件路径名称
			}
			mag.setPath(path);	//本地文件路径
			
			// 默认不阅读图文版 和 图文版状态--//
			if ( mag.getFileType() == 1 ) {
				mag.setTwRead(0);
				mag.setState_tuwen( -1 );
			}
			
			// 图文版本地路径 --//
			String path_tuwen = ConstantUtil.getArtcleFileNamePath("tw" + mag.getFileId() ); //得到本地文件路径名称
			mag.setPath_tuwen(path_tuwen);
			
			magList.add(mag);
		}
		
		cursor.close();
		db.close();

		return magList;
	}
}
