/*
 * Static entry points for every server call. Most build an address under ServerConfig.host() +
 * "/api2/", attach the current session id, and hand the request to MyQuery.ajax for asynchronous
 * delivery. The private helpers split the work: get sends query-string GETs built with UrlBuilder,
 * post sends a form map, and getSync blocks on WS and parses with Gson. getOlccLibrarys and
 * doCheckedInBackground run on the calling thread, so they belong off the main thread, like WS
 * itself.
 */
package com.cyrivia.nlcreader.api;

import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.models.ClientUpdateResult;
import com.cyrivia.nlcreader.models.LoginResult;
import com.cyrivia.nlcreader.models.Result;
import com.cyrivia.nlcreader.models.opac.AllClassificationItems;
import com.cyrivia.nlcreader.models.opac.AppDownLoadItemsList;
import com.cyrivia.nlcreader.models.opac.AppHomeConfigItemslist;
import com.cyrivia.nlcreader.models.opac.BookByTagItems;
import com.cyrivia.nlcreader.models.opac.BookManagerTopItems;
import com.cyrivia.nlcreader.models.opac.CommendScoreResult;
import com.cyrivia.nlcreader.models.opac.ContentexpListItems;
import com.cyrivia.nlcreader.models.opac.DoItemData;
import com.cyrivia.nlcreader.models.opac.DoRecord;
import com.cyrivia.nlcreader.models.opac.Dopresent;
import com.cyrivia.nlcreader.models.opac.DownLoadItemsList;
import com.cyrivia.nlcreader.models.opac.ExhibitionChapters;
import com.cyrivia.nlcreader.models.opac.ExhibitionChaptersitems;
import com.cyrivia.nlcreader.models.opac.ExhibitionItems;
import com.cyrivia.nlcreader.models.opac.HeraldLectureListResult;
import com.cyrivia.nlcreader.models.opac.HotSearchItems;
import com.cyrivia.nlcreader.models.opac.LectureListResult;
import com.cyrivia.nlcreader.models.opac.MessageBoarddosay;
import com.cyrivia.nlcreader.models.opac.OlccLibrarysResult;
import com.cyrivia.nlcreader.models.opac.QiKanItemsList;
import com.cyrivia.nlcreader.models.opac.SearchBookListItems;
import com.cyrivia.nlcreader.models.opac.SearchByIsbn;
import com.cyrivia.nlcreader.models.opac.SearchResult;
import com.cyrivia.nlcreader.models.opac.SimpleSearchResult;
import com.cyrivia.nlcreader.models.opac.TopViewFlowInfo;
import com.cyrivia.nlcreader.models.opac.ZiXunAndMessageItems;
import com.cyrivia.nlcreader.models.reader.BorrowBook;
import com.cyrivia.nlcreader.models.reader.HistoryBook;
import com.cyrivia.nlcreader.models.reader.HoldBook;
import com.cyrivia.nlcreader.models.reader.LoginResponse;
import com.cyrivia.nlcreader.util.MyQuery;
import com.cyrivia.nlcreader.util.ReviewFeed;
import com.cyrivia.nlcreader.util.ReviewQuery;
import com.cyrivia.nlcreader.util.UrlBuilder;
import com.google.gdata.client.Service;
import com.google.gson.Gson;
import com.google.zxing.client.android.history.Constants;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器接口。异步方法把结果交给 handler 上名为 callback 的 public 方法
 * (String url, 模型, AjaxStatus)；请求失败或无法解析时模型为 null。
 */
public class RemoteApi {

	/** 接口地址：ServerConfig.host() + "/api2/" + path，附带会话 id。 */
	private static UrlBuilder api(String path) {
		// The session id is read each time an address is built, so a session changed after login
		// is used by the next request. For example, api("books/top") yields host +
		// "/api2/books/top" with a sessionid parameter.
		return UrlBuilder.make(ServerConfig.host() + "/api2/" + path)
				.param("sessionid", NlcReaderApplication.getSessionId());
	}

	/**
	 * url.get() turns the builder into the final address string just before the request is queued.
	 */
	private static <T> void get(MyQuery aq, UrlBuilder url, Class<T> type, Object handler, String callback) {
		aq.ajax(url.get(), type, handler, callback);
	}

	/** POST 表单：kv 依次为参数名、参数值。 */
	private static <T> void post(MyQuery aq, String path, Class<T> type, Object handler, String callback, Object... kv) {
		// Form values stay as the Objects passed in, so ids and scores need no string conversion
		// by the caller.
		Map<String, Object> params = new HashMap<String, Object>();
		// kv must alternate a String key and a value. An odd length throws
		// ArrayIndexOutOfBoundsException on kv[i + 1], and a non-String key throws
		// ClassCastException. A repeated key keeps its last value. Example: ("id", 5L, "score", 3)
		// gives {id=5, score=3}.
		for (int i = 0; i < kv.length; i += 2) {
			params.put((String) kv[i], kv[i + 1]);
		}
		// Put after the caller's pairs, so it overrides any "sessionid" passed in kv.
		params.put("sessionid", NlcReaderApplication.getSessionId());
		// The plain address has no query string here; the session id travels in the form body
		// instead.
		aq.ajax(ServerConfig.host() + "/api2/" + path, params, type, handler, callback);
	}

	/** 阻塞式 GET，返回解析后的模型；失败返回 null。 */
	private static <T> T getSync(UrlBuilder url, Class<T> type) {
		// Any exception is printed and swallowed, whether a connection error, a non-2xx status
		// raised by WS, or malformed JSON.
		try {
			// The response is decoded as UTF-8 by WS before Gson maps it onto type.
			return new Gson().fromJson(WS.url(url.get()).get().getString(), type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// ---------- 启动与首页 ----------

	public static void appUpdate(MyQuery aq, Object handler, String callback) {
		get(aq, api("client/update").param("version", NlcReaderApplication.version)
				.param("deviceid", NlcReaderApplication.unqueId)
				.param("width", NlcReaderApplication.resolution_width)
				.param("height", NlcReaderApplication.resolution_height)
				.param("platform", "android").param("appkey", NlcReaderApplication.appKey),
				ClientUpdateResult.class, handler, callback);
	}

	/**
	 * Carousel data for the top of the home screen.
	 */
	public static void appHomeTopConfiglist(MyQuery aq, Object handler, String callback) {
		get(aq, api("apphome/top"), TopViewFlowInfo.class, handler, callback);
	}

	/**
	 * Home screen sections below the carousel.
	 */
	public static void appHomeConfiglist(MyQuery aq, Object handler, String callback) {
		get(aq, api("apphome/list"), AppHomeConfigItemslist.class, handler, callback);
	}

	// ---------- 微阅书刊 ----------

	public static void qikanList(MyQuery aq, Object handler, String callback) {
		get(aq, api("qikan/list"), QiKanItemsList.class, handler, callback);
	}

	/**
	 * Recommended books, parsed into the same model as the ranked list.
	 */
	public static void booksRecommend(MyQuery aq, Object handler, String callback) {
		get(aq, api("books/recommend"), BookManagerTopItems.class, handler, callback);
	}

	/**
	 * page and pagesize go to the server as given, with no range check here.
	 */
	public static void bookManagerTop(MyQuery aq, int page, int pagesize, Object handler, String callback) {
		get(aq, api("books/top").param("page", page).param("pagesize", pagesize),
				BookManagerTopItems.class, handler, callback);
	}

	/**
	 * Category tree; its tag ids feed getBookByTag.
	 */
	public static void allClassification(MyQuery aq, Object handler, String callback) {
		get(aq, api("books/categories"), AllClassificationItems.class, handler, callback);
	}

	/**
	 * tagId is sent as the id parameter and paged like bookManagerTop.
	 */
	public static void getBookByTag(MyQuery aq, String tagId, int page, int pagesize, Object handler, String callback) {
		get(aq, api("books/bytag").param("id", tagId).param("page", page).param("pagesize", pagesize),
				BookByTagItems.class, handler, callback);
	}

	/**
	 * Keyword search over the in-app book collection, separate from the catalogue search below.
	 */
	public static void jingDiansearchBook(MyQuery aq, int page, int pagesize, String keyword, Object handler, String callback) {
		get(aq, api("books/search").param("keyword", keyword).param("page", page).param("pagesize", pagesize),
				SearchBookListItems.class, handler, callback);
	}

	/**
	 * Posted as a form rather than a query string, with the book id and score as values.
	 */
	public static void commendScore(MyQuery aq, long bookId, int score, Object handler, String callback) {
		post(aq, "books/score", CommendScoreResult.class, handler, callback, "id", bookId, "score", score);
	}

	/**
	 * 豆瓣书评（GData 格式），第 page 页，每页 pageSize 条。阻塞调用；失败返回 null。
	 */
	public static ReviewFeed doCheckedInBackground(String isbn, int page, int pageSize) {
		// ServerConfig.host(own) keeps the external review host unless the nlc.server property
		// redirects it.
		try {
			ReviewQuery query = new ReviewQuery(new URL(ServerConfig.host("http://api.douban.com")
					+ "/book/subject/isbn/" + isbn + "/reviews"));
			// The feed's start index counts from 1. Page 1 with pageSize 10 starts at 1, and page
			// 3 starts at 21. Page 0 would give -9, so pages are expected to start at 1.
			query.setStartIndex((page - 1) * pageSize + 1);
			query.setMaxResults(pageSize);
			query.setOrderby("time");
			query.setStringCustomParameter("apikey", Constants.Douban_apiKey);
			// getFeed blocks on the network and parses the GData feed into ReviewFeed.
			return new Service().getFeed(query, ReviewFeed.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// ---------- 文献检索 ----------

	public static void hotSearchlist(MyQuery aq, Object handler, String callback) {
		get(aq, api("opac/hotsearch"), HotSearchItems.class, handler, callback);
	}

	/**
	 * Parameter names come from the Constants class, so a change there changes the request.
	 */
	public static void simpleSearch(MyQuery aq, String text, Object handler, String callback) {
		get(aq, api("opac/simplesearch").param(Constants.request, text), SimpleSearchResult.class, handler, callback);
	}

	/**
	 * bases are joined with commas, so ["A", "B"] is sent as "A,B".
	 */
	public static void search(MyQuery aq, String text, String findCode, List<String> bases, int pagesize, Object handler, String callback) {
		get(aq, api("opac/search").param(Constants.request, text).param(Constants.find_code, findCode)
				.param(Constants.find_base, TextUtils.join(",", bases)).param("pagesize", pagesize),
				SearchResult.class, handler, callback);
	}

	/**
	 * Pages through an earlier search result, identified by base, setNumber and noEntries, which
	 * are sent as the caller supplies them.
	 */
	public static void doPresent(MyQuery aq, String base, int setNumber, int noEntries, int page, int pagesize, Object handler, String callback) {
		get(aq, api("opac/present").param(Constants.base, base).param("set_number", setNumber)
				.param("no_entries", noEntries).param("page", page).param("pagesize", pagesize),
				Dopresent.class, handler, callback);
	}

	/**
	 * Full record for one document number within a base.
	 */
	public static void doRecord(MyQuery aq, String docNum, String base, Object handler, String callback) {
		get(aq, api("opac/record").param(Constants.doc_number, docNum).param(Constants.base, base),
				DoRecord.class, handler, callback);
	}

	/**
	 * Catalogue lookup by ISBN within the given base.
	 */
	public static void searchByIsbn(MyQuery aq, String base, String isbn, Object handler, String callback) {
		get(aq, api("opac/isbn").param(Constants.base, base).param("isbn", isbn), SearchByIsbn.class, handler, callback);
	}

	/**
	 * Holdings query, parsed into DoItemData.
	 */
	public static void doItemData(MyQuery aq, String base, String docNum, String isbn, String title, Object handler, String callback) {
		get(aq, api("opac/itemdata").param(Constants.base, base).param(Constants.doc_number, docNum)
				.param("isbn", isbn).param(Constants.title, title), DoItemData.class, handler, callback);
	}

	/**
	 * The hold request is sent with the reader's username and password along with the copy's
	 * barcode.
	 */
	public static void orderingBook(MyQuery aq, String barcode, String username, String password, Object handler, String callback) {
		post(aq, "opac/hold", Result.class, handler, callback, "barcode", barcode, "username", username, "password", password);
	}

	/** 联合目录中收藏该书的图书馆。阻塞调用；失败返回 null。 */
	public static OlccLibrarysResult getOlccLibrarys(String isbn, String base, String title) {
		// Blocks on the calling thread through getSync.
		return getSync(api("opacolcc/OlccOpacSearch/libraries").param("isbn", isbn).param(Constants.base, base)
				.param(Constants.title, title), OlccLibrarysResult.class);
	}

	// ---------- 读者 ----------

	public static void login(MyQuery aq, String username, String password, Object handler, String callback) {
		// The reader's credentials go in the POST form together with the session id.
		post(aq, "reader/login", LoginResult.class, handler, callback, "username", username, "password", password);
	}

	/**
	 * Each reader call resends the credentials, so no separate login call is needed before it.
	 */
	public static void readerInfo(MyQuery aq, String username, String password, Object handler, String callback) {
		post(aq, "reader/info", LoginResponse.class, handler, callback, "username", username, "password", password);
	}

	/**
	 * The response is parsed as an array, one BorrowBook per loan.
	 */
	public static void readerLoans(MyQuery aq, String username, String password, Object handler, String callback) {
		post(aq, "reader/loans", BorrowBook[].class, handler, callback, "username", username, "password", password);
	}

	/**
	 * One HoldBook per active hold, as an array.
	 */
	public static void readerHolds(MyQuery aq, String username, String password, Object handler, String callback) {
		post(aq, "reader/holds", HoldBook[].class, handler, callback, "username", username, "password", password);
	}

	/**
	 * One HistoryBook per past loan, as an array.
	 */
	public static void readerHistory(MyQuery aq, String username, String password, Object handler, String callback) {
		post(aq, "reader/history", HistoryBook[].class, handler, callback, "username", username, "password", password);
	}

	public static void doRegPhone(MyQuery aq, String username, String password, String passwordRepeat, String realname,
			String educational, String title, String email, String birthday, String telephone, String cellphone,
			String address, String zip, String sexType, String roamFlag, String cardType, String cardNo, String fax,
			Object handler, String callback) {
		// Each form key has the same name as its parameter; null values are placed into the map
		// like any other value.
		post(aq, "reader/register", Result.class, handler, callback, "username", username, "password", password,
				"passwordRepeat", passwordRepeat, "realname", realname, "educational", educational, "title", title,
				"email", email, "birthday", birthday, "telephone", telephone, "cellphone", cellphone,
				"address", address, "zip", zip, "sexType", sexType, "roamFlag", roamFlag, "cardType", cardType,
				"cardNo", cardNo, "fax", fax);
	}

	// ---------- 应用下载 ----------

	public static void appDownloadfenlei(MyQuery aq, Object handler, String callback) {
		get(aq, api("appdownload/types"), DownLoadItemsList.class, handler, callback);
	}

	/**
	 * typeId is sent as the type parameter, and platform filters the list.
	 */
	public static void appDownloadlist(MyQuery aq, long typeId, int page, int pagesize, String platform, Object handler, String callback) {
		get(aq, api("appdownload/list").param("type", typeId).param("page", page).param("pagesize", pagesize)
				.param("platform", platform), AppDownLoadItemsList.class, handler, callback);
	}

	// ---------- 展览 ----------

	public static void getExhibition(MyQuery aq, int page, String type, Object handler, String callback) {
		get(aq, api("exhibition/list").param("type", type).param("page", page), ExhibitionItems.class, handler, callback);
	}

	/**
	 * Chapters of one exhibition, paged.
	 */
	public static void exhibition_chapters(MyQuery aq, long exhibitionId, int page, int pagesize, Object handler, String callback) {
		get(aq, api("exhibition/chapters").param("id", exhibitionId).param("page", page).param("pagesize", pagesize),
				ExhibitionChapters.class, handler, callback);
	}

	/**
	 * Items of one chapter, paged the same way.
	 */
	public static void exhibition_chapter_items(MyQuery aq, long chapterId, int page, int pagesize, Object handler, String callback) {
		get(aq, api("exhibition/chapteritems").param("id", chapterId).param("page", page).param("pagesize", pagesize),
				ExhibitionChaptersitems.class, handler, callback);
	}

	// ---------- 咨询留言 ----------

	public static void ziXunAndMessagelist(MyQuery aq, Object handler, String callback) {
		get(aq, api("messageboard/contacts"), ZiXunAndMessageItems.class, handler, callback);
	}

	/**
	 * Posts a message together with the contact fields.
	 */
	public static void messageBoarddosay(MyQuery aq, String content, String phone, String email, Object handler, String callback) {
		post(aq, "messageboard/dosay", MessageBoarddosay.class, handler, callback, "content", content, "phone", phone, "email", email);
	}

	// ---------- 讲座、资讯 ----------

	public static void gainHeraldMessage(MyQuery aq, int page, int pagesize, Object handler, String callback) {
		get(aq, api("lecture/herald").param("page", page).param("pagesize", pagesize),
				HeraldLectureListResult.class, handler, callback);
	}

	/**
	 * type selects the lecture category; no page size is sent.
	 */
	public static void lecturelist(MyQuery aq, int page, String type, Object handler, String callback) {
		get(aq, api("lecture/list").param("type", type).param("page", page), LectureListResult.class, handler, callback);
	}

	/** 访问统计，不关心结果。 */
	public static void stat(MyQuery aq, String type, long id, String title) {
		// A new AjaxCallback with no handler is passed, so the response is fetched and then
		// ignored. That is why this call takes no handler or callback.
		aq.ajax(api("stat").param("type", type).param("id", id).param("title", title).get(), String.class,
				new AjaxCallback<String>());
	}

	/**
	 * type, page and pagesize select the content list.
	 */
	public static void contentexpList(MyQuery aq, int page, int pagesize, String type, Object handler, String callback) {
		get(aq, api("contentexp/list").param("type", type).param("page", page).param("pagesize", pagesize),
				ContentexpListItems.class, handler, callback);
	}
}
