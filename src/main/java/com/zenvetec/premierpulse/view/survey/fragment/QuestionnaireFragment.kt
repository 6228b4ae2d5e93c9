/*
 * Runs one shop survey for a single category: it builds Yes/No radio rows for the category's
 * questions at runtime, records each answer, and saves the visit with its answers on submit. Main
 * questions load from the database first. All child questions are then fetched and attached to
 * their parents by parentId before any view is inflated, while the company list loads alongside.
 * Each checked radio button upserts a PostQuestion into listOfAnsweredQuestions, and a Yes answer
 * carries companies chosen automatically or through a multi-select dialog. On submit, shopInfoObj
 * is written, then the answers, then the upload service starts when online and the screen returns
 * to the shop list.
 */
package com.zenvetec.premierpulse.view.survey.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.abdeveloper.library.MultiSelectDialog
import com.abdeveloper.library.MultiSelectModel
import com.google.android.gms.maps.model.LatLng
import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.ChildQuestion
import com.zenvetec.premierpulse.data.model.CompanyCategory
import com.zenvetec.premierpulse.data.model.PostQuestion
import com.zenvetec.premierpulse.data.model.Questionnaire
import com.zenvetec.premierpulse.data.model.ShopInfo
import com.zenvetec.premierpulse.services.ServiceResultReceiver
import com.zenvetec.premierpulse.utilities.constants.SHOW_SERVICE_RESULT
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.utils.Connectivity
import com.zenvetec.premierpulse.utils.LocationHelper
import com.zenvetec.premierpulse.utils.OnSetUserUpdatedLocation
import com.zenvetec.premierpulse.view.execution_analysis.fragments.BaseFragment
import com.zenvetec.premierpulse.view.navigation.MainActivity
import com.zenvetec.premierpulse.viewmodel.SurveyViewModel
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.schedulers.Schedulers

/**
 * Acts as the listener for every RadioGroup built at runtime and as the receiver for the upload
 * service's result, so all answer handling passes through onCheckedChanged.
 */
class QuestionnaireFragment : BaseFragment(), ServiceResultReceiver.Receiver,
    RadioGroup.OnCheckedChangeListener {

    companion object {
        private const val ARG_SELECTED_CATEGORY = "selected_category"
        private const val ARG_SHOP_INFO = "shop_info_object"
        private const val ARG_USER_CODE = "user_code"

        /**
         * Packs the arguments that onCreateView reads back. selectedCategory must be a numeric
         * string because it is later parsed with toInt() for the company lookup, and shopInfo
         * travels as a Serializable.
         */
        fun newInstance(selectedCategory: String,
                        shopInfo: ShopInfo, employeeCode: Long): QuestionnaireFragment {
            val fragment = QuestionnaireFragment()
            val args = Bundle()
            args.putString(ARG_SELECTED_CATEGORY, selectedCategory)
            args.putSerializable(ARG_SHOP_INFO, shopInfo)
            args.putLong(ARG_USER_CODE, employeeCode)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set in onAttach. The cast means this fragment can only attach to MainActivity, and
     * navigation, location updates and the dialog all go through it.
     */
    private lateinit var activityRef: MainActivity
    private lateinit var viewOfLayout: View
    private lateinit var mServiceResultReceiver: ServiceResultReceiver
    private var employeeCode: Long = 0L
    private var selectedCategory = ""
    /**
     * Row written on submit. It is filled in over the fragment's life with the passed shop data,
     * start time, live coordinates, end time and survey date.
     */
    private var shopInfoObj: ShopInfo = ShopInfo()
    private var surveyViewModel: SurveyViewModel = App.injectSurveyViewModel()
    /**
     * Main questions of the category. After fillQuestionsListWithChildQuestions each item also
     * holds its children, so answer lookups scan only this list.
     */
    private var questionnaireList: List<Questionnaire> = ArrayList()
    private var childQuestionList: List<ChildQuestion> = ArrayList()
    private var categoryWiseCompanyList: List<CompanyCategory> = ArrayList()
    /**
     * Companies string attached to the next PostQuestion built. Every answer path sets or clears
     * it just before loadCheckedQuestionsData reads it, so one answer's companies do not leak into
     * the next.
     */
    private var selectedCompanies = ""
    /**
     * Answers gathered so far, at most one per questionId; submit refuses to save while this is
     * empty.
     */
    private var listOfAnsweredQuestions: MutableList<PostQuestion> =
        mutableListOf()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activityRef = context as MainActivity
        // The callback is bound to this fragment's lifecycle, so system Back leads to the shop
        // list only while the fragment is active.
        requireActivity().onBackPressedDispatcher.addCallback(
            this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBack()
                }
            })
    }

    /**
     * Shared exit path for system Back, the toolbar arrow and a finished save; it reopens the shop
     * list for the current brick and employee.
     */
    private fun onBack() {
        activityRef.toggle.isDrawerIndicatorEnabled = false
        activityRef.openSurveyShopsFragment(App.brickId, employeeCode)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        viewOfLayout = inflater.inflate(R.layout.activity_questionnaire, container,
            false)
        arguments?.let {
            // The `!!` throws if the category argument is absent, so the fragment must be built
            // through newInstance.
            selectedCategory = it.getString(ARG_SELECTED_CATEGORY)!!
            shopInfoObj = it.getSerializable(ARG_SHOP_INFO) as ShopInfo
            employeeCode = it.getLong(ARG_USER_CODE)
        }
        // Handler() takes the main thread's looper here, so service results reach onReceiveResult
        // on the UI thread.
        mServiceResultReceiver = ServiceResultReceiver(Handler())
        mServiceResultReceiver.setReceiver(this)
        activityRef.toggle.isDrawerIndicatorEnabled = false
        activityRef.toggle.setToolbarNavigationClickListener { onBack() }
        // Set survey start time
        shopInfoObj.startTime = AppUtils.getSurveyTime()!!
        Log.d(App.TAG, "Survey Start time: ${shopInfoObj.startTime}")
        // Question and company loads run independently. If the companies have not arrived when Yes
        // is tapped, the empty list sends the answer down the dialog path.
        fetchQuestionsFromDb(selectedCategory)
        fetchCompaniesFromDb(selectedCategory.toInt())
        LocationHelper.startLocationUpdates(activityRef)
        viewOfLayout.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // At least one answer is required, but answers are not checked against the full
            // question set, so a partly filled survey can be submitted.
            if (listOfAnsweredQuestions.size > 0) {
                // Set survey end time and date
                shopInfoObj.endTime = AppUtils.getSurveyTime()!!
                Log.d(App.TAG, "Survey End Time: ${shopInfoObj.endTime}")
                shopInfoObj.surveyDate = AppUtils.getDate(AppUtils.pakistanDateTime)!!
                Log.d(App.TAG, "Survey Date: ${shopInfoObj.surveyDate}")
                // Only the shop row is saved here; saveShopInfoInDB chains the answer insert and
                // the navigation after it.
                saveShopInfoInDB()
            } else {
                showSnackBar(viewOfLayout, "Please fill at least one question")
            }
        }
        return viewOfLayout
    }

    override fun onResume() {
        super.onResume()
        // Each location fix overwrites the coordinates, so the saved row holds the last fix
        // received before submit; updates stop in onPause and onDestroy.
        LocationHelper.getLocationUpdates(activityRef,
            object : OnSetUserUpdatedLocation {
                override fun setUserLocation(latLng: LatLng) {
                    shopInfoObj.currentLat = latLng.latitude
                    shopInfoObj.currentLng = latLng.longitude
                }
            })
    }

    override fun onPause() {
        super.onPause()
        LocationHelper.stopLocationUpdates()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocationHelper.stopLocationUpdates()
    }

    /**
     * Loads the category's main questions off the main thread. A null or empty result ends the
     * chain, so nothing is inflated, and errors are ignored.
     */
    private fun fetchQuestionsFromDb(categoryId: String) {
        val disposable = surveyViewModel.getQuestionsOfCategoryFromDb(categoryId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result != null && result.isNotEmpty()) {
                    questionnaireList = result
                    fetchAllChildQuestionsFromDb()
                }
            }, {

            })
        subscribe(disposable)
    }

    /**
     * Fetches the child questions of every category, not just this one; they are matched to
     * parents by parentId afterwards.
     */
    private fun fetchAllChildQuestionsFromDb() {
        val disposable = surveyViewModel.getAllChildQuestions()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.isNotEmpty()) {
                    childQuestionList = result
                    fillQuestionsListWithChildQuestions()
                }
                // Views are built only after children are attached, so each question's child rows
                // exist before layout; with no child questions at all the main ones still show.
                inflateQuestions(questionnaireList)
            }, {

            })
        subscribe(disposable)
    }

    /**
     * Nested scan that attaches each child to every main question whose questionId equals its
     * parentId. It mutates the Questionnaire objects in place, and its `!!` assumes each
     * question's childQuestion list is non-null.
     */
    private fun fillQuestionsListWithChildQuestions() {
        questionnaireList.forEach { question ->
            childQuestionList.forEach { childQuestion ->
                if (question.questionId == childQuestion.parentId) {
                    question.childQuestion!!.add(childQuestion)
                }
            }
        }
    }

    /**
     * For each main question, adds three rows to ll_main_container: the question text, a Yes/No
     * RadioGroup, and a hidden container holding the child questions with their own Yes/No groups.
     */
    @SuppressLint("SetTextI18n")
    private fun inflateQuestions(questionList: List<Questionnaire>) {
        val myLayoutInflaterObj = LayoutInflater.from(activityRef)
        questionList.forEach { question ->
            // Inflate Question template for main questions
            val questionView: View = myLayoutInflaterObj.inflate(R.layout.item_question, null, false)
            // Main questions are labelled by questionId; for example, question 12 shows as Q12.
            questionView.findViewById<TextView>(R.id.tv_q_no).text = "Q${question.questionId}"
            questionView.findViewById<TextView>(R.id.tv_question).text = question.question
            requireView().findViewById<LinearLayout>(R.id.ll_main_container).addView(questionView)
            // Start handling radioButtons
            val listOfOptions: ArrayList<String> = arrayListOf("Yes", "No")
            val dynamicRadioGroupForQuestion = RadioGroup(activityRef)
            val radioGroupParams = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
            radioGroupParams.setMargins(
                0,
                0,
                0,
                15
            )
            dynamicRadioGroupForQuestion.layoutParams = radioGroupParams
            dynamicRadioGroupForQuestion.orientation = RadioGroup.HORIZONTAL
            dynamicRadioGroupForQuestion.weightSum = 3f
            // Every main group gets id 101 and every child group gets 102, so answers are told
            // apart by button ids, not group ids.
            dynamicRadioGroupForQuestion.id = 101
            dynamicRadioGroupForQuestion.contentDescription = "Options"
            dynamicRadioGroupForQuestion.setOnCheckedChangeListener(this)
            val radioButtonParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            radioButtonParams.weight = 0.5f
            val childQuestionContainerLL = LinearLayout(activityRef)
            childQuestionContainerLL.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            childQuestionContainerLL.orientation = LinearLayout.VERTICAL
            // Children stay hidden until loadCheckedQuestionsData sees an answer that matches the
            // parent's flag.
            childQuestionContainerLL.visibility =
                View.GONE
            for (i in 0 until listOfOptions.size) {
                val radioButton = RadioButton(activityRef)
                radioButton.text = listOfOptions[i]
                // Button ids encode the question: Yes gets questionId + 0 and No gets questionId +
                // 1. For example, question 7 yields ids 7 and 8, and onCheckedChanged subtracts 1
                // for No to get back to 7.
                radioButton.id = question.questionId!!.plus(i)
                radioButton.layoutParams = radioButtonParams
                // The tag links each main button to its question's child container so
                // loadCheckedQuestionsData can show or hide it; child buttons carry no tag.
                radioButton.tag = childQuestionContainerLL
                dynamicRadioGroupForQuestion.addView(radioButton)
            }
            // End handling radioButtons logic
            // Start handling child questions
            question.childQuestion?.let { childQuestionList ->
                var childQuestionNo = 0
                childQuestionList.forEach { childQuestion ->
                    childQuestionNo++
                    // Inflate child question items
                    val childQuestionView: View = myLayoutInflaterObj.inflate(
                        R.layout.item_child_question, null,
                        false
                    )
                    // Child labels combine the parent id with the running position; for example,
                    // the second child of question 4 shows as Q4.2.
                    childQuestionView.findViewById<TextView>(R.id.tv_q_no).text =
                        "Q${childQuestion.parentId}.$childQuestionNo"
                    childQuestionView.findViewById<TextView>(R.id.tv_question).text =
                        childQuestion.question
                    childQuestionContainerLL.addView(childQuestionView)
                    // Start handling radioButtons in child question
                    val childListOfOptions: ArrayList<String> = arrayListOf("Yes", "No")
                    val dynamicRadioGroupForChildQuestion = RadioGroup(activityRef)
                    val childRadioGroupParams = RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT
                    )
                    childRadioGroupParams.setMargins(0, 0, 0, 15)
                    dynamicRadioGroupForChildQuestion.layoutParams = childRadioGroupParams
                    dynamicRadioGroupForChildQuestion.orientation = RadioGroup.HORIZONTAL
                    dynamicRadioGroupForChildQuestion.weightSum = 3f
                    dynamicRadioGroupForChildQuestion.id = 102
                    dynamicRadioGroupForChildQuestion.contentDescription = "Options"
                    dynamicRadioGroupForChildQuestion.setOnCheckedChangeListener(
                        this
                    )
                    val childRadioButtonParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    childRadioButtonParams.weight = 0.5f
                    for (i in 0 until childListOfOptions.size) {
                        val childRadioButton = RadioButton(activityRef)
                        childRadioButton.text = childListOfOptions[i]
                        // Uses the same id scheme as the main buttons, based on the child's own
                        // questionId.
                        childRadioButton.id = childQuestion.questionId!!.plus(i)
                        childRadioButton.layoutParams = childRadioButtonParams
                        dynamicRadioGroupForChildQuestion.addView(childRadioButton)
                    }
                    // End handling radioButtons in child question
                    childQuestionContainerLL.addView(
                        dynamicRadioGroupForChildQuestion
                    )
                }
            }
            // End handling child questions
            requireView().findViewById<LinearLayout>(R.id.ll_main_container)
                .addView(dynamicRadioGroupForQuestion)
            // The container is added after the RadioGroup, so child questions appear directly
            // below their parent's Yes/No row.
            requireView().findViewById<LinearLayout>(R.id.ll_main_container)
                .addView(
                    childQuestionContainerLL
                )
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCheckedChanged(group: RadioGroup?, checkId: Int) {
        // Looks up the checked button inside this group; with a null group or no checked id,
        // checkedRb is null and nothing is recorded.
        val checkedRb = group?.findViewById<RadioButton>(group.checkedRadioButtonId)
        // The branch rests on the button label, so this "Yes" comparison must match the option
        // texts built in inflateQuestions.
        checkedRb?.let { button ->
            if (button.text == "Yes") {
                // Fetch question's Id and match with radio button's Id
                val questionAnsYes = button.id.toString()
                // With exactly one company, that company is used without asking. With none or
                // several, the dialog opens, and an empty list gives a dialog with no choices.
                if (categoryWiseCompanyList.size == 1) {
                    // Reset selectedCompanies before assigning value
                    selectedCompanies = ""
                    selectedCompanies = categoryWiseCompanyList[0].companyName
                    loadCheckedQuestionsData("y", questionAnsYes, button)
                } else {
                    showMultiSelectDialog(categoryWiseCompanyList, "y", questionAnsYes, button)
                }
            } else {
                // No Answer
                val questionAnsNo = (button.id - 1).toString()
                // Reset selectedCompanies
                selectedCompanies = ""
                // No answers always carry an empty companies string.
                loadCheckedQuestionsData("n", questionAnsNo, button)
            }
        }
    }

    /**
     * Finds the question whose id string equals checkedButtonId, first among main questions and
     * then among each one's children, and upserts a PostQuestion for every match. Main answers are
     * stored with parentId 0 and child answers with their parent's id; both carry the current
     * selectedCompanies and the shop's customerCode.
     */
    private fun loadCheckedQuestionsData(
        answer: String, checkedButtonId: String,
        checkedRadioButton: RadioButton
    ) {
        questionnaireList.forEach { mainQuestion ->
            if (mainQuestion.questionId.toString() == checkedButtonId) {
                val postQuestionObj = PostQuestion(
                    mainQuestion.questionId, answer, 0,
                    selectedCompanies, shopInfoObj.customerCode
                )
                loadListOfAnsweredQuestions(postQuestionObj)
                Log.d(App.TAG, "Answers List: ${listOfAnsweredQuestions.size}")
                // Children are revealed only when the chosen label equals the question's flag,
                // ignoring case. For example, flag "yes" with Yes shows them and No hides them.
                // Hiding leaves any child answers already recorded in the list.
                if (checkedRadioButton.text.toString().equals(mainQuestion.flag, ignoreCase = true)) {
                    // Show child questions LinearLayout container
                    if (mainQuestion.childQuestion != null) {
                        (checkedRadioButton.tag as? LinearLayout)?.visibility = View.VISIBLE
                    }
                } else {
                    // Hide child questions LinearLayout container
                    (checkedRadioButton.tag as? LinearLayout)?.visibility = View.GONE
                }
            } else {
                // Child ids are searched only under main questions whose own id did not match
                // checkedButtonId.
                if (mainQuestion.childQuestion != null && mainQuestion.childQuestion!!.size > 0) {
                    mainQuestion.childQuestion!!.forEach { childQuestion ->
                        if (childQuestion.questionId.toString() == checkedButtonId) {
                            val postQuestionObj = PostQuestion(
                                childQuestion.questionId,
                                answer, childQuestion.parentId, selectedCompanies, shopInfoObj.customerCode
                            )
                            loadListOfAnsweredQuestions(postQuestionObj)
                            Log.d(App.TAG, "Answers List: ${listOfAnsweredQuestions.size}")
                        }
                    }
                }
            }
        }
    }

    /**
     * Upsert keyed by questionId: each question has at most one entry. On a repeat answer, its
     * `answer` and `companies` are overwritten.
     */
    private fun loadListOfAnsweredQuestions(postQuestionObj: PostQuestion) {
        if (listOfAnsweredQuestions.size > 0) {
            // The any() check runs before forEach, so a new id is appended exactly once and not
            // once per existing entry.
            if (listOfAnsweredQuestions.any { it.questionId == postQuestionObj.questionId }) {
                listOfAnsweredQuestions.forEach {
                    if (it.questionId == postQuestionObj.questionId) {
                        it.answer = postQuestionObj.answer
                        it.companies = postQuestionObj.companies
                    }
                }
            } else {
                listOfAnsweredQuestions.add(postQuestionObj)
            }
        } else {
            listOfAnsweredQuestions.add(postQuestionObj)
        }
    }

    /**
     * Writes the shop row first and inserts the answers only after that succeeds. On failure the
     * error is only logged, so nothing else runs and the user stays on this screen. Completion
     * runs on an io thread, and savePostQuestionInDB switches to the main thread itself before
     * touching the UI.
     */
    private fun saveShopInfoInDB() {
        Completable.fromCallable { App.questionnaireDAO.insertShopInfo(shopInfoObj) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object : DisposableCompletableObserver() {
                override fun onComplete() {
                    Log.d(App.DB_TAG, "Shop Info has been inserted")
                    savePostQuestionInDB()
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    Log.d(App.DB_TAG, "Error while Insert Shop's Info ${e.message}")
                }
            })
    }

    /**
     * Inserts all collected answers in one call. On success it starts the upload service only when
     * a connection exists, then returns to the shop list whether or not an upload began, so
     * answers saved offline remain stored locally.
     */
    fun savePostQuestionInDB() {
        Completable.fromCallable {
            App.questionnaireDAO.insertPostQuestions(listOfAnsweredQuestions)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableCompletableObserver() {
                override fun onComplete() {
                    Log.d(App.DB_TAG, "Inserted ${listOfAnsweredQuestions.size} post questions in DB...")
                    if (Connectivity.isConnected(activityRef)) {
                        AppUtils.onStartPostSurveyService(activityRef, mServiceResultReceiver)
                    }
                    onBack()
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    Log.d(App.DB_TAG, "Error while Insert Shop's Info ${e.message}")
                }
            })
    }

    /**
     * Only SHOW_SERVICE_RESULT is acted on, sending the user to the login screen; other result
     * codes are ignored.
     */
    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        when (resultCode) {
            SHOW_SERVICE_RESULT -> AppUtils.moveToLoginActivity(activityRef)
        }
    }

    /**
     * An empty result leaves categoryWiseCompanyList empty and warns the user with a snackbar;
     * load errors are ignored.
     */
    private fun fetchCompaniesFromDb(categoryId: Int) {
        val disposable = surveyViewModel.getCompaniesWithCategoryFromDb(categoryId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.isNotEmpty()) {
                    categoryWiseCompanyList = result
                } else {
                    showSnackBar(viewOfLayout, "There is no company in storage")
                }
            }, {

            })
        subscribe(disposable)
    }

    /**
     * Offers every company of the category, allowing anywhere from zero to all of them to be
     * picked. Both Ok and Cancel go on to record the answer, so a Yes is saved even when the
     * dialog is cancelled.
     */
    private fun showMultiSelectDialog(companyList: List<CompanyCategory>, answer: String,
                                      checkedButtonId: String,
                                      checkedRadioButton: RadioButton) {
        val multiSelectList: ArrayList<MultiSelectModel> = arrayListOf()
        companyList.forEach { category ->
            multiSelectList.add(MultiSelectModel(category.companyId, category.companyName))
        }
        val multiSelectDialog = MultiSelectDialog()
            .title("Select Company")
            .titleSize(18f)
            .positiveText("Ok")
            .negativeText("Cancel")
            .setMinSelectionLimit(0)
            .setMaxSelectionLimit(multiSelectList.size)
            .multiSelectList(multiSelectList)
            .onSubmit(object : MultiSelectDialog.SubmitCallbackListener {
                override fun onSelected(selectedIds: ArrayList<Int>, selectedNames: ArrayList<String>, dataString: String) {
                    // Handle result ArrayList<Integer> selectedIds, ArrayList<String> selectedNames and Data as String
                    for (i in selectedIds.indices) {
                        // Assigns the same trimmed dataString once per selected id. With no
                        // selection the loop does not run, and selectedCompanies keeps its prior
                        // value.
                        selectedCompanies = dataString.trim()
                    }
                    loadCheckedQuestionsData(answer, checkedButtonId, checkedRadioButton)
                    // Reset selectedCompanies after assigning value to postQuestionObj
                    selectedCompanies = ""
                }

                // Cancel records the Yes answer with an empty companies string and leaves the
                // radio button checked.
                override fun onCancel() {
                    // Reset selectedCompanies
                    selectedCompanies = ""
                    loadCheckedQuestionsData(answer, checkedButtonId, checkedRadioButton)
                }
            })
        // Shown through the activity's fragment manager, so the dialog's callbacks write into this
        // fragment's fields when it closes.
        multiSelectDialog.show(activityRef.supportFragmentManager, "multiSelectDialog")
    }
}
