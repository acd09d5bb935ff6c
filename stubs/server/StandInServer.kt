// Stand-in for the operator's booking server, which can't be had here: an HTTP server on 127.0.0.1 (okhttp's
// MockWebServer with a Dispatcher) that routes each ApiInterface path to an answer computed from data.json and the
// in-memory ServerState. Its payment gateway is a billing service that never takes money: the page always answers
// unpaid and leads to the failure address PaymentGatewayActivity watches for. Tests and the run command call
// StandInServer.start(), which sets the system property api.base.url that APIClient reads.
package com.pelvemex.mba.tsoperator.stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pelvemex.mba.tsoperator.stubs.server.ServerState.Companion.CANCELLED
import com.pelvemex.mba.tsoperator.stubs.server.ServerState.Companion.CONFIRMED
import com.pelvemex.mba.tsoperator.stubs.server.ServerState.Companion.PAYMENT_FAILED
import com.pelvemex.mba.tsoperator.stubs.server.ServerState.Companion.PENDING
import com.pelvemex.mba.tsoperator.stubs.server.ServerState.Companion.PHONE_BOOKED
import com.pelvemex.mba.tsoperator.stubs.server.ServerState.Companion.money
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.logging.Level
import java.util.logging.Logger

object StandInServer {
    /** The server's data and state: accounts, OTPs it issued, bookings, wallets. */
    val state = ServerState()
    private var server: MockWebServer? = null

    /** Starts the server once (per class loader) on a free port of 127.0.0.1, sets `api.base.url`, returns the URL. */
    @Synchronized
    fun start(): String {
        val s = server ?: MockWebServer().also {
            Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
            it.dispatcher = Routes
            it.start(InetAddress.getByName("127.0.0.1"), 0)
            server = it
        }
        state.baseUrl = "http://127.0.0.1:${s.port}/"
        System.setProperty("api.base.url", state.baseUrl)
        return state.baseUrl
    }
}

private val gson = GsonBuilder().disableHtmlEscaping().create()
private val YMD: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

private class Req(r: RecordedRequest) {
    val url = r.requestUrl
    val path: String = url.encodedPath()
    val headerToken: String? = r.getHeader("auth_token")
    val text: String = r.body.readUtf8()
    val json: JsonObject = try { JsonParser.parseString(text).asJsonObject } catch (e: Exception) { JsonObject() }
    val form: Map<String, String> = if (r.getHeader("Content-Type")?.contains("form") == true)
        text.split("&").filter { "=" in it }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        } else emptyMap()

    /** A query parameter's first non-empty value. */
    fun q(name: String): String? = url.queryParameterValues(name).firstOrNull { !it.isNullOrEmpty() }
    val token: String? get() = q("auth_token") ?: headerToken?.takeIf { it.isNotEmpty() }
}

private fun JsonObject.s(name: String): String? = get(name)?.takeIf { !it.isJsonNull }
    ?.let { if (it.isJsonPrimitive) it.asString else it.toString() }?.trim()
private fun JsonObject.o(name: String): JsonObject = get(name)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
private fun JsonObject.list(name: String): List<JsonElement> = get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.toList() ?: emptyList()
private fun JsonElement.obj(): JsonObject = if (isJsonObject) asJsonObject else JsonObject()

private fun reply(status: Int, body: Any?, type: String = "application/json"): MockResponse = MockResponse()
    .setResponseCode(status).setHeader("Content-Type", "$type; charset=utf-8")
    .setBody(if (body is String && type != "application/json") body else gson.toJson(body))

private fun ok(body: Any?) = reply(200, body)
private fun refuse(status: Int, message: String) = reply(status, mapOf("code" to status, "message" to message))
private fun msg(code: Any, message: String, vararg more: Pair<String, Any?>) = ok(linkedMapOf("code" to code, "message" to message, *more))
private fun num(d: Double): String = if (d == Math.floor(d)) d.toLong().toString() else d.toString()
private fun id(s: String?): String = s?.trim()?.substringBefore(".") ?: ""
private fun date(s: String?): LocalDate? = s?.trim()?.let {
    listOf("yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy").firstNotNullOfOrNull { p ->
        try { LocalDate.parse(it, DateTimeFormatter.ofPattern(p)) } catch (e: Exception) { null }
    }
}

private object Routes : Dispatcher() {
    val st get() = StandInServer.state
    val data get() = st.data

    override fun dispatch(request: RecordedRequest): MockResponse = synchronized(st) {
        val r = Req(request)
        try {
            route(r)
        } catch (e: Exception) {
            e.printStackTrace()
            refuse(500, "Server error: ${e.message}")
        }
    }

    fun route(r: Req): MockResponse {
        val p = r.path
        return when {
            p.endsWith("/angular_meta_app.json") -> angularMeta()
            p.endsWith("/get_quick_search_list.json") -> ok(mapOf("recent_search" to (st.accountByToken(r.token)?.searches ?: emptyList<Any>())))
            p.endsWith("/destination_pairs.json") -> destinationPairs()
            p.endsWith("/cms_js_content.json") -> ok(data.services.map { it.origin }.distinct().mapNotNull { st.city(it) }.map { mapOf("id" to it.id.toString(), "name" to it.name) })
            p.endsWith("/api/deals.json") -> ok(mapOf("promotion_coupons" to data.coupons.promotion.map { promoJson(it) }))
            p.startsWith("/api/available_routes/") -> availableRoutes(r)
            p.startsWith("/api/service_details/") || p.startsWith("/api/bima_service_details/") -> serviceDetails(r)
            p.endsWith("/get_boarding_stages.json") -> boardingStages(r)
            p.endsWith("/cancellation_policies.json") -> ok(policies())
            p.endsWith("/deals_for_reservations.json") -> dealsForReservation(r)
            p.endsWith("/api2/login.json") -> login(r)
            p.endsWith("/signup.json") -> signup(r)
            p.endsWith("/validate_mobile_number.json") -> validateMobile(r)
            p.endsWith("/forgot_password.json") -> forgotPassword(r)
            p.endsWith("/reset_password_with_mobile_number.json") -> resetPassword(r)
            p.endsWith("/change_password.json") -> changePassword(r)
            p.endsWith("/confirm_login_with_otp.json") -> confirmLoginWithOtp(r)
            p.endsWith("/login_with_otp.json") -> loginWithOtp(r)
            p.endsWith("/fare_break_up.json") -> fareBreakup(r)
            p.endsWith("/book_e_ticket.json") -> bookETicket(r)
            p.endsWith("/book_roundtrip_ticket.json") -> bookRoundTrip(r)
            p.endsWith("/can_cancel.json") -> cancel(r, r.q("seat_number"), confirm = false)
            p.endsWith("/cancel_partial_e_ticket.json") -> cancel(r, r.q("seat_numbers"), confirm = true)
            p.endsWith("/cancel_e_ticket.json") -> cancel(r, null, confirm = true)
            p.endsWith("/my_bookings.json") -> myBookings(r)
            p.endsWith("/get_passenger_info") -> passengerInfo(r)
            p.endsWith("/ticket_details.json") -> ticketDetails(r)
            p.endsWith("/travellers_list.json") -> travellers(r)
            p.endsWith("/update_booking.json") -> updateBooking(r)
            p.endsWith("/validate_coupon_code.json") -> validateCoupon(r)
            p.endsWith("/resend_otp_for_coupon.json") -> resendCouponOtp(r)
            p.endsWith("/validate_otp_for_coupon.json") -> validateCouponOtp(r)
            p.endsWith("/feedback_message_from_app.json") -> writeFeedback(r)
            p.endsWith("/journey_based_feedback_queries.json") -> ok(data.feedbackQueries.mapIndexed { i, q -> mapOf((i + 1).toString() to q) })
            p.endsWith("/update_feedback_ratings.json") -> updateRating(r)
            p.endsWith("/qoute_previous_pnr_discount.json") -> previousPnr(r)
            p.endsWith("/customer_account_transactions.json") -> wallet(r, withTransactions = true)
            p.endsWith("/get_customer_balance.json") -> wallet(r, withTransactions = false)
            p.endsWith("/add_money_to_wallet.json") -> addMoney(r)
            p.endsWith("/confirm_e_phone_ticket.json") -> confirmPhoneBooking(r)
            p.endsWith("/open_e_ticket.json") -> prePostpone(r)
            p.endsWith("/about_us.json") -> ok(mapOf("about_us" to data.aboutUs))
            p.endsWith("/store_player_id.json") -> storeFcmKey(r)
            p.endsWith("/contactus.json") -> ok(data.contactUs.map {
                mapOf("city_name" to it.cityName, "branch_name" to it.branchName, "address" to it.address,
                    "contact_number" to it.phone, "email" to it.email)
            })
            p.startsWith("/payment/") -> gateway(r)
            p.endsWith(".png") -> MockResponse().setHeader("Content-Type", "image/png")
                .setBody(Buffer().write(st.file(p.substringAfterLast("/")).readBytes()))
            else -> refuse(404, "No such endpoint: $p")
        }
    }

    // ---- settings, cities, searches ----

    fun angularMeta(): MockResponse {
        val result = data.settings.deepCopy()
        result.addProperty("big_logo", st.baseUrl + data.settings.s("big_logo"))
        result.addProperty("server_date", LocalDate.now().format(YMD))
        result.addProperty("server_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm")))
        return ok(mapOf("code" to 200, "message" to "Success", "result" to listOf(result)))
    }

    fun destinationPairs() = ok(mapOf("code" to 200, "result" to data.services.map { it.origin to it.destination }.distinct()
        .map { (o, d) -> mapOf("origin" to cityJson(o), "destination" to cityJson(d)) }))

    fun cityJson(id: Int) = mapOf("id" to id.toString(), "name" to st.city(id)?.name)

    fun availableRoutes(r: Req): MockResponse {
        val parts = r.path.removePrefix("/api/available_routes/").removeSuffix(".json").split("/")
        val origin = id(parts.getOrNull(0)).toIntOrNull()
        val destination = id(parts.getOrNull(1)).toIntOrNull()
        val day = date(parts.getOrNull(2))
        if (origin == null || destination == null || day == null) return msg(422, "Choose the origin, destination and date")
        st.accountByToken(r.token)?.let { a ->
            a.searches.removeAll { it["origin_id"] == origin.toString() && it["dest_id"] == destination.toString() }
            a.searches.add(0, mapOf("origin_id" to origin.toString(), "dest_id" to destination.toString(),
                "origin_name" to (st.city(origin)?.name ?: ""), "dest_name" to (st.city(destination)?.name ?: ""),
                "search_time" to LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd MMM yyyy hh:mm a"))))
            while (a.searches.size > 5) a.searches.removeAt(5)
        }
        val result = st.services(origin, destination, day).map { s ->
            linkedMapOf("id" to s.id.toString(), "reservation_id" to st.resId(s, day).toString(), "origin" to st.city(s.origin)?.name,
                "destination" to st.city(s.destination)?.name, "dep_time" to s.depTime, "arr_time" to s.arrTime,
                "duration" to s.duration, "bus_type" to s.busType, "name" to "${s.name} ${s.number}",
                "fare" to num(st.seatMap(s).filter { it["type"] != "Gangway" }.minOf { it["fare"] as Double }),
                "available_seats" to st.availableSeats(s, day))
        }
        return ok(linkedMapOf("code" to 200, "message" to if (result.isEmpty()) "No buses on this route on ${day.format(YMD)}" else null,
            "result" to result))
    }

    // ---- a service: seats, stages, policies, deals ----

    fun stageJson(s: StageData, day: LocalDate) = linkedMapOf("id" to s.id, "city_id" to s.city, "type" to s.type,
        "name" to s.name, "landmark" to s.landmark, "time" to s.time, "latitude" to s.lat.toString(),
        "longitude" to s.lng.toString(), "is_next_day" to s.nextDay.toString(),
        "travel_date" to (if (s.nextDay) day.plusDays(1) else day).format(YMD))

    fun policies() = data.cancellationPolicies.map {
        mapOf("time_limit_from" to it.from.toString(), "time_limit_to" to it.to.toString(), "percent" to num(it.percent))
    }

    fun serviceDetails(r: Req): MockResponse {
        val resId = id(r.path.substringAfterLast("/").removeSuffix(".json")).toLongOrNull()
        val (s, day) = st.reservation(resId) ?: return ok(mapOf("message" to "This service is not available",
            "is_social_distancing_guaranteed" to false))
        val layout = data.layouts.getValue(s.layout)
        val taken = st.takenSeats(resId!!)
        val seats = st.seatMap(s).map { it + ("available" to (it["type"] != "Gangway" && it["number"] !in taken)) }
        return ok(linkedMapOf("origin" to st.city(s.origin)?.name, "destination" to st.city(s.destination)?.name,
            "duration" to s.duration, "is_social_distancing_guaranteed" to false,
            "stage_details" to s.stages.map { stageJson(it, day) }, "cancellation_policies" to policies(),
            "all_fare_details" to seats.filter { it["type"] != "Gangway" }.map { num(it["fare"] as Double) }.distinct(),
            "coach_details" to linkedMapOf("no_of_cols" to layout.cols, "no_of_rows" to layout.gridRows,
                "driver_position" to layout.driverPosition, "seat_details" to seats),
            "legend_details" to data.legend))
    }

    fun boardingStages(r: Req): MockResponse {
        val (s, day) = st.reservation(id(r.q("reservation_id")).toLongOrNull()) ?: return msg(404, "This service is not available")
        val city = id(r.q("city_id"))
        return ok(mapOf("code" to 200, "stage_details" to s.stages
            .filter { it.type == 0 && (city.isEmpty() || it.city.toString() == city) }.map { stageJson(it, day) }))
    }

    fun promoJson(c: PromoCouponData) = linkedMapOf("coupon_code" to c.code, "description" to c.description,
        "applicable_bookings" to c.applicableBookings, "is_round_trip" to true, "is_all_trip" to true,
        "exclude_wallet" to c.excludeWallet, "skip_dates" to emptyList<String>(),
        "routes" to data.services.joinToString(",") { it.id.toString() },
        "start_date" to LocalDate.now().minusDays(30).format(YMD), "end_date" to LocalDate.now().plusYears(1).format(YMD),
        "date_type" to "travel", "discount_applicable_on" to "website, mobile app")

    fun dealsForReservation(r: Req): MockResponse {
        val account = st.accountByToken(r.token)
        val found = (r.q("reservation_ids") ?: "").split(",").mapNotNull { st.reservation(id(it).toLongOrNull()) }
        if (found.isEmpty()) return ok(mapOf("message" to "No offers for this service"))
        val firstBooking = account == null || st.bookings.none { it.account == account && it.status == CONFIRMED }
        return ok(mapOf("res_id_details" to found.map { (s, day) ->
            mapOf("res_id" to st.resId(s, day), "details" to mapOf(
                "offer_coupon" to data.coupons.offer.map {
                    mapOf("coupon_code" to it.code, "description" to it.description, "is_round_trip" to it.roundTrip)
                },
                "promotion_coupons" to data.coupons.promotion
                    .filter { firstBooking || !it.applicableBookings.contains("1st booking") }.map { promoJson(it) },
                "smart_miles" to emptyList<Any>()))
        }))
    }

    // ---- accounts ----

    fun loginJson(a: Account, message: String) = ok(mapOf("code" to 200, "success" to true, "message" to message,
        "body" to mapOf("message" to message, "customer" to mapOf("authentication_token" to st.newToken(a),
            "first_name" to a.firstName, "last_name" to a.lastName, "email" to a.email, "mobile_number" to a.mobileNumber))))

    fun loginRefused(message: String) = ok(mapOf("code" to 401, "success" to false, "message" to message,
        "body" to mapOf("message" to message)))

    fun login(r: Req): MockResponse {
        val user = r.json.o("user")
        val a = st.accountByLogin(user.s("email"))
        return if (a != null && a.password == user.s("password")) loginJson(a, "Logged in successfully")
        else loginRefused("Invalid email or password")
    }

    fun signup(r: Req): MockResponse {
        val u = r.json.o("user")
        val email = u.s("email") ?: ""
        val mobile = u.s("mobile_number") ?: ""
        val password = u.s("password") ?: ""
        fun no(message: String) = ok(mapOf("code" to 422, "message" to message, "body" to mapOf("message" to message)))
        return when {
            listOf("first_name", "email", "mobile_number", "password").any { u.s(it).isNullOrEmpty() } -> no("Please fill in every field")
            st.accountByLogin(email) != null -> no("This e-mail is already registered")
            st.accountByLogin(mobile) != null -> no("This mobile number is already registered")
            password.length < 8 -> no("The password needs at least 8 characters")
            password != u.s("password_confirmation") -> no("The passwords do not match")
            else -> {
                st.accounts.add(Account(u.s("first_name")!!, u.s("last_name") ?: "", email, mobile, password,
                    u.s("dob") ?: "", u.s("gender") ?: "", 0.0, 0.0))
                ok(mapOf("code" to 200, "message" to "Signed up", "body" to mapOf("message" to "Your account has been created. Please log in.")))
            }
        }
    }

    fun validateMobile(r: Req): MockResponse {
        val registered = st.accountByLogin(r.q("mobile_number")) != null
        return msg(if (registered) 200 else 404, if (registered) "This mobile number is registered" else "This mobile number is not registered")
    }

    fun otpSent(otp: Otp, message: String) = ok(mapOf("code" to "200", "message" to message,
        "body" to mapOf("key" to otp.key, "message" to message)))

    fun forgotPassword(r: Req): MockResponse {
        val u = r.json.o("user")
        val login = u.s("email")?.takeIf { it.isNotEmpty() } ?: u.s("mobile_number")
        val a = st.accountByLogin(login) ?: return ok(mapOf("code" to "404",
            "message" to "No account with this e-mail or mobile number", "body" to mapOf("message" to "No account found")))
        return otpSent(st.issueOtp("reset", if (login!!.contains("@")) a.email else a.mobileNumber),
            if (login.contains("@")) "A mail has been sent to ${a.email}" else "OTP sent to ${a.mobileNumber}")
    }

    fun resetPassword(r: Req): MockResponse {
        val b = r.json
        val password = b.s("new_password") ?: ""
        fun no(message: String) = ok(mapOf("code" to "422", "message" to message))
        if (password.length < 8) return no("The password needs at least 8 characters")
        if (password != b.s("confirm_password")) return no("The passwords do not match")
        val otp = st.useOtp("reset", b.s("key"), b.s("new_otp"), b.s("mobile_number")) ?: return no("Invalid OTP")
        st.accountByLogin(otp.target)!!.password = password
        return ok(mapOf("code" to "200", "message" to "Password Changed", "body" to "Password Changed"))
    }

    fun changePassword(r: Req): MockResponse {
        val a = st.accountByToken(r.token) ?: return refuse(401, "Please log in again")
        val b = r.json
        val password = b.s("new_password") ?: ""
        fun no(message: String) = ok(mapOf("code" to 422, "message" to message, "body" to mapOf("message" to message)))
        return when {
            b.s("current_password") != a.password -> no("The current password is wrong")
            password.length < 8 -> no("The password needs at least 8 characters")
            password != b.s("confirm_password") -> no("The passwords do not match")
            else -> {
                a.password = password
                ok(mapOf("code" to 200, "message" to "Password changed", "body" to mapOf("message" to "Password changed")))
            }
        }
    }

    fun loginWithOtp(r: Req): MockResponse {
        val a = st.accountByLogin(r.q("mobile_number"))
        return if (a == null) ok(mapOf("code" to "404", "message" to "This mobile number is not registered"))
        else otpSent(st.issueOtp("login", a.mobileNumber), "OTP sent to ${a.mobileNumber}")
    }

    fun confirmLoginWithOtp(r: Req): MockResponse {
        val otp = st.useOtp("login", r.q("key"), r.q("new_otp"), r.q("mobile_number")) ?: return loginRefused("Invalid OTP")
        return loginJson(st.accountByLogin(otp.target)!!, "Logged in successfully")
    }

    // ---- fares, coupons and bookings ----

    class Quote(val fare: Double, val discount: Double, val tax: Double, val cash: Double, val pnr: Double) {
        val total get() = money(fare - discount + tax)
        val payable get() = money((total - cash - pnr).coerceAtLeast(0.0))
    }

    class Refused(message: String) : Exception(message)

    /** Fares of the chosen seats, checked free, on a reservation. */
    fun seatFares(resId: Long?, numbers: List<String>): List<Pair<String, Double>> {
        val (s, _) = st.reservation(resId) ?: throw Refused("This service is not available")
        if (numbers.isEmpty()) throw Refused("Please choose your seats")
        val taken = st.takenSeats(resId!!)
        numbers.firstOrNull { it in taken }?.let { throw Refused("Seat $it is already booked") }
        return numbers.map { it to (st.seatFare(s, it) ?: throw Refused("There is no seat $it on this bus")) }
    }

    /** The fare of [fare] with the offer, promotion, cash coupons and previous-PNR discount asked for. */
    fun quote(fare: Double, roundTrip: Boolean, account: Account?, offer: String?, promo: String?, cash: List<String>,
              previousPnr: String?, phone: String?, privilegeCard: String?): Quote {
        var discount = 0.0
        if (!offer.isNullOrEmpty()) {
            val c = data.coupons.offer.firstOrNull { it.code.equals(offer, true) } ?: throw Refused("Offer coupon $offer is not valid")
            if (roundTrip != c.roundTrip) throw Refused("Offer coupon $offer is not valid on a ${if (roundTrip) "round" else "one way"} trip")
            discount += c.amount ?: minOf(fare * (c.percent ?: 0.0) / 100, c.max ?: Double.MAX_VALUE)
        }
        if (!promo.isNullOrEmpty()) {
            val c = data.coupons.promotion.firstOrNull { it.code.equals(promo, true) } ?: throw Refused("Promotion coupon $promo is not valid")
            if (c.applicableBookings.contains("1st booking") && st.bookings.any { it.account != null && it.account == account && it.status == CONFIRMED })
                throw Refused("Promotion coupon $promo is only for your first booking")
            discount += fare * c.percent / 100
        }
        if (!privilegeCard.isNullOrEmpty()) throw Refused("Privilege card $privilegeCard is not valid")
        discount = money(discount.coerceAtMost(fare))
        var cashOff = 0.0
        for (code in cash) {
            val c = data.coupons.cash.firstOrNull { it.code.equals(code, true) } ?: throw Refused("Coupon $code is not valid")
            if (c.otp && c.code !in st.couponsConfirmed) throw Refused("Coupon $code needs its OTP")
            cashOff += c.amount
        }
        var pnrOff = 0.0
        if (!previousPnr.isNullOrEmpty()) {
            val b = st.booking(previousPnr)
            if (b == null || b.status != CONFIRMED || (!phone.isNullOrEmpty() && b.mobile != phone)) throw Refused("Previous PNR $previousPnr is not valid")
            pnrOff = data.coupons.previousPnrDiscount
        }
        return Quote(fare, discount, money((fare - discount) * st.taxPercent() / 100), cashOff, pnrOff)
    }

    fun fareBreakup(r: Req): MockResponse {
        val b = r.json
        val account = st.accountByToken(r.token)
        return try {
            val roundTrip = r.q("is_round_trip") == "true" && id(r.q("return_res_id")).isNotEmpty()
            var fare = seatFares(id(r.q("res_id")).toLongOrNull(), b.list("seat_numbers").map { it.asString }).sumOf { it.second }
            if (roundTrip) fare += seatFares(id(r.q("return_res_id")).toLongOrNull(), b.list("return_seat_numbers").map { it.asString }).sumOf { it.second }
            val pnr = b.o("previous_pnr_details")
            val q = quote(money(fare), roundTrip, account, b.s("offer_coupon"), b.o("promo_coupon").s("coupon_code"),
                b.list("coupon_details").mapNotNull { it.obj().s("coupon_code") }, pnr.s("previous_pnr"), pnr.s("phone_number"),
                b.s("priv_card_number"))
            val wallet = if (r.q("is_wallet") == "true") account?.wallet else null
            ok(linkedMapOf("code" to 200, "ticket_fare" to q.fare, "service_tax_amount" to q.tax, "offer_discount" to q.discount,
                "cash_coupon" to q.cash, "previous_pnr_discount" to q.pnr, "total_fare" to q.total, "payble_amount" to q.payable,
                "Net payable Phonebook" to q.payable, "wallet_balance" to wallet,
                "fare_break_up_hash" to linkedMapOf("Ticket fare" to q.fare, "Offer Discount" to q.discount,
                    "Service Tax Amount" to q.tax, "Total Fare" to q.total, "Cash Coupon" to q.cash,
                    "Previous Pnr Discount" to q.pnr, "Payble Amount" to q.payable)))
        } catch (e: Refused) {
            msg(422, e.message!!)
        }
    }

    /** Takes the seats of one leg; [payable] is what the leg costs. */
    fun newBooking(r: Req, resId: Long?, boardingId: String?, dropId: String?, seats: List<JsonObject>, payable: Double,
                   account: Account?, wallet: Boolean, phone: Boolean): Booking {
        val fares = seatFares(resId, seats.map { it.s("seat_number") ?: "" })
        val (s, day) = st.reservation(resId)!!
        val contact = r.json.o("contact_detail")
        val b = Booking(st.newPnr(), resId!!, s, day, st.stage(s, boardingId, 0)!!, st.stage(s, dropId, 1)!!,
            seats.mapIndexed { i, p -> BookedSeat(fares[i].first, p.s("name") ?: "", p.s("age") ?: "", p.s("sex") ?: "", fares[i].second) }.toMutableList(),
            seats.first().s("name") ?: contact.s("emergency_name") ?: "", contact.s("email") ?: account?.email ?: "",
            contact.s("mobile_number") ?: account?.mobileNumber ?: "", account, payable,
            if (phone) PHONE_BOOKED else if (wallet || payable == 0.0) CONFIRMED else PENDING, wallet && !phone, phone)
        st.bookings.add(b)
        return b
    }

    /** How a booking is paid: phone booking (pay later), wallet (debited now) or online (pending behind the gateway). */
    fun payment(r: Req, account: Account?, payable: Double, seatCount: Int): String? {
        val max = data.settings.get("maxseats_per_eticket")?.asInt ?: 10
        if (seatCount > max) throw Refused("At most $max seats per ticket")
        val wallet = r.q("is_wallet_booking") == "true" && r.q("is_e_phone_booking") != "true"
        if (wallet && account == null) throw Refused("Please log in to pay from your wallet")
        if (wallet && account!!.wallet < payable) return "Your wallet balance of ${num(account.wallet)} is less than ${num(payable)}. Add money or pay online."
        return null
    }

    fun bookETicket(r: Req): MockResponse {
        val b = r.json
        val account = st.accountByToken(r.token)
        val seats = b.list("seat_details").map { it.obj() }
        val phone = r.q("is_e_phone_booking") == "true"
        val wallet = r.q("is_wallet_booking") == "true" && !phone
        return try {
            val fare = seatFares(id(r.q("reservation_id")).toLongOrNull(), seats.map { it.s("seat_number") ?: "" }).sumOf { it.second }
            val q = quote(money(fare), false, account, b.list("offer_coupon_details").firstOrNull()?.obj()?.s("coupon_code"),
                b.o("promotion_coupon_details").s("coupon_code"), b.list("coupon_details").mapNotNull { it.obj().s("coupon_code") },
                b.o("previous_pnr_details").s("pnr_number"), null, b.o("privilege_card_details").s("card_number"))
            payment(r, account, q.payable, seats.size)?.let { return msg(443, it) }
            val booking = newBooking(r, id(r.q("reservation_id")).toLongOrNull(), r.q("boarding_at"), r.q("drop_off"),
                seats, q.payable, account, wallet, phone)
            if (wallet) st.addTransaction(account!!, "Booking", false, q.payable, "Ticket ${booking.pnr}")
            if (booking.status == PENDING) ok(gatewayForm(booking.pnr, q.payable, booking.email, booking.mobile, r.q("pay_gay_type"), "pnr_number"))
            else ok(ticketJson(booking))
        } catch (e: Refused) {
            msg(422, e.message!!)
        }
    }

    fun bookRoundTrip(r: Req): MockResponse {
        val b = r.json
        val account = st.accountByToken(r.token)
        val (back, out) = b.list("seat_details").map { it.obj() }.partition { it.s("is_round_trip_seat") == "true" }
        val phone = r.q("is_e_phone_booking") == "true"
        val wallet = r.q("is_wallet_booking") == "true" && !phone
        return try {
            val outFare = seatFares(id(r.q("reservation_id")).toLongOrNull(), out.map { it.s("seat_number") ?: "" }).sumOf { it.second }
            val backFare = seatFares(id(r.q("return_reservation_id")).toLongOrNull(), back.map { it.s("seat_number") ?: "" }).sumOf { it.second }
            val q = quote(money(outFare + backFare), true, account, b.list("offer_coupon_details").firstOrNull()?.obj()?.s("coupon_code"),
                b.o("promotion_coupon_details").s("coupon_code"), b.list("coupon_details").mapNotNull { it.obj().s("coupon_code") },
                b.o("previous_pnr_details").s("pnr_number"), null, null)
            payment(r, account, q.payable, maxOf(out.size, back.size))?.let { return ok(mapOf("code" to 443, "message" to it)) }
            val share = if (q.fare == 0.0) 0.0 else q.payable * outFare / (outFare + backFare)
            val onward = newBooking(r, id(r.q("reservation_id")).toLongOrNull(), r.q("boarding_at"), r.q("drop_off"), out,
                money(share), account, wallet, phone)
            val ret = newBooking(r, id(r.q("return_reservation_id")).toLongOrNull(), r.q("return_boarding_at"), null, back,
                money(q.payable - money(share)), account, wallet, phone)
            val number = "RT${onward.pnr}"
            onward.roundTripNumber = number; ret.roundTripNumber = number
            if (wallet) st.addTransaction(account!!, "Booking", false, q.payable, "Round trip $number")
            if (onward.status == PENDING) ok(gatewayForm(number, q.payable, onward.email, onward.mobile, r.q("pay_gay_type"), "Order_Id"))
            else ok(roundTripJson(number))
        } catch (e: Refused) {
            ok(mapOf("code" to 422, "message" to e.message))
        }
    }

    /** The form the app posts to the gateway: every key of this answer except pay_gay_url is a form field. */
    fun gatewayForm(order: String, amount: Double, email: String, mobile: String, payType: String?, orderKey: String) =
        linkedMapOf("pay_gay_url" to "${st.baseUrl}payment/gateway", orderKey to order, "amount" to num(amount),
            "email" to email, "mobile_number" to mobile, "pay_gay_type" to (payType ?: ""))

    fun passengers(b: Booking) = (b.seats.filter { !it.cancelled }.ifEmpty { b.seats })
        .map { mapOf("name" to it.name, "age" to it.age, "gender" to it.sex, "seat_number" to it.number) }

    fun ticketJson(b: Booking): LinkedHashMap<String, Any?> = linkedMapOf("ticket_number" to b.pnr,
        "ticket_status" to b.status, "wallet_booking" to b.paidFromWallet, "origin" to st.city(b.service.origin)?.name,
        "destination" to st.city(b.service.destination)?.name, "travel_date" to b.date.format(YMD),
        "reservation_id" to b.resId.toString(), "bus_type" to b.service.busType, "service_number" to b.service.number,
        "seat_numbers" to b.seats.filter { !it.cancelled }.joinToString(",") { it.number },
        "boarding_details" to mapOf("dep_time" to b.boarding.time, "address" to "${b.boarding.name}, ${b.boarding.landmark}"),
        "drop_off_details" to mapOf("arr_time" to b.dropping.time, "address" to b.dropping.name, "landmark" to b.dropping.landmark,
            "latitude" to b.dropping.lat.toString(), "longitude" to b.dropping.lng.toString()),
        "passenger_details" to passengers(b), "total_fare" to b.amount, "name" to b.name, "email" to b.email,
        "mobile_number" to b.mobile, "is_e_phone_booking" to b.phoneBooking)

    fun roundTripJson(number: String): Map<String, Any?> {
        val (onward, ret) = st.bookings.filter { it.roundTripNumber == number }
        return ticketJson(onward) + mapOf("ticket_number" to number, "round_trip_number" to number,
            "onward_journey" to ticketJson(onward), "return_journey" to ticketJson(ret))
    }

    fun ticketDetails(r: Req): MockResponse {
        val number = r.q("ticket_number")?.trim() ?: ""
        val legs = st.bookings.filter { it.pnr.equals(number, true) || it.roundTripNumber.equals(number, true) }
        val contact = r.q("email_or_phone_number")
        val day = r.q("journey_date")
        if (legs.isEmpty() || legs.any { it.status == PAYMENT_FAILED }) return msg(404, "No ticket with number $number")
        if (!contact.isNullOrEmpty() && legs.none { it.email.equals(contact, true) || it.mobile == contact })
            return msg(404, "The e-mail or phone number does not match ticket $number")
        if (!day.isNullOrEmpty() && legs.none { it.date == date(day) }) return msg(404, "Ticket $number is not for ${day}")
        return ok(if (legs.size > 1) roundTripJson(legs[0].roundTripNumber!!) else ticketJson(legs[0]))
    }

    fun myBookings(r: Req): MockResponse {
        val a = st.accountByToken(r.token) ?: return refuse(401, "Please log in again")
        val list = st.bookings.filter { it.account == a && it.status != PAYMENT_FAILED && (it.status != PENDING || it.phoneBooking) }.reversed()
        return ok(mapOf("code" to 200, "body" to mapOf("message" to if (list.isEmpty()) "You have no bookings yet" else null,
            "transactions" to list.map {
                mapOf("pnr_number" to it.pnr, "transaction_status" to it.status, "travel_date" to it.date.format(YMD),
                    "time" to it.boarding.time, "origin_name" to st.city(it.service.origin)?.name,
                    "destination_name" to st.city(it.service.destination)?.name, "landmark" to it.boarding.landmark,
                    "boarding_point" to it.boarding.name, "latitude" to it.boarding.lat.toString(),
                    "longitude" to it.boarding.lng.toString(), "is_e_phone_booking" to it.phoneBooking)
            })))
    }

    fun cancel(r: Req, seatList: String?, confirm: Boolean): MockResponse {
        val b = st.booking(r.q("ticket_number")) ?: return msg(404, "No ticket with number ${r.q("ticket_number")}")
        val contact = r.q("contact_details")
        if (!contact.isNullOrEmpty() && !b.email.equals(contact, true) && b.mobile != contact)
            return msg(404, "The e-mail or phone number does not match ticket ${b.pnr}")
        if (b.status !in setOf(CONFIRMED, PHONE_BOOKED)) return msg(422, "Ticket ${b.pnr} cannot be cancelled (${b.status})")
        if (st.hoursToDeparture(b) < 0) return msg(422, "The journey of ticket ${b.pnr} has begun")
        val asked = seatList?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }
        val seats = b.seats.filter { !it.cancelled && (asked.isNullOrEmpty() || it.number in asked) }
        if (seats.isEmpty() || (asked != null && seats.size != asked.size)) return msg(422, "Choose seats of ticket ${b.pnr} to cancel")
        val paid = if (b.status == PHONE_BOOKED) 0.0 else b.amount * seats.sumOf { it.fare } / b.seats.filter { !it.cancelled }.sumOf { it.fare }
        val charges = money(paid * st.refundPercentKept(b) / 100)
        val refund = money(paid - charges)
        if (!confirm) return msg(200, "Cancellation charges ${num(charges)}, refund ${num(refund)}",
            "cancellation_charges" to num(charges), "refund_amount" to num(refund))
        seats.forEach { it.cancelled = true }
        b.amount = money(b.amount - paid)
        if (b.seats.all { it.cancelled }) b.status = CANCELLED
        val account = b.account ?: st.accountByToken(r.token)
        val toWallet = account != null && (b.paidFromWallet || r.q("refund_type")?.contains("wallet", true) == true || r.token != null)
        if (toWallet && refund > 0) st.addTransaction(account!!, "Cancellation", true, refund, "Refund for ${b.pnr}")
        return msg(200, "Seats ${seats.joinToString(",") { it.number }} of ticket ${b.pnr} cancelled. Refund ${num(refund)}" +
            if (refund > 0) (if (toWallet) " credited to your wallet" else " goes back to your payment method") else "",
            "cancellation_charges" to num(charges), "refund_amount" to num(refund))
    }

    fun updateBooking(r: Req): MockResponse {
        val b = st.booking(r.q("pnr_number")) ?: return msg(404, "No ticket with number ${r.q("pnr_number")}")
        if (b.mobile != r.q("phone_number")) return msg(404, "The phone number does not match ticket ${b.pnr}")
        if (b.status !in setOf(CONFIRMED, PHONE_BOOKED)) return msg(422, "Ticket ${b.pnr} cannot be changed (${b.status})")
        val stage = b.service.stages.firstOrNull { it.type == 0 && it.id.toString() == id(r.q("boarding_at")) }
            ?: return msg(422, "Choose a boarding point of this service")
        b.boarding = stage
        return ok(mapOf("code" to 200, "message" to "Boarding point changed to ${stage.name}",
            "stage_details" to listOf(stageJson(stage, b.date))))
    }

    fun prePostpone(r: Req): MockResponse {
        val b = st.booking(r.q("ticket_number")) ?: return msg(404, "No ticket with number ${r.q("ticket_number")}")
        if (b.status != CONFIRMED) return msg(422, "Ticket ${b.pnr} cannot be changed (${b.status})")
        val type = r.q("pre_post_open_type")?.lowercase() ?: ""
        val days = when {
            type.contains("pre") -> -1L
            type.contains("post") -> 1L
            type.contains("open") -> 0L
            else -> return msg(422, "Choose prepone, postpone or open")
        }
        if (days == 0L) {
            b.status = "Open"
            return ok(ticketJson(b) + mapOf("code" to 200, "message" to "Ticket ${b.pnr} is now an open ticket"))
        }
        val day = b.date.plusDays(days)
        if (!st.runsOn(b.service, day)) return msg(422, "The bus does not run on ${day.format(YMD)}")
        val newRes = st.resId(b.service, day)
        val taken = st.takenSeats(newRes)
        b.seats.filter { !it.cancelled && it.number in taken }.takeIf { it.isNotEmpty() }?.let { busy ->
            return msg(422, "Seat ${busy.joinToString(",") { it.number }} is taken on ${day.format(YMD)}")
        }
        st.bookings.remove(b)
        val moved = Booking(b.pnr, newRes, b.service, day, b.boarding, b.dropping, b.seats, b.name, b.email, b.mobile,
            b.account, b.amount, b.status, b.paidFromWallet, b.phoneBooking)
        st.bookings.add(moved)
        return ok(ticketJson(moved) + mapOf("code" to 200, "message" to "Ticket ${b.pnr} moved to ${day.format(YMD)}"))
    }

    fun passengerInfo(r: Req): MockResponse {
        val v = r.q("search_value") ?: ""
        st.accountByLogin(v)?.let {
            return ok(mapOf("code" to 200, "name" to "${it.firstName} ${it.lastName}".trim(), "email" to it.email, "mobile_number" to it.mobileNumber))
        }
        val b = st.bookings.lastOrNull { it.mobile == v || it.email.equals(v, true) } ?: return msg(404, "No passenger found")
        return ok(mapOf("code" to 200, "name" to b.name, "email" to b.email, "mobile_number" to b.mobile))
    }

    fun travellers(r: Req): MockResponse {
        val a = st.accountByToken(r.token) ?: return refuse(401, "Please log in again")
        val query = r.q("query") ?: ""
        val known = a.travellers + st.bookings.filter { it.account == a }.flatMap { b -> b.seats.map { mapOf("name" to it.name, "age" to it.age, "sex" to it.sex) } }
        return ok(mapOf("code" to 200, "travellers" to known.distinctBy { it["name"]?.lowercase() }
            .filter { it["name"]?.contains(query, true) == true }))
    }

    fun validateCoupon(r: Req): MockResponse {
        val code = r.q("coupon_code") ?: ""
        val c = data.coupons.cash.firstOrNull { it.code.equals(code, true) } ?: return msg(404, "Coupon $code is not valid")
        if (!c.otp) return ok(mapOf("code" to 200, "message" to "Coupon applied",
            "result" to listOf(mapOf("code" to 200, "coupon_amount" to c.amount))))
        val mobile = st.accountByLogin(r.q("email_id"))?.mobileNumber ?: st.accounts.first().mobileNumber
        val otp = st.issueOtp("coupon", c.code)
        return ok(mapOf("code" to 200, "message" to "OTP sent to ${mobile.takeLast(4).padStart(mobile.length, 'X')}",
            "result" to listOf(mapOf("code" to 202, "coupon_amount" to c.amount, "key" to otp.key,
                "mobile" to mobile.takeLast(4).padStart(mobile.length, 'X')))))
    }

    fun resendCouponOtp(r: Req): MockResponse {
        val code = r.q("coupon_code") ?: ""
        val c = data.coupons.cash.firstOrNull { it.code.equals(code, true) && it.otp } ?: return ok(listOf(mapOf("code" to 404, "message" to "Coupon $code is not valid")))
        val old = st.otps.lastOrNull { it.purpose == "coupon" && it.target == c.code }
        old?.let { st.otps.remove(it) }
        val otp = Otp(old?.key ?: st.issueOtp("coupon", c.code).key, (100000..999999).random().toString(), "coupon", c.code)
        st.otps.removeAll { it.key == otp.key }
        st.otps.add(otp)
        println("StandInServer: OTP ${otp.code} for coupon to ${c.code} (key ${otp.key})")
        return ok(listOf(mapOf("code" to 200, "message" to "OTP sent again", "key" to otp.key)))
    }

    fun validateCouponOtp(r: Req): MockResponse {
        val otp = st.useOtp("coupon", r.q("key"), r.q("new_otp"), r.q("coupon_code"))
            ?: return ok(listOf(mapOf("code" to 422, "message" to "Invalid OTP")))
        st.couponsConfirmed.add(otp.target)
        val c = data.coupons.cash.first { it.code == otp.target }
        return ok(listOf(mapOf("code" to 200, "message" to "Coupon applied", "coupon_amount" to c.amount)))
    }

    fun previousPnr(r: Req): MockResponse {
        val pnr = r.q("previous_pnr_number") ?: ""
        val b = st.booking(pnr)
        if (b == null || b.status != CONFIRMED || (b.mobile != r.q("phone_number"))) return msg(404, "No booked ticket $pnr for this phone number")
        return ok(mapOf("code" to 200, "previous_pnr_number" to b.pnr, "pnr_discount_amount" to data.coupons.previousPnrDiscount))
    }

    // ---- wallet, gateway, phone bookings ----

    fun wallet(r: Req, withTransactions: Boolean): MockResponse {
        val a = st.accountByToken(r.token) ?: return refuse(401, "Please log in again")
        val body = linkedMapOf<String, Any?>("balance" to a.wallet, "promotonal_balance" to a.promotional)
        if (withTransactions) body["transaction_list"] = a.transactions
        return ok(mapOf("code" to 200, "message" to if (withTransactions && a.transactions.isEmpty()) "No transactions yet" else "Success", "body" to body))
    }

    fun addMoney(r: Req): MockResponse {
        val a = st.accountByToken(r.token) ?: return refuse(401, "Please log in again")
        val amount = r.q("amount")?.toDoubleOrNull()
        if (amount == null || amount <= 0) return msg(422, "Enter an amount to add")
        return ok(gatewayForm("WAL${System.currentTimeMillis() % 1000000}", amount, a.email, a.mobileNumber, r.q("pay_gay_type"), "order_id"))
    }

    fun confirmPhoneBooking(r: Req): MockResponse {
        val number = r.q("pnr_number")?.trim() ?: ""
        val legs = st.bookings.filter { it.pnr.equals(number, true) || it.roundTripNumber.equals(number, true) }
        if (legs.isEmpty()) return ok(mapOf("message" to "No ticket with number $number"))
        if (legs.any { it.status != PHONE_BOOKED }) return ok(mapOf("message" to "Ticket $number is not a phone booking waiting for payment"))
        val amount = money(legs.sumOf { it.amount })
        if (r.q("is_wallet_booking") == "true") {
            val a = st.accountByToken(r.token) ?: return ok(mapOf("message" to "Please log in to pay from your wallet"))
            if (a.wallet < amount) return ok(mapOf("message" to "Your wallet balance of ${num(a.wallet)} is less than ${num(amount)}"))
            st.addTransaction(a, "Booking", false, amount, "Ticket $number")
            legs.forEach { it.status = CONFIRMED; it.paidFromWallet = true }
            return ok(if (legs.size > 1) roundTripJson(legs[0].roundTripNumber!!) else ticketJson(legs[0]))
        }
        legs.forEach { it.status = PENDING }
        return ok(gatewayForm(number, amount, legs[0].email, legs[0].mobile, r.q("pay_gay_type"), "pnr_number"))
    }

    /** The billing service: its page never takes money; it leads to the failure address, which frees held seats. */
    fun gateway(r: Req): MockResponse {
        if (r.path.endsWith("/ticket_failure")) {
            st.bookings.filter { it.status == PENDING && (it.pnr == r.q("order_id") || it.roundTripNumber == r.q("order_id")) }
                .forEach { it.status = if (it.phoneBooking) PHONE_BOOKED else PAYMENT_FAILED }
            return reply(200, "<html><body><h3>Payment not made</h3><p>Order ${r.q("order_id") ?: ""}: unpaid.</p></body></html>", "text/html")
        }
        val order = r.form["pnr_number"] ?: r.form["Order_Id"] ?: r.form["order_id"] ?: ""
        val failure = "${st.baseUrl}payment/ticket_failure?status=1&order_id=$order"
        return reply(200, """<html><head><meta http-equiv="refresh" content="3;url=$failure"></head><body>
            <h3>Payment gateway (stand-in)</h3><p>This billing service takes no payments here. Order $order of
            ${r.form["amount"] ?: ""} stays unpaid.</p><a href="$failure">Continue</a></body></html>""", "text/html")
    }

    // ---- feedback, FCM ----

    fun writeFeedback(r: Req): MockResponse {
        val b = r.json
        if (b.s("message").isNullOrEmpty()) return msg(422, "Please write your feedback")
        st.feedback.add(mapOf("name" to b.s("name"), "email" to b.s("email"), "mobile_number" to b.s("mobile_number"),
            "feedback_type" to b.s("feedback_type"), "message" to b.s("message")))
        return msg(200, "Thank you for your feedback")
    }

    fun updateRating(r: Req): MockResponse {
        val b = st.booking(r.q("pnr_number")) ?: return msg(404, "No ticket with number ${r.q("pnr_number")}")
        b.rating = r.json
        return msg(200, "Thank you for rating your journey")
    }

    fun storeFcmKey(r: Req): MockResponse {
        val token = r.token
        val a = st.accountByToken(token)
        if (token != null && a == null) return refuse(401, "Please log in again")
        a?.fcmKey = r.q("fcm_key")
        return msg(200, "Saved")
    }
}
