/*
 * Gson bean for the user inside a login answer. It has the same fields as UserInfoEntity.DataBean
 * minus defaultNickName, plus convertVip, and has no VIP check of its own.
 */
package com.study.privatestudy.bean;

/** The user in a WeChat login answer (data.userDo). */
public class UserDoBean {
    private String userId;
    private String userPortraitUrl;
    private String userPhone;
    private String userApplicationId;
    /**
     * Primitive, so an absent key reads as false.
     */
    private boolean userIsDeleted;
    private String userNickName;
    /**
     * Boxed, so an absent sex stays null rather than 0.
     */
    private Integer userSex;
    private String userSchoolYear;
    /**
     * Boxed epoch value, null when absent. Only UserInfoEntity.isVip compares such a time against
     * the clock.
     */
    private Long userValidityTime;
    private Long userCreateTime;
    /** Whether the user has already redeemed a VIP code. */
    private boolean convertVip;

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
    public Integer getUserSex() { return userSex; }
    public void setUserSex(Integer v) { userSex = v; }
    public String getUserSchoolYear() { return userSchoolYear; }
    public void setUserSchoolYear(String v) { userSchoolYear = v; }
    public Long getUserValidityTime() { return userValidityTime; }
    public void setUserValidityTime(Long v) { userValidityTime = v; }
    public Long getUserCreateTime() { return userCreateTime; }
    public void setUserCreateTime(Long v) { userCreateTime = v; }
    public boolean isConvertVip() { return convertVip; }
    public void setConvertVip(boolean v) { convertVip = v; }
}
