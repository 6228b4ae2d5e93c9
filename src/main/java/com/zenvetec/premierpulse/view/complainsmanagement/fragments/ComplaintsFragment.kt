/*
 * Loads the signed-in employee's complaints, groups them by date into tappable headers, and lets
 * the user record an action against one complaint. onCreateView reads the employee code and token
 * from AppPreferences, and getDataCall then starts getComplaintsList, which fetches on the io
 * scheduler and handles the reply on the main thread. mapComplaintsToDate groups the list,
 * fetchAndInflateComplaintsMap adds one header per date, and tapping a header shows or hides its
 * rows from inflateSubViewComplaintDetails. A row's action button opens the shared
 * ll_submit_complaint panel and stores the complaint number in clickedItemComplaintNo; submitting
 * posts through submitComplaintCall and reloads the list when the server reports success. onAttach
 * must run before any load, because activityRef is used for dialogs, intents and the login
 * redirect.
 */
package com.zenvetec.premierpulse.view.complainsmanagement.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import cn.pedant.SweetAlert.SweetAlertDialog
import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.api.ComplaintsAPI
import com.zenvetec.premierpulse.data.model.responses.complaints.Complaint
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utilities.constants.API_401_UNAUTHORIZED
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.execution_analysis.fragments.BaseFragment
import com.zenvetec.premierpulse.view.navigation.MainActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import java.util.SortedMap
import org.json.JSONObject

class ComplaintsFragment : BaseFragment() {

    /**
     * Complaint number chosen with a row's action button; the submit handler sends it as a string,
     * and cancel resets it to 0.
     */
    var clickedItemComplaintNo: Int = 0
    private val zero: Long = 0
    /**
     * Stays at zero when no code is stored, and getDataCall treats zero as "not signed in", so no
     * request is made.
     */
    private var employeeCode: Long = zero
    private var authorizedToken: String = ""
    private lateinit var viewOfLayout: View
    private val complaintManagementAPI: ComplaintsAPI = App.injectComplaintManagementAPI()
    private lateinit var activityRef: MainActivity

    /**
     * The context must be a MainActivity, or the cast throws ClassCastException; the back-press
     * callback is tied to this fragment's lifecycle, so it swallows back presses only while the
     * fragment is active.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activityRef = context as MainActivity
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // no-op
                }
            }
        )
    }

    companion object {
        fun newInstance() = ComplaintsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        viewOfLayout = inflater.inflate(R.layout.fragment_complaints, container, false)

        // The code is stored as a string and parsed with toLong, so a non-numeric stored value
        // throws NumberFormatException here.
        if (AppPreferences.getString("employeeCode", "")!!.isNotEmpty()) {
            employeeCode = AppPreferences.getString("employeeCode", "")!!.toLong()
        }
        if (AppPreferences.getString("token", "")!!.isNotEmpty()) {
            authorizedToken = AppPreferences.getString("token", "")!!
        }


        getDataCall()
        return viewOfLayout
    }

    private fun getDataCall() {
        // Both the employee code and the token are required; if either is missing, no progress
        // dialog is shown and the list stays empty.
        if (employeeCode != zero) {
            if (authorizedToken.isNotEmpty()) {
                getComplaintsList()
            }
        }
    }

    private fun getComplaintsList() {
        showProgressDialog(activityRef, null, "Loading", getString(R.string.please_wait))
        // The token is sent with a "bearer " prefix; the API call runs on the io scheduler and its
        // result is delivered on the main thread, where views can be touched.
        val disposable = complaintManagementAPI.getComplaints("bearer $authorizedToken", employeeCode)
            .subscribeOn((Schedulers.io()))
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                if (response.isSuccessful) {
                    hideProgressDialog()
                    val responseArray = response.body()
                    if (responseArray != null) {
                        // Existing date headers are removed first, so a reload after a submit
                        // rebuilds the list instead of appending duplicates.
                        if (viewOfLayout.findViewById<LinearLayout>(R.id.ll_main_container).childCount > 0) {
                            viewOfLayout.findViewById<LinearLayout>(R.id.ll_main_container).removeAllViews()
                        }
                        fetchAndInflateComplaintsMap(responseArray)
                    }
                } else if (response.code() == API_401_UNAUTHORIZED) {
                    hideProgressDialog()
                    AppUtils.moveToLoginActivity(activityRef)
                } else {
                    val errorMessage = ErrorUtils.parseError(response).message()
                    hideProgressDialog(activityRef, getString(R.string.complaints), errorMessage!!, false, SweetAlertDialog.ERROR_TYPE)
                    showSnackBar(viewOfLayout, errorMessage)
                }
            }, { error ->
                if (error is UnknownHostException) {
                    val errorMessage = getString(R.string.please_connect_with_internet)
                    hideProgressDialog(activityRef, "Error", errorMessage, false, SweetAlertDialog.ERROR_TYPE)
                } else {
                    val errorMessage = getString(R.string.please_try_later)
                    hideProgressDialog(activityRef, "Error", errorMessage, false, SweetAlertDialog.ERROR_TYPE)
                }
            })
        subscribe(disposable)
    }

    @SuppressLint("InflateParams")
    private fun fetchAndInflateComplaintsMap(responseList: List<Complaint>) {
        // For example, complaints c1 and c3 on date key X and c2 on key Y give {X: [c1, c3], Y:
        // [c2]}, and X's header shows the count 2.
        val dateWiseComplaintsMap = mapComplaintsToDate(responseList)

        // When no complaints come back, nothing is inflated, and the container stays empty after
        // the clearing in getComplaintsList.
        if (dateWiseComplaintsMap.isNotEmpty() && !dateWiseComplaintsMap.isNullOrEmpty()) {

            val inflater: LayoutInflater = LayoutInflater.from(context)

            dateWiseComplaintsMap.keys.forEach { eachComplaintKey ->

                val inflatedItem: View = inflater.inflate(R.layout.item_date_wise_complaint, null, false)
                // The date key is kept in the tag so the click listener can look up this header's
                // group from the map.
                inflatedItem.tag = eachComplaintKey

                inflatedItem.findViewById<TextView>(R.id.tv_complaint_date).text = eachComplaintKey
                inflatedItem.findViewById<TextView>(R.id.tv_no_of_complaints).text =
                    dateWiseComplaintsMap[eachComplaintKey]?.size.toString()

                // LinearLayout margins are in pixels, so 10 here is a raw pixel gap, not dp.
                inflatedItem.layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = 10
                        bottomMargin = 10
                    }

                viewOfLayout.findViewById<LinearLayout>(R.id.ll_main_container).addView(inflatedItem)

                // Tapping works as a toggle: if the sub-container has rows, they are removed; if
                // it is empty, the rows for this date are inflated.
                inflatedItem.setOnClickListener {
                    if (inflatedItem.findViewById<LinearLayout>(R.id.ll_sub_container) != null) {
                        if (inflatedItem.findViewById<LinearLayout>(R.id.ll_sub_container).childCount > 0) {
                            inflatedItem.findViewById<LinearLayout>(R.id.ll_sub_container).removeAllViews()
                        } else {
                            val value = it.tag
                            val mapList = dateWiseComplaintsMap[value as String]
                            if (mapList != null) {
                                inflateSubViewComplaintDetails(inflatedItem, mapList)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns each distinct complaintDate mapped to the complaints that carry it, in input order
     * within each list.
     */
    private fun mapComplaintsToDate(responseList: List<Complaint>): SortedMap<String, MutableList<Complaint>> {
        val dateWiseComplaintsMap: HashMap<String, MutableList<Complaint>> = HashMap()

        responseList.forEach { eachResponse ->
            if (dateWiseComplaintsMap.containsKey(eachResponse.complaintDate)) {
                val eachValue = dateWiseComplaintsMap[eachResponse.complaintDate]
                eachValue?.add(eachResponse)
                eachValue?.let {
                    dateWiseComplaintsMap[eachResponse.complaintDate] = eachValue
                }
            } else {
                val eachValue: MutableList<Complaint> = mutableListOf()
                eachValue.add(eachResponse)
                dateWiseComplaintsMap[eachResponse.complaintDate] = eachValue
            }
        }

        // Dates are ordered newest first (descending by key)
        val finalResultingMap: SortedMap<String, MutableList<Complaint>> =
            if (dateWiseComplaintsMap.isNotEmpty() && !dateWiseComplaintsMap.isNullOrEmpty()) {
                // Keys are compared as plain strings in reverse, so "b" comes before "a"; the
                // order follows the dates only if the date format sorts lexically.
                dateWiseComplaintsMap
                    .toSortedMap(compareByDescending<String> { it })
            } else {
                sortedMapOf()
            }

        return finalResultingMap
    }

    @SuppressLint("SetTextI18n")
    @Suppress("LocalVariableName")
    private fun inflateSubViewComplaintDetails(
        inflatedItem: View,
        complaintList: MutableList<Complaint>?
    ) {
        if (complaintList != null) {
            complaintList.forEach {
                // Rows are inflated without a parent, so their layout params are set explicitly
                // before addView.
                val subInflatedItem: View =
                    layoutInflater.inflate(R.layout.item_complaints_management, null, false)

                subInflatedItem.findViewById<TextView>(R.id.tv_complaint_customer_name).text =
                    it.customerName.trim()
                subInflatedItem.findViewById<TextView>(R.id.tv_complaint_employee_name).text =
                    "Employee: ${it.employeeName.trim()}"
                subInflatedItem.findViewById<TextView>(R.id.tv_complaint_address).text =
                    "Address: ${it.customerAddress.trim()}"
                subInflatedItem.findViewById<TextView>(R.id.tv_complaint_comment).text =
                    "Comment: ${it.comments}"

                // The call icon appears only when a phone number is present; ACTION_DIAL opens the
                // dialer with the trimmed number but does not place the call.
                if (it.customerPhone.isNotEmpty()) {
                    subInflatedItem.findViewById<ImageView>(R.id.imv_call).visibility = View.VISIBLE
                } else {
                    subInflatedItem.findViewById<ImageView>(R.id.imv_call).visibility = View.GONE
                }
                subInflatedItem.findViewById<ImageView>(R.id.imv_call)
                    .setOnClickListener { _ ->
                        val intentDial =
                            Intent(Intent.ACTION_DIAL).apply {
                                data = Uri.parse("tel:" + it.customerPhone.trim())
                            }
                        activityRef.startActivity(intentDial)
                    }

                var latitude: Double = 0.0
                var longitude: Double = 0.0
                if (it.customerLatitude.isNotEmpty()) {
                    latitude = it.customerLatitude.trim().toDouble()
                }
                if (it.customerLongitude.isNotEmpty()) {
                    longitude = it.customerLongitude.trim().toDouble()
                }
                // The map icon is shown only when both coordinates are non-zero, so a location on
                // either zero line is also hidden.
                if (latitude != 0.0 && longitude != 0.0) {
                    subInflatedItem.findViewById<ImageView>(R.id.imv_location).visibility =
                        View.VISIBLE
                } else {
                    subInflatedItem.findViewById<ImageView>(R.id.imv_location).visibility =
                        View.GONE
                }

                subInflatedItem.findViewById<ImageView>(R.id.imv_location)
                    .setOnClickListener { _ ->
                        val uri = "geo:${latitude},${longitude}?q=${latitude},${longitude}(User Location)"
                        val intentMap = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                        activityRef.startActivity(intentMap)
                    }

                // The complaint is kept on the button so its listener can read it back without
                // capturing the loop variable.
                subInflatedItem.findViewById<Button>(R.id.btn_action).tag = it

                subInflatedItem.layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )

                inflatedItem.findViewById<LinearLayout>(R.id.ll_sub_container)
                    .addView(subInflatedItem)

                subInflatedItem.findViewById<Button>(R.id.btn_action).setOnClickListener { button ->
                    val complaint: Complaint = button.tag as Complaint

                    val llSubmitComplaintVisibility =
                        viewOfLayout.findViewById<LinearLayout>(R.id.ll_submit_complaint).visibility

                    // The action button opens the single shared submit panel, selects this
                    // complaint and clears any leftover text, so an earlier draft is never sent
                    // for another complaint.
                    if (llSubmitComplaintVisibility == View.GONE) {
                        viewOfLayout.findViewById<LinearLayout>(R.id.ll_submit_complaint).visibility =
                            View.VISIBLE
                    }

                    clickedItemComplaintNo = complaint.complaintNumber

                    val editTextValue =
                        viewOfLayout.findViewById<LinearLayout>(R.id.ll_submit_complaint)
                            .findViewById<EditText>(R.id.ed_complaint_action_text)
                            .text
                    if (editTextValue.isNotEmpty()) {
                        viewOfLayout.findViewById<LinearLayout>(R.id.ll_submit_complaint)
                            .findViewById<EditText>(R.id.ed_complaint_action_text).text.clear()
                    }
                }

                // The cancel and submit buttons belong to the one shared panel, so these listeners
                // are set again for every row and the last one set is the one that runs; each
                // reads only fragment fields, so every copy behaves the same.
                viewOfLayout.findViewById<LinearLayout>(R.id.ll_submit_complaint)
                    .findViewById<Button>(R.id.btn_cancel).setOnClickListener { _ ->
                        clickedItemComplaintNo = 0
                        viewOfLayout.findViewById<LinearLayout>(R.id.ll_submit_complaint).visibility =
                            View.GONE

                        viewOfLayout.findViewById<LinearLayout>(R.id.ll_submit_complaint)
                            .findViewById<EditText>(R.id.ed_complaint_action_text).text.clear()
                    }

                viewOfLayout.findViewById<LinearLayout>(R.id.ll_submit_complaint)
                    .findViewById<Button>(R.id.btn_submit).setOnClickListener { _ ->
                        val pakistanDateTime = AppUtils.pakistanDateTime
                        val complaintActionDate = AppUtils.getDate(pakistanDateTime)
                        val complaintActionTime = AppUtils.getTime(pakistanDateTime)

                        // The date and time are joined with a space when both are non-blank;
                        // otherwise an empty string is sent as the action date.
                        var complaintActionFinalDateTime: String =
                            if (!complaintActionDate.isNullOrBlank() && !complaintActionTime.isNullOrBlank()) {
                                "$complaintActionDate $complaintActionTime"
                            } else {
                                ""
                            }

                        val editTextComplaintComments =
                            viewOfLayout.findViewById<LinearLayout>(R.id.ll_submit_complaint)
                                .findViewById<EditText>(R.id.ed_complaint_action_text)

                        // Empty text is rejected with a toast and the panel stays open; otherwise
                        // the request starts and the panel is hidden at once, before any reply
                        // arrives.
                        if (editTextComplaintComments.text.isNotEmpty()) {

                            val enteredComplaintActionTxt: String =
                                editTextComplaintComments.text.toString()

                            submitComplaintCall(
                                employeeCode,
                                complaintActionFinalDateTime,
                                enteredComplaintActionTxt,
                                clickedItemComplaintNo.toString()
                            )

                            viewOfLayout.findViewById<LinearLayout>(R.id.ll_submit_complaint).visibility =
                                View.GONE
                        } else {
                            showToast(
                                activityRef,
                                "Empty action cannot be submitted, Please enter text to submit..."
                            )
                        }
                    }
            }
        }
    }

    /**
     * The request runs on the io scheduler and is handled on the main thread, in the same way as
     * the list fetch; a success reloads the whole list so the change shows up.
     */
    private fun submitComplaintCall(
        employeeCode: Long,
        complaintActionFinalDateTime: String,
        enteredComplaintActionTxt: String,
        clickedItemComplaintNo: String
    ) {
        showProgressDialog(activityRef, null, "Loading", getString(R.string.please_wait))
        // The employee code is put as a number, while the complaint number arrives already
        // converted to a string, so it is sent as a JSON string.
        val jsonObject: JSONObject = JSONObject().apply {
            put("employeeCode", employeeCode)
            put("complaintActionDate", complaintActionFinalDateTime)
            put("actionComments", enteredComplaintActionTxt)
            put("complaintNumber", clickedItemComplaintNo)
        }

        val disposable = complaintManagementAPI.submitAction(
            "bearer $authorizedToken",
            jsonObject.toString()
        )
            .subscribeOn((Schedulers.io()))
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                if (response.isSuccessful) {
                    hideProgressDialog()
                    val postResponse = response.body()
                    if (postResponse != null) {
                        // A positive count counts as success; zero shows a failure toast, and a
                        // null body only closes the progress dialog.
                        if (postResponse.count > 0) {
                            showToast(activityRef, "Your action has been submitted")
                            getComplaintsList()
                        } else {
                            showToast(
                                activityRef,
                                "There is some problem while submitting your action"
                            )
                        }
                    }
                } else if (response.code() == API_401_UNAUTHORIZED) {
                    hideProgressDialog()
                    AppUtils.moveToLoginActivity(activityRef)
                } else {
                    val errorMessage = ErrorUtils.parseError(response).message()
                    hideProgressDialog(activityRef, getString(R.string.complaints), errorMessage!!, false, SweetAlertDialog.ERROR_TYPE)
                    showSnackBar(viewOfLayout, errorMessage)
                }
            }, { error ->
                if (error is UnknownHostException) {
                    val errorMessage = getString(R.string.please_connect_with_internet)
                    hideProgressDialog(activityRef, "Error", errorMessage, false, SweetAlertDialog.ERROR_TYPE)
                } else {
                    val errorMessage = getString(R.string.please_try_later)
                    hideProgressDialog(activityRef, "Error", errorMessage, false, SweetAlertDialog.ERROR_TYPE)
                }
            })
        subscribe(disposable)
    }

}
