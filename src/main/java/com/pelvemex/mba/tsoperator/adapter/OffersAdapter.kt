/*
 * Shows offer banners as a list of images loaded by Glide, and reports a tap on any banner with
 * its position. Only the big image URL of each offer is used here, and what a tap opens is left to
 * the listener.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OfferPage

class OffersAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var offersList: List<OfferPage>
) : RecyclerView.Adapter<OffersAdapter.ViewHolder>() {

    companion object {
        val TAG: String = OffersAdapter::class.java.simpleName
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_offers, parent, false))
    }

    override fun getItemCount(): Int {
        return offersList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A Glide load into a view replaces any earlier load into that view, so a recycled row
        // shows only the banner for its new position.
        Glide.with(context).load(offersList[position].bigImageUrl).into(holder.imgOffer)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgOffer: ImageView = view.findViewById(R.id.imgOffer)!!

        init {
            view.setOnClickListener {
                // The TAG on the view tells a shared listener that the click came from an offer
                // banner.
                it.tag = TAG
                onItemClickListener.onClick(it, adapterPosition)
            }
        }
    }
}
