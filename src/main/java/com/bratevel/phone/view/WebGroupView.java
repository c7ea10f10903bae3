/*
 * Holds only a nested callback type. The class itself has no state or behaviour.
 */
package com.bratevel.phone.view;

/** 网页组：Reload 是网页加载失败后点“重试”时要求重新取数据的回调。 */
public class WebGroupView {

	public interface Reload {
		void reload();
	}
}
