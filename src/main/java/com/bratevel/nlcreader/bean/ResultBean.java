package com.bratevel.nlcreader.bean;

/**
 * 返回结果
 * 
 * 
 */
public class ResultBean {
}
