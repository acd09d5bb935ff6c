/*
 * One cell of the coach layout grid, placed by rowId and colId. Most flags are nullable Booleans,
 * so an absent key reads as null rather than false, and Kotlin needs == true to test them. A cell
 * may be flagged as a seat, gangway, break or berth, and it carries a fare, availability and
 * reservation flags, a floor type and upper and lower flags.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SeatDetail {
    @SerializedName("number")
    @Expose
    var number: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("available")
    @Expose
    var available: Boolean? = null

    @SerializedName("fare")
    @Expose
    var fare: Double? = null

    @SerializedName("row_id")
    @Expose
    var rowId: Int? = null

    @SerializedName("col_id")
    @Expose
    var colId: Int? = null

    @SerializedName("floor_type")
    @Expose
    var floorType: String? = null

    @SerializedName("is_gangway")
    @Expose
    var isGangway: Boolean? = null

    @SerializedName("is_ladies_seat")
    @Expose
    var isLadiesSeat: Boolean? = null

    @SerializedName("is_gents_seat")
    @Expose
    var isGentsSeat: Boolean? = null

    @SerializedName("is_horizontal")
    @Expose
    var isHorizontal: Boolean? = null

    @SerializedName("is_social_distancing")
    @Expose
    var isSocialDistancing: Boolean? = null

    @SerializedName("is_berth")
    @Expose
    var isBerth: Boolean? = null

    /**
     * A plain Int defaulting to 1, unlike the nullable fields around it, so a cell sent without
     * row_span gets a span of 1 rather than null.
     */
    @SerializedName("row_span")
    @Expose
    var rowSpan: Int = 1

    @SerializedName("is_seat")
    @Expose
    var isSeat: Boolean? = null

    @SerializedName("is_reservable")
    @Expose
    var isReservable: Boolean? = null

    @SerializedName("is_upper")
    @Expose
    var isUpper: Boolean? = null

    @SerializedName("is_lower")
    @Expose
    var isLower: Boolean? = null

    @SerializedName("is_break")
    @Expose
    var isBreak: Boolean? = null
}
