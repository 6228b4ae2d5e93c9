/*
 * Holds one customer record with a numeric code; every other field, including address, phone and
 * classification values, is kept as a string.
 */
package com.zenvetec.premierpulse.data.model.responses.taskmanagement

/**
 * Every property is a var, so an instance can change after creation.
 */
data class MissingLocation(
    var customerCode: Long,
                               var customerName: String,
                               var customerAddress: String,
                               var brickName: String,
                               var customerType: String,
                               var customerChannel: String,
                               var customerCNIC: String,
                               var customerPhone: String
)
