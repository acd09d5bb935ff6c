/*
 * Gson wrapper of a wallet reply: a message and a WalletBody with balances and transactions.
 */
package com.pelvemex.mba.tsoperator.pojo.payment

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Wallet {
    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("body")
    @Expose
    var body: WalletBody? = null
}
