/*
 * Holder for one bottom bar button, filled field by field. getLocatTitle picks which of the three
 * titles to show from the default locale.
 */
package com.rentedex.cmp.plugins.apps.entity;

import java.util.Locale;

/**
 * 底部导航栏的一个按钮：对应的应用、各语言的标题、图标字体中的字符和加载的url
 */
public class BarInfo {
    private String appId;
    private String chHansTitle;
    private String chTitle;
    private String enTitle;
    private String version;
    private String classType;
    private String normalImage;
    private String selectedImage;
    private String url;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getChHansTitle() {
        return chHansTitle;
    }

    public void setChHansTitle(String chHansTitle) {
        this.chHansTitle = chHansTitle;
    }

    public String getChTitle() {
        return chTitle;
    }

    public void setChTitle(String chTitle) {
        this.chTitle = chTitle;
    }

    public String getEnTitle() {
        return enTitle;
    }

    public void setEnTitle(String enTitle) {
        this.enTitle = enTitle;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public String getNormalImage() {
        return normalImage;
    }

    public void setNormalImage(String normalImage) {
        this.normalImage = normalImage;
    }

    public String getSelectedImage() {
        return selectedImage;
    }

    public void setSelectedImage(String selectedImage) {
        this.selectedImage = selectedImage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 按当前语言取标题：英文取 enTitle，繁体中文(台湾、香港、澳门)取 chTitle，其余取简体 chHansTitle；
     * 所取的标题为空时用简体标题
     */
    public String getLocatTitle() {
        // The default locale is read on every call, so a locale change takes effect on the next
        // call.
        Locale locale = Locale.getDefault();
        String title = null;
        // English uses enTitle; any other language outside Chinese leaves title null and drops to
        // the simplified title below.
        if ("en".equals(locale.getLanguage())) {
            title = enTitle;
        } else if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            // Only Chinese with region TW, HK or MO picks chTitle. For example, zh_HK gives
            // chTitle, while zh_CN or zh without a region gives chHansTitle.
            if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                title = chTitle;
            }
        }
        // An empty or null localized title falls back to chHansTitle, which may itself be null;
        // for example, locale en with enTitle "" returns chHansTitle.
        if (title == null || "".equals(title)) {
            title = chHansTitle;
        }
        return title;
    }
}
