package com.zenvetec.premierpulse.data.model

data class Questionnaire(
    var questionId: Int,
    var question: String = "",
    var flag: String = "",
    var categoryId: Int,
    var childQuestion: MutableList<ChildQuestion> = mutableListOf()
) {
    /**
     * No-arg constructor uses -1 for questionId and categoryId, so unset records are
     * distinguishable from real ids.
     */
    constructor() : this(-1, "", "", -1)
}
