package com.lanviza.utils.views;

import java.util.List;

/**
 * The size of a capture and its views, each before its children.
 */
public class ViewHierarchy {
    private final int width;
    private final int height;
    private final List<ViewElement> elements;

    /**
     * The list is kept, not copied, so later additions to it show in getElements.
     */
    public ViewHierarchy(int width, int height, List<ViewElement> elements) {
        this.width = width;
        this.height = height;
        this.elements = elements;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public List<ViewElement> getElements() {
        return elements;
    }
}
