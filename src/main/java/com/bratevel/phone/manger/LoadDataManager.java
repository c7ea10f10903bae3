/*
 * Fetches user, magazine, book, article, comment, order, follow, favourite, recharge and search
 * data by building JSON request bodies, passing them to URLHandler, and turning the raw reply
 * strings into beans through ResultHandler. Many list readers keep a file copy of the last raw
 * reply through FileHandler. With refresh set, they ask the network and drop back to that file
 * when the reply is empty, and only a refreshed reply that parses to status 1 is written back.
 * Offline readers instead decrypt JSON files from a per-magazine directory with ZipFileHandler.
 * One shared instance holds the Context and the three handlers, and the record-map methods are
 * synchronized on it.
 */
package com.bratevel.phone.manger;

import android.content.Context;
import android.text.TextUtils;

import com.bratevel.common.handler.FileHandler;
import com.bratevel.common.handler.JsonHandler;
import com.bratevel.common.handler.ResultHandler;
import com.bratevel.common.handler.URLHandler;
import com.bratevel.common.handler.ZipFileHandler;
import com.bratevel.phone.bean.ArticleBean;
import com.bratevel.phone.bean.ArticleItemBean;
import com.bratevel.phone.bean.BookBean;
import com.bratevel.phone.bean.CategoryBean;
import com.bratevel.phone.bean.CommentBean;
import com.bratevel.phone.bean.FollowInfoEntryBean;
import com.bratevel.phone.bean.FristInfoSubBean;
import com.bratevel.phone.bean.InfoEntryBean;
import com.bratevel.phone.bean.MagzineBean;
import com.bratevel.phone.bean.OfflineMagBean;
import com.bratevel.phone.bean.OrderBean;
import com.bratevel.phone.bean.RechargeBean;
import com.bratevel.phone.bean.RecommendBean;
import com.bratevel.phone.bean.SearchResultBean;
import com.bratevel.phone.bean.UserBean;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.PreferencesUtil;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadDataManager {
	/**
	 * Created lazily by getInstance and never cleared, so the Context passed on the very first
	 * call is the one every later call works with.
	 */
	private static LoadDataManager Instance;
	private Context context;
	/**
	 * Does the requests and returns raw reply strings. The refresh methods use TextUtils.isEmpty
	 * on these strings, so both null and "" count as no network reply.
	 */
	private URLHandler urlHandler;
	private ResultHandler resultHandler;
	/**
	 * Reads and writes the cached reply files, saves record maps, and answers getNeedLoad for the
	 * readers that decide per file whether to ask the network.
	 */
	private FileHandler fileHandler;

	/**
	 * Only the first call builds the instance; later calls ignore their context argument and
	 * return the same object.
	 */
	public static LoadDataManager getInstance(Context context) {
		if (Instance == null) {
			Instance = new LoadDataManager(context);
		}
		return Instance;
	}

	/**
	 * The handlers are built once here and shared by every method below, so none of them keeps
	 * per-request state in this class.
	 */
	private LoadDataManager(Context context) {
		this.context = context;
		urlHandler = new URLHandler();
		resultHandler = new ResultHandler();
		fileHandler = new FileHandler();
	}

	/**
	 * 通用的方式返回body参数
	 */
	private String getBody() {
		// Most network calls below send this same body: the common base parameters plus the stored
		// user's username. If put throws, the body is still returned, without the username.
		JSONObject obj = JsonHandler.getBaseParameter(context);
		try {
			obj.put("username", PreferencesUtil.getUserInfo(context).username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * 获取account格式
	 * 
	 * @return accountId:xxx,enterprise :xxx
	 */
	private JSONObject getAccount(JSONObject enterprise, String userId) {
		// Returns null rather than a partly filled object if either put throws.
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("accountId", userId);
			object.put("enterprise", enterprise);
		} catch (Exception e) {
			e.printStackTrace();
			object = null;
		}

		return object;
	}

	private JSONObject getEnterprise(Context context) {
		return PreferencesUtil.getEnterrise(context);
	}

	/**
	 * 用户登录
	 */
	public UserBean getUserBean(String username, String password) {
		// The email slot is null here; getRegisterUserBean fills it. Both parse the reply with the
		// same single-argument ResultHandler.getUserBean.
		JSONObject obj = JsonHandler.getUserLoginJson(context, username,
				password, null);
		String result = urlHandler.getUserBean(obj.toString());
		UserBean usb = resultHandler.getUserBean(result);
		return usb;
	}

	/**
	 * 通过userId登录
	 */
	public UserBean getUserBeanByUserId(String userId, String userName) {
		// Unlike password login, the request is keyed by userId with the common body, and userId
		// and userName are also handed to the parser.
		String result = urlHandler.getUserInfo(userId, getBody());
		UserBean usb = resultHandler.getUserBean(result, userId, userName);
		return usb;
	}

	/**
	 * 用户注册
	 */
	public UserBean getRegisterUserBean(String username, String password,
			String email) {
		JSONObject obj = JsonHandler.getUserLoginJson(context, username,
				password, email);
		String result = urlHandler.getRegisterUserBean(obj.toString());
		UserBean usb = resultHandler.getUserBean(result);
		return usb;
	}

	/**
	 * 推荐杂志列表
	 */
	public RecommendBean getRecommendBean(String type, boolean refresh) {
		// Example of the refresh rule used by many readers: with refresh true and an empty server
		// reply, the method calls itself with refresh false. The cached file is then parsed if it
		// exists, else null is returned. That second call never writes the file, so the recursion
		// goes at most one level deep.
		String filePath = ConstantUtil.getRecommendPath(type);
		String result;
		if (refresh) {
			result = urlHandler.getReCommendbean(getBody(), type);
			if (TextUtils.isEmpty(result))
				return getRecommendBean(type, false);

		} else {
			File file = new File(filePath);
			if (!file.exists()) {
				// Without a cached file the caller gets null, not an empty bean, so callers must
				// handle null on a first run with no network.
				return null;
			}
			result = fileHandler.getContentByFile(filePath);
		}
		RecommendBean bean = resultHandler.getReCommendbean(result);
		// Only a reply that came from the network and parsed to status 1 replaces the cache. An
		// unparsable or non-1 reply leaves the previous file as it was.
		if (refresh && bean != null && bean.status == 1) {
			fileHandler.writeResultToFile(filePath, result);
		}
		return bean;
	}

	private String getRecommendParams(String type) {
		// Same base parameters as getBody but with type added and no username.
		JSONObject parameter = JsonHandler.getBaseParameter(context);
		try {
			parameter.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parameter.toString();
	}

	public InfoEntryBean getInfoEntryBean(String url) {
		// The caller supplies the full url; this is also the loader behind the paging ("more")
		// methods further down.
		String result = urlHandler.getInfoEntryBean(url, getBody());
		return resultHandler.getInfoEntryBean(result);
	}

	/**
	 * 获取杂志详情
	 */
	public MagzineBean getMagzineBean(String magId) {
		String result = urlHandler.getMagzineDes(getBody(), magId);
		MagzineBean mb = resultHandler.getMagzineBean(result);
		return mb;
	}

	/**
	 * 获取过刊号（可从本地获取）
	 */
	public InfoEntryBean getOverdueMag(String brandId) {
		String filePath = ConstantUtil.getOverdueMagzineDes(brandId);
		// Unlike the refresh-flag readers, FileHandler decides from the cache file whether the
		// network is asked at all. When it is not, result stays null and the file is read.
		boolean isLoad = fileHandler.getNeedLoad(filePath);
		String result = null;
		if (isLoad) {
			result = urlHandler.getMagzineOverdue(getBody(), brandId);
		}
		boolean isFromWeb = false;
		// A skipped or empty network call falls back to the file. isFromWeb records which source
		// was used, so a reply read from the file is never written back over itself.
		if (TextUtils.isEmpty(result)) {
			result = fileHandler.getContentByFile(filePath);
		} else
			isFromWeb = true;
		InfoEntryBean cb = resultHandler.getInfoEntryBean(result);
		if (cb != null && cb.status == 1 && isFromWeb) {
			fileHandler.writeResultToFile(filePath, result);
		}
		return cb;
	}

	/**
	 * 获取杂志评论
	 */
	public CommentBean getCommentBean(String magId) {
		// No caching: every call goes to the network, and an empty reply is handed straight to the
		// parser.
		String result = urlHandler.getCommentBean(getBody(), magId);
		CommentBean cb = resultHandler.getCommentBean(result);
		return cb;
	}

	/**
	 * 获取电子书评论
	 */
	public CommentBean getBookCommentBean(String bookId) {
		String result = urlHandler.getBookCommentBean(getBody(), bookId);
		CommentBean cb = resultHandler.getCommentBean(result);
		return cb;
	}

	/**
	 * 收藏接口
	 */
	public InfoEntryBean postFav(String userId, String magId, String brandId,
			int handle) {
		// handle is sent as its decimal text, e.g. 1 becomes "1", alongside userId and brandId as
		// separate arguments.
		String params = JsonHandler.getFavParams(context, magId, brandId);
		String result = urlHandler.postFav(params, userId, brandId, handle + "");
		return resultHandler.getStatus(result);
	}

	/**
	 * 上报杂志下载量
	 */
	public void postDownCount(String magId, String brandId) {
		String params = JsonHandler.getFavParams(context, magId, brandId);
		// The reply is only logged; nothing is parsed or returned, so callers cannot tell whether
		// the report arrived.
		String result = urlHandler.postDownCoutn(params);
		Log.d("ww", "postDownCount-->result:" + result);
	}

	/**
	 * 这个是关注接口
	 */
	public InfoEntryBean postFollow(String userId, String brandId, int handle) {
		// URLHandler.getFollow is also used by getFollowInfoEntryBean, which sends the common body
		// instead of this follow JSON.
		JSONObject obj = JsonHandler.getFollowJson(brandId, handle);
		String result = urlHandler.getFollow(obj.toString(), userId);
		return resultHandler.getStatus(result);
	}

	/**
	 * 获取文章
	 */
	public ArticleItemBean getArticleBeansBuyMagId(String magId,
			boolean isRefresh) {
		// The cache file is keyed by magId, so each magazine's article list has its own file and
		// refreshing one never overwrites another.
		String filePath = ConstantUtil.getArticleBeansBuyMagId(magId);
		String result;
		if (isRefresh) {
			result = urlHandler.getArticleBeansBuyMagId(getBody(), magId);
			if (TextUtils.isEmpty(result)) {
				return getArticleBeansBuyMagId(magId, false);
			}
		} else {
			File file = new File(filePath);
			if (!file.exists()) {
				return null;
			}
			result = fileHandler.getContentByFile(filePath);

		}
		ArticleItemBean aBean = resultHandler.getArticleBeans(result);
		if (isRefresh && aBean != null && aBean.status == 1) {
			fileHandler.writeResultToFile(filePath, result);
		}
		return aBean;
	}

	/**
	 * 发表评论
	 */
	public InfoEntryBean addComment(String userId, String id, String type,
			int handle, String content, String commentId) {
		// userId is not put into the body; it goes to URLHandler as its own argument.
		String params = JsonHandler.getCommentParams(id, type, handle, content,
				commentId);
		String result = urlHandler.addComment(params, userId);
		return resultHandler.getStatus(result);
	}

	/**
	 * 获取转码阅读文章的链接
	 */
	public ArticleBean getArticleBean(String articleId) {
		String filePath = ConstantUtil.getArticleDetail(articleId);
		// Same rule as getOverdueMag: getNeedLoad decides whether the network is asked, and only a
		// status 1 network reply is cached.
		boolean isLoad = fileHandler.getNeedLoad(filePath);
		String result = null;
		if (isLoad) {
			result = urlHandler.getArticleDetail(getBody(), articleId);
		}

		boolean isFromWeb = false;
		if (TextUtils.isEmpty(result)) {
			// 没有网络取本地缓存
			result = fileHandler.getContentByFile(filePath);
		} else
			isFromWeb = true;
		ArticleBean artb = resultHandler.getArticleBean(result);
		if (artb != null && artb.status == 1 && isFromWeb) {
			fileHandler.writeResultToFile(filePath, result);
		}
		return artb;
	}

	/**
	 * 获取离线杂志
	 */
	public OfflineMagBean getOfflineMagBean(String magazineId) {
		// Not cached; a failed call yields whatever ResultHandler returns for an empty reply.
		String result = urlHandler.getMagzineOffline(getBody(), magazineId);
		OfflineMagBean cb = resultHandler.getOfflineMagBean(result);
		return cb;
	}

	/**
	 * 获取杂志顶部导航分类
	 */
	public CategoryBean getMagCategoryBean(boolean isRefresh) {
		// Magazine categories are stored in one fixed file, so there is a single cached copy for
		// the whole app.
		String filePath = ConstantUtil.getMagCategoryFilePath();
		String result;
		if (isRefresh) {
			result = urlHandler.getCategoryByMagResult(getBody());
			if (TextUtils.isEmpty(result))
				return getMagCategoryBean(false);
		} else {
			File file = new File(filePath);
			if (!file.exists())
				return null;
			result = fileHandler.getContentByFile(filePath);
		}
		CategoryBean cb = resultHandler.getCategoryBean(result);
		if (isRefresh && cb != null && cb.status == 1) {
			fileHandler.writeResultToFile(filePath, result);
		}
		return cb;
	}

	/**
	 * 获取电子书顶部导航分类
	 */
	public CategoryBean getBookCategoryBean(boolean isRefersh) {
		// Same refresh-then-cache rule as getMagCategoryBean, but with its own fixed file and
		// URLHandler call, so the two category caches never mix.
		String filePath = ConstantUtil.getBookCategoryFilePath();
		String result;
		if (isRefersh) {
			result = urlHandler.getCategoryByBookResult(getBody());
			if (TextUtils.isEmpty(result)) {
				return getBookCategoryBean(false);
			}

		} else {
			File file = new File(filePath);
			if (!file.exists()) {
				return null;
			}
			result = fileHandler.getContentByFile(filePath);
		}
		CategoryBean cb = resultHandler.getCategoryBean(result);

		if (isRefersh && cb != null && cb.status == 1) {
			fileHandler.writeResultToFile(filePath, result);
		}
		return cb;
	}

	/**
	 * 获取文章顶部导航相关杂志列表
	 */
	public ArticleItemBean getArticleBeans(boolean isRefresh) {
		// One fixed cache file for the top article list; the pages fetched later through
		// getMoreArticleBeans are not stored.
		String filePath = ConstantUtil.getArticleBean();
		String result;
		if (isRefresh) {
			result = urlHandler.getArticleList(getBody());
			if (TextUtils.isEmpty(result))
				return getArticleBeans(false);
		} else {
			File file = new File(filePath);
			if (!file.exists()) {
				return null;
			}
			result = fileHandler.getContentByFile(filePath);

		}
		ArticleItemBean aBean = resultHandler.getArticleBeans(result);
		if (isRefresh && aBean != null && aBean.status == 1) {
			fileHandler.writeResultToFile(filePath, result);
		}
		return aBean;
	}

	/**
	 * 获取文章更多
	 */
	public ArticleItemBean getMoreArticleBeans(String nextUrl) {

		// nextUrl is expected to come from an earlier page. The generic url loader is reused and
		// the reply is parsed as article beans, with no caching.
		String result = urlHandler.getInfoEntryBean(nextUrl, getBody());
		ArticleItemBean aBean = resultHandler.getArticleBeans(result);
		return aBean;
	}

	/**
	 * 获取电子书
	 */
	public BookBean getBookBean(String bookId) {
		// Book details, like magazine details, are always fetched and never cached.
		String result = urlHandler.getBookDes(getBody(), bookId);
		BookBean mb = resultHandler.getBookBean(result);
		return mb;
	}

	/**
	 * 获取电子书推荐相关
	 */
	public InfoEntryBean getReCommendBook(String bookId) {
		// Book and magazine recommendations use separate URLHandler calls but parse into the same
		// InfoEntryBean type.
		String result = urlHandler.getBookReCommon(getBody(), bookId);
		InfoEntryBean cb = resultHandler.getInfoEntryBean(result);
		return cb;
	}

	/**
	 * 获取杂志推荐相关
	 */
	public InfoEntryBean getReCommendMag(String magId) {
		String result = urlHandler.getMagReCommon(getBody(), magId);
		InfoEntryBean cb = resultHandler.getInfoEntryBean(result);
		return cb;
	}

	/**
	 * 获取离线电子书
	 */
	public OfflineMagBean getBookOfflineMagBean(String bookId) {
		// Offline book data is parsed with the same OfflineMagBean parser as offline magazines.
		String result = urlHandler.getBookOffline(getBody(), bookId);
		OfflineMagBean cb = resultHandler.getOfflineMagBean(result);
		return cb;
	}

	/**
	 * 根据杂志获取杂志分类下的杂志
	 * 
	 * @param cflag
	 *            0代表最新杂志，其他代表分类下的杂志
	 */
	public InfoEntryBean getMagCategoryBean(String categoryId, int cflag,
			boolean isRefresh) {
		// The cache key joins categoryId and cflag: for example, categoryId "12" with cflag 0
		// gives "12_0" and with cflag 3 gives "12_3". The newest list and the sorted list of one
		// category are therefore cached separately.
		String filePath = ConstantUtil.getMagList(categoryId + "_" + cflag);
		String result;
		if (isRefresh) {
			// The body here is not getBody: getMagCategoryParams builds it from the base
			// parameters with id and type, so no username is sent.
			result = urlHandler.getMagCategory(getMagCategoryParams(categoryId, getType(cflag)), categoryId);
			if (TextUtils.isEmpty(result)) {
				return getMagCategoryBean(categoryId, cflag, false);
			}
		} else {
			File file = new File(filePath);
			if (!file.exists()) {
				return null;
			}
			result = fileHandler.getContentByFile(filePath);
		}

		InfoEntryBean infoEntryBean = resultHandler.getInfoEntryBean(result);
		if (isRefresh && infoEntryBean != null && infoEntryBean.status == 1) {
			fileHandler.writeResultToFile(filePath, result);
		}
		return infoEntryBean;
	}

	/**
	 * type为sort时按timeDown排序
	 */
	private String getMagCategoryParams(String categoryId, String type) {
		JSONObject body = JsonHandler.getBaseParameter(context);
		try {
			body.put("id", categoryId);
			body.put("type", type);
			// Only "sort" adds sortby timeDown; "newest" sends id and type alone. getType never
			// returns null, so the equals call has a value to work on.
			if (type.equals("sort"))
				body.put("sortby", "timeDown");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return body.toString();
	}

	private String getType(int cflag) {
		// Any cflag other than 0, negatives included, maps to "sort".
		return cflag == 0 ? "newest" : "sort";
	}

	/**
	 * 获取电子书分类下的电子书
	 * 
	 * @param cflag
	 *            0代表最新电子书，其他代表分类下的电子书
	 */
	public InfoEntryBean getBookCategoryBean(String categoryId, int cflag,
			boolean isRefresh) {
		String filePath = ConstantUtil.getBookList(categoryId + "_" + cflag);
		String result;
		if (isRefresh) {
			// Unlike the magazine lists, the common body is sent, with categoryId, the type and a
			// fixed "timeUp" order passed as separate URLHandler arguments.
			result = urlHandler.getBookCategory(getBody(), categoryId,
					getBookType(cflag), "timeUp");
			if (TextUtils.isEmpty(result)) {
				return getBookCategoryBean(categoryId, cflag, false);
			}
		} else {
			File file = new File(filePath);
			if (!file.exists()) {
				return null;
			}
			result = fileHandler.getContentByFile(filePath);
		}
		InfoEntryBean infoEntryBean = resultHandler.getInfoEntryBean(result);
		if (isRefresh && infoEntryBean != null && infoEntryBean.status == 1) {
			fileHandler.writeResultToFile(filePath, result);
		}
		return infoEntryBean;
	}

	private String getBookType(int cflag) {
		return cflag == 0 ? "newest" : "sort";
	}

	/**
	 * 根据杂志获取杂志分类下的杂志更多
	 */
	public InfoEntryBean getMoreInfoEntryBean(String nexturl) {
		// Pages of any InfoEntryBean list; the reply goes straight to the parser and is not
		// cached.
		String result = urlHandler.getInfoEntryBean(nexturl, getBody());
		InfoEntryBean cb = resultHandler.getInfoEntryBean(result);
		return cb;
	}

	/**
	 * 获取更多订单
	 */
	public OrderBean getMoreOrderBean(String nexturl) {
		// Same generic url loader, but the reply is parsed as an OrderBean.
		String result = urlHandler.getInfoEntryBean(nexturl, getBody());
		OrderBean cb = resultHandler.getOrderBean(result);
		return cb;
	}

	/**
	 * 获取订单
	 */
	public OrderBean getOrderBean(String userId, int pay, boolean isRefresh) {
		// The cache key is only the pay value as text, e.g. pay 1 gives "1", while userId goes
		// only to the network call.
		String filePath = ConstantUtil.getOrderFilePath(pay + "");
		String result;

		if (isRefresh) {
			result = urlHandler.getOrder(getBody(), userId, pay);
			if (TextUtils.isEmpty(result))
				return getOrderBean(userId, pay, false);
		} else {
			File file = new File(filePath);
			if (!file.exists()) {
				return null;
			}
			result = fileHandler.getContentByFile(filePath);
		}
		OrderBean cb = resultHandler.getOrderBean(result);
		if (isRefresh && cb != null && cb.status == 1) {
			fileHandler.writeResultToFile(filePath, result);
		}
		return cb;
	}

	/**
	 * 删除订单
	 */
	public InfoEntryBean deleteOrder(String userId, String orderId) {
		// If building the parameters fails, a null body is passed on to URLHandler.
		String result = urlHandler.deleteOrder(getDeleteOrderPraram(orderId),
				userId);
		InfoEntryBean cb = resultHandler.getInfoEntryBean(result);
		return cb;
	}

	private String getDeleteOrderPraram(String orderId) {
		// Returns the serialized base parameters plus orderId, or null if anything in the try
		// block throws.
		String s = null;
		try {
			JSONObject obj = JsonHandler.getBaseParameter(context);
			obj.put("orderId", orderId);
			s = obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
			s = null;
		}

		return s;
	}

	/**
	 * 获取已购买
	 */
	public InfoEntryBean getBuyed(String userId, boolean isRefresh) {
		// Keyed by userId, so each user's purchases are cached in a separate file.
		String filePath = ConstantUtil.getBuyedPath(userId);
		String result;
		if (isRefresh) {
			result = urlHandler.getBuyed(getBody(), userId);
			if (TextUtils.isEmpty(result)) 
			return getBuyed(userId, false);
		} else {
			File file = new File(filePath);
			if (!file.exists()) {
				return null;
			}
			result = fileHandler.getContentByFile(filePath);
		}
		InfoEntryBean bean = resultHandler.getInfoEntryBean(result);
		if (isRefresh && bean != null && bean.status == 1) {
			fileHandler.writeResultToFile(filePath, result);
		}

		return bean;

	}

	/**
	 * 获取关注
	 */
	public FollowInfoEntryBean getFollowInfoEntryBean(String userId,
			boolean isRefresh) {
		// Per-user cache file; the reply is parsed into FollowInfoEntryBean rather than
		// InfoEntryBean.
		String filePath = ConstantUtil.getFollowPath(userId);
		String result;
		if (isRefresh) {
			result = urlHandler.getFollow(getBody(), userId);
			if (TextUtils.isEmpty(result))
				return getFollowInfoEntryBean(userId, false);
		} else {
			File file = new File(filePath);
			if (!file.exists()) {
				return null;
			}
			result = fileHandler.getContentByFile(filePath);
		}
		FollowInfoEntryBean follow = resultHandler.getFollow(result);
		if (isRefresh && follow != null && follow.status == 1) {
			fileHandler.writeResultToFile(filePath, result);
		}
		return follow;
	}

	/**
	 * 获取关注更多
	 */
	public FollowInfoEntryBean getMoreFollowInfoEntryBean(String url) {
		String result = urlHandler.getInfoEntryBean(url, getBody());
		FollowInfoEntryBean fb = resultHandler.getFollow(result);
		return fb;
	}

	/**
	 * 获取收藏
	 */
	public InfoEntryBean getFavInfoEntryBean(String userId, boolean isRefresh) {
		String filePath = ConstantUtil.getFavPath(userId);
		String result;
		if (isRefresh) {
			// The request sends only the common body; userId is used just to pick the cache file.
			result = urlHandler.getFav(getBody());
			if (TextUtils.isEmpty(result)) 
				return getFavInfoEntryBean(userId, false);
		} else {
			File file = new File(filePath);
			if (!file.exists()) {
				return null;
			}
			result = fileHandler.getContentByFile(filePath);
		}
		InfoEntryBean infoEntryBean = resultHandler.getInfoEntryBean(result);
		if (isRefresh && infoEntryBean != null && infoEntryBean.status == 1) {
			fileHandler.writeResultToFile(filePath, result);
		}
		return infoEntryBean;
	}

	/**
	 * 获取充值记录
	 */
	public RechargeBean getRechargeBean(String userId) {
		// Not cached; userId goes to URLHandler beside the common body.
		String result = urlHandler.getRechargeRecord(userId, getBody());
		return resultHandler.getRechargeBean(result);
	}

	/**
	 * 获取充值记录more
	 */
	public RechargeBean getMoreRechargeBean(String nextUrl) {
		// Pages of recharge records reuse the generic url loader and the recharge parser.
		String result = urlHandler.getInfoEntryBean(nextUrl, getBody());
		return resultHandler.getRechargeBean(result);
	}

	/**
	 * 激活vip
	 */
	public InfoEntryBean jihuoVip(String userId, String xuliehao, String psw) {
		// The activation body is built from the base parameters, not from getBody, so it carries
		// no username.
		String body = getJiHuoParams(xuliehao, psw);
		String result = urlHandler.postJiHuoVip(userId, body);
		return resultHandler.getInfoEntryBean(result);
	}

	private String getJiHuoParams(String xuliehao, String psw) {
		JSONObject body = JsonHandler.getBaseParameter(context);
		try {
			body.put("sn", xuliehao);
			body.put("password", psw);
			// terminal_type is always sent as the number 0.
			body.put("terminal_type", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return body.toString();
	}

	/**
	 * 获取搜索结果
	 */
	public SearchResultBean getSearch(String key) {
		// The search key goes to URLHandler separately from the common body; results are not
		// cached.
		String result = urlHandler.getSearch(key, getBody());
		return resultHandler.getSearchResultBean(result);
	}

	/**
	 * 获取套文件目录文章的list
	 */
	public ArticleItemBean getOfflineArtcleList(String magId) {
		// index.json is appended directly to the directory string that ConstantUtil returns for
		// "tw" plus magId.
		String rootPath = ConstantUtil.getArtcleFileZipDir("tw" + magId);
		String indexPath = rootPath + "index.json";
		File file = new File(indexPath);
		ArticleItemBean bean = null;
		// A missing index file gives null, before any decryption is tried.
		if (!file.exists()) {
			return null;
		} else {
			// Decryption is keyed by magId, the same id that names the directory.
			String result = ZipFileHandler.decryptFile(magId, indexPath);
			bean = resultHandler.getArticleBeans(result);
		}
		return bean;
	}

	/**
	 * 购买期刊 通过充值卡
	 */
	public InfoEntryBean buyMagByCard(String magazineId, String cardId) {
		// The buyer's id is read from preferences instead of being passed in; the body carries
		// issueid and cardtype.
		String result = urlHandler.buyMagBycar(
				getMagCardParam(magazineId, cardId),
				PreferencesUtil.getUserId(context));
		return resultHandler.getInfoEntryBean(result);
	}

	/**
	 * 购买书籍 通过充值卡
	 */
	public InfoEntryBean buyBookByCard(String bookId, String cardId) {
		String result = urlHandler.buyBookBycar(
				getBookCardParam(bookId, cardId),
				PreferencesUtil.getUserId(context));
		return resultHandler.getInfoEntryBean(result);
	}

	// issueid:期刊id、cardtype:充值卡种类
	private String getMagCardParam(String magazineId, String cardId) {
		JSONObject parameter = JsonHandler.getBaseParameter(context);
		try {
			parameter.put("issueid", magazineId);
			parameter.put("cardtype", cardId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parameter.toString();
	}

	/**
	 * Same as getMagCardParam except the id goes under "bookid" instead of "issueid".
	 */
	private String getBookCardParam(String bookId, String cardId) {
		JSONObject parameter = JsonHandler.getBaseParameter(context);
		try {
			parameter.put("bookid", bookId);
			parameter.put("cardtype", cardId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parameter.toString();
	}

	/**
	 * 解密本地index.json获取离线杂志信息
	 */
	public FristInfoSubBean getOfflineMagazine(String magId) {
		// Reads the same index.json as getOfflineArtcleList, but parses it as magazine information
		// instead of an article list.
		String filePath = ConstantUtil.getArtcleFileZipDir("tw" + magId)+ "index.json";
		FristInfoSubBean bean = null;
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		} else {
			String result = ZipFileHandler.decryptFile(magId, filePath);
			bean = resultHandler.getOfflineMagazine(result);
		}
		return bean;
	}

	/**
	 * 解密本地文章json获取离线文章
	 */
	public ArticleBean getOfflineArticleBean(String magId,String aid){
		// The file name is the article id plus ".json" in the same magazine directory. Unlike the
		// two readers above, there is no existence check before decryption.
		String filePath = ConstantUtil.getArtcleFileZipDir("tw" + magId)+aid+".json";
		String result = ZipFileHandler.decryptFile(magId, filePath);
		return 	resultHandler.getArticleBean(result);
	}
	/**
	 * 保存dooland的记录map
	 */
	public synchronized void saveMapForBratevel(Map<String, Object> map) {
		// This uses the fixed record id "bratevel". It is synchronized with the other record-map
		// methods, so reads and writes on the shared instance do not interleave.
		String filePath = ConstantUtil
				.getRecordByMap("bratevel");
		fileHandler.saveMap(map, filePath);
	}

	/**
	 * 取出dooland的记录map
	 */
	public synchronized Map<String, Object> getRecordMapForBratevel() {
		// Builds the same path as saveMapForBratevel, so this returns what that method last saved.
		String filePath = ConstantUtil
				.getRecordByMap("bratevel");
		return fileHandler.getMap(filePath);
	}

	public synchronized Map<String, Object> getRecordMap(String id) {
		// A null or empty id maps to "local", so getRecordMap(null) and getRecordMap("") both read
		// the same file saveMap writes for an empty id.
		id = TextUtils.isEmpty(id) ? "local" : id;
		String filePath = ConstantUtil.getRecordByMap(id);
		return fileHandler.getMap(filePath);
	}

	/**
	 * 保存map，id为空时存为local
	 */
	public synchronized void saveMap(Map<String, Object> map, String id) {
		// The id mapping matches getRecordMap, so saving and reading with the same id, even an
		// empty one, always meet at one file.
		id = TextUtils.isEmpty(id) ? "local" : id;
		String filePath = ConstantUtil.getRecordByMap(id);
		fileHandler.saveMap(map, filePath);
	}

	/**
	 * 判断未登录时杂志是否可以下载
	 */
	public String getCandownWithoutLogin(String brandId) {
		// The result is handed back as the String that ResultHandler extracts from the reply;
		// nothing is cached.
		String result = urlHandler.getCandownWithoutLogin(getBody(), brandId);
		return resultHandler.getCanDownWithoutLogin(result);
	}
}
