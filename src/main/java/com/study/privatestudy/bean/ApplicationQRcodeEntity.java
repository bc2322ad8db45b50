package com.study.privatestudy.bean;

/** Answer with the url of the app's WeChat QR code image. */
public class ApplicationQRcodeEntity {
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean v) { data = v; }

    public static class DataBean {
        private String wxQrcodeUrl;

        public String getWxQrcodeUrl() { return wxQrcodeUrl; }
        public void setWxQrcodeUrl(String v) { wxQrcodeUrl = v; }
    }
}
