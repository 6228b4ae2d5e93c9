/*
 * Carries one answer with its question, parent question and companies.
 */
package com.zenvetec.premierpulse.data.model

data class SendData(
   var questionId : Int,
   var answer : String,
   var parentQuestionId: Int,
   var companies : List<String>,
)
