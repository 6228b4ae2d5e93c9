/*
 * Shows the login screen, or skips it when a session is already stored, and opens MainActivity
 * after a successful login. If the stored token, employeeCode and designation are all non-empty,
 * onCreate goes straight to the home screen. Otherwise the login button runs validate, which
 * copies the trimmed fields into username and password, and then login, which sends them as JSON
 * through loginViewModel. The request runs on the IO scheduler and its result comes back on the
 * main thread. A successful response is saved together with the password through AppUtils before
 * moving on; any failure ends in an error dialog.
 */
package com.zenvetec.premierpulse.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.navigation.MainActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import org.json.JSONObject

class LoginActivity : BaseActivity() {
    private var username: String = ""
    private var password: String = ""
    private lateinit var loginView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the window lay out past the screen's usual system-bar limits.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // The inflated root is kept in loginView because every snackbar in this class is anchored
        // to it.
        loginView = layoutInflater.inflate(R.layout.activity_login, null)
        setContentView(loginView)

        // Skip the login form when a complete session is already stored
        AppPreferences.getString("token", "")?.takeIf { it.isNotEmpty() }?.let {
            AppPreferences.getString("employeeCode", "")?.takeIf { employeeCode ->
                employeeCode.isNotEmpty()
            }?.let {
                AppPreferences.getString("designation", "")?.takeIf { designation ->
                    designation.isNotEmpty()
                }?.let {
                    moveToHomeScreen()
                }
            }
        }


        findViewById<ImageView>(R.id.loginBtn).setOnClickListener {
            // login runs only after validate returns true, so username and password hold fresh
            // values when the request is built.
            if (validate()) login()
        }

    }

    /**
     * Checks the username before the password and stops at the first blank one, so only one
     * snackbar appears at a time. Blank means empty after trimming, so "   " fails. The fields are
     * assigned only after both checks pass, e.g. " 1024 " is stored as "1024".
     */
    private fun validate(): Boolean {
        if (findViewById<TextInputEditText>(R.id.userName).text.toString().trim().isEmpty()) {
            showSnackBar(loginView, getString(R.string.validate_email))
            return false
        }
        if (findViewById<TextInputEditText>(R.id.userPassword).text.toString().trim().isEmpty()) {
            showSnackBar(loginView, getString(R.string.validate_password))
            return false
        }
        username = findViewById<TextInputEditText>(R.id.userName).text.toString().trim()
        password = findViewById<TextInputEditText>(R.id.userPassword).text.toString().trim()
        return true
    }

    private fun login() {
        val title = getString(R.string.log_in)
        val message = getString(R.string.please_wait)
        showProgressDialog(null, title, message)

        val jsonObject = JSONObject()
        // userCode is sent as a JSON number, e.g. "1024" becomes 1024, while the password stays a
        // string.
        jsonObject.put("userCode", username.toInt())
        jsonObject.put("userPassword", password)

        val disposable = loginViewModel.login(jsonObject.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    hideProgressDialog()
                    response.body()?.let {
                        // The body is saved only when it is non-null, but the home screen opens
                        // either way.
                        AppUtils.savePreferencesOnLogin(it, password)
                    }
                    moveToHomeScreen()
                } else {
                    // The server's error text is shown both in the dialog and in a snackbar, and
                    // then both fields are cleared so the user must re-enter them.
                    val error = ErrorUtils.parseError(response).message()!!
                    hideProgressDialog("Login", error, false, SweetAlertDialog.ERROR_TYPE)
                    showSnackBar(loginView, error)
                    findViewById<TextInputEditText>(R.id.userName).setText("")
                    findViewById<TextInputEditText>(R.id.userPassword).setText("")
                }
            }, { error ->
                if (error is UnknownHostException) {
                    // UnknownHostException means the host name could not be resolved, so the user
                    // is asked to connect to the internet. Every other error gets the generic
                    // try-later message.
                    hideProgressDialog(
                        getString(R.string.login_error),
                        getString(R.string.please_connect_with_internet),
                        false,
                        SweetAlertDialog.ERROR_TYPE
                    )
                } else {
                    hideProgressDialog(
                        getString(R.string.login_error),
                        getString(R.string.please_try_later),
                        false,
                        SweetAlertDialog.ERROR_TYPE
                    )
                }
            })
        subscribe(disposable)
    }

    private fun moveToHomeScreen() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the login screen from the back stack, so pressing back from
        // MainActivity does not return here.
        finish()
    }
}
