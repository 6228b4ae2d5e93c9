/*
 * Pairs a branch code and name with a mutable flag marking whether it is selected.
 */
package com.zenvetec.premierpulse.data.model.responses.authentication

data class Branch(
    var BranchCode: Int,
    var BranchName: String,
    var isSelected: Boolean
)
