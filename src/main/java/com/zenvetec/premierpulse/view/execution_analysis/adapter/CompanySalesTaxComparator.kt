package com.zenvetec.premierpulse.view.execution_analysis.adapter

import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionCompany

/**
 * Any sort type other than "ASCENDING" sorts descending. Only "Inclusive" compares the inclusive
 * value; any other value uses the exclusive one.
 */
class CompanySalesTaxComparator(private val sortType: String, private val salesTaxType: String) : Comparator<ExecutionCompany> {
    override fun compare(o1: ExecutionCompany?, o2: ExecutionCompany?): Int {
        return if (sortType == "ASCENDING") {
            if (salesTaxType == "Inclusive") {
                compareVal(extractLong(o1!!.valInclST), extractLong(o2!!.valInclST))
            } else {
                compareVal(extractLong(o1!!.valExclST), extractLong(o2!!.valExclST))
            }
        } else {
            if (salesTaxType == "Inclusive") {
                compareVal(extractLong(o2!!.valInclST), extractLong(o1!!.valInclST))
            } else {
                compareVal(extractLong(o2!!.valExclST), extractLong(o1!!.valExclST))
            }
        }
    }

    // Drops every non-digit character and parses the rest; no digits counts as 0
    fun extractLong(l: String): Long {
        // Stripping the separators and the decimal point means "1,234.50" becomes 123450. Values
        // compare correctly only if they all have the same number of decimal places. A minus sign
        // is also dropped, so "-5" ranks the same as "5".
        val numberNoDot = l.replace(Regex("\\D"), "")
        return if (numberNoDot.isEmpty()) {
            0
        } else {
            // This throws when more than 19 digits remain, because the result does not fit in a
            // Long.
            numberNoDot.toLong()
        }
    }

    /**
     * Returns -1, 0 or 1 directly instead of subtracting the values, so a difference can never
     * overflow.
     */
    fun compareVal(v1: Long, v2: Long): Int {
        return when {
            v1 < v2 -> -1
            v1 > v2 -> 1
            else -> 0
        }
    }
}
