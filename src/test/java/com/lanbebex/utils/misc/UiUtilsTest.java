/*
 * Checks two UiUtils helpers. setSpanBetweenTokens drops the first pair of a token, attaches the
 * given spans to the text between them, and returns its input untouched when no pair is left.
 * intentToFragmentArguments turns an intent into fragment arguments.
 */
package com.lanbebex.utils.misc;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

    // The help, what's-new and permissions screens chain one call per token pair, mixing "##"
    // and "@@", each call working on the spans the previous ones left.
    @Test
    public void chainedCallsConsumeOnePairEachAndStyleExactlyTheTextBetween() {
        StyleSpan first = new StyleSpan(Typeface.BOLD);
        ForegroundColorSpan color = new ForegroundColorSpan(0xff336699);
        // Each span is its own object because Spanned reports one position per span object, so
        // setting the same object again would move it.
        StyleSpan second = new StyleSpan(Typeface.BOLD);
        StyleSpan third = new StyleSpan(Typeface.ITALIC);

        // This call removes only the Triad pair; the Mono pair stays in the text for the third
        // call.
        CharSequence cs = UiUtils.setSpanBetweenTokens("Rules: ##Triad## and @@Analog@@, ##Mono##.", "##", first, color);
        cs = UiUtils.setSpanBetweenTokens(cs, "@@", second);
        cs = UiUtils.setSpanBetweenTokens(cs, "##", third);

        assertEquals("Rules: Triad and Analog, Mono.", cs.toString());
        Spanned spanned = (Spanned) cs;
        assertSpan(spanned, first, "Triad");
        assertSpan(spanned, color, "Triad");
        assertSpan(spanned, second, "Analog");
        assertSpan(spanned, third, "Mono");

        // With every pair consumed, one more call finds no pair and changes nothing.
        assertSame(cs, UiUtils.setSpanBetweenTokens(cs, "##", new StyleSpan(Typeface.BOLD)));
    }

    @Test
    public void intentToFragmentArgumentsPutsTheDataUriUnderUriKeyBesideTheExtras() {
        Uri uri = Uri.parse("content://com.elvimex.provider/color_schemes/7");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("image_path", "/photos/a.jpg");

        Bundle args = UiUtils.intentToFragmentArguments(intent);

        // The data URI goes under the key _uri, while each extra keeps its own key.
        assertEquals(uri, args.getParcelable("_uri"));
        assertEquals("/photos/a.jpg", args.getString("image_path"));
    }

    private static void assertSpan(Spanned text, Object span, String expected) {
        // A span that is not attached gives -1 for both start and end, so subSequence throws and
        // the test errors instead of comparing.
        String styled = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
        assertEquals(expected, styled);
    }
}
