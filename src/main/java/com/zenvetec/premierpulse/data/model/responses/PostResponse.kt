/*
 * Wraps one mutable integer count in a data class with value-based equality.
 */
package com.zenvetec.premierpulse.data.model.responses

data class PostResponse(
    var count: Int
)
