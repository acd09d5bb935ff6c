// Stand-in for the operator's booking server, which can't be had here: its data (read from stubs/server/data.json)
// and its in-memory state (accounts, OTPs, bookings, wallets), with the rules every answer is computed from.
package com.pelvemex.mba.tsoperator.stubs.server

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlin.math.round

class StageData(val id: Int = 0, val city: Int = 0, val type: Int = 0, val name: String = "", val landmark: String = "",
                val time: String = "", val nextDay: Boolean = false, val lat: Double = 0.0, val lng: Double = 0.0)

class ServiceData(val id: Int = 0, val number: String = "", val name: String = "", val busType: String = "",
                  val layout: String = "", val origin: Int = 0, val destination: Int = 0, val depTime: String = "",
                  val arrTime: String = "", val duration: String = "", val fare: Double = 0.0,
                  val windowFare: Double? = null, val upperFare: Double? = null, val days: List<Int>? = null,
                  val stages: List<StageData> = emptyList())

class LayoutData(val rows: Int = 0, val cols: Int = 0, val gangwayCol: Int = 0, val windowCols: List<Int> = emptyList(),
                 val berth: Boolean = false, val driverPosition: String = "right") {
    /** A berth spans two grid rows in the app: berths stand on odd rows, and each row below them is left empty. */
    val gridRows get() = if (berth) 2 * rows else rows
}

class PolicyData(val from: Int = 0, val to: Int = 0, val percent: Double = 0.0)
class CashCouponData(val code: String = "", val amount: Double = 0.0, val otp: Boolean = false)
class OfferCouponData(val code: String = "", val description: String = "", val percent: Double? = null,
                      val amount: Double? = null, val max: Double? = null, val roundTrip: Boolean = false)
class PromoCouponData(val code: String = "", val description: String = "", val applicableBookings: String = "",
                      val percent: Double = 0.0, val excludeWallet: Boolean = false)
class CouponsData(val cash: List<CashCouponData> = emptyList(), val offer: List<OfferCouponData> = emptyList(),
                  val promotion: List<PromoCouponData> = emptyList(), val previousPnrDiscount: Double = 0.0)
class CityData(val id: Int = 0, val name: String = "")
class ContactData(val cityName: String = "", val branchName: String = "", val address: String = "",
                  val phone: String = "", val email: String = "")
class AccountData(val firstName: String = "", val lastName: String = "", val email: String = "",
                  val mobileNumber: String = "", val password: String = "", val dob: String = "", val gender: String = "",
                  val walletBalance: Double = 0.0, val promotionalBalance: Double = 0.0,
                  val travellers: List<Map<String, String>> = emptyList())

class Data(val settings: JsonObject = JsonObject(), val cities: List<CityData> = emptyList(),
           val services: List<ServiceData> = emptyList(), val layouts: Map<String, LayoutData> = emptyMap(),
           val legend: Map<String, String> = emptyMap(), val cancellationPolicies: List<PolicyData> = emptyList(),
           val coupons: CouponsData = CouponsData(), val contactUs: List<ContactData> = emptyList(),
           val aboutUs: String = "", val feedbackQueries: List<String> = emptyList(),
           val accounts: List<AccountData> = emptyList())

class Account(var firstName: String, var lastName: String, var email: String, var mobileNumber: String,
              var password: String, var dob: String, var gender: String, var wallet: Double, var promotional: Double,
              val travellers: MutableList<Map<String, String>> = mutableListOf()) {
    val tokens = mutableSetOf<String>()
    val transactions = mutableListOf<Map<String, Any?>>()
    val searches = mutableListOf<Map<String, String>>()
    var fcmKey: String? = null
}

/** An OTP the server issued: [purpose] is "login", "reset" or "coupon"; [target] the mobile, e-mail or coupon code. */
class Otp(val key: String, val code: String, val purpose: String, val target: String)

/** One seat on a [Booking]. */
class BookedSeat(val number: String, val name: String, val age: String, val sex: String, val fare: Double) {
    var cancelled = false
}

class Booking(val pnr: String, val resId: Long, val service: ServiceData, val date: LocalDate, var boarding: StageData,
              val dropping: StageData, val seats: MutableList<BookedSeat>, val name: String, val email: String,
              val mobile: String, val account: Account?, var amount: Double, var status: String,
              var paidFromWallet: Boolean, val phoneBooking: Boolean) {
    var roundTripNumber: String? = null
    var rating: JsonObject? = null
    val bookedOn: LocalDateTime = LocalDateTime.now()
}

class ServerState {
    private val dataFile = dataFile()
    val data: Data = load(dataFile)
    val accounts = mutableListOf<Account>()
    val otps = mutableListOf<Otp>()
    val bookings = mutableListOf<Booking>()
    val feedback = mutableListOf<Map<String, Any?>>()
    /** Cash coupons whose OTP was confirmed, by coupon code. */
    val couponsConfirmed = mutableSetOf<String>()
    var baseUrl = ""
    private var pnrCounter = 0
    private var txCounter = 0

    init {
        reset()
    }

    /** A file beside data.json, such as the operator's logo. */
    fun file(name: String) = File(dataFile.parentFile, name)

    /** The last OTP issued (tests read it here, as a person reads the SMS). */
    val lastOtp: String? get() = otps.lastOrNull()?.code

    /** The last OTP issued for [target] (a mobile number, e-mail or coupon code). */
    fun otpFor(target: String): String? = otps.lastOrNull { it.target.equals(target, true) }?.code

    /** Back to the data file's state: its accounts, no bookings, no OTPs. */
    @Synchronized
    fun reset() {
        accounts.clear(); otps.clear(); bookings.clear(); feedback.clear(); couponsConfirmed.clear()
        data.accounts.forEach {
            accounts.add(Account(it.firstName, it.lastName, it.email, it.mobileNumber, it.password, it.dob, it.gender,
                it.walletBalance, it.promotionalBalance, it.travellers.toMutableList()))
        }
    }

    // ---- accounts and OTPs ----

    fun accountByLogin(login: String?): Account? = if (login.isNullOrBlank()) null else
        accounts.firstOrNull { it.email.equals(login.trim(), true) || it.mobileNumber == login.trim() }

    fun accountByToken(token: String?): Account? = if (token.isNullOrBlank()) null else
        accounts.firstOrNull { token in it.tokens }

    fun newToken(account: Account): String = UUID.randomUUID().toString().replace("-", "").also { account.tokens.add(it) }

    fun issueOtp(purpose: String, target: String): Otp {
        val otp = Otp(UUID.randomUUID().toString().take(8), (100000..999999).random().toString(), purpose, target)
        otps.add(otp)
        println("StandInServer: OTP ${otp.code} for $purpose to $target (key ${otp.key})")
        return otp
    }

    /** Checks and uses up an OTP: the right code for the key (or, without a key, for the target). */
    fun useOtp(purpose: String, key: String?, code: String?, target: String?): Otp? {
        val otp = otps.lastOrNull {
            it.purpose == purpose && (if (key.isNullOrEmpty()) it.target.equals(target ?: "", true) else it.key == key)
        } ?: return null
        if (otp.code != code?.trim()) return null
        otps.remove(otp)
        return otp
    }

    fun addTransaction(account: Account, type: String, credit: Boolean, amount: Double, description: String) {
        account.wallet = money(account.wallet + if (credit) amount else -amount)
        account.transactions.add(0, linkedMapOf(
            "transaction_number" to "TXN${100000 + ++txCounter}", "transaction_type" to type,
            "payment_transaction_type" to if (credit) "Credit" else "Debit",
            "transaction_date" to LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
            "amount" to amount, "balance_amount" to account.wallet, "description" to description))
    }

    // ---- services, seats and fares ----

    fun city(id: Int): CityData? = data.cities.firstOrNull { it.id == id }

    /** Reservation id of a service on a date: service id * 100000 + the date's epoch day. */
    fun resId(service: ServiceData, date: LocalDate): Long = service.id * 100000L + date.toEpochDay()

    fun reservation(resId: Long?): Pair<ServiceData, LocalDate>? {
        if (resId == null) return null
        val service = data.services.firstOrNull { it.id.toLong() == resId / 100000 } ?: return null
        val date = LocalDate.ofEpochDay(resId % 100000)
        return if (runsOn(service, date)) service to date else null
    }

    /** A service runs on its days, from today on, until it has left. */
    fun runsOn(service: ServiceData, date: LocalDate): Boolean =
        LocalDateTime.of(date, LocalTime.parse(service.depTime)).isAfter(LocalDateTime.now()) &&
            (service.days == null || date.dayOfWeek.value in service.days)

    fun services(origin: Int, destination: Int, date: LocalDate): List<ServiceData> =
        data.services.filter { it.origin == origin && it.destination == destination && runsOn(it, date) }

    /** Every cell of a service's coach, row by row (lower deck, then upper): seats, berths and gangway cells. */
    fun seatMap(service: ServiceData): List<Map<String, Any?>> {
        val layout = data.layouts[service.layout] ?: return emptyList()
        val cells = mutableListOf<Map<String, Any?>>()
        for (deck in if (layout.berth) listOf(1, 2) else listOf(1)) {
            var n = 0
            for (row in 1..layout.gridRows) for (col in 1..layout.cols) {
                val gangway = col == layout.gangwayCol || (layout.berth && row % 2 == 0)
                val window = col in layout.windowCols
                val number = if (gangway) "" else if (layout.berth) "${if (deck == 1) "L" else "U"}${++n}" else "${++n}"
                val type = when {
                    gangway -> "Gangway"
                    layout.berth -> if (deck == 1) "LB" else "UB"
                    window -> "Window Seat"
                    else -> "Seat"
                }
                val fare = when {
                    gangway -> 0.0
                    deck == 2 -> service.upperFare ?: service.fare
                    window && !layout.berth -> service.windowFare ?: service.fare
                    else -> service.fare
                }
                cells.add(linkedMapOf("number" to number, "type" to type, "fare" to fare, "row_id" to row,
                    "col_id" to col, "floor_type" to deck.toString(), "is_gangway" to gangway,
                    "is_ladies_seat" to false, "is_gents_seat" to false, "is_horizontal" to false,
                    "is_social_distancing" to false))
            }
        }
        return cells
    }

    fun seatFare(service: ServiceData, number: String): Double? =
        seatMap(service).firstOrNull { it["number"] == number && number.isNotEmpty() }?.get("fare") as Double?

    /** Seats held by bookings that stand (confirmed, phone-booked or waiting for payment). */
    fun takenSeats(resId: Long): Set<String> = bookings
        .filter { it.resId == resId && it.status in HOLDING }
        .flatMap { b -> b.seats.filter { !it.cancelled }.map { it.number } }.toSet()

    fun availableSeats(service: ServiceData, date: LocalDate): Int {
        val taken = takenSeats(resId(service, date))
        return seatMap(service).count { it["type"] != "Gangway" && it["number"] !in taken }
    }

    fun stage(service: ServiceData, id: String?, type: Int): StageData? =
        service.stages.firstOrNull { it.id.toString() == id?.substringBefore(".") && it.type == type }
            ?: service.stages.firstOrNull { it.type == type }

    fun taxPercent(): Double = data.settings.get("service_tax_percent")?.asDouble ?: 0.0

    /** Hours left before a booking's departure from its boarding point. */
    fun hoursToDeparture(b: Booking): Long =
        ChronoUnit.HOURS.between(LocalDateTime.now(), LocalDateTime.of(b.date, LocalTime.parse(b.boarding.time)))

    fun refundPercentKept(b: Booking): Double {
        val hours = hoursToDeparture(b).coerceAtLeast(0)
        return data.cancellationPolicies.firstOrNull { hours >= it.from && hours < it.to }?.percent ?: 100.0
    }

    // ---- bookings ----

    fun newPnr(): String = "TS${LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd"))}${1000 + ++pnrCounter}"

    fun booking(pnr: String?): Booking? = bookings.firstOrNull { it.pnr.equals(pnr?.trim(), true) }

    companion object {
        const val CONFIRMED = "Confirmed"
        const val PHONE_BOOKED = "Phone Booking"
        const val PENDING = "Pending Payment"
        const val CANCELLED = "Cancelled"
        const val PAYMENT_FAILED = "Payment Failed"
        val HOLDING = setOf(CONFIRMED, PHONE_BOOKED, PENDING)

        fun money(v: Double): Double = round(v * 100) / 100

        private fun dataFile(): File =
            listOf(System.getProperty("standin.data"), "stubs/server/data.json", "../stubs/server/data.json")
                .filterNotNull().map { File(it) }.firstOrNull { it.isFile }
                ?: error("stand-in server: stubs/server/data.json not found from ${File(".").absolutePath}")

        private fun load(file: File): Data =
            GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                .fromJson(file.readText(), Data::class.java)
    }
}
