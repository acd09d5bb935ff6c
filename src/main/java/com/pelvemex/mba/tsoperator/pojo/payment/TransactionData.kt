/*
 * Gson model of one wallet transaction, Serializable so it can be put in a Bundle or Intent extra.
 * Three fields are typed Any, so Gson keeps whatever JSON form arrives.
 */
package com.pelvemex.mba.tsoperator.pojo.payment

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TransactionData : Serializable {
    @SerializedName("transaction_number")
    @Expose
    var transactionNumber: String? = null

    @SerializedName("transaction_type")
    @Expose
    var transactionType: String? = null

    @SerializedName("payment_transaction_type")
    @Expose
    var paymentTransactionType: Any? = null

    @SerializedName("transaction_date")
    @Expose
    var transactionDate: String? = null

    /**
     * A JSON number read into Any becomes a Double under Gson's defaults, so 250 arrives as 250.0
     * and needs converting before display.
     */
    @SerializedName("amount")
    @Expose
    var amount: Any? = null

    @SerializedName("balance_amount")
    @Expose
    var balanceAmount: Any? = null

    @SerializedName("description")
    @Expose
    var description: String? = null
}
