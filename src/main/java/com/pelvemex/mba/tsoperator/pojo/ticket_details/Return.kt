package com.pelvemex.mba.tsoperator.pojo.ticket_details

/** The return leg of a ticket carries the same fields as the onward one. */
typealias Return = Onward
