/*
 * Typed payload of ResponseData for the QR answer; Gson fills wxQrcodeUrl by its field name.
 */
package com.study.privatestudy.bean;

import com.study.privatestudy.db.entity.ResponseData;

/** Answer with the url of the app's WeChat QR code image. */
public class ApplicationQRcodeEntity extends ResponseData<ApplicationQRcodeEntity.DataBean> {
    public static class DataBean {
        private String wxQrcodeUrl;

        public String getWxQrcodeUrl() { return wxQrcodeUrl; }
        public void setWxQrcodeUrl(String v) { wxQrcodeUrl = v; }
    }
}
