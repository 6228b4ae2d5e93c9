/*
 * Base activity that subclasses extend for shared dialog, toast, snackbar and keyboard helpers,
 * and for a four-step data sync shown in a full-screen progress dialog. syncData starts the chain
 * getCompaniesForFilter, getQuestionnaireData, getTeamHierarchy, getUserDetailsData; each step
 * moves the bar to 25, 50, 75 or 100 percent on success and then starts the next. A 401 at any
 * step calls loginAPI with the stored credentials and reruns that same step once a new login
 * succeeds. Other failures end the chain with a message in the sync dialog, or with a
 * SweetAlertDialog for 422 and failed logins. All requests go through subscribe, so onStop cancels
 * any step still in flight.
 */
package com.zenvetec.premierpulse.view

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import cn.pedant.SweetAlert.SweetAlertDialog
import cn.pedant.SweetAlert.showConfirmButton

import com.google.android.material.snackbar.Snackbar
import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.api.AuthenticationAPI
import com.zenvetec.premierpulse.data.api.ExecutionAnalysisAPI
import com.zenvetec.premierpulse.data.api.SurveyAPI
import com.zenvetec.premierpulse.data.listeners.SyncStatusListener
import com.zenvetec.premierpulse.data.listeners.TokenUpdateConfirmationListener
import com.zenvetec.premierpulse.data.model.TeamHierarchy
import com.zenvetec.premierpulse.data.model.responses.authentication.AuthenticateUserResponse
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.viewmodel.AuthenticationViewModel
import com.zenvetec.premierpulse.viewmodel.SurveyViewModel
import com.zenvetec.premierpulse.viewmodel.TeamHierarchyViewModel

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

import org.json.JSONObject

/**
 * Open so that screens can inherit the helpers and start syncData; the injected APIs and view
 * models below are per-activity fields.
 */
open class BaseActivity : AppCompatActivity() {
    /**
     * Set only by syncData and then handed to loginAPI and showErrorDialog; being lateinit,
     * reading it before syncData has run throws UninitializedPropertyAccessException.
     */
    lateinit var mRefActivity: Context
    /**
     * One dialog shared by every SweetAlert helper: each show call replaces it, and the hide
     * helpers dereference it with !!, so a show call must come first.
     */
    var dialog: SweetAlertDialog? = null

    /**
     * Holds every request made through subscribe, so onStop can cancel them together.
     */
    private val subscriptions = CompositeDisposable()
    /**
     * Returns its argument unchanged so that callers can register and keep the disposable in one
     * expression.
     */
    fun subscribe(disposable: Disposable): Disposable {
        subscriptions.add(disposable)
        return disposable
    }

    override fun onStop() {
        super.onStop()
        // clear disposes every pending request but leaves the container usable, so a later
        // syncData can register new ones; a sync interrupted here leaves its dialog frozen at its
        // last state.
        subscriptions.clear()
    }
    /**
     * A null argument makes a new PROGRESS_TYPE dialog; a given dialog is adopted and passed
     * through changeDialogAlertType(), whose toggle rule decides its final type. The result cannot
     * be cancelled and has no buttons.
     */
    fun showProgressDialog(alertDialog: SweetAlertDialog?, title: String, message: String) {
        if (alertDialog == null) {
            dialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        } else {
            dialog = alertDialog
            changeDialogAlertType()
        }
        dialog!!.setTitleText(title)
        dialog!!.contentText = message
        dialog!!.setCancelable(false)
        dialog!!.showCancelButton(false)
        dialog!!.showConfirmButton(false)
        dialog!!.show()
    }

    /**
     * Uses SUCCESS_TYPE as the target type for the toggle below.
     */
    fun changeDialogAlertType() {
        changeDialogAlertType(SweetAlertDialog.SUCCESS_TYPE)
    }
    /**
     * Toggles instead of setting: a dialog not in PROGRESS_TYPE becomes PROGRESS_TYPE, and only a
     * dialog already in PROGRESS_TYPE takes alertType. For example, a progress dialog called with
     * ERROR_TYPE becomes ERROR_TYPE, and a second identical call turns it back into PROGRESS_TYPE.
     */
    fun changeDialogAlertType(alertType: Int) {
        if (dialog!!.alerType != SweetAlertDialog.PROGRESS_TYPE) {
            dialog!!.changeAlertType(SweetAlertDialog.PROGRESS_TYPE)
        } else {
            dialog!!.changeAlertType(alertType)
        }
    }

    /**
     * With both strings non-empty, the current dialog is turned into a result dialog with an OK
     * button; if either is empty, it is simply dismissed. For example, ("Saved", "") dismisses
     * without showing anything.
     */
    fun hideProgressDialog(title: String, message: String, shouldFinishContext: Boolean, alertType: Int) {
        if (title.isNotEmpty() && message.isNotEmpty()) {
            // From the progress state this shows alertType; a dialog that is not in progress state
            // is switched to PROGRESS_TYPE instead, following the toggle rule.
            changeDialogAlertType(alertType)
            dialog!!.setTitleText(title)
            dialog!!.contentText = message
            dialog!!.showCancelButton(false)
            dialog!!.confirmText = getString(R.string.dialog_ok)
            dialog!!.showConfirmButton(true)
            // OK always dismisses, and it also closes the activity when shouldFinishContext is
            // true.
            dialog!!.setConfirmClickListener {
                it.dismissWithAnimation()
                if (shouldFinishContext) {
                    finish()
                }
            }
        } else {
            dialog!!.dismissWithAnimation()
        }
    }

    /**
     * Defaults the result type to SUCCESS_TYPE.
     */
    fun hideProgressDialog(title: String, message: String, shouldFinishContext: Boolean) {
        hideProgressDialog(title, message, shouldFinishContext, SweetAlertDialog.SUCCESS_TYPE)
    }

    /**
     * Defaults to keeping the activity open after OK.
     */
    fun hideProgressDialog(title: String, message: String) {
        hideProgressDialog(title, message, false)
    }
    fun showSnackBar(view: View, message: String) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show()
    }
    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Dismisses without changing title, text or type.
     */
    fun hideProgressDialog() {
        dialog!!.dismissWithAnimation()
    }
    /**
     * Same adoption rule as showProgressDialog, but a new dialog is NORMAL_TYPE and gets an OK
     * button instead of staying button-less.
     */
    fun showAlertDialog(alertDialog: SweetAlertDialog?, title: String, message: String) {
        if (alertDialog == null) {
            dialog = SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
        } else {
            dialog = alertDialog
            changeDialogAlertType()
        }
        dialog!!.setTitleText(title)
        dialog!!.contentText = message
        dialog!!.setCancelable(false)
        dialog!!.showCancelButton(false)
        dialog!!.confirmText = getString(R.string.dialog_ok)
        dialog!!.showConfirmButton(true)
        dialog!!.show()
        // OK only dismisses; no other action is tied to this dialog.
        dialog!!.setConfirmClickListener { it.dismissWithAnimation() }
    }
    /**
     * When nothing has focus, a new View not attached to any window is used so that a token can
     * still be read from a view.
     */
    fun hideKeyBoard(activity: Activity) {
        val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var currentFocus = activity.currentFocus
        if (currentFocus == null) {
            currentFocus = View(activity)
        }
        inputManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
    }

    /**
     * These are initialised when the activity object is constructed, before onCreate, each by its
     * own App.inject call.
     */
    var authenticationAPI: AuthenticationAPI = App.injectAuthenticationApi()
    var loginViewModel: AuthenticationViewModel = App.injectLoginViewModel()
    var teamHierarchyViewModel: TeamHierarchyViewModel = App.injectTeamHierarchyViewModel()
    var executionAPI: ExecutionAnalysisAPI = App.injectExecutionAPI()
    var surveyApi: SurveyAPI = App.injectSurveyApi()
    var surveyViewModel: SurveyViewModel = App.injectSurveyViewModel()

    /**
     * Set by syncData; it is notified only when the user taps proceed after a full sync, never on
     * an error.
     */
    private lateinit var mSyncStatusListener: SyncStatusListener
    /**
     * Entry point of the sync. It always builds a new sync dialog (null is passed to
     * showSyncDialog) and then starts step one; the caller's listener hears back through the
     * proceed button.
     */
    fun syncData(refActivity: Context, view: View, pSyncStatusListener: SyncStatusListener) {
        attendanceViewRef = view
        mSyncStatusListener = pSyncStatusListener
        mRefActivity = refActivity
        showSyncDialog(null, this)
        getCompaniesForFilter()
    }
    private var attendanceViewRef: View? = null
    /**
     * Both are read in onCreate. empCode is parsed with toLong and toInt in the sync steps, so a
     * non-numeric or empty value throws NumberFormatException before any request is sent.
     */
    var empCode = ""
    var empPassword = ""
    /**
     * The sync progress dialog, separate from the SweetAlert dialog field.
     */
    private var progressDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The credentials are read once per onCreate, whereas each sync step reads the token
        // again, so a retry after re-login picks up whatever token is stored at that time.
        empCode = AppPreferences.getString("employeeCode", "")!!
        empPassword = AppPreferences.getString("userPassword", "")!!
    }

    internal fun getCompaniesForFilter() {
        // Step one. The token is read fresh on every call, including retries.
        val tokenId = AppPreferences.getString("token", "")!!
        val disposable = executionAPI.getGenericCompaniesListSync("bearer $tokenId", empCode.toLong())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                    if (response != null) {
                        if (response.isSuccessful) {
                            // The bar is moved to 25 before the body is checked, so a successful
                            // but empty reply still advances the bar.
                            setDataProgress(25)
                            // An empty list leaves any previously saved filter companies
                            // untouched, and the chain continues either way.
                            if (response.body()!!.isNotEmpty()) {
                                val companiesList = response.body()
                                Log.d(App.SERVICE_TAG, "Filter Companies List Size: " + companiesList!!.size)
                                AppPreferences.saveFilterCompanies(companiesList)
                            }
                            getQuestionnaireData()
                        } else if (response.code() == 401) {
                            loginAPI(mRefActivity, object : TokenUpdateConfirmationListener {
                                override fun onGetConfirmation(isTokenUpdate: Boolean) {
                                    if (isTokenUpdate) {
                                        getCompaniesForFilter()
                                    }
                                }
                            })
                        } else {
                            // Any other status shows the server's parsed message on the sync
                            // dialog, or an empty status line when there is none.
                            val errorResponse = ErrorUtils.parseError(response)
                            val errorMessage = errorResponse.message()
                            if (errorMessage != null && errorMessage.isNotEmpty()) {
                                setErrorStatus(errorMessage)
                            } else {
                                setErrorStatus("")
                            }
                        }
                    }
                }, { e ->
                    if (e is UnknownHostException) {
                        // Only a DNS failure maps to the internet message; every other throwable
                        // gets the try-later message.
                        setErrorStatus(getString(R.string.please_connect_with_internet))
                    } else {
                        setErrorStatus(getString(R.string.please_try_later))
                    }
                })
        subscribe(disposable)
    }


    /**
     * Step two saves categories, questions, child questions and companies, each only when its list
     * is non-empty, and then moves to step three.
     */
    internal fun getQuestionnaireData() {
        val tokenId = AppPreferences.getString("token", "")!!
        val disposable = surveyApi.getQuestionnaireSync("bearer $tokenId")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                    if (response != null) {
                        if (response.isSuccessful) {
                            setDataProgress(50)
                            if (response.body()!!.categories.isNotEmpty()) {
                                val categories = response.body()!!.categories
                                Log.d(App.SERVICE_TAG, "Category List Size: " + categories.size)
                                surveyViewModel.saveCategoriesInDB(categories)
                            }

                            // Top-level questions are saved first, then each question's children
                            // in a separate call per parent.
                            if (response.body()!!.questions.isNotEmpty()) {
                                val questions = response.body()!!.questions
                                Log.d(App.SERVICE_TAG, "Questions List Size: " + questions.size)
                                surveyViewModel.saveQuestionnaireInDb(questions)

                                for (questionnaire in response.body()!!.questions) {
                                    // Parents without children are skipped, so no empty save call
                                    // is made.
                                    if (questionnaire.childQuestion.isNotEmpty())
                                        surveyViewModel.saveChildQuestionInDb(questionnaire.childQuestion)
                                }
                            }

                            if (response.body()!!.companies.isNotEmpty()) {
                                val companies = response.body()!!.companies
                                Log.d(App.SERVICE_TAG, "Companies List Size: " + companies.size)
                                surveyViewModel.saveCompaniesInDb(companies)
                            }
                            getTeamHierarchy()
                        } else if (response.code() == 401) {
                            loginAPI(mRefActivity, object : TokenUpdateConfirmationListener {
                                override fun onGetConfirmation(isTokenUpdate: Boolean) {
                                    if (isTokenUpdate) {
                                        getQuestionnaireData()
                                    }
                                }
                            })
                        } else {
                            val errorResponse = ErrorUtils.parseError(response)
                            val errorMessage = errorResponse.message()
                            if (errorMessage != null && errorMessage.isNotEmpty()) {
                                setErrorStatus(errorMessage)
                            } else {
                                setErrorStatus("")
                            }
                        }
                    }
                }, { e ->
                    if (e is UnknownHostException) {
                        setErrorStatus(getString(R.string.please_connect_with_internet))
                    } else {
                        setErrorStatus(getString(R.string.please_try_later))
                    }
                })
        subscribe(disposable)
    }

    /**
     * Step three goes through the view model and passes the raw token, without the "bearer "
     * prefix that the other steps build.
     */
    internal fun getTeamHierarchy() {
        val tokenId = AppPreferences.getString("token", "")!!
        val disposable = teamHierarchyViewModel.getTeamHierarchy(tokenId, empCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                    if (response != null) {
                        if (response.isSuccessful) {
                            setDataProgress(75)
                            // A non-empty list replaces the stored hierarchy on a background
                            // thread; an empty list keeps the old rows.
                            if (response.body()!!.isNotEmpty()) {
                                val teamHierarchyList = response.body()
                                deleteTeamHierarchyTable(teamHierarchyList!!)
                            }
                            // The next step starts at once, without waiting for the
                            // delete-and-save in deleteTeamHierarchyTable to finish.
                            getUserDetailsData()
                        } else if (response.code() == 401) {
                            loginAPI(mRefActivity, object : TokenUpdateConfirmationListener {
                                override fun onGetConfirmation(isTokenUpdate: Boolean) {
                                    if (isTokenUpdate) {
                                        getTeamHierarchy()
                                    }
                                }
                            })
                        } else {
                            val errorResponse = ErrorUtils.parseError(response)
                            val errorMessage = errorResponse.message()
                            if (errorMessage != null && errorMessage.isNotEmpty()) {
                                setErrorStatus(errorMessage)
                            } else {
                                setErrorStatus("")
                            }
                        }
                    }
                }, { e ->
                    if (e is UnknownHostException) {
                        setErrorStatus(getString(R.string.please_connect_with_internet))
                    } else {
                        setErrorStatus(getString(R.string.please_try_later))
                    }
                })
        subscribe(disposable)
    }

    /**
     * Step four, and the last: it posts the credentials as a JSON string and stores rights and
     * branches from the reply.
     */
    internal fun getUserDetailsData() {
        val tokenId = AppPreferences.getString("token", "")!!

        val jsonObj = JSONObject()
        // Parsed with toInt here, while step one uses toLong, so a code that fits in a Long but
        // not an Int passes step one and throws here.
        jsonObj.put("userCode", empCode.toInt())
        jsonObj.put("userPassword", empPassword)
        // The fixed number 37 is sent under appVersion, and the server's 422 reply is handled
        // below.
        jsonObj.put("appVersion", 37)

        val disposable = authenticationAPI.getUserDetailsSync("bearer $tokenId", jsonObj.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->

                    if (response != null) {
                        if (response.isSuccessful) {
                            setDataProgress(100)
                            // Set Attendance Restriction
                            val attendanceRestriction = response.body()!!.rights.Restriction
                            // Saved as a boolean flag under attendanceRestrictionMode for other
                            // screens to read.
                            AppPreferences.putBoolean("attendanceRestrictionMode", attendanceRestriction)

                            val branchesList = response.body()!!.allowedBranches
                            // An empty branch list leaves the previously saved branches as they
                            // were.
                            if (branchesList.isNotEmpty()) {
                                AppPreferences.saveBranches(branchesList)
                            }

                            val syncMessage = "Data has been synced completely"
                            // The dialog switches to its done state, but the caller is told only
                            // when proceed is tapped.
                            setSyncDoneStatus(syncMessage)

                        } else if (response.code() == 401) {
                            loginAPI(mRefActivity, object : TokenUpdateConfirmationListener {
                                override fun onGetConfirmation(isTokenUpdate: Boolean) {
                                    if (isTokenUpdate) {
                                        getUserDetailsData()
                                    }
                                }
                            })
                        } else if (response.code() == 422) {

                            // For 422, the sync dialog is closed and replaced by an alert whose OK
                            // opens the store listing.
                            hideSyncDialog()
                            showErrorDialog(
                                    422,
                                    null,
                                    "App Update Notification",
                                    ErrorUtils.parseError(response).message() ?: "",
                                    mRefActivity
                            )

                        } else {
                            val errorResponse = ErrorUtils.parseError(response)
                            val errorMessage = errorResponse.message()
                            if (errorMessage != null && errorMessage.isNotEmpty()) {
                                setErrorStatus(errorMessage)
                            } else {
                                setErrorStatus("")
                            }
                        }
                    }
                }, { error ->
                    if (error is UnknownHostException) {
                        setErrorStatus(getString(R.string.please_connect_with_internet))
                    } else {
                        setErrorStatus(getString(R.string.please_try_later))
                    }
                })
        subscribe(disposable)
    }


    /**
     * Logs in again with the cached empCode and empPassword. The parameter shadows the field of
     * the same name, so the context passed in is the one used. On success it saves the new login
     * data and calls the listener with true; on any failure the sync dialog is closed and the
     * chain stops.
     */
    private fun loginAPI(mRefActivity: Context, tokenUpdateConfirmationListener: TokenUpdateConfirmationListener) {
        val jsonObj = JSONObject()
        jsonObj.put("userCode", empCode.toInt())
        jsonObj.put("userPassword", empPassword)

        val disposable = loginViewModel.login(jsonObj.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                    if (response.isSuccessful) {
                        // The body is cast to AuthenticateUserResponse and saved together with the
                        // cached password before the retry runs, so the retried step reads the new
                        // token.
                        AppUtils.savePreferencesOnLogin(response.body() as AuthenticateUserResponse, empPassword)
                        tokenUpdateConfirmationListener.onGetConfirmation(true)
                    } else {
                        hideSyncDialog()
                        // A rejected login is shown with code 401, so the dialog's OK clears the
                        // login and returns to LoginActivity.
                        showErrorDialog(
                                401,
                                null,
                                "Error Dialog",
                                ErrorUtils.parseError(response).message() ?: "",
                                mRefActivity
                        )
                    }
                }, { throwable ->
                    hideSyncDialog()

                    // Network errors during login only show a toast; the sync dialog is already
                    // closed and the user stays on this screen.
                    if (throwable is UnknownHostException) {
                        showToast(getString(R.string.please_connect_with_internet))
                    } else {
                        showToast(getString(R.string.please_try_later))
                    }
                })
        subscribe(disposable)
    }

    /**
     * Tries the store app's market URI first and, when no activity handles it, opens the web page
     * for the same package.
     */
    private fun openGooglePlayStoreLink() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zenvetec.premierpulse")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zenvetec.premierpulse")))
        }
    }

    /**
     * Only a null dialog argument creates a new full-screen, untitled, translucent dialog that
     * cannot be closed by touching outside it. A non-null argument is not used for anything else,
     * and the existing progressDialog is shown again. The status image and proceed button are
     * hidden, and the bar starts at 5 percent.
     */
    private fun showSyncDialog(dialog: Dialog?, activity: Activity) {
        if (dialog == null) {
            progressDialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
            val inflater = activity.layoutInflater
            val dialogView = inflater.inflate(R.layout.custom_progress_dialog, null)
            progressDialog?.setContentView(dialogView)
            progressDialog?.setCanceledOnTouchOutside(false)
        }
        progressDialog?.show()
        progressDialog?.findViewById<ImageView>(R.id.imv_sync)?.visibility = View.GONE
        progressDialog?.findViewById<Button>(R.id.btn_proceed)?.visibility = View.GONE
        progressDialog?.setTitle("Synchronizing Data")
        setDataProgress(5)
    }

    private fun hideSyncDialog() {
        // Safe call, so this is a no-op when no sync dialog was ever created.
        progressDialog?.dismiss()
    }

    /**
     * Writes the same number to the bar and to its label, for example 75 gives a bar at 75 and the
     * text "75%". Nothing happens without a dialog.
     */
    private fun setDataProgress(dataProgress: Int) {
        progressDialog?.findViewById<ProgressBar>(R.id.progressBar)?.progress = dataProgress
        progressDialog?.findViewById<TextView>(R.id.text_progress_bar)?.text = "$dataProgress" + "%"
    }

    /**
     * Done state: cancel is hidden, a success image and the message are shown, and proceed becomes
     * the only way to close the dialog and notify the listener with true.
     */
    private fun setSyncDoneStatus(syncStatus: String) {

        progressDialog?.findViewById<Button>(R.id.btn_cancel)?.visibility = View.GONE
        progressDialog?.findViewById<TextView>(R.id.tv_sync_status)?.text = syncStatus
        progressDialog?.findViewById<ImageView>(R.id.imv_sync)?.visibility = View.VISIBLE
        progressDialog?.findViewById<ImageView>(R.id.imv_sync)?.setImageResource(R.drawable.imv_ok)
        progressDialog?.findViewById<Button>(R.id.btn_proceed)?.visibility = View.VISIBLE
        progressDialog?.findViewById<Button>(R.id.btn_proceed)?.setOnClickListener {
            hideSyncDialog()
            mSyncStatusListener.onSyncData(true)
        }
    }

    /**
     * Error state: the bar, its label and proceed are hidden, and a cancel image, the message and
     * a cancel button are shown. Cancel only dismisses, so the sync listener is never told that
     * the sync failed.
     */
    private fun setErrorStatus(syncStatus: String) {

        progressDialog?.findViewById<Button>(R.id.btn_proceed)?.visibility = View.GONE
        progressDialog?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        progressDialog?.findViewById<TextView>(R.id.text_progress_bar)?.visibility = View.GONE
        progressDialog?.findViewById<TextView>(R.id.tv_sync_status)?.text = syncStatus
        progressDialog?.findViewById<ImageView>(R.id.imv_sync)?.visibility = View.VISIBLE
        progressDialog?.findViewById<ImageView>(R.id.imv_sync)?.setImageResource(R.drawable.imv_sync_cancel)
        progressDialog?.findViewById<Button>(R.id.btn_cancel)?.visibility = View.VISIBLE
        progressDialog?.findViewById<Button>(R.id.btn_cancel)?.setOnClickListener {
            hideSyncDialog()
        }
    }

    /**
     * Builds a NORMAL_TYPE alert unless a dialog is passed in; that dialog is then run through the
     * type toggle. apiCodeType decides what OK does: 422 opens the store, and any other value logs
     * the user out.
     */
    private fun showErrorDialog(
            apiCodeType: Int,
            confirmDialog: SweetAlertDialog?,
            title: String,
            mContentText: String,
            refActivity: Context
    ) {
        if (confirmDialog == null) {
            dialog = SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
        } else {
            dialog = confirmDialog
            changeDialogAlertType()
        }
        dialog!!.setTitleText(title)
        dialog!!.contentText = mContentText
        dialog!!.setCancelable(false)
        dialog!!.confirmText = getString(R.string.dialog_ok)
        dialog!!.showConfirmButton(true)
        dialog!!.show()
        dialog!!.setConfirmClickListener {
            it.dismissWithAnimation()
            if (apiCodeType == 422) {
                // Open URL from google play store
                openGooglePlayStoreLink()
            } else {
                // The login data is cleared before LoginActivity starts, so the next launch
                // requires a fresh login.
                AppUtils.clearLoginPreference()
                val intent = Intent(refActivity, LoginActivity::class.java)
                // NEW_TASK together with CLEAR_TASK removes the whole back stack, so back cannot
                // return to this screen; finish also closes this activity explicitly.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                refActivity.startActivity(intent)
                this@BaseActivity.finish()
            }
        }
    }

    /**
     * Delete then save run in one chain on io threads, so the new rows are written only after the
     * delete callable has returned.
     */
    private fun deleteTeamHierarchyTable(list: List<TeamHierarchy>) {
        Flowable.fromCallable { teamHierarchyViewModel.deleteTeamHierarchyFromDB() }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).subscribe {
                    Log.d(App.DB_TAG, "Team Hierarchy data has been deleted...")
                    teamHierarchyViewModel.saveTeamHierarchyInDB(list)
                }
    }
}
