/*
 * Converts between a base64 signature-stamp record and PNG images for a Cordova plugin. Once
 * base64-decoded, the record is UTF-8 text of key=value lines. In it, UserList names the stampers
 * in comma-separated order, each name maps to a base64 PNG of that stamper's image, and
 * AllPosition is a comma list whose second and fourth fields are the total width and height.
 * Reading goes through getPicData or getProperties into parseSignatureData; writing goes through
 * creatValueString, which builds the new image and hands it to writeDataToStr for re-encoding.
 * Several helpers recycle the bitmaps they are given, so sizes must be read before a bitmap is
 * passed on.
 */
package com.rentedex.cmp.plugins.signature.utile;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.os.Build;

import com.rentedex.cmp.plugins.signature.entity.IntHight;
import com.rentedex.cmp.plugins.signature.entity.SignatureData;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and the coder fields below are shared across calls.
 */
public class SignatureUtils {

    // 头信息中定义的key
    /* 数据版本 */
    private static final String C_sSignKey_Version = "Version";

    /* 是否修改过 */
    private static final String C_sSignKey_Modified = "Modified";

    /* 盖章用户数 */
    private static final String C_sSignKey_UserCount = "UserCount";

    /* 盖章次序定义 */
    private static final String C_sSignKey_UserList = "UserList";

    /* 盖套章位置定义 */
    private static final String C_sSignKey_Position = "Position";

    /* 所有章的编辑区域定义 */
    private static final String C_sSignKey_AllPosition = "AllPosition";

    /* 是否带签名标记 */
    private static final String C_sSignKey_HasCASign = "HasCASign";

    /**
     * Holds the same key text as C_sSignKey_UserList; creatDisplayBitmap and creatValueString read
     * UserList through this constant, while the other methods use the first one.
     */
    private static final String C_sSignatureKey_UserList = "UserList";

    /**
     * Separator for user lists and position lists; String.split drops the trailing empty field, so
     * "0,300,0,120," yields four parts.
     */
    private static final String C_sSignatureKey_CommaSep = ",";

    /**
     * One decoder and one encoder are shared by the static methods, so concurrent calls use the
     * same instances.
     */
    private static final BASE64Decoder decoder = new BASE64Decoder();

    private static final BASE64Encoder encoder = new BASE64Encoder();

    private static final String TAG = "signature";

    /****
     * 处理印章获取的json数据，为每一项设置 `picData` 字段为印章图片的base64值，并通过回调返回
     * 
     * @param params 包含 value 数组的json
     */
    public static void initSignatureData(JSONObject params, CallbackContext callbackContext) {
        JSONArray tList = null;
        SignatureData sItem;
        try {
            // getJSONArray throws when value is missing, which sends the error callback instead of
            // success.
            tList = params.getJSONArray("value");
            if (tList != null && tList.length() > 0) {
                for (int i = 0; i < tList.length(); i++) {
                    JSONObject tItem = tList.optJSONObject(i);
                    // Items without fieldValue pass through unchanged; the whole array, modified
                    // in place, is what the callback returns.
                    if (tItem.has("fieldValue")) {
                        String fieldValue = tItem.getString("fieldValue");
                        sItem = getPicInfoForDocument(fieldValue);
                        // When the record is empty, fails to decode or has no UserList, null comes
                        // back and the item gets no picData.
                        if (sItem != null) {
                            tItem.put("picData", sItem.getPicData());
                        }
                    }
                }
            }
            callbackContext.success(tList);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error("生成签章图片错误");
        }
    }

    /**
     * 获取签章图片
     * 
     * @param sourceData base64之后具有签章信息的数据
     */
    public static SignatureData getPicInfoForDocument(String sourceData) {
        SignatureData signData = new SignatureData();
        // Null here means the input was empty or its base64 failed to decode.
        Properties p = getPicData(sourceData);
        if (p == null) {
            return null;
        } else {
            String userStr = p.getProperty(SignatureUtils.C_sSignKey_UserList);
            if (userStr == null) {
                return null;
            } else {
                // Example: UserList "A,B," gives two names, and each name is then looked up as its
                // own key to fetch that stamper's base64 image; a missing key leaves a null slot
                // that the drawing loop skips.
                String[] userArray = userStr.split(SignatureUtils.C_sSignatureKey_CommaSep);
                int len = userArray.length;
                String[] result = new String[len];
                for (int i = 0, size = 0; i < len; i++) {
                    result[size++] = p.getProperty(userArray[i]);
                }
                if (result != null && len > 0) {
                    Bitmap b = null;
                    Bitmap base = null;
                    Canvas c = null;
                    // A single stamp is used as is; two or more are layered on a transparent
                    // canvas sized from AllPosition, falling back to 10 by 10 when the fields are
                    // absent or not numbers. Example: "0,300,0,120," gives a 300 by 120 canvas.
                    if (len > 1) {
                        // 多个章时先按总区域建底图
                        String allposition = p.get(C_sSignKey_AllPosition).toString();
                        String[] alls = allposition.split(SignatureUtils.C_sSignatureKey_CommaSep);
                        int w = 10;
                        int h = 10;
                        if (alls.length >= 4) {
                            try {
                                w = Integer.valueOf(alls[1]);
                                h = Integer.valueOf(alls[3]);
                            } catch (Exception e) {
                            }
                        }

                        base = Bitmap.createBitmap(w, h,
                                Bitmap.Config.ARGB_8888);
                        c = new Canvas(base);
                    }

                    // Stamps are drawn at the top-left corner in UserList order, so a later
                    // stamper's image covers an earlier one where they overlap.
                    for (int i = 0; i < len; i++) {
                        String tmpStr = result[i];
                        if (tmpStr != null && !tmpStr.equals("")) {
                            InputStream in = null;
                            try {
                                in = new ByteArrayInputStream(decoder.decodeBuffer(tmpStr));
                            } catch (IOException e) {
                                e.printStackTrace();
                                // A stamp whose base64 fails to decode aborts the whole result
                                // instead of being skipped.
                                return null;
                            }
                            b = BitmapFactory.decodeStream(new BufferedInputStream(in));
                            // Background erasing is limited to KitKat and later; on older devices
                            // the stamp keeps its original pixels.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                b = eraseBG(b);
                            }
                            if (len == 1) {
                                base = b;
                            } else {
                                c.drawBitmap(b, 0, 0, null);
                                c.save(Canvas.ALL_SAVE_FLAG);
                                // Each layer is recycled once drawn, since only the composite is
                                // kept.
                                b.recycle();
                            }
                        }
                    }

                    // Base stays null when no stamp had image data; the returned SignatureData
                    // then carries neither picture nor type.
                    if (base != null) {
                        OutputStream out = null;
                        try {
                            out = new ByteArrayOutputStream();
                            // PNG keeps the transparency produced by eraseBG; Android ignores the
                            // quality argument for PNG.
                            base.compress(Bitmap.CompressFormat.PNG, 100, out);
                            byte[] bz = ((ByteArrayOutputStream) out).toByteArray();
                            String result1 = SignatureUtils.encoder.encode(bz);
                            String encodingValue = result1;
                            signData.setType(2);
                            signData.setPicData(encodingValue);
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (Exception e) {
                                }
                            }
                            // The composite is recycled after encoding, so only the base64 string
                            // survives.
                            base.recycle();
                        }
                    }
                }
            }
        }
        return signData;
    }

    @SuppressLint("NewApi")
    private static Bitmap eraseBG(Bitmap src) {
        // Returns a mutable ARGB copy in which pixels exactly equal to either of two listed colour
        // values become fully transparent; all other pixels, near matches included, are kept. The
        // source is only read and not recycled, so the caller still owns it.
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap b = src.copy(Bitmap.Config.ARGB_8888, true);
        b.setHasAlpha(true);
        // All pixels are held at once as ints, e.g. a 1000 by 500 image needs 500000 entries.
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        int color = 0;
        for (int i = 0; i < width * height; i++) {
            color = pixels[i];
            if (color == -1 || color == -65794) {
                color = 0x00000000;
                pixels[i] = color;
            }
        }
        b.setPixels(pixels, 0, width, 0, 0, width, height);
        return b;
    }

    /**
     *	获取盖章信息原始数据
     * @param sourceData base64之后具有签章信息的数据
     * @return 签章信息原始数据
     */
    private static Properties getPicData(String sourceData) {
        // Null or empty input and a base64 decode failure both give null, which callers treat as
        // no signature data.
        if (sourceData == null || sourceData.equals("")) {
            return null;
        } else {
            Properties p = null;
            try {
                p = parseSignatureData(decoder.decodeBuffer(sourceData), "utf-8");
            } catch (IOException e) {
            }
            return p;
        }
    }

    /**
     * 获取签章信息解密数据
     * @param sourceData base64之后具有签章信息的数据
     * @return 签章信息原始数据
     */
    public static Properties getProperties(String sourceData) {
        // Unlike getPicData, a base64 decode failure here returns an empty Properties instead of
        // null; only null or empty input returns null.
        if (sourceData == null || sourceData.equals("")) {
            return null;
        } else {
            Properties p = new Properties();
            try {
                p = parseSignatureData(decoder.decodeBuffer(sourceData), "utf-8");
            } catch (IOException e) {
            }
            return p;
        }
    }

	/**
	 * 生成用于显示的合成图片的base64值
	 * 
	 * @param name
	 *            盖章人
	 * @param bitPath
	 *            签名图片路径 ， 清空操作:"clean" 签名没有路径
	 * @param origData
	 *            原始数据
	 * @param weith
	 *            图片压缩后宽度
	 */
    public static String creatDisplayBitmap(String name, String bitPath, Properties origData, int weith, int hight,
            boolean isDoc) {
        // Produces a preview PNG: existing stamps are layered onto a canvas sized from
        // AllPosition, the new signature file is scaled and placed below that area, and the two
        // are overlaid. Returns null for a null name or path, for "clean", or when origData has no
        // UserList.
        if (null == name || null == bitPath) {
            return null;
        }
        Bitmap tOrgBitmapt = null;
        int tttw = 0;
        int ttth = 0;
        if (null != origData) {
            try {
                String userStr = origData.getProperty(SignatureUtils.C_sSignatureKey_UserList);
                if (userStr == null) {
                    return null;
                }
                String allPosition = origData.getProperty(SignatureUtils.C_sSignKey_AllPosition);
                String[] positions = allPosition.split(SignatureUtils.C_sSignatureKey_CommaSep);
                // Only an AllPosition with exactly four fields builds the base canvas; otherwise
                // tOrgBitmapt stays null, tttw and ttth stay zero, and the preview shows only the
                // new signature.
                if (positions.length == 4) {
                    try {
                        tttw = Integer.valueOf(positions[1]);
                        ttth = Integer.valueOf(positions[3]);
                        tOrgBitmapt = Bitmap.createBitmap(tttw, ttth, Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(tOrgBitmapt);
                        c.drawBitmap(tOrgBitmapt, 0f, ttth, null);
                    } catch (Exception e) {
                        return null;
                    }
                }
                // 把已有的章依次画到底图上
                try {
                    Canvas c = new Canvas(tOrgBitmapt);
                    String[] userArray = userStr.split(SignatureUtils.C_sSignatureKey_CommaSep);
                    int len = userArray.length;
                    // Each stored image is drawn at the top-left in UserList order and then
                    // recycled; any exception in this loop is caught and ends the layering.
                    for (int i = 0; i < len; i++) {
                        String result = origData.getProperty(userArray[i]);
                        Bitmap origBitmap = getBitmapBySourceData(result);
                        c.drawBitmap(origBitmap, 0f, 0f, null);
                        origBitmap.recycle();
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
        }
        if (!bitPath.equals("clean")) {
            Bitmap handlerBitmap = BitmapFactory.decodeFile(bitPath);
            // The output width is the larger of the requested width and the existing area width,
            // so the new signature never makes the image narrower than the stamps.
            if (tttw > weith) {
                weith = tttw;
            }
            float tw = handlerBitmap.getWidth();
            float th = handlerBitmap.getHeight();
            // Scaling only shrinks: with width 400 and an 800 by 400 image, a is 2 and the
            // thumbnail is 400 by 200; narrower images keep their size.
            float a = tw / weith;
            if (a > 1) {
                int tth = (int) Math.ceil(th / a);
                handlerBitmap = ThumbnailUtils.extractThumbnail(handlerBitmap, weith, tth);
            }
            // The canvas is ttth taller than the signature so the new image sits just under the
            // existing stamps, e.g. a 200-high signature with a 120-high area gives 320, drawn
            // from y 120.
            Bitmap handlerBitmapt = Bitmap.createBitmap(weith, handlerBitmap.getHeight() + ttth,
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(handlerBitmapt);
            c.drawBitmap(handlerBitmap, 0f, ttth, null);
            handlerBitmap.recycle();
            handlerBitmap = handlerBitmapt;
            if (handlerBitmap == null) {
                return null;
            } else {
                Bitmap base = null;
                if (tOrgBitmapt == null) {
                    base = handlerBitmap;
                } else {
                    // synthesisBitmapOver recycles both inputs and base64Bitmap then recycles the
                    // result, so none of these bitmaps stay usable.
                    base = synthesisBitmapOver(tOrgBitmapt, handlerBitmap);
                }
                return base64Bitmap(base);
            }
        } else {
            return null;
        }
    }

	/**
	 * 生成签章数据字符串
	 * 
	 * @param name
	 *            盖章人
	 * @param bitPath
	 *            签名图片路径 ， 清空操作:"clean" 签名没有路径
	 * @param oorigData
	 *            原始数据
	 * @param weith
	 *            图片压缩后宽度
	 */
    public static String creatValueString(String name, String bitPath, Properties oorigData, int weith, int hight,
            boolean isDoc, boolean hasSign, IntHight bitMapHight) {
        // Builds the updated record for stamper name: the new signature is scaled and offset below
        // the existing area as in creatDisplayBitmap, laid over name's previous image if there is
        // one, and written back through writeDataToStr. "clean", a null name or a null path give
        // null.
        if (null == name || null == bitPath) {
            return null;
        }
        String result = null;
        if (null != oorigData) {
            try {
                String userStr = oorigData.getProperty(SignatureUtils.C_sSignatureKey_UserList);
                if (userStr == null) {
                    return null;
                } else {
                    String[] userArray = userStr.split(SignatureUtils.C_sSignatureKey_CommaSep);
                    int len = userArray.length;
                    // If name appears more than once in UserList, the same key is read each time,
                    // so duplicates don't change result.
                    for (int i = 0; i < len; i++) {
                        if (name.equals(userArray[i])) {
                            result = oorigData.getProperty(userArray[i]);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        Bitmap handlerBitmap = null;
        if (!bitPath.equals("clean")) {
            int tttw = 0;
            int ttth = 0;
            if (oorigData != null) {
                String allPosition = oorigData.getProperty(SignatureUtils.C_sSignKey_AllPosition);
                String[] positions = allPosition.split(SignatureUtils.C_sSignatureKey_CommaSep);
                if (positions.length == 4) {
                    try {
                        tttw = Integer.valueOf(positions[1]);
                        ttth = Integer.valueOf(positions[3]);
                    } catch (Exception e) {
                    }
                }
            }
            handlerBitmap = BitmapFactory.decodeFile(bitPath);
            float tw = handlerBitmap.getWidth();
            float th = handlerBitmap.getHeight();
            if (tttw > weith) {
                weith = tttw;
            }
            // Same shrink-only rule as the preview path, applied after weith is widened to the
            // area width.
            float a = tw / weith;
            if (a > 1) {
                int tth = (int) Math.ceil(th / a);
	            handlerBitmap = ThumbnailUtils.extractThumbnail(handlerBitmap, weith, tth);
            }
            Bitmap handlerBitmapt = Bitmap.createBitmap(weith, handlerBitmap.getHeight() + ttth, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(handlerBitmapt);
            c.drawBitmap(handlerBitmap, 0f, ttth, null);
            handlerBitmap.recycle();
            handlerBitmap = handlerBitmapt;
        }
        if (handlerBitmap == null) {
            return null;
        } else {
            Bitmap base = null;
            // With no earlier image for this stamper the new signature stands alone; otherwise it
            // is laid over the old one, and the result takes the larger of each dimension.
            if (result == null) {
                base = handlerBitmap;
            } else {
                Bitmap origBitmap = getBitmapBySourceData(result);
                base = synthesisBitmapOver(origBitmap, handlerBitmap);
            }
            // Height is read here because writeDataToStr recycles base while encoding it; the
            // caller receives it through the IntHight holder.
            bitMapHight.hight = base.getHeight();
            return writeDataToStr(oorigData, base, name, hasSign);
        }
    }

    /**
     * 生成签章相关字符串数据
     * 
     * @param p 签章信息原始数据
     * @param newData 新的签章图片
     * @param name 盖章人
     * @param hassign 是否带签名标记
     */
    private static String writeDataToStr(Properties p, Bitmap newData, String name, boolean hassign) {
        // Copies each non-empty entry of p, updates the user list, position and flag keys for
        // name, stores newData as name's image, then writes the map as key=value lines and
        // base64-encodes it. Width and height are captured first because base64Bitmap recycles
        // newData.
        Map<String, String> keyMap = new HashMap<String, String>();
        int bitmapWidth = newData.getWidth();
        int bitmapHeight = newData.getHeight();
        try {
            if (null != p) {
                Set<Map.Entry<Object, Object>> entrySet = p.entrySet();
                if (entrySet != null) {
                    // Entries with empty values are dropped, so they disappear from the rewritten
                    // record.
                    for (Map.Entry<Object, Object> entry : entrySet) {
                        String key = entry.getKey().toString();
                        String value = entry.getValue().toString();
                        if (value != null && !"".equals(value)) {
                            keyMap.put(key, value);
                        }
                    }
                }
                // 需要修改用户列表，套章列表，套章列表的位置
                String userList = keyMap.get(SignatureUtils.C_sSignKey_UserList);
                String[] us = null;
                if (userList != null) {
                    us = userList.split(SignatureUtils.C_sSignatureKey_CommaSep);
                }
                //是否有这个人
                boolean containsUser = false;
                if (us != null) {
                    int length = us.length;
                    for (int i = 0; i < length; i++) {
                        String itemn = us[i];
                        if (name.equals(itemn)) {
                            containsUser = true;
                        }
                    }
                }
                // A new stamper is appended with a trailing comma and UserCount becomes the
                // previous count plus one, e.g. "A,B," becomes "A,B,C," with UserCount 3. A
                // stamper already in the list leaves both unchanged.
                if (!containsUser) {
                    if (userList != null && !"".equals(userList)) {
                    	int userConunt = userList.split(SignatureUtils.C_sSignatureKey_CommaSep).length;
                        String value = (userConunt + 1) + "";
                        keyMap.put(SignatureUtils.C_sSignKey_UserCount, value);
                    } 
                    keyMap.put(SignatureUtils.C_sSignKey_UserList, userList + name + SignatureUtils.C_sSignatureKey_CommaSep);
                } 
            } else {
                // With no prior record a fresh header with a single user is started; the catch
                // below writes the same three keys over whatever had already been copied.
                keyMap.put(SignatureUtils.C_sSignKey_Version, "6.0.0.icon_launcher");
                keyMap.put(SignatureUtils.C_sSignKey_UserList, name + SignatureUtils.C_sSignatureKey_CommaSep);
                keyMap.put(SignatureUtils.C_sSignKey_UserCount, "1");
            }
        } catch (Exception e) {
            keyMap.put(SignatureUtils.C_sSignKey_Version, "6.0.0.icon_launcher");
            keyMap.put(SignatureUtils.C_sSignKey_UserList, name + SignatureUtils.C_sSignatureKey_CommaSep);
            keyMap.put(SignatureUtils.C_sSignKey_UserCount, "1");
        }

        //设置签章位置
        if (keyMap.containsKey(name + SignatureUtils.C_sSignKey_Position)) {
            keyMap.put(name + SignatureUtils.C_sSignKey_Position,
                    "0" + SignatureUtils.C_sSignatureKey_CommaSep + bitmapWidth + SignatureUtils.C_sSignatureKey_CommaSep + "0" + SignatureUtils.C_sSignatureKey_CommaSep + bitmapHeight + SignatureUtils.C_sSignatureKey_CommaSep);
        } else {
            keyMap.put(name + SignatureUtils.C_sSignKey_Position,
                    "0" + SignatureUtils.C_sSignatureKey_CommaSep + bitmapWidth + SignatureUtils.C_sSignatureKey_CommaSep + "0" + SignatureUtils.C_sSignatureKey_CommaSep + bitmapHeight + SignatureUtils.C_sSignatureKey_CommaSep);
        }
        //        allpositon
        if (keyMap.containsKey(SignatureUtils.C_sSignKey_AllPosition)) {
            String allPosition = keyMap.get(SignatureUtils.C_sSignKey_AllPosition);
            String[] alls = allPosition.split(SignatureUtils.C_sSignatureKey_CommaSep);
            int allW = Integer.valueOf(alls[1]);
            int allH = Integer.valueOf(alls[3]);
            if (bitmapHeight > allH) {
                allH = bitmapHeight;
            }
            if (bitmapWidth > allW) {
                allW = bitmapWidth;
            }
            keyMap.put(SignatureUtils.C_sSignKey_AllPosition,
                    alls[0] + SignatureUtils.C_sSignatureKey_CommaSep + allW + SignatureUtils.C_sSignatureKey_CommaSep + alls[2] + SignatureUtils.C_sSignatureKey_CommaSep + allH + SignatureUtils.C_sSignatureKey_CommaSep);
        } else {
            keyMap.put(SignatureUtils.C_sSignKey_AllPosition,
                    "0" + SignatureUtils.C_sSignatureKey_CommaSep + bitmapWidth + SignatureUtils.C_sSignatureKey_CommaSep + "0" + SignatureUtils.C_sSignatureKey_CommaSep + bitmapHeight + SignatureUtils.C_sSignatureKey_CommaSep);
        }

        // Encoding recycles newData, so nothing after this line may touch the bitmap.
        String synResult = base64Bitmap(newData);
        keyMap.put(name, synResult);

        // 签名标记
        if (hassign) {
            keyMap.put(name + SignatureUtils.C_sSignKey_HasCASign, "1");
        } else {
            keyMap.put(name + SignatureUtils.C_sSignKey_HasCASign, "0");
        }
        keyMap.put(name + SignatureUtils.C_sSignKey_Modified, "-1");

        StringBuffer stb = new StringBuffer(3000);
        // HashMap iteration order is unspecified, so key order in the output varies;
        // parseSignatureData reads each line on its own and does not depend on that order.
        for (String key : keyMap.keySet()) {
            stb.append(key);
            stb.append("=");
            stb.append(keyMap.get(key));
            stb.append("\n");
        }

        String ss = stb.toString();
        byte[] sss = null;
        try {
            sss = ss.getBytes("utf8");
        } catch (UnsupportedEncodingException e1) {
        }
        String result = SignatureUtils.encoder.encode(sss);
        String encodingValue = result;
        // Line breaks emitted by the encoder are removed so the record is one unbroken string.
        return encodingValue.replace("\n", "");
    }

    /**
     * 将两张图从左上角叠加合成
     * 
     * @param first 底下的图
     * @param sec 上面的图
     * @return 合并后的图
     */
    private static Bitmap synthesisBitmapOver(Bitmap first, Bitmap sec) {
        // The result takes the larger of each dimension, e.g. 300 by 120 under 400 by 320 gives
        // 400 by 320; both inputs are recycled, so callers must not use them afterwards.
        int height = Math.max(first.getHeight(), sec.getHeight());
        int width = Math.max(first.getWidth(), sec.getWidth());
        Bitmap base = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(base);
        c.drawBitmap(first, 0, 0, null);
        c.drawBitmap(sec, 0, 0, null);
        c.save(Canvas.ALL_SAVE_FLAG);
        first.recycle();
        sec.recycle();
        return base;
    }

	/**
	 * 上下
	 * 
	 * @param first
	 *            上面的图
	 * @param sec
	 *            下面的图
	 * @param startx
	 *            开始
	 * @return 合并后的图
	 */
    private static Bitmap synthesisBitmapFollow(Bitmap first, Bitmap sec, int startx) {
        // Draws sec onto first itself, so first must be mutable; the third argument is used as the
        // vertical offset. Only sec is recycled, and first is returned.
        Canvas c = new Canvas(first);
        c.drawBitmap(sec, 0, startx, null);
        c.save(Canvas.ALL_SAVE_FLAG);
        sec.recycle();
        return first;
    }

    private static String base64Bitmap(Bitmap bitmap) {
        // Encodes as lossless PNG, strips line breaks from the base64, and recycles the bitmap in
        // the finally block even if compression throws.
        String value = null;
        OutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            byte[] bz = ((ByteArrayOutputStream) out).toByteArray();
            String result = SignatureUtils.encoder.encode(bz);
            String encodingValue = result;
            value = encodingValue.replace("\n", "");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            bitmap.recycle();
        }
        return value;
    }

	/**
	 * 根据图片的base64获取图片
	 */
    public static Bitmap getBitmapBySourceData(String data) {
        // Uses its own decoder instead of the shared one. Returns null when the base64 can't be
        // decoded or when BitmapFactory can't read the bytes as an image.
        BASE64Decoder decoder = new BASE64Decoder();
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = new ByteArrayInputStream(decoder.decodeBuffer(data));
        } catch (IOException e) {
            return bitmap;
        }
        bitmap = BitmapFactory.decodeStream(in);
        return bitmap;
    }

    /**
     * 解析解密之后的签章信息原始数据
     * @param signatureData 签章信息原始数据
     * @param charset 编码
     * @return 原始数据相关的map
     */
    private static Properties parseSignatureData(byte[] signatureData, String charset) throws IOException {
        // Parses line by line instead of using Properties.load, splitting at the first '=' only,
        // so '=' padding inside base64 values survives and no escape handling applies. Lines
        // without '=' are skipped, a repeated key keeps its last value, and empty or null input
        // gives an empty Properties.
        Properties p = new Properties();
        if (signatureData != null && signatureData.length > 0) {
            InputStream in = new ByteArrayInputStream(signatureData);
            InputStreamReader aIn = new InputStreamReader(in, charset);
            BufferedReader reader = new BufferedReader(aIn);
            String tmp;
            while ((tmp = reader.readLine()) != null) {
                int eIndex = tmp.indexOf('=');
                if (eIndex >= 0) {
                    String key = tmp.substring(0, eIndex);
                    String value = tmp.substring(eIndex + 1);
                    p.setProperty(key, value);
                }
            }
        }
        return p;
    }
}
