/*
 * Builds a survey report screen for one user code and date range. onCreateView reads the token and
 * the three arguments, then requests that user's customers through the view model and fills a
 * RecyclerView with them. Tapping a customer row expands it into one row per survey date. Tapping
 * a date requests that shop's feedback and draws its questions and answers into the rl_preview
 * overlay. The token and userCode are stored as fields by onCreateView and reused by both
 * requests, and onAttach must run first because every step uses activityRef as its context.
 */
package com.zenvetec.premierpulse.view.survey_reporting.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.SurveyCustomer
import com.zenvetec.premierpulse.data.model.SurveyDate
import com.zenvetec.premierpulse.data.model.SurveyQuestionsAns
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.utils.LinearLayoutSpacingItemDecoration
import com.zenvetec.premierpulse.view.AnalysisFragmentBaseActivity
import com.zenvetec.premierpulse.view.execution_analysis.fragments.BaseFragment
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.zenvetec.premierpulse.view.survey_reporting.adapter.SurveyReportDetailAdapter
import com.zenvetec.premierpulse.viewmodel.SurveyReportingViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.HttpURLConnection
import java.net.UnknownHostException

/**
 * Create instances through newInstance so the arguments bundle holds all three keys that
 * onCreateView dereferences with !!.
 */
class SurveyReportDetailFragment : BaseFragment() {

    /**
     * Assigned in onAttach and used as the context for the layout manager, adapter, inflaters and
     * dialogs, and for the host toolbar.
     */
    private lateinit var activityRef: AnalysisFragmentBaseActivity
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Filled in the init block, so it is ready before onAttach or onCreateView run.
     */
    private val surveyReportingViewModel: SurveyReportingViewModel

    /**
     * Nullable, but created in onCreateView before any click or response can reach the !!
     * dereferences in the item listener and showCustomersList.
     */
    private var surveyReportAdapter: SurveyReportDetailAdapter? = null

    private lateinit var viewOfLayout: View

    /**
     * The three fields stay empty when there are no arguments, and then the check in onCreateView
     * skips the customer request; userCode must hold a decimal number, since both requests call
     * toLong on it, which throws NumberFormatException otherwise.
     */
    private var userCode: String =""
    private var startDate :String=""
    private var endDate : String=""

    /**
     * Stays empty when no token is stored; both requests pass it as read.
     */
    private var authorizedToken: String = ""


    init {
        surveyReportingViewModel = App.injectSurveyReportingViewModel()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The cast throws ClassCastException if the host is any other activity type.
        activityRef = context as AnalysisFragmentBaseActivity
    }


    /**
     * Back works in two steps: the first press only closes an open feedback preview, and only a
     * press with the preview hidden reaches the activity.
     */
    private fun onBack() {
        if (viewOfLayout.findViewById<RelativeLayout>(R.id.rl_preview).visibility == View.VISIBLE) {
            viewOfLayout.findViewById<RelativeLayout>(R.id.rl_preview).visibility = View.GONE

        } else {
            activityRef.onBackPressed()

        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        viewOfLayout = inflater.inflate(R.layout.activity_survey_report_detail, container, false)

        // The host toolbar's back icon is rebound each time this view is created, so that it
        // follows the preview-first rule in onBack.
        activityRef.toolbar.findViewById<ImageView>(R.id.imv_back).setOnClickListener {
            onBack()
        }
        /*initialize layout manager*/
        linearLayoutManager = LinearLayoutManager(activityRef)

        viewOfLayout.findViewById<RecyclerView>(R.id.rv_customers_list).layoutManager =
            linearLayoutManager
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_customers_list)
            .addItemDecoration(LinearLayoutSpacingItemDecoration(10))

        // The adapter starts with an empty list; showCustomersList swaps in the fetched customers
        // later.
        surveyReportAdapter = getCustomersListAdapter()

        viewOfLayout.findViewById<RecyclerView>(R.id.rv_customers_list).adapter =
            surveyReportAdapter



        // The stored token is copied only when non-empty, so authorizedToken keeps its empty
        // default otherwise.
        if (AppPreferences.getString("token", "")!!.isNotEmpty()) {
            authorizedToken = AppPreferences.getString("token", "")!!
        }

        if (arguments != null) {
            // Each key must be present, because getString returning null would fail at !!;
            // newInstance always writes all three.
            userCode = arguments!!.getString(ARG_USER_CODE)!!
            startDate = arguments!!.getString(ARG_START_DATE)!!
            endDate = arguments!!.getString(ARG_END_DATE)!!
        }

        // The customer request starts only when all three values are non-empty.
        if (userCode.isNotEmpty() && startDate.isNotEmpty() && endDate.isNotEmpty()) {
            getCustomerList(userCode,startDate,endDate)
        }

        // The close icon hides the preview directly, as the first back press does.
        viewOfLayout.findViewById<ImageView>(R.id.imv_close_preview).setOnClickListener {
            viewOfLayout.findViewById<RelativeLayout>(R.id.rl_preview).visibility = View.GONE
        }


        return viewOfLayout

    }

    companion object {
        private const val ARG_USER_CODE = "user_code"
        private const val ARG_START_DATE = "start_date"
        private const val ARG_END_DATE = "end_date"

        /**
         * Packs the three values into the arguments bundle, which onCreateView reads back.
         */
        fun newInstance(userCode: String, startDate: String, endDate: String): SurveyReportDetailFragment {
            val fragment = SurveyReportDetailFragment()
            val args = Bundle()
            args.putString(ARG_USER_CODE, userCode)
            args.putString(ARG_START_DATE, startDate)
            args.putString(ARG_END_DATE, endDate)
            fragment.arguments = args
            return fragment
        }

    }


    /*Customer List Adapter*/
    private fun getCustomersListAdapter(): SurveyReportDetailAdapter {
        // The listener handles row taps; pos is looked up in the adapter's current list.
        return SurveyReportDetailAdapter(
            ArrayList(),
            activityRef,
            object :
                IClickListener {
                override fun onItemClick(pos: Int, view: View) {
                    /*show the survey dates of the clicked customer*/
                    view.findViewById<LinearLayout>(R.id.ll_survey_date_view).visibility = View.VISIBLE
                    // The date container is cleared before refilling, so tapping a customer with 3
                    // dates twice still shows 3 date rows, not 6.
                    view.findViewById<LinearLayout>(R.id.ll_parent_container).removeAllViews()

                    inflateSurveyDatesView(view, surveyReportAdapter!!.getItemAt(pos))


                }

                override fun onCheckBoxClick(isChecked: Boolean, count: Int) {

                }

            })

    }


    private fun getCustomerList(userCode: String, startDate: String, endDate: String) {

        showProgressDialog(activityRef, null, "Loading", getString(R.string.please_wait))

        // The request runs on the io scheduler and its result comes back on the main thread, so
        // the callbacks can touch views.
        subscribe(
            surveyReportingViewModel
                .getSurveyCustomersList(authorizedToken, userCode.toLong(), startDate, endDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->

                    if (response != null) {
                        // A progress dialog is open at this point, so each branch below closes it
                        // in some form.
                        if (response.isSuccessful) {
                            /*customers list received*/
                            hideProgressDialog()

                            // A successful response is expected to carry a body, because !! fails
                            // on null.
                            val list: MutableList<SurveyCustomer> = response.body()!!.toMutableList()

                            if (list.isNotEmpty())
                                showCustomersList(list)
                            else {
                                showSnackBar(viewOfLayout, "Customers List is empty")
                            }

                        } else {
                            /*check error code*/
                            val responseCode: Int = response.code()
                            // A 401 sends the user to login; any other error code is parsed into a
                            // message.
                            when (responseCode) {
                                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                                    //your unauthorised responseCode will be here

                                    hideProgressDialog()
                                    AppUtils.moveToLoginActivity(activityRef)


                                }
                                else -> {
                                    //your other error handled here
                                    val error = ErrorUtils.parseError(response)
                                    // The parsed error must carry a message, because !! fails on
                                    // null.
                                    val msg = error.message()
                                    hideProgressDialog(
                                        activityRef, "Survey Detail",
                                        msg!!, false, SweetAlertDialog.ERROR_TYPE
                                    )
                                    // The same message is shown twice, in the error dialog and in
                                    // a snackbar.
                                    showSnackBar(viewOfLayout, msg)

                                }
                            }
                        }
                    }
                }, { e ->
                    if (e is UnknownHostException) {
                        val message = getString(R.string.please_connect_with_internet)
                        hideProgressDialog(activityRef, "Error", message, false, SweetAlertDialog.ERROR_TYPE)
                    } else {
                        val message = getString(R.string.please_try_later)
                        hideProgressDialog(activityRef, "Error", message, false, SweetAlertDialog.ERROR_TYPE)
                    }
                })
        )

    }

    private fun showCustomersList(customersList: MutableList<SurveyCustomer>) {
        // refreshItems loads the new list, then notifyDataSetChanged redraws every row.
        surveyReportAdapter!!.refreshItems(customersList)
        surveyReportAdapter!!.notifyDataSetChanged()
    }

    /**
     * Adds one row per survey date into the tapped item's ll_parent_container; an empty date list
     * adds nothing.
     */
    private fun inflateSurveyDatesView(itemView: View, surveyCustomer: SurveyCustomer) {

        var surveyDatesList: List<SurveyDate> = surveyCustomer.surveyDates
        if (surveyDatesList.isNotEmpty()) {
            val inflater = LayoutInflater.from(activityRef)

            for (date in surveyDatesList) {
                val view = inflater.inflate(R.layout.item_survey_report_date, null, false)
                // The SurveyDate is stored on the row so its click handler can read the date back
                // from the tag.
                view.setTag(date)
                view.findViewById<TextView>(R.id.tv_survey_date).setText(date.surveyDate)
                view.findViewById<TextView>(R.id.tv_start_time).setText(date.startTime)
                view.findViewById<TextView>(R.id.tv_end_time).setText(date.endTime)

                // This hides the expanded date section of the same row; assigning it on every pass
                // leaves one listener in place.
                itemView.findViewById<ImageView>(R.id.imv_close_survey_view).setOnClickListener{
                    itemView.findViewById<LinearLayout>(R.id.ll_survey_date_view).visibility = View.GONE
                }

                var tvYesCount = view.findViewById<TextView>(R.id.tv_yes_count)
                var tvNoCount = view.findViewById<TextView>(R.id.tv_no_count)

                tvYesCount.setText(date.countYes.toString())
                tvNoCount.setText(date.countNo.toString())


                // Margins set on LayoutParams are in raw pixels, not dp.
                var layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.topMargin = 10
                layoutParams.bottomMargin = 10
                view.setLayoutParams(layoutParams)

                itemView.findViewById<LinearLayout>(R.id.ll_parent_container).addView(view)

                view.setOnClickListener {
                    // Combines the fragment's userCode, this customer's code and the tapped row's
                    // date into one feedback request.
                    getShopFeedback(userCode, surveyCustomer.customerCode,(it.getTag() as SurveyDate).surveyDate )
                }
            }

        }
    }

    /**
     * Uses the same progress and error handling as getCustomerList, but on success it fills the
     * preview panel.
     */
    private fun getShopFeedback(userCode: String, shopCode :Long, surveyDate: String) {

        showProgressDialog(activityRef, null, "Loading", getString(R.string.please_wait))

        subscribe(
            surveyReportingViewModel
                .getShopFeedback(authorizedToken, userCode.toLong(), shopCode, surveyDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->

                    if (response != null) {
                        if (response.isSuccessful) {
                            /*shop feedback received*/
                            hideProgressDialog()

                            // A successful response is expected to carry a body, because !! fails
                            // on null.
                            val surveyQuestionsAnsList: MutableList<SurveyQuestionsAns> = response.body()!!.toMutableList()

                            // The preview opens only for a non-empty list, and only after the old
                            // entries are cleared; an empty list closes the dialog and shows
                            // nothing.
                            if (surveyQuestionsAnsList.isNotEmpty()){
                                // requireView returns the same view as viewOfLayout, but it throws
                                // IllegalStateException if the view has already been destroyed.
                                requireView().findViewById<RelativeLayout>(R.id.rl_preview).visibility = View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.ll_main_preview_view).removeAllViews()
                                inflateQuestionsAnsView(surveyQuestionsAnsList)
                            }


                        } else {
                            /*check error code*/
                            val responseCode: Int = response.code()
                            when (responseCode) {
                                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                                    //your unauthorised responseCode will be here

                                    hideProgressDialog()
                                    AppUtils.moveToLoginActivity(activityRef)


                                }
                                else -> {
                                    //your other error handled here
                                    val error = ErrorUtils.parseError(response)
                                    val msg = error.message()
                                    hideProgressDialog(
                                        activityRef, "Shop Feedback",
                                        msg!!, false, SweetAlertDialog.ERROR_TYPE
                                    )
                                    showSnackBar(viewOfLayout, msg)

                                }
                            }
                        }
                    }
                }, { e ->
                    if (e is UnknownHostException) {
                        val message = getString(R.string.please_connect_with_internet)
                        hideProgressDialog(activityRef, "Error", message, false, SweetAlertDialog.ERROR_TYPE)
                    } else {
                        val message = getString(R.string.please_try_later)
                        hideProgressDialog(activityRef, "Error", message, false, SweetAlertDialog.ERROR_TYPE)
                    }
                })
        )

    }


    /**
     * Appends each parent question followed by its child questions, in list order, into
     * ll_main_preview_view.
     */
    private fun inflateQuestionsAnsView(surveyQuestionsAnsList: MutableList<SurveyQuestionsAns>) {
        var inflater = LayoutInflater.from(activityRef)

        for ( surveyQuestionAns in surveyQuestionsAnsList) {

            val view = inflater.inflate(R.layout.item_question, null, false)
            // The label comes from the question id, so id 4 gives "Q4".
            view.findViewById<TextView>(R.id.tv_q_no).setText("Q" + surveyQuestionAns.questionId)
            view.findViewById<TextView>(R.id.tv_question).setText(surveyQuestionAns.question)

            var tvAnswer = view.findViewById<TextView>(R.id.tv_answer)
            tvAnswer.visibility = View.VISIBLE
            // Matching ignores case, so "y" and "Y" show Yes; any other value, including "n" or
            // blank, shows No.
            if (surveyQuestionAns.answer.equals("y", true)) {
                tvAnswer.setText("Yes")
            } else
                tvAnswer.setText("No")

            var tvCompanies = view.findViewById<TextView>(R.id.tv_companies)
            // The companies line appears only when the list is non-empty and contains no empty
            // string; ["A","B"] shows "Companies: A, B", while [""] or [] hides it.
            if(surveyQuestionAns.companies.isNotEmpty() && !surveyQuestionAns.companies.contains("")){
                tvCompanies.visibility = View.VISIBLE
                tvCompanies.setText("Companies: "+surveyQuestionAns.companies.joinToString())
            }
            else{
                tvCompanies.visibility = View.GONE
            }

            var layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.topMargin = 10
            layoutParams.bottomMargin = 10
            view.setLayoutParams(layoutParams)
            // The same layout parameters are applied here and to each child row below, with only
            // the margins differing.
            requireView().findViewById<LinearLayout>(R.id.ll_main_preview_view).addView(view)

            /*Child Question and Ans*/
            if (surveyQuestionAns.childQuestion.isNotEmpty()){
                // The counter restarts for each parent, so a child with parentId 3 and its next
                // sibling are labelled "Q3.1" and "Q3.2".
                var qCounter = 0

                for (childQuestionFeedback in surveyQuestionAns.childQuestion) {
                    qCounter ++

                    val view = inflater.inflate(R.layout.item_child_question, null, false)
                    // The number before the dot comes from the child's own parentId field, not
                    // from the enclosing question's questionId.
                    view.findViewById<TextView>(R.id.tv_q_no).setText("Q" + childQuestionFeedback.parentId +"."+qCounter)
                    view.findViewById<TextView>(R.id.tv_question).setText(childQuestionFeedback.question)

                    var tvAnswer = view.findViewById<TextView>(R.id.tv_answer)
                    tvAnswer.visibility = View.VISIBLE
                    // Child answers use the same case-insensitive "y" rule as parent answers.
                    if (childQuestionFeedback.answer.equals("y", true)) {
                        tvAnswer.setText("Yes")
                    } else
                        tvAnswer.setText("No")

                    var tvCompanies = view.findViewById<TextView>(R.id.tv_child_companies)
                    // Child company lines use the same rules as parent ones, but write to
                    // tv_child_companies.
                    if(childQuestionFeedback.companies.isNotEmpty() && !childQuestionFeedback.companies.contains("")){
                        tvCompanies.visibility = View.VISIBLE
                        tvCompanies.setText("Companies: "+childQuestionFeedback.companies.joinToString())
                    }
                    else{
                        tvCompanies.visibility = View.GONE
                    }


                    var layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    // Child rows get 5-pixel margins, compared with 10 for parent rows.
                    layoutParams.topMargin = 5
                    layoutParams.bottomMargin = 5
                    view.setLayoutParams(layoutParams)
                    // Child rows go into the same flat container directly after their parent.
                    requireView().findViewById<LinearLayout>(R.id.ll_main_preview_view).addView(view)

                }

            }



        }
    }


}
