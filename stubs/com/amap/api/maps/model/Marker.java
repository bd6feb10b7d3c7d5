// Plain stand-in for AMap 3D map SDK (com.amap.api.maps, not served by any registry): no map tiles are
// drawn here; the map keeps its camera and markers so the screens run.
package com.amap.api.maps.model;

import java.util.ArrayList;

public final class Marker {
    private LatLng position;
    private final ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
    private boolean visible = true;
    private final boolean draggable;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.draggable = options.draggable;
        if (options.icon != null) {
            icons.add(options.icon);
        }
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return icons;
    }

    public void setIcon(BitmapDescriptor icon) {
        icons.clear();
        icons.add(icon);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
