/*
 * Fragment callbacks: chosen point name with tag, and position.
 */
package com.pelvemex.mba.tsoperator.listener

interface FragmentListener {
    fun selectedPoint(pointName: String, tag: String)
    fun sendData(position: Int)
}
