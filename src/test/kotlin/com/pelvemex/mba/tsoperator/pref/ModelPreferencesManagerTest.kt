/*
 * Round-trips models through ModelPreferencesManager. After clearAll, every getter, including the
 * generic get on an unknown key, returns null. Saved login and city lists read back with their
 * fields, and destination ids of mixed types come back in the form Gson produces.
 */
package com.pelvemex.mba.tsoperator.pref

import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Destination
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Origin
import com.pelvemex.mba.tsoperator.pojo.login.Customer
import com.pelvemex.mba.tsoperator.pojo.login.LoginBody
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelPreferencesManagerTest {

    @Test
    fun whatWasNeverStoredReadsAsNull() {
        // Cleared first so the nulls don't depend on anything an earlier test stored.
        ModelPreferencesManager.clearAll()
        assertNull(ModelPreferencesManager.getLoginResponse())
        assertNull(ModelPreferencesManager.getAppColorResponse())
        assertNull(ModelPreferencesManager.getOriginCity())
        assertNull(ModelPreferencesManager.getDestinationCity())
        assertNull(ModelPreferencesManager.getSingleDestinationPairList())
        assertNull(ModelPreferencesManager.getOfflineRecentSearch())
        // The generic reader returns null for a key never written, rather than failing.
        assertNull(ModelPreferencesManager.get<AppColorCodes>("never stored"))
    }

    @Test
    fun savedLoginAndCityListsComeBack() {
        ModelPreferencesManager.putLoginResponse(LoginModel().apply {
            code = 200
            body = LoginBody().apply { customer = Customer().apply { authenticationToken = "t0k"; email = "a@b.c" } }
        })
        ModelPreferencesManager.putOriginCity(listOf(Origin().apply { id = 1; name = "Hyderabad" }))
        // The id field takes both an Int and a String, so the list stores mixed id types.
        ModelPreferencesManager.putDestinationCity(listOf(Destination().apply { id = 2; name = "Bangalore" },
            Destination().apply { id = "3:4"; name = "Chennai" }))

        // The nested login model comes back intact down to the customer.
        val customer = ModelPreferencesManager.getLoginResponse()!!.body!!.customer!!
        assertEquals(listOf("t0k", "a@b.c"), listOf(customer.authenticationToken, customer.email))
        assertEquals(listOf("Hyderabad"), ModelPreferencesManager.getOriginCity()!!.map { it.name })
        // ids come back as Gson reads them: numbers as doubles, which HomeFragment strips of ".0"
        assertEquals(listOf(2.0, "3:4"), ModelPreferencesManager.getDestinationCity()!!.map { it.id })
    }
}
