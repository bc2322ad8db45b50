/*
 * Gson bean for a price list. App.sPriceEntity starts as an empty instance whose data list is null
 * until a list is parsed into it.
 */
package com.study.privatestudy.bean;

import java.util.List;

/** Price list: each entry an id to order with, its price and the original price (yuan). */
public class PriceEntity {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> v) { data = v; }

    public static class DataBean {
        /**
         * FixedPriceApi sends this value as afpId when ordering.
         */
        private String afpId;
        private double afpPrice;
        private double afpOriginalPrice;

        public String getAfpId() { return afpId; }
        public void setAfpId(String v) { afpId = v; }
        public double getAfpPrice() { return afpPrice; }
        public void setAfpPrice(double v) { afpPrice = v; }
        public double getAfpOriginalPrice() { return afpOriginalPrice; }
        public void setAfpOriginalPrice(double v) { afpOriginalPrice = v; }
    }
}
