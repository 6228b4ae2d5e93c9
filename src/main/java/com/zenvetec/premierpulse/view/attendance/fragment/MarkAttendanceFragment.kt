/*
 * Lets the user mark attendance with the current date, time and device location, then stores the
 * record and sends it on. Building the view fills in the date and time and starts a chain: a
 * location permission check, then a location-settings check, then a one-off last-location read
 * plus repeated high-accuracy updates. Each fix writes latitude and longitude, which the mark
 * button checks before it proceeds. Confirming asks the hosting MainActivity to sync. If the sync
 * succeeds and the restriction flag is on, an Attendance row is inserted on an IO thread and, when
 * the device is online, the posting service is started with this fragment as the receiver of its
 * result.
 */
package com.zenvetec.premierpulse.view.attendance.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import cn.pedant.SweetAlert.SweetAlertDialog
import cn.pedant.SweetAlert.showConfirmButton

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.listeners.SyncStatusListener
import com.zenvetec.premierpulse.data.model.Attendance
import com.zenvetec.premierpulse.services.ServiceResultReceiver
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.utils.Connectivity
import com.zenvetec.premierpulse.utils.LocationHelper
import com.zenvetec.premierpulse.utilities.constants.LOCATION_PERMISSION_REQUEST_CODE
import com.zenvetec.premierpulse.utilities.constants.SHOW_SERVICE_RESULT
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.view.execution_analysis.fragments.BaseFragment
import com.zenvetec.premierpulse.view.navigation.MainActivity

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.schedulers.Schedulers

/**
 * Implements ServiceResultReceiver.Receiver so that a result code from the attendance posting
 * service can send the user back to the login screen.
 */
class MarkAttendanceFragment : BaseFragment(), ServiceResultReceiver.Receiver {
    private lateinit var viewOfLayout: View
    private lateinit var activityRef: MainActivity
    /**
     * Set by refreshScreenFieldsContent and copied into the saved Attendance. The date is also
     * stored under attendanceDate when restriction mode is on.
     */
    var currentDate: String = ""
    var currentTime: String = ""
    /**
     * A value of 0.0 means no fix yet. The mark button proceeds only when both coordinates are
     * non-zero: (31.5, 74.3) passes, while (31.5, 0.0) shows the snackbar instead.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0

    private var locationRequest: LocationRequest? = null
    /**
     * Holds the callback registered in getUserLocation. stopLocationUpdates tests isInitialized on
     * it, so no removal is attempted before the first request.
     */
    private lateinit var locationCallback: LocationCallback
    /**
     * Becomes true only after a permission check passes. The settings-check listener reads it
     * before fetching a location.
     */
    private var isAppPermissionGranted = false
    /**
     * Assigned in getUserLocation after stopLocationUpdates runs. That works because the callback,
     * which guards removal, is only ever set later in the same call.
     */
    private lateinit var fusedLocationProvider: FusedLocationProviderClient
    /**
     * Created in onCreateView and handed to the posting service, so that service results arrive in
     * onReceiveResult.
     */
    private lateinit var mServiceResultReceiver: ServiceResultReceiver

    companion object {
        fun newInstance() = MarkAttendanceFragment()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast means this fragment can only be hosted by MainActivity; any other host throws
        // ClassCastException here.
        activityRef = context as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewOfLayout = inflater.inflate(R.layout.activity_attendance, container, false)

        // A Handler built with no looper argument uses the current thread's looper, which here is
        // the main thread, so service results are delivered there.
        mServiceResultReceiver = ServiceResultReceiver(Handler())
        mServiceResultReceiver.setReceiver(this)

        viewOfLayout.findViewById<LinearLayout>(R.id.btn_mark_attendance).setOnClickListener {
            if (latitude != 0.0 && longitude != 0.0) {
                showAttendanceConfirmationDialog(
                    null,
                    "Attendance Confirmation",
                    "Do you want to mark attendance?"
                )
            } else {
                showSnackBar(viewOfLayout, "Please enter location or enable your location services to continue")
            }
        }

        // Called before the toolbar listener is set, so the permission and location chain starts
        // as soon as the view is built.
        refreshScreenFieldsContent()
        // IMV Location onClick listener
        activityRef.toolbar.findViewById<ImageView>(R.id.imv_my_location).setOnClickListener {
            showLocationRefreshConfirmationDialog()
        }

        return viewOfLayout
    }

    //region SHOW LOCATION DIALOG
    private fun refreshScreenFieldsContent() {
        // A single timestamp feeds both getDate and getTime, so the date and time shown come from
        // the same instant. The !! throws if either formatter returns null.
        val currDate = AppUtils.pakistanDateTime
        currentDate = AppUtils.getDate(currDate)!!
        viewOfLayout.findViewById<TextView>(R.id.tv_date_selected).text = currentDate

        currentTime = AppUtils.getTime(currDate)!!
        viewOfLayout.findViewById<TextView>(R.id.tv_time_selected).text = currentTime

        checkForAppPermissionsAndGPSStatus()
    }

    private fun showAttendanceConfirmationDialog(
        confirmDialog: SweetAlertDialog?,
        title: String,
        message: String
    ) {
        // A null argument builds a fresh normal-type dialog. A dialog that is passed in is reused
        // and goes through changeDialogAlertType before being given new text.
        if (confirmDialog == null) {
            dialog = SweetAlertDialog(activityRef, SweetAlertDialog.NORMAL_TYPE)
        } else {
            dialog = confirmDialog
            changeDialogAlertType()
        }

        dialog!!.setTitleText(title)
        dialog!!.setContentText(message)
        dialog!!.setCancelable(false)
        dialog!!.showCancelButton(true)
        dialog!!.setCancelText(getString(R.string.dialog_no))
        dialog!!.setConfirmText(getString(R.string.dialog_yes))
        dialog!!.showConfirmButton(true)
        dialog!!.show()

        dialog!!.setConfirmClickListener {
            it.dismissWithAnimation()
            // Attendance is saved only after the activity's sync reports success. A false status
            // stores nothing, and nothing further happens here.
            activityRef.syncData(activityRef, viewOfLayout, object : SyncStatusListener {
                override fun onSyncData(syncDataStatus: Boolean) {
                    if (syncDataStatus) {
                        // With attendanceRestrictionMode off, even a successful sync stores no
                        // record.
                        if (AppPreferences.getBoolean("attendanceRestrictionMode", false)) {
                            AppPreferences.putString("attendanceDate", currentDate)
                            val attendance = Attendance()
                            // employeeCode is kept as a string. When it is missing or empty, the
                            // field is left unset here; a non-numeric value makes toInt throw.
                            if (!AppPreferences.getString("employeeCode", "")
                                    .isNullOrEmpty()
                            )
                                attendance.employeeCode =
                                    AppPreferences.getString("employeeCode", "")!!
                                        .toInt()

                            attendance.date = currentDate
                            attendance.time = currentTime
                            attendance.latitude = latitude
                            attendance.longitude = longitude
                            // The coordinates saved are whatever the latest fix wrote before the
                            // user tapped Yes.
                            onSaveAttendanceInDB(attendance)
                        }
                    }
                }
            })
        }

        dialog!!.setCancelClickListener { it.dismissWithAnimation() }
    }

    /**
     * Only SHOW_SERVICE_RESULT is acted on; every other result code is ignored.
     */
    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        // 123: session token expired
        if (resultCode == SHOW_SERVICE_RESULT) {
            AppUtils.moveToLoginActivity(activityRef)
        }
    }

    private fun showLocationRefreshConfirmationDialog() {
        // Yes reruns the whole permission and settings chain rather than only reading the
        // location, so a revoked permission or disabled GPS is handled again.
        val alertDialog = AlertDialog.Builder(activityRef)
            .setTitle("Location Refresh")
            .setMessage("Do you want to refresh your location?")
            .setCancelable(false)
            .setPositiveButton("Yes") { _: DialogInterface, _: Int ->
                checkForAppPermissionsAndGPSStatus()
            }
            .setNegativeButton("No") { dialog: DialogInterface, _: Int ->
                dialog.cancel()
            }.create()
        alertDialog.show()
    }
    //endregion SHOW LOCATION DIALOG

    //region MANAGE APP PERMISSIONS AND GPS STATUS
    private fun checkForAppPermissionsAndGPSStatus() {
        // A request is made only when neither fine nor coarse location is granted; either one
        // alone counts as granted.
        if (ActivityCompat.checkSelfPermission(
                activityRef,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                activityRef,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Below API 23, permissions are granted at install time, so there is nothing to
            // request at runtime.
            if (Build.VERSION.SDK_INT >= 23) {
                // The fragment's own requestPermissions routes the user's answer to this
                // fragment's onRequestPermissionsResult.
                requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    LOCATION_PERMISSION_REQUEST_CODE
                )
            }
        } else {
            isAppPermissionGranted = true
            checkForGPSStatus()
        }
    }

    private fun checkForGPSStatus() {
        // This request only describes the accuracy needed, so the settings client can tell whether
        // the device settings satisfy it.
        val locationRequest = LocationRequest.create()
        locationRequest.interval = 1000
        locationRequest.fastestInterval = 2000
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val client: SettingsClient = LocationServices.getSettingsClient(activityRef)
        val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())

        task.addOnCompleteListener {
            try {
                // getResult rethrows a failed check as ApiException, which sends control to the
                // catch below.
                val response = it.getResult(ApiException::class.java)
                if (isAppPermissionGranted) {
                    getUserLocation()
                }
            } catch (exception: ApiException) {
                when (exception.statusCode) {
                    // RESOLUTION_REQUIRED means the user can change the settings through a system
                    // dialog. Any other status code leaves the location unread.
                    CommonStatusCodes.RESOLUTION_REQUIRED -> {
                        try {
                            val resolvableApiException = exception as ResolvableApiException
                            // PRIORITY_HIGH_ACCURACY is reused as the request code, and
                            // onActivityResult matches on the same constant.
                            resolvableApiException.startResolutionForResult(
                                activityRef,
                                LocationRequest.PRIORITY_HIGH_ACCURACY
                            )
                        } catch (e: IntentSender.SendIntentException) {

                        } catch (e: ClassCastException) {

                        }
                    }
                }
            }
        }
    }
    //endregion MANAGE APP PERMISSIONS AND GPS STATUS

    //region RETRIEVE CURRENT LOCATION

    @SuppressLint("MissingPermission")
    private fun getUserLocation() {
        // A refresh replaces the callback below, so the one registered before is removed first.
        stopLocationUpdates()
        fusedLocationProvider = LocationServices.getFusedLocationProviderClient(activityRef)

        // Checked again because onActivityResult calls this method directly, without going through
        // the permission check. If permission is missing, control returns to the chain and this
        // call ends.
        if (ActivityCompat.checkSelfPermission(
                activityRef,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                activityRef,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            checkForAppPermissionsAndGPSStatus()
            return
        }

        //default location retrieving method
        fusedLocationProvider.getLastLocation()
            .addOnSuccessListener { location: Location? ->
                if (location != null) {
                    viewOfLayout.findViewById<TextView>(R.id.tv_location_selected).text =
                        "${location.latitude}, ${location.longitude}"
                    latitude = location.latitude
                    longitude = location.longitude
                    LocationHelper.stopLocationUpdates()
                }
            }
            .addOnFailureListener { e: java.lang.Exception ->
                Log.d("LocationActivity", "Error trying to get last GPS location")
                e.printStackTrace()
            }

        //forced location retrieving method
        val locationRequest = LocationRequest.create();
        locationRequest.interval = 1000;
        locationRequest.fastestInterval = 2000;
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
        val builder = LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        val locationSettingsRequest = builder.build();

        val settingsClient = LocationServices.getSettingsClient(activityRef);
        settingsClient.checkLocationSettings(locationSettingsRequest);

        // Each update overwrites the displayed text and both coordinates with the newest fix.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                val lastLocation = locationResult.lastLocation
                if (lastLocation != null) {
                    viewOfLayout.findViewById<TextView>(R.id.tv_location_selected).text =
                        "${lastLocation.latitude}, ${lastLocation.longitude}"
                    latitude = lastLocation.latitude
                    longitude = lastLocation.longitude
                    LocationHelper.stopLocationUpdates()
                }
            }
        }

        // A null looper makes callbacks run on the calling thread's looper, here the main thread,
        // so the view can be updated directly.
        fusedLocationProvider.requestLocationUpdates(
            locationRequest,
            locationCallback,
            null
        )
    }

    private fun stopLocationUpdates() {
        if (::locationCallback.isInitialized) {
            // Removal is asynchronous; the listener only logs whether it succeeded.
            val remoteTask = fusedLocationProvider.removeLocationUpdates(locationCallback)
            remoteTask.addOnCompleteListener {
                if (it.isSuccessful) {
                    Log.d("Location", "Location Callback removed.")
                } else {
                    Log.d("Location", "Failed to remove Location Callback.")
                }
            }
        }
    }

    /**
     * Updates stop here and again in onDestroyView. Nothing in this class restarts them on resume;
     * they return only through the toolbar refresh or a newly built view.
     */
    override fun onPause() {
        super.onPause()
        stopLocationUpdates()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        stopLocationUpdates()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK from the settings dialog leads to reading the location. A declined dialog
        // leaves the coordinates as they were.
        if (requestCode == LocationRequest.PRIORITY_HIGH_ACCURACY) when (resultCode) {
            Activity.RESULT_OK -> getUserLocation()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // Fine or coarse location is enough, as in the check this retries.
            if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
                // Rerunning the check, instead of calling getUserLocation, sets
                // isAppPermissionGranted and performs the settings check first.
                checkForAppPermissionsAndGPSStatus()
            }
        }
    }
    //endregion RETRIEVE CURRENT LOCATION

    fun onSaveAttendanceInDB(attendance: Attendance) =
        Completable.fromCallable { App.attendanceDAO.insertAttendance(attendance) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableCompletableObserver() {
                // Runs on the main thread because of observeOn. Posting happens only when
                // connected; otherwise the inserted row stays in the local database. The screen
                // then moves home in either case.
                override fun onComplete() {
                    Log.d(App.DB_TAG, "Attendance has been inserted")
                    if (Connectivity.isConnected(activityRef)) {
                        AppUtils.onStartPostAttendanceService(activityRef, mServiceResultReceiver)
                    }
                    activityRef.openHomeFragment()
                }

                // A failed insert is only logged. No message is shown, and the user stays on this
                // screen.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    Log.d(App.DB_TAG, "Error while Insert Attendance " + e.message)
                }
            })
}
