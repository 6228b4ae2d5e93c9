/*
 * Shows a complaints team action report in a list for one employee code, date range and complaint
 * status, which newInstance passes in as fragment arguments. onAttach keeps the host activity, and
 * onCreateView sets up the list with an empty adapter, reads the saved token and the arguments,
 * then requests the report only when all four values are set. The request runs on an IO thread and
 * its result is handled on the main thread. A non-empty body replaces the adapter's items, a 401
 * opens the login screen, and other failures replace the progress dialog with an error dialog. The
 * resulting disposable is passed to the base fragment's subscribe.
 */
package com.zenvetec.premierpulse.view.complainsmanagement.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.api.ComplaintsAPI
import com.zenvetec.premierpulse.data.model.responses.complaints.CMSTeamAction
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utilities.constants.API_401_UNAUTHORIZED
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.utils.LinearLayoutSpacingItemDecoration
import com.zenvetec.premierpulse.view.AnalysisFragmentBaseActivity
import com.zenvetec.premierpulse.view.complainsmanagement.adapter.CMSTeamActionAdapter
import com.zenvetec.premierpulse.view.execution_analysis.fragments.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException

class CMSReportTeamActionFragment : BaseFragment() {

    private lateinit var activityRef: AnalysisFragmentBaseActivity
    private lateinit var viewOfLayout: View
    private lateinit var linearLayoutManager: LinearLayoutManager
    private var zero: Long = 0
    private var complaintManagementAPI: ComplaintsAPI = App.injectComplaintManagementAPI()
    private var authorizedToken: String = ""
    private var teamActionAdapter: CMSTeamActionAdapter? = null
    private var employeeCode: Long = zero
    private var startDate: String = ""
    private var endDate: String = ""
    private var complaintStatus = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host is not an AnalysisFragmentBaseActivity. activityRef is later
        // used for the layout manager, the toolbar, dialogs and the login redirect.
        activityRef = context as AnalysisFragmentBaseActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_cms_report_team_action, container, false)
        linearLayoutManager = LinearLayoutManager(activityRef)
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_team_action).layoutManager = linearLayoutManager
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_team_action).addItemDecoration(
            LinearLayoutSpacingItemDecoration(10)
        )
        // The adapter starts with an empty list so the RecyclerView has an adapter before any data
        // arrives. showTeamActionList fills it later.
        teamActionAdapter = getTeamActionAdapter()
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_team_action).adapter = teamActionAdapter
        // The token is copied only when one is stored. Otherwise authorizedToken keeps its empty
        // default.
        if (AppPreferences.getString("token","")!!.isNotEmpty()) {
            authorizedToken = AppPreferences.getString("token", "")!!
        }
        (activityRef.toolbar.findViewById<ImageView>(R.id.imv_back)).setOnClickListener {
            activityRef.onBackPressed()
        }
        // newInstance always puts all four keys. A bundle missing either date or the status makes
        // the !! on that string throw.
        if (arguments != null) {
            employeeCode = arguments!!.getLong(ARG_EMPLOYEE_CODE)
            startDate = arguments!!.getString(ARG_START_DATE)!!
            endDate = arguments!!.getString(ARG_END_DATE)!!
            complaintStatus = arguments!!.getString(ARG_COMPLAINT_STATUS)!!
        }
        // Every filter must be present. For example, employeeCode 0 or an empty status skips the
        // request, and the list stays empty.
        if (employeeCode != zero && startDate.isNotEmpty() && endDate.isNotEmpty() && complaintStatus.isNotEmpty()) {
            getTeamActionReport()
        }
        return viewOfLayout
    }

    private fun getTeamActionReport() {
        showProgressDialog(activityRef, null, "Loading", getString(R.string.please_wait))
        val disposable = complaintManagementAPI.getTeamActionReport(
            "bearer $authorizedToken",
            employeeCode,
            startDate,
            endDate,
            complaintStatus
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (it != null) {
                    // For a successful response, the body is asserted non-null before the list is
                    // read.
                    if (it.isSuccessful) {
                        hideProgressDialog()
                        val teamActionList = it.body()!!
                        if (teamActionList.isNotEmpty()) {
                            showTeamActionList(teamActionList)
                        } else {
                            // An empty result leaves the adapter's current items untouched and
                            // only shows a snackbar.
                            showSnackBar(viewOfLayout, "Team Action List is empty")
                        }
                    } else {
                        // A 401 skips the error dialog and goes straight to login.
                        if (it.code() == API_401_UNAUTHORIZED) {
                            hideProgressDialog()
                            AppUtils.moveToLoginActivity(activityRef)
                        } else {
                            // The server's error message is extracted by ErrorUtils and shown
                            // twice, in the error dialog and in a snackbar.
                            val error = ErrorUtils.parseError(it).message()!!
                            hideProgressDialog(
                                activityRef,
                                getString(R.string.team_action),
                                error,
                                false,
                                SweetAlertDialog.ERROR_TYPE
                            )
                            showSnackBar(viewOfLayout,error)
                        }
                    }
                }
            }, {
                // A host lookup failure gets the connect-to-internet message. Any other throwable
                // gets the try-later message.
                if(it is UnknownHostException) {
                    val errorMessage = getString(R.string.please_connect_with_internet)
                    hideProgressDialog(activityRef, "Error", errorMessage, false, SweetAlertDialog.ERROR_TYPE)
                }
                else {
                    val errorMessage = getString(R.string.please_try_later)
                    hideProgressDialog(activityRef, "Error", errorMessage, false, SweetAlertDialog.ERROR_TYPE)
                }
            })
        subscribe(disposable)
    }

    private fun getTeamActionAdapter(): CMSTeamActionAdapter {
        val list: ArrayList<CMSTeamAction> = ArrayList()
        return CMSTeamActionAdapter(list, activityRef)
    }

    private fun showTeamActionList(teamActionList : List<CMSTeamAction>) {
        // refreshItems swaps in the new list, and notifyDataSetChanged then redraws every row.
        teamActionAdapter!!.refreshItems(teamActionList)
        teamActionAdapter!!.notifyDataSetChanged()
    }

    companion object {
        private const val ARG_EMPLOYEE_CODE = "user_code"
        private const val ARG_START_DATE = "start_date"
        private const val ARG_END_DATE = "end_date"
        private const val ARG_COMPLAINT_STATUS = "complaint_status"
        /**
         * Builds the fragment with the four arguments that onCreateView reads back under the same
         * keys.
         */
        fun newInstance(employeeCode : Long, startDate: String, endDate: String, complaintStatus: String): CMSReportTeamActionFragment {
            val fragment = CMSReportTeamActionFragment()
            val arg = Bundle()
            arg.putLong(ARG_EMPLOYEE_CODE, employeeCode)
            arg.putString(ARG_START_DATE, startDate)
            arg.putString(ARG_END_DATE, endDate)
            arg.putString(ARG_COMPLAINT_STATUS, complaintStatus)
            fragment.arguments = arg
            return fragment
        }
    }
}
