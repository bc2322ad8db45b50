/*
 * Logged-in user record that Gson fills from user info answers. isVip compares the stored VIP end
 * with the device clock, so the result changes as time passes without any new data, and it depends
 * on the device clock being right.
 */
package com.study.privatestudy.bean;

import com.study.privatestudy.db.entity.ResponseData;

/** The logged-in user (App.sUserInfoEntity, cached under "userinfo"); data is null when logged out. */
public class UserInfoEntity extends ResponseData<UserInfoEntity.DataBean> {
    /** VIP while the validity time (epoch ms) is in the future. */
    public boolean isVip() {
        // If userValidityTime is now + 60,000, isVip is true for the next minute and false after
        // that. Null data or a null time is never VIP.
        DataBean data = getData();
        return data != null && data.userValidityTime != null && data.userValidityTime > System.currentTimeMillis();
    }

    public static class DataBean {
        private String userId;
        private String userPortraitUrl;
        private String userPhone;
        private String userApplicationId;
        private boolean userIsDeleted;
        private String userNickName;
        private String defaultNickName;
        /** 0 or 2: the boy's avatar. */
        private Integer userSex;
        private String userSchoolYear;
        /** End of VIP, epoch milliseconds. */
        private Long userValidityTime;
        private Long userCreateTime;

        public String getUserId() { return userId; }
        public void setUserId(String v) { userId = v; }
        public String getUserPortraitUrl() { return userPortraitUrl; }
        public void setUserPortraitUrl(String v) { userPortraitUrl = v; }
        public String getUserPhone() { return userPhone; }
        public void setUserPhone(String v) { userPhone = v; }
        public String getUserApplicationId() { return userApplicationId; }
        public void setUserApplicationId(String v) { userApplicationId = v; }
        public boolean isUserIsDeleted() { return userIsDeleted; }
        public void setUserIsDeleted(boolean v) { userIsDeleted = v; }
        public String getUserNickName() { return userNickName; }
        public void setUserNickName(String v) { userNickName = v; }
        public String getDefaultNickName() { return defaultNickName; }
        public void setDefaultNickName(String v) { defaultNickName = v; }
        public Integer getUserSex() { return userSex; }
        public void setUserSex(Integer v) { userSex = v; }
        public String getUserSchoolYear() { return userSchoolYear; }
        public void setUserSchoolYear(String v) { userSchoolYear = v; }
        public Long getUserValidityTime() { return userValidityTime; }
        public void setUserValidityTime(Long v) { userValidityTime = v; }
        public Long getUserCreateTime() { return userCreateTime; }
        public void setUserCreateTime(Long v) { userCreateTime = v; }
    }
}
