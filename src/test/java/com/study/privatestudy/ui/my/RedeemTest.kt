/*
 * Checks VIP redeem codes against the test backend. ConvertVipActivity checks a typed code and
 * shows either a result dialog or a confirmation. VipHelpActivity picks up a code from the
 * clipboard when it resumes. A logged-out user is led through the login prompt to the login
 * screen. Each test adds its own code on the backend, dialogs are read with ShadowDialog, and
 * afterResume gives the screens' delayed resume work time to run.
 */
package com.study.privatestudy.ui.my

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.study.privatestudy.App
import com.study.privatestudy.R
import com.study.privatestudy.TestSupport
import com.study.privatestudy.dialog.ConfirmDialog
import com.study.privatestudy.dialog.LoginConvertDialog
import com.study.privatestudy.dialog.LoginPromptDialog
import com.study.privatestudy.dialog.RedeemResultDialog
import com.study.privatestudy.ui.LoginWXActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** VIP redeem codes, typed on ConvertVipActivity or copied and found when VIP help resumes. */
@RunWith(RobolectricTestRunner::class)
class RedeemTest {

    @Before
    fun setUp() = TestSupport.reset()

    private val clipboard get() = TestSupport.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /**
     * Runs main looper tasks posted up to 600 ms ahead, which the screens' resume work is expected
     * to need.
     */
    private fun afterResume() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    @Test
    fun typedCodeIsRedeemedAndWrongCodesAreExplained() {
        TestSupport.login()
        BackendServer.addRedeemCode("GIFT30", 30)
        val convert = Robolectric.buildActivity(ConvertVipActivity::class.java).setup().get()
        afterResume()
        val edit = convert.findViewById<EditText>(R.id.code_edit)
        val button = convert.findViewById<View>(R.id.convert_btn)
        // An empty field is refused with a toast before any request is made.
        button.performClick()
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast())

        edit.setText("NOSUCH1")
        button.performClick()
        TestSupport.idleUntil { ShadowDialog.getLatestDialog() is RedeemResultDialog }
        assertEquals("兑换码不存在", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.msg_txt).text.toString())

        // The spaces around the code must be trimmed for the backend to accept it.
        edit.setText(" GIFT30 ")
        button.performClick()
        TestSupport.idleUntil { ShadowDialog.getLatestDialog() is ConfirmDialog }
        // Redeeming is expected to make the user VIP and set the exchanged flag.
        assertTrue(App.sUserInfoEntity.isVip && App.isVipExchanged)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok_btn).performClick()
        assertTrue(convert.isFinishing)
    }

    @Test
    fun clipboardCodeIsRedeemedWhenVipHelpResumes() {
        TestSupport.login()
        BackendServer.addRedeemCode("CLIP30", 30)
        clipboard.setPrimaryClip(ClipData.newPlainText("", "CLIP30"))
        Robolectric.buildActivity(VipHelpActivity::class.java).setup()
        afterResume()
        TestSupport.idleUntil { ShadowDialog.getLatestDialog() is ConfirmDialog }
        assertTrue(App.sUserInfoEntity.isVip)
        // After use, the clipboard is expected to be emptied so the same code is not offered
        // again.
        assertEquals("", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun loggedOutUserIsAskedToLogInFirst() {
        clipboard.setPrimaryClip(ClipData.newPlainText("", "CLIP30"))
        val help = Robolectric.buildActivity(VipHelpActivity::class.java).setup().get()
        afterResume()
        TestSupport.idleUntil { ShadowDialog.getLatestDialog() is LoginPromptDialog }
        // Closing the login prompt is expected to show LoginConvertDialog, whose login button
        // starts LoginWXActivity with from set to home.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.close_txt).performClick()
        val convert = ShadowDialog.getLatestDialog()
        assertTrue(convert is LoginConvertDialog && convert.isShowing)
        convert.findViewById<View>(R.id.login_btn).performClick()
        val login = shadowOf(help).nextStartedActivity
        assertEquals(LoginWXActivity::class.java.name, login.component?.className)
        assertEquals("home", login.getStringExtra("from"))
    }
}
