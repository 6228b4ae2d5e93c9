/*
 * Builds the app's shared network, database, repository and view model objects once per process
 * when Android starts the application, and keeps them in companion-object fields for the rest of
 * the code. onCreate runs the setup in a fixed order: Retrofit client, Room database, API proxies
 * from that client, repositories from the APIs and DAOs, view models from the repositories, and
 * finally the public DAO fields. Screens then fetch these objects through the inject functions, so
 * every caller shares the same instances and mutable flags. Any read of a lateinit field before
 * onCreate has assigned it throws UninitializedPropertyAccessException.
 */
package com.zenvetec.premierpulse

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.zenvetec.premierpulse.data.api.AttendanceAPI
import com.zenvetec.premierpulse.data.api.AuthenticationAPI
import com.zenvetec.premierpulse.data.api.ComplaintsAPI
import com.zenvetec.premierpulse.data.api.ExecutionAnalysisAPI
import com.zenvetec.premierpulse.data.api.ExecutionBranchAnalysisAPI
import com.zenvetec.premierpulse.data.api.ExecutionCompanyAnalysisAPI
import com.zenvetec.premierpulse.data.api.SRAPI
import com.zenvetec.premierpulse.data.api.SurveyAPI
import com.zenvetec.premierpulse.data.api.SurveyReportingAPI
import com.zenvetec.premierpulse.data.api.TaskManagementAPI
import com.zenvetec.premierpulse.data.api.TeamHierarchyAPI
import com.zenvetec.premierpulse.data.database.PremierPulseDataBase
import com.zenvetec.premierpulse.data.database.dao.AttendanceDAO
import com.zenvetec.premierpulse.data.database.dao.CompanyCategoryDAO
import com.zenvetec.premierpulse.data.database.dao.QuestionnaireDAO
import com.zenvetec.premierpulse.repository.AttendanceRepository
import com.zenvetec.premierpulse.repository.AuthenticationRepository
import com.zenvetec.premierpulse.repository.ExecutionAnalysisRepository
import com.zenvetec.premierpulse.repository.SrRepository
import com.zenvetec.premierpulse.repository.SurveyReportingRepository
import com.zenvetec.premierpulse.repository.SurveyRepository
import com.zenvetec.premierpulse.repository.TaskManagementRepository
import com.zenvetec.premierpulse.repository.TeamHierarchyRepository
import com.zenvetec.premierpulse.viewmodel.AttendanceViewModel
import com.zenvetec.premierpulse.viewmodel.AuthenticationViewModel
import com.zenvetec.premierpulse.viewmodel.ExecutionAnalysisViewModel
import com.zenvetec.premierpulse.viewmodel.SrViewModel
import com.zenvetec.premierpulse.viewmodel.SurveyReportingViewModel
import com.zenvetec.premierpulse.viewmodel.SurveyViewModel
import com.zenvetec.premierpulse.viewmodel.TaskManagementViewModel
import com.zenvetec.premierpulse.viewmodel.TeamHierarchyViewModel
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Must be registered as the application class in the manifest, or onCreate never runs and every
 * companion field stays unassigned.
 */
class App : MultiDexApplication() {

    /**
     * Acts as a process-wide service locator. Every lateinit field here is assigned only inside
     * onCreate or createRetrofitClient.
     */
    companion object {
        /**
         * The log tags are var, not const, so any code can reassign them for the whole process.
         */
        var TAG = "PremierPulse Tag"
        var DB_TAG = "PremierPulse DB tag"
        var SERVICE_TAG = "PremierPulse Service tag"

        /**
         * The private setter means only App assigns this, which it does at the start of onCreate.
         */
        lateinit var instance: App
            private set

        /**
         * Starts empty and is a plain global with no synchronization, so a value written by one
         * screen is seen by all others.
         */
        var brickId: String = ""
        /**
         * Mode labels kept as mutable strings; they compare by value, so reassigning one changes
         * what later comparisons match.
         */
        var SURVEY_MODE_INDIVIDUAL = "Individual"
        var SURVEY_MODE_ACCOMPANIED = "Accompanied"

        /**
         * Global default of "Inclusive"; it is a var, so any code can change it for the rest of
         * the process.
         */
        var SALES_TAX_TYPE = "Inclusive"

        /************************ APIs ******************************/
        private lateinit var authenticationApi: AuthenticationAPI
        /**
         * Each inject function returns the single instance made in onCreate, the same object on
         * every call.
         */
        fun injectAuthenticationApi(): AuthenticationAPI {
            return authenticationApi
        }

        private lateinit var teamHierarchyAPI: TeamHierarchyAPI
        fun injectTeamHierarchyApi(): TeamHierarchyAPI{
            return teamHierarchyAPI
        }

        /**
         * Has no accessor, so it is reached only through SrRepository.
         */
        private lateinit var srApi: SRAPI

        private lateinit var surveyApi: SurveyAPI
        fun injectSurveyApi(): SurveyAPI{
            return surveyApi
        }

        private lateinit var attendanceAPI: AttendanceAPI
        fun injectAttendanceAPI(): AttendanceAPI{
            return attendanceAPI
        }

        /**
         * Has no accessor either; only SurveyReportingRepository uses it.
         */
        private lateinit var surveyReportingAPI: SurveyReportingAPI

        /**
         * No repository wraps this API here, so callers use the Retrofit proxy directly.
         */
        private lateinit var complaintManagementAPI: ComplaintsAPI
        fun injectComplaintManagementAPI(): ComplaintsAPI{
            return complaintManagementAPI
        }

        private lateinit var executionAnalysisAPI: ExecutionAnalysisAPI
        fun injectExecutionAPI(): ExecutionAnalysisAPI{
            return executionAnalysisAPI
        }

        /**
         * The company and branch analysis APIs get no repository here, so callers use the raw
         * proxies directly.
         */
        private lateinit var executionCompanyAnalysisAPI: ExecutionCompanyAnalysisAPI
        fun injectExecutionCompanyAPI(): ExecutionCompanyAnalysisAPI{
            return executionCompanyAnalysisAPI
        }

        private lateinit var executionBranchAnalysisAPI: ExecutionBranchAnalysisAPI
        fun injectExecutionBranchAPI(): ExecutionBranchAnalysisAPI{
            return executionBranchAnalysisAPI
        }

        /************************ Repositories ******************************/
        private lateinit var authenticationRepository: AuthenticationRepository
        /**
         * The repositories have no accessors. Other code reaches them only through the view models
         * built from them.
         */
        private lateinit var teamHierarchyRepository: TeamHierarchyRepository
        private lateinit var attendanceRepository: AttendanceRepository
        private lateinit var srRepository: SrRepository
        private lateinit var surveyRepository: SurveyRepository
        private lateinit var surveyReportingRepository: SurveyReportingRepository
        private lateinit var taskManagementRepository: TaskManagementRepository
        private lateinit var executionAnalysisRepository: ExecutionAnalysisRepository

        /*********************** ViewModels ********************************/
        private lateinit var authenticationViewModel: AuthenticationViewModel
        /**
         * Despite its name, this returns the AuthenticationViewModel.
         */
        fun injectLoginViewModel(): AuthenticationViewModel {
            return authenticationViewModel
        }

        private lateinit var attendanceViewModel: AttendanceViewModel
        fun injectAttendanceViewModel(): AttendanceViewModel{
            return attendanceViewModel
        }

        private lateinit var teamHierarchyViewModel: TeamHierarchyViewModel
        fun injectTeamHierarchyViewModel(): TeamHierarchyViewModel{
            return teamHierarchyViewModel
        }

        private lateinit var srViewModel: SrViewModel
        fun injectSrViewModel(): SrViewModel{
            return srViewModel
        }

        private lateinit var surveyViewModel: SurveyViewModel
        fun injectSurveyViewModel(): SurveyViewModel{
            return surveyViewModel
        }

        private lateinit var surveyReportingViewModel: SurveyReportingViewModel
        fun injectSurveyReportingViewModel(): SurveyReportingViewModel{
            return surveyReportingViewModel
        }

        private lateinit var taskManagementViewModel: TaskManagementViewModel
        fun injectTaskManagementViewModel(): TaskManagementViewModel{
            return taskManagementViewModel
        }

        private lateinit var executionAnalysisViewModel: ExecutionAnalysisViewModel
        fun injectExecutionAnalysisViewModel(): ExecutionAnalysisViewModel{
            return executionAnalysisViewModel
        }

        /**
         * Assigned by createRetrofitClient, which must run before any retrofit.create call in
         * onCreate.
         */
        lateinit var retrofit: Retrofit

        /*********************** DAOs & Repository ********************************/
        lateinit var appDatabase: PremierPulseDataBase
        /**
         * These are assigned only at the end of onCreate, after the repositories and view models
         * are built.
         */
        lateinit var questionnaireDAO: QuestionnaireDAO
        lateinit var attendanceDAO: AttendanceDAO
        lateinit var companyCategoryDAO: CompanyCategoryDAO

        /**
         * Global selection flag, false until some caller sets it.
         */
        var isAllSelected: Boolean = false

        /**
         * Assigned in onCreate together with the other APIs, despite being declared last.
         */
        private lateinit var taskManagementAPI: TaskManagementAPI
        fun injectTaskManagementAPI(): TaskManagementAPI{
            return taskManagementAPI
        }
    }

    /**
     * The order matters because each stage reads fields set by the one before it.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this

        MultiDex.install(this);

        // Create RetroClient
        updateRetroClient()

        //Room DB: Instantiation
        appDatabase = PremierPulseDataBase.getInstance(this)!!

        // Retrofit.create returns a proxy for each interface, and every proxy shares the one
        // client built by updateRetroClient above.
        authenticationApi = retrofit.create(AuthenticationAPI::class.java)
        teamHierarchyAPI = retrofit.create(TeamHierarchyAPI::class.java)
        srApi = retrofit.create(SRAPI::class.java)
        surveyApi = retrofit.create(SurveyAPI::class.java)
        attendanceAPI = retrofit.create(AttendanceAPI::class.java)
        surveyReportingAPI = retrofit.create(SurveyReportingAPI::class.java)
        taskManagementAPI = retrofit.create(TaskManagementAPI::class.java)
        executionAnalysisAPI = retrofit.create(ExecutionAnalysisAPI::class.java)
        executionCompanyAnalysisAPI = retrofit.create(ExecutionCompanyAnalysisAPI::class.java)
        executionBranchAnalysisAPI = retrofit.create(ExecutionBranchAnalysisAPI::class.java)
        complaintManagementAPI = retrofit.create(ComplaintsAPI::class.java)

        /********************************* Repositories ****************************************/
        authenticationRepository = AuthenticationRepository(authenticationApi)
        attendanceRepository = AttendanceRepository(attendanceAPI)
        // Needs appDatabase opened above, since it takes a DAO as well as the API.
        teamHierarchyRepository = TeamHierarchyRepository(teamHierarchyAPI, appDatabase.teamHierarchyDAO())
        srRepository = SrRepository(srApi)
        // Uses three DAOs from the same database, so the survey data can be stored locally as well
        // as fetched.
        surveyRepository = SurveyRepository(surveyApi, appDatabase.categoryDAO(), appDatabase.questionnaireDAO(),appDatabase.companyCategoryDAO())
        surveyReportingRepository = SurveyReportingRepository(surveyReportingAPI)
        taskManagementRepository = TaskManagementRepository(taskManagementAPI)
        executionAnalysisRepository = ExecutionAnalysisRepository(executionAnalysisAPI)


        /********************************* ViewModels ****************************************/
        authenticationViewModel = AuthenticationViewModel(authenticationRepository)
        // The view models are plain constructor calls kept in static fields, not obtained from a
        // ViewModelProvider. They live for the whole process and are shared by every screen.
        attendanceViewModel = AttendanceViewModel(attendanceRepository)
        teamHierarchyViewModel = TeamHierarchyViewModel(teamHierarchyRepository)
        srViewModel = SrViewModel(srRepository)
        surveyViewModel = SurveyViewModel(surveyRepository)
        surveyReportingViewModel = SurveyReportingViewModel(surveyReportingRepository)
        taskManagementViewModel = TaskManagementViewModel(taskManagementRepository)
        executionAnalysisViewModel = ExecutionAnalysisViewModel(executionAnalysisRepository)

        //Room DB DAO Instances
        questionnaireDAO = appDatabase.questionnaireDAO()
        // These DAO fields are the only DAO references other code can read from App.
        attendanceDAO = appDatabase.attendanceDAO()
        companyCategoryDAO = appDatabase.companyCategoryDAO()
    }

    /**
     * Converters are tried in the order added: scalars handle String and primitive bodies, and
     * every other type falls through to Gson. Calls adapted to RxJava 2 subscribe on the io
     * scheduler by default, so callers need not set subscribeOn.
     */
    private fun createRetrofitClient() {
        val retrofitBuilder = Retrofit.Builder()
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .client(getOkHttpClient())
            // A run or a test points the app at another server with -Dpremierpulse.baseUrl=...
            .baseUrl(System.getProperty("premierpulse.baseUrl", " https://dataapi.example:3502/prod/api/Pulse/"))

        // Replaces the shared client; the API proxies made from an earlier client keep using that
        // one.
        retrofit = retrofitBuilder.build()
    }

    /**
     * Only delegates. Calling it after onCreate rebuilds retrofit but does not recreate the API
     * proxies or anything built on them.
     */
    private fun updateRetroClient() {
        createRetrofitClient()
    }

    /**
     * Builds the single OkHttp client used by every API.
     */
    private fun getOkHttpClient(): OkHttpClient {
        val clientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()

        // Add interceptors, timeouts, etc.
        clientBuilder.addInterceptor { chain ->
            val request = chain.request().newBuilder()
                .addHeader("Content-Type", "application/json")
                .build()
            // addHeader appends instead of replacing, and it runs for every request, including
            // ones without a body.
            chain.proceed(request)
        }
        // A slow server fails a call after 60 seconds of connecting or 60 seconds without read
        // data. The write timeout keeps OkHttp's default.
        clientBuilder.connectTimeout(60, TimeUnit.SECONDS)
        clientBuilder.readTimeout(60, TimeUnit.SECONDS)

        return clientBuilder.build()
    }
}
