/*
 * Builds the HTML page an article is shown in, starting from an ArticleBean. The constructor loads
 * a page template and stylesheet from assets and reads the font size and reading-mode colour from
 * preferences. Each handler method wraps the article body in an inline style block and strips its
 * first image markup. It then swaps media URLs for local file paths or a placeholder, prepends an
 * optional summary and inserts the result into the template at "%@". The filled template is cached
 * in newHtml on first use, so font size or colour changes reach the output only after
 * clearNewHtml.
 */
package com.bratevel.phone.manger;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bratevel.common.handler.FileHandler;
import com.bratevel.phone.bean.ArticleBean;
import com.bratevel.phone.bean.DisposeDataResult;
import com.bratevel.phone.bean.ListItemSubMediaBean;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.PreferencesUtil;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentDataMananger {

    /**
     * Placeholder image put in place of any media URL whose local file does not exist.
     */
    public static final String DEFAULT_PIC = "file:///android_asset/bratevel/article_html_content_loading.png";
    private String fontName = "file:///android_asset/bratevel/fonts/FZLanTingHei-R-GBK.TTF";

    private String fontNameBold = "file:///android_asset/bratevel/fonts/FZLanTingHei-DB-GBK.TTF";

    private String fontColor = "#333333";

    /**
     * CSS length with a px suffix, e.g. size 16 is stored as "16px".
     */
    private String fontSize = null;

    private String html;

    private String css;

    /**
     * Template with CSS filled in, built lazily by the handlers; null or empty means it is rebuilt
     * on the next handler call.
     */
    private String newHtml = null;

    public ContentDataMananger(Context context) {
        html = FileHandler.getAssetString(context, "bratevel/dlyahoo_template.html");
        css = FileHandler.getAssetString(context, "bratevel/dlyahoo.css");
        fontSize = PreferencesUtil.getFontSize(context) + "px";
        fontColor = setFontColor(context);
    }
    public void setFontSize(int size) {
        fontSize = size + "px";
    }
    /**
     * @Descrition 根据阅读模式设置字体颜色
     */
    public String setFontColor(Context context) {
       // Picks "#CCCCCC" when getReadModel is true and "#333333" otherwise; it both stores the
       // value and returns it, which the constructor assigns again.
       fontColor = PreferencesUtil.getReadModel(context)?"#CCCCCC":"#333333";
        return fontColor;
    }
    /**
     * Call this after setFontSize or setFontColor, otherwise the handlers keep reusing the
     * template built with the old values.
     */
    public void clearNewHtml() {
        newHtml = null;
    }

    /**
     * A null or empty summary returns data unchanged; otherwise a summary block with an opening
     * quotation mark is prepended. "%&" is replaced before the summary goes in, so that marker
     * inside the summary text stays as written.
     */
    public String getSummary(String summary, String data) {
        if (!TextUtils.isEmpty(summary)) {
            String str = "<div class=\"summary\"><div class=\"quot\">%&</div><div class=\"cont\">%@</div></div>"
                    .replace("%&", "“").replace("%@", summary);
            data = str + data;
        }
        return data;
    }

    public String getMd5Url(String url) {
        return ConstantUtil.getMD5(url);
    }

    /**
     * Offline variant: media are matched by mUrl and looked up under the folder "tw"+magazineId by
     * the MD5 of the URL; missing files get the placeholder, but the result map stays empty.
     * Returns null for a null bean or empty content.
     */
    public DisposeDataResult handlerOffLineArticleBeanFromBratevel(ArticleBean bean) {
        if (bean != null && !TextUtils.isEmpty(bean.content)) {
            Log.e("mg", "bean : " + bean.articleId + " bean..." + bean.title);
            String data = bean.content;
            data = convertBratevelContent(data);
            DisposeDataResult reuslt = new DisposeDataResult();
            reuslt.map = new HashMap<>();
            if (TextUtils.isEmpty(newHtml)) {
                newHtml = htmlTemplate(html, css, fontName, fontNameBold, fontColor, fontSize);
            }
            int size = bean.itemmedias == null ? 0 : bean.itemmedias.size();
            // Starts at index 1, so the first media item is never substituted; with zero or one
            // item the loop does not run.
            for (int i = 1; i < size; i++) {
                ListItemSubMediaBean lsmb = bean.itemmedias.get(i);
                if (!TextUtils.isEmpty(lsmb.mUrl)) {
                    String filePath = ConstantUtil.getArtcleFileMedia("tw"+bean.magazineId, getMd5Url(lsmb.mUrl));
                    File file = new File(filePath);
                    if (file.exists()) {
                        // String.replace swaps every literal occurrence of the URL, not just the
                        // first.
                        data = data.replace(lsmb.mUrl, filePath);
                    } else {
                        data = data.replace(lsmb.mUrl, DEFAULT_PIC);
                    }
                }
            }
            reuslt.sourceUrl = bean.sourceUrl;
            String str = getSummary(bean.summary, data);
            reuslt.data = newHtml.replace("%@", str);
            return reuslt;
        }
        return null;
    }

    /**
     * For each image not on disk, the map records url to the id from getIdByUrl, so the map lists
     * exactly the images shown with the placeholder.
     */
    public DisposeDataResult handlerArticleBeanFromBratevel(ArticleBean bean, boolean isNight) {
        if (bean != null && !TextUtils.isEmpty(bean.content)) {
            Log.e("mg", "bean : " + bean.articleId + " bean..." + bean.title);
            String data = bean.content;
            data = convertBratevelContent(data);
            DisposeDataResult reuslt = new DisposeDataResult();
            reuslt.map = new HashMap<>();
            if (TextUtils.isEmpty(newHtml)) {
                newHtml = htmlTemplate(html, css, fontName, fontNameBold, fontColor, fontSize);
            }
            int size = bean.itemmedias == null ? 0 : bean.itemmedias.size();
            for (int i = 1; i < size; i++) {
                ListItemSubMediaBean lsmb = bean.itemmedias.get(i);
                if (!TextUtils.isEmpty(lsmb.url)) {
                    String filePath = ConstantUtil.getImageFilePath(lsmb.url);
                    File file = new File(filePath);
                    String id = ConstantUtil.getIdByUrl(lsmb.url);
                    if (file.exists()) {
                        data = data.replace(lsmb.url, filePath);
                    } else {
                        data = data.replace(lsmb.url, DEFAULT_PIC);
                        reuslt.map.put(lsmb.url, id);
                    }
                }
            }
            reuslt.sourceUrl = bean.sourceUrl;
            String str = getSummary(bean.summary, data);
            reuslt.data = newHtml.replace("%@", str);
            return reuslt;
        }
        return null;
    }

    public DisposeDataResult handlerArticleBeanFromZaker(ArticleBean bean, boolean isNight) {
        if (bean != null && !TextUtils.isEmpty(bean.content)) {
            String data = bean.content;
            data = convertZakerContent(data);
            DisposeDataResult reuslt = new DisposeDataResult();
            reuslt.map = new HashMap<>();
            if (TextUtils.isEmpty(newHtml)) {
                newHtml = htmlTemplate(html, css, fontName, fontNameBold, fontColor, fontSize);
            }
            int size = bean.itemmedias == null ? 0 : bean.itemmedias.size();
            for (int i = 1; i < size; i++) {
                ListItemSubMediaBean lsmb = bean.itemmedias.get(i);
                if (!TextUtils.isEmpty(lsmb.url)) {
                    String filePath = ConstantUtil.getImageFilePath(lsmb.url);
                    File file = new File(filePath);
                    if (file.exists()) {
                        // Pattern.quote and Matcher.quoteReplacement make the URL and path
                        // literal, and only the first occurrence changes; the miss branch below
                        // replaces all occurrences.
                        data = data.replaceFirst(Pattern.quote(lsmb.url), Matcher.quoteReplacement(filePath));
                    } else {
                        data = data.replace(lsmb.url, DEFAULT_PIC);
                        // Key is built from the list index, e.g. the item at index 3 maps to
                        // "id_image_3".
                        reuslt.map.put(lsmb.url, "id_image_" + i);
                    }
                }
            }
            reuslt.sourceUrl = bean.sourceUrl;
            String str = getSummary(bean.summary, data);
            reuslt.data = newHtml.replace("%@", str);
            return reuslt;
        }
        return null;
    }

    /**
     * 格式化拼装html
     *
     * @param html
     * @param css
     * @param fontName
     * @param fontNameBold
     * @param fontColor
     * @return
     */
    public String htmlTemplate(String html, String css, String fontName, String fontNameBold,
                               String fontColor, String fontSize) {
        // Fills the four font placeholders in the stylesheet first, then inserts the finished CSS
        // at {$defaultCss} in the page template.
        return html.replace("{$defaultCss}",
                css.replace("{$fontName}", fontName).replace("{$fontNameBold}", fontNameBold)
                        .replace("{$fontColor}", fontColor).replace("{$fontSize}", fontSize));
    }



    /**
     * 滑动目录转html并处理图片
     *
     * @param content
     * @return
     */
    public String convertBratevelContent(String content) {
        String bratevel_style = "<style>body{line-height:1.5em; margin:0; word-wrap: break-word; word-break:break-word; } img{width:100%; min-height:100px; text-align:center; margin-bottom:5px;} #content{margin:0 0.6em 0 0.7em;}p{padding:0px; margin:0.6em 0}a{color: #000;text-decoration : underline;}</style><div id=\"content\">%@</div>";

        return bratevel_style.replace("%@",
                fiterHtmlTag(content, "<img([^>]*?)>").replace("<p>", "<p>　　"));
    }

    /**
     * zaker 滑动目录转html并处理图片
     *
     * @param content
     * @return
     */
    public String convertZakerContent(String content) {

        String bratevel_style = "<style>body{line-height:1.5em; margin:0; word-wrap: break-word; word-break:break-word; } img{width:100%; min-height:100px; text-align:center; margin-bottom:5px;} #content{margin:0 0.6em 0 0.7em;}p{padding:0px; margin:0.6em 0}a{color: #000;text-decoration : underline;}</style><div id=\"content\">%@</div>";
        // The inner call removes the first img_box div up to its first closing </div>; without
        // DOTALL that match must sit on one line. The outer call then removes the first remaining
        // <img> tag.
        return bratevel_style.replace(
                "%@",
                fiterHtmlTag(fiterHtmlTag(content, "<div\\s+class=\"img_box\".*?<\\/div>"),
                        "<img([^>]*?)>"));
    }

    /**
     * 删除第一个匹配正则表达式的内容
     *
     * @param ht
     *            正则表达式 如 <div ([^>]*?)>
     * @param str
     *            匹配
     * @return
     */
    public static String fiterHtmlTag(String str, String ht) {
        String regxp = ht;
        Pattern pattern = Pattern.compile(regxp);
        Matcher matcher = pattern.matcher(str);
        StringBuffer sb = new StringBuffer();
        // The loop runs at most once because result1 is set to false. With no match the input
        // comes back unchanged; e.g. "a<img src=x>b<img>" gives "ab<img>".
        boolean result1 = matcher.find();
        while (result1) {
            matcher.appendReplacement(sb, "");
            result1 = false;
        }
        // appendTail copies everything after the removed match, or the whole string when nothing
        // matched.
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * 删除所有匹配正则表达式的内容
     *
     * @param ht
     *            正则表达式 如 <div ([^>]*?)>
     * @param str
     *            匹配
     * @return
     */
    public static String fiterAllHtmlTag(String str, String ht) {
        String regxp = ht;
        Pattern pattern = Pattern.compile(regxp);
        Matcher matcher = pattern.matcher(str);
        StringBuffer sb = new StringBuffer();
        // Keeps calling find until no match is left, so every match is removed; e.g. "a<img
        // src=x>b<img>" gives "ab".
        boolean result1 = matcher.find();
        while (result1) {
            matcher.appendReplacement(sb, "");
            result1 = matcher.find();
        }
        matcher.appendTail(sb);
        return sb.toString();
    }


}
