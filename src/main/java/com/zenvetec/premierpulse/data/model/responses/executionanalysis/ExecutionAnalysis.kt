/*
 * Holds one employee's execution figures, each amount given as a pair excluding and including ST
 * and kept as text, so sums or comparisons must parse it first.
 */
package com.zenvetec.premierpulse.data.model.responses.executionanalysis

data class ExecutionAnalysis(
    var employeeCode: Long,
    var employeeName: String,
    var employeeDesignation: String,
    var bookedValExclST: String,
    var execValExclST: String,
    var executionExclST: String,
    var bookedValInclST: String,
    var execValInclST: String,
    var executionInclST: String,
    var uniqueCustomers: String,
    var targetValue: String,
    var achievement: String,
    var settingsType: String,
    var isSelected : Boolean
)
