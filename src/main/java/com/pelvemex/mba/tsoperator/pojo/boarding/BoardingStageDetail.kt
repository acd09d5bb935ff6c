/*
 * Gson response for boarding stages: a status code, a message and a list of StageDetail, the same
 * stage type that BusInfoFragment formats.
 */
package com.pelvemex.mba.tsoperator.pojo.boarding

import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BoardingStageDetail {
    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("stage_details")
    @Expose
    var stageDetails: List<StageDetail>? = null
}
