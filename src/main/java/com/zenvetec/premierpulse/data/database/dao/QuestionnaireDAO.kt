/*
 * Room access to questionnaires, child questions, shop info and per-shop post questions. Reads
 * come either as Flowables, which Room re-emits when a table changes, or as plain Lists that run
 * on the calling thread. Inserts replace any row that has the same primary key. Shop info and post
 * questions are both matched by customer code, so removing a set of shops from both tables needs
 * the two delete-by-code calls with the same codes.
 */
package com.zenvetec.premierpulse.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.zenvetec.premierpulse.data.model.ChildQuestion
import com.zenvetec.premierpulse.data.model.PostQuestion
import com.zenvetec.premierpulse.data.model.Questionnaire
import com.zenvetec.premierpulse.data.model.ShopInfo
import io.reactivex.Flowable

@Dao
interface QuestionnaireDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(questionnaire: List<Questionnaire>)

    @Query("SELECT * FROM Questionnaire")
    fun getQuestionnaire(): Flowable<List<Questionnaire>>

    @Query("SELECT * FROM Questionnaire WHERE category_code = :categoryCode")
    fun getQuestionnaireOfCategory(categoryCode: String): Flowable<List<Questionnaire>>

    // CHILD QUESTIONS
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertChildQuestion(childQuestion: List<ChildQuestion>)

    /**
     * Reads the same table as ChildQuestionDAO.getAllChildQuestions, but as an observable stream
     * instead of a blocking call.
     */
    @Query("SELECT * FROM child_questions")
    fun getAllChildQuestions(): Flowable<List<ChildQuestion>>

    /**
     * Both companyCode and categoryCode must match, and an empty list is emitted when no row does.
     */
    @Query("SELECT * FROM child_questions WHERE company_code = :companyCode AND category_code = :categoryCode")
    fun getChildQuestions(companyCode: String, categoryCode: String): Flowable<List<ChildQuestion>>

    // PUT SHOP INFO IN DATABASE
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertShopInfo(shopInfo: ShopInfo)

    // GET SHOP INFO DATA
    @Query("SELECT * FROM ShopInfo")
    fun getShopsInfo(): List<ShopInfo>

    // DELETE ALL POST QUESTIONS FROM DATABASE
    @Query("DELETE FROM post_question")
    fun deleteAllPostQuestions()

    // DELETE ALL SHOP INFORMATION
    @Query("DELETE FROM ShopInfo")
    fun deleteAllShopInfoData()

    // DELETE THE GIVEN SHOPS' POST QUESTIONS
    @Query("DELETE FROM post_question WHERE customer_code IN (:customerCodes)")
    fun deletePostQuestions(customerCodes: List<Long>)

    // DELETE THE GIVEN SHOPS' INFORMATION
    @Query("DELETE FROM ShopInfo WHERE customerCode IN (:customerCodes)")
    fun deleteShopsInfo(customerCodes: List<Long>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPostQuestions(questions: List<PostQuestion>)

    /**
     * Emits the whole table again after each insert or delete, including the delete-by-code calls
     * above.
     */
    @Query("SELECT * FROM post_question")
    fun getPostQuestionsData(): Flowable<List<PostQuestion>>

    /**
     * This overload of the Flowable read takes a customer code, runs once on the calling thread
     * and returns only that shop's rows.
     */
    @Query("SELECT * FROM post_question WHERE customer_code = :customer_code")
    fun getPostQuestionsData(customer_code: String): List<PostQuestion>

    // GET TAGGED LOCATIONS SHOPS
    @Query("SELECT * FROM ShopInfo WHERE locationTag=:locationTagged")
    fun getTaggedLocationShops(locationTagged: String): List<ShopInfo>

}
