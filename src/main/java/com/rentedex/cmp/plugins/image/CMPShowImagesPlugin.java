/*
 * Opens a full-screen image gallery from JS. execute accepts only the "showImages" action.
 * showImages reads the image URL list and the start index from the first argument and passes them
 * to TouchGalleryActivity as Intent extras under the same key names. No result is sent back
 * through the callback.
 */
package com.rentedex.cmp.plugins.image;

import android.content.Intent;

import com.rentedex.cmp.ui.TouchGalleryActivity;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPShowImagesPlugin extends CordovaPlugin {
    private static final String PREVIEW_ACTION = "showImages";
    private static final String URLS_KEY = "imageURLs";
    private static final String INDEX_KEY = "showIndex";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        if (action.equals(PREVIEW_ACTION)) {
            JSONObject jsonObject = args.optJSONObject(0);
            showImages(jsonObject, callbackContext);
            result = true;
        }
        return result;
    }

    private void showImages(JSONObject jsonObject, CallbackContext callbackContext) {
        // showIndex defaults to 0 when it is absent.
        int selectIndex = jsonObject.optInt(INDEX_KEY);
        ArrayList<String> imageUrls = new ArrayList<>();
        // optString also returns the text of an array value, so imageURLs may arrive either as a
        // JSON array or as a string holding one; both parse on the next line.
        String jsonUrls = jsonObject.optString(URLS_KEY);
        try {
            JSONArray urlsArray = new JSONArray(jsonUrls);
            for (int i = 0; i < urlsArray.length(); i++) {
                imageUrls.add(i, urlsArray.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A parse failure is only logged, so the gallery still opens, with an empty URL array.
        Intent intent = new Intent(cordova.getActivity(), TouchGalleryActivity.class);
        intent.putExtra(INDEX_KEY,selectIndex);
        intent.putExtra(URLS_KEY,imageUrls.toArray(new String[imageUrls.size()]));
        cordova.getActivity().startActivity(intent);
    }
}
