/*
 * Turns JSON response strings into result beans. Each top-level method rejects null, parses the
 * text, reads the integer status, and then branches. On status 1 it fills the data, either by
 * sending each element of the data array to a matching per-item method or by reading a single data
 * object. On any other status it copies the error text. An exception anywhere in parsing,
 * including one thrown inside a per-item method, makes the top-level method return null. The class
 * keeps no state besides a constant, so its methods may be called in any order.
 */
package com.bratevel.nlcreader.handler;

import com.bratevel.nlcreader.base.BaseBean;
import com.bratevel.nlcreader.bean.ADBean;
import com.bratevel.nlcreader.bean.ADSubBean;
import com.bratevel.nlcreader.bean.AudioSubBean;
import com.bratevel.nlcreader.bean.BookBean;
import com.bratevel.nlcreader.bean.BookDetailSubBean;
import com.bratevel.nlcreader.bean.ResultBean;
import com.bratevel.nlcreader.bean.SortSubBean;
import com.bratevel.nlcreader.bean.StarBean;
import com.bratevel.nlcreader.bean.URLBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultHandler {

	private static final String TAG = "ResultHandler";

	/**
	 * Reads only status, and the error text when status is not 1; data is never filled here. A
	 * missing or non-numeric status reads as 0 through optInt, so it counts as a failure.
	 */
	public BaseBean<ResultBean> getResultBean(String result) {
		if (result == null) {
			return null;
		}
		BaseBean<ResultBean> rbean = null;
		try {
			rbean = new BaseBean<ResultBean>();
			JSONObject obj = new JSONObject(result);
			rbean.status = obj.optInt("status");
			if (rbean.status != 1) {
				rbean.error = obj.optString("error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A malformed string also ends as null, so the return value alone does not tell a null
			// input apart from unparseable text.
			rbean = null;
		}
		return rbean;
	}

	public BaseBean<URLBean> getDownURl(String result) {
		if (result == null) {
			return null;
		}
		BaseBean<URLBean> bbean = null;
		try {
			bbean = new BaseBean<URLBean>();
			JSONObject obj = new JSONObject(result);
			bbean.status = obj.optInt("status");
			// The data object is fetched before the status check. With status 1 and no data object
			// it is null, the next dereference throws, and the catch returns null for the whole
			// response.
			JSONObject data = obj.optJSONObject("data");
			if (bbean.status == 1) {
				bbean.data = new URLBean();
				// Both values are kept as strings through optString, so an absent key yields an
				// empty string rather than null.
				bbean.data.xfile_url = data.optString("xfile_url");
				bbean.data.xfile_size = data.optString("xfile_size");
			} else {
				bbean.error = obj.optString("error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bbean = null;
		}
		return bbean;
	}

	public ADBean getAdBean(String result) {
		if (result == null) {
			return null;
		}
		ADBean bean = null;
		try {
			JSONObject obj = new JSONObject(result);
			bean = new ADBean();
			// The list is built up front but only assigned on status 1, so on failure dataLs keeps
			// whatever default BaseBean-like ADBean gives it.
			List<ADSubBean> asbList = new ArrayList<ADSubBean>();
			bean.status = obj.optInt("status");
			if (bean.status == 1) {
				JSONArray array = obj.optJSONArray("data");
				// A missing or non-array data field gives size 0, so a successful response without
				// data yields an empty list, not null. For example, data holding three objects
				// gives dataLs of three ADSubBeans in array order.
				int size = array == null ? 0 : array.length();
				for (int i = 0; i < size; i++) {
					// optJSONObject returns null for a non-object element. The helper then throws
					// on it, and the whole ADBean becomes null instead of skipping that element.
					ADSubBean asb = getADSubBean(array.optJSONObject(i));
					asbList.add(asb);
				}
				bean.dataLs = asbList;
			} else {
				bean.error = obj.optString("error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}

	/**
	 * Maps one ad object key by key, and absent keys become empty strings. The caller must pass a
	 * non-null object.
	 */
	public ADSubBean getADSubBean(JSONObject obj) {
		ADSubBean bean = new ADSubBean();
		bean.id = obj.optString("id");
		bean.name = obj.optString("name");
		bean.link = obj.optString("link");
		bean.pad_pic = obj.optString("pad_pic");
		bean.phone_pic = obj.optString("phone_pic");
		bean.sort_order = obj.optString("sort_order");
		return bean;
	}

	/**
	 * Follows the same status, array and catch steps as the ad parser, but returns the list inside
	 * a generic BaseBean.
	 */
	public BaseBean<SortSubBean> getSortBean(String result) {
		if (result == null) {
			return null;
		}
		BaseBean<SortSubBean> bean = null;
		try {
			JSONObject obj = new JSONObject(result);
			bean = new BaseBean<SortSubBean>();
			List<SortSubBean> asbList = new ArrayList<SortSubBean>();
			bean.status = obj.optInt("status");
			if (bean.status == 1) {
				JSONArray array = obj.optJSONArray("data");
				int size = array == null ? 0 : array.length();
				for (int i = 0; i < size; i++) {
					SortSubBean asb = getSortSubBean(array.optJSONObject(i));
					asbList.add(asb);
				}
				bean.dataLs = asbList;
			} else {
				bean.error = obj.optString("error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}

	/**
	 * The JSON keys are snake_case while these fields are camelCase, for example sort_name into
	 * sortName. Any renamed key must be changed here and not only on the bean.
	 */
	public SortSubBean getSortSubBean(JSONObject obj) {
		SortSubBean bean = new SortSubBean();
		bean.id = obj.optString("id");
		bean.sortName = obj.optString("sort_name");
		bean.sortPic = obj.optString("sort_pic");
		bean.coverPic = obj.optString("cover_pic");
		bean.sortOrder = obj.optString("sort_order");
		return bean;
	}

	/**
	 * A detail response carries one data object rather than an array. It is wrapped in a
	 * one-element list so callers read it from dataLs the same way as the list endpoints.
	 */
	public BaseBean<BookDetailSubBean> getBookDeatilBean(String result) {
		if (result == null) {
			return null;
		}
		BaseBean<BookDetailSubBean> bean = null;
		try {
			JSONObject obj = new JSONObject(result);
			bean = new BaseBean<BookDetailSubBean>();
			List<BookDetailSubBean> bsbList = new ArrayList<BookDetailSubBean>();
			bean.status = obj.optInt("status");
			if (bean.status == 1) {
				// If data is absent, null reaches getBookDetailSubBean, which throws, and the
				// catch returns null for the whole response.
				BookDetailSubBean bsb = getBookDetailSubBean(obj
						.optJSONObject("data"));
				bsbList.add(bsb);
				bean.dataLs = bsbList;
			} else {
				bean.error = obj.optString("error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}

	/**
	 * Only the three counts and the two status flags are read as ints, defaulting to 0 when
	 * missing. Everything else is read as a string, including numeric-looking values such as
	 * diversity_total and have_total.
	 */
	public BookDetailSubBean getBookDetailSubBean(JSONObject obj) {
		BookDetailSubBean bsb = new BookDetailSubBean();
		bsb.id = obj.optString("id");
		bsb.sort_id = obj.optString("sort_id");
		bsb.gt_bookid = obj.optString("gt_bookid");
		bsb.is_recommend = obj.optString("is_recommend");
		bsb.sort_order = obj.optString("sort_order");
		bsb.addtime = obj.optString("addtime");
		bsb.title_proper = obj.optString("title_proper");
		bsb.diversity_total = obj.optString("diversity_total");
		bsb.have_total = obj.optString("have_total");
		bsb.author = obj.optString("author");
		bsb.studio = obj.optString("studio");
		bsb.screenwriter = obj.optString("screenwriter");
		bsb.director = obj.optString("director");
		bsb.broadcast = obj.optString("broadcast");
		bsb.keyword = obj.optString("keyword");
		bsb.CLC = obj.optString("CLC");
		bsb.summary = obj.optString("summary");
		bsb.filesize = obj.optString("filesize");
		bsb.front_cover = obj.optString("front_cover");
		bsb.time_length = obj.optString("time_length");
		bsb.publisher = obj.optString("publisher");
		bsb.ISRC = obj.optString("ISRC");
		bsb.ISBN = obj.optString("ISBN");
		bsb.languages = obj.optString("languages");
		bsb.source = obj.optString("source");
		bsb.time_range = obj.optString("time_range");
		bsb.space_range = obj.optString("space_range");
		bsb.jurisdiction = obj.optString("jurisdiction");
		bsb.authorize_start = obj.optString("authorize_start");
		bsb.authorize_end = obj.optString("authorize_end");
		bsb.play_num = obj.optInt("play_num");
		bsb.collect_num = obj.optInt("collect_num");
		bsb.like_num = obj.optInt("like_num");
		bsb.collect_status = obj.optInt("collect_status");
		bsb.like_status = obj.optInt("like_status");
		bsb.nextUrl = obj.optString("nextUrl");
		return bsb;
	}

	/**
	 * Follows the same array pattern for chapter entries; a response with status 1 and no data
	 * array yields an empty list.
	 */
	public BaseBean<AudioSubBean> getAudioBean(String result) {
		if (result == null) {
			return null;
		}
		BaseBean<AudioSubBean> bean = null;
		try {
			JSONObject obj = new JSONObject(result);
			bean = new BaseBean<AudioSubBean>();
			List<AudioSubBean> bsbList = new ArrayList<AudioSubBean>();
			bean.status = obj.optInt("status");
			if (bean.status == 1) {
				JSONArray array = obj.optJSONArray("data");
				int size = array == null ? 0 : array.length();
				for (int i = 0; i < size; i++) {
					AudioSubBean asb = getAudioSubBean(array.optJSONObject(i));
					bsbList.add(asb);
				}
				bean.dataLs = bsbList;
			} else {
				bean.error = obj.optString("error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}

	/**
	 * Each chapter carries two standard and two high-quality URLs and separate size fields. The
	 * three counts are ints defaulting to 0; the rest are strings defaulting to empty.
	 */
	public AudioSubBean getAudioSubBean(JSONObject obj) {
		AudioSubBean asb = new AudioSubBean();
		asb.id = obj.optString("id");
		asb.l_id = obj.optString("l_id");
		asb.addtime = obj.optString("addtime");
		asb.chapter = obj.optString("chapter");
		asb.chapter_title = obj.optString("chapter_title");
		asb.part = obj.optString("part");
		asb.standards_url1 = obj.optString("standards_url1");
		asb.highquality_url1 = obj.optString("highquality_url1");
		asb.standards_url2 = obj.optString("standards_url2");
		asb.highquality_url2 = obj.optString("highquality_url2");
		asb.channel_format = obj.optString("channel_format");
		asb.audio_coding_format = obj.optString("audio_coding_format");
		asb.audio_data_rate = obj.optString("audio_data_rate");
		asb.audio_sample_freq = obj.optString("audio_sample_freq");
		asb.audio_bit_depth = obj.optString("audio_bit_depth");
		asb.video_resolution = obj.optString("video_resolution");
		asb.frame_number = obj.optString("frame_number");
		asb.file_format = obj.optString("file_format");
		asb.file_size = obj.optString("file_size");
		asb.xfile_size = obj.optString("xfile_size");
		asb.high_xfile_size = obj.optString("high_xfile_size");
		asb.play_num = obj.optInt("play_num");
		asb.like_num = obj.optInt("like_num");
		asb.collect_num = obj.optInt("collect_num");
		asb.time_length = obj.optString("time_length");
		asb.nextUrl = obj.optString("nextUrl");
		return asb;
	}

	/**
	 * Parses a list of book summaries with the same steps as the other list parsers. Each element
	 * goes through getBookSubBean, not the detail parser.
	 */
	public BaseBean<BookBean> getBookBean(String result) {
		if (result == null) {
			return null;
		}
		BaseBean<BookBean> bean = null;
		try {
			JSONObject obj = new JSONObject(result);
			bean = new BaseBean<BookBean>();
			List<BookBean> bsbList = new ArrayList<BookBean>();
			bean.status = obj.optInt("status");
			if (bean.status == 1) {
				JSONArray array = obj.optJSONArray("data");
				int size = array == null ? 0 : array.length();
				for (int i = 0; i < size; i++) {
					BookBean bsb = getBookSubBean(array.optJSONObject(i));
					bsbList.add(bsb);
				}
				bean.dataLs = bsbList;
			} else {
				bean.error = obj.optString("error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}

	/**
	 * Builds the shorter summary form of a book. The voicer field is filled from the broadcast
	 * key, the same key the detail parser stores in its broadcast field.
	 */
	public BookBean getBookSubBean(JSONObject obj) {
		BookBean bean = new BookBean();
		bean.id = obj.optString("id");
		bean.title_proper = obj.optString("title_proper");
		bean.front_cover = obj.optString("front_cover");
		bean.diversity_total = obj.optString("diversity_total");
		bean.have_total = obj.optString("have_total");
		bean.author = obj.optString("author");
		bean.voicer = obj.optString("broadcast");
		bean.studio = obj.optString("studio");
		bean.play_num = obj.optInt("play_num");
		bean.like_num = obj.optInt("like_num");
		bean.collect_num = obj.optInt("collect_num");
		bean.time_length = obj.optString("time_length");
		bean.nextUrl = obj.optString("nextUrl");
		return bean;
	}

	/**
	 * Follows the same steps as the other list parsers; a non-object array element turns the whole
	 * result into null.
	 */
	public BaseBean<StarBean> getStarBean(String result) {
		if (result == null) {
			return null;
		}
		BaseBean<StarBean> bean = null;

		try {
			JSONObject obj = new JSONObject(result);
			bean = new BaseBean<StarBean>();
			List<StarBean> asbList = new ArrayList<StarBean>();
			bean.status = obj.optInt("status");
			if (bean.status == 1) {
				JSONArray array = obj.optJSONArray("data");
				int size = array == null ? 0 : array.length();
				for (int i = 0; i < size; i++) {
					StarBean asb = getStarSubBean(array.optJSONObject(i));
					asbList.add(asb);
				}
				bean.dataLs = asbList;
			} else {
				bean.error = obj.optString("error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}

	/**
	 * Copies only the five keys a starred entry needs. Type is kept as a string, and absent keys
	 * become empty strings.
	 */
	public StarBean getStarSubBean(JSONObject obj) {
		StarBean bean = new StarBean();
		bean.id = obj.optString("id");
		bean.title_proper = obj.optString("title_proper");
		bean.type = obj.optString("type");
		bean.front_cover = obj.optString("front_cover");
		bean.diversity_total = obj.optString("diversity_total");
		return bean;
	}

}
