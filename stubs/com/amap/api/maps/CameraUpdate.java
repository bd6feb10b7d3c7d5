// Plain stand-in for AMap 3D map SDK (com.amap.api.maps, not served by any registry): no map tiles are
// drawn here; the map keeps its camera and markers so the screens run.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
