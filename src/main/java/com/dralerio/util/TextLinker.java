/*
 * Makes the first occurrence of a given text inside a TextView clickable by attaching a
 * LinkClickSpan. It also turns on link movement so that taps reach the span.
 */
package com.dralerio.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.widget.TextView;

public class TextLinker {
	
	public static void linkify(TextView textView,String text,OnLinkClickListener listener){
		CharSequence txt = textView.getText();
		String str = txt.toString();
		LinkClickSpan span = new LinkClickSpan(listener,text);
		// indexOf finds only the first match: for "Read terms, terms" and text "terms" the span
		// covers characters 5 up to 10. When the text is absent, start is -1 and nothing changes.
		int start = str.indexOf(text);
        int end = start + text.length();
        if(start != -1){
            if (txt instanceof Spannable) {
                ((Spannable)txt).setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Plain text cannot carry spans, so a SpannableString copy gets the span and
                // replaces the view's text.
                SpannableString s = SpannableString.valueOf(txt);
                s.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(s);
            }

            MovementMethod m = textView.getMovementMethod();
            // Without LinkMovementMethod, taps do not reach ClickableSpan.onClick; a link movement
            // method already set is left in place.
            if ((m == null || !(m instanceof LinkMovementMethod))) {
            	textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
	}
	
	

}
