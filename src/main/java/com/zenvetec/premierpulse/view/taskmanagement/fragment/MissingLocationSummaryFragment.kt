/*
 * Loads the signed-in employee's missing-location summaries into a list and opens the detailed
 * missing-locations screen for the branch of a tapped row. When the view is created, the
 * RecyclerView gets an empty adapter, the employee code and token are read from preferences, and
 * one request is sent. Its result is pushed into the adapter on the main thread. A 401 response
 * sends the user to login, and other failures show an error dialog. System back presses are
 * consumed while the fragment is attached.
 */
package com.zenvetec.premierpulse.view.taskmanagement.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import cn.pedant.SweetAlert.SweetAlertDialog
import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.api.TaskManagementAPI
import com.zenvetec.premierpulse.data.model.responses.taskmanagement.MissingLocationSummary
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utilities.constants.API_401_UNAUTHORIZED
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.utils.LinearLayoutSpacingItemDecoration
import com.zenvetec.premierpulse.view.execution_analysis.fragments.BaseFragment
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.zenvetec.premierpulse.view.navigation.MainActivity
import com.zenvetec.premierpulse.view.taskmanagement.adapter.MissingLocSummaryAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import kotlinx.android.synthetic.main.fragment_missing_loc_summary.view.*

class MissingLocationSummaryFragment : BaseFragment() {

    companion object {
        fun newInstance() = MissingLocationSummaryFragment()
    }

    // Set in onAttach by casting the context, so attaching to any activity other than MainActivity
    // throws ClassCastException.
    private lateinit var activityRef: MainActivity
    // Nullable because the click listener built in getAdapter reads this field when a row is
    // tapped; onCreateView assigns it before the list can receive clicks.
    private var adapter: MissingLocSummaryAdapter? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var viewOfLayout: View
    // Stays 0 when no employee code is stored, and the request is still sent with that value.
    private var employeeCode: Long = 0L
    // Left empty when no token is stored, so the header then carries only the "bearer " prefix.
    private var authorizedToken: String = ""
    private var taskManagementAPI: TaskManagementAPI = App.injectTaskManagementAPI()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activityRef = context as MainActivity
        // Swallow back presses while this fragment is attached
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                // The callback is enabled, has an empty body and is tied to this fragment's
                // lifecycle, so the back gesture does nothing until the fragment is destroyed.
                override fun handleOnBackPressed() {

                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        viewOfLayout = inflater.inflate(R.layout.fragment_missing_loc_summary, container, false)

        linearLayoutManager = LinearLayoutManager(activityRef)
        viewOfLayout.rv_missing_loc_summary.layoutManager = linearLayoutManager
        viewOfLayout.rv_missing_loc_summary.addItemDecoration(
            LinearLayoutSpacingItemDecoration(10)
        )
        adapter = getAdapter()
        viewOfLayout.rv_missing_loc_summary.adapter = adapter

        // toLong throws NumberFormatException if the stored code is not numeric.
        if (AppPreferences.getString("employeeCode", "")!!.isNotEmpty()) employeeCode =
            AppPreferences.getString("employeeCode", "")!!.toLong()
        if (AppPreferences.getString("token", "")!!.isNotEmpty()) authorizedToken =
            AppPreferences.getString("token", "")!!

        // Runs after the preference reads so the request carries the loaded code and token, and
        // after the adapter is attached so showSummaryList can use it.
        getMissingLocationsSummary()

        return viewOfLayout
    }

    private fun getMissingLocationsSummary() {

        // Every response and error branch below hides this dialog, either plainly or by turning it
        // into an error alert.
        showProgressDialog(activityRef, null, "Loading", getString(R.string.please_wait))

        val disposable = taskManagementAPI.getMissingLocationSummary(
            "bearer $authorizedToken",
            this.employeeCode
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    if (response.isSuccessful) {
                        hideProgressDialog()
                        val summaryList: List<MissingLocationSummary> = response.body()!!
                        // An empty list leaves the RecyclerView blank and only shows a snackbar.
                        if (summaryList.isNotEmpty()) showSummaryList(summaryList)
                        else showSnackBar(viewOfLayout,"No Data Available")
                    } else {
                        // For a 401, the dialog is hidden without an alert before the login screen
                        // opens.
                        if (response.code() == API_401_UNAUTHORIZED) {
                            hideProgressDialog()
                            AppUtils.moveToLoginActivity(activityRef)
                        } else {
                            // The message comes from the parsed error body and is shown both in
                            // the alert and in a snackbar.
                            val errorMessage = ErrorUtils.parseError(response).message()!!
                            hideProgressDialog(activityRef, "Missing Locations", errorMessage, false, SweetAlertDialog.ERROR_TYPE)
                            showSnackBar(viewOfLayout
                                    , errorMessage)
                        }
                    }
                },
                { error ->
                    if (error is UnknownHostException) {
                        // UnknownHostException is treated as a lost connection, and every other
                        // failure gets the generic try-later message.
                        hideProgressDialog(activityRef, "Error", getString(R.string.please_connect_with_internet), false, SweetAlertDialog.ERROR_TYPE)
                    }
                    else {
                        hideProgressDialog(activityRef, "Error", getString(R.string.please_try_later), false, SweetAlertDialog.ERROR_TYPE)
                    }
                }
            )
        subscribe(disposable)
    }

    private fun getAdapter(): MissingLocSummaryAdapter {
        // Starts with an empty list, and rows arrive only through showSummaryList.
        return MissingLocSummaryAdapter(ArrayList(), activityRef, object : IClickListener {
            override fun onItemClick(pos: Int, view: View) {
                // Looks the row up through the adapter field at click time, then passes the tapped
                // summary's branchCode to the activity.
                val summary = adapter?.getItemAt(pos)
                summary?.apply {
                    activityRef.openMissingLocationsFragment(employeeCode, branchCode)
                }
            }

            override fun onCheckBoxClick(isChecked: Boolean, count: Int) {

            }
        })
    }

    private fun showSummaryList(summaryList: List<MissingLocationSummary>) {
        // The whole list is redrawn after the items are replaced.
        adapter!!.refreshItems(summaryList)
        adapter!!.notifyDataSetChanged()
    }
}
