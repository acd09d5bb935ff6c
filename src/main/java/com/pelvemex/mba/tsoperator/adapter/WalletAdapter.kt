package com.pelvemex.mba.tsoperator.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

import com.pelvemex.mba.tsoperator.fragments.WalletTransactionsFragment
import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData

/**
 * Pages of the wallet's transactions: ALL, BOOKINGS, CANCELLATION and CASHBACK, each a
 * [WalletTransactionsFragment] with the transactions whose type matches its tab.
 */
class WalletAdapter(
    private val context: Context,
    fm: FragmentManager,
    private val tabCount: Int,
    private var transactionList: ArrayList<TransactionData>
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    // transaction types shown by each tab, in tab order ("" = all)
    private val tabTypes = listOf("", "book", "cancel", "cash")

    override fun getCount(): Int {
        return tabCount
    }

    override fun getItem(position: Int): Fragment {
        val type = tabTypes[position]
        val list = ArrayList(transactionList.filter { type.isEmpty() || it.transactionType?.contains(type, true) == true })
        return WalletTransactionsFragment.newInstance(list)
    }

    // pages are rebuilt after filterList
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    fun filterList(list: ArrayList<TransactionData>) {
        transactionList = list
        notifyDataSetChanged()
    }
}
