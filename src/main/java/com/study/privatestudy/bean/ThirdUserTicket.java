package com.study.privatestudy.bean;

/** WeChat login answer: data.userDo is the user; cached under "login_third". */
public class ThirdUserTicket {
    private DataBean data;
    private String timeStamp;

    public DataBean getData() { return data; }
    public void setData(DataBean v) { data = v; }
    public String getTimeStamp() { return timeStamp; }
    public void setTimeStamp(String v) { timeStamp = v; }

    public static class DataBean {
        private UserDoBean userDo;

        public UserDoBean getUserDo() { return userDo; }
        public void setUserDo(UserDoBean v) { userDo = v; }
    }
}
