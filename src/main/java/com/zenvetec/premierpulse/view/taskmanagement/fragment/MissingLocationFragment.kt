/*
 * Shows a branch's missing-location records in a RecyclerView and lets the user narrow them by
 * customer type or customer channel from the options menu. The records are fetched once from the
 * task management API, and only when the fragment gets a positive branch code. The last non-empty
 * server response stays as the unfiltered source. The "all" item and both filters rebuild the
 * shown list from it through showList, which copies the result into a second list that is handed
 * to the adapter. Back press and the toolbar navigation icon both take the user to the summary
 * screen via the activity. onAttach must run before onCreateView, because the view setup uses the
 * activity reference it casts.
 */
package com.zenvetec.premierpulse.view.taskmanagement.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.pedant.SweetAlert.SweetAlertDialog
import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.api.TaskManagementAPI
import com.zenvetec.premierpulse.data.model.responses.taskmanagement.MissingLocation
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utilities.constants.API_401_UNAUTHORIZED
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.utils.LinearLayoutSpacingItemDecoration
import com.zenvetec.premierpulse.view.execution_analysis.fragments.BaseFragment
import com.zenvetec.premierpulse.view.navigation.MainActivity
import com.zenvetec.premierpulse.view.survey.adapter.SurveyAdapter
import com.zenvetec.premierpulse.view.taskmanagement.adapter.MissingLocationAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

class MissingLocationFragment : BaseFragment() {

    private lateinit var viewOfLayout: View
    /**
     * Set in onAttach by casting the context, so hosting this fragment in any activity other than
     * MainActivity throws ClassCastException there.
     */
    private lateinit var activityRef: MainActivity
    private lateinit var linearLayoutManager: LinearLayoutManager
    private var adapter: MissingLocationAdapter? = null
    /**
     * Starts at 0, is replaced by the stored preference value if one exists, and is then replaced
     * again by the fragment arguments.
     */
    private var employeeCode: Long = 0
    /**
     * -1 means no branch was given; getMissingLocations runs only when this ends up greater than
     * 0.
     */
    private var branchCode: Int = -1
    /**
     * Stays empty unless a token is stored, in which case the request header is just "bearer "
     * followed by nothing.
     */
    private var authorizedToken: String = ""
    private var taskManagementAPI: TaskManagementAPI = App.injectTaskManagementAPI()
    /**
     * Holds the last non-empty server response, and the filters and the distinct-value lists
     * always read from it; an empty response leaves it unchanged.
     */
    private var missingLocListFromServer = mutableListOf<MissingLocation>()
    /**
     * Serves as the adapter's backing list; showList clears and refills it in place rather than
     * replacing it.
     */
    private var missingLocGlobalList = mutableListOf<MissingLocation>()
    /**
     * This key and customerChannel below tell showDialog and its done button which filter to
     * apply, and they are compared by string equality.
     */
    private val customerType: String = "CustomerType"
    private val customerChannel: String = "CustomerChannel"

    override fun onAttach(context: Context) {
        super.onAttach(context)

        activityRef = context as MainActivity

        // Tied to this fragment's lifecycle, so the callback intercepts back presses only while
        // the fragment is started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBack()
                }
            }
        )
    }

    private fun onBack() {
        // Undoes the drawer indicator change made in onCreateView before the summary fragment is
        // shown.
        activityRef.toggle.setDrawerIndicatorEnabled(true)
        activityRef.openMissingLocationsSummaryFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewOfLayout = inflater.inflate(R.layout.fragment_missing_location, container, false)
        // With the drawer indicator off, the toolbar shows a navigation icon, and the listener
        // below makes a tap on it act like back.
        activityRef.toggle.setDrawerIndicatorEnabled(false)
        activityRef.toggle
            .setToolbarNavigationClickListener {
                onBack()
            }
        linearLayoutManager = LinearLayoutManager(activityRef)
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_missing_loc)
            .layoutManager = linearLayoutManager
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_missing_loc)
            .addItemDecoration(LinearLayoutSpacingItemDecoration(spacing = 10))
        // The adapter starts with an empty list and is filled only after a successful, non-empty
        // fetch.
        adapter = getAdapter()
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_missing_loc)
            .adapter = adapter

        // A stored code that is not numeric makes toLong throw NumberFormatException.
        if (AppPreferences.getString("employeeCode", "")!!.isNotEmpty())
            employeeCode = AppPreferences.getString("employeeCode", "")!!.toLong()

        if (AppPreferences.getString("token", "")!!.isNotEmpty())
            authorizedToken = AppPreferences.getString("token", "")!!

        // When arguments exist they overwrite the preference value, and a missing key reads as 0
        // for the long and 0 for the int; 0 would skip the fetch below.
        arguments?.let {
            employeeCode = it.getLong(ARG_EMPLOYEE_CODE)
            branchCode = it.getInt(ARG_BRANCH_CODE)
        }
        if (branchCode > 0) {
            getMissingLocations(branchCode)
        }
        return viewOfLayout
    }

    companion object {
        private val ARG_EMPLOYEE_CODE: String = "user_code"
        private val ARG_BRANCH_CODE: String = "branch_code"

        fun newInstance(employeeCode: Long, branchCode: Int) =
            MissingLocationFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARG_EMPLOYEE_CODE, employeeCode)
                    putInt(ARG_BRANCH_CODE, branchCode)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the filter menu does not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        inflater.inflate(R.menu.menu_missing_loc, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_all -> {
                // Drops any active filter by showing the full server list again.
                showList(missingLocListFromServer)
                true
            }

            R.id.menu_customer_channel -> {
                // Passes the distinct channel values taken from the current server list, so the
                // spinner is empty if nothing has loaded yet.
                showDialog(getCustomerChannelList() as MutableList<Any>, customerChannel)
                true
            }

            R.id.menu_customer_type -> {
                showDialog(getCustomerTypeList() as MutableList<Any>, customerType)
                true
            }

            else ->
                super.onOptionsItemSelected(item)
        }
    }

    private fun getAdapter(): MissingLocationAdapter {
        return MissingLocationAdapter(arrayListOf(), activityRef)
    }

    /**
     * Shows a progress dialog, runs the request on the io scheduler and handles the result on the
     * main thread; each branch below closes the progress dialog in its own way.
     */
    private fun getMissingLocations(branchCode: Int) {
        showProgressDialog(
            activityRef,
            null,
            "Loading",
            getString(R.string.please_wait)
        )
        val subscription = taskManagementAPI.getMissingLocation(
            "bearer $authorizedToken",
            employeeCode,
            branchCode
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    hideProgressDialog()
                    val responseList = response.body()!!
                    // On an empty result the list already on screen stays, and only a snackbar is
                    // shown.
                    if (responseList.isNotEmpty()) {
                        missingLocListFromServer = responseList as MutableList<MissingLocation>
                        showList(responseList)
                    }
                    else {
                        showSnackBar(
                            viewOfLayout,
                            "No Data Available"
                        )
                    }
                } else {
                    // A 401 response is treated as an expired session, and the user is sent to
                    // login.
                    if (response.code() == API_401_UNAUTHORIZED){
                        hideProgressDialog()
                        AppUtils.moveToLoginActivity(activityRef)
                    } else {
                        // Any other failing status gets its message from the error body, and that
                        // text is shown both in an error dialog and in a snackbar.
                        val error = ErrorUtils.parseError(response).message()!!
                        hideProgressDialog(activityRef, "Missing Locations", error, false, SweetAlertDialog.ERROR_TYPE)
                        showSnackBar(viewOfLayout, error)
                    }
                }
            }, { error ->
                if (error is UnknownHostException) {
                    hideProgressDialog(
                        activityRef,
                        "Error",
                        getString(R.string.please_connect_with_internet),
                        false,
                        SweetAlertDialog.ERROR_TYPE
                    )
                } else {
                    hideProgressDialog(
                        activityRef,
                        "Error",
                        getString(R.string.please_try_later),
                        false,
                        SweetAlertDialog.ERROR_TYPE
                    )
                }
            })
        // Hands the request's subscription to BaseFragment's subscribe.
        subscribe(subscription)
    }

    private fun showList(list: List<MissingLocation>) {
        // Removing the list's own elements from itself empties it, so the new items fully replace
        // the old ones.
        missingLocGlobalList.removeAll(missingLocGlobalList)
        missingLocGlobalList.addAll(list)
        adapter!!.refreshItems(missingLocGlobalList)
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Returns the distinct non-null customer types in first-seen order. For example, types A,
     * null, A, B give [A, B]; null is recorded as seen, but it is never added.
     */
    private fun getCustomerTypeList(): List<String> {
        val seen: MutableSet<String?> = HashSet()

        val newList: MutableList<MissingLocation> = ArrayList()

        missingLocListFromServer.forEach { entry ->
            if (seen.add(entry.customerType)) {
                newList.add(entry)
            }
        }
        val typeList: MutableList<String> = ArrayList()
        newList.forEach { missingLocation ->
            missingLocation.customerType?.let { typeList.add(it) }
        }
        return typeList
    }

    /**
     * Works the same way as getCustomerTypeList, but for customerChannel. For example, channels X,
     * X, null, Y give [X, Y].
     */
    private fun getCustomerChannelList(): List<String> {
        val seen: MutableSet<String?> = HashSet()

        val newList: MutableList<MissingLocation> = ArrayList()

        missingLocListFromServer.forEach { entry ->
            if (seen.add(entry.customerChannel)) {
                newList.add(entry)
            }
        }
        val channelList: MutableList<String> = ArrayList()
        newList.forEach { missingLocation ->
            missingLocation.customerChannel?.let { channelList.add(it) }
        }
        return channelList
    }

    /**
     * Matches the whole string with case-sensitive equality, so an empty selection shows only
     * records whose type is exactly empty.
     */
    private fun filterCustomerType(customerType: String) {
        val list = missingLocListFromServer.filter {
            it.customerType == customerType
        }
        showList(list)
    }

    private fun filterCustomerChannel(customerChannel: String) {
        val list = missingLocListFromServer.filter {
            it.customerChannel == customerChannel
        }
        showList(list)
    }

    private fun showDialog(list: MutableList<Any>, dialogType: String) {
        val view: View =
            LayoutInflater.from(activityRef).inflate(R.layout.dialog_missing_location, null)
        // Captured by both listeners below, and stays empty if the spinner only ever reports empty
        // names.
        var selectedItem: String = ""
        // Setting it non-cancelable means back presses and outside taps do not close the dialog,
        // so the done button is the only way out.
        val selectionDialog = AlertDialog.Builder(activityRef)
            .setView(view)
            .setCancelable(false)
            .show()
        // Only the header and label texts depend on the key; the spinner and buttons are the same
        // for both filters.
        if (dialogType == customerType) {
            view.findViewById<TextView>(R.id.tv_selection_header)
                .text = "Customer Type Selection Menu"
            view.findViewById<TextView>(R.id.tv_spinner_type).text =
                "Customer Type"
        } else if (dialogType == customerChannel) {
            view.findViewById<TextView>(R.id.tv_selection_header)
                .text = "Customer Channel Selection Menu"
            view.findViewById<TextView>(R.id.tv_spinner_type).text =
                "Customer Channel"
        }
        view.findViewById<Spinner>(R.id.spinner)
            .adapter = SurveyAdapter(list, activityRef)

        // A Spinner reports its initial position once it is laid out, so the first entry becomes
        // the selection without any user action.
        view.findViewById<Spinner>(R.id.spinner)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, v: View?, position: Int, id: Long) {
                val name = parent.getItemAtPosition(position) as String
                // An empty name is ignored, which keeps the previous selection.
                if (name.isNotEmpty()) {
                    selectedItem = name
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        view.findViewById<Button>(R.id.btn_dialog_done)
            .setOnClickListener {
                // Any key other than customerType falls through to the channel filter.
                if (dialogType == customerType) {
                    filterCustomerType(selectedItem)
                }
                else {
                    filterCustomerChannel(selectedItem)
                }
                selectionDialog.dismiss()
            }
    }
}
