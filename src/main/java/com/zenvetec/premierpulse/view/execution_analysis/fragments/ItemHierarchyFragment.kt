/*
 * Loads one network snapshot of a company, division, category, brand and item hierarchy for an
 * employee's date range and lets the user drill down through it one level at a time. On view
 * creation the fragment reads its arguments, fetches all five levels in a single call and keeps
 * them in five lists. A level dialog sets selectedItemType, and showList then filters that level
 * by the code of the row last tapped. Tapping a row reopens the dialog with that level and every
 * level above it hidden, so each step only goes deeper. The toolbar sort dialog sorts whichever
 * adapter is current, passing along the current level.
 */
package com.zenvetec.premierpulse.view.execution_analysis.fragments

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.pedant.SweetAlert.SweetAlertDialog

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.Brand
import com.zenvetec.premierpulse.data.model.Division
import com.zenvetec.premierpulse.data.model.ExecutionCategory
import com.zenvetec.premierpulse.data.model.ExecutionItem
import com.zenvetec.premierpulse.data.model.ExecutionItemCompany
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.AnalysisFragmentBaseActivity
import com.zenvetec.premierpulse.view.execution_analysis.adapter.ItemHierarchyAdapter
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.zenvetec.premierpulse.view.survey.adapter.SurveyAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.dialog_items_selection.view.*
import kotlinx.android.synthetic.main.dialog_sorting.view.*
import kotlinx.android.synthetic.main.generic_recycler_view.view.*

import java.net.UnknownHostException

/**
 * Keeps the hierarchy lists and the current level as fragment state; onAttach must run before
 * onCreateView, because every toolbar, token, dialog and navigation call goes through activityRef.
 */
class ItemHierarchyFragment : BaseFragment() {

    /**
     * Bundle keys shared by newInstance and onCreateView; each string argument is read back with
     * !!, so newInstance must always have stored it.
     */
    companion object {
        private const val argCustomerCode = "CUSTOMER CODE"
        private const val argCompanyCode = "COMPANY CODE"
        private const val argEMPCode = "sr_emp_code"
        private const val argStartDate = "start_date"
        private const val argEndDate = "end_date"
        private const val argSrOptionType = "sr_option"
        private const val argFilterCompanyCodes = "filter_company_codes"

        /**
         * Creates a new instance of this fragment with the given arguments.
         */
        fun newInstance(empCode: Long, startDate: String, endDate: String,
                        customerCode: Long, companyCode: String, optionType: String, filterCompanyCodes: String): ItemHierarchyFragment {
            // All seven values go through the arguments Bundle, so the framework can recreate the
            // fragment with the same values.
            val fragment = ItemHierarchyFragment()
            val args = Bundle()
            args.putLong(argEMPCode, empCode)
            args.putString(argStartDate, startDate)
            args.putString(argEndDate, endDate)
            args.putLong(argCustomerCode, customerCode)
            args.putString(argCompanyCode, companyCode)
            args.putString(argSrOptionType, optionType)
            args.putString(argFilterCompanyCodes, filterCompanyCodes)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Taken from App when the fragment is constructed; getItemHierarchyAnalysis is its only user
     * here.
     */
    var executionAnalysisAPI = App.injectExecutionAPI()
    private lateinit var activityRef: AnalysisFragmentBaseActivity
    /**
     * These fields hold their defaults until onCreateView copies the arguments in; onBack and the
     * load call read them afterwards.
     */
    private var empCode: Long = 0
    private var startDate: String = ""
    private var endDate: String = ""
    var customerCode: Long = 0
    var companyCode: String = ""
    var srOptionType: String = ""

    private var filterCompanyCodes: String = ""

    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var viewOfLayout: View

    /**
     * Current level shown in the list: "" until the first Done, then one of COMPANY, DIVISION,
     * CATEGORY, BRAND or ITEM; showList, the row click check and both sort calls all read it.
     */
    private var selectedItemType = ""

    private lateinit var surveyAdapter: SurveyAdapter

    /**
     * Replaced wholesale by each successful load; showList only reads these lists and builds
     * filtered copies from them.
     */
    private var companiesList = ArrayList<ExecutionItemCompany>()
    private var divisionList = ArrayList<Division>()
    private var categoryList = ArrayList<ExecutionCategory>()
    private var brandList = ArrayList<Brand>()
    private var itemsList = ArrayList<ExecutionItem>()

    /**
     * Null until the first setUpAdapter call, so the sort dialog calls it with ?.
     */
    private var itemHierarchyAdapter: ItemHierarchyAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AnalysisFragmentBaseActivity, or this cast throws when the fragment
        // attaches.
        activityRef = context as AnalysisFragmentBaseActivity
    }

    /**
     * Back navigation depends on how the analysis was opened: customer_wise returns to the
     * customer's company view with customerCode, business_partner_wise to the company's customer
     * view with companyCode, and any other option, item_wise included, uses the activity's normal
     * back handling.
     */
    private fun onBack() {
        when (srOptionType) {
            "customer_wise" -> {
                activityRef.launchCustomerCompanyAnalysisFragment(empCode, startDate, endDate, customerCode, filterCompanyCodes)
            }
            "business_partner_wise" -> {
                activityRef.launchCompanyCustomerAnalysisFragment(empCode, startDate, endDate, companyCode, filterCompanyCodes)
            }
            else -> {
                activityRef.onBackPressed()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The root view is kept so that setUpAdapter and the snackbar can reach the recycler view
        // after this method returns.
        val rootView = inflater.inflate(R.layout.generic_recycler_view, container, false)
        viewOfLayout = rootView

        linearLayoutManager = LinearLayoutManager(activityRef)
        rootView.recycler_view.layoutManager = linearLayoutManager

        // The back and sort controls belong to the activity's toolbar, so each new view of this
        // fragment installs its own click listeners on them.
        val imvBack = activityRef.toolbar.findViewById<ImageView>(R.id.imv_back)
        imvBack.setOnClickListener {
            onBack()
        }

        val sortBy = activityRef.toolbar.findViewById<TextView>(R.id.sort_by)
        sortBy.setOnClickListener {
            showSortByDialog()
        }

        // Without arguments nothing is loaded, the fields keep their defaults and the list stays
        // empty.
        if (arguments != null) {
            empCode = arguments!!.getLong(argEMPCode)
            startDate = arguments!!.getString(argStartDate)!!
            endDate = arguments!!.getString(argEndDate)!!
            customerCode = arguments!!.getLong(argCustomerCode)
            companyCode = arguments!!.getString(argCompanyCode)!!
            srOptionType = arguments!!.getString(argSrOptionType)!!
            filterCompanyCodes = arguments!!.getString(argFilterCompanyCodes)!!

            // item_wise sends a null customer code, so the request is not narrowed to a customer;
            // every other option sends customerCode, which getLong returns as 0 if the key is
            // missing.
            if(srOptionType == "item_wise") {
                getItemHierarchyAnalysis(empCode, startDate, endDate, null, companyCode)
            } else {
                getItemHierarchyAnalysis(empCode, startDate, endDate, customerCode, companyCode)
            }


        }
        return rootView
    }

    /**
     * codeType and code describe the row tapped last, and both are "" for the first dialog. The
     * list for selectedItemType is filtered on the field of the matching level; any other
     * codeType, "" included, gives the whole list. For example, BRAND with codeType DIVISION and
     * code D1 keeps only brands whose divisionCode is D1. If selectedItemType matches no branch,
     * as after Done with nothing picked, no adapter is set and the old list stays.
     */
    private fun showList(codeType: String, code: String) {
        when (selectedItemType) {
            "COMPANY" -> {
                // Companies form the top level, so codeType is ignored and every company is shown.
                val anyList: MutableList<Any> = mutableListOf()
                companiesList.map {
                    anyList.add(it)
                }
                setUpAdapter(anyList)
            }
            "DIVISION" -> {
                val anyList: MutableList<Any> = mutableListOf()
                // A division can only be narrowed by its company, the one level above it.
                when(codeType) {
                    "COMPANY" -> {
                        divisionList.map {
                            if(it.companyCode == code) {
                                anyList.add(it)
                            }
                        }
                        setUpAdapter(anyList)
                    } else -> {
                        divisionList.map {
                            anyList.add(it)
                        }
                        setUpAdapter(anyList)
                    }
                }
            }
            "CATEGORY" -> {
                val anyList: MutableList<Any> = mutableListOf()
                // A category can be narrowed by its company or its division.
                when(codeType) {
                    "COMPANY" -> {
                        categoryList.map {
                            if(it.companyCode == code) {
                                anyList.add(it)
                            }
                        }
                        setUpAdapter(anyList)
                    }
                    "DIVISION" -> {
                        categoryList.map {
                            if(it.divisionCode == code) {
                                anyList.add(it)
                            }
                        }
                        setUpAdapter(anyList)
                    } else -> {
                        categoryList.map {
                            anyList.add(it)
                        }
                        setUpAdapter(anyList)
                    }
                }

            }
            "BRAND" -> {
                val anyList: MutableList<Any> = mutableListOf()
                // Brands accept a filter from any of the three levels above them.
                when(codeType) {
                    "CATEGORY" -> {
                        brandList.map {
                            if(it.categoryCode == code) {
                                anyList.add(it)
                            }
                        }
                        setUpAdapter(anyList)
                    }
                    "DIVISION" -> {
                        brandList.map {
                            if(it.divisionCode == code) {
                                anyList.add(it)
                            }
                        }
                        setUpAdapter(anyList)
                    }
                    "COMPANY" -> {
                        brandList.map {
                            if(it.companyCode == code) {
                                anyList.add(it)
                            }
                        }
                        setUpAdapter(anyList)
                    } else -> {
                        brandList.map {
                            anyList.add(it)
                        }
                        setUpAdapter(anyList)
                    }
                }

            }
            "ITEM" -> {
                val anyList: MutableList<Any> = mutableListOf()
                // Items accept a filter from any of the four levels above them; an ITEM codeType
                // never arrives here, because tapping an item opens no dialog.
                when(codeType) {
                    "BRAND" -> {
                        itemsList.map {
                            if(it.brandCode == code) {
                                anyList.add(it)
                            }
                        }
                        setUpAdapter(anyList)
                    }
                    "CATEGORY" -> {
                        itemsList.map {
                            if(it.categoryCode == code) {
                                anyList.add(it)
                            }
                        }
                        setUpAdapter(anyList)
                    }
                    "DIVISION" -> {
                        itemsList.map {
                            if(it.divisionCode == code) {
                                anyList.add(it)
                            }
                        }
                        setUpAdapter(anyList)
                    }
                    "COMPANY" -> {
                        itemsList.map {
                            if(it.companyCode == code) {
                                anyList.add(it)
                            }
                        }
                        setUpAdapter(anyList)
                    } else -> {
                        itemsList.map {
                            anyList.add(it)
                        }
                        setUpAdapter(anyList)
                    }
                }
            }
        }

    }

    /**
     * Builds a fresh adapter for each list, so any sort applied earlier is lost when the level
     * changes. Its row click finds the row's level and code from the row's runtime type and opens
     * the level dialog. For example, tapping division X in a DIVISION list hides the company and
     * division choices, and picking BRAND then shows the brands whose divisionCode is X.
     */
    private fun setUpAdapter(anyList: MutableList<Any>) {
        val iClickListener = object : IClickListener {
            override fun onItemClick(pos: Int, view1: View) {
                // The listener reads the field, which by then holds the adapter this listener was
                // built with, so pos indexes that adapter's rows.
                val item = itemHierarchyAdapter!!.getItemAt(pos)
                // A row of none of the five types leaves both values "", so the next showList
                // returns the full list for the chosen level.
                var codeType = ""
                var code = ""
                when(item) {
                    is ExecutionItemCompany -> {
                        codeType = "COMPANY"
                        code = item.companyCode
                    }
                    is Division -> {
                        codeType = "DIVISION"
                        code = item.divisionCode
                    }
                    is ExecutionCategory -> {
                        codeType = "CATEGORY"
                        code = item.categoryCode
                    }
                    is Brand -> {
                        codeType = "BRAND"
                        code = item.brandCode
                    }
                    is ExecutionItem -> {
                        codeType = "ITEM"
                        code = item.itemCode
                    }
                }

                // Items are the lowest level, so there is nothing to drill into
                if(selectedItemType != "ITEM") {
                    showItemSelectionDialog(selectedItemType,codeType,code)
                }

            }

            override fun onCheckBoxClick(isChecked: Boolean, count: Int) {

            }
        }
        // The new adapter replaces the old one in both the field and the recycler view.
        itemHierarchyAdapter = ItemHierarchyAdapter(anyList, activityRef, iClickListener)
        viewOfLayout.recycler_view.adapter = itemHierarchyAdapter
    }

    /**
     * Shows a progress dialog, runs the request on the io scheduler and handles the result on the
     * main thread. Success replaces the five lists and opens the first level dialog. A 401 sends
     * the user to login, any other status shows the parsed server message, and a thrown error
     * shows a connection or retry message.
     */
    private fun getItemHierarchyAnalysis(empCode: Long, startDate: String, endDate: String, customerCode: Long?, companyCode: String?) {
        showProgressDialog(activityRef, null, "Loading", getString(R.string.loading_item_hierarchy_analysis))

        subscribe(executionAnalysisAPI.getItemsHierarchyAnalysis(activityRef.token, empCode, startDate, endDate, customerCode, companyCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.isSuccessful) {
                        hideProgressDialog()
                        // A successful response must carry a body, and the casts below require
                        // each level to arrive as an ArrayList.
                        result.body()!!.let { hierarchyResponse ->
                            companiesList = hierarchyResponse.company as ArrayList<ExecutionItemCompany>
                            divisionList = hierarchyResponse.division as ArrayList<Division>
                            categoryList = hierarchyResponse.category as ArrayList<ExecutionCategory>
                            brandList = hierarchyResponse.brands as ArrayList<Brand>
                            itemsList = hierarchyResponse.items as ArrayList<ExecutionItem>

                            // An empty type hides no level choice, and an empty codeType makes
                            // showList return the chosen level unfiltered.
                            showItemSelectionDialog("","","")
                        }
                    } else {
                        result.code().let {
                            // A 401 closes the progress dialog and leaves this screen for login
                            // without showing an error.
                            if (it == 401) {
                                hideProgressDialog()
                                AppUtils.moveToLoginActivity(activityRef)
                            } else {
                                val apiResponse = ErrorUtils.parseError(result)
                                // The parsed error must carry a message; it replaces the progress
                                // dialog with an error dialog.
                                hideProgressDialog(activityRef, getString(R.string.loading_item_hierarchy_analysis), apiResponse.message()!!, false, SweetAlertDialog.ERROR_TYPE)
                            }
                        }
                    }
                }, {
                    // Only a missing host is reported as a connectivity problem; every other
                    // failure gets the generic retry text.
                    when {
                        it is UnknownHostException -> hideProgressDialog(activityRef, "Error", getString(R.string.please_connect_with_internet), false, SweetAlertDialog.ERROR_TYPE)
                        else -> hideProgressDialog(activityRef, "Error", getString(R.string.please_try_later), false, SweetAlertDialog.ERROR_TYPE)
                    }
                }))
    }

    /**
     * type is the current level. That level and every level above it are hidden, so only deeper
     * levels can be chosen. The choice lives in the local selectedType until Done copies it to
     * selectedItemType and shows the list filtered by codeType and code. Done with no choice made
     * sets selectedItemType to "", which matches no branch in showList.
     */
    fun showItemSelectionDialog(type: String, codeType: String, code: String) {
        var selectedType = ""
        val userView = LayoutInflater.from(activityRef).inflate(R.layout.dialog_items_selection, null)
        //Building dialog
        val dialog = AlertDialog.Builder(activityRef)
                .setView(userView)
                .show()

        // The dialog can only be closed through its own buttons; only Done writes selectedItemType.
        dialog.setCancelable(false)

        // For example, type CATEGORY hides company, division and category, leaving brand and item;
        // "" and any unlisted value hide nothing.
        when(type) {
            "COMPANY" -> {
                userView.tv_company.visibility = View.GONE
            }
            "DIVISION" -> {
                userView.tv_company.visibility = View.GONE
                userView.tv_division.visibility = View.GONE
            }
            "CATEGORY" -> {
                userView.tv_company.visibility = View.GONE
                userView.tv_division.visibility = View.GONE
                userView.tv_category.visibility = View.GONE
            }
            "BRAND" -> {
                userView.tv_company.visibility = View.GONE
                userView.tv_division.visibility = View.GONE
                userView.tv_category.visibility = View.GONE
                userView.tv_brand.visibility = View.GONE
            }
        }

        // Each of the five choice listeners gives the tapped choice the selected styling and
        // resets the other four, so only one choice looks selected and it always matches
        // selectedType.
        userView.tv_company.setOnClickListener {
            userView.tv_company.setTextColor(Color.parseColor("#FFFFFF"))
            userView.tv_company.setBackgroundColor(Color.parseColor("#679149"))

            userView.tv_division.setTextColor(Color.parseColor("#679149"))
            userView.tv_division.setBackgroundColor(Color.TRANSPARENT)

            userView.tv_category.setTextColor(Color.parseColor("#679149"))
            userView.tv_category.setBackgroundColor(Color.TRANSPARENT)

            userView.tv_brand.setTextColor(Color.parseColor("#679149"))
            userView.tv_brand.setBackgroundColor(Color.TRANSPARENT)

            userView.tv_item.setTextColor(Color.parseColor("#679149"))
            userView.tv_item.setBackgroundColor(Color.TRANSPARENT)

            selectedType = "COMPANY"
        }

        // Same pattern as the company choice, recording DIVISION.
        userView.tv_division.setOnClickListener {
            userView.tv_division.setTextColor(Color.parseColor("#FFFFFF"))
            userView.tv_division.setBackgroundColor(Color.parseColor("#679149"))

            userView.tv_company.setTextColor(Color.parseColor("#679149"))
            userView.tv_company.setBackgroundColor(Color.TRANSPARENT)

            userView.tv_category.setTextColor(Color.parseColor("#679149"))
            userView.tv_category.setBackgroundColor(Color.TRANSPARENT)

            userView.tv_brand.setTextColor(Color.parseColor("#679149"))
            userView.tv_brand.setBackgroundColor(Color.TRANSPARENT)

            userView.tv_item.setTextColor(Color.parseColor("#679149"))
            userView.tv_item.setBackgroundColor(Color.TRANSPARENT)

            selectedType = "DIVISION"
        }

        // Same pattern, recording CATEGORY.
        userView.tv_category.setOnClickListener {
            userView.tv_category.setTextColor(Color.parseColor("#FFFFFF"))
            userView.tv_category.setBackgroundColor(Color.parseColor("#679149"))

            userView.tv_company.setTextColor(Color.parseColor("#679149"))
            userView.tv_company.setBackgroundColor(Color.TRANSPARENT)

            userView.tv_division.setTextColor(Color.parseColor("#679149"))
            userView.tv_division.setBackgroundColor(Color.TRANSPARENT)

            userView.tv_brand.setTextColor(Color.parseColor("#679149"))
            userView.tv_brand.setBackgroundColor(Color.TRANSPARENT)

            userView.tv_item.setTextColor(Color.parseColor("#679149"))
            userView.tv_item.setBackgroundColor(Color.TRANSPARENT)

            selectedType = "CATEGORY"
        }

        // Same pattern, recording BRAND.
        userView.tv_brand.setOnClickListener {
            userView.tv_brand.setTextColor(Color.parseColor("#FFFFFF"))
            userView.tv_brand.setBackgroundColor(Color.parseColor("#679149"))

            userView.tv_company.setTextColor(Color.parseColor("#679149"))
            userView.tv_company.setBackgroundColor(Color.TRANSPARENT)

            userView.tv_division.setTextColor(Color.parseColor("#679149"))
            userView.tv_division.setBackgroundColor(Color.TRANSPARENT)

            userView.tv_category.setTextColor(Color.parseColor("#679149"))
            userView.tv_category.setBackgroundColor(Color.TRANSPARENT)

            userView.tv_item.setTextColor(Color.parseColor("#679149"))
            userView.tv_item.setBackgroundColor(Color.TRANSPARENT)

            selectedType = "BRAND"
        }

        // Same pattern, recording ITEM, the level whose rows open no further dialog.
        userView.tv_item.setOnClickListener {
            userView.tv_item.setTextColor(Color.parseColor("#FFFFFF"))
            userView.tv_item.setBackgroundColor(Color.parseColor("#679149"))

            userView.tv_company.setTextColor(Color.parseColor("#679149"))
            userView.tv_company.setBackgroundColor(Color.TRANSPARENT)

            userView.tv_division.setTextColor(Color.parseColor("#679149"))
            userView.tv_division.setBackgroundColor(Color.TRANSPARENT)

            userView.tv_category.setTextColor(Color.parseColor("#679149"))
            userView.tv_category.setBackgroundColor(Color.TRANSPARENT)

            userView.tv_brand.setTextColor(Color.parseColor("#679149"))
            userView.tv_brand.setBackgroundColor(Color.TRANSPARENT)

            selectedType = "ITEM"
        }

        // selectedItemType has to be set before showList runs, because showList picks its branch
        // from that field.
        userView.btn_dialog_done.setOnClickListener {
            selectedItemType = selectedType
            showList(codeType,code)
            dialog.dismiss()
        }

        userView.btn_dialog_cancel.setOnClickListener {
            // Cancel keeps selectedItemType, so the list on screen stays at its level for sorting
            // and later clicks.
            dialog.dismiss()
        }
    }

    /**
     * The sort field and the order are held in locals shared by the spinner and radio listeners.
     * Done joins them into one string and matches it exactly against four combinations. A
     * successful match sorts the current adapter in place using selectedItemType.
     */
    private fun showSortByDialog() {

        val userView = LayoutInflater.from(activityRef).inflate(R.layout.dialog_sorting, null)
        //Building dialog
        val dialog = androidx.appcompat.app.AlertDialog.Builder(activityRef)
                .setView(userView)
                .setCancelable(false)
                .show()

        // The first entry is a prompt, not a sort option; the spinner listener skips it.
        val surveyTypes = mutableListOf(
                "Select Sort By ",
                "By Name",
                "By Sales Tax"
        )
        /**
         * Creating Custom Adapter with custom data
         */
        surveyAdapter = SurveyAdapter(surveyTypes, activityRef)

        userView.sortSpinner.adapter = surveyAdapter

        // Until a radio button is checked, selectedOrder stays "", so Done builds a string such as
        // "By Name " that matches no branch and the dialog closes without sorting.
        var selectedSortType = ""
        var selectedOrder = ""

        userView.sortRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radioBtnAscending -> {
                    selectedOrder = "(Ascending)"
                }
                R.id.radioBtnDescending -> {
                    selectedOrder = "(Descending)"
                }
            }
        }
        userView.sortSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val type: String = parent.getItemAtPosition(position) as String
                // trim removes the trailing space of the prompt entry, so "Select Sort By "
                // compares equal and is ignored.
                if (type.trim() != "Select Sort By") {
                    // Choosing the prompt again later does not clear an option picked earlier.
                    selectedSortType = type
                }
            }
        }

        userView.btn_dialog_sort_done.setOnClickListener {

            if (selectedSortType.isNotEmpty()) {

                // For example, "By Sales Tax" plus "(Descending)" becomes "By Sales Tax
                // (Descending)", which selects the last branch below.
                selectedSortType += " $selectedOrder"

                when (selectedSortType) {
                    "By Name (Ascending)" -> {
                        // The adapter is only created once a list has been shown; before that
                        // (the first level dialog cancelled, or Done with nothing picked) there
                        // is nothing to sort.
                        itemHierarchyAdapter?.sortName("ASCENDING", selectedItemType)
                    }
                    "By Name (Descending)" -> {
                        // Same name sort, in reverse order.
                        itemHierarchyAdapter?.sortName("DESCENDING", selectedItemType)
                    }
                    "By Sales Tax (Ascending)" -> {
                        // The sales tax sort also receives App.SALES_TAX_TYPE, along with the
                        // current level.
                        itemHierarchyAdapter?.sortSalesTax("ASCENDING", App.SALES_TAX_TYPE, selectedItemType)
                    }
                    "By Sales Tax (Descending)" -> {
                        itemHierarchyAdapter?.sortSalesTax("DESCENDING", App.SALES_TAX_TYPE, selectedItemType)
                    }
                }
                // Reached whether or not a branch matched, so an incomplete order choice simply
                // closes the dialog.
                dialog.dismiss()
            } else {
                // With no sort field chosen, the dialog stays open and only a snackbar on the list
                // view responds.
                showSnackBar(viewOfLayout, "Please select sort type to proceed")
            }
        }

        // Cancel closes the dialog and leaves the list order unchanged.
        userView.btn_dialog_sort_cancel.setOnClickListener {
            dialog.dismiss()
        }
    }
}
