/*
 * Fronts SurveyRepository for the survey flow: three calls fetch customer master data,
 * designations and shops over the network as Flowables of Retrofit Response, and the rest save,
 * read or clear stored categories, questionnaires, child questions, shop info, answered questions
 * and company categories. Stored data comes back either as Flowables or, for shop info and
 * answered questions by customer, as plain Lists returned directly. Every method only delegates,
 * with no caching or state kept here, and the save and delete methods return nothing to the
 * caller.
 */
package com.zenvetec.premierpulse.viewmodel

import com.zenvetec.premierpulse.data.model.Category
import com.zenvetec.premierpulse.data.model.ChildQuestion
import com.zenvetec.premierpulse.data.model.CompanyCategory
import com.zenvetec.premierpulse.data.model.CustomerMasterData
import com.zenvetec.premierpulse.data.model.Designation
import com.zenvetec.premierpulse.data.model.PostQuestion
import com.zenvetec.premierpulse.data.model.Questionnaire
import com.zenvetec.premierpulse.data.model.Shop
import com.zenvetec.premierpulse.data.model.ShopInfo
import com.zenvetec.premierpulse.repository.SurveyRepository
import io.reactivex.Flowable
import retrofit2.Response

data class SurveyViewModel(
    private val surveyRepository: SurveyRepository
) {

    fun getCustomerMasterData(token : String, branchCode : Int, employeeCode : Long): Flowable<Response<CustomerMasterData>> {
        return surveyRepository.getCustomerMasterData(token, branchCode, employeeCode)
    }

    fun getDesignationDetails(token : String, employee_code : Long, branchCode: Int): Flowable<Response<List<Designation>>> {
        return surveyRepository.getDesignationDetails(token, employee_code, branchCode)
    }

    fun getShops(token : String, brickCode :String, employeeCode: Long): Flowable<Response<List<Shop>>> {
        return surveyRepository.getShops(token, brickCode, employeeCode)
    }

    /**
     * Returns Unit, so success or failure of the save is not reported back through this class.
     */
    fun saveCategoriesInDB(categories: List<Category>) {
        surveyRepository.saveCategoriesInDb(categories)
    }

    fun getAllCategoriesFromDb(): Flowable<List<Category>> {
        return surveyRepository.getAllCategoriesFromDb()
    }

    fun saveQuestionnaireInDb(questionnaire: List<Questionnaire>) {
        surveyRepository.saveQuestionnaireInDb(questionnaire)
    }

    fun saveChildQuestionInDb(childQuestion: List<ChildQuestion>) {
        surveyRepository.saveChildQuestionInDb(childQuestion)
    }

    fun getQuestionnaireFromDb(): Flowable<List<Questionnaire>> {
        return surveyRepository.getQuestionnaireFromDb()
    }

    /**
     * Filters questions by a category id given as a String, while getCompaniesWithCategoryFromDb
     * takes its category id as an Int.
     */
    fun getQuestionsOfCategoryFromDb(Category_id: String): Flowable<List<Questionnaire>> {
        return surveyRepository.getQuestionsOfCategoryFromDb(Category_id)
    }

    /**
     * Needs both the category id and the parent question id to select child questions;
     * getAllChildQuestions returns them without any filter.
     */
    fun getChildQuestionsFromDb(Category_id: String, ParentId: String): Flowable<List<ChildQuestion>> {
        return surveyRepository.getChildQuestionsFromDb(Category_id, ParentId)
    }

    fun getAllChildQuestions(): Flowable<List<ChildQuestion>> {
        return surveyRepository.getAllChildQuestions()
    }

    fun saveShopInfoInDB(shopInfo: ShopInfo) {
        surveyRepository.saveShopInfoInDB(shopInfo)
    }

    /**
     * Returns a List rather than a Flowable, so the caller waits on its own thread until the
     * repository hands back the rows.
     */
    fun getShopsInfoFromDB(): List<ShopInfo> {
        return surveyRepository.getShopsInfoFromDB()
    }

    fun deleteAllShopInfoData() {
        surveyRepository.deleteAllShopInfoData()
    }

    fun getTaggedLocationShopsFromDB(): List<ShopInfo> {
        return surveyRepository.getTaggedLocationShopsFromDB()
    }

    fun saveAnsweredQuestionsInDB(postQuestions: List<PostQuestion>) {
        surveyRepository.saveAnsweredQuestionsInDB(postQuestions)
    }

    /**
     * This overload filters by customer_code and returns a List at once; the no-argument overload
     * below returns an unfiltered Flowable instead.
     */
    fun getPostQuestionsData(customer_code: String): List<PostQuestion> {
        return surveyRepository.getPostQuestionsData(customer_code)
    }

    fun getPostQuestionsData(): Flowable<List<PostQuestion>> {
        return surveyRepository.getPostQuestionsData()
    }

    fun deleteAllPostQuestionData() {
        surveyRepository.deleteAllPostQuestionData()
    }

    fun saveCompaniesInDb(companyCategories: List<CompanyCategory>){
        surveyRepository.saveCompaniesInDb(companyCategories)
    }

    fun getCompaniesWithCategoryFromDb(categoryId : Int) : Flowable<List<CompanyCategory>>{
        return surveyRepository.getCompaniesWithCategoryFromDb(categoryId)
    }
}
