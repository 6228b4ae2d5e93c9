/*
 * Holds the app's shared compile-time constants: page size, status and filter labels, sort option
 * text, Bundle and Intent extra keys, API response codes, SharedPreferences keys and Android
 * request codes. None of it holds state. Callers match these values by exact string or integer
 * equality. A renamed preference key no longer finds data saved under the old one, so
 * AppPreferences would then read empty branch or company lists.
 */
package com.zenvetec.premierpulse.utilities.constants

/**
 * Number of rows shown on one page of a paged list.
 */
const val ROWS_PER_PAGE: Int = 10

const val PACKAGE_NAME : String = "com.zenvetec.premierpulse"

const val PENDING_STATUS : String = "Pending"

const val RESOLVED_STATUS : String = "Resolved"


// Sorting keys and values for UI and sorting logic

const val SORT_NAME_ASCENDING = "By Name (Ascending)"
/**
 * Each label is both the text shown and the key matched in sorting logic, so rewording it changes
 * the match as well.
 */
const val SORT_NAME_DESCENDING = "By Name (Descending)"

const val SORT_TOTAL_VALUE_ASCENDING = "By Total Value (Ascending)"
const val SORT_TOTAL_VALUE_DESCENDING = "By Total Value (Descending)"

const val SORT_BOOKED_VALUE_ASCENDING = "By Booked Value (Ascending)"
const val SORT_BOOKED_VALUE_DESCENDING = "By Booked Value (Descending)"

const val SORT_EXECUTION_ASCENDING = "By Execution (Ascending)"
const val SORT_EXECUTION_DESCENDING = "By Execution (Descending)"

const val SORT_UNIQUE_CUSTOMERS_ASCENDING = "By Unique Customers (Ascending)"
const val SORT_UNIQUE_CUSTOMERS_DESCENDING = "By Unique Customers (Descending)"

const val SORT_ACHIEVEMENT_ASCENDING = "By Achievement (Ascending)"
const val SORT_ACHIEVEMENT_DESCENDING = "By Achievement (Descending)"

const val SORT_SALES_TAX_ASCENDING = "By Sales Tax (Ascending)"
const val SORT_SALES_TAX_DESCENDING = "By Sales Tax (Descending)"

/**
 * Filter values are matched exactly, so the space in "Non Productive" is part of the value.
 */
const val ALL = "All"
const val PRODUCTIVE = "Productive"
const val NON_PRODUCTIVE = "Non Productive"

const val SORT_EXECUTED_VALUE_ASCENDING = "By Executed Value (Ascending)"
const val SORT_EXECUTED_VALUE_DESCENDING = "By Executed Value (Descending)"

/**
 * Upper-case direction tokens, separate from the title-case labels above; "ASCENDING" is not equal
 * to "Ascending".
 */
const val SORT_BY_ASCENDING = "ASCENDING"
const val SORT_BY_DESCENDING = "DESCENDING"

const val DIALOG_APPROVE = "approve"
const val DIALOG_DENY = "deny"

const val EMPLOYEE_TYPE_INTERNAL = "Internal"
const val EMPLOYEE_TYPE_EXTERNAL = "External"


const val LABEL_GET_CHANNEL = "Get Channel"
const val LABEL_GET_COMPANY = "Get Company"
const val LABEL_GET_BRANCHES = "Get Branches"


/**
 * Upper-case level tags, compared case-sensitively.
 */
const val COMPANY = "COMPANY"
const val BRAND = "BRAND"
const val ITEM = "ITEM"
const val DIVISION = "DIVISION"
const val CATEGORY = "CATEGORY"


//BUNDLE
const val BUNDLE_BRICK_ID = "brick_id"

const val BUNDLE_BRANCH_CODE = "branch_code"
const val BUNDLE_SHOP_INFO_OBJECT = "shop_info_object"
const val BUNDLE_START_DATE = "start_date"
const val BUNDLE_END_DATE = "end_date"
const val BUNDLE_ANALYSIS_TYPE = "analysis_type"
const val BUNDLE_USER_CODE = "user_code"

const val BUNDLE_SR_EMP_CODE = "sr_emp_code"
const val BUNDLE_SELECTED_CATEGORY = "selected_category"

/**
 * Success codes are strings and are compared against string fields, while 401 and 422 below are
 * Int and compared against numeric status codes.
 */
const val API_SUCCESS = "200"
const val API_SUCCESS_NO_RECORD_FOUND = "201"
const val API_SUCCESS_NO_CONTENT = "204"
const val API_401_UNAUTHORIZED = 401
const val API_422_VERSION_UPDATE = 422

const val BUNDLE_401_UNAUTHORIZED = "401_UnAuthorized"

/**
 * The trailing space separates the scheme from the token, so "bearer " plus "abc" gives "bearer
 * abc".
 */
const val AUTHORIZE_KEY = "bearer "

const val RECEIVER = "receiver"

const val ACTION_DOWNLOAD = "action.DOWNLOAD_DATA"

const val PREFERENCE_AUTHORIZE_TOKEN = "token"

const val PREFERENCE_EMP_CODE = "employeeCode"

const val PREFERENCE_EMP_NAME = "employeeName"

const val PREFERENCE_DESIGNATION = "designation"

/**
 * AppPreferences stores the branch list under this key as a JSON string.
 */
const val PREFERENCE_BRANCH_LIST = "branchList"

const val PREFERENCE_ATTENDANCE_DATE = "attendanceDate"

const val PREFERENCE_FILTER_COMPANIES_LIST = "filterCompaniesList"

const val PREFERENCE_ATTENDANCE_MODE = "attendanceRestrictionMode"

const val PREFERENCE_USER_PASSWORD = "userPassword"

const val USER_LOCATION = "user_location"

/**
 * Request codes come back in activity results and must not collide with other codes handled by the
 * same screen.
 */
const val REQUEST_CODE_GPS_SETTINGS: Int = 100

//Location Permission
const val MY_PERMISSION_REQUEST_CODE = 7171
/**
 * Both permission codes are 7171, so a result handler cannot tell them apart by request code
 * alone.
 */
const val LOCATION_PERMISSION_REQUEST_CODE = 7171

//Reports
const val BOOKING_ANALYSIS = "booking_analysis"
const val EXECUTION_ANALYSIS = "execution_analysis"
const val BUNDLE_SHOP_OBJECT = "shop_object"
const val BUNDLE_COMPLAINT_STATUS = "complaint_status"


//SR Reports
const val SR_CUSTOMER_WISE = "customer_wise"
const val SR_ITEM_WISE = "item_wise"
const val SR_BUSINESS_PARTNER_WISE = "business_partner_wise"
const val BUNDLE_SR_OPTION = "sr_option"

//CMS
const val BUNDLE_FILTER_COMPANY_CODES = "filter_company_codes"


//CMS Analysis
const val CMS_REPORT_TEAM_ACTION_ANALYSIS = "cms_team_action_analysis"



//Survey Analysis
const val SURVEY_REPORT_ANALYSIS = "survey_report_analysis"

//Task management missing location analysis
const val TASK_MANGE_MISSING_LOCATION_ANALYSIS = "task_management_missing_location_analysis"

//Location
const val INTENT_ALL_LOCATIONS = "all_locations"
const val INTENT_CUSTOMER_BOOKED_LOCATION = "customer_booked_location"
const val INTENT_LIST_TYPE = "list_type"


const val REQUEST_CODE = 300
const val SHOW_SERVICE_RESULT = 123
