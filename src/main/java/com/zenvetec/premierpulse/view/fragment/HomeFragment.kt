/*
 * Home screen that shows either a sync panel or a welcome message, depending on whether the survey
 * view model still holds rows to post. onAttach stores the host activity and must run before
 * onCreateView, which reads its toolbar and wires the sync icon to start the posting service with
 * a result receiver. Each onResume recomputes the host's attendance flags from preferences and
 * re-queries the pending rows. The options menu offers logout behind a confirmation dialog. A
 * service result with the matching code also logs out.
 */
package com.zenvetec.premierpulse.view.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback

import cn.pedant.SweetAlert.SweetAlertDialog
import cn.pedant.SweetAlert.showConfirmButton

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.listeners.IFetchDataListener
import com.zenvetec.premierpulse.data.model.PostQuestion
import com.zenvetec.premierpulse.services.ServiceResultReceiver
import com.zenvetec.premierpulse.utilities.constants.SHOW_SERVICE_RESULT
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.utils.Connectivity
import com.zenvetec.premierpulse.view.execution_analysis.fragments.BaseFragment
import com.zenvetec.premierpulse.view.navigation.MainActivity
import com.zenvetec.premierpulse.viewmodel.SurveyViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HomeFragment : BaseFragment(), ServiceResultReceiver.Receiver {
    /**
     * Set by casting the attach context, so hosting this fragment in any other activity throws
     * ClassCastException in onAttach.
     */
    private lateinit var activityRef: MainActivity
    private lateinit var surveyViewModel: SurveyViewModel
    private lateinit var viewOfLayout: View
    private lateinit var mServiceResultReceiver: ServiceResultReceiver
    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * Runs at construction, before attach, so the view model is available to every lifecycle
     * callback.
     */
    init {
        surveyViewModel = App.injectSurveyViewModel()
    }


    override
    fun onAttach(context: Context) {
        super.onAttach(context)
        activityRef = context as MainActivity
        // Registered with this fragment as lifecycle owner and an empty body, so back presses are
        // consumed and do nothing while the fragment is started.
        requireActivity().onBackPressedDispatcher.addCallback(
            this, object : OnBackPressedCallback(true) {
                override
                fun handleOnBackPressed() {}
            })
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super
                .onCreate(savedInstanceState)
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true)
    }

    override
    fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater
            .inflate(
                R.layout.activity_home,
                container,
                false
            )
        viewOfLayout = view
        val title = activityRef.toolbar.findViewById<TextView>(R.id.toolbar_title)
        title.text = getString(R.string.home)

        // Handler() binds to the calling thread's looper, which is the main thread here, so
        // onReceiveResult is delivered there.
        mServiceResultReceiver = ServiceResultReceiver(Handler())
        mServiceResultReceiver.setReceiver(this)
        val ivSync = viewOfLayout.findViewById<ImageView>(R.id.imv_sync)
        ivSync.setOnClickListener(View.OnClickListener {
            // The posting service is started only when connected; otherwise the user gets a
            // snackbar and nothing is queued.
            if (Connectivity.isConnected(
                    activityRef
                )
            ) {

                AppUtils.onStartPostSurveyService(
                    activityRef,
                    mServiceResultReceiver
                )
            } else {
                showSnackBar(
                    view,
                    getString(R.string.please_connect_with_internet)
                )
            }
        })
        return view
    }

    override
    fun onResume() {
        super.onResume()
        // Rebuilt on every resume, so preference changes made elsewhere take effect when the user
        // returns to this screen.
        activityRef.attendanceMode =
            AppPreferences.getBoolean(
                "attendanceRestrictionMode", false
            )

        if (activityRef.attendanceMode) {
            val attendanceDate: String =
                AppPreferences.getString("attendanceDate", "")!!
            // If no attendance date is stored, attendance is treated as required. Otherwise it is
            // required only when today's date, taken from AppUtils.pakistanDateTime, is later than
            // the stored date.
            if (attendanceDate.isEmpty()) {
                activityRef.isAttendanceRequired = true
            } else {
                val date = AppUtils.getDate(AppUtils.pakistanDateTime)
                activityRef.isAttendanceRequired =
                    AppUtils.isCurrentDateGreater(
                        date!!,
                        AppPreferences.getString("attendanceDate", "")!!
                    )
            }
        } else {
            activityRef.attendanceMode = false
        }
        // Re-queried on each resume so that rows posted or added while the screen was away update
        // the panel.
        isDataExistInPostTable(object : IFetchDataListener {
            override
            fun onFetchPostData(postQuestionsList: List<PostQuestion?>) {
                // The sync panel and welcome text are toggled as opposites, so exactly one of them
                // is visible after each successful query.
                requireView().findViewById<RelativeLayout>(R.id.rl_sync).visibility =
                    View.VISIBLE
                requireView()
                    .findViewById<TextView>(R.id.tv_welcome).visibility = View.GONE
            }

            override
            fun onFetchNothing() {
                requireView().findViewById<RelativeLayout>(R.id.rl_sync).visibility =
                    View.GONE
                requireView()
                    .findViewById<TextView>(R.id.tv_welcome).visibility =
                    View.VISIBLE
            }
        })
    }

    override
    fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        inflater.inflate(
            R.menu.main_menu,
            menu
        )
        super
            .onCreateOptionsMenu(
                menu,
                inflater
            )
    }

    override
    fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_logout) {
            showLogoutConfirmationDialog(
                null,
                "Logout Confirmation",
                "Do you want to logout the application?"
            )
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * The query runs on the IO scheduler and its result arrives on the main thread. A non-empty
     * list goes to onFetchPostData and an empty one to onFetchNothing. An error is only logged,
     * leaving both views as they were.
     */
    private fun isDataExistInPostTable(callback: IFetchDataListener) {
        val disposable = surveyViewModel.getPostQuestionsData().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list: List<PostQuestion?> ->
                if (!list.isEmpty()) {
                    callback.onFetchPostData(list)
                } else if (list.isEmpty()) {
                    callback.onFetchNothing()
                }
            }) { throwable: Throwable ->
                Log.e(
                    "Error",
                    "error: " + throwable.message
                )
            }
        // The disposable is handed to the base class's subscribe.
        subscribe(disposable)
    }


    private fun showLogoutConfirmationDialog(
        confirmDialog: SweetAlertDialog?,
        title: String,
        message: String
    ) {
        // The dialog field comes from the base class. Passing null creates a new dialog, while a
        // non-null dialog is reused and its type changed. The only caller passes null.
        if (confirmDialog == null) dialog = SweetAlertDialog(activityRef) else {
            dialog = confirmDialog
            changeDialogAlertType()
        }
        dialog.setTitleText(title)
        dialog.setContentText(message)
        // Not cancelable, so only the Yes or No button closes the dialog.
        dialog.setCancelable(false)
        dialog.showCancelButton(true)
        dialog.setCancelText(getString(R.string.dialog_no))
        dialog.setConfirmText(getString(R.string.dialog_yes))
        dialog.showConfirmButton(true)
        dialog.show()
        // Yes dismisses the dialog and asks the host activity to log out. No only dismisses it.
        dialog.setConfirmClickListener { dialog: SweetAlertDialog ->
            dialog.dismissWithAnimation()
            activityRef.onLogout()
        }
        dialog.setCancelClickListener { dialog: SweetAlertDialog ->
            dialog.dismissWithAnimation()
        }
    }

    override
    fun onReceiveResult(
        resultCode: Int,
        resultData: Bundle
    ) {

        // Only SHOW_SERVICE_RESULT triggers logout; every other result code is ignored.
        if(resultCode == SHOW_SERVICE_RESULT) {
            activityRef.onLogout()
        }
    }
}
