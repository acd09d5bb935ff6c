/*
 * Holds shared constants: date and time pattern strings, a splash delay, distinct result codes for
 * screens that return data, a permission id and three field visibility values.
 */
package com.pelvemex.mba.tsoperator.util.constants

const val DATE_FORMAT_D_M_Y = "dd-MM-yyyy"

const val DATE_FORMAT_D_MON = "dd MMM"

const val DATE_FORMAT_D_MON2 = "d MMM"

const val DATE_FORMAT_E_D_M_Y = "EEE, dd MMMM yyyy"

const val DATE_FORMAT_D_M_Y_H_m_12 = "dd/MM/yyyy hh:mm a"

const val DATE_FORMAT_Y_M_D = "yyyy-MM-dd"

const val DATE_FORMAT_12 = "hh:mm a"

const val DATE_FORMAT_24 = "HH:mm"

/**
 * The backtick is not a pattern letter, so it appears literally between the month name and the
 * two-digit year.
 */
const val DATE_FORMAT_D_M_YY = "dd MMMM`yy"

const val DATE_FORMAT_E_D_M_YY = "EEE, dd MMMM`yy"

const val DATE_FORMAT_D_MONTH = "dd MMMM"
const val DATE_FORMAT_E_D_MMM_Y = "EEE, dd MMM yyyy"
const val DATE_FORMAT_DD_MMM_HH_MM = "dd MMM-HH:mm"

const val SPLASH_DELAY = 3000L

/**
 * The codes run from 1001 to 1012 without gaps and must stay distinct so that each returned result
 * can be told apart.
 */
const val RESULT_CODE_SOURCE = 1001
const val RESULT_CODE_DESTINATION = 1002
const val RESULT_CODE_DATE = 1003
const val RESULT_CODE_VIEW_TICKET_DATE = 1004
const val RESULT_CODE_CANCEL_TICKET_DATE = 1005
const val RESULT_CODE_UPDATE_TICKET_DATE = 1006
const val RESULT_CODE_SIGNUP_DATE = 1007
const val RESULT_CODE_FILTER = 1008
const val RESULT_CODE_RETURN_DATE = 1009
const val RESULT_CODE_EXISTING_CUSTOMER = 1010
const val RESULT_CODE_PASSPORT = 1011
const val RESULT_CODE_DATE_AVAILABLE_ROUTE = 1012

// PERMISSION_ID is 42
const val PERMISSION_ID = 42

const val OPTIONAL ="Optional"
const val MANDATORY ="Mandatory"
const val HIDE ="Hide"
