/*
 * Describes one breadcrumb entry by its view position, type and codes; only viewPosition must be
 * given, and every other field has a default.
 */
package com.zenvetec.premierpulse.data.model

data class BreadCrumbItem (
    var viewPosition: Int,
    var breadCrumbItemType: String = "",
    var breadCrumbItemTagCodeType: String = "",
    var breadCrumbItemCode: String = "",
    var breadCrumbObj: Any = Any(),
    var breadCrumbMultiList: MutableList<Any> = ArrayList()
)
