/*
 * A class with no fields, so Gson writes an instance as {}.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request

class PassengerTitles
