// Stand-in for the Neshan SDK's marker layer: keeps the markers added to it.
package org.neshan.layers;

import java.util.ArrayList;
import java.util.List;
import org.neshan.vectorelements.Marker;

public class VectorElementLayer extends Layer {
    private final List<Marker> markers = new ArrayList<>();

    public void add(Marker marker) {
        markers.add(marker);
    }

    public void clear() {
        markers.clear();
    }

    public List<Marker> getAll() {
        return new ArrayList<>(markers);
    }
}
