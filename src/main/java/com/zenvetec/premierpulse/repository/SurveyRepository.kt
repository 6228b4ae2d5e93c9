/*
 * Gives the survey screens one access point over the remote survey API and three local DAOs.
 * Network methods prefix the token with "bearer " and return the API's Flowable of Retrofit
 * Responses unchanged. Save and delete methods run their DAO call on the RxJava io scheduler in a
 * subscription they do not keep, then log. Read methods return the DAO's Flowable, except shop
 * info and per-customer answers, which come back as a plain List fetched on the caller's thread.
 */
package com.zenvetec.premierpulse.repository

import android.util.Log

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.data.api.SurveyAPI
import com.zenvetec.premierpulse.data.database.dao.CategoryDAO
import com.zenvetec.premierpulse.data.database.dao.CompanyCategoryDAO
import com.zenvetec.premierpulse.data.database.dao.QuestionnaireDAO
import com.zenvetec.premierpulse.data.model.Category
import com.zenvetec.premierpulse.data.model.ChildQuestion
import com.zenvetec.premierpulse.data.model.CompanyCategory
import com.zenvetec.premierpulse.data.model.CustomerMasterData
import com.zenvetec.premierpulse.data.model.Designation
import com.zenvetec.premierpulse.data.model.PostQuestion
import com.zenvetec.premierpulse.data.model.Questionnaire
import com.zenvetec.premierpulse.data.model.Shop
import com.zenvetec.premierpulse.data.model.ShopInfo

import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

/**
 * Because this is a data class, equals, hashCode and toString are derived from the API and the
 * three DAOs passed in. Only the API is private; callers can reach the DAOs directly.
 */
data class SurveyRepository(private val surveyAPI: SurveyAPI,
                            val categoryDAO: CategoryDAO,
                            val questionnaireDAO: QuestionnaireDAO,
                            val companyCategoryDAO: CompanyCategoryDAO) {
    fun getCustomerMasterData(token: String, branchCode: Int, employeeCode: Long):
            Flowable<Response<CustomerMasterData>>
    {
        // Each remote call builds its auth string as "bearer " plus the raw token, so callers pass
        // the token without a scheme; token abc becomes "bearer abc".
        return surveyAPI.getCustomerMasterData("bearer ${token}", branchCode, employeeCode)
    }

    fun getDesignationDetails(token :String,employee_code: Long,branchCode: Int): Flowable<Response<List<Designation>>>
    {
        return surveyAPI.getDesignationDetails("bearer ${token}",employee_code,branchCode)
    }

    fun getShops(token: String, brickCode: String, employeeCode: Long):
            Flowable<Response<List<Shop>>>
    {
        return surveyAPI.getShops("bearer ${token}", brickCode, employeeCode)
    }

    //Categories
    fun saveCategoriesInDb(categories : List<Category>){
        // fromCallable defers the insert until subscribe, and subscribeOn(io) moves it off the
        // calling thread, so the method returns before the write completes. The Disposable is
        // dropped, so the write can't be cancelled here. The log runs only after the insert
        // returns.
        Flowable.fromCallable {
            categoryDAO.insert(categories) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe {
                Log.d(App.DB_TAG, "Inserted ${categories.size} categories from API in DB...") }
    }
    fun getAllCategoriesFromDb() : Flowable<List<Category>>{
        return categoryDAO.getAllCategories()
    }

    //Questionnaire
    fun saveQuestionnaireInDb(questionaire : List<Questionnaire>){
        // Uses the same deferred io pattern as categories. The logged count is the size of the
        // list passed in, not a count reported by the DAO.
        Flowable.fromCallable {
            questionnaireDAO.insert(questionaire) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe {
                Log.d(App.DB_TAG, "Inserted ${questionaire.size} questions from API in DB...") }
    }

    fun saveChildQuestionInDb(childQuestion : List<ChildQuestion>){
        Flowable.fromCallable {
            // Child questions go through the questionnaire DAO rather than a DAO of their own.
            questionnaireDAO.insertChildQuestion(childQuestion) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe {
                Log.d(App.DB_TAG, "Inserted ${childQuestion.size} child questions from API in DB...") }
    }
    fun getQuestionnaireFromDb() : Flowable<List<Questionnaire>>{
        return questionnaireDAO.getQuestionnaire()
    }
    /**
     * Category ids are Strings for question lookups, while company lookups below take an Int
     * category id.
     */
    fun getQuestionsOfCategoryFromDb(Category_id : String) : Flowable<List<Questionnaire>>{
        return questionnaireDAO.getQuestionnaireOfCategory(Category_id)
    }
    fun getChildQuestionsFromDb(Category_id : String , ParentId: String) : Flowable<List<ChildQuestion>> {
        // The result is narrowed by both the category id and the parent question id.
        return questionnaireDAO.getChildQuestions(Category_id,ParentId)
    }
    fun getAllChildQuestions() : Flowable<List<ChildQuestion>>{
        return questionnaireDAO.getAllChildQuestions()
    }

    //Shop Info
    fun saveShopInfoInDB(shopInfo : ShopInfo){
        Flowable.fromCallable {
            questionnaireDAO.insertShopInfo(shopInfo) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe {
                // Logs the customer code of the single row rather than a count.
                Log.d(App.DB_TAG, "Inserted ${shopInfo.customerCode} in DB...") }
    }
    fun getShopsInfoFromDB() : List<ShopInfo>{
        // Returns a plain List instead of a Flowable, so this query runs synchronously on whatever
        // thread calls it.
        return questionnaireDAO.getShopsInfo()
    }
    //Tagged Loc Data
    fun getTaggedLocationShopsFromDB() : List<ShopInfo>{
        // Passes the literal string "true" as the DAO query's argument to select tagged shops.
        return questionnaireDAO.getTaggedLocationShops("true")
    }
    //Clear Data in Table
    fun deleteAllShopInfoData(){
        // Deletion is scheduled like the inserts, on the shared io pool. A save issued right after
        // may run before or after it, because the code imposes no order between separate
        // subscriptions.
        Flowable.fromCallable {
            questionnaireDAO.deleteAllShopInfoData() }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe {
                Log.d(App.DB_TAG, "ShopInfo data has been deleted...") }
    }

    //Save Answered Questions
    fun saveAnsweredQuestionsInDB(postQuestions: List<PostQuestion>){
        Flowable.fromCallable {
            questionnaireDAO.insertPostQuestions(postQuestions) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe {
                Log.d(App.DB_TAG, "Inserted ${postQuestions.size} post questions in DB...") }
    }

    //Get Answered Questions
    fun getPostQuestionsData(customer_code: String) : List<PostQuestion>{
        // This overload reads one customer's answers synchronously, while the no-argument overload
        // below returns a Flowable over all stored answers.
        return questionnaireDAO.getPostQuestionsData(customer_code)
    }
    fun getPostQuestionsData() : Flowable<List<PostQuestion>> {
        return questionnaireDAO.getPostQuestionsData()
    }
    //Clear Data in Table
    fun deleteAllPostQuestionData(){
        // Runs deferred on io like the ShopInfo clear, with the same lack of ordering against
        // pending inserts.
        Flowable.fromCallable {
            questionnaireDAO.deleteAllPostQuestions() }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe {
                Log.d(App.DB_TAG, "PostQuestion data has been deleted...") }
    }
    fun saveCompaniesInDb(companyCategories : List<CompanyCategory>){
        Flowable.fromCallable {
            // Companies are stored through their own DAO, unlike questions and shop info, which
            // share the questionnaire DAO.
            companyCategoryDAO.insertCompanyCategories(companyCategories) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe {
                Log.d(App.DB_TAG, "Inserted ${companyCategories.size} Companies from API in DB...") }
    }
    fun getCompaniesWithCategoryFromDb(categoryId: Int) : Flowable<List<CompanyCategory>>{
        // Takes an Int category id, unlike the String ids used for question lookups.
        return companyCategoryDAO.getCompaniesWithCategory(categoryId)
    }




}
