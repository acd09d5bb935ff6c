/*
 * Gson model of one payment gateway entry, an id and a name, both kept as strings.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PayGayType {
    @SerializedName("pay_gay_type_id")
    @Expose
    var payGayTypeId: String? = null

    @SerializedName("pay_gay_type_name")
    @Expose
    var payGayTypeName: String? = null
}
