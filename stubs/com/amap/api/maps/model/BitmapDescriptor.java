// Plain stand-in for AMap 3D map SDK (com.amap.api.maps, not served by any registry): no map tiles are
// drawn here; the map keeps its camera and markers so the screens run.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
