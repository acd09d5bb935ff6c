/*
 * Gson model of colour values for the navigation bar, titles, field placeholders, icons and
 * buttons, and section headers, each kept as a raw string.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppColorCodes {
    @SerializedName("nav_bg_color")
    @Expose
    var navBgColor: String? = null

    @SerializedName("text_title_color")
    @Expose
    var textTitleColor: String? = null

    @SerializedName("text_field_placeholder_color")
    @Expose
    var textFieldPlaceholderColor: String? = null

    /**
     * This is the only field here that defaults to an empty string instead of null, so reading it
     * needs no null check.
     */
    @SerializedName("icons_and_buttons_color")
    @Expose
    var iconsAndButtonsColor: String = ""

    @SerializedName("section_header_text_color")
    @Expose
    var sectionHeaderTextColor: String? = null
}
