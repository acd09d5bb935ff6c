/*
 * Defines the keys for the app's single preferences file. ModelPreferencesManager's typed helpers
 * use the login, origin, destination, colour, date-format, recent-search and single-pair keys,
 * while the others go through its generic string and boolean helpers. Every key shares one file,
 * so each text must be unique. Changing a key's text leaves values saved under the old text
 * unread.
 */
package com.pelvemex.mba.tsoperator.util.constants

//Login
const val  PREF_LOGIN_DATA = "pref login data"
const val PREF_BUS_TYPE="pref bus type"
const val  PREF_BUS_NAME = "pref bus name"


//Origin
const val PREF_ORIGIN_LIST = "pref origin"
const val PREF_SOURCE = "pref source"
const val PREF_SOURCE_ID = "pref source id"

//Destination
const val PREF_DESTINATION_LIST = "pref destination"
/**
 * This key ("pref dest") differs from the list key ("pref destination") only by suffix. Keeping
 * them distinct stops a plain string from replacing the JSON list that getDestinationCity parses.
 */
const val PREF_DESTINATION = "pref dest"
const val PREF_DESTINATION_ID = "pref dest id"

//Journey Date & Time
const val PREF_JOURNEY_DATE = "pref journey date"
const val PREF_DEPARTURE_TIME = "pref departure time"
const val PREF_ARRIVAL_TIME = "pref arrival time"
const val PREF_JOURNEY_DURATION = "pref journey duration"

//Return Date & Time
const val PREF_RETURN_DATE = "pref return date"
const val PREF_DEPARTURE_TIME_RETURN = "pref departure time return"
const val PREF_ARRIVAL_TIME_RETURN = "pref arrival time return"

//Seat Booking
const val PREF_JOURNEY_DATE_CHANGED="pref journey date changed"
const val PREF_JOURNEY_DATE_DAY="pref journey date day"
const val PREF_JOURNEY_DATE_DAY_RETURN="pref journey date day return"
const val PREF_DEPARTURE_DATE="pref departure date"

const val PREF_BOARDING ="pref boarding"
const val PREF_BOARDING_ID ="pref boarding id"
const val PREF_DROPPING ="pref dropping"
const val PREF_DROPPING_ID ="pref dropping id"

const val PREF_SEATS_WITH_COMMA="pref seats with comma"

//fare
const val PREF_TOTAL_FARE="pref total fare"
const val PREF_TOTAL_FARE_RETURN="pref total fare return"
const val BPDP_FARE="BPDP fare"
const val PREF_ARRIVAL_DATE = "pref arrival date"

const val PREF_RESERVATION_ID_RETURN = "pref reservation id return"

//register
const val PREF_GST_NUMBER = "pref gst number"

const val PREF_IS_RETURN_TYPE="pref is return type"
const val PREF_TAX_STATUS="pref tax status"
const val PREF_FCM_TOKEN="pref fcm token"
const val PREF_RESERVATION_ID = "pref reservation id"
const val PROMOTION_COUPON="promotion coupon"
const val PREF_PRE_POST_TNC ="pref pre_post_tnc"
const val PREF_REGISTRATION_NAME="pref registration name"
const val PREF_OPEN_TNC ="pref open_tic_tnc"
/**
 * These keys hold JSON written by ModelPreferencesManager, except the date-format key, which holds
 * plain text.
 */
const val PREF_APP_COLOR_DATA = "pref app color data"
const val PREF_APP_SERVER_DATE_FORMAT = "pref app date format"
const val PREF_RECENT_SEARCH = "pref recent search data"
const val PREF_SINGLE_DESTINATION_PAIR_LIST = "pref single destination pair list"
