// Stand-in for the Neshan SDK's layer factory; the base map layer draws no tiles.
package org.neshan.services;

import org.neshan.layers.Layer;
import org.neshan.layers.VectorElementLayer;

public class NeshanServices {
    public static VectorElementLayer createVectorElementLayer() {
        return new VectorElementLayer();
    }

    public static Layer createBaseMap(NeshanMapStyle style) {
        return new Layer();
    }
}
