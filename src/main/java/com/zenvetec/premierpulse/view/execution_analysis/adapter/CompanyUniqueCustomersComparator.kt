/*
 * Orders companies by the digits in their unique-customer count. The order is ascending only for
 * "ASCENDING" and descending otherwise.
 */
package com.zenvetec.premierpulse.view.execution_analysis.adapter

import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionCompany

class CompanyUniqueCustomersComparator(private val sortType: String) : Comparator<ExecutionCompany> {
    override fun compare(o1: ExecutionCompany?, o2: ExecutionCompany?): Int {
        return if (sortType == "ASCENDING") {
            // uniqueCustomers goes through toString before the digits are pulled out.
            compareVal(extractInt(o1!!.uniqueCustomers.toString()), extractInt(o2!!.uniqueCustomers.toString()))
        } else {
            compareVal(extractInt(o2!!.uniqueCustomers.toString()), extractInt(o1!!.uniqueCustomers.toString()))
        }
    }

    // Drops every non-digit character and parses the rest; no digits counts as 0
    fun extractInt(l: String): Int {
        // Signs and decimal points are removed too, so "-5" becomes 5 and "12.5" becomes 125.
        val numberNoDot = l.replace(Regex("\\D"), "")
        return if (numberNoDot.isEmpty()) {
            0
        } else {
            // More digits than an Int holds, such as 2147483648, make toInt throw
            // NumberFormatException.
            numberNoDot.toInt()
        }
    }

    fun compareVal(v1: Int, v2: Int): Int {
        return when {
            v1 < v2 -> -1
            v1 > v2 -> 1
            else -> 0
        }
    }
}
