/*
 * Lazily builds one shared Retrofit with Gson parsing, callbacks posted to the main looper, and a
 * base URL from the api.base.url system property, falling back to BASE_URL.
 */
package com.pelvemex.mba.tsoperator.api

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class APIClient {

    companion object {
        const val BASE_URL = "https://api.bus-booking.example"
        private var retrofit: Retrofit? = null

        val client: Retrofit?
            get() {
                if (retrofit == null) {
                    retrofit = Retrofit.Builder()
                        .baseUrl(System.getProperty("api.base.url") ?: BASE_URL)
                        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                }
                return retrofit
            }

        /**
         * The client property's getter already compiles to getClient on the JVM, so this function
         * is renamed clientInstance to avoid a signature clash.
         */
        @JvmName("clientInstance")
        fun getClient(): Retrofit? = client
    }
}
