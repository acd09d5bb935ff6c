/*
 * Declares the booking backend's HTTP endpoints as Retrofit methods: route search, service and
 * fare details, login and OTP, booking, cancellation, coupons, feedback, wallet and payment. A
 * Retrofit instance such as APIClient's turns each method into a Call whose relative path resolves
 * against its base URL, while the absolute paths in payment and getDirection bypass that base URL.
 * Arguments are Strings sent as path segments, query parameters or headers, or objects that Gson
 * turns into JSON bodies. Replies parse into the pojo models, raw Gson JsonObject or JsonArray, or
 * a String. Several endpoints come in pairs that differ only by auth_token or a few extra query
 * parameters.
 */
package com.pelvemex.mba.tsoperator.api

import com.pelvemex.mba.tsoperator.pojo.about_us.AboutUsModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.available_routes.AvailableRoutesModel
import com.pelvemex.mba.tsoperator.pojo.boarding.BoardingStageDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.BookETicketRequest
import com.pelvemex.mba.tsoperator.pojo.booking.BookingModel
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancelDataPojo
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancellationPolicyModel
import com.pelvemex.mba.tsoperator.pojo.change_password.ChangePasswordRequest
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUs
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.pelvemex.mba.tsoperator.pojo.deals.DealsModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair.DestinationPairModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair_single.SingleDestinationPair
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.GetTravellers
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.FareBreakupRequest
import com.pelvemex.mba.tsoperator.pojo.feedback.FeedbackModel
import com.pelvemex.mba.tsoperator.pojo.feedback.feedback_request.FeedbackRequest
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ResetPasswordModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request.ForgotPasswordRequest
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.passenger_info.PassengerInfoModel
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearchModel
import com.pelvemex.mba.tsoperator.pojo.resend_otp_coupon.ResendOtpCoupon
import com.pelvemex.mba.tsoperator.pojo.reset_password.reset_password_request.ResetPasswordRequest
import com.pelvemex.mba.tsoperator.pojo.round_trip.round_trip_request.RoundTripRequest
import com.pelvemex.mba.tsoperator.pojo.service_details.ServiceDetails
import com.pelvemex.mba.tsoperator.pojo.sign_up.SignUpModel
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.SignupRequest
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pojo.update_rating.UpdateFeedbackRating
import com.pelvemex.mba.tsoperator.pojo.validate_coupon.ValidateCouponModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp.ValidateCouponOtp
import com.pelvemex.mba.tsoperator.pojo.validate_mobile.ValidateMobileModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiInterface {

    /**
     * Retrofit URL-encodes the three values into the path segments, and the fixed query string in
     * the template, including the operator key and json format, goes out with every call.
     */
    @GET("api/available_routes/{sourceId}/{destinationId}/{journeyDate}.json?show_only_available_services=false&show_injourney_services=false&device_id=&operator_api_key=YOUR_OPERATOR_API_KEY&response_format=json")
    fun availableRoutes(
        @Path("sourceId") sourceId: String,
        @Path("destinationId") destinationId: String,
        @Path("journeyDate") journeyDate: String
    ): Call<AvailableRoutesModel>

    /**
     * Same request as availableRoutes plus auth_token, which Retrofit appends after the template's
     * fixed query parameters.
     */
    @GET("api/available_routes/{sourceId}/{destinationId}/{journeyDate}.json?show_only_available_services=false&show_injourney_services=false&device_id=&operator_api_key=YOUR_OPERATOR_API_KEY&response_format=json")
    fun availableRoutesWithToken(
        @Path("sourceId") sourceId: String,
        @Path("destinationId") destinationId: String,
        @Path("journeyDate") journeyDate: String,
        @Query("auth_token") tokenId: String
    ): Call<AvailableRoutesModel>

    /**
     * Unlike the route templates, which fix json, this endpoint takes the response format from the
     * caller, next to the device id and the bima flag.
     */
    @GET("api/destination_pairs.json")
    fun destinationPair(
        @Query("app_bima_enabled") app_bima_enabled: String,
        @Query("response_format") format: String,
        @Query("device_id") deviceId: String
    ): Call<DestinationPairModel>

    /**
     * The leading slash resolves from the host root rather than from any path inside the base URL;
     * with BASE_URL as shown, both forms reach the same place.
     */
    @GET("/api/deals.json")
    @Headers("Content-Type: application/json")
    fun deals(): Call<DealsModel>

    /**
     * Takes no arguments, and the reply is a bare JSON array read into a list.
     */
    @GET("api/contactus.json?device_id=")
    fun contactUs(): Call<List<ContactUs>>

    /**
     * Every filter, including is_android and the reservation ids, travels as one String query
     * parameter, so the caller writes each value in the form the server expects.
     */
    @GET("api/deals_for_reservations.json")
    @Headers("Content-Type: application/json")
    fun dealForReservation(
        @Query("reservation_ids") reservation_ids: String,
        @Query("coupon_type") coupon_type: String,
        @Query("device_id") device_id: String,
        @Query("auth_token") auth_token: String,
        @Query("is_android") is_android: String
    ): Call<DealForReservation>

    /**
     * resId fills the path and the other values go as query parameters; the is_round_trip flag is
     * a String, so the caller chooses its text.
     */
    @GET("api/service_details/{resId}.json")
    @Headers("Content-Type: application/json")
    fun serviceDetails(
        @Path("resId") resId: String,
        @Query("origin_id") origin_id: String,
        @Query("destination_id") destination_id: String,
        @Query("is_round_trip") is_round_trip: String,
        @Query("device_id") device_id: String,
        @Query("auth_token") auth_token: String
    ): Call<ServiceDetails>

    /**
     * Same path and parameters as serviceDetails, with boarding_at and drop_off added so the
     * chosen boarding and drop-off ids also reach the server.
     */
    @GET("api/service_details/{resId}.json")
    @Headers("Content-Type: application/json")
    fun serviceDetailsBPDP(
        @Path("resId") resId: String,
        @Query("origin_id") origin_id: String,
        @Query("destination_id") destination_id: String,
        @Query("is_round_trip") is_round_trip: String,
        @Query("device_id") device_id: String,
        @Query("auth_token") auth_token: String,
        @Query("boarding_at") boarding_at: String,
        @Query("drop_off") drop_off: String
    ): Call<ServiceDetails>

    /**
     * Takes the same parameters as serviceDetails and reads the same ServiceDetails model, but
     * calls the bima_service_details path.
     */
    @GET("api/bima_service_details/{resId}.json")
    @Headers("Content-Type: application/json")
    fun serviceDetailsBima(
        @Path("resId") resId: String,
        @Query("origin_id") originId: String,
        @Query("destination_id") destinationId: String,
        @Query("is_round_trip") isRoundTrip: String,
        @Query("device_id") deviceId: String,
        @Query("auth_token") authToken: String
    ): Call<ServiceDetails>

    /**
     * platform goes out as an HTTP header and Gson serializes LoginRequest into the JSON body;
     * changePassword and confirmLoginWithOtp also read their replies as LoginModel.
     */
    @POST("api2/login.json?device_id=")
    @Headers("Content-Type: application/json")
    fun login(
        @Header("platform") platform: String,
        @Body loginRequest: LoginRequest,
    ): Call<LoginModel>

    /**
     * reservation_id and city_id select the stages; updateTicketDetails reads its reply into the
     * same BoardingStageDetail model.
     */
    @GET("api/get_boarding_stages.json")
    @Headers("Content-Type: application/json")
    fun getBoardingPoints(
        @Query("reservation_id") reservationId: String,
        @Query("city_id") cityId: String
    ): Call<BoardingStageDetail>

    /**
     * The body is a ready-made okhttp RequestBody, so no Gson conversion takes place and the
     * caller supplies both its content and its media type; pnr and device id go in the query
     * string.
     */
    @POST("api/update_feedback_ratings.json")
    @Headers("Content-Type: application/json")
    fun updateFeedbackRating(
        @Query("pnr_number") pnr_number: String,
        @Query("device_id") device_id: String,
        @Body feedBackData: RequestBody
    ): Call<UpdateFeedbackRating>

    /**
     * Gson serializes SignupRequest into the JSON body.
     */
    @POST("api2/signup.json?device_id=")
    @Headers("Content-Type: application/json")
    fun signup(
        @Body signupRequest: SignupRequest
    ): Call<SignUpModel>

    @GET("api2/validate_mobile_number.json")
    @Headers("Content-Type: application/json")
    fun validateMobileNumber(
        @Query("mobile_number") mobile: String
    ): Call<ValidateMobileModel>

    @POST("api2/forgot_password.json?device_id=")
    @Headers("Content-Type: application/json")
    fun forgotPassword(
        @Body forgotPasswordRequest: ForgotPasswordRequest
    ): Call<ForgotPasswordModel>

    /**
     * The trailing question mark in the path adds no parameters, so all the request data travels
     * in the JSON body.
     */
    @POST("api2/reset_password_with_mobile_number.json?")
    @Headers("Content-Type: application/json")
    fun resetPassword(
        @Body resetPasswordRequest: ResetPasswordRequest
    ): Call<ResetPasswordModel>

    /**
     * The device id and auth token go as query parameters while the password data goes in the
     * body; the reply is read as LoginModel.
     */
    @POST("api2/change_password.json")
    @Headers("Content-Type: application/json")
    fun changePassword(
        @Query("device_id") device_id: String,
        @Query("auth_token") auth_token: String,
        @Body changePasswordRequest: ChangePasswordRequest
    ): Call<LoginModel>

    /**
     * platform is sent twice, once as a header and once as a query parameter, from two separate
     * arguments, so the two can differ if callers pass different values; the code itself travels
     * as new_otp, alongside key.
     */
    @POST("api2/confirm_login_with_otp.json")
    @Headers("Content-Type: application/json")
    fun confirmLoginWithOtp(
        @Header("platform") platform: String,
        @Query("mobile_number") mobile: String,
        @Query("device_id") deviceId: String,
        @Query("new_otp") otp: String,
        @Query("platform") platformParam: String,
        @Query("response_format") responseFormat: String,
        @Query("key") key: String
    ): Call<LoginModel>

    /**
     * A POST with no body: the mobile number and device id ride in the URL, and the reply reuses
     * ForgotPasswordModel.
     */
    @POST("api2/login_with_otp.json")
    @Headers("Content-Type: application/json")
    fun loginWithOtp(
        @Query("mobile_number") mobile: String,
        @Query("device_id") deviceId: String
    ): Call<ForgotPasswordModel>

    /**
     * Each flag here, such as is_round_trip, is_bima, is_wallet and is_e_phone_booking, is a
     * String query parameter written by the caller, and because none is nullable, return_res_id is
     * sent on every call, one-way or round trip; seat and route details also go in the
     * FareBreakupRequest body.
     */
    @POST("api2/fare_break_up.json")
    @Headers("Content-Type: application/json")
    fun fareBreakup(
        @Query("res_id") reservationId: String,
        @Query("origin") originId: String,
        @Query("destination") destination: String,
        @Query("boarding_at") boardingAtId: String,
        @Query("drop_off") dropOffId: String,
        @Query("no_of_seats") noOfSeats: String,
        @Query("native_app_type") nativeApp: String,
        @Query("is_mobile_app") isMobileApp: String,
        @Query("is_round_trip") isRoundTrip: String,
        @Query("is_bima") isBima: String,
        @Query("device_id") deviceId: String,
        @Query("return_res_id") returnResId: String,
        @Query("auth_token") auth_token: String,
        @Query("is_wallet") wallet: String,
        @Query("is_e_phone_booking") isEPhoneBooking: String,
        @Body fareBreakupRequest: FareBreakupRequest
    ): Call<FareBreakupModel>

    /**
     * Sends 17 query parameters next to the BookETicketRequest JSON body and returns a raw
     * JsonObject, so the caller reads the booking reply's fields itself.
     */
    @POST("api/book_e_ticket.json")
    @Headers("Content-Type: application/json")
    fun bookETicket(
        @Query("reservation_id") reservationId: String,
        @Query("origin_id") originId: String,
        @Query("destination_id") destinationId: String,
        @Query("boarding_at") boardingAtId: String,
        @Query("drop_off") dropOffId: String,
        @Query("is_whatsapp_update") whatsappUpdate: String,
        @Query("no_of_seats") noOfSeats: String,
        @Query("referral_code") referralCode: String,
        @Query("pay_gay_type") pay_gay_type: String,
        @Query("native_app_type") nativeAppType: String,
        @Query("is_e_phone_booking") is_e_phone_booking: String,
        @Query("is_wallet_booking") is_wallet_booking: String,
        @Query("is_bima_ticket") is_bima_ticket: String,
        @Query("device_id") deviceId: String,
        @Query("auth_token") auth_token: String,
        @Query("is_wallet_promotional") is_wallet_promotional: String,
        @Query("wake_up_call_applicable") wake_up_call_applicable: String,
        @Body bookETicketRequest: BookETicketRequest
    ): Call<JsonObject>

    /**
     * Takes bookETicket's parameters plus return_reservation_id, return_boarding_at and
     * no_of_seats_r for the second leg, with a RoundTripRequest body, and also returns a raw
     * JsonObject.
     */
    @POST("api/book_roundtrip_ticket.json")
    @Headers("Content-Type: application/json")
    fun roundTripTicket(
        @Query("reservation_id") reservationId: String,
        @Query("origin_id") originId: String,
        @Query("destination_id") destinationId: String,
        @Query("boarding_at") boardingAtId: String,
        @Query("drop_off") dropOffId: String,
        @Query("is_whatsapp_update") isWhatsappUpdate: String,
        @Query("no_of_seats") noOfSeats: String,
        @Query("referral_code") referralCode: String,
        @Query("pay_gay_type") pay_gay_type: String,
        @Query("return_reservation_id") return_reservation_id: String,
        @Query("return_boarding_at") return_boarding_at: String,
        @Query("no_of_seats_r") noOfSeatsReturn: String,
        @Query("native_app_type") nativeAppType: String,
        @Query("is_e_phone_booking") is_e_phone_booking: String,
        @Query("is_wallet_booking") is_wallet_booking: String,
        @Query("device_id") deviceId: String,
        @Query("is_bima_ticket") is_bima_ticket: String,
        @Query("auth_token") auth_token: String,
        @Query("is_wallet_promotional") is_wallet_promotional: String,
        @Query("wake_up_call_applicable") wake_up_call_applicable: String,
        @Body roundtripRequest: RoundTripRequest
    ): Call<JsonObject>

    /**
     * A POST with no body: ticket and seat numbers go in the query string, and the reply uses
     * CancelDataPojo, like the cancellation calls below.
     */
    @POST("api2/can_cancel.json")
    @Headers("Content-Type: application/json")
    fun getCancellationChargesDetails(
        @Query("ticket_number") ticketNumber: String,
        @Query("seat_number") seat_number: String
    ): Call<CancelDataPojo>

    /**
     * auth_token is sent both as a header and as a query parameter from two arguments, and limit
     * and offset are fixed at 50 and 0 in the path, so no call can ask for a later page.
     */
    @GET("/api2/my_bookings.json?limit=50&offset=0")
    @Headers("Content-Type: application/json")
    fun getBooking(
        @Header("auth_token") auth_token: String,
        @Query("auth_token") auth_token1: String

    ): Call<BookingModel>

    /**
     * search_value is the only parameter, and the reply is read as PassengerInfoModel.
     */
    @GET("/api2/get_passenger_info")
    @Headers("Content-Type: application/json")
    fun getPassengerInfo(
        @Query("search_value") searchValue: String
    ): Call<PassengerInfoModel>

    /**
     * Three methods call ticket_details.json: this one with only ticket_number, ticketDetails
     * adding the contact value and journey date, and checkPrePostPoneTicket adding device_id; all
     * three read TicketDetailsModel.
     */
    @GET("api/ticket_details.json")
    @Headers("Content-Type: application/json")
    fun getTicketDetails(
        @Query("ticket_number") ticketNumber: String
    ): Call<TicketDetailsModel>

    @GET("api/ticket_details.json")
    @Headers("Content-Type: application/json")
    fun ticketDetails(
        @Query("ticket_number") ticketNumber: String,
        @Query("email_or_phone_number") emailorPhonenumber: String,
        @Query("journey_date") journeyDate: String
    ): Call<TicketDetailsModel>

    /**
     * A POST with no body; the search text, device id and token all travel in the URL.
     */
    @POST("api/travellers_list.json")
    @Headers("Content-Type: application/json")
    fun getTravellers(
        @Query("query") query: String,
        @Query("device_id") deviceId: String,
        @Query("auth_token") auth_token: String
    ): Call<GetTravellers>

    @GET("api/cancellation_policies.json")
    fun cancellationPolicy(): Call<List<CancellationPolicyModel>>

    /**
     * The template fixes the device, Android and json flags, auth_token is appended as a query
     * parameter, and platform goes as a header.
     */
    @GET("api/angular_meta_app.json?device_id=&is_android=true&response_format=json")
    fun getAngularMeta(@Header("platform") platform: String, @Query("auth_token") token: String): Call<AngularMetaModel>

    /**
     * A GET that carries pnr, phone number, country code and boarding_at as query parameters, with
     * the reply read as BoardingStageDetail.
     */
    @GET("api/update_booking.json?")
    @Headers("Content-Type: application/json")
    fun updateTicketDetails(
        @Query("pnr_number") pnr_number: String,
        @Query("phone_number") phone_number: String,
        @Query("boarding_at") boarding_at: String,
        @Query("country_code") country_code: String
    ): Call<BoardingStageDetail>

    /**
     * Partial cancellation sends the chosen seats as a single seat_numbers String; the wallet
     * variant below adds auth_token.
     */
    @GET("api/cancel_partial_e_ticket.json")
    @Headers("Content-Type: application/json")
    fun cancelTicketPartially(
        @Query("ticket_number") ticket_number: String,
        @Query("contact_details") contact_details: String,
        @Query("travel_date") travel_date: String,
        @Query("refund_type") refund_type : String,
        @Query("seat_numbers") seat_numbers : String
    ): Call<CancelDataPojo>

    /**
     * Same request as cancelTicketPartially plus auth_token; Retrofit adds query parameters in
     * declaration order, so auth_token appears before seat_numbers in the URL.
     */
    @GET("api/cancel_partial_e_ticket.json")
    @Headers("Content-Type: application/json")
    fun cancelTicketPartiallyWallet(
        @Query("ticket_number") ticket_number: String,
        @Query("contact_details") contact_details: String,
        @Query("travel_date") travel_date: String,
        @Query("refund_type") refund_type : String,
        @Query("auth_token") auth_token:String,
        @Query("seat_numbers") seat_numbers : String
    ): Call<CancelDataPojo>

    /**
     * Whole-ticket cancellation on cancel_e_ticket.json has no seat list, and like every
     * cancellation call here it reads CancelDataPojo.
     */
    @GET("api/cancel_e_ticket.json")
    @Headers("Content-Type: application/json")
    fun confirmCancellationTicket(
        @Query("ticket_number") ticket_number: String,
        @Query("contact_details") contact_details: String,
        @Query("travel_date") travel_date: String,
        @Query("refund_type") refund_type : String
    ): Call<CancelDataPojo>

    /**
     * Adds auth_token to confirmCancellationTicket's parameters for the wallet case.
     */
    @GET("api/cancel_e_ticket.json")
    @Headers("Content-Type: application/json")
    fun confirmCancellationTicketForWallet(
        @Query("ticket_number") ticket_number: String,
        @Query("contact_details") contact_details: String,
        @Query("travel_date") travel_date: String,
        @Query("refund_type") refund_type : String,
        @Query("auth_token") token : String,
    ): Call<CancelDataPojo>

    /**
     * The response format comes from the caller, next to the coupon code and email.
     */
    @GET("api/validate_coupon_code.json")
    @Headers("Content-Type: application/json")
    fun validateCoupon(
        @Query("coupon_code") couponCode: String,
        @Query("email_id") email: String,
        @Query("response_format") response_format: String
    ): Call<ValidateCouponModel>

    /**
     * The reply is a JSON array read into a list, as is validateCouponOtp's.
     */
    @GET("api/resend_otp_for_coupon.json")
    @Headers("Content-Type: application/json")
    fun resendOtpForCoupon(
        @Query("coupon_code") couponCode: String,
        @Query("email_id") email: String,
        @Query("device_id") device_id: String
    ): Call<List<ResendOtpCoupon>>

    /**
     * The OTP goes as new_otp together with key, the same parameter names confirmLoginWithOtp
     * uses.
     */
    @GET("api/validate_otp_for_coupon.json")
    @Headers("Content-Type: application/json")
    fun validateCouponOtp(
        @Query("coupon_code") couponCode: String,
        @Query("new_otp") otp: String,
        @Query("key") key: String,
        @Query("device_id") deviceId: String
    ): Call<List<ValidateCouponOtp>>

    /**
     * Gson serializes FeedbackRequest into the JSON body.
     */
    @POST("api/feedback_message_from_app.json")
    @Headers("Content-Type: application/json")
    fun writeFeedback(
        @Body feedbackRequest: FeedbackRequest
    ): Call<FeedbackModel>

    /**
     * Returns a raw JsonArray, so the caller reads the query entries directly.
     */
    @Headers("Content-Type: application/json")
    @GET("api/journey_based_feedback_queries.json")
    fun feedbackQueries(): Call<JsonArray>

    /**
     * The auth argument goes out as api_key rather than auth_token; the reservation, seats and
     * phone go as query parameters, and the reply stays an unparsed JsonObject.
     */
    @Headers("Content-Type: application/json")
    @GET("api/qoute_previous_pnr_discount.json")
    fun getPreviousPnr(
        @Query("api_key") auth: String,
        @Query("previous_pnr_number") previous_pnr_number: String,
        @Query("reservation_id") reservation_id: String,
        @Query("seat_numbers") seat_numbers: String,
        @Query("phone_number") phone_number: String
    ): Call<JsonObject>

    /**
     * Both wallet reads take only the auth token and share the Wallet model with
     * getCustomerBalance.
     */
    @Headers("Content-Type: application/json")
    @GET("api2/customer_account_transactions.json")
    fun getAllTransactions(
        @Query("auth_token") authenticationToken: String,
    ): Call<Wallet>

    @Headers("Content-Type: application/json")
    @GET("api2/get_customer_balance.json")
    fun getCustomerBalance(
        @Query("auth_token") authenticationToken: String,
    ): Call<Wallet>

    @FormUrlEncoded
    @POST
    fun payment(@Url url: String?, @FieldMap fields: Map<String, String>): Call<String>

    /**
     * The absolute URL makes Retrofit ignore the base URL and call the directions service on its
     * own host, with origin, destination and key as query parameters.
     */
    @Headers("Content-Type: application/json")
    @GET("https://maps.googleapis.com/maps/api/directions/json")
    fun getDirection(
        @Query("origin") loc: String,
        @Query("destination") destination: String,
        @Query("key") key: String
    ): Call<JsonObject>

    @GET("api2/get_quick_search_list.json?auth_token")
    @Headers("Content-Type: application/json")
    fun getRecentSearch(@Query("auth_token") authToken:String): Call<RecentSearchModel>

    /**
     * A GET that carries the amount and payment type as query parameters and returns a raw
     * JsonObject.
     */
    @GET("api2/add_money_to_wallet.json")
    @Headers("Content-Type: application/json")
    fun addMoney(
        @Query("auth_token") authenticationToken: String,
        @Query("amount") amount: String,
        @Query("pay_gay_type") paymentType: String
    ): Call<JsonObject>

    /**
     * Confirms by pnr_number with the wallet flag, token, app type and payment type as query
     * parameters; the result is a raw JsonObject.
     */
    @GET("api/confirm_e_phone_ticket.json?")
    @Headers("Content-Type: application/json")
    fun confirmPhoneBooking(
        @Query("pnr_number") pnr_number: String,
        @Query("is_wallet_booking") isWalletBooking: String,
        @Query("auth_token") auth_token: String,
        @Query("native_app_type") nativeAppType: String,
        @Query("pay_gay_type") payGayType: String
        ): Call<JsonObject>


    /**
     * Sends the ticket number and pre_post_open_type to open_e_ticket.json and reads the reply as
     * TicketDetailsModel, the same model the ticket_details calls use.
     */
    @GET("api/open_e_ticket.json")
    @Headers("Content-Type: application/json")
    fun updatePrePostType(
        @Query("ticket_number") ticketNumber: String,
        @Query("pre_post_open_type") preposttype: String,
        @Query("device_id") deviceId: String
        ): Call<TicketDetailsModel>

    @GET("api/ticket_details.json")
    @Headers("Content-Type: application/json")
    fun checkPrePostPoneTicket(
        @Query("ticket_number") ticketNumber: String,
        @Query("device_id") deviceId: String
        ): Call<TicketDetailsModel>

    @GET("api/about_us.json")
    fun aboutUs(): Call<AboutUsModel>

    /**
     * The FCM token goes as fcm_key next to auth_token, and the reply is read with CancelDataPojo.
     */
    @POST(" api2/store_player_id.json?")
    @Headers("Content-Type: application/json")
    fun sendFCMToken(
        @Query("fcm_key") fcm: String,
        @Query("auth_token") auth_token: String
    ): Call<CancelDataPojo>

    /**
     * Uses the w/ path prefix instead of api/ or api2/ and reads a JSON array into a list.
     */
    @GET("w/cms_js_content.json")
    @Headers("Content-Type: application/json")
    fun singleDestinationPair(): Call<List<SingleDestinationPair>>

}
