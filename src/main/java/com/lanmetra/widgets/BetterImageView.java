package com.lanmetra.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanmetra.util.ImageUtil;

/**
 * An extension of ImageView with convenience methods for getting rounded corners.
 */
public class BetterImageView extends ImageView {

    private double cornerRadius = 0.0;
    private boolean addStroke = false;

    public BetterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Rounding is applied only when the bitmap is set, so set the radius and stroke first;
        // changing them later leaves the current image unrounded. No bitmap (null) has nothing to
        // round.
        if (cornerRadius > 0.0 && bm != null) {
            // Replaces any background with a fully transparent one, so nothing fills the
            // rounded-off corners.
            setBackgroundColor(Color.TRANSPARENT);
            bm = ImageUtil.getRoundedBitmap(bm, cornerRadius, addStroke);
            super.setImageBitmap(bm);
        } else {
            super.setImageBitmap(bm);
        }
    }

    public double getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(double cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void addStroke() {
        addStroke = true;
    }
}
