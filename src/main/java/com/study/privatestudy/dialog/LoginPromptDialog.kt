/*
 * Asks the user to sign in. The main button starts LoginWXActivity, and the close link swaps this
 * dialog for a LoginConvertDialog whose onLogin callback reuses the same openLogin path. openLogin
 * records an analytics event and marks the login as coming from "home", both as an intent extra
 * and in App.sFromByLogin.
 */
package com.study.privatestudy.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.dotools.umlibrary.UMPostUtils
import com.study.privatestudy.App
import com.study.privatestudy.R
import com.study.privatestudy.ui.LoginWXActivity

open class LoginPromptDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_layout_refuse_convert)
        setCanceledOnTouchOutside(false)
        findViewById<Button>(R.id.btn_add).setOnClickListener {
            openLogin()
            dismiss()
            onPopupClosed()
        }
        // The follow-up dialog is shown before this one is dismissed, and its listener calls
        // openLogin with this dialog's context, so login can still start after this dialog has
        // closed.
        findViewById<TextView>(R.id.close_txt).setOnClickListener {
            LoginConvertDialog(context, object : LoginConvertDialog.ConvertListener {
                override fun onLogin() {
                    openLogin()
                }
            }).show()
            dismiss()
        }
    }

    fun onPopupClosed(){}

    /**
     * The intent extra and App.sFromByLogin both carry "home".
     */
    fun openLogin(){
        UMPostUtils.onEvent(context, "code_check_pop_log_in_click")
        val intent: Intent = Intent(context, LoginWXActivity::class.java)
        intent.putExtra("from", "home")
        App.sFromByLogin = "home"
        context.startActivity(intent)
    }
}
