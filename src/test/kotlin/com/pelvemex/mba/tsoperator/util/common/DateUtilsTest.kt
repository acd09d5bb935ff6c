/*
 * Checks the date helpers that convert between the dd-MM-yyyy dates shown on screen and the
 * yyyy-MM-dd dates sent to the server. It also checks how a date-format setting or a sample date
 * becomes a SimpleDateFormat pattern, that digits stay ASCII under any default locale, and what
 * unreadable input returns.
 */
package com.pelvemex.mba.tsoperator.util.common

import org.junit.Assert.assertEquals
import com.pelvemex.mba.tsoperator.util.constants.DATE_FORMAT_DD_MMM_HH_MM
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DateUtilsTest {

    @Test
    fun screenDatesBecomeServerDatesAndBack() {
        assertEquals("2026-03-09", getDateYMD("09-03-2026"))
        assertEquals("09-03-2026", getDateDMY("2026-03-09"))
        // 9 March 2026 falls on a Monday, so the weekday in the expected text agrees with the
        // date.
        assertEquals("Mon, 09 March 2026", getDateEDMY("2026-03-09"))
    }

    @Test
    fun theOperatorsDateFormatSettingAndDateValuesGiveTheirPattern() {
        // In SimpleDateFormat, lowercase mm means minutes, so each of these three inputs must come
        // back with MM for the month.
        assertEquals("dd-MM-yyyy", getServerDateFormat("%d-%m-%Y"))
        assertEquals("dd/MM/yyyy", getServerDateFormat("dd/mm/yyyy"))
        assertEquals("dd/MM/yyyy", getServerDateFormat("09/03/2026"))
        assertEquals("Mon, 09 March 2026", inputFormatToEDMY("09/03/2026", getServerDateFormat("09/03/2026")))
    }

    @Test
    fun theApiGetsAsciiDigitsWhateverTheDevicesLocale() {
        val locale = Locale.getDefault()
        try {
            Locale.setDefault(Locale.forLanguageTag("ar-EG"))  // Arabic-Indic digits on screen
            assertTrue(Regex("[0-9]{4}-[0-9]{2}-[0-9]{2}").matches(getDateYMD(getTodayDate())))
        } finally {
            // Restoring the default in finally stops the Arabic locale from leaking into later
            // tests that run in the same JVM.
            Locale.setDefault(locale)
        }
    }

    @Test
    fun theDayMonthTimePatternShowsMinutes() {
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse("2026-03-09 10:45")!!
        // The expected text has the minutes (45) after the colon, not the month (03), so the
        // constant must use mm in that place.
        assertEquals("09 Mar-10:45", SimpleDateFormat(DATE_FORMAT_DD_MMM_HH_MM, Locale.ENGLISH).format(time))
    }

    @Test
    fun anUnreadableDateGivesNull() {
        assertNull(inputFormatToEDMY("soon", "yyyy-MM-dd"))
        assertNull(getDateEDMY("not a date"))
        // Unlike the two calls above, which give null, getDateYMD hands back text it cannot parse
        // unchanged.
        assertEquals("not a date", getDateYMD("not a date"))
    }
}
