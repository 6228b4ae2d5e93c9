/*
 * Drives the Survey screens of MainActivity under Robolectric against the stub server. openSurvey
 * grants location permissions, simulates a GPS position, logs in and taps the drawer entry; next
 * walks the cascading spinners; openShops then waits until both the shop list and the Room
 * categories are loaded. Later steps find views by walking the current fragment's view tree and
 * pick spinner entries by their shown text. They run the main looper after each action so fragment
 * commits and callbacks land before assertions. Uploads are checked by running the enqueued
 * background work and then reading what the stub recorded in server.world and server.received.
 */
package com.zenvetec.premierpulse

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.abdeveloper.library.MultiSelectDialog
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import com.zenvetec.premierpulse.data.model.ShopInfo
import com.zenvetec.premierpulse.data.model.responses.authentication.Branch
import com.zenvetec.premierpulse.services.ServiceResultReceiver
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.LoginActivity
import com.zenvetec.premierpulse.view.navigation.MainActivity
import com.zenvetec.premierpulse.view.survey.LocationActivity
import com.zenvetec.premierpulse.view.survey.adapter.ShopsAdapter
import com.zenvetec.premierpulse.view.survey.fragment.QuestionnaireFragment
import com.zenvetec.premierpulse.view.survey.fragment.ShopDetailFragment
import com.zenvetec.premierpulse.view.survey.fragment.ShopFragment
import com.zenvetec.premierpulse.view.survey.fragment.SurveyFragment
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.list
import stubs.server.long
import stubs.server.str

/** Survey › Survey: a brick's shops, a shop's details and location, the questionnaire and its upload. */
@Config(qualifiers = "h1600dp")
class SurveyTest : JobWorkTest() {

    /**
     * Runs the main looper's pending tasks, so posted callbacks and fragment commits finish before
     * the next line reads the views.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits for a snackbar's [message]; SnackbarManager shows one at a time, process-wide, so the clock runs too. */
    private fun snackbar(main: MainActivity, message: String) = waitFor(message) { shows(main, message) }

    /** Waits until the screen has read the categories from Room, which its category dialog lists. */
    private fun categoriesLoaded(main: MainActivity) = idleUntil("the categories") {
        // Reads the fragment's private categoryListFromDB by reflection, as the screen exposes no
        // accessor; the !! throws if no fragment is in the container yet.
        screen(main)!!.let { f -> f.javaClass.getDeclaredField("categoryListFromDB").apply { isAccessible = true }.get(f) as List<*> }.isNotEmpty()
    }

    /**
     * The fragment hosted in the main container, or null while none is attached; callers that use
     * !! expect a screen to be there.
     */
    private fun screen(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.main_fragment_container)

    /**
     * Flattens a view and all its descendants depth-first, parent before children; e.g. a group
     * holding a TextView and a RadioGroup with two buttons yields five views in that order.
     */
    private fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    /**
     * Renders each adapter item through getView and takes its single text, so this throws if an
     * item view shows zero or several texts; the list follows adapter positions, which is why
     * indexOf gives the position to select.
     */
    private fun spinnerTexts(s: Spinner) = (0 until s.count).map { texts(s.adapter.getView(it, null, s)).single() }

    private fun pick(root: View, spinner: Int, text: String) {
        val s = root.findViewById<Spinner>(spinner)
        // Spinner entries can arrive after the spinner above is chosen, so wait until the entry
        // exists; otherwise indexOf would give -1.
        idleUntil(text) { text in spinnerTexts(s) }
        // Robolectric's shadow of setSelection(position) calls the listener itself besides Android's own
        // notice, so each pick would load twice; this form leaves the one notice that a tap gives.
        s.setSelection(spinnerTexts(s).indexOf(text), false)
        // Lets the selection listener's work, such as loading the next spinner, run before the
        // caller moves on.
        idle()
    }

    /**
     * Only the children the RecyclerView has laid out are read, so rows outside the viewport would
     * be missed; the h1600dp qualifier on the class gives the list a tall screen.
     */
    private fun rows(main: MainActivity) =
        screen(main)!!.requireView().findViewById<RecyclerView>(R.id.rv_shops_list).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    /** The shop rows as "name code". */
    private fun shops(main: MainActivity) = rows(main).map { "${texts(it)[0]} ${texts(it)[1]}" }

    /**
     * The first laid-out row whose first text equals [name]; throws NoSuchElementException when
     * none matches.
     */
    private fun shop(main: MainActivity, name: String) = rows(main).first { texts(it)[0] == name }

    /**
     * Hands the shadow LocationManager a GPS position stamped with the current time, which reaches
     * any listener registered with it.
     */
    private fun fix(lat: Double, lng: Double) = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
        .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })

    /** Answers [a]'s newest permission request as the system dialog does. */
    private fun lifecycle(main: MainActivity, state: Lifecycle.State) =
        main.supportFragmentManager.beginTransaction().setMaxLifecycle(screen(main)!!, state).commitNow()

    /** Logs 1001 in with a GPS fix and opens Survey › Survey. */
    private fun openSurvey(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        // Permissions are granted before the position is simulated and before login, so the
        // screens reached later find them in place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // This is the position the tagging steps later expect to see shown as 31.4809,74.3261.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.4809; longitude = 74.3261; time = System.currentTimeMillis()
        })
        val main = syncAs(1001, "nsm@1001")
        tapDrawer(main, "Survey")
        return main
    }

    /** Picks Lahore Main down to [brick] and a sales officer, Next being refused until the user is picked. */
    private fun next(main: MainActivity, subArea: String, brick: String, user: String) {
        // The spinners live only on SurveyFragment, so wait for it before looking them up.
        idleUntil("the survey screen") { screen(main) is SurveyFragment }
        val root = screen(main)!!.requireView()
        // Picked top-down from branch to designation; since pick waits for each entry, spinners
        // that fill only after the one above is chosen are covered.
        listOf(R.id.branchSpinner to "Lahore Main", R.id.areaSpinner to "Gulberg", R.id.subAreaSpinner to subArea,
            R.id.brickSpinner to brick, R.id.designationSpinner to "Sales Officer").forEach { (s, text) -> pick(root, s, text) }
        // Tapped before any user is chosen; the snackbar wait confirms the screen refused to move
        // on.
        root.findViewById<Button>(R.id.btn_survey_next).performClick()
        snackbar(main, "Please select a user to proceed")
        // With a user now chosen, the second tap is expected to open the shop list.
        pick(root, R.id.userSpinner, user)
        root.findViewById<Button>(R.id.btn_survey_next).performClick()
    }

    /**
     * Ends on ShopFragment with rows shown and categories loaded, the state most shop tests start
     * from; the categories are awaited because the category dialog opened from a shop lists them.
     */
    private fun openShops(subArea: String, brick: String, user: String) = openSurvey().also { main ->
        next(main, subArea, brick, user)
        idleUntil("the shops") { screen(main) is ShopFragment && shops(main).isNotEmpty() }
        categoriesLoaded(main)
    }

    private fun chooseCategory(main: MainActivity, category: String) {
        // Takes the newest dialog as the category dialog, so this must be called right after the
        // action that opened it.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        pick(dialog.window!!.decorView, R.id.categorySpinner, category)
        dialog.findViewById<Button>(R.id.btn_dialog_done)!!.performClick()
        // The questionnaire is recognised by a shown text for "Does the shop" once Done is tapped.
        idleUntil("the questions") { screen(main) is QuestionnaireFragment && shows(main, "Does the shop") }
    }

    private fun answer(main: MainActivity, question: String, option: String) {
        val views = all(screen(main)!!.requireView().findViewById(R.id.ll_main_container))
        // Searches only the views after the question's label for the next RadioGroup, relying on
        // each question's options following its label; if the label is missing, indexOfFirst gives
        // -1 and drop(-1) throws.
        val group = views.drop(views.indexOfFirst { it is TextView && it.text == question }).first { it is RadioGroup }
        all(group).filterIsInstance<RadioButton>().first { it.text == option }.performClick()
        idle()
    }

    private fun chooseCompanies(main: MainActivity, vararg names: String) {
        // The company picker is found by its fragment tag; ticking checkboxes by label and
        // pressing Ok confirms the choice for the question just answered.
        val dialog = main.supportFragmentManager.findFragmentByTag("multiSelectDialog") as MultiSelectDialog
        val views = all(dialog.requireView())
        views.filterIsInstance<CheckBox>().filter { it.text in names }.forEach { it.performClick() }
        views.filterIsInstance<Button>().first { it.text == "Ok" }.performClick()
        idle()
    }

    /** The survey the server holds for [customer], posted after [before] surveys. */
    private fun posted(customer: Long, before: Int) = server.world.surveys.drop(before).single { it.long("customerCode") == customer }

    /** Its answers as "question:answer:parent:companies". */
    private fun answers(survey: JsonObject) = survey.list("questions").sortedBy { it.long("questionId") }
        .map { "${it.str("questionId")}:${it.str("answer")}:${it.str("parentQuestionId")}:${it["companies"].asJsonArray.joinToString { c -> c.asString }}" }

    @Test
    fun aBricksShopsAreListedFilteredSearchedAndGivenDirections() {
        // Steps: list the brick's shops, expand every address, filter by customer type, search,
        // ask for directions, then go back and pick a brick with no shops.
        val main = openShops("Main Boulevard", "MM Alam Road", "Usman Tariq")
        // The last ShopList request's path carries the codes the screen sent for the chosen brick
        // and user.
        assertEquals("ModuleSurvey/GetData/ShopList/10111/1006", server.received.last { "ShopList" in it.path }.path)
        assertEquals(listOf("Al Noor Store 5001", "City Mart 5002", "Fresh Corner 5003"), shops(main))
        // Expanding each row adds CNIC, phone and location lines; missing values read "Not
        // Available" and "Location not available".
        rows(main).forEach { it.findViewById<ImageView>(R.id.imv_shop_address).performClick() }
        assertEquals(listOf("Fresh Corner", "5003", "3 Gulberg III, Lahore", "CNIC: Not Available", "Phone: Not Available", "Location not available"),
            texts(shop(main, "Fresh Corner")))
        assertEquals(listOf("CNIC: 35202-1234567-1", "Phone: 03001234567", "Location available"), texts(shop(main, "Al Noor Store")).takeLast(3))

        // Retailer leaves out City Mart; switching back to All restores the whole list before the
        // search runs.
        pick(screen(main)!!.requireView(), R.id.customerTypeSpinner, "Retailer")
        assertEquals(listOf("Al Noor Store 5001", "Fresh Corner 5003"), shops(main))
        pick(screen(main)!!.requireView(), R.id.customerTypeSpinner, "All")
        // With submit false, only the query-text change drives the filter.
        screen(main)!!.requireView().findViewById<SearchView>(R.id.search_view).setQuery("mart", false)
        idleUntil("the search") { shops(main) == listOf("City Mart 5002") }
        shop(main, "City Mart").findViewById<ImageView>(R.id.imv_directions).performClick()
        val mart = server.world.customer(5002)
        // Directions starts a geo: URI whose centre and labelled query are both the shop's
        // coordinates from the server.
        assertEquals("geo:${mart.latitude},${mart.longitude}?q=${mart.latitude},${mart.longitude}(MyLocation)",
            shadowOf(main).nextStartedActivity.data.toString())

        // Back returns to the survey screen so another brick can be chosen; its empty list is
        // announced by a snackbar.
        main.onBackPressed()
        next(main, "Main Boulevard", "Liberty Market", "Usman Tariq")
        snackbar(main, "Shops List is empty")
    }

    @Test
    fun anIncompleteShopIsCheckedTaggedSurveyedAndUploaded() {
        val main = openShops("Model Town", "Link Road", "Ayesha Noor")
        shop(main, "Hassan Kiryana").performClick()
        idleUntil("the shop's details") { screen(main) is ShopDetailFragment }
        categoriesLoaded(main)
        val detail = screen(main)!!.requireView()
        val cnic = detail.findViewById<EditText>(R.id.et_cnic_input)
        val phone = detail.findViewById<EditText>(R.id.et_phone_input)
        val save = detail.findViewById<Button>(R.id.btn_dialog_save)
        fun saveShows(message: String) {
            save.performClick()
            snackbar(main, message)
        }
        "3520298765".forEach { cnic.append(it.toString()) }
        // Ten digits are refused as an invalid CNIC.
        saveShows("Please Enter Valid CNIC")
        "431".forEach { cnic.append(it.toString()) }
        assertEquals("35202-9876543-1", cnic.text.toString())
        // Each save reports the first unmet field in order: CNIC, phone present, phone valid,
        // location.
        saveShows("Please Enter Phone Number")
        // Seven digits are refused; eleven are accepted.
        phone.setText("0321456")
        saveShows("Please Enter Valid Phone Number")
        phone.setText("03214567890")
        saveShows("Please Mark Location")

        // Tapping my-location asks for confirmation, and the positive button tags the simulated
        // position, shown as "lat,lng".
        detail.findViewById<ImageView>(R.id.imv_my_location).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil("the tagged location") { texts(detail).contains("31.4809,74.3261") }
        var map: GoogleMap? = null
        // getMapAsync hands the map over only once the looper runs, hence the wait; one marker
        // must sit at the tagged position.
        detail.findViewById<MapView>(R.id.fsr_map).getMapAsync { map = it }
        idleUntil("the map") { map != null }
        assertEquals(listOf(LatLng(31.4809, 74.3261)), map!!.markers.map { it.position })

        // With every field valid, saving opens the category dialog, and Done without a category is
        // refused.
        save.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<Button>(R.id.btn_dialog_done)!!.performClick()
        snackbar(main, "Please select category to proceed")
        chooseCategory(main, "Dairy")
        // Submitting with nothing answered is refused, and question 1's child stays hidden until
        // question 1 gets its Yes.
        screen(main)!!.requireView().findViewById<Button>(R.id.btn_submit).performClick()
        snackbar(main, "Please fill at least one question")
        assertFalse(shows(main, "Is the milk displayed at the front?"))
        answer(main, "Does the shop stock UHT milk?", "Yes")
        // A Yes opens the company picker for that question; the No to question 11 posts no
        // companies.
        chooseCompanies(main, "Sunrise Pharma")
        answer(main, "Is the milk displayed at the front?", "No")
        answer(main, "Is a company poster visible?", "Yes")
        chooseCompanies(main, "Zen Foods", "Sunrise Pharma")
        // Counted before submitting so posted() looks only at surveys uploaded by this submit.
        val before = server.world.surveys.size
        screen(main)!!.requireView().findViewById<Button>(R.id.btn_submit).performClick()
        idleUntil("the brick's shops again") { screen(main) is ShopFragment && shops(main).isNotEmpty() }
        // Submitting returns to the brick's shops and reloads them with a fresh ShopList request.
        assertEquals("ModuleSurvey/GetData/ShopList/10121/1007", server.received.last { "ShopList" in it.path }.path)

        // The upload is queued background work, so nothing reaches the server until it is run
        // here.
        runEnqueuedWork()
        val survey = posted(5005, before)
        // Sorted by question id; "11:n:1:" is question 11 answered n under parent 1 with no
        // companies, and several companies join with ", " in stored order.
        assertEquals(listOf("1:y:0:Sunrise Pharma", "2:y:0:Zen Foods, Sunrise Pharma", "11:n:1:"), answers(survey))
        // The survey carries the employee, the CNIC and phone typed above, and locationTagged as
        // the string "true".
        assertEquals(listOf("1001", "35202-9876543-1", "03214567890", "true"),
            listOf(survey.str("employeeCode"), survey.str("cnic"), survey.str("phoneNumber"), survey.str("locationTagged")))
        // Tagging also leaves one tag for customer 5005 by employee 1001 at the confirmed
        // position, still pending.
        val tag = server.world.tags.single { it.customer == 5005L && it.by == 1001L }
        assertEquals(listOf(31.4809, 74.3261), listOf(tag.latitude, tag.longitude))
        assertEquals("pending", tag.status)
        assertEquals(main.getString(R.string.msg_post_survey_data_success), ShadowToast.getTextOfLatestToast())

        // Reopening the list for App.brickId and 1007, the codes in the ShopList path above, shows
        // the server's copy with the new CNIC and phone.
        main.openSurveyShopsFragment(App.brickId, 1007)
        idleUntil("the shops from the server") { screen(main)?.isResumed == true && shops(main).isNotEmpty() }
        val hassan = shop(main, "Hassan Kiryana")
        hassan.findViewById<ImageView>(R.id.imv_shop_address).performClick()
        assertTrue(texts(hassan).containsAll(listOf("CNIC: 35202-9876543-1", "Phone: 03214567890")))
    }

    @Test
    fun aCompleteShopGoesToTheCategoryAndAChangedAnswerDropsItsCompany() {
        val main = openShops("Model Town", "Link Road", "Ayesha Noor")
        // A complete shop skips the detail screen and opens the category dialog straight away.
        shop(main, "Model Pharmacy").performClick()
        idle()
        chooseCategory(main, "Beverages")
        // Beverages has one company, taken without asking; Q4's children show on its flag, "No".
        answer(main, "Does the shop sell packed juices?", "Yes")
        assertTrue(shows(main, "Are the juices kept chilled?"))
        // Question 4 shows its child only on No: Yes hides the weekly-delivery question, No shows
        // it.
        answer(main, "Has the shop run out of water in the last week?", "Yes")
        assertFalse(shows(main, "Would the shop take a weekly delivery?"))
        answer(main, "Has the shop run out of water in the last week?", "No")
        assertTrue(shows(main, "Would the shop take a weekly delivery?"))
        // Changing question 3 to No hides its child, and the posted survey keeps neither the
        // child's answer nor the company taken for the Yes.
        answer(main, "Does the shop sell packed juices?", "No")
        assertFalse(shows(main, "Are the juices kept chilled?"))
        val before = server.world.surveys.size
        // Requests after this count must include no ShopsLocation call, since this shop's location
        // was not tagged again.
        val calls = server.received.size
        screen(main)!!.requireView().findViewById<Button>(R.id.btn_submit).performClick()
        idleUntil("the brick's shops again") { screen(main) is ShopFragment }

        runEnqueuedWork()
        // Only questions 3 and 4 are posted, both n with no companies.
        assertEquals(listOf("3:n:0:", "4:n:0:"), answers(posted(5004, before)))
        assertTrue(server.received.drop(calls).none { "ShopsLocation" in it.path })
    }

    @Test
    fun anUploadRefusedForItsTokenKeepsTheSurveyAndGoesToLogin() {
        val main = openShops("Model Town", "Link Road", "Ayesha Noor")
        shop(main, "Model Pharmacy").performClick()
        idle()
        chooseCategory(main, "Beverages")
        answer(main, "Does the shop sell packed juices?", "No")
        screen(main)!!.requireView().findViewById<Button>(R.id.btn_submit).performClick()
        idleUntil("the brick's shops again") { screen(main) is ShopFragment }
        // Revoked after submitting, so the survey is already stored locally and only the upload
        // meets the refused token.
        server.revokeTokens()
        runEnqueuedWork()
        idleUntil("the login screen") { shadowOf(main).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        assertEquals("Authorize token is invalid", ShadowToast.getTextOfLatestToast())
        // Room refuses queries on the main thread, so the DAO is read on the io scheduler and
        // awaited; customer 5004's survey is still stored.
        val kept = Flowable.fromCallable { App.questionnaireDAO.getShopsInfo() }.subscribeOn(Schedulers.io()).blockingFirst()
        assertEquals(listOf(5004L), kept.map { it.customerCode })
    }

    @Test
    fun theServersMessageIsShownAndARefusedTokenGoesToLogin() {
        val main = syncAs(1001, "nsm@1001")
        // A branch synced earlier that the server no longer has.
        AppPreferences.saveBranches(AppPreferences.getBranches() + Branch(9, "Old Town", false))
        tapDrawer(main, "Survey")
        idleUntil("the survey screen") { screen(main) is SurveyFragment }
        pick(screen(main)!!.requireView(), R.id.branchSpinner, "Old Town")
        // The unknown branch makes the server answer with an error, which the screen shows in a
        // dialog.
        idleUntil("the server's message") { ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView) }?.contains("Branch 9 not found") == true }

        // With tokens revoked, loading for the next branch is refused, which leads to login and
        // clears the stored token.
        server.revokeTokens()
        pick(screen(main)!!.requireView(), R.id.branchSpinner, "Lahore Main")
        idleUntil("the login screen") { shadowOf(main).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        assertEquals("", AppPreferences.getString("token", ""))
    }

    /** Stores 5004's survey, its location [tagged] or not, and uploads it with the server out of reach: it stays. */
    private fun uploadOutOfReach(tagged: String) {
        loginAs(1001, "nsm@1001")
        // A stored survey for customer 5004 dated today, inserted directly instead of through the
        // screens.
        Flowable.fromCallable { App.questionnaireDAO.insertShopInfo(ShopInfo(customerCode = 5004, employeeCode = 1001, surveyDate = today.toString(), locationTagged = tagged)) }
            .subscribeOn(Schedulers.io()).blockingFirst()
        // Starts the posting service with a receiver on the main looper; its queued work then runs
        // inside serverDown.
        AppUtils.onStartPostSurveyService(RuntimeEnvironment.getApplication(), ServiceResultReceiver(Handler(Looper.getMainLooper())))
        serverDown { runEnqueuedWork() }
        val kept = Flowable.fromCallable { App.questionnaireDAO.getShopsInfo() }.subscribeOn(Schedulers.io()).blockingFirst()
        assertEquals(listOf(5004L), kept.map { it.customerCode })
    }

    @Test
    fun aSurveyUploadWithTheServerOutOfReachKeepsTheSurvey() = uploadOutOfReach("false")

    /**
     * The same path with locationTagged "true", the case of a survey whose location was tagged.
     */
    @Test
    fun aTaggedLocationUploadWithTheServerOutOfReachKeepsTheSurvey() = uploadOutOfReach("true")

    @Test
    fun aSearchSwapsTheShownListOnTheMainThreadAndARemovedShopStaysGone() {
        val main = openShops("Main Boulevard", "MM Alam Road", "Usman Tariq")
        val adapter = screen(main)!!.requireView().findViewById<RecyclerView>(R.id.rv_shops_list).adapter as ShopsAdapter
        // What the filter's worker thread runs leaves the shown list to the main thread.
        adapter.filter.javaClass.getDeclaredMethod("performFiltering", CharSequence::class.java)
            .apply { isAccessible = true }.invoke(adapter.filter, "mart")
        // Still three items: running performFiltering alone did not replace the shown list.
        assertEquals(3, adapter.itemCount)
        val search = screen(main)!!.requireView().findViewById<SearchView>(R.id.search_view)
        search.setQuery("mart", false)
        idleUntil("the search") { shops(main) == listOf("City Mart 5002") }
        // Removing City Mart while the search is on also drops it from the full list, so clearing
        // the search shows only the other two.
        adapter.removeItemAt(0)
        search.setQuery("", false)
        idleUntil("the search cleared") { shops(main) == listOf("Al Noor Store 5001", "Fresh Corner 5003") }
    }

    @Test
    fun aRefusedLocationIsNotAskedAgainAndAConfirmedOneIsFollowedOnlyWhileShown() {
        val main = openShops("Model Town", "Link Road", "Ayesha Noor")
        // Permissions are taken away after the shop list opened, so the detail screen has to ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val earlier = shadowOf(main).lastRequestedPermission
        shop(main, "Hassan Kiryana").performClick()
        // Compared by identity: a new request object means the detail screen asked.
        idleUntil("the location request") { shadowOf(main).lastRequestedPermission !== earlier }
        answerPermission(main, false)
        val asked = shadowOf(main).lastRequestedPermission
        // The system dialog paused the screen; back on it, the refusal stands.
        lifecycle(main, Lifecycle.State.STARTED)
        lifecycle(main, Lifecycle.State.RESUMED)
        idle()
        // assertSame fails on any new request object, even one for the same permissions.
        assertSame(asked, shadowOf(main).lastRequestedPermission)

        val detail = screen(main)!!.requireView()
        fun confirm() {
            detail.findViewById<ImageView>(R.id.imv_my_location).performClick()
            idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
        }
        // The first confirm asks for permission again after the refusal; granting it tags the
        // simulated position.
        confirm()
        answerPermission(main, true)
        idleUntil("the tagged location") { texts(detail).contains("31.4809,74.3261") }
        // A second confirm followed by a drop to STARTED: a new position while not resumed must
        // leave the shown location unchanged.
        confirm()
        lifecycle(main, Lifecycle.State.STARTED)
        fix(31.5, 74.35)
        idle()
        assertTrue(texts(detail).contains("31.4809,74.3261"))
    }

    @Test
    fun aCategoryWithNoChildQuestionsStillShowsItsQuestions() {
        val main = openShops("Model Town", "Link Road", "Ayesha Noor")
        // Empties child_questions through the raw database on the io scheduler; the Beverages
        // questions must still appear.
        Flowable.fromCallable { App.appDatabase.openHelper.writableDatabase.execSQL("DELETE FROM child_questions") }
            .subscribeOn(Schedulers.io()).blockingFirst()
        shop(main, "Model Pharmacy").performClick()
        idle()
        chooseCategory(main, "Beverages")
    }

    @Test
    fun theMapScreenFollowsAGrantedLocationAndMarkLocationReturnsIt() {
        // Denied up front so the activity must request; the position is set before launch.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        fix(31.4809, 74.3261)
        val screen = Robolectric.buildActivity(LocationActivity::class.java).setup()
        val a = screen.get()
        // Checked against null, as this fresh activity has made no request before.
        idleUntil("the location request") { shadowOf(a).lastRequestedPermission != null }
        answerPermission(a, true)
        idleUntil("the fix") { a.userLocation == "31.4809,74.3261" }
        // After a pause and resume, location updates must be followed again for the next position
        // to arrive.
        screen.pause().resume()
        idle()
        fix(31.49, 74.34)
        idleUntil("the update after a pause") { a.userLocation == "31.49,74.34" }
        a.findViewById<Button>(R.id.btn_mark_location).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // Mark location sets RESULT_OK and puts the last position in the "user_location" extra as
        // "lat,lng".
        assertEquals("31.49,74.34", shadowOf(a).resultIntent.getStringExtra("user_location"))
    }
}
