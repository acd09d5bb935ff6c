package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.OfferTypeAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getDateEDMY
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import java.text.SimpleDateFormat

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener,
    DialogButtonListener, DialogMultiButtonListener {

    private val TAG: String = PaymentDetailsActivity::class.java.getSimpleName()

    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var offerTypeAdapter: OfferTypeAdapter
    private lateinit var offerTypeList: MutableList<OffersDropdown>
    private lateinit var schedules: Result
    private lateinit var schedulesReturn: Result
    private var originId: String? = null
    private var destinationId: String? = null
    private var resId: String? = null
    private var boardingAt: String? = null
    private var dropOff: String? = null
    private var returnResId: String? = null
    private var authToken: String? =null
    private var totalFare: String? =null
    private var lastPositionOfferType: Int = 0
    private var phoneNumber: String? =null
    private var seatsWithComma: String? =null
    private var promoCouponList: MutableList<PromotionCoupon?> = ArrayList()
    private var returnDate: String = ""
    private var journeyDate: String? = null
    private var journeyDateReturn: String? = null
    private var isBima: String? =null

    private fun checkBimaEnableCase() {
        if(isBima == "true")
        {
            findViewById<LinearLayout>(R.id.layout_payment_method).gone()
            findViewById<LinearLayout>(R.id.layout_payment_option).visible()
        }
        else
        {
            findViewById<LinearLayout>(R.id.layout_payment_method).visible()
            setPaymentMethodAdapter()
        }
    }

    private fun getPrefData() {

        ModelPreferencesManager.loginResponse?.let {
            phoneNumber = ModelPreferencesManager.loginResponse?.body?.customer?.mobileNumber!!.toString()
        }

        //Source Id
        if (ModelPreferencesManager.getString("pref source id") != null)
            originId = ModelPreferencesManager.getString("pref source id")!!
        //Dest Id
        if (ModelPreferencesManager.getString("pref dest id") != null)
            destinationId = ModelPreferencesManager.getString("pref dest id")!!
        //Reservation Id
        if (ModelPreferencesManager.getString("pref reservation id") != null)
            resId = ModelPreferencesManager.getString("pref reservation id")!!

        //Reservation Id(RETURN)
        if (ModelPreferencesManager.getString("pref reservation id return") != null)
            returnResId = ModelPreferencesManager.getString("pref reservation id return")!!


        //Journey Date
        if (ModelPreferencesManager.getString("pref journey date day") != null)
            journeyDate =
                getDateEDMY(ModelPreferencesManager.getString("pref journey date day")!!)!!

        //Journey Date(WHEN ROUNDTRIP IN RETURN)
        if (ModelPreferencesManager.getString("pref journey date day return") != null)
            if(ModelPreferencesManager.getString("pref journey date day return")!!.isNotEmpty())
                journeyDateReturn =
                    getDateEDMY(ModelPreferencesManager.getString("pref journey date day return")!!)!!

        //Auth Token
        if (ModelPreferencesManager.loginResponse != null)
            authToken = ModelPreferencesManager.loginResponse?.body?.customer?.authenticationToken

        if (ModelPreferencesManager.getString("pref total fare") != null)
            totalFare = ModelPreferencesManager.getString("pref total fare")!!

        //Seats
        if (ModelPreferencesManager.getString("pref seats with comma") != null)
            seatsWithComma = ModelPreferencesManager.getString("pref seats with comma")!!

        //Return Date
        if (ModelPreferencesManager.getString("pref return date") != null)
            returnDate = ModelPreferencesManager.getString("pref return date")!!

        findViewById<TextView>(R.id.text_inclusive_tax).text = getString(R.string.inclusiveTaxes)

        Log.d(TAG,"originId "+originId+" destinationId "+destinationId+" resId "+resId+" boardingAt "+boardingAt+" dropOff "+dropOff)
    }

    private fun clickListener() {
        findViewById<ImageView>(R.id.toolbar_image_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_offer_expand_more).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_offers).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_offer_expand_less).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTermsAndCondition).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnContinue).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_payment_view_details).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnPreviousPnr).setOnClickListener(this)
        findViewById<Button>(R.id.btnValidateCoupon).setOnClickListener(this)
        findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnRemoveCoupon).setOnClickListener(this)
        findViewById<Button>(R.id.btnValidateCard).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnValidatePromoCoupon).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgRemovePnrDiscount).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_add_more_coupon).setOnClickListener(this)
        findViewById<TextView>(R.id.offer_clear).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_show_details).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_hide_details).setOnClickListener(this)

    }

    private fun setOffersAdapter() {
        try {

            offerTypeList = mutableListOf<OffersDropdown>()
            val offerDropDown = AppData.getOfferDropDown()

            if (!offerDropDown.isNullOrEmpty()) {

                for(i in 0 until offerDropDown.size - 1)
                {
                    if(offerDropDown[i].name.equals("Select Offer Type",true))
                    {
                        offerDropDown.removeAt(i)
                    }

                }
                for(i in 0 until offerDropDown.size - 1)
                {
                    if(offerDropDown[i].name.equals("Corporate Discount",true))
                    {
                        offerDropDown.removeAt(i)
                    }

                }
                // walk backwards so removals don't shift the entries still to be checked
                for(i in offerDropDown.indices.reversed())
                {
                    if(offerDropDown[i].name.equals("Promo Coupons",true))
                    {
                        offerDropDown.removeAt(i)
                    }

                }
                offerTypeList = offerDropDown

                if(promoCouponList.isNullOrEmpty()) {
                    for(i in offerTypeList.indices.reversed())
                    {
                        if(offerTypeList[i].name.equals("Promotion Coupons",true))
                        {
                            offerTypeList.removeAt(i)
                        }

                    }
                    offerTypeList = offerTypeList

                }else{

                    val promoCouponListNew = mutableListOf<PromotionCoupon?>()
                    var flag: Boolean

                    var travelDateString = ""
                    if(ModelPreferencesManager.getString("pref journey date") != null)
                        travelDateString = ModelPreferencesManager.getString("pref journey date")!!




                    for(i in promoCouponList.indices) {
                        //check journey date is there is skip days or not
                        val skipDateList = promoCouponList[i]?.skipDates
                        val routesAllowedList = promoCouponList[i]?.routes?.split(",")
                        val startDate = promoCouponList[i]?.startDate
                        val endDate = promoCouponList[i]?.endDate
                        val dateType = promoCouponList[i]?.dateType
                        val discountApplicableOn = promoCouponList[i]?.discountApplicableOn

                        Log.e(TAG, "flag====> skipDays ${skipDateList}"+" routesAllowed $routesAllowedList"+" startDate $startDate endDate $endDate travelDate $travelDateString serviceId ${schedules?.id}")

                        var skipDay = ""
                        var selectedRoute = ""
                        skipDateList?.forEach {
                            if(it.toString()== travelDateString) {
                                skipDay = travelDateString
                            }
                        }
                        flag = skipDay.isNullOrEmpty()

                        if(AppData.isRoundTrip() && !returnDate.isNullOrEmpty())//for RoundTrip
                        {
                            routesAllowedList?.forEach {
                                if(it == schedulesReturn?.id.toString())
                                    selectedRoute = schedulesReturn?.id.toString()
                            }
                            if(selectedRoute.isEmpty())
                                flag = false
                        }else//for other than roundTrip
                        {
                            routesAllowedList?.forEach {
                                if(it == schedules?.id?.toString())
                                    selectedRoute = schedules?.id.toString()
                            }
                            if(selectedRoute.isEmpty())
                                flag = false
                        }

                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                        val startDateCal = sdf.parse(startDate)
                        val endDateCal = sdf.parse(endDate)

                        if (dateType!!.contains("issue", true))
                        {
                            val currentDate = sdf.parse(getDateYMD(getTodayDate()))
                            if (currentDate.before(startDateCal) || currentDate.after(endDateCal)) {
                                flag = false
                            }
                        }else{//travel date like usual
                            val currentDate = sdf.parse(travelDateString)
                            if (currentDate.before(startDateCal) || currentDate.after(endDateCal)) {
                                flag = false
                            }
                        }

                        if(!discountApplicableOn!!.contains("mobile app",true))
                            flag = false


                        Log.e(TAG,"flag====> "+flag)

                        if(flag)
                            promoCouponListNew.add(promoCouponList[i])
                    }

                    promoCouponList.clear()
                    promoCouponList = promoCouponListNew

                }
            }

            Log.d(TAG,"offerDropDown "+offerTypeList.size)

            if (offerTypeList.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.layout_offer_title).gone()
            }else{
                findViewById<LinearLayout>(R.id.layout_offer_title).visible()
            }

            layoutManager = LinearLayoutManager(this@PaymentDetailsActivity, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvOffers).layoutManager = layoutManager
            offerTypeAdapter = OfferTypeAdapter(this@PaymentDetailsActivity,
                this@PaymentDetailsActivity,
                offerTypeList,
                lastPositionOfferType
            )
            findViewById<RecyclerView>(R.id.rvOffers).adapter = offerTypeAdapter
        }catch (exceptionMsg:Exception)
        {
            Log.d(TAG,"exceptionMsg "+exceptionMsg.message)
        }

    }

}
