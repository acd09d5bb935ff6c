/*
 * Declares no fields, so any JSON mapped to it keeps nothing.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class PassengerDetailsConfig
