package com.pelvemex.mba.tsoperator.util.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DateUtilsTest {

    @Test
    fun screenDatesBecomeServerDatesAndBack() {
        assertEquals("2026-03-09", getDateYMD("09-03-2026"))
        assertEquals("09-03-2026", getDateDMY2("2026-03-09"))
        assertEquals("Mon, 09 March 2026", getDateEDMY("2026-03-09"))
    }

    @Test
    fun theOperatorsDateFormatSettingAndDateValuesGiveTheirPattern() {
        assertEquals("dd-MM-yyyy", getServerDateFormat("%d-%m-%Y"))
        assertEquals("dd/MM/yyyy", getServerDateFormat("dd/mm/yyyy"))
        assertEquals("dd/MM/yyyy", getServerDateFormat("09/03/2026"))
        assertEquals("Mon, 09 March 2026", inputFormatToEDMY("09/03/2026", getServerDateFormat("09/03/2026")))
    }

    @Test
    fun anUnreadableDateGivesNull() {
        assertNull(inputFormatToEDMY("soon", "yyyy-MM-dd"))
        assertNull(getDateEDMY("not a date"))
        assertEquals("not a date", getDateYMD("not a date"))
    }
}
