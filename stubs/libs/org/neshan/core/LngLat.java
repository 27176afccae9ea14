// Stand-in for the Neshan SDK's map coordinate (x = longitude, y = latitude).
package org.neshan.core;

public class LngLat {
    private final double x, y;

    public LngLat(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
