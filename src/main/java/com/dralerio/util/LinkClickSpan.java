/*
 * A clickable text span that passes the tapped view and the text it was built with to an
 * OnLinkClickListener. A null listener makes taps do nothing.
 */
package com.dralerio.util;

import android.text.style.ClickableSpan;
import android.view.View;

class LinkClickSpan extends ClickableSpan{
	private final String text;
	private final OnLinkClickListener listener;
	public LinkClickSpan(OnLinkClickListener listener,String text){
		this.listener = listener;
		this.text = text;
	}
	@Override
	public void onClick(View widget) {
		if (listener != null) {
			listener.onLinkClick(widget, text);
		}
	}

}
