/*
 * Lists the shops the view model returns for the stored employee and filters them through a search
 * box. Tapping a shop opens a map overlay with the shop's actual and updated coordinates as two
 * markers. The markers are drawn only after the map loads, a location permission is held and the
 * location settings check completes, in that order. Approve or deny asks for confirmation, posts
 * the updated coordinates with the chosen mode, and reloads the list on a positive count. The
 * tapped shop is kept in clickedShopObj, which the map and the post share, and the overlay's
 * visibility decides what back and the toolbar navigation button do.
 */
package com.zenvetec.premierpulse.view.taskmanagement.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.content.IntentSender

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.responses.PostResponse
import com.zenvetec.premierpulse.data.model.responses.taskmanagement.VerifiedShops
import com.zenvetec.premierpulse.data.model.resquest.PostApprovedLocation
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utilities.constants.API_401_UNAUTHORIZED
import com.zenvetec.premierpulse.utilities.constants.LOCATION_PERMISSION_REQUEST_CODE
import com.zenvetec.premierpulse.utilities.constants.REQUEST_CODE_GPS_SETTINGS
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.utils.LinearLayoutSpacingItemDecoration
import com.zenvetec.premierpulse.view.execution_analysis.fragments.BaseFragment
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.zenvetec.premierpulse.view.navigation.MainActivity
import com.zenvetec.premierpulse.view.taskmanagement.adapter.TaskManagementAdapter
import com.zenvetec.premierpulse.viewmodel.TaskManagementViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Response

/**
 * The fragment is the map's OnMapReadyCallback and the click listener for the approve and deny
 * buttons, and it forwards its own lifecycle calls to the MapView.
 */
class TaskManagementFragment : BaseFragment(), OnMapReadyCallback, View.OnClickListener {
    /**
     * One view model instance serves both the shop list request and the approval post.
     */
    private val taskManagementViewModel: TaskManagementViewModel =
        App.injectTaskManagementViewModel()
    private lateinit var viewOfLayout: View
    private var taskManagementAdapter: TaskManagementAdapter? = null
    /**
     * Stays 0 unless preferences hold a code, and getDataCall loads nothing while it is 0.
     */
    private var employeeCode = 0L
    /**
     * Stays empty unless preferences hold a token, and getDataCall loads nothing while it is
     * empty.
     */
    private var authorizedToken = ""
    /**
     * The shop last tapped in the list, a blank instance until the first tap; the map markers and
     * the post both read it.
     */
    private var clickedShopObj = VerifiedShops()

    private lateinit var mMapView: MapView
    private var isMapReady = false
    private lateinit var mGoogleMap: GoogleMap
    private lateinit var activityRef: MainActivity
    /**
     * Set once a location permission is held, and markers are drawn only while it is true.
     */
    private var isAppPermissionGranted = false
    private lateinit var linearLayoutManager: LinearLayoutManager

    companion object {
        fun newInstance(): TaskManagementFragment {
            return TaskManagementFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast ties this fragment to MainActivity, whose toggle is used for the drawer
        // indicator throughout.
        activityRef = context as MainActivity
        // Registered with this fragment as lifecycle owner, so the callback is added while the
        // fragment is started and removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back closes the map overlay when it shows; otherwise it is passed on, so
                    // it leaves the screen as usual.
                    if (requireView().findViewById<RelativeLayout>(R.id.rl_map_view).visibility == View.VISIBLE) {
                        requireView().findViewById<RelativeLayout>(R.id.rl_map_view).visibility =
                            View.GONE
                        activityRef.toggle.isDrawerIndicatorEnabled = true
                    } else {
                        // Disabling the callback for this one dispatch keeps it from catching its
                        // own re-sent back event, so the next handler or the activity default
                        // runs; it is enabled again afterwards.
                        isEnabled = false
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    }
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewOfLayout =
            inflater.inflate(R.layout.activity_task_management, container, false)
        mMapView = viewOfLayout.findViewById(R.id.map_view)
        // MapView does not follow the fragment lifecycle by itself, so each stage is forwarded;
        // onResume is also called here, ahead of the fragment's own onResume, which calls it
        // again.
        mMapView.onCreate(savedInstanceState)
        mMapView.onResume()
        viewOfLayout.findViewById<LinearLayout>(R.id.ll_approve).setOnClickListener(this)
        viewOfLayout.findViewById<LinearLayout>(R.id.ll_deny).setOnClickListener(this)
        // activityRef is set in onAttach, which runs before onCreateView, so it is ready here.
        linearLayoutManager = LinearLayoutManager(activityRef)
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_task_management_list).layoutManager =
            linearLayoutManager
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_task_management_list).addItemDecoration(
            LinearLayoutSpacingItemDecoration(10)
        )
        // Both preferences are read before getDataCall at the end of this method, which needs
        // both; a non-empty code must be numeric for toLong.
        if (AppPreferences.getString("employeeCode", "")!!.isNotEmpty())
            employeeCode = AppPreferences.getString("employeeCode", "")!!.toLong()
        if (AppPreferences.getString("token", "")!!.isNotEmpty())
            authorizedToken = AppPreferences.getString("token", "")!!
        // Hides the overlay when the toolbar navigation button is pressed while it shows, and
        // turns the drawer indicator back on after onItemClick turned it off.
        activityRef.toggle.setToolbarNavigationClickListener { _ ->
            if (requireView().findViewById<RelativeLayout>(R.id.rl_map_view).visibility == View.VISIBLE) {
                requireView().findViewById<RelativeLayout>(R.id.rl_map_view).visibility =
                    View.GONE
                activityRef.toggle.isDrawerIndicatorEnabled = true
            }
        }
        viewOfLayout.findViewById<SearchView>(R.id.search_view)
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    // Each text change refilters the adapter, with null treated as an empty query;
                    // before the first load there is no adapter, so the text is ignored.
                    taskManagementAdapter?.filter?.filter(newText ?: "")
                    return false
                }
            })
        getDataCall()
        return viewOfLayout
    }

    private fun getDataCall() {
        // With either value unset, nothing is requested and no progress dialog appears.
        if ((employeeCode != 0L) && (authorizedToken.isNotEmpty())) {
            getVerifiedShopsList()
        }
    }

    @SuppressLint("CheckResult")
    private fun getVerifiedShopsList() {
        // The success, 401, error and failure branches below each close this dialog, either
        // plainly or with an error alert.
        showProgressDialog(activityRef, null, "Loading", getString(R.string.please_wait))
        // The request runs on the io scheduler and the result arrives on the main thread, where
        // the views are touched.
        taskManagementViewModel.getVerifiedShops(authorizedToken, employeeCode)
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ response: Response<List<VerifiedShops>>? ->
                if (response != null) {
                    if (response.isSuccessful) {
                        hideProgressDialog()
                        val list = response.body()!!
                        // populate in recycler view, also when empty, so a reload drops the last handled shop
                        showVerifiedShops(list as ArrayList<VerifiedShops>)
                        if (list.isEmpty()) showSnackBar(viewOfLayout, "Shops List is empty")
                    } else {
                        // A 401 sends the user to the login screen with no alert; any other status
                        // shows the server's parsed message both as an alert and as a snackbar.
                        if (response.code() == API_401_UNAUTHORIZED) {
                            hideProgressDialog()
                            AppUtils.moveToLoginActivity(activityRef)
                        } else {
                            val error = ErrorUtils.parseError(response).message()
                            hideProgressDialog(activityRef, "Verified Shops", error!!, false, SweetAlertDialog.ERROR_TYPE)
                            showSnackBar(viewOfLayout, error)
                        }
                    }
                }
            }, { t: Throwable? ->
                if (t is UnknownHostException) {
                    // An unknown host is reported as no internet connection; every other failure
                    // gets the generic try-later alert.
                    hideProgressDialog(
                        activityRef,
                        "Error",
                        getString(R.string.please_connect_with_internet),
                        false,
                        SweetAlertDialog.ERROR_TYPE
                    )
                } else {
                    hideProgressDialog(
                        activityRef,
                        "Error",
                        getString(R.string.please_try_later),
                        false,
                        SweetAlertDialog.ERROR_TYPE
                    )
                }
            })?.let {
                subscribe(
                    it
                )
            }
    }

    /**
     * A new adapter is built on each load, so the whole list is replaced rather than updated.
     */
    private fun showVerifiedShops(shopsList: ArrayList<VerifiedShops>) {
        taskManagementAdapter = TaskManagementAdapter(
            shopsList,
            activityRef,
            object : IClickListener {
                override fun onItemClick(pos: Int, view: View) {
                    // The tapped shop is stored before bindMap, because the markers and a later
                    // approve or deny read it from this field.
                    clickedShopObj = taskManagementAdapter!!.getItemAt(pos)
                    viewOfLayout.findViewById<RelativeLayout>(R.id.rl_map_view).visibility =
                        View.VISIBLE
                    // Turned off while the overlay shows; each path that hides the overlay (back,
                    // the toolbar button and Yes in the dialog) turns it on again.
                    activityRef.toggle.isDrawerIndicatorEnabled = false
                    bindMap()
                }

                override fun onCheckBoxClick(isChecked: Boolean, count: Int) {

                }
            })
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_task_management_list).adapter =
            taskManagementAdapter
    }

    override fun onClick(v: View?) {
        // The button's word is passed on as both the dialog text and the approved mode that gets
        // posted.
        when (v?.id) {
            R.id.ll_approve -> {
                showConfirmationDialog("approve")
            }

            R.id.ll_deny -> {
                showConfirmationDialog("deny")
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun bindMap() {
        // Each tap asks for the map again, and onMapReady then sets up the map and waits for it to
        // load before the permission check.
        mMapView.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mGoogleMap = googleMap
        googleMap.uiSettings.isZoomControlsEnabled = true
        mGoogleMap.uiSettings.isMyLocationButtonEnabled = true
        mGoogleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
        // The permission and settings checks wait for the map to finish loading, because the
        // markers at the end of that chain are drawn onto mGoogleMap.
        mGoogleMap.setOnMapLoadedCallback {
            isMapReady = true
            checkForAppPermissionsAndGPSStatus()
        }
    }

    private fun checkForAppPermissionsAndGPSStatus() {
        // The request is made only when neither fine nor coarse location is held; holding either
        // one goes straight to the settings check.
        if (ActivityCompat.checkSelfPermission(
                activityRef,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                activityRef,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Below API 23, permissions are granted at install, so there is no runtime request to
            // make.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) requestPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                LOCATION_PERMISSION_REQUEST_CODE
            )
        } else {
            isAppPermissionGranted = true
            checkForGPSStatus()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Fine or coarse is enough, as in the check, which runs again once either is granted.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.contains(PackageManager.PERMISSION_GRANTED)) {
            checkForAppPermissionsAndGPSStatus()
        }
    }

    private fun checkForGPSStatus() {
        // This high-accuracy request only asks the settings client whether the device's location
        // settings meet it; no location updates are requested.
        val locationRequest: LocationRequest = LocationRequest.create()
        locationRequest.interval = 1000
        locationRequest.fastestInterval = 2000
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val client = LocationServices.getSettingsClient(activityRef)
        val task = client.checkLocationSettings(builder.build())
        task.addOnCompleteListener {
            // The markers are drawn whether or not location settings are satisfied; the task
            // result is read after them, so unmet settings throw the ApiException caught below.
            try {
                // Set true once a location permission is held, either at once or after the
                // permission prompt grants one.
                if (isAppPermissionGranted) {
                    // Coordinates are stored as "lat,lng" text; the actual point goes first, and
                    // showPreLocationOnMap relies on that order to pick the actual pin.
                    val actualSplitLatLong = splitCoordinates(clickedShopObj.actualCoordinates)
                    val updatedSplitLatLong = splitCoordinates(clickedShopObj.updatedCoordinates)
                    val locationList = arrayListOf(actualSplitLatLong, updatedSplitLatLong)
                    showPreLocationOnMap(locationList)
                }
                it.getResult(ApiException::class.java)
            } catch (exception: ApiException) {
                when (exception.statusCode) {
                    // Only RESOLUTION_REQUIRED is handled: the system dialog to change settings
                    // starts on the activity with REQUEST_CODE_GPS_SETTINGS, so its result goes to
                    // the activity; any other status code leaves the drawn markers as they are.
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                        try {
                            val resolvable = exception as ResolvableApiException
                            resolvable.startResolutionForResult(
                                activityRef,
                                REQUEST_CODE_GPS_SETTINGS
                            )
                        } catch (e: IntentSender.SendIntentException) {
                            // Ignore the error.
                        } catch (e: ClassCastException) {
                            // Ignore the error.
                        }
                }
            }
        }
    }

    /**
     * Parses "lat,lng", for example "24.86,67.01" gives LatLng(24.86, 67.01); the text needs a
     * comma and two numeric parts, and anything after a second comma is ignored.
     */
    private fun splitCoordinates(coordinates: String): LatLng {
        val lat = coordinates.split(",")[0].toDouble()
        val lng = coordinates.split(",")[1].toDouble()
        return LatLng(lat, lng)
    }

    /**
     * Draws one marker per point, with the first treated as the actual location and the others as
     * updated, then moves the camera to the updated point or to the bounds of all markers.
     */
    private fun showPreLocationOnMap(locations: List<LatLng>) {
        var cameraUpdate: CameraUpdate? = null
        var markerDestination = LatLng(0.0, 0.0)
        val builder = LatLngBounds.Builder()
        // Clearing first removes the markers of the previously tapped shop.
        mGoogleMap.clear()
        for (location: LatLng in locations) {
            val markerPos = LatLng(location.latitude, location.longitude)
            val markerOption = MarkerOptions().position(markerPos)
            // The first entry is matched by value, so an updated point equal to the actual one
            // also gets the actual pin and leaves markerDestination at 0,0, which sends the camera
            // down the bounds path.
            if (location == locations[0]) {
                markerOption.icon(
                    BitmapDescriptorFactory.fromResource(
                        R.drawable.ic_pin_actual
                    )
                )
                markerOption.title("Actual Location")
            } else {
                markerOption.icon(
                    BitmapDescriptorFactory.fromResource(
                        R.drawable.ic_pin_updated
                    )
                )
                markerOption.title("Updated Location")
                markerDestination = LatLng(location.latitude, location.longitude)
            }
            mGoogleMap.addMarker(markerOption)
            builder.include(markerOption.position)
        }

        // The camera zooms to level 12 on the updated point only when both its parts are nonzero,
        // and otherwise fits all markers with 200 px padding; for example, an updated "0.0,67.01"
        // has a zero latitude, so the bounds path is taken.
        if (markerDestination.latitude != 0.0 && markerDestination.longitude != 0.0) {
            cameraUpdate =
                CameraUpdateFactory.newLatLngZoom(markerDestination, 12f)
        } else {
            val bounds = builder.build()
            val padding = 200
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding)
        }

        // The camera jumps first, and then the same update is animated.
        mGoogleMap.moveCamera(cameraUpdate)
        mGoogleMap.animateCamera(cameraUpdate)
    }

    /**
     * Forwarded to MapView, as are the pause, destroy and low-memory calls below, since the map
     * view does not track the fragment lifecycle itself.
     */
    override fun onResume() {
        super.onResume()
        mMapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    /**
     * The map view is destroyed together with the fragment's view, not when the fragment itself is
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mMapView.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView.onLowMemory()
    }

    private fun showConfirmationDialog(dialogType: String) {
        // Not cancelable, so only Yes or No closes it; Yes hides the overlay before posting, so
        // the overlay stays closed whatever the post returns.
        AlertDialog.Builder(activityRef)
            .setTitle("Confirmation")
            .setMessage("Do you want to $dialogType this location?")
            .setCancelable(false)
            .setPositiveButton("Yes") { dialog, _ ->
                dialog.cancel()
                requireView().findViewById<RelativeLayout>(R.id.rl_map_view).visibility =
                    View.GONE
                activityRef.toggle.isDrawerIndicatorEnabled = true
                postVerifiedLocation(dialogType)
            }.setNegativeButton("No") { dialog, _ ->
                dialog.cancel()
            }
            .create().show()
    }

    @SuppressLint("CheckResult")
    private fun postVerifiedLocation(dialogType: String) {
        // Builds a single entry from the tapped shop, and it sends the updated coordinates, not
        // the actual ones.
        val listOfItemPostData = ArrayList<PostApprovedLocation>()
        val shopObject = PostApprovedLocation()
        shopObject.customerCode = clickedShopObj.customerCode
        shopObject.latitude = splitCoordinates(clickedShopObj.updatedCoordinates).latitude
        shopObject.longitude = splitCoordinates(clickedShopObj.updatedCoordinates).longitude
        shopObject.approvedMode = dialogType
        shopObject.approvedBy = employeeCode
        listOfItemPostData.add(shopObject)
        val jsonProductObject = JSONObject()

        // Gson turns the list into a JSON array, which is nested under approvedLocations to form a
        // body shaped like {"approvedLocations":[{...}]}.
        val jsonArrayList =
            JSONArray(AppUtils.getGson().toJson(listOfItemPostData))
        jsonProductObject.put(
            "approvedLocations",
            jsonArrayList
        )

        showProgressDialog(activityRef, null, "Loading", getString(R.string.please_wait))
        taskManagementViewModel.postVerifiedLocations(
            authorizedToken,
            jsonProductObject.toString()
        )?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ response: Response<PostResponse>? ->
                if (response != null) {
                    if (response.isSuccessful) {
                        hideProgressDialog()
                        val data = response.body()!!
                        // A positive count shows the success message and reloads the list through
                        // getDataCall; a count of zero only shows the failure message and keeps
                        // the current list.
                        if (data.count > 0) {
                            showSnackBar(
                                viewOfLayout, getString(
                                    R.string.msg_post_verified_shops_success
                                )
                            )
                            getDataCall()
                        } else showSnackBar(
                            viewOfLayout, getString(
                                R.string.msg_post_verified_shops_fail
                            )
                        )
                    } else {
                        // Non-success statuses and failures are handled the same way as in
                        // getVerifiedShopsList, with this request's own alert title.
                        if (response.code() == API_401_UNAUTHORIZED) {
                            hideProgressDialog()
                            AppUtils.moveToLoginActivity(activityRef)
                        } else {
                            val error = ErrorUtils.parseError(response).message()
                            hideProgressDialog(
                                activityRef,
                                "Post Verified Shops",
                                error!!,
                                false,
                                SweetAlertDialog.ERROR_TYPE
                            )
                            showSnackBar(viewOfLayout, error)
                        }
                    }
                }
            }, { t: Throwable? ->
                if (t is UnknownHostException) {
                    hideProgressDialog(
                        activityRef,
                        "Error",
                        getString(R.string.please_connect_with_internet),
                        false,
                        SweetAlertDialog.ERROR_TYPE
                    )
                } else {
                    hideProgressDialog(
                        activityRef,
                        "Error",
                        getString(R.string.please_try_later),
                        false,
                        SweetAlertDialog.ERROR_TYPE
                    )
                }
            })?.let {
                subscribe(
                    it
                )
            }
    }
}
