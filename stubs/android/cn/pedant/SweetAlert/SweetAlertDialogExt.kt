// Stand-in for SweetAlertDialog.showConfirmButton(Boolean), which the app calls and no served
// version of the sweetalert library (1.3 is used) has: shows or hides the confirm button.
package cn.pedant.SweetAlert

import android.view.View

fun SweetAlertDialog.showConfirmButton(show: Boolean): SweetAlertDialog {
    findViewById<View>(R.id.confirm_button)?.visibility = if (show) View.VISIBLE else View.GONE
    return this
}
