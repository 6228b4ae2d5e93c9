/*
 * Wraps a status code and message around a list of Designation records.
 */
package com.zenvetec.premierpulse.data.model.responses.survey

import com.zenvetec.premierpulse.data.model.Designation

data class DesignationResponse(
    var status_code: Int,
    var status_message: String,
    var response: List<Designation>
)
