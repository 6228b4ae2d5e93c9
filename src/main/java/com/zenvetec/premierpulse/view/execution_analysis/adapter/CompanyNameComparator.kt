/*
 * Orders companies by name while ignoring case. The order is ascending only for the exact
 * "ASCENDING" and descending for any other value.
 */
package com.zenvetec.premierpulse.view.execution_analysis.adapter

import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionCompany

class CompanyNameComparator(private val sortType: String) : Comparator<ExecutionCompany> {
    override fun compare(o1: ExecutionCompany?, o2: ExecutionCompany?): Int {
        return if (sortType == "ASCENDING") {
            // A null company or name throws here, and "apple" sorts before "Banana".
            o1!!.companyName!!.compareTo(o2!!.companyName!!, true)
        } else {
            o2!!.companyName!!.compareTo(o1!!.companyName!!, true)
        }
    }
}
