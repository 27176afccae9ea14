// Stand-in for the Neshan SDK's marker animation style.
package org.neshan.styles;

public class AnimationStyle {
    public final AnimationType fadeType, sizeType;
    public final float phaseInDuration, phaseOutDuration;

    AnimationStyle(AnimationType fadeType, AnimationType sizeType, float phaseInDuration, float phaseOutDuration) {
        this.fadeType = fadeType;
        this.sizeType = sizeType;
        this.phaseInDuration = phaseInDuration;
        this.phaseOutDuration = phaseOutDuration;
    }
}
