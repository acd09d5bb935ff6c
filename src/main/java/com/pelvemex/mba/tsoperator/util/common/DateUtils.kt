package com.pelvemex.mba.tsoperator.util.common

import com.pelvemex.mba.tsoperator.util.constants.DATE_FORMAT_D_M_Y
import com.pelvemex.mba.tsoperator.util.constants.DATE_FORMAT_D_M_YY
import com.pelvemex.mba.tsoperator.util.constants.DATE_FORMAT_E_D_MMM_Y
import com.pelvemex.mba.tsoperator.util.constants.DATE_FORMAT_E_D_M_Y
import com.pelvemex.mba.tsoperator.util.constants.DATE_FORMAT_Y_M_D
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Screens show dates as "dd-MM-yyyy" (DATE_FORMAT_D_M_Y); the API takes "yyyy-MM-dd" (DATE_FORMAT_Y_M_D). */

private val DATE_VALUE = Regex("""^(\d{1,4})([-/.]?)(\d{1,2})\2(\d{2,4})""")

/**
 * Two uses: given the operator's `server_date_format` setting (e.g. "%d-%m-%Y" or "dd/mm/yyyy") returns the
 * SimpleDateFormat pattern; given a date value (e.g. "2024-05-01", "20240501" or "01/05/2024") returns the pattern that
 * parses it. Null when neither can be made out.
 */
fun getServerDateFormat(value: String): String? {
    val text = value.trim()
    // The \2 backreference forces both separators to match. A 4-digit first group means year
    // first: "2024-05-01" gives "yyyy-MM-dd" and "20240501" gives "yyyyMMdd". Otherwise the day
    // comes first: "01/05/24" gives "dd/MM/yy".
    val pattern = DATE_VALUE.find(text)?.destructured?.let { (first, separator, _, last) ->
        if (first.length == 4) "yyyy${separator}MM${separator}dd"
        else "dd${separator}MM$separator" + if (last.length == 2) "yy" else "yyyy"
    } ?: text.replace("%d", "dd").replace("%m", "MM").replace("%Y", "yyyy").replace("%y", "yy")
        .replace("%b", "MMM").replace("%B", "MMMM")
        .replace(Regex("[Dd]+"), "dd").replace(Regex("m+"), "MM").replace(Regex("Y+|y{3,}"), "yyyy")
    // Only blank input gives an empty pattern.
    if (pattern.isEmpty()) return null
    return try {
        // Built only to check the pattern. Unknown pattern letters throw IllegalArgumentException.
        SimpleDateFormat(pattern, Locale.getDefault())
        pattern
    } catch (e: IllegalArgumentException) {
        null
    }
}

/** [date] read with [inputFormat], written with [outputFormat] in [outputLocale]; null if it can't be read. */
fun convertDate(date: String, inputFormat: String?, outputFormat: String, outputLocale: Locale = Locale.getDefault()): String? {
    // A null format, for example from getServerDateFormat, yields null without parsing.
    if (inputFormat == null) return null
    return try {
        // A ParseException from text that doesn't fit the format is caught below and gives null.
        val parsed = SimpleDateFormat(inputFormat, Locale.getDefault()).parse(date) ?: return null
        SimpleDateFormat(outputFormat, outputLocale).format(parsed)
    } catch (e: Exception) {
        null
    }
}

/** "EEE, dd MMMM yyyy" */
fun inputFormatToEDMY(date: String, inputFormat: String?): String? =
    convertDate(date, inputFormat, DATE_FORMAT_E_D_M_Y)

/** "EEE, dd MMM yyyy" */
fun inputFormatToEDMMMY(date: String, inputFormat: String): String? =
    convertDate(date, inputFormat, DATE_FORMAT_E_D_MMM_Y)

/** A date in any of the server's formats (usually "yyyy-MM-dd") → "EEE, dd MMMM yyyy". */
fun getDateEDMY(date: String): String? =
    convertDate(date, getServerDateFormat(date) ?: DATE_FORMAT_Y_M_D, DATE_FORMAT_E_D_M_Y)

/** "dd-MM-yyyy" → "yyyy-MM-dd" in ASCII digits, as the API reads it; the input unchanged if it can't be read. */
fun getDateYMD(date: String): String = convertDate(date, DATE_FORMAT_D_M_Y, DATE_FORMAT_Y_M_D, Locale.ENGLISH) ?: date

/** "yyyy-MM-dd" → "dd MMMM`yy" */
fun getDateDMYY(date: String): String? =
    convertDate(date, getServerDateFormat(date) ?: DATE_FORMAT_Y_M_D, DATE_FORMAT_D_M_YY)

/** "yyyy-MM-dd" → "dd-MM-yyyy" */
fun getDateDMY(date: String): String? =
    convertDate(date, getServerDateFormat(date) ?: DATE_FORMAT_Y_M_D, DATE_FORMAT_D_M_Y)

private fun dayFromToday(days: Int, format: String): String {
    val calendar = Calendar.getInstance()
    // Calendar.add carries across the year, so 31 Dec plus 1 gives 1 Jan.
    calendar.add(Calendar.DAY_OF_YEAR, days)
    return SimpleDateFormat(format, Locale.getDefault()).format(calendar.time)
}

/** "dd-MM-yyyy" */
fun getTodayDate(): String = dayFromToday(0, DATE_FORMAT_D_M_Y)

/** "dd-MM-yyyy" */
fun getTomorrowDate(): String = dayFromToday(1, DATE_FORMAT_D_M_Y)

/** "dd-MM-yyyy" */
fun getYesterdayDate(): String = dayFromToday(-1, DATE_FORMAT_D_M_Y)

/** Now as "dd MMM yyyy hh:mm a" (time of a recent search). */
fun getTodayDateDMMMYHm12(): String = dayFromToday(0, "dd MMM yyyy hh:mm a")
