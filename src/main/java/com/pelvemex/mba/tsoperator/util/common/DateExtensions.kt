package com.pelvemex.mba.tsoperator.util.common

import com.pelvemex.mba.tsoperator.util.constants.DATE_FORMAT_E_D_M_Y

/** Extension forms of the helpers in DateUtils.kt (same JVM signatures, so a separate file). */

fun String.getServerDateFormat(): String? = getServerDateFormat(this)

fun String.inputFormatToEDMY(inputFormat: String?): String? = convertDate(this, inputFormat, DATE_FORMAT_E_D_M_Y)

/** The date as "EEE, dd MMMM yyyy", or unchanged if it can't be read. */
fun String.getDateEDMY(): String = getDateEDMY(this) ?: this
