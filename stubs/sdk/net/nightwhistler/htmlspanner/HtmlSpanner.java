/*
 * Stand-in for the HtmlSpanner library (net.nightwhistler.htmlspanner): HtmlSpanner.fromHtml hands the
 * HTML on to android.text.Html (legacy mode).
 */
package net.nightwhistler.htmlspanner;

import android.text.Html;
import android.text.Spanned;

public class HtmlSpanner {
    /**
     * The library parses HTML with its own tag handlers; this stub uses android.text.Html instead.
     */
    public Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
