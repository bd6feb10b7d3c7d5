/*
 * Hosts a full-screen camera scanner for the formats in ALL_FORMATS, and also decodes a QR code
 * from an image picked in the gallery. Camera hits arrive in handleResult. Gallery images are
 * decoded on a single background thread in decode, which posts a message to picHandler so that
 * handleResultFormCamera or the retry dialog runs on the UI thread. Both paths either hand the
 * text back through setResult and finish, or, when the screen was started with type
 * REQUEST_HOLD_SCAN_CODE, push it straight to the static CDVBarcodeScanner and keep the screen
 * open. The static scanActivity reference lets the plugin reach the live screen to show a dialog
 * or close it, and onDestroy clears it.
 */
package com.rentedex.cmp.plugins.barcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.decode.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.rentedex.cmp.R;
import com.rentedex.cmp.utiles.ImageUrlUtil;
import com.rentedex.cmp.utiles.LogUtils;
import com.rentedex.cmp.utiles.MaterialDialogUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.core.zxing.ZXingScannerView;

/**
 * 条形码扫描  + 二维码扫描
 * <p/>
 * 操作步骤:
 * 第一步: 将扫描条形码的结果返回 Result
 * 第二步: 点击返回按钮,结束当前页面
 * 第三步: 点击从相册选取图片,解析图片中二维码,结果返回result
 */

public class BarcodeScanActivity extends Activity implements ZXingScannerView.ResultHandler {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstatnce returns null once the screen is
     * destroyed; the plugin checks for that null before using it.
     */
    private static BarcodeScanActivity scanActivity;
    /**
     * Set by CDVBarcodeScanner.holdScan and holdScanSendResult. In hold mode, results go straight
     * to it instead of through setResult, and nothing is sent while it is null.
     */
    public static CDVBarcodeScanner cdvBarcodeScanner;

    /**
     * Extra keys read back by CDVBarcodeScanner.onActivityResult. SCAN_TYPE is 0 for a camera scan
     * and 1 for a decoded gallery image.
     */
    public static final String SCAN_RESULT_KEY = "SCAN_RESULT";
    public static final String SCAN_FORMAT_KEY = "SCAN_FORMAT";
    public static final String SCAN_TYPE = "SCAN_TYPE";

    /**
     * Returns the live screen or null; the plugin's hold-scan actions depend on getting null after
     * onDestroy.
     */
    public static BarcodeScanActivity getInstatnce() {
        return scanActivity;
    }

    /**
     * Eleven formats, handed to the scanner view in onCreate so it only reports these; the list is
     * static and shared by every instance.
     */
    public static final List<BarcodeFormat> ALL_FORMATS = new ArrayList<BarcodeFormat>();

    static {
        ALL_FORMATS.add(BarcodeFormat.EAN_13);
        ALL_FORMATS.add(BarcodeFormat.EAN_8);
        ALL_FORMATS.add(BarcodeFormat.RSS_14);
        ALL_FORMATS.add(BarcodeFormat.CODE_39);
        ALL_FORMATS.add(BarcodeFormat.CODE_93);
        ALL_FORMATS.add(BarcodeFormat.CODE_128);
        ALL_FORMATS.add(BarcodeFormat.ITF);
        ALL_FORMATS.add(BarcodeFormat.CODABAR);
        ALL_FORMATS.add(BarcodeFormat.QR_CODE);
        ALL_FORMATS.add(BarcodeFormat.DATA_MATRIX);
        ALL_FORMATS.add(BarcodeFormat.PDF_417);
    }

    private ZXingScannerView mScannerView;
    private static final String TAG = BarcodeScanActivity.class.getSimpleName();
    /**
     * Static, so it outlives a single screen. It is false while the not-recognised dialog is up,
     * which stops a second decode_failed message from stacking another dialog, and it is set back
     * to true when that dialog is confirmed or dismissed.
     */
    private static boolean isDialogDismiss = true;

    /**
     * Created in onCreate with one thread, so gallery decodes run one after another off the UI
     * thread.
     */
    private ExecutorService executorService;
    /**
     * Created in onCreate on the main thread, so it is bound to the main looper, and messages
     * posted from the decode thread or from showDialogPop are handled on the UI thread.
     */
    private Handler picHandler;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        scanActivity = this;

        context = this;

        executorService = Executors.newSingleThreadExecutor();

        // The anonymous subclass only swaps in CustomViewFinderView, so the tip text is drawn
        // below the framing rectangle.
        mScannerView = new ZXingScannerView(getApplicationContext()) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomViewFinderView(context);
            }
        };
        mScannerView.setFormats(ALL_FORMATS);
        mScannerView.setAspectTolerance(0.5f);


        // The layout must contain a LinearLayout with id scanview; the scanner view is added to it
        // before setContentView.
        RelativeLayout contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_barcode, null);
        LinearLayout scanview = (LinearLayout) contentView.findViewById(R.id.scanview);
        scanview.addView(mScannerView);
        setContentView(contentView);

        //返回
        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //从相册选取图片
        TextView cameraPreview = (TextView) findViewById(R.id.camera_preview);
        cameraPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Request code 1 ties the gallery pick to onActivityResult, which only decodes
                // when the code is 1 and data came back.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
            }
        });

        picHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A decode that ends after onDestroy finds the screen gone and is dropped.
                if (mScannerView == null) {
                    return;
                }

                // decode_succeeded carries a Result from decode. decode_failed comes from decode
                // or from showDialogPop, and it shows a dialog instead.
                switch (msg.what) {
                    case R.id.decode_succeeded:
                        handleResultFormCamera((Result) msg.obj);
                        break;

                    case R.id.decode_failed:
                        String content = getString(R.string.scan_string_notscan);
                        if (isDialogDismiss) {
                            MaterialDialogUtils.showDialog(BarcodeScanActivity.this, null, content, getResources().getString(R.string.barcode_scan_tip), new MaterialDialogUtils.PositiveButtonCallback() {
                                @Override
                                public void onClick(@NonNull Dialog dialog, @NonNull DialogAction which) {
                                    // The button and the dismiss listener both resume the preview
                                    // and autofocus and reopen the guard, so the scanner restarts
                                    // however the dialog is closed.
                                    mScannerView.resumeCameraPreview(BarcodeScanActivity.this);
                                    mScannerView.setAutoFocus(true);
                                    isDialogDismiss = true;
                                }
                            }, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    mScannerView.resumeCameraPreview(BarcodeScanActivity.this);
                                    mScannerView.setAutoFocus(true);
                                    isDialogDismiss = true;
                                }
                            });
                            // Cleared after the dialog is shown, so further decode_failed messages
                            // are ignored until one of the callbacks above runs.
                            isDialogDismiss = false;
                        }
                        break;
                }
            }
        };
    }


    /**
     * Called by CDVBarcodeScanner.holdScanSendResult. Posting through picHandler moves the dialog
     * onto the UI thread, whatever thread the plugin calls from.
     */
    public void showDialogPop(String content) {
        Message message = Message.obtain(picHandler, R.id.decode_failed);
        message.obj = content;
        message.sendToTarget();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result handler is set before the camera starts, so the first decoded frame has a
        // receiver; resumeCameraPreview and autofocus then restart scanning after an earlier hit.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
        mScannerView.resumeCameraPreview(this);
        mScannerView.setAutoFocus(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while another screen, such as the gallery picker, is in front;
        // onResume starts it again.
        mScannerView.stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanActivity = null;
        // mScannerView is nulled after stopping, so a decode message that arrives late is dropped
        // by the check in picHandler.
        mScannerView.stopCamera();
        mScannerView = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns null data and is ignored; scanning simply carries on from
        // onResume.
        if (1 == requestCode && data != null) {
            //分析图片中二维码
            handlerImageToResult(data);
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        String Result = rawResult.getText();
        LogUtils.i("rentedex", "Result:" + Result);

        if(Result==null){
            Toast.makeText(this, "扫描二维码出错", Toast.LENGTH_SHORT).show();
        }else {
            LogUtils.init(TAG);
            LogUtils.v(rawResult.getBarcodeFormat().toString());
            LogUtils.v(rawResult.getText());

            int type = getIntent().getIntExtra("type", 0);
            if(CDVBarcodeScanner.REQUEST_HOLD_SCAN_CODE == type){
                if(cdvBarcodeScanner != null){
                    cdvBarcodeScanner.sendResult(rawResult.getText(),
                            rawResult.getBarcodeFormat().toString(), false, 0);
                }
            }else{
                // The plugin's onActivityResult reads these three extras under REQUEST_CODE.
                setResult(RESULT_OK,
                        new Intent().putExtra(SCAN_RESULT_KEY, rawResult.getText()).
                                putExtra(SCAN_FORMAT_KEY, rawResult.getBarcodeFormat().toString()).
                                putExtra(SCAN_TYPE, 0));
                finish();
            }
        }
    }

    /**
     * Same flow as handleResult, but for a Result decoded from a gallery image, so the returned
     * SCAN_TYPE is 1; picHandler calls it on the UI thread.
     */
    public void handleResultFormCamera(Result rawResult) {
        String Result = rawResult.getText();
        LogUtils.i("rentedex", "Result:" + Result);

        if(Result==null){
            Toast.makeText(this, "扫描二维码出错", Toast.LENGTH_SHORT).show();
        }else {
            LogUtils.init(TAG);
            LogUtils.v(rawResult.getBarcodeFormat().toString());
            LogUtils.v(rawResult.getText());

            int type = getIntent().getIntExtra("type", 0);
            if(CDVBarcodeScanner.REQUEST_HOLD_SCAN_CODE == type){
                if(cdvBarcodeScanner != null){
                    cdvBarcodeScanner.sendResult(rawResult.getText(),
                            rawResult.getBarcodeFormat().toString(), false, 0);
                }
            }else{
                setResult(RESULT_OK,
                        new Intent().putExtra(SCAN_RESULT_KEY, rawResult.getText()).
                                putExtra(SCAN_FORMAT_KEY, rawResult.getBarcodeFormat().toString()).
                                putExtra(SCAN_TYPE, 1));
                finish();
            }
        }
    }

    /**
     * ImageUrlUtil turns the picked content Uri into a file path on the UI thread; only the decode
     * itself runs on the executor.
     */
    private void handlerImageToResult(Intent data) {

        Uri selectedImage = data.getData();
        String imagePath = ImageUrlUtil.getPath(this, selectedImage);
        executorService.execute(new Runnable() {
            public void run() {
                decode(imagePath);
            }
        });
    }

    /**
     * Runs on the executor thread. It builds a luminance source from the file, sets a UTF8
     * character-set hint and tries MultiFormatReader's default readers. A file that cannot be
     * opened and a ReaderException both leave result null, which becomes a decode_failed message.
     */
    private void decode(String path) {
        LogUtils.init(TAG);
        LogUtils.i("path= " + path);
        RGBLuminanceSource source = null;
        Result result = null;
        try {
            source = new RGBLuminanceSource(path);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        // source stays null only when the file could not be opened.
        if (source != null) {
            MultiFormatReader multiFormatReader = new MultiFormatReader();
            Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
            hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
            multiFormatReader.setHints(hints);

            try {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                // decodeWithState keeps the hints set just above, whereas decode would reset them
                // first.
                result = multiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException e) {
                LogUtils.e("decode fail" + e);
            }
        } else {
            LogUtils.e("Couldn't open " + path);
        }

        // Either outcome is posted to picHandler, so all UI work happens on the main thread.
        if (result != null) {
            Message message = Message.obtain(picHandler, R.id.decode_succeeded);
            message.obj = result;
            message.sendToTarget();
        } else {
            Message message = Message.obtain(picHandler, R.id.decode_failed);
            message.obj = "照片中未识别到二维码";
            message.sendToTarget();
        }
    }

    private Context context;

    /**
     * Draws the library's framing overlay first and then a centred white tip line below the frame.
     */
    private static class CustomViewFinderView extends ViewFinderView {

        /**
         * Static and reassigned by each constructor, so every instance draws the tip text loaded
         * by the most recently created one.
         */
        public static String TIP_TEXT;
        public static final int TIP_TEXT_SIZE = 15;
        public final Paint PAINT = new Paint();
        private Context context;


        public CustomViewFinderView(Context context) {
            super(context);
            this.context = context;
            TIP_TEXT = context.getString(R.string.barcode_tip);
            init();
        }

        public CustomViewFinderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.context = context;
            TIP_TEXT = context.getString(R.string.barcode_tip);
            init();
        }

        private void init() {
            PAINT.setColor(Color.WHITE);
            PAINT.setTextAlign(Paint.Align.CENTER);
            PAINT.setAntiAlias(true);
            // Converts 15 sp to pixels for the current display, e.g. 30 px at a scaled density of
            // 2.
            float textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    TIP_TEXT_SIZE, getResources().getDisplayMetrics());
            PAINT.setTextSize(textPixelSize);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            drawTipText(canvas);
        }

        private void drawTipText(Canvas canvas) {

            // With a framing rect, the baseline sits one text height plus 30 px below the frame
            // and is centred on the frame's midpoint. For example, a frame spanning x 100 to 500
            // and ending at y 800, with 30 px text, draws at (300, 860).
            Rect framingRect = getFramingRect();
            float tipTextTop = 0;
            float tipTextLeft = 0;
            if (framingRect != null) {
                tipTextTop = framingRect.bottom + PAINT.getTextSize() + 30;
                tipTextLeft = (framingRect.left + framingRect.right) / 2;
            } else {
                tipTextTop = 10;
                tipTextLeft = canvas.getHeight() - PAINT.getTextSize() - 10;
            }
            canvas.drawText(TIP_TEXT, tipTextLeft, tipTextTop, PAINT);
        }


    }


}
