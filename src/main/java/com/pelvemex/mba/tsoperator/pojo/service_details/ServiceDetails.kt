/*
 * Reply for one service: duration, an origin typed Any, stage details, cancellation policies, fare
 * strings, the coach layout and a legend map of string pairs.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details

import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancellationPolicyModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ServiceDetails {
    @SerializedName("message")
    @Expose
    var message: String? = null

    /**
     * Non-null and false by default, so a reply without this key reads as not guaranteed.
     */
    @SerializedName("is_social_distancing_guaranteed")
    @Expose
    var isSocialDistancingGuaranteed: Boolean = false

    @SerializedName("duration")
    @Expose
    var duration: String? = null

    @SerializedName("origin")
    @Expose
    var origin: Any? = null

    @SerializedName("stage_details")
    @Expose
    var stageDetails: List<StageDetail>? = null

    @SerializedName("cancellation_policies")
    @Expose
    var cancellationPolicies: List<CancellationPolicyModel>? = null

    /**
     * Both the list and its elements may be null, so each entry needs its own null check.
     */
    @SerializedName("all_fare_details")
    @Expose
    var allFareDetails: List<String?>? = null

    @SerializedName("coach_details")
    @Expose
    var coachDetails: CoachDetails? = null

    @SerializedName("legend_details")
    @Expose
    var legendDetails: Map<String, String>? = null
}
