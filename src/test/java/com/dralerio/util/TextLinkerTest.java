/*
 * Checks that TextLinker.linkify turns only the first occurrence of a word into a ClickableSpan,
 * that tapping it gives the listener the linked word, and that text without the word gets no link
 * movement method.
 */
package com.dralerio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextLinkerTest {

    @Test
    public void linksTheFirstOccurrenceAndReportsItsTaps() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setText("see help, then help");
        final String[] tapped = new String[1];
        TextLinker.linkify(view, "help", new OnLinkClickListener() {
            @Override
            public void onLinkClick(View widget, String text) {
                tapped[0] = text;
            }
        });
        Spanned text = (Spanned) view.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        // "see " is four characters long, so the first "help" spans 4 to 8, and the second one, at
        // 15, stays plain.
        assertEquals(4, text.getSpanStart(spans[0]));
        assertEquals(8, text.getSpanEnd(spans[0]));
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
        // Calling the span's onClick directly acts as a tap on the link.
        spans[0].onClick(view);
        assertEquals("help", tapped[0]);

        TextView other = new TextView(RuntimeEnvironment.getApplication());
        other.setText("nothing here");
        // With no match, even a null listener leaves the view's movement method unset.
        TextLinker.linkify(other, "help", null);
        assertNull(other.getMovementMethod());
    }
}
