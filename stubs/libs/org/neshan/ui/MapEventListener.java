// Stand-in for the Neshan SDK's map event callback.
package org.neshan.ui;

public interface MapEventListener {
    void onMapMoved();

    void onMapStable();
}
