/*
 * Callback that receives the clicked view and the link text from a LinkClickSpan.
 */
package com.dralerio.util;

import android.view.View;

public interface OnLinkClickListener {
	public void onLinkClick(View widget,String text);
}
