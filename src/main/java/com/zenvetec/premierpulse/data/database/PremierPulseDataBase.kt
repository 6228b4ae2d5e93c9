/*
 * Room database that holds attendance, categories, company categories, questionnaires, child
 * questions, post questions, shop info and the team hierarchy, created lazily as a process-wide
 * singleton. Callers get DAOs from getInstance. The child question, post question and shop info
 * tables are reached through questionnaireDAO.
 */
package com.zenvetec.premierpulse.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.zenvetec.premierpulse.data.database.dao.AttendanceDAO
import com.zenvetec.premierpulse.data.database.dao.CategoryDAO
import com.zenvetec.premierpulse.data.database.dao.CompanyCategoryDAO
import com.zenvetec.premierpulse.data.database.dao.QuestionnaireDAO
import com.zenvetec.premierpulse.data.database.dao.TeamHierarchyDAO
import com.zenvetec.premierpulse.data.model.Attendance
import com.zenvetec.premierpulse.data.model.Category
import com.zenvetec.premierpulse.data.model.ChildQuestion
import com.zenvetec.premierpulse.data.model.CompanyCategory
import com.zenvetec.premierpulse.data.model.PostQuestion
import com.zenvetec.premierpulse.data.model.Questionnaire
import com.zenvetec.premierpulse.data.model.ShopInfo
import com.zenvetec.premierpulse.data.model.TeamHierarchy

/**
 * Version 4 together with fallbackToDestructiveMigration means any version change drops and
 * recreates every table, including stored attendance and post questions.
 */
@Database(
    entities = [Attendance::class, ChildQuestion::class, Category::class, CompanyCategory::class, Questionnaire::class, TeamHierarchy::class, PostQuestion::class, ShopInfo::class],
    version = 4,
    exportSchema = false
)

abstract class PremierPulseDataBase : RoomDatabase() {

    // ATTENDANCE
    abstract fun attendanceDAO(): AttendanceDAO

    // CATEGORY
    abstract fun categoryDAO(): CategoryDAO

    // COMPANY CATEGORY
    abstract fun companyCategoryDAO(): CompanyCategoryDAO

    // QUESTIONNAIRE
    abstract fun questionnaireDAO(): QuestionnaireDAO

    // TEAM HIERARCHY
    abstract fun teamHierarchyDAO(): TeamHierarchyDAO

    companion object {

        /**
         * Volatile lets the unlocked first check see a write made by another thread.
         */
        @Volatile
        private var INSTANCE: PremierPulseDataBase? = null

        fun getInstance(context: Context): PremierPulseDataBase {
            if (INSTANCE == null) {
                synchronized(PremierPulseDataBase::class) {
                    // The second check inside the lock stops two threads that both saw null from
                    // building two databases.
                    if (INSTANCE == null)
                        // The application context is kept, so the singleton does not hold on to an
                        // Activity. No allowMainThreadQueries is set, so the DAOs' plain List
                        // calls must run off the main thread.
                        INSTANCE = Room.databaseBuilder(
                            context.applicationContext,
                            PremierPulseDataBase::class.java,
                            "premierpulse.db"
                        )
                            .fallbackToDestructiveMigration()
                            .build()
                }
            }
            return INSTANCE!!
        }

        fun destroyInstance() {
            INSTANCE = null
        }
    }
}
