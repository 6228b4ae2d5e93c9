/*
 * Holds a question's id, parentId, nullable question and answer text, and a list of company
 * strings.
 */
package com.zenvetec.premierpulse.data.model.responses.surveyreporting

data class ChildQuestionFeedback(
    var questionId: Int,
    var question: String?,
    var answer: String?,
    var parentId: Int,
    var companies: List<String>,
)
