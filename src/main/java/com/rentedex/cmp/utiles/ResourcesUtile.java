package com.rentedex.cmp.utiles;

import com.rentedex.cmp.SpeechApp;

public class ResourcesUtile {
    /**
     * 对Resource.getString()作安全处理，应用实例为 NULL 时返回 null
     * @param ResourcesId 资源ID
     * @return String
     */
    public static String getStringByResourcesId(int ResourcesId){
        // Returns null instead of throwing when the application instance is not yet available.
        String s = null;
        SpeechApp speechApp = SpeechApp.getInstance();
        if (speechApp != null) s = SpeechApp.getInstance().getResources().getString(ResourcesId);
        return s;
    }
}
