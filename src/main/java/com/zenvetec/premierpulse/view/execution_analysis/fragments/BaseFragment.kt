/*
 * Base Fragment that holds Rx subscriptions and one shared SweetAlertDialog for its subclasses.
 * Disposables passed to subscribe are collected and cleared in onStop. The show methods create or
 * adopt a dialog and store it in dialog; the hide overloads then turn that same dialog into a
 * result alert with an OK button or dismiss it, so a show call must come first. onResponseError
 * and onRequestFailed route failed network calls through those hide methods, sending a 401 to
 * login and everything else to an error alert.
 */
package com.zenvetec.premierpulse.view.execution_analysis.fragments

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment

import cn.pedant.SweetAlert.SweetAlertDialog
import cn.pedant.SweetAlert.showConfirmButton

import com.google.android.material.snackbar.Snackbar
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utils.AppUtils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.net.UnknownHostException

import retrofit2.Response

open class BaseFragment : Fragment() {

    /**
     * Holds every disposable passed to subscribe until the next onStop.
     */
    val subscriptions = CompositeDisposable()
    /**
     * Set by showProgressDialog or showAlertDialog; a hide or type change before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialog: SweetAlertDialog

    /**
     * Returns the same disposable so a subscribe chain can be wrapped inline.
     */
    fun subscribe(disposable: Disposable): Disposable {
        subscriptions.add(disposable)
        return disposable
    }

    override fun onStop() {
        super.onStop()
        // clear disposes the current subscriptions but leaves the container usable, so subscribe
        // works again after the fragment restarts.
        subscriptions.clear()
    }


    fun showToast(context:Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun showProgressDialog(context: Context, alertDialog: SweetAlertDialog?, title: String, message: String) {


        if (alertDialog == null) {
            dialog = SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE)
        } else {
            // Reusing a passed dialog replaces the stored one; later hide calls act on this
            // instance, which is put in (or kept in) progress mode.
            dialog = alertDialog
            dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE)
        }
        dialog.setTitleText(title)
        dialog.setContentText(message)
        // Not cancelable and with both buttons hidden, the user cannot close the progress dialog;
        // only a later hide call ends it.
        dialog.setCancelable(false)
        dialog.showCancelButton(false)
        dialog.showConfirmButton(false)
        dialog.show()
    }

    fun changeDialogAlertType() {
        changeDialogAlertType(SweetAlertDialog.SUCCESS_TYPE)
    }

    private fun changeDialogAlertType(alertType: Int) {
        // Switch to progress unless already in progress mode; otherwise switch to the requested type
        if (dialog.alerType != SweetAlertDialog.PROGRESS_TYPE) {
            dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE)
        } else {
            dialog.changeAlertType(alertType)
        }
    }

    fun hideProgressDialog(
        activity: Activity,
        title: String,
        message: String,
        shouldFinishContext: Boolean,
        alertType: Int
    ) {
        // Both texts must be non-empty to show a result; hideProgressDialog(activity, "", "") or
        // any call with one blank text just dismisses.
        if (title.isNotEmpty() && message.isNotEmpty()) {
            // After showProgressDialog the dialog is in progress mode, so this switches it to
            // alertType, for example ERROR_TYPE.
            changeDialogAlertType(alertType)
            dialog.setTitleText(title)
            dialog.setContentText(message)
            dialog.showCancelButton(false)
            dialog.setConfirmText(getString(R.string.dialog_ok))
            dialog.showConfirmButton(true)
            // OK closes the alert and, when shouldFinishContext is true, also finishes the
            // activity.
            dialog.setConfirmClickListener { sDialog ->
                sDialog.dismissWithAnimation()
                if (shouldFinishContext)
                    activity.finish()
            }
        } else {
            dialog.dismissWithAnimation()
        }
    }

    fun hideProgressDialog(activity: Activity, title: String, message: String, shouldFinishContext: Boolean) {
        // Defaults to a success alert.
        hideProgressDialog(activity,title,message,shouldFinishContext,SweetAlertDialog.SUCCESS_TYPE)


    }


    fun hideProgressDialog(activity: Activity, title: String, message:String) {
        // Keeps the activity open after OK.
        hideProgressDialog(activity,title,message,false)


    }
    fun showSnackBar(view: View, message: String) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show()
    }

    /** A refused token (401) goes back to login; any other error shows the server's message under [title]. */
    fun onResponseError(activity: Activity, response: Response<*>, title: String) {
        if (response.code() == 401) {
            // Only dismisses; no alert is shown before the login screen opens.
            hideProgressDialog()
            AppUtils.moveToLoginActivity(activity)
        } else {
            // A null or empty parsed message falls back to the please_try_later text.
            val message = ErrorUtils.parseError(response).message()
            hideProgressDialog(
                activity,
                title,
                if (message.isNullOrEmpty()) getString(R.string.please_try_later) else message,
                false,
                SweetAlertDialog.ERROR_TYPE
            )
        }
    }

    fun onRequestFailed(activity: Activity, error: Throwable) {
        // UnknownHostException, raised when the host name cannot be resolved, asks the user to
        // connect; every other failure gets the generic retry text.
        val message = if (error is UnknownHostException) getString(R.string.please_connect_with_internet)
        else getString(R.string.please_try_later)
        hideProgressDialog(activity, "Error", message, false, SweetAlertDialog.ERROR_TYPE)
    }

    fun hideProgressDialog() {
        // Dismisses whichever dialog was stored last, whatever method stored it.
        dialog.dismissWithAnimation()

    }


    fun showAlertDialog(activity: Activity, alertDialog: SweetAlertDialog?, title: String, message: String) {

        if (alertDialog == null) {
            dialog = SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE)
        } else {
            dialog = alertDialog
            // A reused dialog becomes a plain alert, like a new one.
            dialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE)
        }

        dialog.setTitleText(title)
        dialog.setContentText(message)
        dialog.setCancelable(false)

        dialog.showCancelButton(false)
        dialog.setConfirmText(getString(R.string.dialog_ok))
        dialog.showConfirmButton(true)
        // OK only dismisses; unlike the hideProgressDialog alert it never finishes the activity.
        dialog.setConfirmClickListener { sweetAlertDialog -> sweetAlertDialog.dismissWithAnimation() }
        dialog.show()
    }


}
