// Stand-in for firebase-iid's InstanceIdResult; see FirebaseInstanceId.kt for why.
package com.google.firebase.iid

/**
 * A class built from a given id and token here; in Firebase, InstanceIdResult is an interface.
 */
class InstanceIdResult(val id: String, val token: String)
