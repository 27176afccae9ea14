// Stand-in for the Neshan SDK's marker style.
package org.neshan.styles;

import org.neshan.graphics.Bitmap;

public class MarkerStyle {
    public final float size, anchorX, anchorY;
    public final Bitmap bitmap;
    public final AnimationStyle animationStyle;

    MarkerStyle(float size, float anchorX, float anchorY, Bitmap bitmap, AnimationStyle animationStyle) {
        this.size = size;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.bitmap = bitmap;
        this.animationStyle = animationStyle;
    }
}
