/*
 * Draws the root views through a LegacyCapture, then, once the draw callback fires, finds every
 * WebView under those roots and asks each page through evaluateJavascript for the boxes of the
 * elements that match the hidden tags. Each answer is turned from CSS pixels into screen pixels
 * and added to the shared masks list. The pending counter tracks the answers still due, and when
 * it drops to zero finish paints every mask on a canvas from the output and completes. An
 * exception while drawing or while handling an answer goes to output.fail.
 */
package com.lanviza.screenshot;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.lanviza.events.logging.LogLevel;
import com.lanviza.modules.screenshot.drawing.DrawCallback;
import com.lanviza.utils.views.BitmapUtils;
import com.lanviza.utils.views.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Draws the views, then masks the page elements of every WebView that match a hidden tag.
 */
public class WebViewCapture {
    private final Set<String> hiddenTags;
    private final List<View> views;
    private final LegacyCapture drawCapture;
    private final CaptureOutput output;
    private final List<Rect> masks = new ArrayList<>();
    private int pending;

    public WebViewCapture(Set<String> hiddenTags, List<View> views, LegacyCapture drawCapture, CaptureOutput output) {
        this.hiddenTags = hiddenTags;
        this.views = views;
        this.drawCapture = drawCapture;
        this.output = output;
    }

    public void capture() {
        try {
            drawCapture.draw(new DrawCallback() {
                @Override
                public void onDrawn() {
                    queryWebViews();
                }
            });
        } catch (Exception e) {
            output.fail();
        }
    }

    private void queryWebViews() {
        List<WebView> webViews = new ArrayList<>();
        for (View view : views) {
            webViews.addAll(ViewUtils.findViewsOfType(view, WebView.class));
        }
        // This is set before any script is sent, so the count is whole before an answer can lower
        // it; with two WebViews, the second answer takes 2 down to 0 and calls finish.
        pending = webViews.size();
        String script = buildScript();
        for (WebView webView : webViews) {
            // The position and density are read now and captured by the callback, because the
            // answer comes back later.
            final Rect position = ViewUtils.getScreenBounds(webView);
            final float density = webView.getResources().getDisplayMetrics().density;
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    try {
                        masks.addAll(parseRects(value, position, density));
                        if (--pending == 0) {
                            finish();
                        }
                    } catch (Exception e) {
                        output.fail();
                    }
                }
            });
        }
    }

    /**
     * @return a script whose value is the [left, top, width, height] of every page element that
     * matches a tag, each tag a CSS selector inside a single-quoted string
     */
    private String buildScript() {
        StringBuilder selectors = new StringBuilder();
        for (String tag : hiddenTags) {
            // This joins the tags as quoted script strings with commas between them, so the tags a
            // and b give 'a','b' with no leading comma.
            selectors.append(selectors.length() > 0 ? "," : "").append('\'').append(tag).append('\'');
        }
        return "(function(){var r=[];[" + selectors + "].forEach(function(s){"
                + "document.querySelectorAll(s).forEach(function(e){var b=e.getBoundingClientRect();"
                + "r.push([b.left,b.top,b.width,b.height]);});});return r;})()";
    }

    /**
     * @return the screen rects of the page's answer, which is in CSS pixels; none when the answer
     * is not a list of rects
     */
    private static List<Rect> parseRects(String value, Rect position, float density) {
        List<Rect> rects = new ArrayList<>();
        try {
            JSONArray list = new JSONArray(value);
            for (int i = 0; i < list.length(); i++) {
                JSONArray rect = list.getJSONArray(i);
                // For example, a box at CSS left 10, top 5, width 30, height 15, at density 2, in
                // a WebView placed at screen (0, 100) gives the Rect (20, 110, 80, 140).
                int left = position.left + Math.round((float) rect.getDouble(0) * density);
                int top = position.top + Math.round((float) rect.getDouble(1) * density);
                rects.add(new Rect(left, top,
                        left + Math.round((float) rect.getDouble(2) * density),
                        top + Math.round((float) rect.getDouble(3) * density)));
            }
        } catch (JSONException e) {
            // A malformed answer also drops the rects already parsed from it, so each page adds
            // either all of its boxes or none.
            rects.clear();
        }
        return rects;
    }

    private void finish() {
        Canvas canvas = output.createCanvas();
        // The mask rects are in screen coordinates, the same frame LegacyCapture draws into when
        // it translates each root by its screen bounds.
        for (Rect mask : masks) {
            BitmapUtils.maskRect(canvas, mask);
        }
        output.log(LogLevel.I, "Took a screenshot with " + masks.size() + " hidden web elements");
        output.complete();
    }
}
