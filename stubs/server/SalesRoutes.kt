// Stand-in for the app's REST backend, which cannot be had here: booking and execution analyses,
// all summed and counted from the seed's sales lines for the team, dates and filters asked for.
package stubs.server

import java.time.Duration
import java.time.LocalTime

internal fun StubServer.salesRoutes(w: World) {
    fun List<Line>.customers() = map { it.cust.code }.distinct().size
    fun List<Line>.items() = map { it.item.code }.distinct().size
    fun List<Line>.companies() = map { it.company.code }.distinct().size
    fun List<Line>.rollup(key: (Line) -> Map<String, Any?>, values: (List<Line>) -> Map<String, Any?>) =
        groupBy(key).map { (k, v) -> k + values(v) }

    fun executed(v: List<Line>) = mapOf("valExclST" to money(v.sumOf { it.execEx }), "valInclST" to money(v.sumOf { it.execIn }))
    fun exec(v: List<Line>): Map<String, Any?> {
        val be = v.sumOf { it.bookedEx }
        val bi = v.sumOf { it.bookedIn }
        val ee = v.sumOf { it.execEx }
        val ei = v.sumOf { it.execIn }
        return linkedMapOf(
            "execValExclST" to money(ee), "bookedValExclST" to money(be), "uniqueCustomers" to v.customers().toString(),
            "invoices" to v.map { it.invoice }.distinct().size.toString(), "execValInclST" to money(ei), "bookedValInclST" to money(bi),
            "executionExclST" to pct(ee, be), "executionInclST" to pct(ei, bi), "settingsType" to "Inclusive", "isSelected" to false
        )
    }
    val company = { l: Line -> mapOf("companyCode" to l.company.code.toString(), "companyName" to l.company.name) }
    fun lines(r: Req, dateAt: Int = 1) = w.lines(w.codes(r.p(0)), r.p(dateAt), r.p(dateAt + 1), r.query)
    fun hm(t: LocalTime?) = t?.format(HHMM_A) ?: ""
    fun spent(s: LocalTime?, e: LocalTime?) =
        if (s == null || e == null) "" else Duration.between(s, e).let { String.format("%02d:%02d", it.toHours(), it.toMinutes() % 60) }

    /** Item rows (head, item) sorted, [rows per page] of them on page n (from 1), grouped back under their head. */
    fun paged(ls: List<Line>, r: Req, listKey: String, head: (Line) -> Map<String, Any?>): Map<String, Any?> {
        val size = r.long(4).toInt().coerceAtLeast(1)
        val page = r.long(5).toInt().coerceAtLeast(1)
        val totals = ls.groupBy(head).mapValues { (_, v) -> Math.round(v.sumOf { it.bookedIn }) }
        val rows = ls.groupBy { head(it) to it.item }.entries.sortedBy { "${it.key.first.values.first()}|${it.key.second.code}" }
        val shown = rows.drop((page - 1) * size).take(size).groupBy({ it.key.first }) { (k, v) ->
            mapOf(
                "item_code" to k.second.code, "item_name" to k.second.name,
                "total_value" to Math.round(v.sumOf { it.bookedIn }), "total_quantity" to v.sumOf { it.qty }
            )
        }
        return mapOf(
            "metadata" to mapOf("pages" to maxOf(1, (rows.size + size - 1) / size)),
            listKey to shown.map { (h, items) -> h + mapOf("total_amount" to totals[h], "items" to items) }
        )
    }

    on("GET", "GenericData/Companies/{}") { r ->
        w.emp(r.long(0))
        w.companies.map { mapOf("companyCode" to it.code, "companyName" to it.name, "isSelected" to false, "isDivider" to false) }
    }

    // Booking analysis: booked values including sales tax.
    val ba = "ModuleBookingAnalysis/Team"
    on("GET", "$ba/R2HierarchyAnalysis/{}/{}/{}") { r ->
        val dates = w.range(r.p(1), r.p(2))
        w.codes(r.p(0)).map { code ->
            val e = w.emp(code)
            val ls = w.lines(listOf(code), r.p(1), r.p(2), r.query)
            val marks = w.attendance.filter { it.employee == code && day(it.date) in dates }.mapNotNull { a -> clock(a.time)?.let { a.date to it } }
            linkedMapOf(
                "employee_name" to e.name, "designation" to e.designation, "employee_code" to code,
                "maxAttendanceTime" to (marks.maxOfOrNull { it.second }?.format(HHMMA) ?: ""),
                "totalAttendance" to marks.map { it.first }.distinct().size, "total_value" to money(ls.sumOf { it.bookedIn }),
                "unique_customers" to ls.customers(), "total_customers" to w.customersOf(code).size, "isSelected" to false
            )
        }
    }
    on("GET", "$ba/R3CustomerAnalysis/{}/{}/{}") { r ->
        val byCustomer = lines(r).groupBy { it.cust.code }
        val customers = w.customersOf(r.long(0)).map { c ->
            val v = byCustomer[c.code].orEmpty()
            val start = v.minOfOrNull { it.time }
            val end = v.maxOfOrNull { it.time }
            linkedMapOf(
                "customer_code" to c.code.toString(), "phone_no" to c.phone, "customer_name" to c.name, "address" to c.address,
                "total_value" to money(v.sumOf { it.bookedIn }), "companies" to v.companies(), "items" to v.items(),
                "start_time" to hm(start), "end_time" to hm(end), "time_spent" to spent(start, end),
                "customerTag" to if (v.isEmpty()) "Non Productive" else "Productive", "shopStatus" to if (c.located) "Yes" else "No",
                "customerLocation" to c.coords, "bookedLocation" to c.coords
            )
        }
        val start = byCustomer.values.flatten().minOfOrNull { it.time }
        val end = byCustomer.values.flatten().maxOfOrNull { it.time }
        listOf(mapOf("journey_start_time" to hm(start), "journey_end_time" to hm(end), "journey_time_spent" to spent(start, end), "customers" to customers))
    }
    on("GET", "$ba/R4CustomerCompanyItemsAnalysis/{}/{}/{}/{}/{}/{}") { r ->
        val ls = w.lines(listOf(r.long(0)), r.p(2), r.p(3), r.query).filter { it.cust.code == r.long(1) }
        paged(ls, r, "companies") { mapOf("business_partner_code" to it.company.code.toString(), "business_partner_name" to it.company.name) }
    }
    on("GET", "$ba/R5CompanyAnalysis/{}/{}/{}") { r ->
        val total = w.customersOf(r.long(0)).size.toDouble()
        lines(r).rollup({ mapOf("company_code" to it.company.code.toString(), "company_name" to it.company.name) }) { v ->
            mapOf(
                "unique_customers" to v.customers(), "total_items" to v[0].company.items.size, "productive_items" to v.items(),
                "total_value" to money(v.sumOf { it.bookedIn }), "productivity" to pct(v.customers().toDouble(), total)
            )
        }
    }
    on("GET", "$ba/R6CompanyCustomerItemsAnalysis/{}/{}/{}/{}/{}/{}") { r ->
        val ls = w.lines(listOf(r.long(0)), r.p(2), r.p(3), r.query).filter { it.company.code.toLong() == r.long(1) }
        paged(ls, r, "customers") { mapOf("customer_code" to it.cust.code, "customer_name" to it.cust.name) }
    }

    // Execution analysis (M1): executed against booked, per team member, company, customer and item.
    val m1 = "ModuleExecutionAnalysis/M1/Team"
    on("GET", "$m1/HierarchyAnalysis/{}/{}/{}") { r ->
        w.codes(r.p(0)).map { code ->
            val e = w.emp(code)
            val ls = w.lines(listOf(code), r.p(1), r.p(2), r.query)
            val target = w.scope(code).sumOf { w.emp(it).target }
            mapOf("employeeCode" to code, "employeeName" to e.name, "employeeDesignation" to e.designation) + exec(ls) +
                mapOf("targetValue" to money(target), "achievement" to pct(ls.sumOf { it.execIn }, target))
        }
    }
    on("GET", "$m1/CompanyAnalysis/{}/{}/{}") { r ->
        lines(r).rollup(company) { v -> mapOf("uniqueCustomers" to v.customers(), "productiveItems" to v.items()) + executed(v) }
    }
    on("GET", "$m1/CompanyCustomersAnalysis/{}/{}/{}/{}") { r ->
        val all = lines(r, 2)
        val chosen = r.p(1).split(",").map { it.trim() }
        all.filter { it.company.code.toString() in chosen }.rollup({ mapOf("customerCode" to it.cust.code, "customerName" to it.cust.name) }) { v ->
            executed(v) + mapOf("totalCompanies" to all.filter { it.cust == v[0].cust }.companies(), "totalItems" to v.items())
        }
    }
    on("GET", "$m1/CustomerAnalysis/{}/{}/{}") { r ->
        lines(r).rollup({
            mapOf("customerCode" to it.cust.code, "customerName" to it.cust.name, "customerAddress" to it.cust.address, "customerPhoneNumber" to it.cust.phone)
        }) { v -> executed(v) + mapOf("companies" to v.companies(), "items" to v.items(), "invoices" to v.map { it.invoice }.distinct().size) }
    }
    on("GET", "$m1/CustomerCompanyAnalysis/{}/{}/{}/{}") { r ->
        val all = lines(r, 2)
        all.filter { it.cust.code == r.long(1) }.rollup(company) { v ->
            executed(v) + mapOf("totalCustomers" to all.filter { it.company == v[0].company }.customers(), "totalItems" to v.items())
        }
    }
    on("GET", "$m1/ItemsHierarchy/{}/{}/{}") { r ->
        val ls = lines(r)
        val values = { v: List<Line> -> executed(v) + ("totalQuantity" to v.sumOf { it.qty }.toString()) }
        val co = { l: Line -> mapOf("companyCode" to l.company.code.toString()) }
        val dv = { l: Line -> co(l) + ("divisionCode" to code(l.item.division)) }
        val ct = { l: Line -> dv(l) + ("categoryCode" to code(l.item.category)) }
        val br = { l: Line -> ct(l) + ("brandCode" to code(l.item.brand)) }
        mapOf(
            "company" to ls.rollup(company, values),
            "division" to ls.rollup({ dv(it) + ("divisionName" to name(it.item.division)) }, values),
            "category" to ls.rollup({ ct(it) + ("categoryName" to name(it.item.category)) }, values),
            "brands" to ls.rollup({ br(it) + ("brandName" to name(it.item.brand)) }, values),
            "items" to ls.rollup({ br(it) + mapOf("itemCode" to it.item.code, "itemName" to it.item.name) }, values)
        )
    }

    // Execution by branch (region > zone > city > branch) and by company (company > division > ... > product).
    val channel = { l: Line -> mapOf("Channel" to l.cust.channel) }
    val branch = { l: Line -> mapOf("branchName" to l.branch.name, "branchCode" to l.branch.code) }
    val eb = "ModuleExecution/BranchAnalysis"
    on("GET", "$eb/Channels/{}/{}/{}") { r -> lines(r).rollup(channel, ::exec) }
    on("GET", "$eb/Regions/{}/{}/{}") { r -> lines(r).rollup({ mapOf("region" to it.branch.region) }, ::exec) }
    on("GET", "$eb/Zones/{}/{}/{}") { r -> lines(r).rollup({ mapOf("zone" to it.branch.zone) }, ::exec) }
    on("GET", "$eb/Cities/{}/{}/{}") { r -> lines(r).rollup({ mapOf("city" to it.branch.city) }, ::exec) }
    on("GET", "$eb/Branches/{}/{}/{}") { r -> lines(r).rollup(branch, ::exec) }
    on("GET", "$eb/Companies/{}/{}/{}") { r -> lines(r).rollup(company, ::exec) }
    val ec = "ModuleExecution/Company"
    on("GET", "$ec/Companies/{}/{}/{}") { r -> lines(r).rollup(company, ::exec) }
    on("GET", "$ec/Divisions/{}/{}/{}/{}") { r ->
        val chosen = r.p(3).split(",").map { it.trim() }
        lines(r).filter { it.company.code.toString() in chosen }
            .rollup({ mapOf("divisionCode" to code(it.item.division), "divisionName" to name(it.item.division)) }, ::exec)
    }
    on("GET", "$ec/Categories/{}/{}/{}") { r ->
        lines(r).rollup({ mapOf("categoryCode" to code(it.item.category), "categoryName" to name(it.item.category)) }, ::exec)
    }
    on("GET", "$ec/SubCategories/{}/{}/{}") { r ->
        lines(r).rollup({ mapOf("subCategoryCode" to code(it.item.subCategory), "subCategoryName" to name(it.item.subCategory)) }, ::exec)
    }
    on("GET", "$ec/Brands/{}/{}/{}") { r -> lines(r).rollup({ mapOf("brandCode" to code(it.item.brand), "brandName" to name(it.item.brand)) }, ::exec) }
    on("GET", "$ec/Products/{}/{}/{}") { r -> lines(r).rollup({ mapOf("productCode" to it.item.code, "productName" to it.item.name) }, ::exec) }
    on("GET", "$ec/Branches/{}/{}/{}") { r -> lines(r).rollup(branch, ::exec) }
    on("GET", "$ec/Channels/{}/{}/{}") { r -> lines(r).rollup(channel, ::exec) }
}
