/*
 * Bundles the questionnaire's categories, questions and companies into one payload, held side by
 * side as three separate lists.
 */
package com.zenvetec.premierpulse.data.model.responses.survey

import com.zenvetec.premierpulse.data.model.Category
import com.zenvetec.premierpulse.data.model.CompanyCategory
import com.zenvetec.premierpulse.data.model.Questionnaire

data class QuestionnaireDetail(
    var categories: List<Category>,
    var questions: List<Questionnaire>,
    var companies: List<CompanyCategory>,
)
