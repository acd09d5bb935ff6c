/*
 * Gson model of app update info: a version string, whether the update is critical, and a store
 * URL. Each is null when its key is missing.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdatePojo {
    @SerializedName("version")
    @Expose
    var version: String? = null

    @SerializedName("is_critical")
    @Expose
    var isCritical: Boolean? = null

    @SerializedName("app_store_url")
    @Expose
    var appStoreUrl: String? = null
}
