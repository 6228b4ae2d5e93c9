// Stand-in for the app's REST backend, which cannot be had here: the data the stub server answers
// from. seed.json (the file given, else stubs/server/seed.json on the class path) is read once
// ("daysAgo": n becomes "date": today - n); what the app posts is kept in memory for the process.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.io.File
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.util.Locale

class User(val code: Long = 0, val password: String = "", val rights: Map<String, Boolean> = emptyMap(), val branches: List<Int> = emptyList())
class Employee(
    val code: Long = 0, val name: String = "", val designation: String = "", val level: Int = 0,
    val managers: List<Long> = emptyList(), val branch: Int = 0, val type: String = "", val target: Double = 0.0
)
class Branch(val code: Int = 0, val name: String = "", val region: String = "", val zone: String = "", val city: String = "", val areas: List<Area> = emptyList())
class Area(val id: String = "", val name: String = "", val subAreas: List<SubArea> = emptyList())
class SubArea(val id: String = "", val name: String = "", val bricks: List<Brick> = emptyList())
class Brick(val id: String = "", val name: String = "")
class Company(val code: Int = 0, val name: String = "", val items: List<Item> = emptyList())

/** division, category, subCategory and brand are "code:name". */
class Item(val code: String = "", val name: String = "", val division: String = "", val category: String = "", val subCategory: String = "", val brand: String = "")

class Customer(
    val code: Long = 0, val name: String = "", val address: String = "", var phone: String = "", var cnic: String = "",
    var latitude: Double = 0.0, var longitude: Double = 0.0, val brick: String = "", val employee: Long = 0,
    val type: String = "", val channel: String = ""
) {
    val located get() = latitude > 0 && longitude > 0
    val coords get() = "$latitude,$longitude"
}
class Attendance(val employee: Long = 0, val date: String = "", val time: String = "", val latitude: Double = 0.0, val longitude: Double = 0.0)

/** A shop location tagged in a survey; "pending" until approved or denied. */
class Tag(val customer: Long = 0, val latitude: Double = 0.0, val longitude: Double = 0.0, val date: String = "", val by: Long = 0, var status: String = "pending")
class Complaint(val number: Long = 0, val date: String = "", val employee: Long = 0, val customer: Long = 0, val detail: String = "", val comments: String = "")
class Action(val complaint: Long = 0, val employee: Long = 0, val date: String = "", val comments: String = "")

/** One booked (and executed) sales line; the inclusive values carry the seed's sales tax. */
class Line(
    val date: LocalDate, val emp: Employee, val cust: Customer, val company: Company, val item: Item, val branch: Branch,
    val qty: Int, val bookedEx: Double, val execEx: Double, val bookedIn: Double, val execIn: Double,
    val invoice: String, val time: LocalTime
)

fun code(part: String) = part.substringBefore(":")
fun name(part: String) = part.substringAfter(":")

val HMMA: DateTimeFormatter = DateTimeFormatter.ofPattern("h:mm a", Locale.US)
val HHMMA: DateTimeFormatter = DateTimeFormatter.ofPattern("hh:mma", Locale.US)
val HHMM_A: DateTimeFormatter = DateTimeFormatter.ofPattern("hh:mm a", Locale.US)
private val CLOCKS = listOf("h:mm a", "h:mm:ss a", "H:mm", "H:mm:ss")
    .map { DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(it).toFormatter(Locale.US) }

fun clock(s: String): LocalTime? = CLOCKS.firstNotNullOfOrNull { runCatching { LocalTime.parse(s.trim(), it) }.getOrNull() }

fun day(s: String): LocalDate = try {
    LocalDate.parse(s.trim())
} catch (e: Exception) {
    throw HttpError(400, "Invalid date '$s', expected yyyy-MM-dd")
}

class World(seed: File) {
    /** The app's day: it dates everything in Pakistan time (GMT+5, AppUtils.pakistanDateTime), whatever the machine's zone. */
    val today: LocalDate = LocalDate.now(ZoneOffset.ofHours(5))
    private val gson = Gson()
    private val text = if (seed.exists()) seed.readText() else World::class.java.getResource("/stubs/server/seed.json")?.readText()
        ?: error("Seed not found: $seed (nor stubs/server/seed.json on the class path)")
    private val root = dated(JsonParser.parseString(text)).asJsonObject
    private inline fun <reified T> read(key: String): List<T> =
        gson.fromJson(root[key], TypeToken.getParameterized(List::class.java, T::class.java).type)

    val minAppVersion = root["settings"].asJsonObject["minAppVersion"].asInt
    private val tax = 1 + root["settings"].asJsonObject["salesTaxPercent"].asDouble / 100
    val users = read<User>("users").associateBy { it.code }
    val employees = read<Employee>("employees").associateBy { it.code }
    val branches = read<Branch>("branches")
    val companies = read<Company>("companies")
    val customers = read<Customer>("customers").associateBy { it.code }
    val questionnaire: JsonObject = root["questionnaire"].asJsonObject
    val attendance = read<Attendance>("attendance").toMutableList()
    val surveys = root["surveys"].asJsonArray.map { it.asJsonObject.apply { addProperty("surveyDate", str("date")) } }.toMutableList()
    val tags = read<Tag>("locationTags").toMutableList()
    val complaints = read<Complaint>("complaints")
    val actions = read<Action>("complaintActions").toMutableList()
    private val places = branches.flatMap { b -> b.areas.flatMap { a -> a.subAreas.flatMap { s -> s.bricks.map { it.id to (b to it) } } } }.toMap()
    private val itemIndex = companies.flatMap { c -> c.items.map { it.code to (c to it) } }.toMap()

    /** Rows of [daysAgo, employee, customer, item, quantity, bookedExclST, executedExclST, invoice, time]. */
    val sales = root["sales"].asJsonObject["rows"].asJsonArray.map { it.asJsonArray }.map { a ->
        val (company, item) = itemIndex.getValue(a[3].asString)
        val cust = customers.getValue(a[2].asLong)
        Line(
            today.minusDays(a[0].asLong), employees.getValue(a[1].asLong), cust, company, item, branchOf(cust),
            a[4].asInt, a[5].asDouble, a[6].asDouble, a[5].asDouble * tax, a[6].asDouble * tax, a[7].asString, LocalTime.parse(a[8].asString)
        )
    }

    private fun dated(e: JsonElement): JsonElement {
        if (e.isJsonObject) {
            val o = e.asJsonObject
            o.remove("daysAgo")?.let { o.addProperty("date", today.minusDays(it.asLong).toString()) }
            o.entrySet().forEach { dated(it.value) }
        } else if (e.isJsonArray) {
            e.asJsonArray.forEach { dated(it) }
        }
        return e
    }

    fun emp(code: Long) = employees[code] ?: throw HttpError(404, "Employee $code not found")
    fun branch(code: Int) = branches.firstOrNull { it.code == code } ?: throw HttpError(404, "Branch $code not found")
    fun customer(code: Long) = customers[code] ?: throw HttpError(404, "Customer $code not found")
    fun branchOf(c: Customer) = places.getValue(c.brick).first
    fun brickOf(c: Customer) = places.getValue(c.brick).second

    fun codes(list: String): List<Long> = list.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        .map { it.toLongOrNull() ?: throw HttpError(400, "Invalid employee code '$it'") }.onEach { emp(it) }

    fun range(from: String, to: String): ClosedRange<LocalDate> {
        val start = day(from)
        val end = day(to)
        if (start > end) throw HttpError(400, "Start date must not be after end date")
        return start..end
    }

    /** The employee and everyone reporting to them, directly or not. */
    fun scope(code: Long): Set<Long> {
        val set = linkedSetOf(emp(code).code)
        do {
            val more = employees.values.filter { it.code !in set && it.managers.any { m -> m in set } }
            set.addAll(more.map { it.code })
        } while (more.isNotEmpty())
        return set
    }

    fun customersOf(code: Long): List<Customer> = scope(code).let { s -> customers.values.filter { it.employee in s } }

    /** The team below an employee: one row per member and manager, levels counted from 1 below them. */
    fun hierarchy(code: Long): List<Map<String, Any?>> {
        val me = emp(code)
        var id = 0L
        return (scope(code) - code).map { employees.getValue(it) }.sortedBy { it.level }.flatMap { e ->
            e.managers.map { m ->
                linkedMapOf(
                    "id" to ++id, "employeecode" to e.code, "employeename" to e.name, "manager_code" to m,
                    "designation" to e.designation, "employeelevel" to e.level - me.level, "managerName" to employees[m]?.name
                )
            }
        }
    }

    private val filters = mapOf<String, (Line) -> String>(
        "companiesCode" to { it.company.code.toString() }, "companyCodes" to { it.company.code.toString() },
        "companyCode" to { it.company.code.toString() }, "branchCodes" to { it.branch.code.toString() },
        "branchCode" to { it.branch.code.toString() }, "divisionCode" to { code(it.item.division) },
        "categoryCode" to { code(it.item.category) }, "subCategoryCode" to { code(it.item.subCategory) },
        "brandCode" to { code(it.item.brand) }, "itemCode" to { it.item.code }, "customerCode" to { it.cust.code.toString() },
        "region" to { it.branch.region }, "zone" to { it.branch.zone }, "city" to { it.branch.city }, "employeeType" to { it.emp.type }
    )

    /** Sales lines of the employees' teams in the date range, narrowed by every non-empty filter in [query] (comma lists). */
    fun lines(emps: Collection<Long>, from: String, to: String, query: Map<String, String> = emptyMap()): List<Line> {
        val dates = range(from, to)
        val team = emps.flatMap { scope(it) }.toSet()
        val active = filters.filterKeys { !query[it].isNullOrBlank() }
            .map { (k, f) -> f to query.getValue(k).split(",").map { it.trim() }.toSet() }
        return sales.filter { l -> l.emp.code in team && l.date in dates && active.all { (f, values) -> f(l) in values } }
    }
}
