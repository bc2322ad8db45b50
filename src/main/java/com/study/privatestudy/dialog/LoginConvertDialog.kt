/*
 * Builds the dialog from dialog_login_convert. Touching outside does not close it. The login
 * button dismisses the dialog before calling the listener's onLogin, so the login step starts with
 * the dialog already gone. A null listener makes the button only dismiss, and the close text
 * always only dismisses.
 */
package com.study.privatestudy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.study.privatestudy.R

/** Shown when LoginPromptDialog is closed: a last offer to log in before redeeming. */
class LoginConvertDialog(context: Context, private val listener: ConvertListener?) : Dialog(context) {

    /**
     * The only callback; it runs after dismiss, from the login button alone.
     */
    interface ConvertListener {
        fun onLogin()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_login_convert)
        setCanceledOnTouchOutside(false)
        findViewById<Button>(R.id.login_btn).setOnClickListener {
            dismiss()
            listener?.onLogin()
        }
        findViewById<TextView>(R.id.close_txt).setOnClickListener { dismiss() }
    }
}
