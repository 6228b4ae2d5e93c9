package com.zenvetec.premierpulse.data.model

/**
 * Only categoryId is required; categoryName defaults to an empty string when omitted.
 */
data class Category(
    var categoryId: Int,
    var categoryName: String = "",
)
