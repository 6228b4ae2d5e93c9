package com.zenvetec.premierpulse.data.model

/**
 * Every field has a default except answer, so a no-argument call needs the secondary constructor
 * below; -1 marks an unset id or code.
 */
data class PostQuestion(var questionId:Int=-1,var answer:String,var parentQuestionId:Int=-1,var companies:String="",var
customerCode:Long=-1){
    constructor():this(-1,"",-1,"",-1)
}
