/*
 * Per-branch count of pending customers, given with branch name and numeric code.
 */
package com.zenvetec.premierpulse.data.model.responses.taskmanagement

data class MissingLocationSummary(
   var branchName: String,
                                  var branchCode: Int,
                                  var pendingCustomers: Int,
)
