/*
 * Orders companies by the numeric part of their inclusive or exclusive value strings, with
 * salesTaxType choosing which one. Any sortType other than "ASCENDING" gives descending order.
 */
package com.zenvetec.premierpulse.view.execution_analysis.adapter

import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionCompany

class CompanySalesTaxComparator(private val sortType: String, private val salesTaxType: String) : Comparator<ExecutionCompany> {
    override fun compare(o1: ExecutionCompany?, o2: ExecutionCompany?): Int {
        return if (sortType == "ASCENDING") {
            if (salesTaxType == "Inclusive") {
                compareVal(extractDouble(o1!!.valInclST), extractDouble(o2!!.valInclST))
            } else {
                compareVal(extractDouble(o1!!.valExclST), extractDouble(o2!!.valExclST))
            }
        } else {
            if (salesTaxType == "Inclusive") {
                // Descending order swaps the arguments rather than negating the result, so equal
                // values still give 0.
                compareVal(extractDouble(o2!!.valInclST), extractDouble(o1!!.valInclST))
            } else {
                compareVal(extractDouble(o2!!.valExclST), extractDouble(o1!!.valExclST))
            }
        }
    }

    // Keeps the sign, the digits and the decimal point and parses the rest; no digits counts as 0
    fun extractDouble(l: String): Double {
        // Separators are stripped, so "1,234.50" becomes 1234.5, and "-5" ranks below "5".
        val number = l.replace(Regex("[^\\d.-]"), "")
        // A leftover such as "1.2.3" or "5-" fails to parse and also ranks as 0.0.
        return number.toDoubleOrNull() ?: 0.0
    }

    /**
     * Returns only -1, 0 or 1, and equal values leave their order to the stable sort.
     */
    fun compareVal(v1: Double, v2: Double): Int {
        return when {
            v1 < v2 -> -1
            v1 > v2 -> 1
            else -> 0
        }
    }
}
