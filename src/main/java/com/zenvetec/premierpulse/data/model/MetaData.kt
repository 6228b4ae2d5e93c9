/*
 * Carries a single mutable page count.
 */
package com.zenvetec.premierpulse.data.model

data class MetaData(var pages:Int)
