// Stand-in for the Neshan SDK's map marker.
package org.neshan.vectorelements;

import org.neshan.core.LngLat;
import org.neshan.styles.MarkerStyle;

public class Marker {
    private final LngLat location;
    private final MarkerStyle style;

    public Marker(LngLat location, MarkerStyle style) {
        this.location = location;
        this.style = style;
    }

    public LngLat getLocation() {
        return location;
    }

    public MarkerStyle getStyle() {
        return style;
    }
}
