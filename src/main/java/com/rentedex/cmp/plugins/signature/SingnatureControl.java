/*
 * Opens one signature popup per form field and sends the result back to the page through Cordova.
 * showSignPop builds a key from fieldName plus affairId and parses fieldValue into Properties once
 * per key. It also creates one SignPopWindow per key, caches it and reuses it on later calls. On
 * confirm, the popup's callback renders display and value strings with SignatureUtils and wraps
 * them in an MJINGESignature. setContentToForm then sends that as a JSON array to the most
 * recently stored CallbackContext. All state is static and shared across controller instances
 * until clear() runs.
 */
package com.rentedex.cmp.plugins.signature;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.plugins.signature.entity.HanderSignatureParm;
import com.rentedex.cmp.plugins.signature.entity.IntHight;
import com.rentedex.cmp.plugins.signature.entity.MJINGESignature;
import com.rentedex.cmp.plugins.signature.utile.FilePathUtils;
import com.rentedex.cmp.plugins.signature.utile.SignatureUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingnatureControl {

    /**
     * Popups by signature key; a reused popup keeps the size, parameters and JSON of the call that
     * created it.
     */
    public static Map<String, SignPopWindow> signPopWindowMap ;

    /**
     * Properties parsed from fieldValue per key; the first parse for a key stays, and later calls
     * do not replace it.
     */
    public static Map<String, Properties> signMap ;

    /**
     * Callback of the latest showSignPop call; every popup, new or cached, reports through this
     * one.
     */
    public static CallbackContext tCallbackContext ;

	/**
	 * Empties the maps rather than dropping them, and forgets the callback so that a later result
	 * is not delivered.
	 */
	public static void clear() {
	    if (signMap != null) {
	        signMap.clear();
	    }

	    if (signPopWindowMap != null) {
	        signPopWindowMap.clear();
	    }

	    if (tCallbackContext != null) {
	        tCallbackContext = null;
	    }

	}
	
    public void showSignPop(final Activity activity, final View pView, final JSONObject tempJson, CallbackContext callbackContext) throws JSONException {
        // Without external storage nothing is cached or shown and the callback gets no reply.
        if (!FilePathUtils.judgeIsExistSdCard()) {
            Toast.makeText(activity, "无sd卡，不能进行签章操作", Toast.LENGTH_SHORT).show();
        } else {

            if (tempJson != null) {

                // Stored before the key checks, so even a call without fieldName replaces the
                // callback a pending popup would use.
                tCallbackContext = callbackContext;

                if (signMap == null) {
                    signMap = new HashMap<String, Properties>();
                }

                if (tempJson.has("fieldName") && tempJson.get("fieldName") != null) {

                    // Key example: fieldName "sign1" with affairId "88" gives "sign188"; without
                    // affairId the key is just "sign1".
                    String signKey = tempJson.get("fieldName")
                                             .toString();

                    if (tempJson.has("affairId") && tempJson.get("affairId") != null) {
                        signKey = signKey + tempJson.get("affairId")
                                                        .toString();
                    }

                    if (!signMap.containsKey(signKey)) {
                        // fieldValue must be present when the key is new; otherwise get throws a
                        // JSONException out of showSignPop, and the plugin reports it as an error.
                        Properties p = SignatureUtils.getProperties(tempJson.get("fieldValue")
                                                                            .toString());
                        signMap.put(signKey, p);
                    }

                    if (signPopWindowMap == null) {
                        signPopWindowMap = new HashMap<String, SignPopWindow>();
                    }

                    SignPopWindow spop;
                    // Final so the popup callback can capture them; they are assigned only on the
                    // creation path, which is the only path that builds that callback.
                    final int width;
                    final int height;
                    if (signPopWindowMap.containsKey(signKey)) {
                        spop = signPopWindowMap.get(signKey);
                    } else {
                        int tempWidth = 100;
                        int tempHeight = 100;
                        // Both keys are read before either value is assigned. A missing width or
                        // height therefore leaves the size at 100x100, and a toast says so.
                        try {
                            String sw = tempJson.get("width")
                                                .toString();
                            String sh = tempJson.get("height")
                                                .toString();
                            tempWidth = Integer.valueOf(getNum(sw));
                            tempHeight = Integer.valueOf(getNum(sh));

                        } catch (Exception e) {
                            Toast.makeText(activity, "无法获取控件宽高默认100*100", Toast.LENGTH_SHORT).show();
                        }
                        width = tempWidth;
                        height = tempHeight;
                        HanderSignatureParm hp = new HanderSignatureParm();
                        hp.width = width;
                        hp.height = height;
                        if (tempJson.has("signatureListUrl")) {
                            hp.signatureListUrl = tempJson.getString("signatureListUrl");
                        }
                        if (tempJson.has("signaturePicUrl")) {
                            hp.signaturePicUrl = tempJson.getString("signaturePicUrl");
                        }
                        if (tempJson.has("hasSignetures")) {
                            hp.hasSignetures = tempJson.getBoolean("hasSignetures");
                        }

                        if (tempJson.has("currentOrgID")) {
                            hp.currentOrgID = tempJson.getString("currentOrgID");
                        }

                        if (tempJson.has("currentOrgName")) {
                            hp.currentOrgName = tempJson.getString("currentOrgName");
                        }

                        if (tempJson.has("affairId")) {
                            hp.affairId = tempJson.getString("affairId");
                        }

                        // An empty organisation name falls back to the user name. A blank user
                        // name falls back to the literal text "null", so the renderer gets a
                        // non-empty name.
                        if (hp.currentOrgName == null || hp.currentOrgName.equals("")) {
                            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
                            String sName = userInfo.getUserName();
                            if (sName != null && !sName.trim().equals("")) {
                                hp.currentOrgName = sName;
                            } else {
                                hp.currentOrgName = "null";
                            }
                        }
                        final String name = hp.currentOrgName;
                        spop = new SignPopWindow(activity, hp, new DrawSignView.IReturnDate() {

                            @Override
                            public void selectDate(String path, String signName) throws JSONException {
                                // An empty or null path means no signature was produced, so
                                // nothing is sent.
                                if (path != null && !"".equals(path)) {
                                    String returndata = path;
                                    // Rebuilt from the creation-time JSON so it matches the key
                                    // under which the Properties were stored.
                                    String signKey = tempJson.get("fieldName")
                                                             .toString();
                                    if (tempJson.has("affairId") && tempJson.get("affairId") != null) {
                                        signKey = signKey + tempJson.get("affairId")
                                                                        .toString();
                                    }

                                    Properties mapProperties = null;
                                    if (signMap.containsKey(signKey)) {
                                        mapProperties = signMap.get(signKey);
                                    }
                                    boolean hasSign = false;
                                    // hasSign is true only for a non-empty signName and is passed
                                    // on to creatValueString.
                                    if (signName != null && !"".equals(signName)) {
                                        hasSign = true;
                                    }

                                    IntHight intHight = new IntHight();

                                    String displayS = SignatureUtils.creatDisplayBitmap(name, returndata, mapProperties, width, height, false);
                                    String valueS = SignatureUtils.creatValueString(name, returndata, mapProperties, width, height, false, hasSign, intHight);

                                    // A result is sent only when both strings were produced;
                                    // otherwise the confirm reports nothing.
                                    if (displayS != null && valueS != null) {
                                        List<MJINGESignature> list = new ArrayList<MJINGESignature>();
                                        MJINGESignature signature = new MJINGESignature();
                                        signature.setFieldValue(valueS);
                                        signature.setPicData(displayS);
                                        signature.setFieldName(tempJson.get("fieldName")
                                                                       .toString());
                                        // recordID and summaryID are read with get, so if either
                                        // is absent a JSONException leaves selectDate before
                                        // anything is sent.
                                        signature.setRecordID(tempJson.get("recordID")
                                                                      .toString());
                                        signature.setSummaryID(tempJson.get("summaryID")
                                                                       .toString());
                                        signature.setWidth(width + "");
                                        signature.setHeight(height + "");
                                        list.add(signature);
                                        setContentToForm(list);
                                    }
                                }
                            }

							// Cancelling sends nothing to the Cordova callback.
							@Override
							public void selectCancle() {

							}
                        });
                        signPopWindowMap.put(signKey, spop);
                    }
                    spop.showSignPopWindow(pView);
                } else {
                    Toast.makeText(activity, "fileName is null", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Converts the list with Gson to text and back into an org.json JSONArray, which is the type
     * CallbackContext.success takes. A conversion failure goes to error instead.
     */
    private void setContentToForm(List<MJINGESignature> list) {
        try {
            Gson gson = new Gson();
            String g = gson.toJson(list);
            JSONArray jaa = new JSONArray(g);

            if (tCallbackContext != null) {
                tCallbackContext.success(jaa);
            }
        } catch (Exception e) {
            if (tCallbackContext != null) {
                tCallbackContext.error("回设签章错误:" + e.toString());
            }
        }
    }

    /**
     * Keeps only the digits of s and parses them, returning 100 for null or when no number
     * results. For example, "120px" gives 120, "12.5" gives 125, "auto" gives 100, and a digit run
     * too large for an int also gives 100.
     */
    private int getNum(String s) {

        if (s == null) {
            return 100;
        }

        char[] cc = s.toCharArray();
        String sn = "";
        for (char c : cc) {
            if (c >= '0' && c <= '9') {
                sn += c;
            }
        }

        try {
            return Integer.valueOf(sn);
        } catch (Exception e) {
            return 100;
        }

    }

}
