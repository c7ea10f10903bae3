/*
 * Advertisement list result: a BaseBean parameterized on itself whose dataLs holds ADSubBean
 * entries.
 */
package com.bratevel.nlcreader.bean;

import com.bratevel.nlcreader.base.BaseBean;

import java.util.List;

/**
 * 广告实体类
 * 
 * 
 */
public class ADBean extends BaseBean<ADBean> {
	public List<ADSubBean> dataLs;

}
