/*
 * Wraps a status code and message around a list of Area records.
 */
package com.zenvetec.premierpulse.data.model.responses.survey

import com.zenvetec.premierpulse.data.model.Area

data class CustomerMasterDataResponse(
    var status_code: Int,
    var status_message: String,
    var response: List<Area>
)
