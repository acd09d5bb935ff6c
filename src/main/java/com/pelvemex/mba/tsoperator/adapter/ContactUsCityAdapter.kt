package com.pelvemex.mba.tsoperator.adapter

class ContactUsCityAdapter
