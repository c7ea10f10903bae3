package com.bratevel.common.handler;

import com.cyrivia.nlcreader.api.ServerConfig;

import com.bratevel.common.net.ApiClient;

public class URLHandler {
	 private  ApiClient apiClient = new ApiClient();

	/**
	 * 用户登陆
	 * @param params
	 */
	public  String getUserBean(String params){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/User/login/";
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 获取用户基本信息
	 * @param userId
	 * @param params
	 */
	public  String getUserInfo(String userId,String params){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/User/profile/id/{$userId}".replace("{$userId}", userId);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 用户注册
	 * @param params
	 */
	public  String getRegisterUserBean(String params){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/User/register/";
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 获取分类编辑推荐
	 * @param params
	 * @param type 分类id
	 */
	public  String getReCommendbean(String params,String type){
		String url = ServerConfig.host("http://iphone.magstore.example") + "/portal/index.php?m=Home&c=Api&a=recommend&type={$type}".replace("{$type}", type);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 获取焦点图 简介  最新  下载排名 更新排名
	 * @param params
	 * @param url
	 */
	public  String getInfoEntryBean(String url,String params){
	
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 获取期刊详情
	 * @param params
	 * @param magzineId 期刊id
	 */
	public  String getMagzineDes(String params,String magzineId){
		String url = ServerConfig.host("http://iphone.magstore.example") + "/portal/index.php?m=Home&c=Api&a=magazine_detail&magazineId={$magazineId}".replace("{$magazineId}", magzineId);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 期刊，书列表
	 * @param params
	 * @param brandId 杂志/书的id
	 */
	public  String getMagzineOverdue(String params,String brandId){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/Magazine/overdue/id/{$brandId}/".replace("{$brandId}", brandId);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 获取期刊评论
	 * @param params
	 * @param magId 杂志id
	 */
	public  String getCommentBean(String params,String magId){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/Magazine/comment/id/{$magId}".replace("{$magId}", magId);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 获取书的评论
	 * @param params
	 * @param bookId
	 */
	public  String getBookCommentBean(String params,String bookId){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/Book/comment/id/{$bookId}".replace("{$bookId}", bookId);
		return apiClient.http_single_post(url, params);
	}
	/**
	 * 添加收藏
	 * @param params
	 * @param userId 用户id
	 * @param brandId	收藏期刊/书id
	 * @param handle	1 添加 2取消收藏
	 */
	public  String postFav(String params,String userId,String brandId,String handle){
		String url = ServerConfig.host("http://iphone.magstore.example") + "/portal/index.php?m=Home&c=Api&a=collect&brands={$brandId}&handle={$handle}".replace("{$userId}", userId).replace("{$brandId}", brandId).replace("{$handle}", handle);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 下载统计
	 * @param params
	 */
	public  String postDownCoutn(String params){
		String url = ServerConfig.host("http://iphone.magstore.example") + "/portal/index.php?m=Home&c=Api&a=download_statistics";
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 关注用户
	 * @param params
	 * @param userId 用户id
	 */
	public  String getFollow(String params,String userId){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/User/follow/id/{$userId}".replace("{$userId}", userId);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 获取单个杂志的article集合
	 * @param params
	 * @param magId 杂志的id
	 */
	public  String getArticleBeansBuyMagId(String params,String magId){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/Article/lists/id/{$magzineId}/".replace("{$magzineId}", magId);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 增加评论
	 * @param params
	 * @param userId  用户id
	 */
	public  String addComment(String params,String userId){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/User/comment/id/{$userId}".replace("{$userId}", userId);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 获取article 的 html文件和mobi,epub文件下载地址
	 * @param params
	 * @param articleId
	 */
	public  String getArticleDetail(String params,String articleId){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/Article/read/id/{$articleId}/type/html".replace("{$articleId}", articleId);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 获取杂志下载地址集合
	 * @param params
	 * @param magazineId  杂志id
	 */
	public  String getMagzineOffline(String params,String magazineId){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/Magazine/download/id/{$magzineId}/".replace("{$magzineId}", magazineId);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 获得杂志分类结果集
	 * @param params
	 */
	public  String getCategoryByMagResult(String params){
		String url = ServerConfig.host("http://iphone.magstore.example") + "/portal/index.php?m=Home&c=Api&a=category";
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 获得书分类结果集
	 * @param params
	 */
	public  String getCategoryByBookResult(String params){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/Book/category/";
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 获得article 列表
	 * @param params
	 */
	public  String getArticleList(String params){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/Article/lists/";
		return apiClient.http_single_post(url, params);
	}
	/**
	 * 获取单本书详情
	 * @param params
	 * @param bookId
	 */
	public  String getBookDes(String params,String bookId){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/Book/issue/id/{$bookId}/".replace("{$bookId}", bookId);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 获取单本书相关推荐
	 * @param params
	 * @param bookId
	 */
	public  String getBookReCommon(String params,String bookId){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/Book/related/id/{$bookId}/".replace("{$bookId}", bookId);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 获取单本杂志相关推荐
	 * @param params
	 * @param bookId
	 */
	public  String getMagReCommon(String params,String bookId){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/Magazine/related/id/{$magazineId}/".replace("{$magazineId}", bookId);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 获取单本书的下载地址集合
	 * @param params
	 * @param bookId  书id
	 */
	public  String getBookOffline(String params,String bookId){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/Book/download/id/{$bookId}/".replace("{$bookId}", bookId);
		return apiClient.http_single_post(url, params);
	}

	/**
	 * 获取某一分类下的杂志列表
	 * @param params
	 * @param categoryId  杂志分类id
	 */
	public  String getMagCategory(String params,String categoryId){
		String url = ServerConfig.host("http://iphone.magstore.example") + "/portal/index.php?m=Home&c=Api&a=magazine_list&id={$categoryId}".replace("{$categoryId}", categoryId);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 获取某个分类下的书籍列表
	 * @param params
	 * @param categoryId
	 * @param type 按时间排序  order 按销量排序
	 * @param sortBy 排序，时间  销量筛选
	 */
	public  String getBookCategory(String params,String categoryId,String type,String sortBy){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/Book/lists/id/{$categoryId}/type/{$type}/sortby/{$sortby}".replace("{$categoryId}", categoryId).replace("{$type}", type).replace("{$sortby}", sortBy);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 获取用户订单或者搜索单个订单
	 * @param params
	 * @param userId 用户id
	 * @param pay 检索参数
	 */
	public  String getOrder(String params,String userId,int pay){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/User/order/id/{$userId}/pay/{$pay}".replace("{$userId}", userId);
		url = url.replace("{$pay}", pay+"");
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 删除订单
	 * @param params
	 * @param userId 用户id
	 */
	public  String deleteOrder(String params,String userId){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/User/delorder/id/{$userId}".replace("{$userId}", userId);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 获取用户的书架
	 * @param params
	 * @param userId 用户id
	 */
	public  String getBuyed(String params,String userId){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/User/bookshelf/id/{$userId}".replace("{$userId}", userId);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 充值记录
	 * @param params 
	 * @param userId 用户id
	 */
	public  String getRechargeRecord(String userId,String params){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/User/recharge/id/{$userId}".replace("{$userId}", userId);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 激活vip
	 * @param params 
	 * @param userId 用户id
	 */
	public  String postJiHuoVip(String userId,String params){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/User/vip/id/{$userId}".replace("{$userId}", userId);
		return apiClient.http_single_post(url, params);
	}
	
	
	/**
	 * 搜索
	 * @param key 搜索关键字
	 * @param params
	 */
	public  String getSearch(String key,String params){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/Magazine/search/key/{$key}".replace("{$key}", key);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 使用充值卡购买杂志
	 * @param params
	 * @param userId 用户id
	 */
	public  String buyMagBycar(String params,String userId){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/User/buymagbycard/id/{$userId}".replace("{$userId}", userId);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 使用充值卡购买书
	 * @param params
	 * @param userId 用户id
	 */
	public  String buyBookBycar(String params,String userId){
		String url = ServerConfig.host("http://public.magstore.example") + "/v1/User/buybookbycard/id/{$userId}".replace("{$userId}", userId);
		return apiClient.http_single_post(url, params);
	}
	
	/**
	 * 未登陆状态 验证是否可以下载
	 * @param params
	 * @param brandId  杂志/书的id
	 */
	public  String getCandownWithoutLogin(String params,String brandId){
		String url = ServerConfig.host("http://iphone.magstore.example") + "/portal/index.php?m=Home&c=Api&a=checkLogin&id={$brandId}".replace("{$brandId}", brandId);
		return apiClient.http_single_post(url, params);
	}
	/**
	 * 获取我的收藏
	 * @param params
	 */	
	public  String getFav(String params){
		String url = ServerConfig.host("http://iphone.magstore.example") + "/portal/index.php?m=Home&c=Api&a=collect_list";
		return apiClient.http_single_post(url, params);
	}
}
