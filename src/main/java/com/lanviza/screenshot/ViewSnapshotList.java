package com.lanviza.screenshot;

import java.util.ArrayList;

class ViewSnapshotList extends ArrayList<ViewSnapshot> {
    /**
     * True only if every snapshot still matches; the short-circuit skips isStillVisible after the
     * first failure, and an empty list gives true.
     */
    public boolean allHidden() {
        boolean stillVisible = true;
        for (ViewSnapshot v : this) {
            // stops checking snapshots once one of them has changed
            stillVisible = stillVisible && v.isStillVisible();
        }
        return stillVisible;
    }
}
