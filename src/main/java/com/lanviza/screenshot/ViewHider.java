package com.lanviza.screenshot;

import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;

import com.lanviza.Constants;
import com.lanviza.utils.views.ViewUtils;

import java.util.HashSet;
import java.util.Set;

public class ViewHider {
    public final static String HIDDEN_TAG = "_tfhidden";

    private Set<String> hiddenTags;
    private Set<Integer> hiddenIds;
    private int changeCount = 0;

    public ViewHider() {
        this.hiddenTags = new HashSet<>();
        this.hiddenIds = new HashSet<>();
    }

    public void hide(View v) {
        if (v == null) {
            Log.d(Constants.TAG, "View is null. Cannot hide null views.");
            return;
        }

        // Views without an id (View.NO_ID) get a generated one, so they can be tracked in hiddenIds.
        if (v.getId() == View.NO_ID) {
            v.setId(ViewUtils.generateViewId());
        }

        addId(v.getId());
    }

    public boolean isHiddenId(View v) {
        return hiddenIds.contains(v.getId());
    }

    public boolean isHidden(View v) {
        // test if it has been set as hidden by user previously
        if (hiddenIds.contains(v.getId())) {
            return true;
        }

        // test if it is set as hidden through tag
        if (HIDDEN_TAG.equals(v.getTag())) {
            return true;
        }

        // test for forced password masking
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            int masked = e.getInputType() & (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Both the text class bit and the password variation bit must be set; the variation
            // alone can also appear in other input classes.
            if ((masked & InputType.TYPE_CLASS_TEXT) > 0 && (masked & InputType.TYPE_TEXT_VARIATION_PASSWORD) > 0) {
                return true;
            }
        }

        // if one parent of this view is hidden, this view is also hidden
        Set<Object> visitedParents = new HashSet<>(16);
        ViewParent parent = v.getParent();
        while (parent != null) {
            visitedParents.add(parent);
            if (parent instanceof View) {
                if (hiddenIds.contains(((View) parent).getId())) {
                    return true;
                }
            }

            parent = parent.getParent();
            if (visitedParents.contains(parent)) {
                break;
            }
        }

        return false;
    }

    public boolean isEmpty() {
        return hiddenIds.isEmpty();
    }

    /**
     * Returns the live set, not a copy; callers iterating it must not add ids at the same time.
     */
    public Set<Integer> getHiddenIds() {
        return hiddenIds;
    }

    public void addId(Integer id) {
        // changeCount rises only for ids not already present, so re-hiding the same view does not
        // count as a change.
        int size = hiddenIds.size();
        hiddenIds.add(id);
        if (hiddenIds.size() != size) {
            changeCount++;
        }
    }

    public void addTag(String tag) {
        // Each single quote becomes a backslash followed by the quote, for example a'b becomes
        // a\'b.
        hiddenTags.add(tag.replace("'", "\\'")); // escape quotes
    }

    public Set<String> getTags() {
        Set<String> copy = new HashSet<>();
        for (String tag : hiddenTags) {
            copy.add(tag);
        }
        return copy;
    }

    public int getChangeCount() {
        return this.changeCount;
    }
}
