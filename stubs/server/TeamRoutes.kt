// Stand-in for the app's REST backend, which cannot be had here: team hierarchy, attendance, survey,
// survey reports, shop-location tasks and complaints. Posted data is kept in World and read back here.
package stubs.server

import com.google.gson.JsonObject
import java.time.LocalTime

internal fun StubServer.teamRoutes(w: World) {
    for (path in listOf(
        "ModuleTaskManagement/Attendance/TeamHierarchy", "ModuleExecutionAnalysis/M1/Team/Hierarchy",
        "ModuleBookingAnalysis/Team/R1Hierarchy", "ModuleSurvey/Reports/R1TeamHierarchy"
    )) on("GET", "$path/{}") { r -> w.hierarchy(r.long(0)) }

    // Attendance: per employee, the days marked in the range, the average time and each mark.
    on("GET", "ModuleTaskManagement/Attendance/TeamReport/{}/{}/{}") { r ->
        val dates = w.range(r.p(1), r.p(2))
        w.codes(r.p(0)).map { code ->
            val e = w.emp(code)
            val marks = w.attendance.filter { it.employee == code && day(it.date) in dates }.sortedByDescending { it.date }
            val seconds = marks.mapNotNull { clock(it.time)?.toSecondOfDay() }
            linkedMapOf(
                "employeeCode" to code, "employeeName" to e.name, "employeeDesignation" to e.designation,
                "attendanceStatus" to if (marks.isEmpty()) "UnMarked" else "Marked",
                "totalAttendance" to marks.map { it.date }.distinct().size,
                "averageTime" to if (seconds.isEmpty()) "00:00AM" else LocalTime.ofSecondOfDay(seconds.average().toLong()).format(HHMMA),
                "attendanceDetails" to marks.map {
                    mapOf(
                        "attendanceDate" to it.date, "attendanceTime" to it.time, "latitude" to it.latitude,
                        "longitude" to it.longitude, "location" to "${it.latitude},${it.longitude}"
                    )
                }
            )
        }
    }
    on("POST", "ModuleTaskManagement/Attendance/PostAttendance") { r ->
        val accepted = r.json().list("attendance").filter { o ->
            val code = o.long("employee_code") ?: -1
            val ok = code in w.employees && runCatching { day(o.str("date")) }.isSuccess && clock(o.str("marked_time")) != null
            if (ok && w.attendance.none { it.employee == code && it.date == o.str("date") }) {
                w.attendance.add(Attendance(code, o.str("date"), clock(o.str("marked_time"))!!.format(HMMA), o.num("latitude"), o.num("longitude")))
            }
            ok
        }
        mapOf("count" to accepted.size)
    }

    // Survey data.
    on("GET", "ModuleSurvey/GetData/CustomersMasterData/{}/{}") { r ->
        val b = w.branch(r.long(0).toInt())
        val subAreas = b.areas.flatMap { a -> a.subAreas.map { a to it } }
        mapOf(
            "areas" to b.areas.map { mapOf("area" to it.name, "areaId" to it.id) },
            "subAreas" to subAreas.map { (a, s) -> mapOf("areaId" to a.id, "subArea" to s.name, "subAreaId" to s.id) },
            "bricks" to subAreas.flatMap { (_, s) -> s.bricks.map { mapOf("subAreaId" to s.id, "brick" to it.name, "brickId" to it.id) } }
        )
    }
    on("GET", "ModuleSurvey/GetData/DesignationDetails/{}/{}") { r ->
        val branch = r.long(1).toInt()
        w.scope(r.long(0)).map { w.emp(it) }.filter { it.branch == branch }.groupBy { it.designation }.map { (d, es) ->
            mapOf("Designation" to d, "Users" to es.map { mapOf("EmployeeName" to it.name, "EmployeeCode" to it.code) })
        }
    }
    on("GET", "ModuleSurvey/GetData/Questionnaire") { w.questionnaire }
    on("GET", "ModuleSurvey/GetData/ShopList/{}/{}") { r ->
        w.customers.values.filter { it.brick == r.p(0) }.map { c ->
            linkedMapOf(
                "shopCode" to c.code, "shopName" to c.name, "address" to c.address, "cnic" to c.cnic, "phone" to c.phone,
                "latitude" to c.latitude, "longitude" to c.longitude, "coordinate" to c.coords,
                "locationAvailable" to if (c.located) "Yes" else "No", "customerType" to c.type
            )
        }
    }
    on("POST", "ModuleSurvey/PostData/Feedback") { r ->
        val accepted = r.json().list("survey").filter { o ->
            val c = w.customers[o.long("customerCode")]
            val ok = c != null && o.long("employeeCode") in w.employees && runCatching { day(o.str("surveyDate")) }.isSuccess
            if (ok) {
                w.surveys.add(o)
                if (o.str("cnic").isNotBlank()) c!!.cnic = o.str("cnic")
                if (o.str("phoneNumber").isNotBlank()) c!!.phone = o.str("phoneNumber")
            }
            ok
        }
        mapOf("count" to accepted.size)
    }
    on("POST", "ModuleSurvey/PostData/ShopsLocation") { r ->
        val accepted = r.json().list("shopLocations").filter { o ->
            val ok = o.long("customerCode") in w.customers && o.num("latitude") > 0 && o.num("longitude") > 0
            if (ok) {
                w.tags.removeIf { it.customer == o.long("customerCode") && it.status == "pending" }
                w.tags.add(Tag(o.long("customerCode")!!, o.num("latitude"), o.num("longitude"),
                    o.str("surveyDate").ifBlank { w.today.toString() }, o.long("modifiedBy") ?: 0))
            }
            ok
        }
        mapOf("count" to accepted.size)
    }

    // Survey reports, from the surveys and location tags held.
    fun surveysOf(code: Long, from: String, to: String) = w.range(from, to).let { dates ->
        val team = w.scope(code)
        w.surveys.filter { it.long("employeeCode") in team && day(it.str("surveyDate")) in dates }
    }
    on("GET", "ModuleSurvey/Reports/R2TeamHierarchyAnalysis/{}/{}/{}") { r ->
        w.codes(r.p(0)).map { code ->
            val done = surveysOf(code, r.p(1), r.p(2))
            val dates = w.range(r.p(1), r.p(2))
            val team = w.scope(code)
            linkedMapOf(
                "employeeCode" to code, "employeeName" to w.emp(code).name,
                "startTime" to (done.minByOrNull { clock(it.str("startTime")) ?: LocalTime.MAX }?.str("startTime") ?: ""),
                "endTime" to (done.maxByOrNull { clock(it.str("endTime")) ?: LocalTime.MIN }?.str("endTime") ?: ""),
                "shopsTagged" to w.tags.filter { it.by in team && day(it.date) in dates }.map { it.customer }.distinct().size,
                "shopsVisited" to done.map { it.long("customerCode") }.distinct().size,
                "surveyAvailable" to if (done.isEmpty()) "No" else "Yes"
            )
        }
    }
    on("GET", "ModuleSurvey/Reports/R3ShopList/{}/{}/{}") { r ->
        surveysOf(r.long(0), r.p(1), r.p(2)).groupBy { it.long("customerCode")!! }.map { (code, done) ->
            val c = w.customer(code)
            linkedMapOf(
                "customerName" to c.name, "customerCode" to code, "customerAddress" to c.address,
                "customerLocation" to if (c.located) c.coords else "", "customerCnic" to c.cnic, "customerPhoneNumber" to c.phone,
                "surveyDates" to done.sortedByDescending { it.str("surveyDate") }.map { s ->
                    val answers = s.list("questions").map { it.str("answer").lowercase() }
                    mapOf(
                        "surveyDate" to s.str("surveyDate"), "startTime" to s.str("startTime"), "endTime" to s.str("endTime"),
                        "countYes" to answers.count { it == "y" }, "countNo" to answers.count { it == "n" }
                    )
                }
            )
        }
    }
    on("GET", "ModuleSurvey/Reports/R4ShopFeedback/{}/{}/{}") { r ->
        val texts = w.questionnaire["questions"].asJsonArray.map { it.asJsonObject }
            .flatMap { q -> listOf(q) + q.list("childQuestion") }.associate { it.long("questionId") to it.str("question") }
        val team = w.scope(r.long(0))
        val survey = w.surveys.lastOrNull {
            it.long("employeeCode") in team && it.long("customerCode") == r.long(1) && it.str("surveyDate") == r.p(2)
        }
        val answers = survey?.list("questions").orEmpty()
        fun companies(o: JsonObject) = o.get("companies")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
        answers.filter { (it.long("parentQuestionId") ?: 0) <= 0 }.map { q ->
            linkedMapOf(
                "questionId" to q.long("questionId"), "question" to texts[q.long("questionId")], "answer" to q.str("answer"),
                "companies" to companies(q),
                "childQuestion" to answers.filter { it.long("parentQuestionId") == q.long("questionId") }.map {
                    linkedMapOf(
                        "questionId" to it.long("questionId"), "question" to texts[it.long("questionId")], "answer" to it.str("answer"),
                        "parentId" to q.long("questionId"), "companies" to companies(it)
                    )
                }
            )
        }
    }

    // Shop locations: verification of tagged locations and customers still without one.
    on("POST", "ModuleTaskManagement/ShopsLocation/Verified") { r ->
        val applied = r.json().list("approvedLocations").filter { o ->
            val mode = o.str("approvedMode").lowercase()
            val tag = w.tags.firstOrNull { it.customer == o.long("customerCode") && it.status == "pending" }
            if (tag == null || mode !in listOf("approve", "deny")) return@filter false
            tag.status = mode
            if (mode == "approve") w.customer(tag.customer).apply {
                latitude = o.num("latitude").takeIf { it > 0 } ?: tag.latitude
                longitude = o.num("longitude").takeIf { it > 0 } ?: tag.longitude
            }
            true
        }
        mapOf("count" to applied.size)
    }
    on("GET", "ModuleTaskManagement/ShopsLocation/Verification/{}") { r ->
        val team = w.scope(r.long(0))
        w.tags.filter { it.status == "pending" && (it.by in team || w.customer(it.customer).employee in team) }.map { t ->
            val c = w.customer(t.customer)
            val b = w.branchOf(c)
            linkedMapOf(
                "branchCode" to b.code, "branchName" to b.name, "surveyDate" to t.date, "customerCode" to c.code,
                "customerName" to c.name, "customerAddress" to c.address, "employeeCode" to t.by,
                "employeeName" to (w.employees[t.by]?.name ?: ""), "actualCoordinates" to c.coords,
                "updatedCoordinates" to "${t.latitude},${t.longitude}"
            )
        }
    }
    on("GET", "ModuleTaskManagement/ShopsLocation/MissingLocationsSummary/{}") { r ->
        w.customersOf(r.long(0)).filter { !it.located }.groupBy { w.branchOf(it) }.map { (b, cs) ->
            mapOf("branchName" to b.name, "branchCode" to b.code, "pendingCustomers" to cs.size)
        }
    }
    on("GET", "ModuleTaskManagement/ShopsLocation/MissingLocations/{}/{}") { r ->
        w.customersOf(r.long(0)).filter { !it.located && w.branchOf(it).code.toLong() == r.long(1) }.map { c ->
            linkedMapOf(
                "customerCode" to c.code, "customerName" to c.name, "customerAddress" to c.address, "brickName" to w.brickOf(c).name,
                "customerType" to c.type, "customerChannel" to c.channel, "customerCNIC" to c.cnic, "customerPhone" to c.phone
            )
        }
    }

    // Complaints: pending until an action is put against them.
    fun resolved(c: Complaint) = w.actions.any { it.complaint == c.number }
    fun complaintRow(c: Complaint, comments: String): MutableMap<String, Any> {
        val cust = w.customer(c.customer)
        return linkedMapOf(
            "complaintDate" to c.date, "customerName" to cust.name, "customerAddress" to cust.address, "customerPhone" to cust.phone,
            "customerLatitude" to if (cust.located) cust.latitude.toString() else "",
            "customerLongitude" to if (cust.located) cust.longitude.toString() else "",
            "comments" to comments, "complaintDetail" to c.detail
        )
    }
    on("GET", "cms/complaints/{}") { r ->
        val team = w.scope(r.long(0))
        w.complaints.filter { it.employee in team && !resolved(it) }.sortedByDescending { it.date }.map {
            complaintRow(it, it.comments) + mapOf("employeeName" to w.emp(it.employee).name, "complaintNumber" to it.number)
        }
    }
    on("PUT", "cms/action") { r ->
        val o = r.json()
        val number = o.long("complaintNumber")
        val c = w.complaints.firstOrNull { it.number == number } ?: throw HttpError(404, "Complaint ${o.str("complaintNumber")} not found")
        if (o.str("actionComments").isBlank()) throw HttpError(400, "Action comments are required")
        w.actions.add(Action(c.number, o.long("employeeCode") ?: 0, o.str("complaintActionDate"), o.str("actionComments")))
        mapOf("count" to 1)
    }
    on("GET", "CMS/Reports/TeamHierarchy/{}/{}/{}") { r ->
        val dates = w.range(r.p(1), r.p(2))
        w.codes(r.p(0)).map { code ->
            val e = w.emp(code)
            val team = w.scope(code)
            val (done, open) = w.complaints.filter { it.employee in team && day(it.date) in dates }.partition { resolved(it) }
            linkedMapOf(
                "employeeCode" to code, "employeeName" to e.name, "employeeDesignation" to e.designation,
                "pendingComplaints" to open.size, "resolvedComplaints" to done.size,
                "pendingStatus" to if (open.isEmpty()) "No" else "Yes", "resolvedStatus" to if (done.isEmpty()) "No" else "Yes",
                "isSelected" to false
            )
        }
    }
    on("GET", "CMS/Reports/TeamAction/{}/{}/{}") { r ->
        val dates = w.range(r.p(1), r.p(2))
        val team = w.scope(r.long(0))
        val status = r.query["Status"].orEmpty()
        w.complaints.filter { it.employee in team && day(it.date) in dates }
            .filter { status.isBlank() || (if (resolved(it)) "Resolved" else "Pending").equals(status, ignoreCase = true) }
            .sortedByDescending { it.date }
            .map { c -> complaintRow(c, w.actions.lastOrNull { it.complaint == c.number }?.comments ?: c.comments) }
    }
}
