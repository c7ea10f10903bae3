package com.bratevel.common.url;

import com.cyrivia.nlcreader.api.ServerConfig;

/**
 * 网络请求的url
 *
 */
public class URLUtils {
	/**
	 * 域名访问地址
	 */
	private static final String BASE_HOST_URL = ServerConfig.host("http://api.magreader.example") + "/v1/";
	/**
	 * 另一域名访问地址
	 */
	private static final String BASE_GUOTU_URL = ServerConfig.host("http://app.magreader.example") + "/portal/index.php";
	
	/**
	 * 推荐的list 网络接口
	 */
	public static final String RECOMMEND_URL = BASE_GUOTU_URL + "?m=Home&c=Api&a=recommend";
	/**
	 * 左边分类的 list 网络接口
	 */
	public static final String MAGZINE_CATEGORY_URL = BASE_GUOTU_URL + "?m=Home&c=Api&a=category";

	/**
	 * 期刊分类列表网络接口
	 */
	public static final String MAGZINE_CATEGORY_ID_URL = BASE_GUOTU_URL + "?m=Home&c=Api&a=magazine_list&id={$categoryId}";
	/**
	 * 刊物详情的网络接口
	 */
	public static final String MAGZINE_DETAIL_URL = BASE_GUOTU_URL + "?m=Home&c=Api&a=magazine_detail&magazineId={$magazineId}";
	/**
	 * 注册
	 */
	public static final String REGISTER_URL = BASE_HOST_URL + "User/register/";
	/**
	 * 登录
	 */
	public static final String LOGIN_URL = BASE_HOST_URL + "User/login/";
	/**
	 * 个人信息
	 */
	public static final String PERSONINFO_URL = BASE_HOST_URL + "User/profile/id/{$userId}";

	/**
	 * 文章
	 */
	public static final String ART_DETAIL_URL = BASE_HOST_URL + "Article/read/id/{$articleId}/type/html";
	/**
	 * 登陆状态
	 */
	public static final String CAN_DOWNLOAD_WITHOUT_LOGIN = BASE_GUOTU_URL + "?m=Home&c=Api&a=checkLogin&id={$brandId}";
	/**
	 * 收藏操作
	 */
	public static final String FAV_URL = BASE_GUOTU_URL + "?m=Home&c=Api&a=collect&brands={$brandId}&handle={$handle}";
	/**
	 * 获取收藏列表
	 */
	public static final String GET_FAV_URL = BASE_GUOTU_URL + "?m=Home&c=Api&a=collect_list";
	/**
	 * 下载量统计
	 */
	public static final String DOWN_COUNT_URL = BASE_GUOTU_URL + "?m=Home&c=Api&a=download_statistics";
	/**
	 * 刊物下载地址
	 */
	public static final String MAGZINE_DOWN_URL = ServerConfig.host("http://api.magreader.example") + "/v1/Magazine/download/id/{$magzineId}/";
	/**
	 * 充值码充值
	 */
	public static final String GET_DORECHARGE_URL = BASE_HOST_URL + "User/doRecharge/id/{$userId}/";
	/**
	 * 根据充值码会显示提示内容
	 */
	public static final String GET_RECHARGE_URL = BASE_HOST_URL + "User/recharge/id/{$userId}";
	/**
	 * v1数据接口 下单操作
	 */
	public static final String GET_ORDER_URL = BASE_HOST_URL + "User/order/id/{$userId}/pay/{$pay}";
	/**
	 * v1数据接口 删除已下载的订单
	 */
	public static final String DELETE_ORDER_URL = BASE_HOST_URL + "User/delorder/id/{$userId}";
	/**
	 * v1数据接口 过期的刊物
	 */
	public static final String MAGZINE_OVERDUE_URL = BASE_HOST_URL + "Magazine/overdue/id/{$brandId}/";

	/**
	 * 文章的列表
	 */
	public static final String ARTICLE_RECOMMEND_URL = BASE_HOST_URL + "Article/lists/";
	/**
	 * 版本接口
	 */
	public static final String GET_VERSION = BASE_HOST_URL + "Version/update";

	/**
	 * 用户充值接口
	 */
	public static final String GET_BUY_URL = BASE_HOST_URL + "User/buy/id/{$userId}";
	/**
	 * 去激活
	 */
	public static final String JIHUO_VIP_URL = BASE_HOST_URL + "User/vip/id/{$userId}";
	/**
	 * 用户书架接口
	 */
	public static final String BUYED_URL = BASE_HOST_URL + "User/bookshelf/id/{$userId}";
	/**
	 * 用户关注接口
	 */
	public static final String FOLLOW_URL = BASE_HOST_URL + "User/follow/id/{$userId}";
	/**
	 * 期刊推荐 相关期刊
	 */
	public static final String RECOMMON_MAG_URL = BASE_HOST_URL + "Magazine/related/id/{$magazineId}/";
	/**
	 * 电子书 看了又看
	 */
	public static final String RECOMMON_BOOK_URL = BASE_HOST_URL + "Book/related/id/{$bookId}/";
	/**
	 * 电子书分类
	 */
	public static final String BOOK_CATEGORY_URL = BASE_HOST_URL + "Book/category/";
	/**
	 * 电子书 分类
	 */
	public static final String BOOK_CATEGORY_ID_URL = BASE_HOST_URL + "Book/lists/id/{$categoryId}/type/{$type}/sortby/{$sortby}";
	/**
	 * 电子书 单本
	 */
	public static final String BOOK_DES_URL = BASE_HOST_URL + "Book/issue/id/{$bookId}/";
	/**
	 * 电子书 评论列表
	 */
	public static final String BOOK_COMMENT_URL = BASE_HOST_URL + "Book/comment/id/{$bookId}";
	/**
	 * 期刊列表
	 */
	public static final String ARTICLE_MAG_URL = BASE_HOST_URL + "Article/lists/id/{$magzineId}/";
	/**
	 * v1数据接口 获取 留言列表
	 */
	public static final String COMMENT_URL = BASE_HOST_URL + "Magazine/comment/id/{$magId}";
	/**
	 * v1数据接口 添加评论
	 */
	public static final String ADD_COMMENT_URL = BASE_HOST_URL + "User/comment/id/{$userId}";
	/**
	 * v1数据接口 月卡扣款
	 */
	public static final String MAGCARD_URL = BASE_HOST_URL + "User/buymagbycard/id/{$userId}";
	/**
	 * v1数据接口 应用内购买vip包月
	 */
	public static final String BOOKCARD_URL = BASE_HOST_URL + "User/buybookbycard/id/{$userId}";

	/**
	 * v1数据接口 分享app数据统计
	 */
	public static final String MAGAZINE_SHARE = BASE_HOST_URL + "Version/magazineShare?appid={$appid}&ostype={$ostype}&platform={$platform}&aid={$aid}";
	/**
	 * v1数据接口 文章分享统计
	 */
	public static final String ARTICLE_SHARE = BASE_HOST_URL + "Version/articleShare?appid={$appid}&ostype={$ostype}&platform={$platform}&aid={$aid}";
	/**
	 * v1数据接口 电子书分享统计
	 */
	public static final String BOOK_SHARE = BASE_HOST_URL + "Version/bookShare?appid={$appid}&ostype={$ostype}&platform={$platform}&aid={$aid}";
	/**
	 * v1数据接口 电子书详情下载
	 */
	public static final String BOOK_DOWNLOAD_URL = BASE_HOST_URL + "Book/download/id/{$bookId}/";
	/**
	 * v1数据接口 搜索
	 */
	public static final String SEARCH_URL = BASE_HOST_URL + "Magazine/search/key/{$key}";
	/**
	 * v1数据接口 关于页面
	 */
	public static final String about_us_url = BASE_HOST_URL + "Version/aboutus";

}
