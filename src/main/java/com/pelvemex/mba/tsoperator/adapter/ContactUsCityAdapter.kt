/*
 * Lists contact cities as rows. Each row shows the city name and, below it, all of that city's
 * branches joined into one block of text.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUsCity

class ContactUsCityAdapter(
    private val context: Context,
    private var contactUsCityList: List<ContactUsCity>
) : RecyclerView.Adapter<ContactUsCityAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactUsCityAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.child_contact_us_city,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return contactUsCityList.size
    }

    override fun onBindViewHolder(holder: ContactUsCityAdapter.ViewHolder, position: Int) {
        val item = contactUsCityList[position]
        holder.tvCityName.text = item.cityName
        // Each branch becomes its name, address, number and email, keeping only non-null,
        // non-blank parts, joined by single newlines. Branches are separated by a blank line. So a
        // branch with name "Central" and a blank address shows just "Central". A null
        // branchDetails sets the text to null, which the TextView shows as empty.
        holder.tvBranchDetails.text = item.branchDetails?.joinToString("\n\n") { branch ->
            listOfNotNull(branch.branchName, branch.address, branch.contactNumber, branch.email)
                .filter { it.isNotBlank() }.joinToString("\n")
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! throws when the holder is created if the row layout lacks this id.
         */
        val tvCityName: TextView = itemView.findViewById<TextView>(R.id.tvCityName)!!
        val tvBranchDetails: TextView = itemView.findViewById<TextView>(R.id.tvBranchDetails)!!
    }

}
