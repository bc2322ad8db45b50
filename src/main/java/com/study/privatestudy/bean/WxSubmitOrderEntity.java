/*
 * Gson payload for order/submit, with fields named after WeChat's PayReq so each can be copied
 * across. Nothing here checks their values.
 */
package com.study.privatestudy.bean;

import com.study.privatestudy.db.entity.ResponseData;

/** A submitted order: the fields of WeChat's PayReq, and the server's timeStamp. */
public class WxSubmitOrderEntity extends ResponseData<WxSubmitOrderEntity.DataBean> {
    public static class DataBean {
        /**
         * Lowercase names match the json keys exactly, because Gson binds by field name.
         */
        private String appid;
        private String noncestr;
        private String partnerid;
        private String prepayid;
        private String sign;

        public String getAppid() { return appid; }
        public void setAppid(String v) { appid = v; }
        public String getNoncestr() { return noncestr; }
        public void setNoncestr(String v) { noncestr = v; }
        public String getPartnerid() { return partnerid; }
        public void setPartnerid(String v) { partnerid = v; }
        public String getPrepayid() { return prepayid; }
        public void setPrepayid(String v) { prepayid = v; }
        public String getSign() { return sign; }
        public void setSign(String v) { sign = v; }
    }
}
