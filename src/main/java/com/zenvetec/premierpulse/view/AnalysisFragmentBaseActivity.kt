/*
 * Hosts one analysis screen in a single fragment container, chosen from the extras of the intent
 * that started it. onCreate inflates and scales the layout, sets up the toolbar and a bearer
 * token, copies the extras into fields, then branches on analysis_type and sr_option to one of the
 * open or launch methods. Each of those methods sets the toolbar title and the toolbar controls it
 * needs, builds its fragment through newInstance, and replaces whatever the container holds. The
 * fragment's tag is the same string as the title. The launch methods and openMapActivity are
 * public, so code outside this class can switch the view or open the map.
 */
package com.zenvetec.premierpulse.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.CustomerWise
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.view.booking_analysis.MapsActivity
import com.zenvetec.premierpulse.view.booking_analysis.fragment.BusinessPartnerFragment
import com.zenvetec.premierpulse.view.booking_analysis.fragment.CustomerWiseFragment
import com.zenvetec.premierpulse.view.complainsmanagement.fragments.CMSReportTeamActionFragment
import com.zenvetec.premierpulse.view.execution_analysis.fragments.CompanyAnalysisFragment
import com.zenvetec.premierpulse.view.execution_analysis.fragments.CompanyCustomerAnalysisFragment
import com.zenvetec.premierpulse.view.execution_analysis.fragments.CustomerAnalysisFragment
import com.zenvetec.premierpulse.view.execution_analysis.fragments.CustomerCompanyFragment
import com.zenvetec.premierpulse.view.execution_analysis.fragments.ItemHierarchyFragment
import com.zenvetec.premierpulse.view.survey_reporting.fragment.SurveyReportDetailFragment

import java.util.ArrayList

class AnalysisFragmentBaseActivity : BaseActivity() {
    private var activityView: View? = null
    /**
     * Dispatch key read from the analysis_type extra; it stays empty when the intent has no
     * extras, and then no fragment is loaded.
     */
    var analysisType = ""
    var employeeCode: Long = 0
    var selectionType = ""
    /**
     * Assigned in onCreate; every open and launch method reads it, so calling one before onCreate
     * throws UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar
    var startDate = ""
    var endDate = ""
    var filterCompanyCodes = ""
    var token = ""
    /**
     * Read in every case, but only the cms_team_action_analysis branch passes it on.
     */
    var complaintStatus = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent so the whole tree can be scaled before it is attached as the
        // content view.
        val view = layoutInflater.inflate(R.layout.activity_fragment_frame, null)
        ScalingView(this).scaleRootView(view)
        setContentView(view)
        activityView = view
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Select-all and filter stay hidden on every analysis view. Visibility changes made by
        // later methods are never undone here, so a control shown by one view stays shown after
        // another view replaces it.
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_filter).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_back).setOnClickListener {
            finish()
        }
        // The !! turns a null preference result into a NullPointerException; the stored value is
        // prefixed to form the authorization string.
        val storedToken = AppPreferences.getString("token", "")!!
        token = "bearer $storedToken"

        // Without extras, onCreate ends here and the container stays empty.
        val bundle = intent.extras
        if (bundle != null) {
            // Every string extra is dereferenced with !!, even ones the chosen branch ignores; for
            // example, a booking_analysis intent without complaint_status throws a
            // NullPointerException. getLong falls back to 0 when sr_emp_code is missing.
            analysisType = bundle.getString("analysis_type")!!
            employeeCode = bundle.getLong("sr_emp_code")
            selectionType = bundle.getString("sr_option")!!
            startDate = bundle.getString("start_date")!!
            endDate = bundle.getString("end_date")!!
            filterCompanyCodes = bundle.getString("filter_company_codes")!!
            complaintStatus = bundle.getString("complaint_status")!!

            // For example, booking_analysis with customer_wise opens CustomerWiseFragment, and
            // booking_analysis with any other sr_option opens BusinessPartnerFragment.
            if (analysisType == "booking_analysis") {
                if (selectionType == "customer_wise") {
                    openCustomerWiseFragment(employeeCode, selectionType, startDate, endDate, filterCompanyCodes)
                } else {
                    openBusinessPartnerFragment(employeeCode, selectionType, startDate, endDate, filterCompanyCodes)
                }
            } else if (analysisType == "execution_analysis") {
                if (selectionType == "customer_wise") {
                    launchCustomerAnalysisFragment(employeeCode, startDate, endDate, filterCompanyCodes)
                } else if (selectionType == "business_partner_wise") {
                    launchCompanyAnalysisFragment(employeeCode, startDate, endDate, filterCompanyCodes)
                } else {
                    // Any sr_option other than the two named ones lands here. It passes -1 as the
                    // customer code, uses the filter codes as the company code, and passes the
                    // fixed option "item_wise".
                    launchItemsHierarchyFragment(employeeCode, startDate, endDate, -1, filterCompanyCodes, "item_wise", filterCompanyCodes)
                }
            } else if (analysisType == "survey_report_analysis") {
                openSurveyReportDetailFragment(employeeCode, startDate, endDate)
            } else if (analysisType == "cms_team_action_analysis") {
                // An analysis_type matching none of the four strings loads nothing.
                openCMSReportTeamActionFragment(employeeCode, startDate, endDate, complaintStatus)
            }
        }
    }

    /**
     * Shows sort_by and swaps in the customer analysis. commit() is asynchronous and throws
     * IllegalStateException if it is called after the activity has saved its state.
     */
    fun launchCustomerAnalysisFragment(empCode: Long, startDate: String, endDate: String, filterCompanyCodes: String) {
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.loading_customer_analysis)
        toolbar.findViewById<TextView>(R.id.sort_by).visibility = View.VISIBLE

        val customerAnalysisFragment = CustomerAnalysisFragment.newInstance(empCode, startDate, endDate, filterCompanyCodes)

        val fm = supportFragmentManager

        val transaction = fm.beginTransaction()

        transaction.replace(R.id.fragment_container, customerAnalysisFragment, getString(R.string.loading_customer_analysis))

        transaction.commit()
    }

    /**
     * Not reached from onCreate's dispatch; it takes a customer code so it can open a single
     * customer's company breakdown.
     */
    fun launchCustomerCompanyAnalysisFragment(empCode: Long, startDate: String, endDate: String, customerCode: Long, filterCompanyCodes: String) {
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.loading_customer_company_analysis)
        toolbar.findViewById<TextView>(R.id.sort_by).visibility = View.VISIBLE

        val customerCompanyFragment = CustomerCompanyFragment.newInstance(empCode, startDate, endDate, customerCode, filterCompanyCodes)

        val fm = supportFragmentManager

        val transaction = fm.beginTransaction()

        transaction.replace(R.id.fragment_container, customerCompanyFragment, getString(R.string.loading_customer_company_analysis))

        transaction.commit()
    }

    /**
     * Opened by onCreate for execution_analysis with business_partner_wise.
     */
    fun launchCompanyAnalysisFragment(empCode: Long, startDate: String, endDate: String, filterCompanyCodes: String) {
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.loading_company_analysis)
        toolbar.findViewById<TextView>(R.id.sort_by).visibility = View.VISIBLE

        val companyAnalysisFragment = CompanyAnalysisFragment.newInstance(empCode, startDate, endDate, filterCompanyCodes)

        val fm = supportFragmentManager

        val transaction = fm.beginTransaction()

        transaction.replace(R.id.fragment_container, companyAnalysisFragment, getString(R.string.loading_company_analysis))

        transaction.commit()
    }

    /**
     * Unlike the customer drill-down, the company code here is a String, matching how
     * filterCompanyCodes is carried.
     */
    fun launchCompanyCustomerAnalysisFragment(empCode: Long, startDate: String, endDate: String, companyCode: String, filterCompanyCodes: String) {
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.loading_company_customer_analysis)
        toolbar.findViewById<TextView>(R.id.sort_by).visibility = View.VISIBLE

        val companyCustomerAnalysisFragment = CompanyCustomerAnalysisFragment.newInstance(empCode, startDate, endDate, companyCode, filterCompanyCodes)

        val fm = supportFragmentManager

        val transaction = fm.beginTransaction()

        transaction.replace(R.id.fragment_container, companyCustomerAnalysisFragment, getString(R.string.loading_company_customer_analysis))

        transaction.commit()
    }

    /**
     * The arguments go to newInstance in the same order. From onCreate, customerCode is -1 and
     * companyCode equals filterCompanyCodes.
     */
    fun launchItemsHierarchyFragment(empCode: Long, startDate: String, endDate: String, customerCode: Long, companyCode: String, srOptionType: String, filterCompanyCodes: String) {
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.loading_item_hierarchy_analysis)
        toolbar.findViewById<TextView>(R.id.sort_by).visibility = View.VISIBLE

        val itemHierarchyFragment = ItemHierarchyFragment.newInstance(empCode, startDate, endDate, customerCode, companyCode, srOptionType, filterCompanyCodes)

        val fm = supportFragmentManager

        val transaction = fm.beginTransaction()

        transaction.replace(R.id.fragment_container, itemHierarchyFragment, getString(R.string.loading_item_hierarchy_analysis))

        transaction.commit()
    }

    /**
     * userName carries the employee code from onCreate. This view is the only one that shows share
     * and show-all-markers, besides sort_by.
     */
    private fun openCustomerWiseFragment(userName: Long, srOption: String, startDate: String, endDate: String, filterCompanyCodes: String) {
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.sr_customer_wise)
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.VISIBLE
        toolbar.findViewById<TextView>(R.id.sort_by).visibility = View.VISIBLE
        toolbar.findViewById<ImageView>(R.id.imv_show_all_markers).visibility = View.VISIBLE

        val customerWiseFragment = CustomerWiseFragment.newInstance(userName, srOption, startDate, endDate, filterCompanyCodes)

        val fm = supportFragmentManager

        val transaction = fm.beginTransaction()

        transaction.replace(R.id.fragment_container, customerWiseFragment,
                getString(R.string.sr_customer_wise))

        transaction.commit()
    }

    /**
     * Shows only sort_by; the share and marker icons keep whatever visibility they already had.
     */
    private fun openBusinessPartnerFragment(userName: Long, srOption: String, startDate: String, endDate: String, filterCompanyCodes: String) {
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.sr_business_wise)
        toolbar.findViewById<TextView>(R.id.sort_by).visibility = View.VISIBLE
        val businessPartnerFragment = BusinessPartnerFragment.newInstance(userName, srOption, startDate, endDate, filterCompanyCodes)

        val fm = supportFragmentManager

        val transaction = fm.beginTransaction()

        transaction.replace(R.id.fragment_container, businessPartnerFragment,
                getString(R.string.sr_business_wise))

        transaction.commit()
    }

    /**
     * The employee code is converted to a String because this fragment's factory takes text. No
     * toolbar control is made visible for this view.
     */
    private fun openSurveyReportDetailFragment(userCode: Long, startDate: String, endDate: String) {
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.survey_report_detail)

        val surveyDetailFragment = SurveyReportDetailFragment.newInstance(userCode.toString(), startDate, endDate)

        val fm = supportFragmentManager

        val transaction = fm.beginTransaction()

        // Replace, so a recreated activity swaps the restored fragment instead of stacking a
        // second one on it.
        transaction.replace(R.id.fragment_container, surveyDetailFragment,
                getString(R.string.survey_report_detail))

        transaction.commit()
    }

    /**
     * Passes complaintStatus, which only this view uses, and makes no toolbar control visible.
     */
    private fun openCMSReportTeamActionFragment(employeeCode: Long, startDate: String, endDate: String, complaintStatus: String) {
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.team_action)
        val teamActionFragment = CMSReportTeamActionFragment.newInstance(employeeCode, startDate, endDate, complaintStatus)

        val fm = supportFragmentManager

        val transaction = fm.beginTransaction()

        // Replace, like the survey view, so a recreated activity holds one team action fragment.
        transaction.replace(R.id.fragment_container, teamActionFragment,
                getString(R.string.team_action))

        transaction.commit()
    }

    /**
     * Sends one customer's booked location to MapsActivity under the key customer_booked_location.
     */
    fun openMapActivity(customerObj: CustomerWise) {
        val intent = Intent(this, MapsActivity::class.java)
        intent.putExtra("customer_booked_location", customerObj)
        startActivity(intent)
    }

    /**
     * Sends every location together with a list type. putParcelableArrayListExtra needs
     * CustomerWise to be Parcelable, which the compiler enforces.
     */
    fun openMapActivity(list: ArrayList<CustomerWise>, listType: String) {
        val intent = Intent(this, MapsActivity::class.java)
        intent.putExtra("list_type", listType)
        intent.putParcelableArrayListExtra("all_locations", list)
        startActivity(intent)
    }
}
