/*
 * Tests masking inside a WebView. The hider's CSS selector is sent to the page as JavaScript. The
 * page answers with a JSON array of [x, y, width, height] rects, relative to the WebView's screen
 * position, and those rects are painted in the mask colour. An answer that is not purely a list of
 * rects masks nothing but still delivers the result. The results are read only after the script's
 * answer has been fed in by hand.
 */
package com.lanviza.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.webkit.WebView;

import com.lanviza.config.Settings;
import com.lanviza.utils.views.BitmapUtils;
import com.lanviza.utils.views.ViewUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewCaptureTest {
    private WebView webView;
    private Recorder recorder;

    @Before
    public void setUp() {
        ColourActivity activity = Robolectric.buildActivity(ColourActivity.class).setup().get();
        // a WebView under Robolectric takes no size: its page's rects are placed from its position
        webView = new WebView(activity);
        activity.column.addView(webView);
        ViewHider viewHider = new ViewHider();
        // The tag is a CSS selector, and it reaches the page script as written.
        viewHider.addTag("[name='pin']");
        recorder = new Recorder(ScreenshotManager.CaptureMode.SINGLE_USE, new Settings(), viewHider);
        recorder.manager.startCapture(true);
    }

    @Test
    public void masksTheMatchingPageElements() {
        ShadowWebView page = shadowOf(webView);
        // The selector sits in a single-quoted string inside the script, so its own quotes appear
        // escaped.
        assertTrue(page.getLastEvaluatedJavascript().contains("'[name=\\'pin\\']'"));
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("[[10,20,100,30]]");

        Bitmap bitmap = recorder.results.get(0).getBitmap();
        Rect position = ViewUtils.getScreenBounds(webView);
        // The rect [10,20,100,30] covers x from 10 to 109 and y from 20 to 49, offset by the
        // WebView's position. The corners inside are masked, and (110, 50) just outside is not.
        assertEquals(BitmapUtils.MASK_COLOR, bitmap.getPixel(position.left + 10, position.top + 20));
        assertEquals(BitmapUtils.MASK_COLOR, bitmap.getPixel(position.left + 109, position.top + 49));
        assertNotEquals(BitmapUtils.MASK_COLOR, bitmap.getPixel(position.left + 110, position.top + 50));
        assertTrue(recorder.logs.contains("Took a screenshot with 1 hidden web elements"));
    }

    @Test
    public void anAnswerThatIsNotAListOfRectsMasksNothing() {
        // One entry that is not a rect rejects the whole answer: even the valid first rect is left
        // unmasked, so the log counts 0.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("[[10,20,100,30],\"text\"]");

        assertEquals(1, recorder.results.size());
        assertTrue(recorder.logs.contains("Took a screenshot with 0 hidden web elements"));
    }
}
