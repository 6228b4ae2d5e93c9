/*
 * Bundles one MetaData value with a list of Customer objects; both properties can be reassigned.
 */
package com.zenvetec.premierpulse.data.model.responses.sr

import com.zenvetec.premierpulse.data.model.Customer
import com.zenvetec.premierpulse.data.model.MetaData

data class BusinessPartner(
    var metadata: MetaData,
    var customers: List<Customer>
)
