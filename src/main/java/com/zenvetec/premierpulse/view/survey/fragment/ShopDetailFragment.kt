/*
 * Shows one survey shop's name, CNIC, phone and location beside an embedded map, lets the user tag
 * the device's current position, and checks the form before a category dialog passes a ShopInfo to
 * MainActivity's questionnaire. Location handling follows the map: onCreateView calls getMapAsync,
 * onMapReady waits for the map to load, then checkForAppPermissionsAndGPSStatus checks permission
 * and checkForGPSStatus checks the device location settings. When the settings check succeeds, it
 * either shows the shop's stored coordinates or, after the user confirms an update through
 * isMyLocClick, runs requestUserLocation. The location label, latitude, longitude and
 * isLocationTagged are written by loadShopDetails and the location listeners, and onSave reads
 * them.
 */
package com.zenvetec.premierpulse.view.survey.fragment

import android.Manifest
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.Category
import com.zenvetec.premierpulse.data.model.Shop
import com.zenvetec.premierpulse.data.model.ShopInfo
import com.zenvetec.premierpulse.utilities.constants.LOCATION_PERMISSION_REQUEST_CODE
import com.zenvetec.premierpulse.utilities.constants.REQUEST_CODE_GPS_SETTINGS
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.view.execution_analysis.fragments.BaseFragment
import com.zenvetec.premierpulse.view.navigation.MainActivity
import com.zenvetec.premierpulse.view.survey.adapter.SurveyAdapter
import com.zenvetec.premierpulse.viewmodel.SurveyViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Deprecated calls in this class include LocationRequest.create, Fragment.requestPermissions,
 * onRequestPermissionsResult and Bundle.getSerializable.
 */
@Suppress("DEPRECATION")
class ShopDetailFragment : BaseFragment(), OnMapReadyCallback, View.OnClickListener {

    /**
     * Set in onAttach by casting the host context, so the fragment must be hosted by MainActivity
     * or onAttach throws ClassCastException.
     */
    private lateinit var activityRef: MainActivity
    /**
     * Recreated each time showCategoryDialog opens, over the placeholder-plus-categories list
     * built in onSave.
     */
    private lateinit var surveyAdapter: SurveyAdapter
    /**
     * Starts empty and is replaced only by a non-empty database result, so a save before the query
     * returns offers only the placeholder.
     */
    private var categoryListFromDB: List<Category> = ArrayList()

    var surveyViewModel = App.injectSurveyViewModel()

    /**
     * Filled from ARG_SHOP in onCreateView. Later code dereferences it with !!, so the fragment
     * must be created through newInstance.
     */
    private var shopObj: Shop? = null
    private var employeeCode: Long = 0

    private lateinit var google_map: GoogleMap

    private lateinit var mMapView: MapView
    private lateinit var viewOfLayout: View
    private var locationRequest: LocationRequest? = null
    private var locationCallback: LocationCallback? = null
    /**
     * Holds the last fix as "latitude,longitude", for example "24.86,67.01". The location
     * listeners split it again to fill latitude and longitude.
     */
    var userLocation: String = ""

    /**
     * The one marker that location updates move. It may first be created by showPreLocationOnMap
     * for the shop's stored position.
     */
    private var marker_user: Marker? = null

    private lateinit var fusedLocationProvider: FusedLocationProviderClient

    /**
     * Becomes true only in the map-loaded callback. onResume checks it before touching google_map,
     * which is lateinit until onMapReady runs.
     */
    private var isMapReady = false
    /**
     * Stays 0.0 unless the shop has stored coordinates or a location fix arrives. fillShopInfo
     * copies it into ShopInfo.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    /**
     * Set by the Yes button of the update dialog and cleared when checkForGPSStatus consumes it.
     * While it is true, a successful settings check fetches the device location instead of showing
     * the stored shop location.
     */
    private var isMyLocClick: Boolean = false
    /**
     * Set to true once a location permission is seen as held. Nothing here sets it back to false.
     */
    private var isAppPermissionGranted: Boolean = false
    /**
     * Kept as the strings "false" or "true" and copied into ShopInfo.locationTagged. It becomes
     * "true" only when this screen receives a location fix.
     */
    private var isLocationTagged: String = "false"

    companion object {
        //the argument parameter for this fragment
        private const val ARG_SHOP = "shop_object"
        private const val ARG_USER_CODE = "user_code"

        /**
         * Puts the shop, which must be Serializable, and the employee code into the arguments
         * bundle, where onCreateView reads them back.
         */
        fun newInstance(shopObj: Shop, employeeCode: Long): ShopDetailFragment{
            val fragment = ShopDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable(ARG_SHOP, shopObj)
            bundle.putLong(ARG_USER_CODE, employeeCode)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The back callback is registered with this fragment as lifecycle owner, so it works only
        // while the fragment is at least started and is removed when the fragment is destroyed.
        activityRef = context as MainActivity
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true){
                override fun handleOnBackPressed() = onBack()
            }
        )
    }

    private fun onBack() {
        // Turning the drawer indicator off keeps the toolbar's up arrow in place while the shops
        // list opens. The list is reopened with App.brickId and the employee code read from the
        // arguments.
        activityRef.toggle.isDrawerIndicatorEnabled = false
        activityRef.openSurveyShopsFragment(App.brickId, employeeCode)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        viewOfLayout = inflater.inflate(R.layout.activity_shop_detail, container, false)

        // With no arguments, shopObj stays null and the shopObj!! call below throws.
        arguments?.let {
            shopObj = it.getSerializable(ARG_SHOP) as Shop
            employeeCode = it.getLong(ARG_USER_CODE)
        }
        // With the drawer indicator disabled, the toolbar shows the navigation arrow, and its
        // click goes to onBack instead of opening the drawer.
        activityRef.toggle.isDrawerIndicatorEnabled = false
        activityRef.toggle.setToolbarNavigationClickListener {
            onBack()
        }

        mMapView = viewOfLayout.findViewById(R.id.fsr_map)
        // MapView needs its lifecycle calls forwarded. The savedInstanceState passed here pairs
        // with the onResume, onPause, onDestroy and onLowMemory forwards below.
        mMapView.onCreate(savedInstanceState)
        // The map is resumed right after creation so it renders at once. onDestroy pairs with
        // onCreate, and onResume resumes the map again after each onPause.
        mMapView.onResume()

        viewOfLayout.findViewById<TextView>(R.id.btn_dialog_save).setOnClickListener(this)
        viewOfLayout.findViewById<TextView>(R.id.btn_dialog_cancel).setOnClickListener(this)

        viewOfLayout.findViewById<ImageView>(R.id.imv_my_location).setOnClickListener(this)

        // Runs before the map exists, so it only fills the text fields and the shared latitude and
        // longitude. The stored position is drawn later by checkForGPSStatus.
        loadShopDetails(shopObj!!)
        bindMap()

        // Starts the category load early so the list is usually ready by the time the user saves.
        fetchCategoriesFromDb()

        // insert dashes into the CNIC while typing forward
        viewOfLayout.findViewById<EditText>(R.id.et_cnic_input).addTextChangedListener(object: TextWatcher {
            // Length before the current edit, recorded in beforeTextChanged. A dash is added only
            // when the text grew, so deleting back to 5 or 13 characters does not add one again.
            private var len = 0

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                var cnic :String = viewOfLayout.findViewById<EditText>(R.id.et_cnic_input).text.toString().trim();

                // Example: typing the fifth digit changes the length from 4 to 5, giving "12345-".
                // Seven more digits make 13 characters, and another dash makes 14. The last digit
                // gives the 15 characters onSave requires. The append itself calls the watcher
                // again, but the new length is 6 or 14, so no further dash is added.
                if (cnic.length == 5 && len < cnic.length) {
                    viewOfLayout.findViewById<EditText>(R.id.et_cnic_input).append("-")
                }
                if (cnic.length == 13 && len < cnic.length) {
                    viewOfLayout.findViewById<EditText>(R.id.et_cnic_input).append("-")
                }
            }

            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int,
                after: Int
            ) {
                len = viewOfLayout.findViewById<EditText>(R.id.et_cnic_input).text.toString().trim().length
            }
        })

        return viewOfLayout
    }

    private fun loadShopDetails(shopObj: Shop){
        viewOfLayout.findViewById<TextView>(R.id.tv_shop_name).text = shopObj.shopName

        // A stored CNIC of "0" counts as no CNIC, and the field stays empty.
        if(shopObj.cnic.isNotEmpty() && !shopObj.cnic.equals("0"))
            viewOfLayout.findViewById<EditText>(R.id.et_cnic_input).setText(shopObj.cnic)
        if(shopObj.phone.isNotEmpty())
            viewOfLayout.findViewById<EditText>(R.id.et_phone_input).setText(shopObj.phone)

        // Coordinates count as present only when both are greater than zero. Any zero or negative
        // value shows the red "not available" label and leaves latitude and longitude at 0.0.
        if(shopObj.latitude > 0 && shopObj.longitude > 0){
            viewOfLayout.findViewById<TextView>(R.id.et_location_input).text = getString(R.string.location_available)
            viewOfLayout.findViewById<TextView>(R.id.et_location_input).setTextColor(Color.parseColor("#7BBA4E"))

            latitude = shopObj.latitude
            longitude = shopObj.longitude

        }else{
            viewOfLayout.findViewById<TextView>(R.id.et_location_input).text = getString(R.string.location_not_available)
            viewOfLayout.findViewById<TextView>(R.id.et_location_input).setTextColor(Color.parseColor("#FF0000"))
        }
    }

    /**
     * The marker is kept in marker_user, so a later location update measures its distance from the
     * shop's position and may move this same marker.
     */
    private fun showPreLocationOnMap(lat : Double, lng : Double) {
        val user_location: LatLng = LatLng(lat, lng)
        val markerOptions = MarkerOptions()
        markerOptions.position(user_location)
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pic_marker))
        marker_user = google_map.addMarker(markerOptions)
        // For zooming automatically to the shop location
        google_map.animateCamera(CameraUpdateFactory.newLatLngZoom(user_location, 18f))
    }

    /**
     * The order of checks is CNIC, phone, then location. The first failure shows a snackbar and
     * stops, so the dialog opens only when all three pass.
     */
    private fun onSave() {
        // The CNIC is optional, but any text must be at least 15 characters long, which is the
        // dashed form built by the text watcher.
        if(viewOfLayout.findViewById<EditText>(R.id.et_cnic_input).text.isNotEmpty()){
            if(viewOfLayout.findViewById<EditText>(R.id.et_cnic_input).text.length < 15){
                showSnackBar(viewOfLayout, "Please Enter Valid CNIC")
                return
            }
        }

        // The phone number is required. Fewer than 11 characters gets a separate message.
        if (viewOfLayout.findViewById<EditText>(R.id.et_phone_input).text.isEmpty()) {
            showSnackBar(viewOfLayout, "Please Enter Phone Number")
            return
        }
        else if(viewOfLayout.findViewById<EditText>(R.id.et_phone_input).text.length < 11){
            showSnackBar(viewOfLayout, "Please Enter Valid Phone Number")
            return
        }

        // The location check reads the label, not the coordinates. The label shows "not available"
        // only when the shop had no coordinates or when the last-location lookup failed. It shows
        // "available" or a coordinate string otherwise.
        if (!viewOfLayout.findViewById<TextView>(R.id.et_location_input).text.equals(resources.getString(R.string.location_not_available)) && viewOfLayout.findViewById<TextView>(R.id.et_location_input).text.isNotEmpty()) {

            // The placeholder is placed first so the spinner opens on it. showCategoryDialog
            // ignores a selection whose name is exactly "Select Category".
            val dummyCat = Category(-1, "Select Category")
            val list: MutableList<Any> = mutableListOf()
            list.add(dummyCat)
            for (category in categoryListFromDB) {
                list.add(category)
            }

            // The shop code goes through toString and then toLong in fillShopInfo. Phone and CNIC
            // are trimmed, and the coordinates are whichever pair was set last.
            val shopInfoData: ShopInfo = fillShopInfo(shopObj!!.shopCode.toString(),
                viewOfLayout.findViewById<EditText>(R.id.et_phone_input).text.toString().trim(),
                viewOfLayout.findViewById<EditText>(R.id.et_cnic_input).text.toString().trim(),
                latitude, longitude)

            showCategoryDialog(list, shopInfoData)

        } else {
            showSnackBar(viewOfLayout, "Please Mark Location")
        }
    }

    private fun fetchCategoriesFromDb() {

        // The query runs on the IO scheduler and its result is delivered on the main thread. An
        // empty result or an error leaves categoryListFromDB unchanged.
        val fetchCategory = surveyViewModel.getAllCategoriesFromDb()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ categories ->
                if (categories.isNotEmpty()) {
                    categoryListFromDB = categories
                }
            }, {
            })

        subscribe(fetchCategory)

    }

    private fun fillShopInfo(
        customerCode: String, customerPhone: String, cnic: String,
        latitude : Double, longitude: Double): ShopInfo {

        // Every field comes from the arguments except locationTagged and employeeCode, which are
        // read from this fragment's state and from preferences.
        val shopInfo = ShopInfo()
        shopInfo.customerCode = customerCode.toLong()
        shopInfo.phoneNumber = customerPhone
        shopInfo.cnic = cnic
        shopInfo.latitude = latitude
        shopInfo.longitude = longitude
        shopInfo.locationTagged = isLocationTagged

        // The stored employee code must parse as a Long or toLong throws. When it is missing or
        // empty, employeeCode keeps whatever default ShopInfo gives it.
        val agentIdShared: String? = AppPreferences.getString("employeeCode", "")
        if(!agentIdShared.isNullOrEmpty()){
            val agentId: String =  AppPreferences.getString("employeeCode", "")!!
            shopInfo.employeeCode = agentId.toLong()
        }

        return shopInfo
    }

    /**
     * The dialog cannot be cancelled from outside. It closes only through Done with a chosen
     * category or through its own cancel button, which is a view inside dialogView, separate from
     * the fragment's button with the same id.
     */
    private fun showCategoryDialog(categoryList: List<Any>, shopInfoObj: ShopInfo) {

        val dialogView: View = LayoutInflater.from(activityRef).inflate(R.layout.dialog_category, null)
        val dialogBuilder = AlertDialog.Builder(activityRef)
            .setView(dialogView)
            .setCancelable(false)

        var dialog = dialogBuilder.show()

        surveyAdapter = SurveyAdapter(categoryList, activityRef)
        // Holds the chosen categoryId as text, and Done requires it to be non-empty. Choosing the
        // placeholder later does not clear an earlier real choice.
        var selectedCategory: String = ""

        dialogView.findViewById<Spinner>(R.id.categorySpinner).adapter = surveyAdapter
        dialogView.findViewById<Spinner>(R.id.categorySpinner)?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(parent: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                    // Every item is a Category, because the list holds the placeholder and the
                    // database categories only, so this cast holds for the list built in onSave.
                    val category: Category = parent!!.getItemAtPosition(position) as Category

                    if(category.categoryName != "Select Category"){
                        selectedCategory = category.categoryId.toString()
                    }
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {

                }
            }


        dialogView.findViewById<Button>(R.id.btn_dialog_done).setOnClickListener {
            if(selectedCategory.isNotEmpty()){
                // The category id, the prepared ShopInfo and the employee code go to MainActivity,
                // which opens the questionnaire. The dialog closes only after that call.
                activityRef.openQuestionnaireFragment(selectedCategory, shopInfoObj, employeeCode)
                dialog.dismiss()
            }
            else
                showSnackBar(viewOfLayout, "Please select category to proceed")

        }

        dialogView.findViewById<TextView>(R.id.btn_dialog_cancel).setOnClickListener{
            dialog.dismiss()
        }


    }

    /**
     * The save and cancel ids here belong to the fragment layout. The dialog's buttons are wired
     * separately in showCategoryDialog.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_dialog_save -> {
                onSave()
            }

            R.id.btn_dialog_cancel -> {
                onBack()
            }
            // The my-location icon does not fetch a location directly. It asks first, and only Yes
            // sets isMyLocClick and starts the permission and settings chain.
            R.id.imv_my_location -> {
                showLocationUpdateConfirmationDialog()
            }

        }
    }

    private fun bindMap(){
        mMapView.getMapAsync(this)
    }

    /**
     * The permission and settings chain waits for the map-loaded callback, not just onMapReady.
     * That keeps the first marker and camera move from happening before the tiles are drawn.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        google_map = googleMap
        google_map.uiSettings.isZoomControlsEnabled = true
        google_map.uiSettings.isMyLocationButtonEnabled = true
        google_map.mapType = GoogleMap.MAP_TYPE_NORMAL

        google_map.setOnMapLoadedCallback {
            isMapReady = true
            checkForAppPermissionsAndGPSStatus()
        }
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()

        // google_map is lateinit, so resuming before the map has loaded must not run the check.
        // The load callback runs it the first time. It runs again only while a location
        // permission is held: the permission dialog itself pauses the screen, so a refusal would
        // be asked again on every return; a grant at the prompt goes on through
        // onRequestPermissionsResult.
        if(isMapReady && (ActivityCompat.checkSelfPermission(activityRef, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(activityRef, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)){
            checkForAppPermissionsAndGPSStatus()
        }
    }

    /**
     * A denial does nothing more here, and the location label keeps its current text.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Either location permission granted runs the check again, which goes on as if it had
        // been held.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
            checkForAppPermissionsAndGPSStatus()
        }
    }

    /**
     * MapView must receive onPause as well.
     */
    override fun onPause() {
        super.onPause()
        mMapView.onPause()
        // This stops the continuous updates started by requestUserLocation so they don't run in the
        // background. They start again only through another location request.
        stopLocationUpdates()
    }

    override fun onDestroy() {
        super.onDestroy()
        mMapView.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView.onLowMemory()
    }

    /**
     * When neither fine nor coarse location is held, it requests both. Below API 23 there is no
     * runtime request, and the method still returns. Holding either permission is enough to go on.
     */
    private fun checkForAppPermissionsAndGPSStatus(){
        if(ActivityCompat.checkSelfPermission(activityRef, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(activityRef, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ), LOCATION_PERMISSION_REQUEST_CODE
                )
            }
            // The flow stops here, and onRequestPermissionsResult runs the check again when the
            // permission is granted.
            return
        }

        //if App permissions have been granted
        isAppPermissionGranted = true
        // Enabling the my-location layer needs a location permission, which is why this comes
        // after the check above.
        google_map.isMyLocationEnabled = true
        checkForGPSStatus()
    }
    /**
     * Both paths in the success branch read isMyLocClick, so a confirmed update that first needed
     * permission or settings changes still runs once the check succeeds.
     */
    private fun checkForGPSStatus(){
        // This request is used only for the settings check, and requestUserLocation builds its own.
        val locationRequest = com.google.android.gms.location.LocationRequest.create()
        locationRequest.interval = 1000
        locationRequest.fastestInterval = 2000
        locationRequest.priority = com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY

        val settingsBuilder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val client: SettingsClient = LocationServices.getSettingsClient(activityRef)

        val task = client.checkLocationSettings(settingsBuilder.build())

        task.addOnCompleteListener {
            try {
                // getResult throws ApiException when the device settings do not meet the request,
                // which sends control to the catch below instead of the marker code.
                val response = task.getResult(ApiException::class.java)

                if(isAppPermissionGranted){
                    if(isMyLocClick){
                        isMyLocClick = false
                        requestUserLocation()
                    }
                    else{
                        // On a plain check, such as map load or resume, the map shows the shop's
                        // stored position when it has one. Each such call adds another marker at
                        // that position.
                        if(shopObj!!.latitude > 0 && shopObj!!.longitude > 0)
                            showPreLocationOnMap(shopObj!!.latitude, shopObj!!.longitude)
                    }
                }


            } catch (ex: ApiException) {

                when (ex.statusCode) {
                    // Only RESOLUTION_REQUIRED shows the system dialog for enabling location.
                    // Other status codes, and failures to start that dialog, end the flow
                    // silently. The result is delivered to the activity under
                    // REQUEST_CODE_GPS_SETTINGS.
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        try{
                            val resolveException = ex as ResolvableApiException
                            resolveException.startResolutionForResult(
                                activityRef, REQUEST_CODE_GPS_SETTINGS
                            )
                        }catch (sendEx: IntentSender.SendIntentException){ }
                        catch (castEx: ClassCastException){ }
                    }
                }
            }
        }
    }

    private fun requestUserLocation() {

        // The provider is set before the permission check, so stopLocationUpdates can rely on it
        // once locationCallback is non-null.
        fusedLocationProvider = LocationServices.getFusedLocationProviderClient(activityRef)

        /*
        * check for location permission granted
        * if not, then request for location permission on runtime
        * */

        if((ActivityCompat.checkSelfPermission(activityRef, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            && ((ActivityCompat.checkSelfPermission(activityRef, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))){
            // Without permission, this goes back through the full check, which requests permission
            // and returns.
            checkForAppPermissionsAndGPSStatus()
            return
        }

        // request the present location from GPS which might be older than recent location
        fusedLocationProvider.lastLocation
            .addOnSuccessListener { location ->
                if (location != null) {

                    val user_location: LatLng = LatLng(location.latitude, location.longitude)
                    // The coordinates are stored as a comma-joined string and split back to fill
                    // latitude and longitude. Double.toString never contains a comma, so the split
                    // always yields two parts.
                    userLocation = "${user_location.latitude},${user_location.longitude}"

                    viewOfLayout.findViewById<TextView>(R.id.et_location_input).text = userLocation
                    viewOfLayout.findViewById<TextView>(R.id.et_location_input).setTextColor(Color.parseColor("#0000ff"))

                    isLocationTagged = "true"
                    val lat_lng = userLocation.split(",")
                    latitude = lat_lng[0].toDouble()
                    longitude = lat_lng[1].toDouble()

                    val markerOptions = MarkerOptions()
                    markerOptions.position(user_location)
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pic_marker))
                    // This marker is not stored in marker_user, so the continuous updates below do
                    // not move it.
                    google_map.addMarker(markerOptions)
                    google_map.moveCamera(CameraUpdateFactory.newLatLng(user_location))
                    google_map.animateCamera(CameraUpdateFactory.zoomTo(18f))

                }
            }
            .addOnFailureListener { e ->
                Log.d("LocationActivity", "Error trying to get last GPS location")
                // A failed lookup turns the label back to "not available", which makes onSave
                // refuse to continue until another fix updates the label.
                requireView().findViewById<TextView>(R.id.et_location_input).text = getString(R.string.location_not_available)
                requireView().findViewById<TextView>(R.id.et_location_input).setTextColor(Color.parseColor("#FF0000"))

                e.printStackTrace()
            }

        // request or new location as this might take few seconds
        val locationRequest = com.google.android.gms.location.LocationRequest.create()
        // These settings apply to the continuous updates: high accuracy, an interval of 1000 ms
        // and a fastest interval of 2000 ms.
        locationRequest.interval = 1000
        locationRequest.fastestInterval = 2000
        locationRequest.priority = com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY
        val settingsBuilder = LocationSettingsRequest.Builder()
        settingsBuilder.addLocationRequest(locationRequest)
        val locationSettingRequest = settingsBuilder.build()

        val settingsClient = LocationServices.getSettingsClient(activityRef)
        settingsClient.checkLocationSettings(locationSettingRequest)

        // A callback from an earlier confirmation is removed first, since only the newest is kept
        // for stopLocationUpdates.
        stopLocationUpdates()
        // It receives continuous updates until stopLocationUpdates removes it in onPause or before
        // the next request.
        locationCallback = object : LocationCallback()
        {
            override fun onLocationResult(locationResult: LocationResult) {
                locationResult?.run {
                    val location = locationResult.lastLocation
                    if(location != null){
                        val user_location: LatLng = LatLng(location.latitude, location.longitude)
                        userLocation = "${user_location.latitude},${user_location.longitude}"


                        viewOfLayout.findViewById<TextView>(R.id.et_location_input).text = userLocation
                        viewOfLayout.findViewById<TextView>(R.id.et_location_input).setTextColor(Color.parseColor("#0000ff"))

                        isLocationTagged = "true"
                        val lat_lng = userLocation.split(",")
                        latitude = lat_lng[0].toDouble()
                        longitude = lat_lng[1].toDouble()

                        Log.d("check_location", "Location Update Method: Lat${user_location.latitude} Long:${user_location.longitude}")

                        // The first fix with no marker on the map creates one and zooms to level
                        // 18. After that, the marker and camera move only when the new fix is at
                        // least 100 metres from the marker.
                        if(marker_user==null)
                        {
                            val markerOptions = MarkerOptions()
                            markerOptions.position(user_location)
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pic_marker))
                            marker_user = google_map.addMarker(markerOptions)
                            // For zooming automatically to the user's location
                            google_map.animateCamera(CameraUpdateFactory.newLatLngZoom(user_location, 18f))
                        }
                        else
                        {
                            // For example, a fix 40 m from the marker still updates the label and
                            // coordinates but leaves the marker and camera where they are. A fix
                            // 120 m away moves both.
                            val distanceDifference =  getDistanceBetweenTwoPoints(marker_user!!, user_location)
                            if(distanceDifference >= 100)
                            {
                                marker_user!!.position = user_location
                                google_map.animateCamera(CameraUpdateFactory.newLatLngZoom(user_location, 18f))
                            }
                        }
                    }
                }
            }
        }

        fusedLocationProvider.requestLocationUpdates(locationRequest, locationCallback!!,null)
    }

    /**
     * Location.distanceTo returns the distance in metres as a Float, widened here to Double for
     * the 100-metre comparison.
     */
    private fun getDistanceBetweenTwoPoints(marker_user: Marker, user_location: LatLng): Double {
        val marker_user_location=Location("")
        marker_user_location.latitude=marker_user.position.latitude
        marker_user_location.longitude=marker_user.position.longitude

        val user_current_location=Location("")
        user_current_location.latitude=user_location.latitude
        user_current_location.longitude=user_location.longitude


        return marker_user_location.distanceTo(user_current_location).toDouble()
    }

    private fun stopLocationUpdates() {

        // locationCallback is assigned only after fusedLocationProvider is set in
        // requestUserLocation, so a non-null callback means the provider is initialized.
        if(locationCallback != null){
            // locationCallback is not cleared after removal, so later calls remove the same
            // callback again and only log the outcome.
            val removeTask = fusedLocationProvider.removeLocationUpdates(locationCallback!!)
            removeTask.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.d("Location", "Location Callback removed.")
                } else {
                    Log.d("Location", "Failed to remove Location Callback.")
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must answer Yes or No. No
     * changes nothing.
     */
    private fun showLocationUpdateConfirmationDialog() {
        val builder : AlertDialog.Builder = AlertDialog.Builder(activityRef)

        builder.setTitle("Location Update")
        builder.setMessage("Do you want to update your location?")
        builder.setCancelable(false)
        builder.setPositiveButton("Yes"){ _,_ ->
            isMyLocClick = true
            // If permission or settings still need user action, isMyLocClick stays true until a
            // later settings check succeeds and consumes it.
            checkForAppPermissionsAndGPSStatus()
        }
        builder.setNegativeButton("No"){ dialog,_ ->
            dialog.cancel()
        }
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

}
