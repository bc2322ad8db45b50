/*
 * Typed ResponseData for the WeChat login answer. App.sThirdLoginTicket holds one and is null by
 * default.
 */
package com.study.privatestudy.bean;

import com.study.privatestudy.db.entity.ResponseData;

/** WeChat login answer: data.userDo is the user; cached under "login_third". */
public class ThirdUserTicket extends ResponseData<ThirdUserTicket.DataBean> {
    public static class DataBean {
        private UserDoBean userDo;

        public UserDoBean getUserDo() { return userDo; }
        public void setUserDo(UserDoBean v) { userDo = v; }
    }
}
