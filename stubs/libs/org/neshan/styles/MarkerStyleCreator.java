// Stand-in for the Neshan SDK's marker style builder.
package org.neshan.styles;

import org.neshan.graphics.Bitmap;

public class MarkerStyleCreator {
    private float size, anchorX, anchorY;
    private Bitmap bitmap;
    private AnimationStyle animationStyle;

    public void setSize(float size) {
        this.size = size;
    }

    public void setAnchorPoint(float x, float y) {
        anchorX = x;
        anchorY = y;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setAnimationStyle(AnimationStyle animationStyle) {
        this.animationStyle = animationStyle;
    }

    public MarkerStyle buildStyle() {
        return new MarkerStyle(size, anchorX, anchorY, bitmap, animationStyle);
    }
}
