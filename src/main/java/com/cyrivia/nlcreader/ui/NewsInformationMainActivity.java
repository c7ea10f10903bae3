/*
 * Main news screen that fills two lists, notices and news, each with the first five items fetched
 * through RemoteApi.contentexpList. onCreate starts both requests, and each reply arrives in its
 * own named callback. That callback stores the items in a field and attaches an adapter and an
 * item-click handler. Clicking an item passes URL, title, time and source, in that order, to
 * NewsDetailActivity, and the two "more" buttons open MoreNewsNoticeOrInformationActivity with the
 * matching type string.
 */
package com.cyrivia.nlcreader.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.NewsInformationMainArrayAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.ContentexpList;
import com.cyrivia.nlcreader.models.opac.ContentexpListItems;
import com.cyrivia.nlcreader.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;
import com.cyrivia.nlcreader.api.ServerConfig;

public class NewsInformationMainActivity extends NlcReadActivity {

    /**
     * Built once when the class loads, from ServerConfig.host(); an item id is appended, so id 42
     * gives the host followed by /api2/contentexp/detail?id=42.
     */
    public final static String URL = ServerConfig.host() + "/api2/contentexp/detail?id=";

    public final static String[] NEWSTYPE = { "announce", "news" };// announce国图公告
                                                                   // news数字信息

    private List<ContentexpList> newsNoticeSource;

    /**
     * Both source lists stay null until their callback succeeds, and the click handlers index into
     * them by list position.
     */
    private List<ContentexpList> newsInformationSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When pushId is not -1, the notification whose id came in the notifId extra is cancelled;
        // a missing extra cancels id 0.
        if (NlcReaderApplication.pushId != -1) {

            int pushid = this.getIntent().getIntExtra("notifId", 0);
            // 清除通知
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
            mNotificationManager.cancel(pushid);
        }

        // Page 1 with page size 5 for each type; the two requests are independent and their
        // callbacks may arrive in either order.
        newsNoticeInit(1, 5, NEWSTYPE[0]);
        newsInformationInit(1, 5, NEWSTYPE[1]);
    }

    private void newsNoticeInit(int page, int pagesize, String type) {
        RemoteApi.contentexpList(aq, page, pagesize, type, this,
                "newsNoticeCallback");
    }

    private void newsInformationInit(int page, int pagesize, String type) {
        RemoteApi.contentexpList(aq, page, pagesize, type, this,
                "newsInformationCallback");
    }

    public void newsNoticeCallback(String url, ContentexpListItems contentItems,
            AjaxStatus status) {
        // A failed notice read gets an alert and an empty result gets a toast, and in both cases
        // no adapter is attached.
        if (contentItems == null) {
            ActivityUtil.alert(this, "提示", "国图公告数据读取失败!");
        } else if (contentItems.totalResult == 0) {
            ActivityUtil.showToast(aq.getContext(), "没有又国图公告信息!");
        } else {

            newsNoticeSource = contentItems.items;
            NewsInformationMainArrayAdapter newsInformationMainArrayAdapter = new NewsInformationMainArrayAdapter(
                    aq.getContext(), R.layout.news_information_list,
                    newsNoticeSource);

            aq.id(R.id.list_show_news_notice)
                    .adapter(newsInformationMainArrayAdapter)
                    .itemClicked(this, "newsNoticeItemClicked");
        }
    }

    public void newsInformationCallback(String url,
            ContentexpListItems contentItems, AjaxStatus status) {
        // Unlike notices, a failed or empty news reply is ignored without any message.
        if (contentItems != null && contentItems.totalResult != 0) {
            newsInformationSource = contentItems.items;
            NewsInformationMainArrayAdapter newsInformationMainArrayAdapter = new NewsInformationMainArrayAdapter(
                    aq.getContext(), R.layout.news_information_list,
                    newsInformationSource);

            aq.id(R.id.list_show_news_information)
                    .adapter(newsInformationMainArrayAdapter)
                    .itemClicked(this, "newsInformationItemClicked");
        }
    }

    public void newsNoticeItemClicked(AdapterView<?> parent, View view,
            int position, long id) {
        ArrayList<String> transmitValue = new ArrayList<String>();
        // The order here must match the indices NewsDetailActivity reads: 0 URL, 1 title, 2 time,
        // 3 source.
        transmitValue.add(URL + newsNoticeSource.get(position).id);
        transmitValue.add(newsNoticeSource.get(position).title);
        transmitValue.add(newsNoticeSource.get(position).time);
        transmitValue.add(newsNoticeSource.get(position).source);
        ActivityUtil.gotoActivity(aq.getContext(), NewsDetailActivity.class,
                transmitValue);
    }

    public void newsInformationItemClicked(AdapterView<?> parent, View view,
            int position, long id) {
        ArrayList<String> transmitValue = new ArrayList<String>();
        transmitValue.add(URL + newsInformationSource.get(position).id);
        transmitValue.add(newsInformationSource.get(position).title);
        transmitValue.add(newsInformationSource.get(position).time);
        transmitValue.add(newsInformationSource.get(position).source);
        ActivityUtil.gotoActivity(aq.getContext(), NewsDetailActivity.class,
                transmitValue);
    }

    @Override
    protected void onStart() {
        super.onStart();
        aq.id(R.id.news_main_exitbutton).clicked(this, "goback");
        // Handler names are strings and must match the method names exactly, including their
        // spelling.
        aq.id(R.id.button_more_news_notice).clicked(this,
                "moreNewwsNoticeCallback");
        aq.id(R.id.button_more_news_information).clicked(this,
                "moreNewsInformationCaallback");
    }

    public void moreNewwsNoticeCallback(View button) {
        // Passes "announce" here and "news" in the method below as the extra for the more-items
        // screen.
        ActivityUtil.gotoActivity(aq.getContext(),
                MoreNewsNoticeOrInformationActivity.class, NEWSTYPE[0]);
    }

    public void moreNewsInformationCaallback(View button) {
        ActivityUtil.gotoActivity(aq.getContext(),
                MoreNewsNoticeOrInformationActivity.class, NEWSTYPE[1]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected int getLayoutResid() {
        return R.layout.activity_news_information_main;
    }
}
