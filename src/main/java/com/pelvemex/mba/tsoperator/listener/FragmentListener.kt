package com.pelvemex.mba.tsoperator.listener

interface FragmentListener {
    fun selectedPoint(str: String, tag: String)
    fun sendData(position: Int)
}
