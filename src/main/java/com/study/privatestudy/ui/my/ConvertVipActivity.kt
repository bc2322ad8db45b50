/*
 * The redeem button trims the typed code. An empty code shows a short toast and sends nothing; any
 * other code goes to AccountManager's redeemCode. Each resume schedules ConvertVipRunnable after
 * 500 ms on a main-thread handler, and each pause removes everything pending. The clipboard check
 * therefore runs only if the screen stays in front for half a second.
 */
package com.study.privatestudy.ui.my

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.study.privatestudy.R
import com.study.privatestudy.account.AccountManager
import com.study.privatestudy.ui.BaseActivity

/** Redeems a typed VIP code; on resume a code on the clipboard is tried (ConvertVipRunnable). */
class ConvertVipActivity : BaseActivity() {

    /**
     * A main-looper handler, so the delayed runnable runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_convert_vip)
        findViewById<View>(R.id.back_img).setOnClickListener { finish() }
        val codeEdit = findViewById<EditText>(R.id.code_edit)
        findViewById<Button>(R.id.convert_btn).setOnClickListener {
            // Trimming means a code of only spaces counts as empty.
            val code = codeEdit.text.toString().trim()
            if (code.isEmpty()) {
                Toast.makeText(this, "请输入兑换码", Toast.LENGTH_SHORT).show()
            } else {
                // The result dialogs come from LoginResultHandler; confirming a success closes this screen.
                AccountManager.getInstance().redeemCode(this, code, AccountManager.Finished { finish() })
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Posted again on every resume; the removal in onPause keeps at most one run pending.
        handler.postDelayed(ConvertVipRunnable(this), 500)
    }

    override fun onPause() {
        super.onPause()
        // A null token removes every callback and message on this handler, so nothing runs while
        // the screen is paused.
        handler.removeCallbacksAndMessages(null)
    }
}
