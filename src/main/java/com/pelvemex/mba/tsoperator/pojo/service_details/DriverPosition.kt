/*
 * Driver cell of the layout grid; row and the seat flag keep 0 and false when their keys are
 * absent.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DriverPosition {
    @SerializedName("col")
    @Expose
    var col: Int? = null

    @SerializedName("row")
    @Expose
    var row: Int = 0

    @SerializedName("is_driver_exist_in_seat")
    @Expose
    var isDriverExistInSeat: Boolean = false
}
