/*
 * Serializable tab entry (title, icon id, selected point), so ActionBottomDialogFragment can pass
 * a list of tabs in a Bundle.
 */
package com.pelvemex.mba.tsoperator.pojo.tabs

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Tabs : Serializable {
    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("icon")
    @Expose
    var icon: Int = 0

    @SerializedName("selected_point")
    @Expose
    var selectedPoint: String? = null
}
