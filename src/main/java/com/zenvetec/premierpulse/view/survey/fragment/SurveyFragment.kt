/*
 * Drives a cascade of five spinners for starting a survey. Area, sub-area and brick are filtered
 * from one master-data response, while designation and then user come from a second request.
 * fillSpinner rebuilds each spinner's adapter with a placeholder at index 0, and each selection
 * listener refills the spinner below it, so choices flow downward only. Picking a branch clears
 * everything below it and chains the two requests under one progress dialog. Next reads the brick
 * and user spinners and hands their ids to MainActivity.
 */
package com.zenvetec.premierpulse.view.survey.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.Area
import com.zenvetec.premierpulse.data.model.Brick
import com.zenvetec.premierpulse.data.model.CustomerMasterData
import com.zenvetec.premierpulse.data.model.Designation
import com.zenvetec.premierpulse.data.model.SubArea
import com.zenvetec.premierpulse.data.model.User
import com.zenvetec.premierpulse.data.model.responses.authentication.Branch
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.view.execution_analysis.fragments.BaseFragment
import com.zenvetec.premierpulse.view.navigation.MainActivity
import com.zenvetec.premierpulse.view.survey.adapter.SurveyAdapter
import com.zenvetec.premierpulse.viewmodel.SurveyViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Survey > Survey. The branch comes from the branches saved at sync; picking one loads that
 * branch's areas, sub-areas and bricks and its designations with their users. Each spinner only
 * offers the entries under the choice above it. Next stores the brick in App.brickId and opens the
 * brick's shops for the chosen user.
 */
class SurveyFragment : BaseFragment() {
    private lateinit var viewOfLayout: View
    private lateinit var activityRef: MainActivity
    private val surveyViewModel: SurveyViewModel = App.injectSurveyViewModel()
    private var token = ""
    private var employeeCode = 0L
    /**
     * Null until a branch's master data arrives, and null again after clearBelowBranch; the
     * listeners read it with ?. so that a pick made before the response finds nothing.
     */
    private var masterData: CustomerMasterData? = null
    /**
     * An empty list means either no branch has loaded yet or the branch has no designations;
     * onNextClick uses it to decide whether a user must be chosen.
     */
    private var designations: List<Designation> = ArrayList()

    companion object {
        fun newInstance() = SurveyFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activityRef = context as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewOfLayout = inflater.inflate(R.layout.fragment_survey, container, false)
        token = AppPreferences.getString("token", "")!!
        // toLong throws NumberFormatException when the saved employeeCode is empty or not numeric,
        // so this screen needs a stored employee code.
        employeeCode = AppPreferences.getString("employeeCode", "")!!.toLong()

        // Index 0 of every spinner is a placeholder String, so "nothing chosen" is any item that
        // is not of the spinner's model class.
        fillSpinner(R.id.branchSpinner, "Select Branch", AppPreferences.getBranches())
        // Gives the five dependent spinners placeholder-only adapters before any listener is
        // attached.
        clearBelowBranch()

        // Also runs when the placeholder is picked, and then it only clears; only a Branch item
        // starts loading.
        onItemSelected(R.id.branchSpinner) { item ->
            clearBelowBranch()
            if (item is Branch) getCustomerMasterData(item.BranchCode)
        }
        // Choosing an area whose areaId is 5 keeps only the sub-areas with areaId 5, and the
        // placeholder leaves just the sub-area placeholder. Only the sub-area spinner is refilled
        // here; the brick spinner is refilled by the sub-area listener.
        onItemSelected(R.id.areaSpinner) { item ->
            val subAreas = if (item is Area) masterData?.subAreas.orEmpty().filter { it.areaId == item.areaId }
            else emptyList()
            fillSpinner(R.id.subAreaSpinner, "Select Sub Area", subAreas)
        }
        onItemSelected(R.id.subAreaSpinner) { item ->
            val bricks = if (item is SubArea) masterData?.bricks.orEmpty().filter { it.subAreaId == item.subAreaId }
            else emptyList()
            fillSpinner(R.id.brickSpinner, "Select Brick", bricks)
        }
        // Users come straight from the chosen Designation's Users list, with no further request; a
        // null list shows only the placeholder.
        onItemSelected(R.id.designationSpinner) { item ->
            fillSpinner(R.id.userSpinner, "Select User", if (item is Designation) item.Users.orEmpty() else emptyList())
        }
        viewOfLayout.findViewById<Button>(R.id.btn_survey_next).setOnClickListener { onNextClick() }

        return viewOfLayout
    }

    /**
     * Looks the spinner up again on every call instead of keeping a reference.
     */
    private fun spinner(spinnerId: Int): Spinner = viewOfLayout.findViewById(spinnerId)

    /**
     * Putting the placeholder in front makes the adapter one entry longer than items, so item n
     * sits at position n + 1. The new adapter replaces the old one along with its selection.
     */
    private fun fillSpinner(spinnerId: Int, placeholder: String, items: List<Any>) {
        spinner(spinnerId).adapter = SurveyAdapter(listOf<Any>(placeholder) + items, activityRef)
    }

    /**
     * Replaces any earlier listener on that spinner. action receives the raw adapter item, which
     * is either the placeholder String or a model object, so callers test its type with is.
     */
    private fun onItemSelected(spinnerId: Int, action: (Any) -> Unit) {
        spinner(spinnerId).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                action(parent.getItemAtPosition(position))
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    /**
     * Empties everything that depends on the branch.
     */
    private fun clearBelowBranch() {
        // masterData and designations are dropped first so that an area pick or Next made while
        // the new branch loads cannot use the previous branch's data.
        masterData = null
        designations = ArrayList()
        fillSpinner(R.id.areaSpinner, "Select Area", emptyList())
        fillSpinner(R.id.subAreaSpinner, "Select Sub Area", emptyList())
        fillSpinner(R.id.brickSpinner, "Select Brick", emptyList())
        fillSpinner(R.id.designationSpinner, "Select Designation", emptyList())
        fillSpinner(R.id.userSpinner, "Select User", emptyList())
    }

    /**
     * Loads the branch's areas, sub-areas and bricks, then its designations under one progress
     * dialog.
     */
    private fun getCustomerMasterData(branchCode: Int) {
        // The dialog is shown here and hidden only by getDesignationDetails on success, so it
        // covers both requests.
        showProgressDialog(activityRef, null, "Loading", getString(R.string.please_wait))
        subscribe(
            surveyViewModel.getCustomerMasterData(token, branchCode, employeeCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        // A successful response with no body leaves masterData null, and the area
                        // spinner then shows only its placeholder.
                        masterData = response.body()
                        fillSpinner(R.id.areaSpinner, "Select Area", masterData?.areas.orEmpty())
                        // This starts only after the master data succeeds, so a failed first
                        // request never loads designations.
                        getDesignationDetails(branchCode)
                    } else {
                        onResponseError(activityRef, response, getString(R.string.survey))
                    }
                }, { onRequestFailed(activityRef, it) })
        )
    }

    private fun getDesignationDetails(branchCode: Int) {
        subscribe(
            surveyViewModel.getDesignationDetails(token, employeeCode, branchCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        hideProgressDialog()
                        designations = response.body().orEmpty()
                        fillSpinner(R.id.designationSpinner, "Select Designation", designations)
                    } else {
                        onResponseError(activityRef, response, getString(R.string.survey))
                    }
                }, { onRequestFailed(activityRef, it) })
        )
    }

    /**
     * A brick is required. The user is required too when the branch has designations; with none,
     * the logged-in employee surveys alone.
     */
    private fun onNextClick() {
        // as? turns the placeholder String into null, so a brick or user that was not chosen reads
        // as null.
        val brick = spinner(R.id.brickSpinner).selectedItem as? Brick
        val user = spinner(R.id.userSpinner).selectedItem as? User
        when {
            brick == null -> showSnackBar(viewOfLayout, "Please select a brick to proceed")
            // With no designations loaded, the user spinner holds only its placeholder, so user is
            // null but Next still goes ahead.
            user == null && designations.isNotEmpty() ->
                showSnackBar(viewOfLayout, "Please select a user to proceed")
            else -> {
                // brick is smart-cast to non-null here because the first branch of the when
                // already ruled out null.
                App.brickId = brick.brickId
                // Falls back to the logged-in employee's code when no user was chosen.
                activityRef.openSurveyShopsFragment(brick.brickId, user?.EmployeeCode ?: employeeCode)
            }
        }
    }
}
