// Stand-in for the app's bundled copy of the barcodescanner view (package me.dm7.barcodescanner.core.zxing,
// not served anywhere): hands on to the served me.dm7.barcodescanner:zxing 1.9.8 ZXingScannerView.
package me.dm7.barcodescanner.core.zxing;

import android.content.Context;

public class ZXingScannerView extends me.dm7.barcodescanner.zxing.ZXingScannerView {

    public ZXingScannerView(Context context) {
        super(context);
    }
}
