// Plain stand-in for AMap search SDK (com.amap.api.services, not served by any registry). The search is a
// cloud service that is not reachable here: every search answers, on the main thread, with a network error.
package com.amap.api.services.district;

public class DistrictSearchQuery {
    public static final String KEYWORDS_COUNTRY = "country";
    public static final String KEYWORDS_PROVINCE = "province";
    public static final String KEYWORDS_CITY = "city";
    public static final String KEYWORDS_DISTRICT = "district";

    private final String keywords;
    private final String keywordsLevel;
    private final int pageNum;

    public DistrictSearchQuery(String keywords, String keywordsLevel, int pageNum) {
        this.keywords = keywords;
        this.keywordsLevel = keywordsLevel;
        this.pageNum = pageNum;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getKeywordsLevel() {
        return keywordsLevel;
    }
}
