/*
 * Turns JSON reply strings from the server into the app's bean objects: user accounts,
 * recommendations, magazine and book details, comments, orders, follows, recharges, searches,
 * categories, offline downloads and full articles. Each public method parses the text and reads
 * the integer "status". It fills the nested content only when status equals 1, and records "error"
 * either always or only in the other branch. Private helpers build sub-beans from JSON objects and
 * arrays with optString, optInt and optDouble, so absent keys yield empty strings, zero or NaN
 * rather than exceptions. Most public methods return null on empty input or on any exception
 * caught during parsing, and the class keeps no state besides two static limits, so calls may come
 * in any order.
 */
package com.bratevel.common.handler;

import android.graphics.Color;
import android.text.TextUtils;

import com.bratevel.phone.bean.AdBean;
import com.bratevel.phone.bean.ArticleBean;
import com.bratevel.phone.bean.ArticleItemBean;
import com.bratevel.phone.bean.BookBean;
import com.bratevel.phone.bean.BookSubBean;
import com.bratevel.phone.bean.CategoryBean;
import com.bratevel.phone.bean.CategorySubBean;
import com.bratevel.phone.bean.CommentBean;
import com.bratevel.phone.bean.CommentSubBean;
import com.bratevel.phone.bean.Enterprise;
import com.bratevel.phone.bean.FollowInfoEntryBean;
import com.bratevel.phone.bean.FollowInfoEntrySubBean;
import com.bratevel.phone.bean.FristInfoSubBean;
import com.bratevel.phone.bean.InfoEntryBean;
import com.bratevel.phone.bean.InfoEntrySubBean;
import com.bratevel.phone.bean.ListItemBean;
import com.bratevel.phone.bean.ListItemEnumType;
import com.bratevel.phone.bean.ListItemMediaBean;
import com.bratevel.phone.bean.ListItemSubBean;
import com.bratevel.phone.bean.ListItemSubMediaBean;
import com.bratevel.phone.bean.MagzineBean;
import com.bratevel.phone.bean.MagzineSubBean;
import com.bratevel.phone.bean.Media;
import com.bratevel.phone.bean.OfflineMagBean;
import com.bratevel.phone.bean.OfflineMagSubBean;
import com.bratevel.phone.bean.OrderBean;
import com.bratevel.phone.bean.OrderSubBean;
import com.bratevel.phone.bean.PaymentBean;
import com.bratevel.phone.bean.RechargeBean;
import com.bratevel.phone.bean.RechargeBeanSubBean;
import com.bratevel.phone.bean.RecommendBean;
import com.bratevel.phone.bean.RecommendSubBean;
import com.bratevel.phone.bean.SearchResultBean;
import com.bratevel.phone.bean.UserBean;
import com.bratevel.phone.util.ConstantUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析类
 */
public class ResultHandler {
	
	/**
	 * Checked in getListItemSubBean and again in the related and recommend loops of
	 * getArticleBean; an item above this limit keeps only its type.
	 */
	private static final int SUPER_TYPE_MAX = 8; // 超过type8类型的数据，退出列表
	/**
	 * Applied to every media entry in getListItemSubBean and getArticleBean before it is added to
	 * itemmedias.
	 */
	private static final int SUB_MEDIA_TYPE_MAX = 2; // 超过type2的图片，退出列表
	
	/**
	 * Parses a reply whose account fields sit under data.account. Any parseable JSON yields a
	 * UserBean with status and error copied, but the account fields are filled only when status is
	 * 1. A status-1 reply lacking data or account throws on the dereference and the catch returns
	 * null; an empty string fails in the JSONObject constructor and also returns null.
	 */
	public UserBean getUserBean(String result) {
		if (result == null)
			return null;
		UserBean bb = null;
		try {
			JSONObject obj = new JSONObject(result);
			bb = new UserBean();
			int satus = obj.optInt("status");
			if (satus == 1) {
				JSONObject dataObj = obj.optJSONObject("data");
				JSONObject account = dataObj.optJSONObject("account");
				bb.id = account.optString("id");
				bb.username = account.optString("username");
				bb.accountBalance = account.optDouble("accountBalance");
				bb.approved = account.optInt("approved");
				bb.vipDes = account.optString("vipDes");
				bb.vipStatus =account.optInt("vipStatus");
				// Stays null when the account carries no enterprise object, because getEnterprise
				// passes null through.
				bb.enterprise = getEnterprise(account.optJSONObject("enterprise"));
			}
			bb.error = obj.optString("error");
			bb.status = satus;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bb;
	}
	
	/**
	 * Builds an Enterprise, including its nested media, and returns null for a null input, so
	 * callers can hand optJSONObject results straight in.
	 */
	private Enterprise getEnterprise(JSONObject jo) {
		Enterprise ep = null;
		if (jo != null) {
			ep = new Enterprise();
			ep.id = jo.optString("id");
			ep.logo = jo.optString("logo");
			ep.hasbook = jo.optString("hasbook");
			ep.name = jo.optString("name");
			ep.media = getMedia(jo.optJSONObject("media"));
			ep.type = jo.optString("type");
		}
		return ep;
	}
	
	/**
	 * Same null-in, null-out pattern as getEnterprise; numeric fields read as 0 when their keys
	 * are absent.
	 */
	private Media getMedia(JSONObject jo) {
		Media media = null;
		if (jo != null) {
			media = new Media();
			media.w = jo.optInt("w");
			media.des = jo.optString("des");
			media.mUrl = jo.optString("mUrl");
			media.target = jo.optString("target");
			media.action = jo.optInt("action");
			media.type = jo.optInt("type");
			media.h = jo.optInt("h");
			media.url = jo.optString("url");
		}
		return media;
	}
	
	/**
	 * Variant for replies whose data object holds the account fields directly. The id and username
	 * come from the caller rather than the reply, and all fields, including those two, are set
	 * only when status is 1.
	 */
	public UserBean getUserBean(String result, String uid, String userName) {
		if (result == null)
			return null;
		UserBean bb = null;
		try {
			JSONObject obj = new JSONObject(result);
			bb = new UserBean();
			int satus = obj.optInt("status");
			if (satus == 1) {
				JSONObject dataObj = obj.optJSONObject("data");
				bb.id = uid;
				bb.username = userName;
				bb.accountBalance = dataObj.optDouble("accountBalance");
				bb.approved = dataObj.optInt("approved");
				bb.vipDes = dataObj.optString("vipDes");
				bb.vipStatus =dataObj.optInt("vipStatus");
				bb.enterprise = getEnterprise(dataObj.optJSONObject("enterprise"));
			}
			bb.error = obj.optString("error");
			bb.status = satus;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bb;
	}

	/**
	 * Returns null for empty input or parse failure. With status 1 the ads and sections are filled
	 * only if data exists, leaving both unset otherwise; any other status copies error instead.
	 */
	public RecommendBean getReCommendbean(String result) {
		if (TextUtils.isEmpty(result))
			return null;
		RecommendBean reb = null;
		try {
			reb = new RecommendBean();
			JSONObject obj = new JSONObject(result);
			reb.status = obj.optInt("status");
			if (reb.status == 1) {
				JSONObject dataObj = obj.optJSONObject("data");
				if (dataObj != null) {
					reb.adbs = getRecommendAds(dataObj.optJSONArray("ad"));
					reb.rebs = getRecommendSubBeans(dataObj.optJSONArray("section"));
				}
			} else {
				reb.error = obj.optString("error");	
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return reb;
	}

	/**
	 * Each section element can add up to two entries, magazine first and then book, so a section
	 * holding both yields two RecommendSubBeans in that order. Elements that are not objects, or
	 * that lack both keys, add nothing, and a null array gives an empty list rather than null.
	 */
	private ArrayList<RecommendSubBean> getRecommendSubBeans(JSONArray jsonArray) {
		ArrayList<RecommendSubBean> resultList = new ArrayList<RecommendSubBean>();
		if (jsonArray == null)
			return resultList;
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject tempObj = jsonArray.optJSONObject(i);
			if (tempObj != null) {
				RecommendSubBean magazineTitle = new RecommendSubBean();
				magazineTitle = getRecommendSubBean(tempObj.optJSONObject("magazine"), "magazine");
				if (magazineTitle != null)
					resultList.add(magazineTitle);
				RecommendSubBean bookTitle = new RecommendSubBean();
				bookTitle = getRecommendSubBean(tempObj.optJSONObject("book"), "book");
				if (bookTitle != null)
					resultList.add(bookTitle);
			}
		}
		return resultList;
	}

	/**
	 * Returns null when the key was absent so the caller can skip it. The issueType passed in,
	 * "magazine" or "book", is stored on the bean and also forced onto every item of its list.
	 */
	private RecommendSubBean getRecommendSubBean(JSONObject recommendObj, String issueType) {
		RecommendSubBean bean = null;
		if (recommendObj != null) {
			bean = new RecommendSubBean();
			bean.name = recommendObj.optString("name");
			bean.moreUrl = recommendObj.optString("moreUrl");
			bean.infoSbs = getInfoEntrySubBeans(recommendObj.optJSONArray("list"), issueType);
			bean.issueType = issueType;
		}
		return bean;
	}

	/**
	 * Shared list parser. A non-null issueType overrides each item's own "issueType";
	 * getInfoEntryBean passes null so items keep their own value. Non-object elements are skipped
	 * and a null array yields an empty list.
	 */
	private ArrayList<InfoEntrySubBean> getInfoEntrySubBeans(JSONArray jsonArray, String issueType) {
		ArrayList<InfoEntrySubBean> resultList = new ArrayList<InfoEntrySubBean>();
		if (jsonArray == null)
			return resultList;
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			InfoEntrySubBean bb = new InfoEntrySubBean();
			JSONObject obj = jsonArray.optJSONObject(i);
			if (obj != null) {
				if (issueType != null) {
					bb.issueType = issueType;
				} else {
					bb.issueType = obj.optString("issueType");
				}
				bb.bookId = obj.optString("");
				bb.brandId = obj.optString("brandId");
				bb.magazineId = obj.optString("magazineId");
				bb.title = obj.optString("title");
				bb.issue = obj.optString("issue");
				bb.thumbnail_small = obj.optString("thumbnail_small");
				bb.thumbnail = obj.optString("thumbnail");
				bb.pubDate = obj.optString("pubDate");
				bb.price = obj.optString("price");
				bb.bookId = obj.optString("bookId");
				bb.press_id = obj.optString("press_id");
				bb.favDate = obj.optString("favDate");
				resultList.add(bb);
			}
		}
		return resultList;
	}
	
	/**
	 * Reads only type, action, url and target from each ad object into a bean obtained from
	 * JsonHandler.getAdBean; non-object entries are skipped and a null array gives an empty list.
	 */
	private ArrayList<AdBean> getRecommendAds(JSONArray array) {
		ArrayList<AdBean> beans = new ArrayList<AdBean>();
		if (array == null)
			return beans;
		int length = array.length();
		for (int i = 0; i < length; i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj != null) {
				AdBean bean = JsonHandler.getAdBean();
				bean.type = obj.optInt("type");
				bean.action = obj.optInt("action");
				bean.url = obj.optString("url");
				bean.target = obj.optString("target");
				beans.add(bean);
			}
		}
		return beans;
	}

	/**
	 * Paged list of issues: on status 1 the items come from data with their own issueType, and the
	 * next page link from "nextUrl"; any other status sets only error.
	 */
	public InfoEntryBean getInfoEntryBean(String result) {
		if (TextUtils.isEmpty(result))
			return null;
		InfoEntryBean ieb = null;
		try {
			ieb = new InfoEntryBean();
			JSONObject obj = new JSONObject(result);
			ieb.status = obj.optInt("status");
			if (ieb.status == 1) {
				ieb.ibLists = getInfoEntrySubBeans(obj.optJSONArray("data"), null);
				ieb.nexturl = obj.optString("nextUrl");
			} else {
				ieb.error = obj.optString("error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return ieb;
	}

	
	/**
	 * Detail reply for one magazine issue. Status and error are always copied, while the detail
	 * object is parsed only for status 1.
	 */
	public MagzineBean getMagzineBean(String result) {
		if (TextUtils.isEmpty(result))
			return null;
		MagzineBean msb = null;
		try {
			msb = new MagzineBean();
			JSONObject obj = new JSONObject(result);
			msb.status = obj.optInt("status");
			if (msb.status == 1) {
				// If data is missing, getMagzineSubBean dereferences null and the catch turns the
				// whole call into null.
				msb.msb = getMagzineSubBean(obj.optJSONObject("data"));
			}
			msb.error = obj.optString("error");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return msb;
	}

	/**
	 * Requires a non-null object. The payment list is built in two groups: priced payment options
	 * first, then card options appended after them, each group ordered by its own JSON keys. For
	 * example, payments keys "b" and "a" plus cardinfos key "c" give a and b as type 0, then c as
	 * type 1.
	 */
	private MagzineSubBean getMagzineSubBean(JSONObject obj) {
		MagzineSubBean msb = new MagzineSubBean();
		msb.brandId = obj.optString("brandId");
		msb.brandThumbnail = obj.optString("brandThumbnail");
		msb.des = obj.optString("des");
		msb.issue = obj.optString("issue");
		msb.magazineId = obj.optString("magazineId");
		msb.nextIssuePubDate = obj.optString("nextIssuePubDate");
		msb.online = obj.optInt("online");
		msb.period = obj.optString("period");
		msb.press = obj.optString("press");
		msb.price = obj.optDouble("price");
		msb.pubDate = obj.optString("pubDate");
		msb.purchased = obj.optString("purchased");
		msb.thumbnail = obj.optString("thumbnail");
		msb.thumbnail_small = obj.optString("thumbnail_small");
		msb.title = obj.optString("title");
		msb.isFavorite = obj.optInt("isFavorite");
		msb.isFollow = obj.optInt("isFollow");
		msb.hasArt = obj.optInt("hasArt");
		msb.hasArtFile = obj.optInt("hasArtFile");
		msb.pbs = getPayment(obj.optJSONObject("payments"));
		msb.pbs.addAll(getCardinfos(obj.optJSONObject("cardinfos")));
		return msb;
	}
	/**
	 * Turns each key of cardinfos into a PaymentBean whose cardtype is that key. Keys are copied
	 * out of the iterator and sorted as strings, so "10" comes before "9". A null object yields an
	 * empty list.
	 */
	private List<PaymentBean> getCardinfos(JSONObject cardinfosObj) {
		ArrayList<PaymentBean> list = new ArrayList<PaymentBean>();
		if(cardinfosObj!=null) {
			ArrayList<String> tempList = new ArrayList<String>();
			for(Iterator<?> itor = cardinfosObj.keys(); itor.hasNext();)  
			{  
				tempList.add(itor.next().toString());
			}  
			Collections.sort(tempList);
			for (String temp : tempList) {
				JSONObject tempObj = cardinfosObj.optJSONObject(temp);
				// Each value is read as an object and handed to getCardinfosSubBeann, which reads
				// from it directly.
				list.add(getCardinfosSubBeann(tempObj, temp));
			}
		}
		return list;
	}
	/**
	 * Card options are marked type 1 and carry no price. The two title lines are joined with a
	 * newline, so a missing title2 leaves "title" followed by a trailing newline.
	 */
	private PaymentBean getCardinfosSubBeann(JSONObject optJSONObject, String cardtype) {
		PaymentBean pb = new PaymentBean();
		pb.title = optJSONObject.optString("title")+"\n"+optJSONObject.optString("title2");
		pb.cardtype = cardtype;
		pb.type = 1;
		return pb;
	}

	/**
	 * Uses the same key sorting as getCardinfos but builds type 0 entries carrying price and
	 * title. A null payments object still yields an empty, mutable list, which is what lets
	 * callers append the card options to it.
	 */
	private List<PaymentBean> getPayment(JSONObject paymentsObj) {
		ArrayList<PaymentBean> pbs = new ArrayList<PaymentBean>();
		if (paymentsObj != null) {
			ArrayList<String> tempList = new ArrayList<String>();
			for(Iterator<?> itor = paymentsObj.keys(); itor.hasNext();)  
			{  
				tempList.add(itor.next().toString());
			}  
			Collections.sort(tempList);
			for (String temp : tempList) {
				JSONObject tempObj = paymentsObj.optJSONObject(temp);
				pbs.add(getPaymentsSubBeann(tempObj));
			}
		}
		return pbs;
	}
	
	private PaymentBean getPaymentsSubBeann(JSONObject obj) {
		PaymentBean pb = new PaymentBean();
		// optDouble gives NaN when price is absent or not numeric.
		pb.price = obj.optDouble("price");
		pb.title = obj.optString("title");
		pb.type=0;
		return pb;
	}
	
	/**
	 * Comment list: on status 1 the data array is parsed, otherwise only error is set; empty input
	 * or parse failure returns null.
	 */
	public CommentBean getCommentBean(String result) {
		if (TextUtils.isEmpty(result))
			return null;
		CommentBean cb = null;
		try {
			cb = new CommentBean();
			JSONObject obj = new JSONObject(result);
			cb.status = obj.optInt("status");
			if (cb.status == 1) {
				cb.sbs = getCommentSubBeans(obj.optJSONArray("data"));
			} else {
				cb.error = obj.optString("error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return cb;
	}

	/**
	 * Non-object elements are skipped and a null array yields an empty list.
	 */
	private ArrayList<CommentSubBean> getCommentSubBeans(JSONArray array) {
		ArrayList<CommentSubBean> resultList = new ArrayList<CommentSubBean>();
		if (array == null)
			return resultList;
		int length = array.length();
		for (int i = 0; i < length; i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj != null) {
				CommentSubBean bb = new CommentSubBean();
				bb.commentId = obj.optString("commentId");
				bb.content = obj.optString("content");
				bb.commentDate = obj.optString("commentDate");
				bb.user = obj.optString("user");
				bb.userIcon = obj.optString("userIcon");
				resultList.add(bb);
			}
		}
		return resultList;
	}

	/**
	 * Reads only status and error, for replies where nothing else is needed; the InfoEntryBean is
	 * returned without a list.
	 */
	public InfoEntryBean getStatus(String result) {
		if (TextUtils.isEmpty(result))
			return null;
		InfoEntryBean ieb = null;
		try {
			ieb = new InfoEntryBean();
			JSONObject obj = new JSONObject(result);
			ieb.status = obj.optInt("status");
			ieb.error = obj.optString("error");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return ieb;
	}

	/**
	 * Article list page. Every index of data produces an item, even a non-object one, because
	 * getArticleBeanByJson returns an empty bean for null instead of signalling a skip.
	 */
	public ArticleItemBean getArticleBeans(String result) {
		if (TextUtils.isEmpty(result))
			return null;
		ArticleItemBean aib = null;
		try {
			aib = new ArticleItemBean();
			JSONObject obj = new JSONObject(result);
			aib.status = obj.optInt("status");
			if (aib.status == 1) {
				ArrayList<ListItemSubBean> asbList = new ArrayList<ListItemSubBean>();
				JSONArray array = obj.optJSONArray("data");
				if(array!=null) {
					int size=array.length();
					for (int i = 0; i < size; i++) {
						ListItemSubBean asb = getArticleBeanByJson(array.optJSONObject(i));
						asbList.add(asb);
					}
				}
				aib.mArticleList = asbList;
				// nextUrl is read on status 1 whether or not the page had items, unlike
				// getOrderBean and getFollow.
				aib.nexturl = obj.optString("nextUrl");
			} else {
				aib.error = obj.optString("error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return aib;
	}

	/**
	 * Fills a list item from a compact article record. aid takes the first non-empty of "aId",
	 * "articleId" and "magazine"; for example, aId "" and articleId "42" give aid "42". magazineId
	 * is read from the key "magazine", and source repeats magTitle.
	 */
	private ListItemSubBean getArticleBeanByJson(JSONObject obj) {
		ListItemSubBean asb = new ListItemSubBean();
		if(obj!=null) {
			asb.articleId = obj.optString("articleId");
			asb.magazineId = obj.optString("magazine");
			asb.aid = obj.optString("aId");
			if (TextUtils.isEmpty(asb.aid)) {
				asb.aid = obj.optString("articleId");
			}
			if (TextUtils.isEmpty(asb.aid)) {
				asb.aid = obj.optString("magazine");
			}
			asb.title = obj.optString("title");
			asb.thumbnail = obj.optString("thumbnail");
			asb.thumbnail_small = obj.optString("thumbnail_small");
			// Type 1 marks items that have a small thumbnail and type 0 those without one.
			asb.type = TextUtils.isEmpty(asb.thumbnail_small) ? 0 : 1;
			asb.pubDate = obj.optString("pubDate");
			asb.magTitle = obj.optString("magTitle");
			asb.source = obj.optString("magTitle");
			asb.des = obj.optString("des");
			// Always attaches exactly one media entry, pairing thumbnail as url with
			// thumbnail_small as mUrl, even when both are empty.
			List<ListItemSubMediaBean> itemmedias=new ArrayList<ListItemSubMediaBean>();
			ListItemSubMediaBean mediaBean=new ListItemSubMediaBean();
			mediaBean.url=asb.thumbnail;
			mediaBean.mUrl=asb.thumbnail_small;
			itemmedias.add(mediaBean);
			asb.itemmedias=itemmedias;
		}
		return asb;
	}

	/**
	 * Offline download info. Status and error are always copied, while the data block is parsed
	 * only for status 1.
	 */
	public OfflineMagBean getOfflineMagBean(String result) {
		if (TextUtils.isEmpty(result))
			return null;
		OfflineMagBean omb = null;
		try {
			omb = new OfflineMagBean();
			JSONObject obj = new JSONObject(result);
			omb.status = obj.optInt("status");
			if (omb.status == 1) {
				JSONObject oobj = obj.optJSONObject("data");
				omb.omsbean = getOfflineMagSubBean(oobj);
			}
			omb.error = obj.optString("error");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return omb;
	}

	/**
	 * Maps pdf, xflag, xtype and fileSize onto the bean through its setters, and the nested
	 * article block onto the _tuwen setters. A missing data or article object leaves those setters
	 * uncalled.
	 */
	private OfflineMagSubBean getOfflineMagSubBean(JSONObject obj) {
		OfflineMagSubBean omsbean = new OfflineMagSubBean();
		if(obj!=null) {
			omsbean.setUrl(obj.optString("pdf"));
			omsbean.setProtectKey(obj.optString("xflag"));
			omsbean.setType(obj.optString("xtype"));
			omsbean.setFileSize(obj.optLong("fileSize"));
			JSONObject article=obj.optJSONObject("article");
			if(article!=null) {
				omsbean.setFile_tuwen(article.optString("file"));
				omsbean.setFileSize_tuwen(article.optLong("fileSize"));
				omsbean.setXtype_tuwen(article.optString("xtype"));
			}
		}
		return omsbean;
	}
	
	/**
	 * Category list. On status 1 every index of data yields a CategorySubBean, and error is copied
	 * whatever the status.
	 */
	public CategoryBean getCategoryBean(String result) {
		if (TextUtils.isEmpty(result))
			return null;
		CategoryBean cg = null;
		try {
			cg = new CategoryBean();
			JSONObject obj = new JSONObject(result);
			cg.status = obj.optInt("status");
			if (cg.status == 1) {
				List<CategorySubBean> cgLists = new ArrayList<CategorySubBean>();
				JSONArray array = obj.optJSONArray("data");
				int nums = array == null ? 0 : array.length();
				if (nums > 0) {
					for (int i = 0; i < nums; i++) {
						// A non-object element reaches getCategorySubBean as null, which throws,
						// and the outer catch then returns null for the whole call.
						CategorySubBean csb = getCategorySubBean(array.optJSONObject(i));
						cgLists.add(csb);
					}
				}
				cg.cgLists=cgLists;
			}
			cg.error = obj.optString("error");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return cg;
	}

	/**
	 * Requires a non-null object; the fields are copied one-to-one.
	 */
	private CategorySubBean getCategorySubBean(JSONObject obj) {
		CategorySubBean csb = new CategorySubBean();
		csb.categoryId = obj.optString("categoryId");
		csb.thumbnail = obj.optString("thumbnail");
		csb.title = obj.optString("title");
		csb.des1 = obj.optString("des1");
		csb.titleEn = obj.optString("titleEn");
		return csb;
	}

	/**
	 * Book detail reply, handled like getMagzineBean: status and error are always copied, and data
	 * is parsed only for status 1.
	 */
	public BookBean getBookBean(String result) {
		if (TextUtils.isEmpty(result))
			return null;
		BookBean bb = null;
		try {
			bb = new BookBean();
			JSONObject obj = new JSONObject(result);
			bb.status = obj.optInt("status");
			if (bb.status == 1) {
				bb.bsb = getBookSubBean(obj.optJSONObject("data"));
			}
			bb.error = obj.optString("error");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bb;
	}

	/**
	 * Requires a non-null object. Payment options come first, then card options, each sorted by
	 * key as in getMagzineSubBean.
	 */
	private BookSubBean getBookSubBean(JSONObject obj) {
		BookSubBean bsb = new BookSubBean();
		bsb.author = obj.optString("author");
		bsb.authorDes = obj.optString("authorDes");
		bsb.bookDes = obj.optString("bookDes");
		bsb.bookId = obj.optString("bookId");
		bsb.catalog = obj.optString("catalog");
		bsb.ISBN = obj.optString("ISBN");
		bsb.online = obj.optInt("online");
		bsb.page = obj.optInt("page");
		bsb.press_name = obj.optString("press_name");
		bsb.pressDes = obj.optString("pressDes");
		bsb.pressId = obj.optString("pressId");
		bsb.pressThumbnail = obj.optString("pressThumbnail");
		bsb.price = obj.optDouble("price");
		bsb.pubDate = obj.optString("pubDate");
		bsb.purchased = obj.optString("purchased");
		bsb.thumbnail = obj.optString("thumbnail");
		bsb.thumbnail_small = obj.optString("thumbnail_small");
		bsb.title = obj.optString("title");
		bsb.isFavorite = obj.optInt("isFavorite");
		bsb.pbs = getPayment(obj.optJSONObject("payments"));
		bsb.pbs.addAll(getCardinfos(obj.optJSONObject("cardinfos")));
		return bsb;
	}

	/**
	 * Order history. Only a null result returns early; an empty string fails in the JSONObject
	 * constructor and the catch returns null as well.
	 */
	public OrderBean getOrderBean(String result) {
		if (result == null)
			return null;
		OrderBean ob = null;
		try {
			JSONObject obj = new JSONObject(result);
			ob = new OrderBean();
			List<OrderSubBean> obList = new ArrayList<OrderSubBean>();
			ob.status = obj.optInt("status");
			if (ob.status == 1) {
				JSONArray array = obj.optJSONArray("data");
				int nums = array == null ? 0 : array.length();
				for (int i = 0; i < nums; i++) {
					OrderSubBean osb = getOrderSubBean(array.optJSONObject(i));
					obList.add(osb);
				}
				ob.obLists = obList;
				// nextUrl is taken only when the page had orders, so an empty page leaves nexturl
				// unset.
				if (!obList.isEmpty()) {
					ob.nexturl = obj.optString("nextUrl");
				}
			} else {
				ob.error = obj.optString("error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return ob;
	}

	/**
	 * Each order holds its line items under orderDetail, parsed with getInfoEntrySubBean, while
	 * the order-level fields go through setters. An absent orderDetail gives an empty list.
	 */
	private OrderSubBean getOrderSubBean(JSONObject obj) {
		OrderSubBean osb = new OrderSubBean();
		JSONArray array = obj.optJSONArray("orderDetail");
		ArrayList<InfoEntrySubBean> isbLs = new ArrayList<InfoEntrySubBean>();
		int nums = array == null ? 0 : array.length();
		for (int i = 0; i < nums; i++) {
			InfoEntrySubBean isb = getInfoEntrySubBean(array.optJSONObject(i));
			isbLs.add(isb);
		}
		osb.setmOrderDtLs(isbLs);
		osb.setDate(obj.optString("date"));
		osb.setId(obj.optString("id"));
		osb.setStatus(obj.optInt("status"));
		osb.setPrice(obj.optDouble("price"));
		osb.setOrderType(obj.optInt("orderType"));
		return osb;
	}

	/**
	 * Single-item parser used for orders and follows. Unlike getInfoEntrySubBeans it also reads
	 * orderContent and always takes issueType from the item itself. It requires a non-null object.
	 */
	private InfoEntrySubBean getInfoEntrySubBean(JSONObject array) {
		InfoEntrySubBean isb = new InfoEntrySubBean();
		isb.brandId = array.optString("brandId");
		isb.magazineId = array.optString("magazineId");
		isb.orderContent = array.optString("orderContent");
		isb.title = array.optString("title");
		isb.issue = array.optString("issue");
		isb.thumbnail_small = array.optString("thumbnail_small");
		isb.thumbnail = array.optString("thumbnail");
		isb.pubDate = array.optString("pubDate");
		isb.price = array.optString("price");
		isb.bookId = array.optString("bookId");
		isb.press_id = array.optString("press_id");
		isb.issueType = array.optString("issueType");
		isb.favDate = array.optString("favDate");
		return isb;
	}

	/**
	 * Followed brands with their recent issues. Unlike the other parsers, a parse failure still
	 * returns the bean created up front, holding whatever was set before the exception, so callers
	 * get null only for empty input.
	 */
	public FollowInfoEntryBean getFollow(String result) {
		if (TextUtils.isEmpty(result))
			return null;
		FollowInfoEntryBean followBean = new FollowInfoEntryBean();
		try {
			JSONObject obj = new JSONObject(result);
			followBean.setStatus(obj.optInt("status"));
			if (followBean.getStatus() == 1) {
				JSONArray array = obj.optJSONArray("data");
				ArrayList<FollowInfoEntrySubBean> followLs = new ArrayList<FollowInfoEntrySubBean>();
				int num = array == null ? 0 : array.length();
				for (int i = 0; i < num; i++) {
					FollowInfoEntrySubBean followbean = new FollowInfoEntrySubBean();
					// A non-object element throws here. Because followLs is attached only after
					// the loop, the returned bean then carries its status but no list.
					JSONObject subObj = array.optJSONObject(i);
					followbean.setBrandId(subObj.optString("brandId"));
					followbean.setBrandName(subObj.optString("brandName"));
					followbean.setBrandThumbnail(subObj.optString("brandThumbnail"));
					followbean.setHasNew(subObj.optInt("hasNew"));
					JSONArray issueArray = subObj.optJSONArray("issue");
					ArrayList<InfoEntrySubBean> dataLs = new ArrayList<InfoEntrySubBean>();
					int length = issueArray == null ? 0 : issueArray.length();
					for (int k = 0; k < length; k++) {
						InfoEntrySubBean infobean = new InfoEntrySubBean();
						infobean = getInfoEntrySubBean(issueArray.optJSONObject(k));
						dataLs.add(infobean);
					}
					followbean.setmDataLs(dataLs);
					followLs.add(followbean);
				}
				// As with orders, nextUrl is kept only when at least one brand was parsed.
				if (!followLs.isEmpty()) {
					followBean.setNexturl(obj.optString("nextUrl"));
				}
				followBean.setIbLists(followLs);
			} else {
				followBean.setError(obj.optString("error"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return followBean;
	}

	/**
	 * Recharge history read from data.list. nexturl is read from the lowercase key "nexturl" and,
	 * like error, is copied whatever the status.
	 */
	public RechargeBean getRechargeBean(String result) {
		if (TextUtils.isEmpty(result))
			return null;
		RechargeBean rb = null;
		try {
			rb = new RechargeBean();
			JSONObject obj = new JSONObject(result);
			rb.status = obj.optInt("status");
			if (rb.status == 1) {
				// A status-1 reply without data throws on this chained call, and the method
				// returns null.
				JSONArray array = obj.optJSONObject("data").optJSONArray("list");
				int size = array == null ? 0 : array.length();
				List<RechargeBeanSubBean> rbLists = new ArrayList<RechargeBeanSubBean>();
				for (int i = 0; i < size; i++) {
					rbLists.add(getRechargeBeanSubBean(array.optJSONObject(i)));
				}
				rb.rbLists = rbLists;
			}
			rb.nexturl = obj.optString("nexturl");
			rb.error = obj.optString("error");
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return rb;
	}

	/**
	 * A null element still yields an empty bean, which is added to the list; sum becomes NaN when
	 * absent.
	 */
	private RechargeBeanSubBean getRechargeBeanSubBean(JSONObject obj) {
		RechargeBeanSubBean rsb = new RechargeBeanSubBean();
		if(obj!=null) {
			rsb.id = obj.optString("id");
			rsb.status = obj.optString("status");
			rsb.sum = obj.optDouble("sum");
			rsb.date = obj.optString("date");
		}
		return rsb;
	}

	/**
	 * Search results split into a magazine list and a book list, with each item's issueType forced
	 * to "magazine" or "book". nexturl comes from inside data under a lowercase key.
	 */
	public SearchResultBean getSearchResultBean(String result) {
		if (TextUtils.isEmpty(result))
			return null;
		SearchResultBean bean = null;
		try {
			bean = new SearchResultBean();
			JSONObject obj = new JSONObject(result);
			bean.status = obj.optInt("status");
			if (bean.status == 1) {
				JSONObject dataObj = obj.optJSONObject("data");
				
				bean.magList = getInfoEntrySubBeans(dataObj.optJSONArray("mag"), "magazine");
				bean.bookList = getInfoEntrySubBeans(dataObj.optJSONArray("book"), "book");
				bean.nexturl = dataObj.optString("nexturl");
			} else {
				bean.error = obj.optString("error");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return bean;
	}
	
	/**
	 * Offline magazine list. Each data element goes through getListItemSubBean in mode 2, so every
	 * item gets ItemTypeOnlyTitle. ibLists stays unset when data is empty or absent.
	 */
	public FristInfoSubBean getOfflineMagazine(String result) {
		if (TextUtils.isEmpty(result))
			return null;
		FristInfoSubBean infor = null;
		try {
			JSONObject obj = new JSONObject(result);
			infor = new FristInfoSubBean();
			int status = obj.optInt("status");
			if (status == 1) {
				JSONArray array = obj.optJSONArray("data");
				int nums = array == null ? 0 : array.length();
				if (nums > 0) {
					List<ListItemSubBean> ibLists = new ArrayList<ListItemSubBean>();
					for (int i = 0; i < nums; i++) {
						ListItemSubBean sub = getListItemSubBean(array.optJSONObject(i),2);
						ibLists.add(sub);
					}
					infor.ibLists = ibLists;
				}
			}
			infor.status = status;
			infor.error = obj.optString("error");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return infor;
	}
	
	/**
	 * Builds one feed item and requires a non-null object. type is always stored, but the other
	 * fields are read only when type is at most SUPER_TYPE_MAX, so type 9 returns a bean holding
	 * only its type. companyMain picks the layout: 1 uses getListItemEnumType_main, 2 fixes
	 * ItemTypeOnlyTitle, and any other value uses getListItemEnumType.
	 */
	private ListItemSubBean getListItemSubBean(JSONObject obj,
			int companyMain) {
		ListItemSubBean subean = new ListItemSubBean();
		int type=obj.optInt("type");
		subean.type=type;
		if(type<=SUPER_TYPE_MAX) {
			subean.date=obj.optString("date");
			if(!TextUtils.isEmpty(subean.date)) {
				// cDate is derived through ConstantUtil.converTime only when a date string is
				// present.
				subean.cDate=ConstantUtil.converTime(subean.date);
			}
			subean.aid=obj.optString("aId");
			subean.title=obj.optString("title");
			subean.appUrl=obj.optString("appUrl");
			subean.appId=obj.optString("appId");
			subean.url=obj.optString("url");
			subean.rawUrl=obj.optString("rawUrl");
			subean.special=obj.optString("special");
			subean.topSpecial=obj.optString("topSpecial");
			subean.summary=obj.optString("summary");
			subean.commentCount=obj.optInt("commentCount");
			subean.des=obj.optString("des");

			// With a magTitle the item shows it as the source and blanks cDate. Without one,
			// source and pubDate come from their own keys.
			String magTitle = obj.optString("magTitle");
			if (magTitle == null || magTitle.length() == 0) {
				subean.source=obj.optString("source");
				subean.pubDate=obj.optString("pubDate");
			} else {
				subean.magTitle = magTitle;
				subean.cDate="";
				subean.source=magTitle;
			}
			subean.magazineId=obj.optString("magazineId");
			subean.articleId=obj.optString("articleId");
			// aid falls back from "aId" to "articleId" to "magazineId", keeping the first
			// non-empty value.
			if (subean.aid == null || subean.aid.length() == 0) {
				subean.aid=subean.articleId;
			}
			if (subean.aid == null || subean.aid.length() == 0) {
				subean.aid=subean.magazineId;
			}
			// Color.parseColor throws IllegalArgumentException for an unrecognised colour string.
			// The catch keeps the item, but because both colours share one try, a bad
			// topSpecialBgColor also skips reading specialBgColor.
			try {
				String color=obj.optString("topSpecialBgColor");
				if(!TextUtils.isEmpty(color)) {
					subean.topSpecialBgColor=Color.parseColor(color);
				}
				color=obj.optString("specialBgColor");
				if(!TextUtils.isEmpty(color)) {
					subean.specialBgColor=Color.parseColor(color);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Media entries may be objects or bare values, and those whose type exceeds
			// SUB_MEDIA_TYPE_MAX are dropped. itemmedias stays unset when the array is absent or
			// empty, but becomes an empty list if every entry is filtered out.
			JSONArray array=obj.optJSONArray("media");
			int nums=array==null?0:array.length();
			if(nums>0) {
				List<ListItemSubMediaBean> itemmedias=new ArrayList<ListItemSubMediaBean>();
				for (int i = 0; i < nums; i++) {
					ListItemSubMediaBean itsb = getListItemSubMediaBean(array.opt(i));
					if (itsb.type<=SUB_MEDIA_TYPE_MAX) {
						itemmedias.add(itsb);
					}
				}
				subean.itemmedias=itemmedias;
			}
			// The layout must be chosen after itemmedias is filled, since both classifiers count
			// and inspect the media list.
			if (companyMain==1) {
				subean.m_type=getListItemEnumType_main(subean);
			} else if (companyMain==2) {
				subean.m_type=ListItemEnumType.ItemTypeOnlyTitle;
			} else {
				subean.m_type=getListItemEnumType(subean);
			}
		}
		return subean;
	}
	
	/**
	 * Objects are read field by field. Any other value, such as a bare URL string, is turned into
	 * text by concatenation and used as both url and mUrl.
	 */
	private ListItemSubMediaBean getListItemSubMediaBean(Object o) {
		ListItemSubMediaBean lsbean = new ListItemSubMediaBean();
		if(o instanceof JSONObject) {
			JSONObject obj = (JSONObject) o;
			lsbean.h=obj.optInt("h");
			lsbean.w=obj.optInt("w");
			lsbean.id=obj.optString("id");
			lsbean.url=obj.optString("url");
			lsbean.mUrl=obj.optString("mUrl");
			lsbean.type=obj.optInt("type");
			lsbean.target=obj.optString("target");
			lsbean.action=obj.optInt("action");
		} else {
			lsbean.url=""+o;
			lsbean.mUrl=""+o;
		}
		return lsbean;
	}

	/**
	 * Object-only counterpart of getListItemSubMediaBean that produces a ListItemMediaBean; it
	 * requires a non-null object.
	 */
	private ListItemMediaBean getListItemMediaBean(JSONObject obj) {
		ListItemMediaBean lsbean = new ListItemMediaBean();
		lsbean.h = obj.optInt("h");
		lsbean.w = obj.optInt("w");
		lsbean.id = obj.optString("id");
		lsbean.url = obj.optString("url");
		lsbean.mUrl = obj.optString("mUrl");
		lsbean.type = obj.optInt("type");
		lsbean.target = obj.optString("target");
		lsbean.action = obj.optInt("action");
		return lsbean;
	}

	/**
	 * Picks a layout from type and media count. Types 6 and 3 map directly, whatever the media.
	 * Otherwise, no media gives NoImg; one or two entries use the first image, giving ImgRight
	 * when it is wider than tall and ImgBottom otherwise; three or more give ImgRight, and the
	 * check after the switch upgrades more than three to ImgMulti. For example, 3 images give
	 * ImgRight and 4 give ImgMulti, while one 300x200 image gives ImgRight and one 200x300 gives
	 * ImgBottom.
	 */
	private ListItemEnumType getListItemEnumType(ListItemSubBean subean) {
		List<ListItemSubMediaBean> lsmb = subean.itemmedias;
		int size = lsmb == null ? 0 : lsmb.size();
		if (subean.type == 6) {
			return ListItemEnumType.ItemTypeDuZi;
		} else if(subean.type == 3) {
			return ListItemEnumType.ItemTypeMeitu;
		} else {
			ListItemEnumType type;
			switch (size) {
			case 0:
				type = ListItemEnumType.ItemTypeNoImg;
				break;
			case 1:
			case 2:
				ListItemSubMediaBean sb = lsmb.get(0);
				if (sb.w > sb.h) {
					type = ListItemEnumType.ItemTypeImgRight;
				} else {
					type = ListItemEnumType.ItemTypeImgBottom;
				}
				break;
			default:
				type = ListItemEnumType.ItemTypeImgRight;
				break;
			}
			if (size > 3) {
				type = ListItemEnumType.ItemTypeImgMulti;
			}
			return type;
		}
	}

	/**
	 * Variant used for mode 1. It has the same type shortcuts, but a first image that is not wider
	 * than tall yields NoImg instead of ImgBottom. There is no ImgMulti step, so any count of
	 * three or more gives ImgRight.
	 */
	private ListItemEnumType getListItemEnumType_main(ListItemSubBean subean) {
		List<ListItemSubMediaBean> lsmb = subean.itemmedias;
		int size = lsmb == null ? 0 : lsmb.size();
		if (subean.type == 6) {
			return ListItemEnumType.ItemTypeDuZi;
		} else if(subean.type == 3){
			return ListItemEnumType.ItemTypeMeitu;
		} else {
			ListItemEnumType type;
			switch (size) {
			case 0:
				type = ListItemEnumType.ItemTypeNoImg;
				break;
			case 1:
			case 2:
				ListItemSubMediaBean sb = lsmb.get(0);
				if (sb.w > sb.h) {
					type = ListItemEnumType.ItemTypeImgRight;
				} else {
					type = ListItemEnumType.ItemTypeNoImg;
				}
				break;
			default:
				type = ListItemEnumType.ItemTypeImgRight;
				break;
			}
			return type;
		}
	}
	
	/**
	 * Full article reply. Status is read with getInt, so a reply without a numeric status throws
	 * and returns null, and error is read before the status branch. On status 1, obj is rebound to
	 * data and every later read comes from there.
	 */
	public ArticleBean getArticleBean(String result) {
		if(result==null) {
			return null;
		}
		ArticleBean abean=null;
		try {
			abean=new ArticleBean();
			JSONObject obj=new JSONObject(result);
			abean.status=obj.getInt("status");
			abean.error=obj.optString("error");
			
			if(abean.status == 1) {
				// A missing data object leaves obj null, so the next read throws and the catch
				// returns null.
				obj=obj.optJSONObject("data");
				abean.aid=obj.optString("aId");
				abean.articleId=obj.optString("articleId");
				abean.content=obj.optString("content");
				abean.date=obj.optString("date");
				abean.des=obj.optString("des");
				abean.magazineId=obj.optString("magazineId");
				abean.magIssue=obj.optString("magIssue");
				abean.magThumbnail=obj.optString("magThumbnail");
				abean.magTitle=obj.optString("magTitle");
				abean.pubDate=obj.optString("pubDate");
				abean.rawUrl=obj.optString("rawUrl");
				abean.source=obj.optString("source");
				abean.sourceUrl=obj.optString("sourceUrl");
				abean.summary=obj.optString("summary");
				abean.title=obj.optString("title");
				abean.strat=obj.optString("start");
				abean.end=obj.optString("end");
				abean.forbitComment=obj.optInt("forbiddenComment");
				abean.forbitShare=obj.optInt("forbiddenShare");
				abean.type=obj.optInt("type");
				// The "media" array wins; "aryimg" is used only when media is absent or empty.
				// Each aryimg element becomes a media bean holding just its url string.
				JSONArray array=obj.optJSONArray("media");
				JSONArray array1=obj.optJSONArray("aryimg");
				int nums=array==null?0:array.length();
				int nums1=array1==null?0:array1.length();
				if(nums>0) {
					List<ListItemSubMediaBean> itemmedias = new ArrayList<ListItemSubMediaBean>();
					for (int i = 0; i < nums; i++) {
						ListItemSubMediaBean itsb = getListItemSubMediaBean(array.opt(i));
						if (itsb.type<=SUB_MEDIA_TYPE_MAX) {
							itemmedias.add(itsb);
						}
					}
					abean.itemmedias = itemmedias;
				} else if(nums1 > 0){
					nums=nums1;
					if(nums>0) {
						List<ListItemSubMediaBean> itemmedias=new ArrayList<ListItemSubMediaBean>();
						for (int i = 0; i < nums; i++) {
							ListItemSubMediaBean lsbean=new ListItemSubMediaBean();
							lsbean.url = array1.optString(i);
							itemmedias.add(lsbean);
						}
						abean.itemmedias=itemmedias;
					}
				}
				// Related items are filtered as follows. Each goes through getListItemSubBean in
				// mode 2, items above SUPER_TYPE_MAX are dropped, and types 4 and 5 are skipped
				// when ConstantUtil.overdue reports their date. Every kept item lands in
				// itembeans, with type 1 also added to inforbeans and type 7 to artbeans. For
				// example, types 1, 4 (overdue), 7 and 9 give itembeans 1 and 7, inforbeans 1 and
				// artbeans 7.
				JSONArray relatedArray=obj.optJSONArray("related");
				nums=relatedArray==null?0:relatedArray.length();
				if(nums>0) {
					ListItemBean itembean = new ListItemBean();
					ListItemSubBean isb;
					List<ListItemSubBean> itembeans = new ArrayList<ListItemSubBean>();
					List<ListItemSubBean> inforbeans = new ArrayList<ListItemSubBean>();
					List<ListItemSubBean> artbeans = new ArrayList<ListItemSubBean>();
					for (int i = 0; i < nums; i++) {
						isb = getListItemSubBean(relatedArray.optJSONObject(i),
								2);
						// getListItemSubBean leaves such items holding only their type; this check
						// keeps them out of all three lists.
						if (isb.type <= SUPER_TYPE_MAX) {
							if (isb.type==4||isb.type == 5) {
								if (ConstantUtil.overdue(isb.date)) {
									continue;
								}
							}
							itembeans.add(isb);
							if (isb.type == 1) {
								inforbeans.add(isb);
							} else if (isb.type == 7) {
								artbeans.add(isb);
							}
						}
					}
					itembean.inforbeans=inforbeans;
					itembean.itembeans = itembeans;
					itembean.artbeans=artbeans;
					abean.aboutitem = itembean;
				}
				// Recommended items go through the same filtering and sorting as related ones and
				// are stored in recommtitem. Both aboutitem and recommtitem stay unset when their
				// arrays are empty or absent.
				JSONArray recommendArray=obj.optJSONArray("recommend");
				nums=recommendArray==null?0:recommendArray.length();
				if(nums>0) {
					ListItemBean itembean = new ListItemBean();
					ListItemSubBean isb;
					List<ListItemSubBean> itembeans = new ArrayList<ListItemSubBean>();
					List<ListItemSubBean> inforbeans = new ArrayList<ListItemSubBean>();
					List<ListItemSubBean> artbeans = new ArrayList<ListItemSubBean>();
					for (int i = 0; i < nums; i++) {
						isb = getListItemSubBean(recommendArray.optJSONObject(i),
								2);
						if (isb.type <= SUPER_TYPE_MAX) {
							if (isb.type==4||isb.type == 5) {
								if (ConstantUtil.overdue(isb.date)) {
									continue;
								}
							}
							itembeans.add(isb);
							if (isb.type == 1) {
								inforbeans.add(isb);
							} else if (isb.type == 7) {
								artbeans.add(isb);
							}
						}
					}
					itembean.inforbeans=inforbeans;
					itembean.itembeans = itembeans;
					itembean.artbeans=artbeans;
					abean.recommtitem = itembean;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return abean;
	}
	/**
	 * Returns data.login as a string and falls back to "1" for empty input, a parse failure or a
	 * reply without data. When data exists but lacks login, optString yields an empty string
	 * rather than "1".
	 */
	public String getCanDownWithoutLogin(String result) {
		if(TextUtils.isEmpty(result)) {
			return "1";
		}
		try {
			JSONObject jo = new JSONObject(result);
			if(jo!=null) {
				JSONObject dataJo = jo.optJSONObject("data");
				if(dataJo!=null) {
					return dataJo.optString("login");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "1";
	}
}
