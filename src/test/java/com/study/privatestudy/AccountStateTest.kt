/*
 * Checks how the VIP state follows the cached user across app restarts. The user is restored at
 * start, counts as VIP only while the cached validity time lies ahead, and is gone after logout or
 * when the cache holds something that is not a user. Each restart reruns App.onCreate, and once
 * the in-memory user is cleared, only UserInfoCache can bring it back.
 */
package com.study.privatestudy

import com.study.privatestudy.account.AccountManager
import com.study.privatestudy.account.AccountManager.VipState
import com.study.privatestudy.bean.UserInfoEntity
import common.cache.util.UserInfoCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountStateTest {
    @Before
    fun setUp() = TestSupport.reset()

    /**
     * A getter, so each read asks AccountManager again.
     */
    private val state get() = AccountManager.getInstance().vipState

    /** The app starting again in the same install. */
    private fun restart() = (TestSupport.context as App).onCreate()

    /**
     * Writes under the "userinfo" key that the login uses, with only a user id and the given
     * validity in milliseconds.
     */
    private fun cacheUser(validity: Long?) = UserInfoCache.save(UserInfoEntity().apply {
        data = UserInfoEntity.DataBean().apply { userId = "u1"; userValidityTime = validity }
    }, "userinfo")

    @Test
    fun cachedUserIsRestoredAtStartAndLogoutForgetsIt() {
        assertEquals(VipState.NOLOGIN, state)
        val userId = TestSupport.login()
        // Clearing the in-memory user leaves the restart as the only way back to a logged-in
        // state.
        App.sUserInfoEntity = UserInfoEntity()
        App.sIsLogin = false
        restart()
        assertEquals(userId, App.sUserInfoEntity.data.userId)
        assertEquals(VipState.NOVIP, state)

        cacheUser(System.currentTimeMillis() + 60_000)
        restart()
        assertEquals(VipState.VIP, state)
        // One millisecond in the past already counts as expired; the null validity that follows
        // also counts as not VIP.
        cacheUser(System.currentTimeMillis() - 1)
        restart()
        assertEquals(VipState.NOVIP, state)
        cacheUser(null)
        restart()
        assertEquals(VipState.NOVIP, state)

        AccountManager.getInstance().logout()
        assertEquals(VipState.NOLOGIN, state)
        // Logout also removes the cached entry.
        assertNull(UserInfoCache.get("userinfo", UserInfoEntity::class.java))
        restart()
        assertEquals(VipState.NOLOGIN, state)
        // A cache entry that is no user counts as logged out.
        UserInfoCache.save("not a user", "userinfo")
        restart()
        assertEquals(VipState.NOLOGIN, state)
    }
}
