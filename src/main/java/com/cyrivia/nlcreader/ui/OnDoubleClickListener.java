/*
 * Declares separate callbacks for a single click and a double click on a view.
 */
package com.cyrivia.nlcreader.ui;

import android.view.View;

interface OnDoubleClickListener {
	public void OnSingleClick(View view);

	public void OnDoubleClick(View view);
}
