/*
 * Lists the shops of one brick for a user and lets the user narrow the list by customer type or by
 * search text. Each tap on a shop leads one of two ways: to a category picker and then the
 * questionnaire, or to a shop detail screen. On view creation it reads the brick id and user code
 * from the arguments, loads shops through SurveyViewModel and loads categories from the local
 * database. Both loads run on the IO scheduler and deliver results on the main thread. The server
 * list, the customer-type map and the shared display list are all held in fields, and both
 * spinners and the tap handler read those fields.
 */
package com.zenvetec.premierpulse.view.survey.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager

import cn.pedant.SweetAlert.SweetAlertDialog

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.Category
import com.zenvetec.premierpulse.data.model.Shop
import com.zenvetec.premierpulse.data.model.ShopInfo
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utilities.constants.API_401_UNAUTHORIZED
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.utils.LinearLayoutSpacingItemDecoration
import com.zenvetec.premierpulse.view.execution_analysis.fragments.BaseFragment
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.zenvetec.premierpulse.view.navigation.MainActivity
import com.zenvetec.premierpulse.view.survey.adapter.ShopsAdapter
import com.zenvetec.premierpulse.view.survey.adapter.SurveyAdapter
import com.zenvetec.premierpulse.viewmodel.SurveyViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

import kotlinx.android.synthetic.main.activity_shops.view.*
import kotlinx.android.synthetic.main.dialog_category.view.*

class ShopFragment : BaseFragment() {
    private lateinit var linearLayoutManager: LinearLayoutManager
    var surveyViewModel: SurveyViewModel = App.injectSurveyViewModel()
    private lateinit var viewOfLayout: View
    private lateinit var activityRef: MainActivity
    private var userCode: Long = 0
    private var categoryListFromDB: List<Category> = ArrayList()
    private lateinit var surveyAdapter: SurveyAdapter
    private var cnic: String = ""
    private var phoneNo: String = ""
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var isCustomerTypeSpinner: Boolean = false
    private var shopsAdapter: ShopsAdapter? = null
    private var shopsListGlobal: MutableList<Shop> = ArrayList()
    private var shopsListFromServer: MutableList<Shop> = ArrayList()
    private var brickId: String = ""

    companion object {

        private const val ARG_BRICK_ID = "brick_id"
        private const val ARG_USER_CODE = "user_code"
        /**
         * Packs the brick id and employee code into the arguments bundle, which onCreateView reads
         * back under the same keys.
         */
        fun newInstance(brickId: String, employeeCode: Long) =
            ShopFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_BRICK_ID, brickId)
                    putLong(ARG_USER_CODE, employeeCode)
                }
            }
    }

     override fun onAttach(context: Context) {
         super.onAttach(context)
         // The host must be a MainActivity, otherwise this cast throws ClassCastException.
         activityRef = context as MainActivity
         // The back callback is registered with this fragment as lifecycle owner. It is active
         // only while the fragment is at least started and is removed when the fragment is
         // destroyed.
         requireActivity().onBackPressedDispatcher.addCallback(
             this, object : OnBackPressedCallback(true) {
                 override fun handleOnBackPressed() {
                     onBack()
                 }
             }
         )
     }

    // Restores the drawer indicator that onCreateView turned off, then returns to the survey
    // screen.
    private fun onBack() {
        activityRef.toggle.isDrawerIndicatorEnabled = true
        activityRef.openSurveyFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewOfLayout = inflater.inflate(R.layout.activity_shops, container, false)
        // The token from preferences is sent with the shops request. The !! throws if the stored
        // value is null.
        token = AppPreferences.getString("token", "")!!

        if (arguments != null) {
            brickId = arguments!!.getString(ARG_BRICK_ID)!!
            userCode = arguments!!.getLong(ARG_USER_CODE)
        }

        activityRef.toggle.isDrawerIndicatorEnabled = false
        activityRef.toggle.setToolbarNavigationClickListener {
            onBack()
        }
        linearLayoutManager = LinearLayoutManager(activityRef)
        viewOfLayout.rv_shops_list.layoutManager = (linearLayoutManager)
        viewOfLayout.rv_shops_list.addItemDecoration(LinearLayoutSpacingItemDecoration(10))
        // Shops are requested only when both arguments arrived. A blank brick id or a user code of
        // 0 leaves the list empty with no request made.
        if (brickId.isNotEmpty() && userCode != zero) {
            getShopsList()
        }

        fetchCategoriesFromDb()
        viewOfLayout.customerTypeSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The first selection callback is ignored
                if (isCustomerTypeSpinner) {
                    when (val condition: String = parent.getItemAtPosition(position) as String) {
                        "Select Customer Type" -> return
                        "All" -> {
                            if (condition == "All") {
                                showShopsList(shopsListFromServer)
                            } else {

                            }
                        }
                        else -> {
                            showShopsList(fetchListOfCustomerType(condition))
                        }
                    }
                } else {
                    isCustomerTypeSpinner = true
                }
            }
        }

        // Both submit and typing pass the text to the adapter's Filter. Before the shops arrive,
        // shopsAdapter is null, so the safe calls do nothing. Returning false leaves SearchView's
        // default handling in place.
        viewOfLayout.search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                shopsAdapter?.filter?.filter(query.orEmpty())
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                shopsAdapter?.filter?.filter(newText.orEmpty())
                return false
            }
        })
        return viewOfLayout
    }

    // Returns true only when the tapped shop has a CNIC, a phone number and strictly positive
    // coordinates. For example, latitude 0.0 gives false, and the tap opens the detail screen
    // instead of the category dialog.
    fun shopValidation(): Boolean {
        return when {
            cnic.isEmpty() -> false
            phoneNo.isEmpty() -> false
            latitude <= 0.0 -> false
            longitude <= 0.0 -> false
            else -> true
        }
    }

    private var token: String = ""

    // Copies the given shops into the single reused shopsListGlobal and builds a new adapter over
    // it. Because the list is cleared first, the given list must not be shopsListGlobal itself.
    // Passing shopsListFromServer or a hashMap bucket leaves those sources untouched, which is why
    // "All" can restore the full list later.
    private fun showShopsList(shopsList: List<Shop>) {
        shopsListGlobal.removeAll(shopsListGlobal)
        shopsListGlobal.addAll(shopsList)
        shopsAdapter = ShopsAdapter(shopsListGlobal as ArrayList<Shop>, activityRef,
            object : IClickListener {
                override fun onCheckBoxClick(isChecked: Boolean, pos: Int) {
                }

                override fun onItemClick(pos: Int, view: View) {
                    // The position is resolved through the adapter, because after search filtering
                    // it may not match shopsListGlobal.
                    val selectedShopObj = shopsAdapter!!.getItemAt(pos)
                    cnic = selectedShopObj.cnic
                    phoneNo = selectedShopObj.phone
                    latitude = selectedShopObj.latitude
                    longitude = selectedShopObj.longitude
                    if (shopValidation()) {
                        val categoryListForDialog = ArrayList<Any>()
                        // Index 0 holds a placeholder Category with id -1 and name "Category". The
                        // dialog treats that name as "nothing chosen".
                        categoryListForDialog.add(0, Category(-1, "Category"))
                        // Add Category Dummy Object

                        categoryListFromDB.forEach {
                            categoryListForDialog.add(it)
                        }
                        val shopInfoObj = fillShopInfo(selectedShopObj)
                        showCategoryDialog(categoryListForDialog, shopInfoObj)
                    } else {
                        activityRef.openSurveyShopsDetailFragment(selectedShopObj, userCode)
                    }
                }
            })
        viewOfLayout.rv_shops_list.adapter = shopsAdapter
    }

    private val zero = 0L

    // Shows a progress dialog, and each branch below closes it, with an error popup on the failure
    // paths. A non-empty response fills shopsListFromServer and hashMap, then builds the spinner
    // and the list in that order. An empty body only shows a snack bar. A 401 sends the user to
    // login. Other HTTP errors are parsed and shown in a popup and a snack bar. Thrown errors pick
    // the no-internet message only for UnknownHostException.
    private fun getShopsList() {
        showProgressDialog(activityRef, null, "Loading", getString(R.string.please_wait))
        val disposable = surveyViewModel.getShops(
            token,
            brickId,
            userCode
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isSuccessful) {
                    hideProgressDialog()
                    val shopsList = it.body()
                    // The body must be non-null here, since !! throws inside onNext otherwise.
                    if (shopsList!!.isNotEmpty()) {
                        shopsListFromServer = shopsList as MutableList<Shop>
                        hashMap = mapServerListToHashMap(shopsList)
                        loadCustomerTypeSpinner(getAllKeysFromHashMap(hashMap))
                        showShopsList(shopsList)
                    } else {
                        showSnackBar(viewOfLayout,"Shops List is empty")
                    }
                } else if (it.code() == API_401_UNAUTHORIZED) {
                    hideProgressDialog()
                    AppUtils.moveToLoginActivity(activityRef)
                } else {
                    val errorObj = ErrorUtils.parseError(it)
                    val errorMsg = errorObj.message()
                    hideProgressDialog(activityRef, "Survey Shops", errorMsg!!, false, SweetAlertDialog.ERROR_TYPE)
                    showSnackBar(viewOfLayout,errorMsg)
                }
            }, {
                when (it) {
                    is UnknownHostException -> {
                        hideProgressDialog(
                            activityRef,
                            "Error",
                            getString(R.string.please_connect_with_internet),
                            false,
                            SweetAlertDialog.ERROR_TYPE
                        )
                        return@subscribe
                    }
                    else -> {
                        hideProgressDialog(
                            activityRef, "Error",
                            getString(R.string.please_try_later), false, SweetAlertDialog.ERROR_TYPE
                        )
                        return@subscribe
                    }
                }

            })
        // The disposable goes to BaseFragment's subscribe so the base class can keep track of it.
        subscribe(disposable)
    }

    // Stores the database categories for later use by the category dialog. An empty result keeps
    // the initial empty list and shows a snack bar. Errors are swallowed by the empty error
    // handler.
    private fun fetchCategoriesFromDb() {
        val disposable = surveyViewModel.getAllCategoriesFromDb()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isNotEmpty()) {
                    categoryListFromDB = it
                } else
                    showSnackBar(viewOfLayout,"Category list is empty")

            }, {
            })
        subscribe(disposable)
    }

    // Opens a non-cancelable dialog with a category spinner. It reassigns the surveyAdapter field,
    // which loadCustomerTypeSpinner also writes.
    private fun showCategoryDialog(categoryList: List<Any>, shopInfoObj: ShopInfo) {
        val dialogView: View = LayoutInflater.from(activityRef).inflate(R.layout.dialog_category, null)
        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(activityRef).setView(dialogView).setCancelable(false)
        val alertDialog: AlertDialog = dialogBuilder.show()

        var selectedCategory = ""
        surveyAdapter = SurveyAdapter(categoryList, activityRef)
        dialogView.categorySpinner.adapter = surveyAdapter

        dialogView.categorySpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int, id: Long
            ) {
                val category: Category = parent.getItemAtPosition(position) as Category
                // Choosing the placeholder does not clear selectedCategory. Until a real category
                // is picked, Done only shows a snack bar, and once one is picked its id stays
                // stored.
                if (category.categoryName != "Category") {
                    selectedCategory = category.categoryId.toString()
                }
            }
        }
        dialogView.btn_dialog_done.setOnClickListener {
            if (selectedCategory.isNotEmpty()) {
                activityRef.openQuestionnaireFragment(selectedCategory, shopInfoObj, userCode)
                alertDialog.dismiss()
            } else
                showSnackBar(viewOfLayout,"Please select category to proceed")
        }
        dialogView.btn_dialog_cancel.setOnClickListener {
            alertDialog.dismiss()
        }
    }

    // Copies the tapped shop's identity and location into a new ShopInfo for the questionnaire.
    // The employee code comes from preferences and is parsed to Long only when non-empty; a
    // non-numeric value would throw NumberFormatException.
    private fun fillShopInfo(shopObj: Shop): ShopInfo {
        val shopInfo = ShopInfo()
        shopInfo.customerCode = shopObj.shopCode
        shopInfo.phoneNumber = shopObj.phone
        shopInfo.cnic = shopObj.cnic
        shopInfo.latitude = shopObj.latitude
        shopInfo.longitude = shopObj.longitude
        val empCode = AppPreferences.getString("employeeCode", "")
        if (empCode?.isNotEmpty() == true) {
            shopInfo.employeeCode = AppPreferences.getString("employeeCode", "")!!.toLong()
        }
        return shopInfo
    }

    // Groups shops by customer type. The "All" case does not use it; that path uses
    // shopsListFromServer.
    var hashMap = HashMap<String, MutableList<Shop>>()
    // Builds a fresh map on each load. For shops typed A, B, A in that order, the result is A
    // mapped to the first and third shops and B mapped to the second, each list in server order.
    private fun mapServerListToHashMap(shopsList: List<Shop>): HashMap<String, MutableList<Shop>> {
        val hashMap = HashMap<String, MutableList<Shop>>()
        shopsList.forEach {
            val shopObj = it
            if (hashMap.containsKey(shopObj.customerType)) {
                val oldList = hashMap[shopObj.customerType]
                oldList!!.add(shopObj)
                hashMap[shopObj.customerType] = oldList
            } else {
                hashMap[shopObj.customerType] = arrayListOf(shopObj)
            }
        }
        return hashMap
    }

    // Key order follows HashMap iteration, so the spinner's type order need not match the server
    // order.
    private fun getAllKeysFromHashMap(hashMapSelected: HashMap<String, MutableList<Shop>>): List<String> {
        val customerTypeList = ArrayList<String>()
        hashMapSelected.keys.forEach {
            customerTypeList.add(it)
        }
        return customerTypeList
    }

    // The spinner reads "Select Customer Type", "All", then each key. With keys A and B, position
    // 2 selects A's bucket. With no keys the spinner keeps its old adapter.
    private fun loadCustomerTypeSpinner(customerTypeList: List<String>) {
        if (customerTypeList.isNotEmpty()) {
            val customerTypeListForSpinner = ArrayList<Any>()
            customerTypeListForSpinner.add(0, "Select Customer Type")// Dummy Value of spinner
            customerTypeListForSpinner.add(1, "All")
            customerTypeList.forEach {
                customerTypeListForSpinner.add(it)
            }
            surveyAdapter = SurveyAdapter(customerTypeListForSpinner, activityRef)
            viewOfLayout.customerTypeSpinner?.adapter = surveyAdapter
        }
    }

    // Returns the map's own bucket list for a known type, or an empty list for an unknown one.
    // showShopsList then copies it, so the bucket is not changed.
    private fun fetchListOfCustomerType(customerTypeCondition: String): List<Shop> {
        var listOfCustomerTypeAgainstSelectedValue: List<Shop> = ArrayList<Shop>()
        if (hashMap.containsKey(customerTypeCondition)) {
            listOfCustomerTypeAgainstSelectedValue = hashMap[customerTypeCondition]!!
            if (listOfCustomerTypeAgainstSelectedValue.size > 0) {

            }
        }
        return listOfCustomerTypeAgainstSelectedValue
    }
}
