/*
 * Mutable record of one survey question, its answer, the related companies and nested
 * child-question feedback.
 */
package com.zenvetec.premierpulse.data.model

import com.zenvetec.premierpulse.data.model.responses.surveyreporting.ChildQuestionFeedback

data class SurveyQuestionsAns(
    var questionId: Int,
    var question: String?,
    var answer: String?,
    var companies: List<String>,
    var childQuestion: List<ChildQuestionFeedback>
)
