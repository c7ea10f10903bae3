/*
 * Builds share links and opens the share chooser for articles. The three URL builders fill the
 * {$appid}, {$ostype}, {$platform} and {$aid} tokens of a query template with values from
 * CommonBaseUtil and the caller's id. Both shareArtical overloads first check forbitShare and show
 * a toast if sharing is blocked. Otherwise they take the title as both title and text, use the
 * local cache path of the first media image, and pass a web URL to ShareChooseDialog. The
 * ListItemSubBean form builds that URL from articleId, while the ArticleBean form uses rawUrl
 * unchanged.
 */
package com.bratevel.phone.util;

import com.cyrivia.nlcreader.api.ServerConfig;

import android.content.Context;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.phone.bean.ArticleBean;
import com.bratevel.phone.bean.ListItemSubBean;
import com.bratevel.share_library.ShareChooseDialog;

public class ShareUtil {
    
    public static String getMagShareUrl(Context context,String magazineId){
        // String.replace swaps every copy of a token, so with appid "7" and aid "42" the result
        // ends in "?appid=7&ostype=…&platform=…&aid=42"; a null magazineId makes replace throw
        // NullPointerException.
        String url = ServerConfig.host("http://api.reader.example") + "/v1/Version/magazineShare?appid={$appid}&ostype={$ostype}&platform={$platform}&aid={$aid}";
        url = url.replace("{$appid}", CommonBaseUtil.getAppId(context))
            .replace("{$ostype}", CommonBaseUtil.getOsType(context))
            .replace("{$platform}", CommonBaseUtil.getPlatform(context))
            .replace("{$aid}", magazineId);
        return url;
    }
    
    /**
     * Same steps as the magazine link but against the bookShare path; the magazineId argument is
     * sent as the aid query value.
     */
    public static String getBookShareUrl(Context context,String magazineId){
        String url = ServerConfig.host("http://api.reader.example") + "/v1/Version/bookShare?appid={$appid}&ostype={$ostype}&platform={$platform}&aid={$aid}";
        url = url.replace("{$appid}", CommonBaseUtil.getAppId(context))
            .replace("{$ostype}", CommonBaseUtil.getOsType(context))
            .replace("{$platform}", CommonBaseUtil.getPlatform(context))
            .replace("{$aid}", magazineId);
        return url;
    }
    
    /**
     * Used by the ListItemSubBean overload of shareArtical with its articleId as aid.
     */
    public static String getArticleShareUrl(Context context,String aid){
        String url = ServerConfig.host("http://api.reader.example") + "/v1/Version/articleShare?appid={$appid}&ostype={$ostype}&platform={$platform}&aid={$aid}";
        url = url.replace("{$appid}", CommonBaseUtil.getAppId(context))
                .replace("{$ostype}", CommonBaseUtil.getOsType(context))
                .replace("{$platform}", CommonBaseUtil.getPlatform(context))
                .replace("{$aid}", aid);
        return url;
    }
    
    /**
     * 单期分享文章
     * 
     * @param context
     * @param subean
     */
    public static void shareArtical(Context context, ListItemSubBean subean,
            final int tag) {
        // canShare starts false, so a null bean takes the toast branch and never reaches the field
        // reads below; only forbitShare == 1 blocks sharing, any other value allows it.
        boolean canShare = false;
        if (subean != null) {
            if (subean.forbitShare == 1) {
                canShare = false;
            } else {
                canShare = true;
            }
        }
        if (!canShare) {
            ToastUtil.show(context,"该篇文章不允许分享");
        } else {
            String title = null;
            String content = null;
            String imageurl = null;
            String image = null;
            String weburl = null;
            title = subean.title;
            // The shared text is the title again, so title and content are always equal.
            content = subean.title;
            // Only the first media entry can supply the picture; with no media or a null url,
            // image stays null and the dialog gets no image path.
            if (subean.itemmedias != null && subean.itemmedias.size() > 0) {
                imageurl = subean.itemmedias.get(0).url;
                if (imageurl != null) {
                    image = BitmapLoadUtil.getBitmapLocalPath(context, imageurl);
                }
            }
            // The link is built here, so it changes with the current app id, OS type and platform
            // as well as the article id.
            weburl = ShareUtil.getArticleShareUrl(context,subean.articleId);
            ShareChooseDialog.openShare(context, weburl,image, title, content, tag,false);
        }
    }
    
    
    /**
     * 数字期刊分享
     * 
     * @param context
     * @param subean
     */
    public static void shareArtical(Context context, ArticleBean subean) {
        boolean canShare = false;
        if (subean != null) {
            if (subean.forbitShare == 1) {
                canShare = false;
            } else {
                canShare = true;
            }
        }
        if (!canShare) {
            ToastUtil.show(context,"该篇文章不允许分享");
        } else {
            String title = null;
            String content = null;
            String imageurl = null;
            String image = null;
            String weburl = null;
            content = subean.title;
            title = subean.title;
            if (subean.itemmedias != null && subean.itemmedias.size() > 0) {
                imageurl = subean.itemmedias.get(0).url;
                if (imageurl != null) {
                    image = BitmapLoadUtil.getBitmapLocalPath(context, imageurl);
                }
            }
            // Unlike the other overload, the link is the bean's stored rawUrl and is not built
            // with getArticleShareUrl.
            weburl = subean.rawUrl;
            // The anonymous subclass is needed to instantiate the dialog; its choose callback has
            // an empty body, so the user's pick is not reported back here.
            ShareChooseDialog scDialog=new ShareChooseDialog(context) {
                @Override
                public void choose(int index, String tag) {
                    
                }
            };
            scDialog.showShareChooseDialog(weburl, image, title, content,false);
        }
    }
    
    
}
