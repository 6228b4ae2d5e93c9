package com.zenvetec.premierpulse.data.model

data class CompanyCategory(
    var companyId: Int,
    var categoryId: Int,
    var companyName: String
) {
    /**
     * The no-argument constructor sets both ids to -1 and the name to empty; check for -1 before
     * using an id.
     */
    constructor() : this(-1, -1, "")
}
