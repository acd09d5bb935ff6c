/*
 * Shows wallet transactions in a vertical RecyclerView. newInstance stores the list under the
 * TRANSACTIONS key, and onCreateView reads it back and hands it to TransactionDataAdapter. A
 * missing or wrongly typed argument becomes an empty list, so the adapter is set on every path.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.TransactionDataAdapter
import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData
import kotlinx.android.synthetic.main.fragment_wallet_transactions.view.*

/** One tab of WalletInfoActivity: a list of wallet transactions. */
class WalletTransactionsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_wallet_transactions, container, false)
        // The safe cast gives null for an absent key or a value of another type, and the elvis
        // operator turns that into a new empty ArrayList.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val list = arguments?.getSerializable(TRANSACTIONS) as? ArrayList<TransactionData> ?: ArrayList()
        root.recycler_transactions.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        root.recycler_transactions.adapter = TransactionDataAdapter(requireContext(), list)
        return root
    }

    companion object {
        private const val TRANSACTIONS = "TRANSACTIONS"

        /**
         * The given list is stored in the Bundle as it is.
         */
        fun newInstance(list: ArrayList<TransactionData>) = WalletTransactionsFragment().apply {
            arguments = Bundle().apply { putSerializable(TRANSACTIONS, list) }
        }
    }
}
