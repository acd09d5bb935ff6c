/*
 * Wallet contents: two balances typed Any, so numbers arrive as Double, and a mutable list of
 * TransactionData, null when absent.
 */
package com.pelvemex.mba.tsoperator.pojo.payment

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WalletBody {
    @SerializedName("balance")
    @Expose
    var balance: Any? = null

    @SerializedName("promotonal_balance")
    @Expose
    var promotonalBalance: Any? = null

    @SerializedName("transaction_list")
    @Expose
    var transactionList: ArrayList<TransactionData>? = null
}
