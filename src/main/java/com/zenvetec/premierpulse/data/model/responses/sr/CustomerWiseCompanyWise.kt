/*
 * Pairs one MetaData value with a list of Company objects; both properties can be reassigned.
 */
package com.zenvetec.premierpulse.data.model.responses.sr

import com.zenvetec.premierpulse.data.model.Company
import com.zenvetec.premierpulse.data.model.MetaData

data class CustomerWiseCompanyWise(
    var metadata: MetaData,
    var companies: List<Company>
)
