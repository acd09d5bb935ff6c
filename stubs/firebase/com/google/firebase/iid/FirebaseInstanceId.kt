// Stand-in for firebase-iid's FirebaseInstanceId. The real firebase-iid 21.1.0 resolves, but it cannot run here:
// it needs FirebaseApp started from the manifest (init provider and component registrars, which this build's aapt
// does not merge from the AARs), google-services settings, Google Play services on the device, and it fetches the
// token from Google's servers. This one hands back a token generated locally, once per process.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {

    private val result = InstanceIdResult(UUID.randomUUID().toString(), UUID.randomUUID().toString().replace("-", ""))

    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(result)

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}
