/*
 * Describes start-page background settings: an image or colour, whether to show a logo, an account
 * name and note text, and whether the default background applies. The fields are package-private,
 * so code in this package can set them directly. C_sBGEntity_Key is the storage key under which
 * CMPBackgroundRequestsManager saves the server's reply.
 */
package com.rentedex.cmp.manager.bg;

public class BGEntity {
    /**
     * requestCustomStartPage stores the unparsed response text under this key, not a serialized
     * BGEntity.
     */
    public static final  String C_sBGEntity_Key="bg_key";
    /**
     * 背景图片
     */
    String backgroundImage;
    String backgroundColor;
    /**
     * 是否显示logo
     */
    boolean showLogo;
    /**
     * logo路径
     */
    String loginPath;
    /**
     * 是否显示单位名称
     */
    boolean showAccountName;
    /**
     * 单位名称
     */
    String accountName;
    /**
     * 是否显示说明文字
     */
    boolean showKnowSay;
    /**
     * 操作说明
     */
    String knowSay;
    /**
     * 默认背景
     */
    boolean  deft=true;

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isShowLogo() {
        return showLogo;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    public String getLoginPath() {
        return loginPath;
    }

    public void setLoginPath(String loginPath) {
        this.loginPath = loginPath;
    }

    public boolean isShowAccountName() {
        return showAccountName;
    }

    public void setShowAccountName(boolean showAccountName) {
        this.showAccountName = showAccountName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public boolean isShowKnowSay() {
        return showKnowSay;
    }

    public void setShowKnowSay(boolean showKnowSay) {
        this.showKnowSay = showKnowSay;
    }

    public String getKnowSay() {
        return knowSay;
    }

    public void setKnowSay(String knowSay) {
        this.knowSay = knowSay;
    }

    /**
     * Returns true unless setDeft(false) was called. A new instance has every show flag false and
     * deft true.
     */
    public boolean isDeft() {
        return deft;
    }

    public void setDeft(boolean deft) {
        this.deft = deft;
    }
}
