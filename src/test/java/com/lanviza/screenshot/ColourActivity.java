package com.lanviza.screenshot;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The tests' app screen: a column of coloured views, four of which show hidden content once
 * {@link #hide(ViewHider)} is called.
 */
public class ColourActivity extends Activity {
    LinearLayout column;
    View red;
    View hidden;
    View tagged;
    EditText password;
    FrameLayout hiddenParent;
    View child;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        red = add(new View(this), Color.RED);
        hidden = add(new View(this), Color.GREEN);
        tagged = add(new View(this), Color.BLUE);
        // This view is marked by its tag alone and is never passed to hide().
        tagged.setTag(ViewHider.HIDDEN_TAG);
        password = add(new EditText(this), Color.YELLOW);
        // This field is marked by its password input type alone.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        hiddenParent = add(new FrameLayout(this), Color.CYAN);
        child = new View(this);
        child.setBackgroundColor(Color.MAGENTA);
        // The child sits inside the hidden parent, to check that hiding a parent also covers its
        // children.
        hiddenParent.addView(child, new FrameLayout.LayoutParams(40, 20));
        setContentView(column);
    }

    private <T extends View> T add(T view, int colour) {
        view.setBackgroundColor(colour);
        // Every view gets a fixed 100x40 size, so tests can find each colour at a known spot.
        column.addView(view, new LinearLayout.LayoutParams(100, 40));
        return view;
    }

    /**
     * Hides the view and the child's parent through the hider; the tagged view and the password
     * field hide themselves.
     */
    void hide(ViewHider viewHider) {
        viewHider.hide(hidden);
        viewHider.hide(hiddenParent);
    }
}
