package com.galsarel.finditouthiddenfish.models;

import android.widget.ImageView;

/**
 * One piece on the board: its view, and the item name that a tap is compared against.
 */
public class PiecesModel {

    private final ImageView imageView;
    private final String item;

    /**
     * item is matched with equals and indexOf, so two pieces must not share a name, or removals
     * stop lining up.
     */
    public PiecesModel(ImageView imageView, String item) {
        this.imageView = imageView;
        this.item = item;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public String getItem() {
        return item;
    }
}
