/*
 * Fills static fields that the rest of the app reads: the app context, the logger and the user
 * restored from UserInfoCache. sIsLogin is worked out once here from whether the restored user has
 * data. AccountManager.logout later resets both the user and the flag, so the two change as a
 * pair.
 */
package com.study.privatestudy;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.study.privatestudy.bean.PriceEntity;
import com.study.privatestudy.bean.ThirdUserTicket;
import com.study.privatestudy.bean.UserInfoEntity;

import common.cache.util.UserInfoCache;

/** The application: app-wide state, and the user cached under "userinfo" restored at start. */
public class App extends Application {
    /**
     * Set in onCreate. RemoteCall.request falls back to it to read the base url when a call passes
     * no context.
     */
    public static Context sContext;
    /** The user; its data is null when nobody is logged in. Never null itself. */
    public static UserInfoEntity sUserInfoEntity = new UserInfoEntity();
    public static PriceEntity sPriceEntity = new PriceEntity();
    public static ThirdUserTicket sThirdLoginTicket;
    public static boolean sIsLogin;
    public static boolean sSaveHistory = true;
    /** Where login returns to: "home", "pay" or "vip". */
    public static String sFromByLogin = "home";
    /** What the pending WeChat payment buys: "vip" or "album". */
    public static String payType = "";
    public static boolean isConvertVip;
    public static boolean isVipExchanged;
    public static boolean bindPhone;
    public static String sWxQrcodeImgPath;
    public static Uri sWxQrcodeImgUri;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        // Dropping existing adapters before adding one leaves a single AndroidLogAdapter, so each
        // log line prints once.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter());
        // A missing cache entry gives null. Falling back to an empty UserInfoEntity keeps
        // sUserInfoEntity non-null, which AccountManager.userId and getVipState rely on when they
        // read getData() and isVip() without a null check.
        UserInfoEntity cached = UserInfoCache.get("userinfo", UserInfoEntity.class);
        sUserInfoEntity = cached != null ? cached : new UserInfoEntity();
        sIsLogin = sUserInfoEntity.getData() != null;
    }
}
