package com.zenvetec.premierpulse.view.attendance.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.responses.taskmanagement.AttendanceReport
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.utils.LinearLayoutSpacingItemDecoration
import com.zenvetec.premierpulse.view.attendance.adapter.AttendanceReportAdapter
import com.zenvetec.premierpulse.view.booking_analysis.adapter.TeamHierarchyAdapter
import com.zenvetec.premierpulse.view.execution_analysis.fragments.BaseFragment
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.zenvetec.premierpulse.view.listener.IMarkedAttendanceClickListener
import com.zenvetec.premierpulse.view.navigation.MainActivity
import com.zenvetec.premierpulse.viewmodel.AttendanceViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Locale

/**
 * Attendance > Attendance Report. Lists the user's team; employees are ticked one by one or with
 * the toolbar's select-all, a date range is picked, and Done fetches their attendance report.
 * Tapping a report row's marked status lists that employee's attendance entries. While the report
 * is shown, Back returns to the team list.
 */
class AttendanceReportFragment : BaseFragment() {
    private lateinit var viewOfLayout: View
    private lateinit var activityRef: MainActivity
    private val attendanceViewModel: AttendanceViewModel = App.injectAttendanceViewModel()
    private lateinit var teamAdapter: TeamHierarchyAdapter
    private lateinit var reportAdapter: AttendanceReportAdapter
    private var token = ""
    /**
     * Number of ticked employees; Done is shown only while it is above zero.
     */
    private var selectedCount = 0
    /**
     * Picked dates as yyyy-MM-dd, so they compare correctly as strings; empty until picked.
     */
    private var startDate = ""
    private var endDate = ""
    /**
     * Non-null while a picker is open, so a second tap does not open another one.
     */
    private var datePickerDialog: DatePickerDialog? = null

    private val reportBackCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            showTeamList()
        }
    }

    companion object {
        fun newInstance() = AttendanceReportFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activityRef = context as MainActivity
        requireActivity().onBackPressedDispatcher.addCallback(this, reportBackCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewOfLayout = inflater.inflate(R.layout.fragment_attendance_report, container, false)
        token = AppPreferences.getString("token", "")!!
        // A view made again (e.g. back from another screen) starts over with no ticks or dates.
        App.isAllSelected = false
        selectedCount = 0
        startDate = ""
        endDate = ""
        reportBackCallback.isEnabled = false

        teamAdapter = TeamHierarchyAdapter(ArrayList(), activityRef, object : IClickListener {
            // A row tap toggles its checkbox, which updates the row and the count.
            override fun onItemClick(pos: Int, view: View) {
                view.findViewById<CheckBox>(R.id.checkBox).performClick()
            }

            // count >= 0 is the new total (select-all / unselect-all); -1 means one row changed.
            override fun onCheckBoxClick(isChecked: Boolean, count: Int) {
                if (count > -1) selectedCount = count
                else if (isChecked) ++selectedCount
                else {
                    --selectedCount
                    selectAllView().text = "Select All"
                    App.isAllSelected = false
                }
                doneButton().visibility = if (selectedCount > 0) View.VISIBLE else View.GONE
            }
        })
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_attendance_team).apply {
            layoutManager = LinearLayoutManager(activityRef)
            adapter = teamAdapter
        }

        reportAdapter = AttendanceReportAdapter(ArrayList(), activityRef, object : IClickListener {
            // A report row has nothing to open; its details are behind the marked status.
            override fun onItemClick(pos: Int, view: View) {}

            override fun onCheckBoxClick(isChecked: Boolean, count: Int) {}
        }, object : IMarkedAttendanceClickListener {
            override fun onMarkedClick(pos: Int, view: View) {
                showAttendanceDetails(reportAdapter.getItemAt(pos))
            }
        })
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_attendance_report).apply {
            layoutManager = LinearLayoutManager(activityRef)
            addItemDecoration(LinearLayoutSpacingItemDecoration(10))
            adapter = reportAdapter
        }

        viewOfLayout.findViewById<TextView>(R.id.tv_attendance_start_date)
            .setOnClickListener { openDatePicker("S") }
        // The end date is checked against the start date, so the start date comes first.
        viewOfLayout.findViewById<TextView>(R.id.tv_attendance_end_date).setOnClickListener {
            if (startDate.isNotEmpty()) openDatePicker("E")
            else showSnackBar(viewOfLayout, "Please select start date from calendar to proceed")
        }
        selectAllView().text = "Select All"
        selectAllView().setOnClickListener { onSelectionCheckBoxes() }
        doneButton().setOnClickListener { onDoneClick() }

        getTeam()
        return viewOfLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The toolbar outlives this screen, so its select-all must not call back into it.
        selectAllView().setOnClickListener(null)
        App.isAllSelected = false
    }

    private fun selectAllView(): TextView = activityRef.toolbar.findViewById(R.id.select_all)

    private fun doneButton(): Button = viewOfLayout.findViewById(R.id.btn_attendance_done)

    private fun showEmptyMessage(isEmpty: Boolean, messageId: Int) {
        val emptyMessage = viewOfLayout.findViewById<TextView>(R.id.tv_attendance_empty_msg)
        emptyMessage.setText(messageId)
        emptyMessage.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    private fun getTeam() {
        val employeeCode = AppPreferences.getString("employeeCode", "")!!.toLong()
        showProgressDialog(activityRef, null, "Loading", getString(R.string.please_wait))
        subscribe(
            attendanceViewModel.getTeamHierarchy(token, employeeCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        hideProgressDialog()
                        // An employee reporting to several managers is listed once.
                        val team = response.body().orEmpty().distinctBy { it.employeecode }
                        teamAdapter.refreshItems(team)
                        teamAdapter.sortByName()
                        showEmptyMessage(team.isEmpty(), R.string.attendance_report_no_team)
                    } else {
                        onResponseError(activityRef, response, getString(R.string.attendance_report))
                    }
                }, { onRequestFailed(activityRef, it) })
        )
    }

    /**
     * Toggles on App.isAllSelected like the other team screens: ticks every employee, or clears
     * every tick.
     */
    private fun onSelectionCheckBoxes() {
        if (App.isAllSelected) {
            teamAdapter.unSelectAllItems()
            App.isAllSelected = false
            selectAllView().text = "Select All"
        } else {
            teamAdapter.selectAllItems()
            App.isAllSelected = true
            selectAllView().text = "UnSelect All"
        }
    }

    private fun openDatePicker(dateType: String) {
        if (datePickerDialog == null) {
            val now = Calendar.getInstance()
            datePickerDialog = DatePickerDialog.newInstance(
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    // monthOfYear is zero-based.
                    setSelectedDate(
                        String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth),
                        dateType
                    )
                    datePickerDialog = null
                },
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
            )
            datePickerDialog!!.setOnCancelListener { datePickerDialog = null }
            datePickerDialog!!.show(activityRef.fragmentManager, "Datepickerdialog")
        }
    }

    /**
     * Rejects a date after today, a start after the end and an end before the start; equal
     * start and end dates are a one-day range.
     */
    private fun setSelectedDate(date: String, dateType: String) {
        val today = AppUtils.getDate(AppUtils.pakistanDateTime)!!
        when {
            date > today -> showSnackBar(viewOfLayout, "Date should be less than today Date")
            dateType == "S" && endDate.isNotEmpty() && date > endDate ->
                showSnackBar(viewOfLayout, "Start date should be less than End Date")
            dateType == "E" && date < startDate ->
                showSnackBar(viewOfLayout, "Start date should be less than End Date")
            dateType == "S" -> {
                startDate = date
                viewOfLayout.findViewById<TextView>(R.id.tv_attendance_start_date).text = date
            }
            else -> {
                endDate = date
                viewOfLayout.findViewById<TextView>(R.id.tv_attendance_end_date).text = date
            }
        }
    }

    private fun onDoneClick() {
        if (startDate.isEmpty() || endDate.isEmpty()) {
            showSnackBar(viewOfLayout, "Please select start and end date from calendar to proceed")
            return
        }
        // Ticked codes 101 and 205 give "101,205".
        val employeeCodes = teamAdapter.getItems().filter { it.isSelected }
            .joinToString(",") { it.employeecode.toString() }
        if (employeeCodes.isEmpty()) {
            showSnackBar(viewOfLayout, "Please select at least one employee")
            return
        }
        getAttendanceReport(employeeCodes)
    }

    private fun getAttendanceReport(employeeCodes: String) {
        showProgressDialog(activityRef, null, "Loading", getString(R.string.please_wait))
        subscribe(
            attendanceViewModel.getAttendanceReport(token, employeeCodes, startDate, endDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        hideProgressDialog()
                        showReport(response.body().orEmpty())
                    } else {
                        onResponseError(activityRef, response, getString(R.string.attendance_report))
                    }
                }, { onRequestFailed(activityRef, it) })
        )
    }

    private fun showReport(reportList: List<AttendanceReport>) {
        reportAdapter.refreshItems(reportList)
        reportAdapter.notifyDataSetChanged()
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_attendance_team).visibility = View.GONE
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_attendance_report).visibility = View.VISIBLE
        doneButton().visibility = View.GONE
        selectAllView().visibility = View.GONE
        showEmptyMessage(reportList.isEmpty(), R.string.attendance_report_no_records)
        reportBackCallback.isEnabled = true
    }

    /**
     * Back from the report: the team list comes back with its ticks as they were.
     */
    private fun showTeamList() {
        reportBackCallback.isEnabled = false
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_attendance_report).visibility = View.GONE
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_attendance_team).visibility = View.VISIBLE
        doneButton().visibility = if (selectedCount > 0) View.VISIBLE else View.GONE
        selectAllView().visibility = View.VISIBLE
        showEmptyMessage(teamAdapter.itemCount == 0, R.string.attendance_report_no_team)
    }

    /**
     * One line per recorded attendance: date and time, then where it was marked.
     */
    private fun showAttendanceDetails(report: AttendanceReport) {
        val details = report.attendanceDetails.orEmpty()
        if (details.isEmpty()) {
            showSnackBar(viewOfLayout, "No attendance details for ${report.employeeName}")
            return
        }
        val rows = details.map { "${it.attendanceDate}  ${it.attendanceTime}\n${it.location}" }
        AlertDialog.Builder(activityRef)
            .setTitle(report.employeeName)
            .setItems(rows.toTypedArray(), null)
            .setPositiveButton(getString(R.string.dialog_ok), null)
            .show()
    }
}
