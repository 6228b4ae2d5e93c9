/*
 * Room row keyed by question id and customer code, holding the answer.
 */
package com.zenvetec.premierpulse.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "post_question", primaryKeys = ["questionId", "customer_code"])
data class PostQuestion(var questionId:Int=-1,var answer:String,var parentQuestionId:Int=-1,var companies:String="",@ColumnInfo(name = "customer_code") var
customerCode:Long=-1){
    /**
     * No-argument constructor; all fields get -1 or empty text.
     */
    constructor():this(-1,"",-1,"",-1)
}
