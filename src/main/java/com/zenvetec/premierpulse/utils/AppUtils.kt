/*
 * Static helpers that screens and services call for background work, time formatting, session
 * state and list cleanup. The date helpers read text in one shared 12-hour pattern, reformat it,
 * and return null when parsing fails. pakistanDateTime produces text in that same pattern, so
 * getSurveyTime can reformat it. savePreferencesOnLogin writes the login state and the clear
 * functions wipe it. clearAllData also empties the app database off the main thread, and
 * moveToLoginActivity wipes the login keys before restarting at LoginActivity.
 */
package com.zenvetec.premierpulse.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.data.model.TeamHierarchy
import com.zenvetec.premierpulse.data.model.responses.authentication.AuthenticateUserResponse
import com.zenvetec.premierpulse.services.PostAttendanceService
import com.zenvetec.premierpulse.services.PostSurveyService
import com.zenvetec.premierpulse.services.ServiceResultReceiver
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.view.LoginActivity
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.schedulers.Schedulers
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashSet
import java.util.Locale
import java.util.TimeZone

class AppUtils {
  companion object {
    /**
     * "hh" is the 12-hour hour and "a" the AM/PM marker. No locale is passed, so the marker text
     * follows the device's default locale for both parsing and formatting.
     */
    private var dateTime_Input_pattern = "yyyy/MM/dd hh:mm:ss a"


    fun onStartPostSurveyService(
      context: Context, serviceResultReceiver: ServiceResultReceiver,
    ) {
      PostSurveyService.enqueueWork(context, serviceResultReceiver)
    }

    fun onStartPostAttendanceService(
            context: Context, serviceResultReceiver: ServiceResultReceiver
    ) {
      PostAttendanceService.enqueueWork(context, serviceResultReceiver)
    }

    /**
     * Builds a new Gson with default settings on every call; nothing is cached.
     */
    fun getGson(): Gson {
      return GsonBuilder().create()
    }

    /**
     * Each call builds its own formatters, so no SimpleDateFormat instance is shared between calls
     * or threads. Only the calendar day survives, and input that does not match the pattern logs
     * its trace and yields null.
     */
    fun getDate(date_time: String): String? {
      val dateTimeInputFormat = SimpleDateFormat(dateTime_Input_pattern)
      val dateTimeOutputFormat = SimpleDateFormat("yyyy-MM-dd")
      val outputDate: String
      try {
        outputDate = dateTimeOutputFormat.format(dateTimeInputFormat.parse(date_time))
      } catch (e: ParseException) {
        e.printStackTrace()
        return null
      }
      return outputDate
    }

    /**
     * Keeps only the clock part: an input ending "02:05:00 PM" yields "2:05 PM", and unparseable
     * text yields null.
     */
    fun getTime(date_time: String): String? {
      val dateTimeInputFormat = SimpleDateFormat(dateTime_Input_pattern)
      val timeOutputFormat = SimpleDateFormat("h:mm a")
      val outputTime: String
      try {
        outputTime = timeOutputFormat.format(dateTimeInputFormat.parse(date_time))
      } catch (e: ParseException) {
        e.printStackTrace()
        return null
      }
      return outputTime
    }

    /**
     * Round-trips pakistanDateTime through the shared pattern, giving the current GMT+5 clock time
     * such as "09:30:15 AM". Parsing and formatting both use the default time zone, so the digits
     * are not shifted.
     */
    fun getSurveyTime(): String? {
      val dateTimeInputFormat = SimpleDateFormat(dateTime_Input_pattern)
      val timeOutputFormat = SimpleDateFormat("hh:mm:ss a")
      val outputTime: String
      try {
        outputTime = timeOutputFormat.format(dateTimeInputFormat.parse(pakistanDateTime))
      } catch (e: ParseException) {
        e.printStackTrace()
        return null
      }
      return outputTime
    }

    // Current date and time in GMT+5
    val pakistanDateTime: String
      get() {
        // The formatter's zone decides the printed digits; the Calendar's time is the same instant
        // in any zone.
        val timeZoneFormat = SimpleDateFormat(dateTime_Input_pattern)
        timeZoneFormat.timeZone = TimeZone.getTimeZone("GMT+5")
        return timeZoneFormat.format(Calendar.getInstance(TimeZone.getTimeZone("GMT+5")).time)
      }

    /**
     * Compares whole days and the check is strict, so the same day gives false. Text the formatter
     * cannot read throws ParseException rather than returning false.
     */
    fun isCurrentDateGreater(currentDate: String, savedDate: String): Boolean {
      val dateFormatter = SimpleDateFormat("yyyy-MM-dd")
      val currentDateTime: Date = dateFormatter.parse(currentDate)!!
      val savedDateTime: Date = dateFormatter.parse(savedDate)!!
      return currentDateTime.after(savedDateTime)
    }

    /**
     * Both times parse onto the same base day, so only the clock matters. For example, "09:15AM"
     * against "09:00AM" gives true, and equal times give false.
     */
    fun isTimeLater(givenTime: String, standardTime: String): Boolean {
      val dateFormatter = SimpleDateFormat("hh:mma", Locale.US)
      val checkTime: Date = dateFormatter.parse(givenTime)!!
      val parsedStandardTime: Date = dateFormatter.parse(standardTime)!!
      return checkTime.after(parsedStandardTime)
    }

    /**
     * joinToString separates with ", ", so a set holding "A" and "B" gives "A, B" in HashSet
     * iteration order. An empty set gives "".
     */
    fun getCommaSeparatedString(hashSet: HashSet<String>): String? {
      return if (hashSet.isNotEmpty()) {
        hashSet.joinToString()
      } else ""
    }

    /**
     * Resets the same keys as clearLoginPreference, and also empties the saved branches and filter
     * companies; only clearAllData calls it.
     */
    private fun clearAllPreference() {
      AppPreferences.putString("userPassword", "")
      AppPreferences.putString("employeeName", "")
      AppPreferences.putString("employeeCode", "")
      AppPreferences.putString("designation", "")
      AppPreferences.putString("token", "")
      AppPreferences.putBoolean("attendanceRestrictionMode", false)
      AppPreferences.putString("attendanceDate", "")

      AppPreferences.saveBranches(arrayListOf())
      AppPreferences.saveFilterCompanies(arrayListOf())
    }

    /**
     * Leaves saved branches and filter companies in place, so they survive a return to login.
     */
    fun clearLoginPreference() {
      AppPreferences.putString("userPassword", "")
      AppPreferences.putString("employeeName", "")
      AppPreferences.putString("employeeCode", "")
      AppPreferences.putString("designation", "")
      AppPreferences.putString("token", "")
      AppPreferences.putBoolean("attendanceRestrictionMode", false)
      AppPreferences.putString("attendanceDate", "")
    }

    /**
     * Sets every key the clear functions reset except attendanceDate, which keeps its current
     * value. The employee code is stored as text.
     */
    fun savePreferencesOnLogin(
      userResponse: AuthenticateUserResponse,
      password: String,
    ) {
      AppPreferences.putString("userPassword", password)
      AppPreferences.putString("employeeName", userResponse.authentication.EmployeeName)
      AppPreferences.putString("employeeCode", userResponse.authentication.EmployeeCode.toString())
      AppPreferences.putString("designation", userResponse.authentication.Designation)
      AppPreferences.putBoolean("attendanceRestrictionMode", userResponse.rights.Restriction)
      AppPreferences.putString("token", userResponse.token)
    }


    /**
     * The wipe runs on an io thread and its outcome is logged on the main thread. This function
     * returns before the tables are empty, and a failure is only logged, not rethrown.
     */
    fun clearAllTables() {
      Completable
          .fromCallable { App.appDatabase.clearAllTables() }
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(object : DisposableCompletableObserver() {
            override fun onComplete() {
              Log.d(App.DB_TAG, "Cleared All Tables")
            }

            override fun onError(e: Throwable) {
              e.printStackTrace()
              Log.d(App.DB_TAG, "Error while clearing database " + e.message)
            }
          })
    }

    /**
     * Preferences are cleared synchronously but tables asynchronously, so code right after this
     * call may still see table rows.
     */
    fun clearAllData() {
      clearAllPreference()
      clearAllTables()
    }

    /**
     * Clears only the login keys, not tables or branch lists. The two flags discard the existing
     * task so Back cannot return to it, and finish() closes the calling activity.
     */
    fun moveToLoginActivity(refActivity: Activity) {
      clearLoginPreference()
      val intent = Intent(refActivity, LoginActivity::class.java)
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
      refActivity.startActivity(intent)
      refActivity.finish()
    }


    // Keeps the first entry for each employee name
    fun getDistinctRootLevelList(list: List<TeamHierarchy>): List<TeamHierarchy> =
            list.filterTo(
                    ArrayList<TeamHierarchy>(),
                    object : (TeamHierarchy) -> Boolean {
                      // The seen-names set lives in a predicate object created per call, so each
                      // call starts empty. add returns false for a name already seen, which drops
                      // later duplicates, and all null names count as one.
                      val existingValues = HashSet<String?>()
                      override fun invoke(item: TeamHierarchy): Boolean {
                        return existingValues.add(item.employeename)
                      }
                    }
            )


  }
   }
