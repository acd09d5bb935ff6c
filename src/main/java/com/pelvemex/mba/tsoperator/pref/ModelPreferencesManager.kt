/*
 * Persists app state in one private SharedPreferences file. Model objects and lists are stored as
 * JSON strings made by Gson, while plain strings and booleans are stored as they are. with must
 * run first: it fills the preferences field that every other method reads, and reading that
 * lateinit field earlier throws. Each typed put/get pair, such as putOriginCity and getOriginCity,
 * writes and reads the same key from the constants file. The getters rebuild full generic types
 * through TypeToken. The JSON writers use apply, while putString, putBoolean, putPromotionBoolean,
 * removeString and clearAll use commit and wait for the write.
 */
package com.pelvemex.mba.tsoperator.pref

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Destination
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Origin
import com.pelvemex.mba.tsoperator.pojo.destination_pair_single.SingleDestinationPair
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.util.constants.PREF_APP_COLOR_DATA
import com.pelvemex.mba.tsoperator.util.constants.PREF_APP_SERVER_DATE_FORMAT
import com.pelvemex.mba.tsoperator.util.constants.PREF_DESTINATION_LIST
import com.pelvemex.mba.tsoperator.util.constants.PREF_LOGIN_DATA
import com.pelvemex.mba.tsoperator.util.constants.PREF_ORIGIN_LIST
import com.pelvemex.mba.tsoperator.util.constants.PREF_RECENT_SEARCH
import com.pelvemex.mba.tsoperator.util.constants.PREF_SINGLE_DESTINATION_PAIR_LIST
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

object ModelPreferencesManager {
    /**
     * Public because the public inline get is expanded into callers' code and cannot reach a
     * private member.
     */
    lateinit var preferences: SharedPreferences
    private const val PREFERENCES_FILE_NAME = "CUSTOMER_PREFERENCES"

    /**
     * Initializes the preferences; must be called before any other method
     * @param application
     */
    fun with(application: Application) {
        preferences = application.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * put model list or object or array as json to sharedPrefs
     */
    fun <T> put(`object`: T, key: String) {
        val gSon = GsonBuilder().create()
        // A null object becomes the JSON text null, which the getters read back as null.
        val json = gSon.toJson(`object`)
        // apply updates the in-memory values at once and writes to disk in the background.
        preferences.edit().putString(key, json).apply()
    }

    inline fun <reified T> get(key: String): T? {
        val value = preferences.getString(key, null)
        val gSon = GsonBuilder().create()
        // When the key is missing, value is null and Gson returns null. Only T's raw class reaches
        // Gson, so this suits non-generic types. For something like a list, the element type is
        // unknown here, which is why the typed getters pass a TypeToken instead.
        return gSon.fromJson(value, T::class.java)
    }

    /**
     * use this method while we try to save the origin city list
     */
    fun putOriginCity(list: List<Origin>?) {
        val prefsEditor = preferences.edit()
        val gson = Gson()
        val json = gson.toJson(list)
        prefsEditor.putString(PREF_ORIGIN_LIST, json)
        prefsEditor.apply()
    }

    fun getOriginCity(): List<Origin>? {
        val gson = Gson()
        val json = preferences.getString(PREF_ORIGIN_LIST, null)
        // The anonymous TypeToken subclass keeps List<Origin> available at runtime, so Gson builds
        // Origin objects rather than generic maps.
        val type = object : TypeToken<List<Origin>>() {}.type
        return gson.fromJson(json, type)
    }


    /**
     * use this method while we try to save the single destination pair list
     */
    fun putSingleDestinationPairList(list: List<SingleDestinationPair>?) {
        val prefsEditor = preferences.edit()
        val gson = Gson()
        val json = gson.toJson(list)
        prefsEditor.putString(PREF_SINGLE_DESTINATION_PAIR_LIST, json)
        prefsEditor.apply()
    }

    fun getSingleDestinationPairList(): List<SingleDestinationPair>? {
        val gson = Gson()
        val json = preferences.getString(PREF_SINGLE_DESTINATION_PAIR_LIST, null)
        val type = object : TypeToken<List<SingleDestinationPair>>() {}.type
        return gson.fromJson(json, type)
    }

    /**
     * use this method while we try to save the destination city list
     */
    fun putDestinationCity(list: List<Destination>?) {
        val prefsEditor = preferences.edit()
        val gson = Gson()
        val json = gson.toJson(list)
        prefsEditor.putString(PREF_DESTINATION_LIST, json)
        prefsEditor.apply()
    }

    fun getDestinationCity(): List<Destination>? {
        val gson = Gson()
        val json = preferences.getString(PREF_DESTINATION_LIST, null)
        val type = object : TypeToken<List<Destination>>() {}.type
        return gson.fromJson(json, type)
    }

    /**
     * use this method while we try to save Login response
     */
    fun putLoginResponse(loginModel: LoginModel) {
        val prefsEditor = preferences.edit()
        val gson = Gson()
        val json = gson.toJson(loginModel)
        prefsEditor.putString(PREF_LOGIN_DATA, json)
        prefsEditor.apply()
    }

    fun getLoginResponse(): LoginModel? {
        val gson = Gson()
        val json = preferences.getString(PREF_LOGIN_DATA, null)
        val type = object : TypeToken<LoginModel>() {}.type
        return gson.fromJson(json, type)
    }

    fun putString(key: String, `object`: String?) {
        val prefsEditor = preferences.edit()
        prefsEditor.putString(key, `object`)
        // commit writes on the calling thread, and its success result is ignored. Passing a null
        // value removes the key, as SharedPreferences treats a null string.
        prefsEditor.commit()
    }


    fun getString(key: String): String? {
        // A missing key yields an empty string, not null, so an absent key and a stored empty
        // string read the same. getServerDateFormat returns null instead.
        return preferences.getString(key, "")
    }

    fun removeString(key: String) {
        val prefsEditor = preferences.edit()
        prefsEditor.remove(key)
        prefsEditor.commit()
    }

    fun clearAll() {
        val prefsEditor = preferences.edit()
        // Removes every key in this file, including login data, cached lists and colours.
        prefsEditor.clear()
        prefsEditor.commit()
    }

    fun putBoolean(key: String, `object`: Boolean) {
        val prefsEditor = preferences.edit()
        prefsEditor.putBoolean(key, `object`)
        prefsEditor.commit()
    }


    fun getBoolean(key: String): Boolean? {
        // A missing key reads as false, so the nullable result is never null.
        return preferences.getBoolean(key, false)
    }

    fun putAppColorCodes(appColors: AppColorCodes?) {
        val prefsEditor = preferences.edit()
        val gson = Gson()
        val json = gson.toJson(appColors)
        prefsEditor.putString(PREF_APP_COLOR_DATA, json)
        prefsEditor.apply()
    }

    fun getAppColorResponse(): AppColorCodes? {
        val gson = Gson()
        val json = preferences.getString(PREF_APP_COLOR_DATA, null)
        val type = object : TypeToken<AppColorCodes>() {}.type
        return gson.fromJson(json, type)
    }


    fun putServerDateFormat(serverDateFormat: String?) {
        val prefsEditor = preferences.edit()
        // Stored as plain text, not JSON. Passing null removes the key, and getServerDateFormat
        // then returns null.
        prefsEditor.putString(PREF_APP_SERVER_DATE_FORMAT, serverDateFormat)
        prefsEditor.apply()
    }

    fun getServerDateFormat(): String? {
        return preferences.getString(PREF_APP_SERVER_DATE_FORMAT, null)
    }

    fun putPromotionBoolean(anyKey: String, anyValue: Boolean) {
        val prefsEditor = preferences.edit()
        prefsEditor.putBoolean(anyKey, anyValue)
        // Behaves the same as putBoolean and shares its key space.
        prefsEditor.commit()
    }


    fun getPromotionBoolean(key: String): Boolean? {
        return preferences.getBoolean(key, false)
    }

    /**
     * use this method while we try to save the recent search list for offline use
     */
    fun putOfflineRecentSearch(list: List<RecentSearch>?) {
        val prefsEditor = preferences.edit()
        val gson = Gson()
        val json = gson.toJson(list)
        prefsEditor.putString(PREF_RECENT_SEARCH, json)
        prefsEditor.apply()
    }

    fun getOfflineRecentSearch(): MutableList<RecentSearch>? {
        val gson = Gson()
        val json = preferences.getString(PREF_RECENT_SEARCH, null)
        val type = object : TypeToken<List<RecentSearch>>() {}.type
        // Gson fills a List type with an ArrayList, which allows the MutableList return. A missing
        // key gives null, not an empty list.
        return gson.fromJson(json, type)
    }

}
