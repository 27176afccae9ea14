// Stand-in for the Neshan SDK's marker animation curves.
package org.neshan.styles;

public enum AnimationType {
    ANIMATION_TYPE_SMOOTHSTEP, ANIMATION_TYPE_SPRING
}
