package com.zenvetec.premierpulse.data.model

data class ChildQuestion(
    var questionId: Int,
    var question: String = "",
    var parentId: Int,
    var categoryId: Int,
) {
    /**
     * The no-argument constructor fills every field with -1 or an empty string, so -1 marks an id
     * that is not set.
     */
    constructor() : this(
        -1,
        "",
        -1,
        -1
    )
}
