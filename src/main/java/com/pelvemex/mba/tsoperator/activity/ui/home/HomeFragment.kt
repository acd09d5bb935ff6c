/*
 * Drives the trip-search home screen. It reads the stored origin, destination and login state from
 * preferences, fills the source, destination and date fields, and hands a finished search to
 * AvailableRoutesActivity. City lists come from one of two network paths, chosen by
 * AppData.searchAutocomplete: the destination-pair call fills resultList when the view is created,
 * while the single-pair call runs when the source field is tapped. Both paths then request deals,
 * whose first-booking coupons may appear in a dialog. Each request goes through ApiRepo with this
 * fragment as listener, and success tells the answers apart by comparing the url with the one
 * saved when the call was built.
 */
package com.pelvemex.mba.tsoperator.activity.ui.home

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesActivity
import com.pelvemex.mba.tsoperator.activity.CalendarActivity
import com.pelvemex.mba.tsoperator.activity.CityActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.adapter.OffersAdapter
import com.pelvemex.mba.tsoperator.adapter.RecentSearchAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogListListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OfferPage
import com.pelvemex.mba.tsoperator.pojo.deals.DealsModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Destination
import com.pelvemex.mba.tsoperator.pojo.destination_pair.DestinationPairModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Origin
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Result
import com.pelvemex.mba.tsoperator.pojo.destination_pair_single.SingleDestinationPair
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.dealsDialogVisibility
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.common.getTodayDateDMMMYHm12
import com.pelvemex.mba.tsoperator.util.common.getTomorrowDate
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_DATE
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_DESTINATION
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_RETURN_DATE
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_SOURCE
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.synnapps.carouselview.ImageClickListener
import com.synnapps.carouselview.ImageListener
import kotlinx.android.synthetic.main.fragment_home.view.*
import java.text.SimpleDateFormat

/**
 * Listens to its own views, to adapter item taps, to API callbacks and to the deals dialog, so
 * each of those routes back into the methods below.
 */
class HomeFragment : Fragment(), OnItemClickListener, View.OnClickListener, ApiListener, DialogListListener {

    /**
     * Request strings of the last call of each kind. success compares an incoming url with these,
     * ignoring case, so each field stays empty until its call has been built.
     */
    private var destinationPairUrl = ""
    private var singleDestinationPairUrl = ""
    private var dealsUrl = ""
    /**
     * Inflated layout, kept because init, setColorTheme and the adapter setup look views up
     * through it, and these also run again from onResume.
     */
    private lateinit var root: View
    private lateinit var tvCurrentDate: TextView
    private lateinit var recentSearchAdapter: RecentSearchAdapter
    /**
     * Starts empty. setRecentSearchAdapter replaces it with the list from AppData or the offline
     * store, and the item-click handler indexes it by position.
     */
    private var recentSearchList = listOf<RecentSearch>()
    private lateinit var layoutManagerRecentSearch: RecyclerView.LayoutManager

    private lateinit var tvRecentSearchTitle: TextView
    private lateinit var offersAdapter: OffersAdapter
    /**
     * Assigned only when AppData.offerPages is non-empty or in setOfferAdapter. The carousel
     * listeners and the offer branch of onClick(view, position) read it by position, so it must be
     * assigned before either runs.
     */
    private lateinit var offersList: List<OfferPage>
    private lateinit var tvOptional: TextView

    companion object {
        /**
         * Used as the log tag and as the screen tag sent to MainActivity on sign-up.
         */
        val TAG = HomeFragment::class.java.simpleName
    }

    private lateinit var layoutManagerOffers: RecyclerView.LayoutManager
    /**
     * Label and id of the chosen origin. getPrefData loads them from preferences, btnRotate swaps
     * them, and picks and recent-search taps overwrite them. Ids are compared after removing ".0",
     * so "12.0" and "12" count as the same city.
     */
    private var source = ""
    /**
     * Set only by getPrefData when a customer token is stored, and passed to the deals dialog.
     * When no token is found the field keeps its earlier value.
     */
    private var authToken = ""
    private var sourceId = ""
    /**
     * Rebuilt by the create methods and by btnRotate, then stored with putDestinationCity for the
     * city picker.
     */
    private lateinit var destinationList: MutableList<Destination>
    private var destination = ""
    private var destinationId = ""
    private lateinit var tvSrc: TextView
    private lateinit var tvDest: TextView
    /**
     * Set to "Single" or "Round" just before CalendarActivity opens. getCalenderDate reads it to
     * decide which field the returned date belongs to.
     */
    private var selectedDateType = ""
    /**
     * Return date as produced by getDateYMD, or empty for a one-way trip. navigateToAvailableRoute
     * writes it to preferences.
     */
    private var returnDate = ""
    private lateinit var progressBar: ProgressBar
    /**
     * Sent as strings to the destination-pair request. init refreshes appBimaEnabled from
     * AppData.isBimaEnabled, and onCreateView runs init before the request, so the "false" default
     * is replaced before it is sent.
     */
    private var appBimaEnabled = "false"
    private var responseFormat = "true"
    private var deviceId = ""
    /**
     * Set when a new source is picked, so that init, which runs again in onResume, leaves the
     * just-emptied destination label blank instead of restoring the stored destination. Picking a
     * destination resets it.
     */
    private var clear = false
    /**
     * Origin-destination pairs from the last non-empty destination-pair response. createSourceList
     * and createDestinationList derive the city lists from it.
     */
    private var resultList: List<Result> = ArrayList()
    /**
     * Flat city list used by btnRotate in autocomplete mode. It is reloaded there from
     * preferences, where success caches the single-pair response.
     */
    private var singleDestinationPairList: List<SingleDestinationPair> = ArrayList()
    /**
     * Distinct origins. In autocomplete mode createDestinationListSingle reuses them as the
     * candidate destinations.
     */
    private var originList: MutableList<Origin> = ArrayList()
    /**
     * Set by init from whether the stored login response carries a customer token. It decides
     * whether recent searches come from AppData or from the offline store.
     */
    private var isCustomerLoggedIn = false


    /**
     * Applies the stored app colour response to the search button, header, title and the two date
     * shortcuts. When no colour response is stored nothing changes, and the layout's own colours
     * stay.
     */
    fun setColorTheme() {
        val model = ModelPreferencesManager.getAppColorResponse()
        model?.let {
            changeColorCode(it.iconsAndButtonsColor, root.btnSearch, 11, it.textTitleColor)
            changeColorCode(it.navBgColor, root.layout_home_header, 4, it.textTitleColor)
            changeColorCode(it.textFieldPlaceholderColor, root.tvTitle, 0, it.textFieldPlaceholderColor)

            changeColorCode(it.iconsAndButtonsColor, root.tvTodayDate, 0, it.iconsAndButtonsColor)
            changeColorCode(it.iconsAndButtonsColor, root.tvTomorrowDate, 0, it.iconsAndButtonsColor)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The views are cached before init and the listeners run, since those read and write these
        // fields.
        root = inflater.inflate(R.layout.fragment_home, container, false)
        tvCurrentDate = root.findViewById(R.id.tvSelectDate)
        tvSrc = root.findViewById(R.id.tvSource)
        tvDest = root.findViewById(R.id.tvDestination)
        progressBar = root.findViewById(R.id.progress_bar)
        tvRecentSearchTitle = root.findViewById(R.id.tvRecentSearchTitle)
        tvOptional= root.findViewById(R.id.tvOptional)

        // The onward date defaults to today each time the view is created.
        root.tvSelectDate.text = getTodayDate()
        updateFirebase("home", "home",context?.applicationContext!!)
        // init must run before setRecentSearchAdapter because it sets isCustomerLoggedIn, which
        // chooses where recent searches come from.
        init()

        if (!AppData.isGeneralLogin) {
            HomeActivity.removeTextLabel()
        }
        setColorTheme()
        getPrefData()
        setRecentSearchAdapter(root)
        clickListener(root)

        // Only the pair-list mode loads cities up front. In autocomplete mode the list is fetched
        // when the source field is tapped.
        if (activity?.isNetworkAvailable()!!) {
            if (!AppData.searchAutocomplete) {
                destinationPairApi()
            }
        } else {
            activity?.noNetworkToast()
        }

        // The carousel shows one page per offer page in AppData. Each page loads bigImageUrl with
        // Glide, and a tap opens that image in a dialog. Any exception during setup hides the
        // carousel instead of failing the screen.
        if (AppData.offerPages.isNotEmpty()) {
            root.carouselView.visible()

            try {
                offersList = mutableListOf()

                offersList = AppData.offerPages

                val imageListener: ImageListener = ImageListener { position, imageView ->
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                    // setting image to imageView here you can use any image loading library
                    Glide.with(activity!!).load(offersList[position].bigImageUrl).into(imageView)
                }

                root.carouselView.setImageListener(imageListener)

                root.carouselView.setImageClickListener(object : ImageClickListener {
                    override fun onClick(position: Int) {
                        val bigImageUrl = offersList[position].bigImageUrl
                        bigImageUrl?.let { activity?.let { it1 -> DialogUtils.imageDialog(it1, bigImageUrl) } }
                    }
                })
                root.carouselView.setPageCount(AppData.offerPages.size)
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg " + e.message)
                root.carouselView.gone()
            }
        } else {
            root.carouselView.gone()
        }
        return root
    }

    /**
     * Runs again when returning from the city, calendar or results screens. init reloads the
     * stored cities, logo, round-trip visibility and login state. The recent-search row is rebuilt
     * because a search started from here may have added an entry.
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "recentSearchList " + recentSearchList.size)
        init()
        setRecentSearchAdapter(root)
    }

    /**
     * Builds the call, records its request string in destinationPairUrl and hands both to ApiRepo,
     * along with the progress bar and the host activity. success later recognises the response by
     * that string.
     */
    private fun destinationPairApi() {
        val call = APIClient.getClient()!!.create(ApiInterface::class.java)
            .destinationPair(appBimaEnabled, responseFormat, deviceId)
        destinationPairUrl = call.request().toString()
        Log.d(TAG, "destinationPairCall: " + "destinationPairUrl " + destinationPairUrl)

        ApiRepo.callRetrofit<DestinationPairModel>(
            call,
            this,
            destinationPairUrl,
            activity?.applicationContext!!,
            progressBar,
            activity as AppCompatActivity
        )
    }

    /**
     * Same pattern as destinationPairApi, with no parameters. success casts the parsed response to
     * a list of SingleDestinationPair.
     */
    private fun singleDestinationPairApi() {
        val call =
            APIClient.getClient()!!.create(ApiInterface::class.java)
                .singleDestinationPair()
        singleDestinationPairUrl = call.request().toString()
        Log.d(TAG, "singleDestinationPairCall: " + "singleDestinationPairUrl " + singleDestinationPairUrl)

        ApiRepo.callRetrofit<List<SingleDestinationPair>>(
            call,
            this,
            singleDestinationPairUrl,
            activity?.applicationContext!!,
            progressBar,
            activity as AppCompatActivity
        )
    }

    /**
     * Started only from success, after a code-200 destination-pair response or a non-empty
     * single-pair response, so the deals dialog follows the city load.
     */
    private fun dealsApi() {
        val call =
            APIClient.getClient()!!.create(ApiInterface::class.java)
                .deals()
        dealsUrl = call.request().toString()
        Log.d(TAG, "dealsCall: " + "dealsUrl " + dealsUrl)

        ApiRepo.callRetrofit<DealsModel>(
            call,
            this,
            dealsUrl,
            activity?.applicationContext!!,
            progressBar,
            activity as AppCompatActivity
        )
    }

    /**
     * Refreshes state from preferences and AppData. It is called from onCreateView and onResume,
     * so everything here repeats each time the screen comes back.
     */
    private fun init() {
        getPrefData()
        root.tvSource.text = source
        // clear stops a destination label that getDataFromActivity emptied from being refilled
        // with the stored destination.
        if (!clear) {
            root.tvDestination.text = destination
        }

        if (AppData.bigLogo != null) {
            activity?.let {
                Glide.with(it)
                    .load(AppData.bigLogo)
                    .into(root.img_logo)
            }
        }

        // The return-date row exists only when round trips are enabled.
        if (AppData.isRoundTrip) {
            root.layout_return.visible()
        } else {
            root.layout_return.gone()
        }

        appBimaEnabled = AppData.isBimaEnabled.toString()
        Log.d(TAG, "appBimaEnabled " + appBimaEnabled)

        // The local authToken shadows the field. Only its presence matters here, while getPrefData
        // copies the value into the field.
        val loginResponse = ModelPreferencesManager.getLoginResponse()
        val authToken = loginResponse?.body?.customer?.authenticationToken
        if (authToken != null) {
            isCustomerLoggedIn = true
            Log.d(TAG, "RecentSearch Customer Logged in")
        } else {
            isCustomerLoggedIn = false
            Log.d(TAG, "RecentSearch Customer Not Logged in")
        }
    }

    /**
     * Reads the four stored city values with !!, so each key must return a non-null string or this
     * throws.
     */
    private fun getPrefData() {
        source = ModelPreferencesManager.getString("pref source")!!
        sourceId = ModelPreferencesManager.getString("pref source id")!!
        destination = ModelPreferencesManager.getString("pref dest")!!
        destinationId = ModelPreferencesManager.getString("pref dest id")!!

        // login response
        val loginResponse = ModelPreferencesManager.getLoginResponse()
        if (loginResponse != null) {
            val authToken = loginResponse.body?.customer?.authenticationToken
            if (authToken != null) {
                this.authToken = authToken
            }
        }
    }

    /**
     * Routes every tappable view to onClick(View?), which dispatches on the view id.
     */
    private fun clickListener(root: View) {
        root.btnRotate.setOnClickListener(this)
        root.btnSearch.setOnClickListener(this)
        root.tvSource.setOnClickListener(this)
        root.tvDestination.setOnClickListener(this)
        root.tvTodayDate.setOnClickListener(this)
        root.tvTomorrowDate.setOnClickListener(this)
        root.tvSelectDate.setOnClickListener(this)
        root.tvSelectReturnDate.setOnClickListener(this)
        root.img_clear.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Swaps origin and destination, labels and ids together, and only when both labels are
            // filled. The swapped values are saved to preferences so that init on the next resume
            // shows them.
            R.id.btnRotate -> {
                source = requireView().tvSource.text.toString()
                destination = requireView().tvDestination.text.toString()

                if (!source.isEmpty() && !destination.isEmpty()) {
                    val tempLabel = destination
                    destination = source
                    source = tempLabel
                    val tempId = destinationId
                    destinationId = sourceId
                    sourceId = tempId

                    requireView().tvSource.text = source
                    requireView().tvDestination.text = destination

                    ModelPreferencesManager.putString("pref source", source)
                    ModelPreferencesManager.putString("pref source id", sourceId)
                    ModelPreferencesManager.putString("pref dest", destination)
                    ModelPreferencesManager.putString("pref dest id", destinationId)

                    val rotateAnimation = AnimationUtils.loadAnimation(
                        activity,
                        R.anim.rotate_clockwise
                    )
                    requireView().imgRotate.startAnimation(rotateAnimation)

                    // After the swap, the derived lists must match the new origin. Pair mode
                    // regenerates the origins and the destinations reachable from the new source.
                    // Autocomplete mode offers every cached city except the new source: cached
                    // cities 1, 2 and 3 with sourceId "2.0" store 1 and 3.
                    if (!AppData.searchAutocomplete) {
                        createSourceList()
                        createDestinationList()
                    } else {
                        destinationList = mutableListOf()
                        ModelPreferencesManager.getSingleDestinationPairList()
                            ?.let { singleDestinationPairList = it }
                        Log.d(
                            TAG,
                            "singleDestinationPairList==> " + singleDestinationPairList.size
                        )
                        for (i in singleDestinationPairList.indices) {
                            Log.d(
                                TAG,
                                singleDestinationPairList[i]?.id.toString().replace(".0", "") + " ----- " + sourceId.replace(
                                    ".0",
                                    ""
                                )
                            )
                            if (singleDestinationPairList[i]?.id.toString()
                                    .replace(".0", "") != sourceId.replace(
                                    ".0",
                                    ""
                                )
                            ) {
                                val destination = Destination()
                                destination.id = singleDestinationPairList[i].id
                                destination.name = singleDestinationPairList[i].name
                                destinationList.add(destination)
                            }
                        }
                        // An empty result leaves the previously stored destination list in place.
                        if (destinationList.size > 0) {
                            ModelPreferencesManager.putDestinationCity(destinationList)
                        }
                    }
                }
            }

            // Pair mode opens the city picker straight away over the stored origin list.
            // Autocomplete mode fetches the cities first, and success opens the picker through
            // createSourceListSingle.
            R.id.tvSource -> {
                if (!AppData.searchAutocomplete) {
                    val i = Intent(activity, CityActivity::class.java)
                    i.putExtra(
                        getString(R.string.CITY_SELECTION_TYPE),
                        getString(R.string.SOURCE_SELECTION)
                    )
                    startActivityForResult(i, RESULT_CODE_SOURCE)
                }else{
                    if (activity?.isNetworkAvailable()!!) {
                        singleDestinationPairApi()
                    } else {
                        activity?.noNetworkToast()
                    }
                }
            }
            // A destination needs a source first. In autocomplete mode createDestinationListSingle
            // builds the list and opens the picker itself.
            R.id.tvDestination -> {
                if (requireView().tvSource.text.isEmpty()) {
                    activity?.toast("Please select Source first")
                } else {
                    if (!AppData.searchAutocomplete) {
                        val i = Intent(activity, CityActivity::class.java)
                        i.putExtra(
                            getString(R.string.CITY_SELECTION_TYPE),
                            getString(R.string.DESTINATION_SELECTION)
                        )
                        startActivityForResult(i, RESULT_CODE_DESTINATION)
                    } else {
                        createDestinationListSingle()
                    }
                }
            }

            // Checks source, destination and onward date in that order, and stops with a toast at
            // the first empty one. The return date is converted only when it is shown. Otherwise
            // returnDate keeps its current value, which img_clear and the quick date buttons set
            // to empty.
            R.id.btnSearch -> {
                if (requireView().tvSource.text.isEmpty()) {
                    activity?.toast("Please select source city")
                } else if (requireView().tvDestination.text.isEmpty()) {
                    activity?.toast("Please select destination city")
                } else if (tvCurrentDate.text.isEmpty()) {
                    activity?.toast("Please select date")
                } else {
                    // getDateYMD turns the displayed date into the form that is stored as the
                    // journey date and sent to the results screen.
                    var navigationDate = getDateYMD(tvCurrentDate.text.toString())
                    if (requireView().tvSelectReturnDate.text.isNotEmpty()) {
                        returnDate =
                            getDateYMD(requireView().tvSelectReturnDate.text.toString())
                    }
                    navigateToAvailableRoute(navigationDate)
                }
            }
            // The Today and Tomorrow shortcuts also start the search at once.
            R.id.tvTodayDate -> {
                setTodayDate()
            }
            R.id.tvTomorrowDate -> {
                setTomorrowDate()
            }
            // selectedDateType must be set before the calendar opens, because getCalenderDate uses
            // it to decide which field receives the picked date.
            R.id.tvSelectDate -> {
                selectedDateType = "Single"
                val i = Intent(activity, CalendarActivity::class.java)
                i.putExtra(getString(R.string.TRIP_TYPE), selectedDateType)
                startActivityForResult(i, RESULT_CODE_DATE)
            }
            R.id.tvSelectReturnDate -> {
                selectedDateType = "Round"
                val i = Intent(activity, CalendarActivity::class.java)
                i.putExtra(getString(R.string.TRIP_TYPE), selectedDateType)
                i.putExtra(getString(R.string.ONWARDS_DATE),tvCurrentDate.text.toString())
                startActivityForResult(i, RESULT_CODE_RETURN_DATE)
            }
            // Returns the trip to one-way: the return label and returnDate are emptied, the clear
            // icon hides and the optional hint comes back, reversing what getCalenderDate and
            // setDate show.
            R.id.img_clear -> {
                requireView().tvSelectReturnDate.text = getString(R.string.empty)
                returnDate = ""
                requireView().img_clear.gone()
                tvOptional.visible()
            }
        }
    }

    /**
     * ApiRepo calls back with the request url, and the branch is chosen by comparing it, ignoring
     * case, with the stored urls; a url that matches none is ignored. Any exception in a branch,
     * including a failed cast or a null result under !!, ends in a server-error toast.
     */
    override fun success(url: String, response: Any) {
        try {
            when {
                url.equals(destinationPairUrl, true) -> {
                    val destinationPairModel = response as DestinationPairModel
                    // Only code 200 is handled. A non-empty result replaces resultList and
                    // rebuilds both city lists. Deals are requested whenever the code is 200, even
                    // when the result is empty.
                    if (destinationPairModel.code == 200) {
                        destinationPairModel.result!!.let {
                            if (it.isNotEmpty()) {
                                resultList = it
                                createSourceList()
                                createDestinationList()
                            }
                        }
                        if (activity?.isNetworkAvailable()!!) {
                            dealsApi()
                        } else {
                            activity?.noNetworkToast()
                        }
                    }
                }
                url.equals(singleDestinationPairUrl, true) -> {
                    val singleDestinationPair = response as MutableList<SingleDestinationPair>

                        // A non-empty list is turned into origins and opens the city picker. It is
                        // then cached for btnRotate, and deals are fetched. An empty list does
                        // nothing.
                        if (singleDestinationPair.isNotEmpty()){
                            createSourceListSingle(singleDestinationPair)
                            ModelPreferencesManager.putSingleDestinationPairList(singleDestinationPair)
                            if (activity?.isNetworkAvailable()!!) {
                                dealsApi()
                            } else {
                                activity?.noNetworkToast()
                            }
                        }
                }
                url.equals(dealsUrl, true) -> {
                    // Collects the descriptions of coupons whose applicableBookings contains "1st
                    // booking", skipping those without a description. Three coupons, two marked
                    // "1st booking" and one of those without a description, give one line. The
                    // dialog appears only when dealsDialogVisibility is true and at least one line
                    // exists, and this fragment receives its button callbacks.
                    val couponsList: MutableList<String> = ArrayList()

                    val deals = response as DealsModel
                    if (deals.promotionCoupons != null) {
                        if (deals.promotionCoupons!!.isNotEmpty()) {
                            for (i in 0 until deals.promotionCoupons!!.size) {
                                if (deals.promotionCoupons!![i].applicableBookings?.contains(
                                        "1st booking"
                                    ) == true
                                ) {
                                    deals.promotionCoupons!![i].description?.let {
                                        couponsList.add(
                                            it
                                        )
                                    }
                                }
                            }

                            if (dealsDialogVisibility) {
                                if (couponsList.isNotEmpty()) {
                                    activity?.let {
                                        DialogUtils.customListDialog(
                                            authToken, it, couponsList,
                                            this
                                        )
                                    }
                                }
                            }
                        }
                    }


                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
            activity?.toast(getString(R.string.server_error))
        }
    }

    /**
     * With a source set, keeps the destinations of pairs whose origin id matches sourceId after
     * removing ".0": pairs 1→2, 1→3 and 4→2 with sourceId "1" give 2 and 3. Without a source it
     * keeps the first destination seen for each id, so the same pairs give 2 then 3.
     */
    private fun createDestinationList() {
        if (source.isNotEmpty()) {
            destinationList = mutableListOf()
            for (i in resultList.indices) {
                if (resultList[i].origin?.id.toString().replace(".0", "") == sourceId.replace(
                        ".0",
                        ""
                    )
                ) {
                    destinationList.add(resultList[i].destination!!)
                }
            }
            // Nothing is stored when no pair matches, so the earlier list stays. The no-source
            // branch below stores even an empty list.
            if (destinationList.size > 0) {
                ModelPreferencesManager.putDestinationCity(destinationList)
            }
        } else {
            destinationList = mutableListOf()
            val destinationIdList: MutableList<String> = mutableListOf()
            for (i in resultList.indices) {
                if (!destinationIdList.contains(resultList[i].destination?.id.toString())) {
                    destinationIdList.add(resultList[i].destination?.id.toString())
                    destinationList.add(resultList[i].destination!!)
                }
            }
            ModelPreferencesManager.putDestinationCity(destinationList)
        }
    }

    /**
     * In autocomplete mode any city can be a destination, so the origin list minus the current
     * source becomes the destination list, and then the picker opens. With an empty source nothing
     * happens.
     */
    private fun createDestinationListSingle() {
        if (source.isNotEmpty()) {
            destinationList = mutableListOf()
            for (i in originList.indices) {
                Log.d(
                    TAG,
                    originList[i].id.toString().replace(".0", "") + " ----- " + sourceId.replace(
                        ".0",
                        ""
                    )
                )
                if (originList[i].id.toString().replace(".0", "") != sourceId.replace(".0", "")) {
                    val destination = Destination()
                    destination.id = originList[i].id
                    destination.name = originList[i].name
                    destinationList.add(destination)
                }
            }
            if (destinationList.size > 0) {
                ModelPreferencesManager.putDestinationCity(destinationList)
            }
            val i = Intent(activity, CityActivity::class.java)
            i.putExtra(
                getString(R.string.CITY_SELECTION_TYPE),
                getString(R.string.DESTINATION_SELECTION)
            )
            startActivityForResult(i, RESULT_CODE_DESTINATION)
        }
    }

    /**
     * Keeps the first origin for each id, in the order the pairs arrive, and stores the list. A
     * pair with a null origin makes !! throw.
     */
    private fun createSourceList() {
        originList = mutableListOf()
        val originIdList: MutableList<String> = mutableListOf()
        for (i in resultList.indices) {
            if (!originIdList.contains(resultList[i].origin?.id?.toString())) {
                originIdList.add(resultList[i].origin?.id.toString())
                originList.add(resultList[i].origin!!)
            }
        }
        ModelPreferencesManager.putOriginCity(originList)
    }

    /**
     * Each single-pair entry becomes an Origin with the same id and name, with no removal of
     * duplicates. The stored list is what the city picker shows when it opens right after.
     */
    private fun createSourceListSingle(sourceList: List<SingleDestinationPair>) {
        originList = mutableListOf()
        for (i in sourceList.indices) {
            val origin = Origin()
            origin.id = sourceList[i].id
            origin.name = sourceList[i].name
            originList.add(origin)
        }
        ModelPreferencesManager.putOriginCity(originList)
        Log.d(TAG, "originList====> " + originList.size)

        val i = Intent(activity, CityActivity::class.java)
        i.putExtra(
            getString(R.string.CITY_SELECTION_TYPE),
            getString(R.string.SOURCE_SELECTION)
        )
        startActivityForResult(i, RESULT_CODE_SOURCE)
    }

    /**
     * ApiRepo reports errors as text, which is shown as a toast. No state changes here or in
     * failure.
     */
    override fun error(error: String) {
        activity?.toast(error)
    }

    override fun failure(message: String) {
        activity?.toast(message)
    }

    /**
     * The date label changes even when validation then stops. When validation passes, the return
     * date is cleared so the search is one-way.
     */
    private fun setTomorrowDate() {
        tvCurrentDate.text = getTomorrowDate()

        if (requireView().tvSource.text.isEmpty()) {
            activity?.toast("Please select source city")
        } else if (requireView().tvDestination.text.isEmpty()) {
            activity?.toast("Please select destination city")
        } else if (tvCurrentDate.text.isEmpty()) {
            activity?.toast("Please select date")
        } else {
            val navigationDate = getDateYMD(tvCurrentDate.text.toString())
            requireView().tvSelectReturnDate.text = getString(R.string.empty)
            returnDate = getString(R.string.empty)
            navigateToAvailableRoute(navigationDate)
        }
    }

    /**
     * Works like setTomorrowDate, with today's date.
     */
    private fun setTodayDate() {
        tvCurrentDate.text = getTodayDate()

        if (requireView().tvSource.text.isEmpty()) {
            activity?.toast("Please select source city")
        } else if (requireView().tvDestination.text.isEmpty()) {
            activity?.toast("Please select destination city")
        } else if (tvCurrentDate.text.isEmpty()) {
            activity?.toast("Please select date")
        } else {
            val navigationDate = getDateYMD(tvCurrentDate.text.toString())

            returnDate = getString(R.string.empty)
            requireView().tvSelectReturnDate.text = getString(R.string.empty)
            navigateToAvailableRoute(navigationDate)
        }
    }

    /**
     * Shows the offer pages in a horizontal list bound to OffersAdapter. onClick(view, position)
     * treats a view tagged OffersAdapter.TAG as an offer.
     */
    private fun setOfferAdapter(root: View) {
        offersList = mutableListOf()
        offersList = AppData.offerPages
        layoutManagerOffers = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        root.rvOffers.layoutManager = layoutManagerOffers
        offersAdapter =
            OffersAdapter(
                context?.applicationContext!!,
                this@HomeFragment,
                offersList
            )
        root.rvOffers.adapter = offersAdapter
    }

    /**
     * Logged-in customers see AppData.recentSearch and others see the offline list. If reading the
     * offline list throws, for example on a null under !!, the previous recentSearchList is kept.
     * The title and adapter are set only when the list is non-empty and AppData.isRecentSearches
     * is true; otherwise only the title is hidden.
     */
    private fun setRecentSearchAdapter(root: View) {
        if (isCustomerLoggedIn) {
            recentSearchList = AppData.recentSearch
            Log.d(TAG, "RecentSearch Customer Logged In")
        } else {
            try {
                recentSearchList = ModelPreferencesManager.getOfflineRecentSearch()!!
                Log.d(TAG, "RecentSearch Customer Without Logged In")
            } catch (e: Exception) {
                Log.d(TAG, "RecentSearch exceptionMessage " + e.message)
            }
        }

        if (recentSearchList.isNotEmpty()) {
            if (AppData.isRecentSearches) {
                tvRecentSearchTitle.visible()
                layoutManagerRecentSearch =
                    LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                root.rvRecentSearch.layoutManager = layoutManagerRecentSearch
                recentSearchAdapter =
                    RecentSearchAdapter(
                        context?.applicationContext!!,
                        this@HomeFragment,
                        recentSearchList
                    )
                root.rvRecentSearch.adapter = recentSearchAdapter
            } else {
                tvRecentSearchTitle.gone()
            }
        } else {
            tvRecentSearchTitle.gone()
        }
    }

    /**
     * Expects id, name and selection type in input[0], input[1] and input[2], so at least three
     * values are required. A source pick empties the destination label, sets clear and rebuilds
     * the destinations for the new origin. Any other type is treated as a destination pick and
     * rebuilds the origin list.
     */
    fun getDataFromActivity(vararg input: String) {
        for (i in 0 until input.size) {
            if (input[2] == getString(R.string.selectSource)) {
                sourceId = input[0]
                source = input[1]
                tvSrc.text = source
                tvDest.text = ""
                clear = true
                createDestinationList()
            } else {
                destinationId = input[0]
                destination = input[1]
                tvDest.text = destination
                clear = false
                createSourceList()
            }
        }
    }

    /**
     * Both fields use dd-MM-yyyy. For an onward pick, if a return date exists and lies before the
     * new onward date, setDate moves the return to the following day; otherwise only the onward
     * label changes. For a return pick earlier than the current onward date, the picked date
     * becomes the onward date and the next day the return. Equal dates are accepted, since after
     * is strict.
     */
    fun getCalenderDate(date: String) {
        if (selectedDateType == "Single") {
            val returnSelectedDate = requireView().tvSelectReturnDate.text.toString()
            val sdf = SimpleDateFormat("dd-MM-yyyy")
            val strDate = sdf.parse(date)
            if (returnSelectedDate.isNotEmpty()) {
                val returnDate = sdf.parse(returnSelectedDate)
                if (strDate!!.after(returnDate)) {
                    setDate(date)
                } else {
                    tvCurrentDate.text = date
                }
            } else {
                tvCurrentDate.text = date
            }

        } else {
            val startSelectedDate = tvCurrentDate.text.toString()
            val sdf = SimpleDateFormat("dd-MM-yyyy")
            val startDate = sdf.parse(startSelectedDate)
            val returnDate = sdf.parse(date)
            if (startDate.after(returnDate)) {
                setDate(date)
            } else {
                requireView().tvSelectReturnDate.text = date
            }
            // Any return pick shows the clear icon and hides the optional hint.
            requireView().img_clear.visible()
            tvOptional.gone()
        }
    }

    /**
     * Sets the onward date to date and the return to the following day. Date.setDate is lenient,
     * so adding one to the last day of a month rolls into the first day of the next, and the
     * formatter writes the rolled value.
     */
    private fun setDate(date: String) {
        val sdf = SimpleDateFormat("dd-MM-yyyy")
        val strDate = sdf.parse(date)
        strDate.date = strDate.date + 1
        val d = sdf.format(strDate)

        tvCurrentDate.text = date
        requireView().tvSelectReturnDate.text = d

        requireView().img_clear.visible()
        tvOptional.gone()
    }

    /**
     * Handles adapter taps. An offer opens its big image in a dialog. A recent search loads its
     * cities into the fields and searches from today's date, not from the entry's stored time.
     */
    override fun onClick(view: View, position: Int) {
        if (view.tag == OffersAdapter.TAG) {
            val bigImageUrl = offersList[position].bigImageUrl
            bigImageUrl?.let { activity?.let { it1 -> DialogUtils.imageDialog(it1, bigImageUrl) } }
        } else {
            if (recentSearchList.isNotEmpty()) {
                updateFirebase("tripSearch", "recentSearchSelection",context?.applicationContext!!)
                // Missing names fall back to the empty string resource.
                source = recentSearchList[position]?.originName ?: getString(R.string.empty)
                sourceId = recentSearchList[position]?.originId.toString()
                destination = recentSearchList[position]?.destName ?: getString(R.string.empty)
                destinationId = recentSearchList[position]?.destId.toString()
                val navigationDate = getDateYMD(getTodayDate())
                navigateToAvailableRoute(navigationDate)
            }
        }
    }

    /**
     * Saves the search to preferences, records it in the offline list and opens
     * AvailableRoutesActivity as a one-way screen. Both branches remove ".0" from the ids before
     * storing and sending them, so "12.0" goes out as "12".
     */
    private fun navigateToAvailableRoute(journeyDate: String) {
        ModelPreferencesManager.putString("pref return date", returnDate)
        ModelPreferencesManager.putString("pref source", source)
        if (AppData.isBimaEnabled) {
            sourceId = sourceId.replace(".0", "")
            destinationId = destinationId.replace(".0", "")
            ModelPreferencesManager.putString("pref source id", sourceId)
            ModelPreferencesManager.putString("pref dest id", destinationId)
        } else {
            sourceId = sourceId.replace(".0", "")
            destinationId = destinationId.replace(".0", "")
            ModelPreferencesManager.putString("pref source id", sourceId)
            ModelPreferencesManager.putString("pref dest id", destinationId)
        }
        ModelPreferencesManager.putString("pref dest", destination)
        ModelPreferencesManager.putString("pref journey date", journeyDate)

        // Recorded after the ids are cleaned, so addOfflineRecentSearch compares ids in the form
        // that is stored.
        addOfflineRecentSearch(sourceId, destinationId, source, destination)

        val intent = Intent(activity, AvailableRoutesActivity::class.java)
        intent.putExtra(getString(R.string.SCREEN_IS_ROUND), false)
        intent.putExtra(getString(R.string.SOURCE), source)
        intent.putExtra(getString(R.string.DESTINATION), destination)
        intent.putExtra(getString(R.string.SOURCE_ID), sourceId)
        intent.putExtra(getString(R.string.DESTINATION_ID), destinationId)
        intent.putExtra(getString(R.string.JOURNEY_DATE), journeyDate)
        startActivity(intent)
    }

    /**
     * Handles the sign-up button of the deals dialog: MainActivity starts in a cleared task with
     * this fragment's TAG, and the current activity finishes.
     */
    override fun onSignupButtonClick() {
        val i = Intent(activity, MainActivity::class.java)
        i.putExtra(getString(R.string.SCREEN_TAG), TAG)
        i.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        startActivity(i)
        activity?.finish()
    }

    override fun onCancelButtonClick() {
    }

    override fun onOkayButtonClick() {
    }

    /**
     * Updates or inserts by origin and destination id, compared ignoring case. A match only gets a
     * new searchTime; otherwise a new entry is appended, and the whole list is written back. If
     * reading the store throws, for example on a null under !!, the list starts empty and the
     * store is replaced by this one entry. When several entries match, the last one is updated.
     */
    private fun addOfflineRecentSearch(
        sourceID: String,
        destinationID: String,
        sourceLabel: String,
        destinationLabel: String
    ) {

        var offlineRecentSearch: MutableList<RecentSearch> = mutableListOf()
        var isMatch = false
        var recordIndex = 0

        try {
            offlineRecentSearch = ModelPreferencesManager.getOfflineRecentSearch()!!.toMutableList()
            Log.d(TAG, "RecentSearch result " + offlineRecentSearch.size)
            if (offlineRecentSearch.isNotEmpty()) {
                for (i in 0 until offlineRecentSearch.size) {
                    if (offlineRecentSearch[i].originId.equals(sourceID, true) && offlineRecentSearch[i].destId.equals(destinationID, true)) {
                        recordIndex = i
                        isMatch = true
                    }
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "RecentSearch exceptionMessage " + e.message)
        }

        if (!isMatch) {
            val model = RecentSearch()
            model.originId = sourceID
            model.destId = destinationID
            model.originName = sourceLabel
            model.destName = destinationLabel
            model.searchTime = getTodayDateDMMMYHm12()
            offlineRecentSearch.add(model)
            Log.d(
                TAG,
                "RecentSearch Data Added " + model.originName + " " + getTodayDateDMMMYHm12()
            )
        } else {
            offlineRecentSearch[recordIndex].searchTime = getTodayDateDMMMYHm12()
        }

        ModelPreferencesManager.putOfflineRecentSearch(offlineRecentSearch)
    }
}
