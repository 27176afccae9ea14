// Stand-in for the Neshan SDK's bounding box (south-west min, north-east max).
package org.neshan.core;

public class Bounds {
    private final LngLat min, max;

    public Bounds(LngLat min, LngLat max) {
        this.min = min;
        this.max = max;
    }

    public LngLat getMin() {
        return min;
    }

    public LngLat getMax() {
        return max;
    }
}
