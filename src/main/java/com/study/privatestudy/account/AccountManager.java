/*
 * Reads and resets the static user in App, and calls the backend through RemoteCall, handing json
 * answers to the caller's callbacks on OkHttp's thread. VIP state comes from App.sIsLogin and the
 * user's validity time. queryUserInfo and redeemCode pass their answers to FetchUserInfoCallback
 * and LoginResultHandler. On the clipboard path, refreshVip filters text by the CODE pattern and
 * then calls redeemCode, which needs a login first. logout reads the user id before it replaces
 * the user.
 */
package com.study.privatestudy.account;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.google.gson.Gson;
import com.study.privatestudy.AlbumCache;
import com.study.privatestudy.App;
import com.study.privatestudy.album.remote.RemoteCall;
import com.study.privatestudy.bean.UserInfoEntity;
import com.study.privatestudy.dialog.LoginPromptDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import common.cache.util.UserInfoCache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The signed-in user's account: VIP state from App's user, and the backend calls for user info,
 * the WeChat QR code and redeem codes. Callbacks run on OkHttp's thread.
 */
public class AccountManager {
    public enum VipState { NOLOGIN, NOVIP, VIP }

    public interface QueryCallback {
        void onSuccess(String json);

        void onFailure(String msg);
    }

    public interface Finished {
        void onFinished();
    }

    /** A redeem answer: the user json, or an error code (2401 expired, 2402 used, 2404 unknown, 502 no answer). */
    public interface ApiCallback {
        void onSuccess(String json);

        void onError(String msg, int code);
    }

    /** What a copied redeem code looks like; other clipboard text is left alone. */
    private static final Pattern CODE = Pattern.compile("[A-Za-z0-9]{4,32}");
    private static volatile AccountManager instance;
    private final Gson gson = new Gson();

    private AccountManager() {}

    /**
     * Double-checked locking. The volatile field lets the first, unlocked check see a fully built
     * instance. The second check, inside the lock, stops two threads that both saw null from each
     * creating a manager.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) instance = new AccountManager();
            }
        }
        return instance;
    }

    /**
     * Static accessor for the shared Gson; the manager is passed in explicitly.
     */
    public static Gson getGson(AccountManager manager) {
        return manager.gson;
    }

    /**
     * Login is checked first, so a logged-out user is NOLOGIN even if a leftover user object still
     * carries a future validity time.
     */
    public VipState getVipState() {
        if (!App.sIsLogin) return VipState.NOLOGIN;
        return App.sUserInfoEntity.isVip() ? VipState.VIP : VipState.NOVIP;
    }

    /** The manager keeps no context (each call takes one, or App's): nothing to set up. */
    public void setInstance(Context context) {}

    /** Refreshes App's user from the server; fails with "重新登录" when the server has no such user. */
    public void queryUserInfo(Context context, final QueryCallback callback) {
        // A logged-in flag with null data still fails as "未登录" here, and no request is sent.
        final String userId = userId();
        if (!App.sIsLogin || userId == null) {
            if (callback != null) callback.onFailure("未登录");
            return;
        }
        final FetchUserInfoCallback fetch = new FetchUserInfoCallback(this, callback);
        // Uses a raw OkHttp callback. A 2xx answer goes whole to FetchUserInfoCallback, and any
        // other answer is sorted here by its HTTP status.
        RemoteCall.enqueue(RemoteCall.request(context, "user/info", false, "userId", userId), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fetch.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    fetch.onResponse(call, response);
                    return;
                }
                // Closed before branching because neither branch reads the body. Only the status
                // code is used after this point.
                response.close();
                // A 404 means the server has no such user and is reported as "重新登录". Any other
                // status reaches FetchUserInfoCallback as an IOException that names it, for
                // example "HTTP 500".
                if (response.code() == 404) {
                    if (callback != null) callback.onFailure("重新登录");
                } else {
                    fetch.onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    /** The WeChat QR code's info: {data: {wxQrcodeUrl}}. */
    public void queryQrcode(final QueryCallback callback) {
        // With a null context, RemoteCall.request reads the base url through App.sContext. Only
        // the failure message is passed on; its code is dropped.
        RemoteCall.call(null, "app/qrcode", false, new RemoteCall.Reply() {
            @Override
            public void ok(String json) {
                callback.onSuccess(json);
            }

            @Override
            public void fail(String msg, int code) {
                callback.onFailure(msg);
            }
        });
    }

    /** Redeems a code found on the clipboard; a logged-out user is asked to log in first. */
    public void refreshVip(Activity activity, Finished finished) {
        // Returns without doing anything when the clipboard service or the clip is absent, or when
        // the clip has no items.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) return;
        // coerceToText turns non-text items into text. After trimming, the text must be 4 to 32
        // ASCII letters or digits: " ab12CD " is redeemed as "ab12CD", while "abc" or "兑换码" is
        // ignored.
        CharSequence text = clip.getItemAt(0).coerceToText(activity);
        String code = text == null ? "" : text.toString().trim();
        if (CODE.matcher(code).matches()) redeemCode(activity, code, finished);
    }

    /** Redeems a code; the answer reaches the user through LoginResultHandler's dialogs. */
    public void redeemCode(final Activity activity, String code, Finished finished) {
        // A logged-out user gets a LoginPromptDialog on the UI thread and no request is sent.
        // finished is not called on this path.
        if (!App.sIsLogin) {
            activity.runOnUiThread(() -> new LoginPromptDialog(activity).show());
            return;
        }
        final ApiCallback callback = new LoginResultHandler(this, activity, finished);
        // POSTs the current userId and the trimmed code. LoginResultHandler.onError receives
        // RemoteCall's code, for example 2402 from the server's error json or 502 when the server
        // cannot answer.
        RemoteCall.call(activity, "vip/redeem", true, new RemoteCall.Reply() {
            @Override
            public void ok(String json) {
                callback.onSuccess(json);
            }

            @Override
            public void fail(String msg, int code) {
                callback.onError(msg, code);
            }
        }, "userId", userId(), "code", code.trim());
    }

    /**
     * Replaces the clip with empty plain text, which cannot match CODE, so refreshVip finds
     * nothing on its next run.
     */
    public void clearClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
    }

    /** Forgets the user: App's user and flag, the cached user, bought albums, history and the user's local data. */
    public void logout() {
        // The id is read first because the next line replaces the user, after which userId() would
        // return null.
        String userId = userId();
        App.sUserInfoEntity = new UserInfoEntity();
        App.sIsLogin = false;
        UserInfoCache.remove("userinfo");
        // Java reaches the Kotlin object through INSTANCE. The lists are replaced, not cleared, so
        // anyone still holding an old list keeps its contents.
        AlbumCache.INSTANCE.setAlbums(new ArrayList<>());
        AlbumCache.INSTANCE.setCourseList(new ArrayList<>());
        if (userId != null) CourseManager.Companion.getInstance().clearUserData(userId);
    }

    /**
     * Null when nobody is logged in. Only the data is checked because App.onCreate leaves
     * sUserInfoEntity non-null.
     */
    private static String userId() {
        UserInfoEntity.DataBean data = App.sUserInfoEntity.getData();
        return data == null ? null : data.getUserId();
    }
}
