// Stand-in for the Neshan SDK's map view: keeps focal point, zoom, pan bounds and layers; draws no tiles.
package org.neshan.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
import org.neshan.core.Bounds;
import org.neshan.core.LngLat;
import org.neshan.layers.Layer;

public class MapView extends View {
    private final List<Layer> layers = new ArrayList<>();
    private final Options options = new Options();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LngLat focalPoint = new LngLat(0, 0);
    private float zoom;
    private Bounds panBounds;
    private MapEventListener mapEventListener;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<Layer> getLayers() {
        return layers;
    }

    public Options getOptions() {
        return options;
    }

    public void setMapEventListener(MapEventListener listener) {
        mapEventListener = listener;
    }

    // Moves at once; like a map after a pan, the listener then hears it moved and settled.
    public void setFocalPointPosition(LngLat position, float durationSeconds) {
        focalPoint = clamp(position);
        handler.post(() -> {
            if (mapEventListener != null) {
                mapEventListener.onMapMoved();
                mapEventListener.onMapStable();
            }
        });
    }

    public LngLat getFocalPointPosition() {
        return focalPoint;
    }

    /**
     * The duration is ignored and the zoom changes at once with no map event posted, whereas the
     * SDK animates over the given seconds.
     */
    public void setZoom(float zoom, float durationSeconds) {
        this.zoom = zoom;
    }

    public float getZoom() {
        return zoom;
    }

    private LngLat clamp(LngLat p) {
        if (panBounds == null) return p;
        LngLat min = panBounds.getMin(), max = panBounds.getMax();
        return new LngLat(Math.max(min.getX(), Math.min(max.getX(), p.getX())), Math.max(min.getY(), Math.min(max.getY(), p.getY())));
    }

    public class Options {
        public void setPanBounds(Bounds bounds) {
            panBounds = bounds;
            focalPoint = clamp(focalPoint);
        }
    }
}
