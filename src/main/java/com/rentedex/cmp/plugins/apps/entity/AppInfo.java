/*
 * Holds one app record as a Realm object and can turn it into an AppBean for code that works with
 * that type. Each public getter and setter only forwards to a matching realmGet$ or realmSet$
 * accessor. On a plain instance those accessors read and write the private fields, while Realm's
 * proxy subclass overrides them so the same calls reach the stored row. The fifteen extend fields
 * are spare string columns, and getAppBean reads only the first two, as an auto-merge flag and a
 * merge path. Every column is a String, so any number or time kept here is text and may be null.
 */
package com.rentedex.cmp.plugins.apps.entity;

import com.rentedex.cmp.entity.AppBean;

import io.realm.AppInfoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * 应用实体类
 */
public class AppInfo extends RealmObject implements AppInfoRealmProxyInterface {
    /**
     * Fields are read and written only by the realmGet$/realmSet$ pair below; other code should go
     * through the public getters and setters so a managed proxy's overrides are used.
     */
    private String appId;
    private String name;
    private String path;
    private String domain;
    private String type;//类型
    private String desc;//描述
    private String serverID;//编号
    private String owerID;//归属用户ID
    private String downloadTime;//下载时间
    private String urlSchemes;
    private String version;
    private String appZipMd5;
    private String presetVersion;//预制版本号

    /**
     * getAppBean treats only the exact, case-sensitive text "true" as on; "TRUE", " true" or null
     * all become false.
     */
    private String extend1;//扩展字段 存储是否自动合并 "true"  // "false"
    /**
     * A null or all-whitespace value reaches AppBean as an empty merge path; any other value is
     * passed through without trimming.
     */
    private String extend2;//扩展字段 存储合并路径
    private String extend3;//扩展字段
    private String extend4;//扩展字段
    private String extend5;//扩展字段
    private String extend6;//扩展字段
    private String extend7;//扩展字段
    private String extend8;//扩展字段
    private String extend9;//扩展字段
    private String extend10;//扩展字段
    private String extend11;//扩展字段
    private String extend12;//扩展字段
    private String extend13;//扩展字段
    private String extend14;//扩展字段
    private String extend15;//扩展字段

    /**
     * The instanceof test is true only when Realm creates its proxy subclass, which then binds
     * itself to the Realm context it is built for; an AppInfo made with new skips this and stays
     * unmanaged.
     */
    public AppInfo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Like every public accessor below, this reads through realmGet$ rather than the field, so on
     * a managed object the value comes from the stored row.
     */
    public String getAppId() {
        return realmGet$appId();
    }

    public void setAppId(String appId) {
        realmSet$appId(appId);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getPath() {
        return realmGet$path();
    }

    public void setPath(String path) {
        realmSet$path(path);
    }

    public String getDomain() {
        return realmGet$domain();
    }

    public void setDomain(String domain) {
        realmSet$domain(domain);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public String getDesc() {
        return realmGet$desc();
    }

    public void setDesc(String desc) {
        realmSet$desc(desc);
    }

    public String getServerID() {
        return realmGet$serverID();
    }

    public void setServerID(String serverID) {
        realmSet$serverID(serverID);
    }

    public String getOwerID() {
        return realmGet$owerID();
    }

    public void setOwerID(String owerID) {
        realmSet$owerID(owerID);
    }

    public String getDownloadTime() {
        return realmGet$downloadTime();
    }

    public void setDownloadTime(String downloadTime) {
        realmSet$downloadTime(downloadTime);
    }

    public String getUrlSchemes() {
        return realmGet$urlSchemes();
    }

    public void setUrlSchemes(String urlSchemes) {
        realmSet$urlSchemes(urlSchemes);
    }

    public String getVersion() {
        return realmGet$version();
    }

    public void setVersion(String version) {
        realmSet$version(version);
    }

    public String getAppZipMd5() {
        return realmGet$appZipMd5();
    }

    /**
     * The parameter name differs from the field, but the value is stored as appZipMd5 and is
     * copied into AppBean's md5 by getAppBean.
     */
    public void setAppZipMd5(String md5) {
        realmSet$appZipMd5(md5);
    }

    public String getPresetVersion() {
        return realmGet$presetVersion();
    }

    public void setPresetVersion(String presetVersion) {
        realmSet$presetVersion(presetVersion);
    }

    /**
     * Returns the raw flag text; the boolean form is only produced inside getAppBean.
     */
    public String getExtend1() {
        return realmGet$extend1();
    }

    public void setExtend1(String extend1) {
        realmSet$extend1(extend1);
    }

    public String getExtend2() {
        return realmGet$extend2();
    }

    public void setExtend2(String extend2) {
        realmSet$extend2(extend2);
    }

    public String getExtend3() {
        return realmGet$extend3();
    }

    public void setExtend3(String extend3) {
        realmSet$extend3(extend3);
    }

    public String getExtend4() {
        return realmGet$extend4();
    }

    public void setExtend4(String extend4) {
        realmSet$extend4(extend4);
    }

    public String getExtend5() {
        return realmGet$extend5();
    }

    public void setExtend5(String extend5) {
        realmSet$extend5(extend5);
    }

    public String getExtend6() {
        return realmGet$extend6();
    }

    public void setExtend6(String extend6) {
        realmSet$extend6(extend6);
    }

    public String getExtend7() {
        return realmGet$extend7();
    }

    public void setExtend7(String extend7) {
        realmSet$extend7(extend7);
    }

    public String getExtend8() {
        return realmGet$extend8();
    }

    public void setExtend8(String extend8) {
        realmSet$extend8(extend8);
    }

    public String getExtend9() {
        return realmGet$extend9();
    }

    public void setExtend9(String extend9) {
        realmSet$extend9(extend9);
    }

    public String getExtend10() {
        return realmGet$extend10();
    }

    public void setExtend10(String extend10) {
        realmSet$extend10(extend10);
    }

    public String getExtend11() {
        return realmGet$extend11();
    }

    public void setExtend11(String extend11) {
        realmSet$extend11(extend11);
    }

    public String getExtend12() {
        return realmGet$extend12();
    }

    public void setExtend12(String extend12) {
        realmSet$extend12(extend12);
    }

    public String getExtend13() {
        return realmGet$extend13();
    }

    public void setExtend13(String extend13) {
        realmSet$extend13(extend13);
    }

    public String getExtend14() {
        return realmGet$extend14();
    }

    public void setExtend14(String extend14) {
        realmSet$extend14(extend14);
    }

    public String getExtend15() {
        return realmGet$extend15();
    }

    public void setExtend15(String extend15) {
        realmSet$extend15(extend15);
    }


    /**
     * Builds a new AppBean from seven direct fields plus two values derived from extend1 and
     * extend2. type, desc, owerID, downloadTime, urlSchemes, presetVersion and extend3 to extend15
     * are not carried over, so a field AppBean should receive must be added here as well.
     */
    public AppBean getAppBean() {
        AppBean bean = new AppBean();
        bean.setAppId(getAppId());
        bean.setAppDomain(getDomain());
        bean.setAppName(getName());
        bean.setAppPath(getPath());
        bean.setVersion(getVersion());
        bean.setServerID(getServerID());
        bean.setMd5(getAppZipMd5());
        // equals is called on the literal, so a null extend1 causes no exception and simply yields
        // false.
        if ("true".equals(getExtend1())) {
            bean.setAutoMerge(true);
        } else {
            bean.setAutoMerge(false);
        }
        String extend2 = getExtend2();
        // Trimming is used only for the emptiness check: "   " gives "", while " /data/x " is
        // stored with its spaces kept.
        if (extend2 != null && !"".equals(extend2.trim())) {
            bean.setMergePath(extend2);
        } else {
            // Null and blank both end up as "", so this method never hands the bean a null merge
            // path.
            bean.setMergePath("");
        }
        return bean;
    }

    /**
     * Plain field read; Realm's proxy overrides this and the other realmGet$ methods to read the
     * managed row instead.
     */
    @Override
    public String realmGet$appId() {
        return appId;
    }

    @Override
    public String realmGet$appZipMd5() {
        return appZipMd5;
    }

    @Override
    public String realmGet$desc() {
        return desc;
    }

    @Override
    public String realmGet$domain() {
        return domain;
    }

    @Override
    public String realmGet$downloadTime() {
        return downloadTime;
    }

    @Override
    public String realmGet$extend1() {
        return extend1;
    }

    @Override
    public String realmGet$extend10() {
        return extend10;
    }

    @Override
    public String realmGet$extend11() {
        return extend11;
    }

    @Override
    public String realmGet$extend12() {
        return extend12;
    }

    @Override
    public String realmGet$extend13() {
        return extend13;
    }

    @Override
    public String realmGet$extend14() {
        return extend14;
    }

    @Override
    public String realmGet$extend15() {
        return extend15;
    }

    @Override
    public String realmGet$extend2() {
        return extend2;
    }

    @Override
    public String realmGet$extend3() {
        return extend3;
    }

    @Override
    public String realmGet$extend4() {
        return extend4;
    }

    @Override
    public String realmGet$extend5() {
        return extend5;
    }

    @Override
    public String realmGet$extend6() {
        return extend6;
    }

    @Override
    public String realmGet$extend7() {
        return extend7;
    }

    @Override
    public String realmGet$extend8() {
        return extend8;
    }

    @Override
    public String realmGet$extend9() {
        return extend9;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$owerID() {
        return owerID;
    }

    @Override
    public String realmGet$path() {
        return path;
    }

    @Override
    public String realmGet$presetVersion() {
        return presetVersion;
    }

    @Override
    public String realmGet$serverID() {
        return serverID;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$urlSchemes() {
        return urlSchemes;
    }

    @Override
    public String realmGet$version() {
        return version;
    }

    /**
     * Plain field write on an unmanaged object; on a proxy the override writes to the database,
     * which Realm allows only inside a write transaction.
     */
    @Override
    public void realmSet$appId(String appId) {
        this.appId = appId;
    }

    @Override
    public void realmSet$appZipMd5(String appZipMd5) {
        this.appZipMd5 = appZipMd5;
    }

    @Override
    public void realmSet$desc(String desc) {
        this.desc = desc;
    }

    @Override
    public void realmSet$domain(String domain) {
        this.domain = domain;
    }

    @Override
    public void realmSet$downloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    @Override
    public void realmSet$extend1(String extend1) {
        this.extend1 = extend1;
    }

    @Override
    public void realmSet$extend10(String extend10) {
        this.extend10 = extend10;
    }

    @Override
    public void realmSet$extend11(String extend11) {
        this.extend11 = extend11;
    }

    @Override
    public void realmSet$extend12(String extend12) {
        this.extend12 = extend12;
    }

    @Override
    public void realmSet$extend13(String extend13) {
        this.extend13 = extend13;
    }

    @Override
    public void realmSet$extend14(String extend14) {
        this.extend14 = extend14;
    }

    @Override
    public void realmSet$extend15(String extend15) {
        this.extend15 = extend15;
    }

    @Override
    public void realmSet$extend2(String extend2) {
        this.extend2 = extend2;
    }

    @Override
    public void realmSet$extend3(String extend3) {
        this.extend3 = extend3;
    }

    @Override
    public void realmSet$extend4(String extend4) {
        this.extend4 = extend4;
    }

    @Override
    public void realmSet$extend5(String extend5) {
        this.extend5 = extend5;
    }

    @Override
    public void realmSet$extend6(String extend6) {
        this.extend6 = extend6;
    }

    @Override
    public void realmSet$extend7(String extend7) {
        this.extend7 = extend7;
    }

    @Override
    public void realmSet$extend8(String extend8) {
        this.extend8 = extend8;
    }

    @Override
    public void realmSet$extend9(String extend9) {
        this.extend9 = extend9;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$owerID(String owerID) {
        this.owerID = owerID;
    }

    @Override
    public void realmSet$path(String path) {
        this.path = path;
    }

    @Override
    public void realmSet$presetVersion(String presetVersion) {
        this.presetVersion = presetVersion;
    }

    @Override
    public void realmSet$serverID(String serverID) {
        this.serverID = serverID;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$urlSchemes(String urlSchemes) {
        this.urlSchemes = urlSchemes;
    }

    @Override
    public void realmSet$version(String version) {
        // Last accessor of the set; a new column needs a field, a realmGet$/realmSet$ pair
        // matching AppInfoRealmProxyInterface, and public methods that forward to that pair.
        this.version = version;
    }
}
