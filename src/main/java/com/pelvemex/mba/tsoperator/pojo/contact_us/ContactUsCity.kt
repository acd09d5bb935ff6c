/*
 * Maps one city from contact-us JSON: its name and its branch_details list, either left null when
 * its key is absent.
 */
package com.pelvemex.mba.tsoperator.pojo.contact_us

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContactUsCity {

    @SerializedName("city_name")
    @Expose
    var cityName: String? = null

    @SerializedName("branch_details")
    @Expose
    var branchDetails: List<ContactUs>? = null
}
