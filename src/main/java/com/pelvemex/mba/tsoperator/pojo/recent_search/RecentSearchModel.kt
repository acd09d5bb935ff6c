/*
 * Wrapper whose recent_search array becomes a read-only list of RecentSearch, or null.
 */
package com.pelvemex.mba.tsoperator.pojo.recent_search

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RecentSearchModel {
    @SerializedName("recent_search")
    @Expose
    var recentSearch: List<RecentSearch>? = null
}
