/*
 * Reads and writes the app's default SharedPreferences through the application instance. The typed
 * put and get helpers each store one key. Branch and filter-company lists are stored as Gson JSON
 * strings under fixed keys and parsed back with a TypeToken. Readers never return null: an absent,
 * empty or unparsed value comes back as an empty list.
 */
package com.zenvetec.premierpulse.utilities.preferences

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.data.model.GenericCompany
import com.zenvetec.premierpulse.data.model.responses.authentication.Branch
import com.zenvetec.premierpulse.utilities.constants.PREFERENCE_BRANCH_LIST
import com.zenvetec.premierpulse.utilities.constants.PREFERENCE_FILTER_COMPANIES_LIST

object AppPreferences
{
   // The preferences are looked up again on every call, so App.instance must already be set.
   fun getAppPrefs(): SharedPreferences
   {
      return PreferenceManager.getDefaultSharedPreferences(App.instance)
   }

   fun getAppPrefEditor(): SharedPreferences.Editor
   {
      return getAppPrefs().edit()
   }

   // Each write opens a fresh editor and commits synchronously on the calling thread.
   fun putString(aKey: String, aVal: String)
   {
      getAppPrefEditor().putString(aKey, aVal).commit()
   }

   // A key stored with another type makes the SharedPreferences getter throw.
   fun getString(aKey: String, aDef: String): String?
   {
      return getAppPrefs().getString(aKey, aDef)
   }

   fun putInt(aKey: String, aVal: Int)
   {
      getAppPrefEditor().putInt(aKey, aVal).commit()
   }

   fun getInt(aKey: String, aDef: Int): Int
   {
      return getAppPrefs().getInt(aKey, aDef)
   }

   fun putBoolean(aKey: String, aVal: Boolean)
   {
      getAppPrefEditor().putBoolean(aKey, aVal).commit()
   }

   fun getBoolean(aKey: String, aDef: Boolean): Boolean
   {
      return getAppPrefs().getBoolean(aKey, aDef)
   }

   fun saveBranches(branchesList: List<Branch>)
   {
      getAppPrefEditor().putString(PREFERENCE_BRANCH_LIST, Gson().toJson(branchesList)).commit()
   }

   fun getBranches(): List<Branch>
   {
      var list: List<Branch>? = null
      val gson = Gson()
      // An absent key yields "", which Gson parses to null rather than throwing.
      val json = getAppPrefs().getString(PREFERENCE_BRANCH_LIST, "")

      val type = object : TypeToken<List<Branch>>()
      {}.type


      // An IllegalStateException from parsing is swallowed and treated the same as no data.
      try
      {
         list = gson.fromJson<List<Branch>>(json, type)
      }
      catch (e: IllegalStateException)
      {
         // silence is golden
      }

      // Ensures callers get an empty list instead of null.
      if (list == null)
      {
         list = ArrayList()
      }

      return list
   }

   // Overwrites the whole stored list. An empty list is saved as "[]" and read back as empty.
   fun saveFilterCompanies(companiesList: List<GenericCompany>)
   {
      getAppPrefEditor().putString(PREFERENCE_FILTER_COMPANIES_LIST, Gson().toJson(companiesList)).commit()
   }

   fun getFilterCompanies(): List<GenericCompany>
   {
      var list: List<GenericCompany>? = null
      val gson = Gson()
      val json = getAppPrefs().getString(PREFERENCE_FILTER_COMPANIES_LIST, "")

      val type = object : TypeToken<List<GenericCompany>>()
      {}.type


      try
      {
         list = gson.fromJson<List<GenericCompany>>(json, type)
      }
      catch (e: IllegalStateException)
      {
         // silence is golden
      }

      if (list == null)
      {
         list = ArrayList()
      }

      return list
   }

}
