// Stand-in for firebase-messaging's FirebaseMessaging (see com/google/firebase/iid/FirebaseInstanceId.kt for why the
// real library can't run here): only the auto-init flag the app sets.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {

    @set:JvmName("setAutoInitEnabledFlag")
    var isAutoInitEnabled = false

    fun setAutoInitEnabled(enable: Boolean) {
        isAutoInitEnabled = enable
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
