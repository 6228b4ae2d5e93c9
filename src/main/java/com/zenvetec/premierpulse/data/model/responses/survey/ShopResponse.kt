/*
 * Wraps Shop records with a status message and a text status code.
 */
package com.zenvetec.premierpulse.data.model.responses.survey

import com.zenvetec.premierpulse.data.model.Shop

data class ShopResponse(
    var status_code: String,
    var status_message: String,
    var response: List<Shop>
)
