/*
 * Bundles five mutable lists of execution item data, from companies down to items, into one value.
 */
package com.zenvetec.premierpulse.data.model.responses.executionItemAnalysis

import com.zenvetec.premierpulse.data.model.Brand
import com.zenvetec.premierpulse.data.model.Division
import com.zenvetec.premierpulse.data.model.ExecutionCategory
import com.zenvetec.premierpulse.data.model.ExecutionItem
import com.zenvetec.premierpulse.data.model.ExecutionItemCompany

/**
 * The generated copy() is shallow, so a copy shares these same list objects and edits show through
 * both.
 */
data class ItemHierarchy(
    var company: MutableList<ExecutionItemCompany>,
    var division: MutableList<Division>,
    var category: MutableList<ExecutionCategory>,
    var brands: MutableList<Brand>,
    var items: MutableList<ExecutionItem>
)
