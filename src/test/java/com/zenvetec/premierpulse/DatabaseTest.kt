/*
 * Checks the Room DAOs and the preference lists through the view models that App injects, with
 * each test writing rows and reading them back. Flowable reads go through await, which subscribes
 * on the io scheduler and blocks until an emission meets a condition or 10 seconds pass. Plain
 * queries and DAO calls run through onIo, so they also stay off the main thread. The await
 * conditions wait for the expected contents rather than taking the first emission, which may come
 * before the writes have landed.
 */
package com.zenvetec.premierpulse

import com.zenvetec.premierpulse.data.database.PremierPulseDataBase
import com.zenvetec.premierpulse.data.model.ChildQuestion
import com.zenvetec.premierpulse.data.model.CompanyCategory
import com.zenvetec.premierpulse.data.model.GenericCompany
import com.zenvetec.premierpulse.data.model.PostQuestion
import com.zenvetec.premierpulse.data.model.Questionnaire
import com.zenvetec.premierpulse.data.model.ShopInfo
import com.zenvetec.premierpulse.data.model.TeamHierarchy
import com.zenvetec.premierpulse.data.model.responses.authentication.Branch
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Room and preference rules that the survey and hierarchy jobs rest on, through App's own wiring. */
class DatabaseTest : AppTest() {

    /**
     * As a getter, this calls injectSurveyViewModel each time it is read.
     */
    private val surveyViewModel get() = App.injectSurveyViewModel()

    /** First emission of [flowable] that satisfies [done], read off the main thread as Room requires. */
    private fun <T> await(flowable: Flowable<T>, done: (T) -> Boolean): T =
        flowable.subscribeOn(Schedulers.io()).filter(done).timeout(10, TimeUnit.SECONDS).blockingFirst()

    /**
     * Runs work on io and blocks for its single result. fromCallable fails if work returns null,
     * so it suits only calls that return a value.
     */
    private fun <T> onIo(work: () -> T): T = Flowable.fromCallable(work).subscribeOn(Schedulers.io()).blockingFirst()

    @Test
    fun appOpensTheGeneratedDatabase() {
        // The class name is that of the Room-generated subclass, which shows that App built the
        // database through Room rather than through a hand-made implementation.
        assertTrue(App.appDatabase is PremierPulseDataBase)
        assertEquals("PremierPulseDataBase_Impl", App.appDatabase.javaClass.simpleName)
    }

    @Test
    fun questionsOfACategoryComeWithTheirChildQuestions() {
        // As the queries show, question 1 belongs to category 10 and question 2 to category 20.
        // Each child question follows its parent into the same category.
        surveyViewModel.saveQuestionnaireInDb(listOf(Questionnaire(1, "Stocks milk?", "Yes", 10), Questionnaire(2, "Stocks juice?", "Yes", 20)))
        surveyViewModel.saveChildQuestionInDb(listOf(ChildQuestion(11, "Which brand?", 1, 10), ChildQuestion(21, "Which size?", 2, 20)))

        // The category is passed as the string "10", and only question 1 comes back.
        val questions = await(surveyViewModel.getQuestionsOfCategoryFromDb("10")) { it.isNotEmpty() }
        assertEquals(listOf(1), questions.map { it.questionId })
        // Child questions are selected by both category and parent question.
        val children = await(surveyViewModel.getChildQuestionsFromDb("10", "1")) { it.isNotEmpty() }
        assertEquals(listOf("Which brand?"), children.map { it.question })
        // getAllChildQuestions ignores category and returns both child rows.
        assertEquals(2, await(surveyViewModel.getAllChildQuestions()) { it.size == 2 }.size)
    }

    @Test
    fun aCompanyCanBelongToSeveralCategories() {
        // Company 1 is saved under two categories. Both rows are kept, so category 20 returns two
        // companies and category 10 returns one.
        surveyViewModel.saveCompaniesInDb(listOf(CompanyCategory(1, 10, "Zen Foods"), CompanyCategory(1, 20, "Zen Foods"), CompanyCategory(2, 20, "Pak Beverages")))

        assertEquals(listOf("Zen Foods"), await(surveyViewModel.getCompaniesWithCategoryFromDb(10)) { it.isNotEmpty() }.map { it.companyName })
        assertEquals(2, await(surveyViewModel.getCompaniesWithCategoryFromDb(20)) { it.size == 2 }.size)
    }

    @Test
    fun postQuestionsAreKeptPerCustomerAndAnswerReplacesAnswer() {
        // The same question for two customers keeps two separate rows.
        surveyViewModel.saveAnsweredQuestionsInDB(listOf(PostQuestion(1, "No", -1, "", 5001), PostQuestion(1, "Yes", -1, "", 5002)))
        await(surveyViewModel.getPostQuestionsData()) { it.size == 2 }
        // A second answer for customer 5001 replaces its row instead of adding one, so the query
        // below returns a single answer.
        surveyViewModel.saveAnsweredQuestionsInDB(listOf(PostQuestion(1, "Yes", -1, "1,2", 5001)))
        await(surveyViewModel.getPostQuestionsData()) { list -> list.any { it.answer == "Yes" && it.customerCode == 5001L } }

        // This overload takes the customer code as a string and returns a plain list, so it runs
        // through onIo.
        val answers = onIo { surveyViewModel.getPostQuestionsData("5001") }
        assertEquals(listOf("Yes" to "1,2"), answers.map { it.answer to it.companies })
    }

    @Test
    fun onlyShopsWithATaggedLocationAreSentAsLocations() {
        // locationTagged is stored as the text "true" or "false". The latitude is given only for
        // the tagged shop.
        onIo { App.questionnaireDAO.insertShopInfo(ShopInfo(customerCode = 5001, locationTagged = "true", latitude = 31.5)) }
        onIo { App.questionnaireDAO.insertShopInfo(ShopInfo(customerCode = 5002, locationTagged = "false")) }

        // Only the shop with "true" comes back as tagged, although both shops are stored.
        assertEquals(listOf(5001L), onIo { surveyViewModel.getTaggedLocationShopsFromDB() }.map { it.customerCode })
        assertEquals(2, onIo { surveyViewModel.getShopsInfoFromDB() }.size)
    }

    @Test
    fun theTeamHierarchyKeepsAMemberUnderEachManagerAndIsReplacedWhole() {
        val viewModel = App.injectTeamHierarchyViewModel()
        // Employee 1005 under two managers, 1002 and 1003, keeps both rows, which makes three in
        // all.
        viewModel.saveTeamHierarchyInDB(listOf(TeamHierarchy(0, 1004, "Bilal", 1002, "ASM", 1), TeamHierarchy(0, 1005, "Hina", 1002, "ASM", 1), TeamHierarchy(0, 1005, "Hina", 1003, "ASM", 1)))
        assertEquals(3, await(viewModel.getTeamHierarchyFromDB()) { it.size == 3 }.size)

        // The delete runs before the save, so the new list replaces the old one entirely. It does
        // not merge with it.
        onIo { viewModel.deleteTeamHierarchyFromDB() }
        viewModel.saveTeamHierarchyInDB(listOf(TeamHierarchy(0, 1006, "Usman", 1004, "SO", 2)))
        assertEquals(listOf(1006L), await(viewModel.getTeamHierarchyFromDB()) { it.size == 1 }.map { it.employeecode })
    }

    @Test
    fun savedBranchesAndCompaniesReadBackAndDefaultToEmpty() {
        // Before anything is saved, both lists read back as empty lists, not null.
        assertEquals(emptyList<Branch>(), AppPreferences.getBranches())
        assertEquals(emptyList<GenericCompany>(), AppPreferences.getFilterCompanies())

        AppPreferences.saveBranches(listOf(Branch(1, "Lahore Main", false), Branch(2, "Multan City", false)))
        AppPreferences.saveFilterCompanies(listOf(GenericCompany(4, "Sunrise Pharma", false, false)))

        // The branches read back in the order in which they were saved.
        assertEquals(listOf("Lahore Main", "Multan City"), AppPreferences.getBranches().map { it.BranchName })
        assertEquals(listOf(4), AppPreferences.getFilterCompanies().map { it.companyCode })
    }
}
