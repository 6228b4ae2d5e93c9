/*
 * Carries CustomerWise entries plus three journey time strings that default to empty, so only
 * customers must be passed.
 */
package com.zenvetec.premierpulse.data.model.responses.sr

import com.zenvetec.premierpulse.data.model.CustomerWise

data class CustomerWiseResponse(
    var journey_start_time: String = "",
    var journey_end_time: String = "",
    var journey_time_spent: String = "",
    var customers: List<CustomerWise>
)
