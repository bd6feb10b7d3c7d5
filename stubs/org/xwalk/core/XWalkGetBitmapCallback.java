// Stand-in for the Crosswalk runtime (org.xwalk.core): receives the bitmap of
// XWalkView.captureBitmapAsync.
package org.xwalk.core;

import android.graphics.Bitmap;

public abstract class XWalkGetBitmapCallback {
    public abstract void onFinishGetBitmap(Bitmap bitmap, int response);
}
