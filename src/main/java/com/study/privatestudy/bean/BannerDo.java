/*
 * Plain Gson bean for one banner. Each field is filled by its json name and stays null when the
 * key is absent.
 */
package com.study.privatestudy.bean;

/** One home-page banner. bannerActionType: DOWNLOAD, OPEN_URL, EVERYDAY_API or INNER_JUMP. */
public class BannerDo {
    private String bannerImageUrl;
    /**
     * Kept as a plain string: nothing here checks it against the four action names, so an unknown
     * or absent value passes through as is.
     */
    private String bannerActionType;
    private String bannerActionUrl;
    private String bannerOriginVideoUrl;
    private String bannerPackName;

    public String getBannerImageUrl() { return bannerImageUrl; }
    public void setBannerImageUrl(String v) { bannerImageUrl = v; }
    public String getBannerActionType() { return bannerActionType; }
    public void setBannerActionType(String v) { bannerActionType = v; }
    public String getBannerActionUrl() { return bannerActionUrl; }
    public void setBannerActionUrl(String v) { bannerActionUrl = v; }
    public String getBannerOriginVideoUrl() { return bannerOriginVideoUrl; }
    public void setBannerOriginVideoUrl(String v) { bannerOriginVideoUrl = v; }
    public String getBannerPackName() { return bannerPackName; }
    public void setBannerPackName(String v) { bannerPackName = v; }
}
