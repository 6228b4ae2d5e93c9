/*
 * Holds one employee's pending and resolved complaint counts with their status labels and a
 * selection flag.
 */
package com.zenvetec.premierpulse.data.model.responses.complaints

/**
 * Unlike the other complaint models, this class has no defaults, so every field must be passed
 * when it is built.
 */
data class ComplaintReport(
    var employeeCode: Long,
    var employeeName: String,
    var employeeDesignation: String,
    var pendingComplaints: Int,
    var resolvedComplaints: Int,
    var pendingStatus: String,
    var resolvedStatus: String,
    var isSelected: Boolean
)
