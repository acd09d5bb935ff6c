/*
 * Holds the booking in top-level private vars, one copy per process, reached only through the
 * setter and getter pairs below. Setters overwrite the whole value, with no merge. While a
 * schedule or stage is unset, its getter builds a new empty Result or Stage on each call, so
 * changes to that object are lost. Nothing here clears state, so values from an earlier booking
 * stay until a setter overwrites them.
 */
package com.pelvemex.mba.tsoperator.util.common

import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancellationPolicyModel
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.pojo.stage.Stage

/**
 * The booking in progress, handed from screen to screen in memory: the chosen schedule (AvailableRoutes), seats,
 * stages and policies (Coach), boarding and dropping points (Coach / BoardingDropping); "Return" = the return
 * journey of a round trip. Getters give an empty object when nothing was chosen yet.
 */

private var schedule: Result? = null
private var scheduleReturn: Result? = null
/**
 * Lists start empty, so the list getters never return null, even before any setter runs.
 */
private var selectedSeats: List<SeatDetail> = ArrayList()
private var selectedSeatsReturn: List<SeatDetail> = ArrayList()
private var boardingPoint: Stage? = null
private var droppingPoint: Stage? = null
private var boardingPointReturn: Stage? = null
private var droppingPointReturn: Stage? = null
private var stageDetails: List<StageDetail> = ArrayList()
private var boarding: List<StageDetail> = ArrayList()
private var dropping: List<StageDetail> = ArrayList()
private var cancellationPolicies: List<CancellationPolicyModel> = ArrayList()

/**
 * Stores the reference itself, so later changes to that Result show through getSchedule.
 */
fun setSchedule(result: Result) {
    schedule = result
}

/**
 * While unset this gives a new Result() on every call, so two calls never return the same object;
 * test its fields, not its identity.
 */
fun getSchedule(): Result = schedule ?: Result()

fun setScheduleReturn(result: Result) {
    scheduleReturn = result
}

fun getScheduleReturn(): Result = scheduleReturn ?: Result()

/** Copies: CoachActivity clears its own list when it resumes. */
fun setSelectedSeats(list: ArrayList<SeatDetail>) {
    selectedSeats = ArrayList(list)
}

/**
 * Returns the stored copy as a read-only List; it is still an ArrayList underneath.
 */
fun getSelectedSeats(): List<SeatDetail> = selectedSeats

fun setSelectedSeatsReturn(list: ArrayList<SeatDetail>) {
    // Copies the list as setSelectedSeats does, so clearing the caller's list later leaves the
    // return seats intact.
    selectedSeatsReturn = ArrayList(list)
}

fun getSelectedSeatsReturn(): List<SeatDetail> = selectedSeatsReturn

fun setBoardingPoint(stage: Stage) {
    boardingPoint = stage
}

fun getBoardingPoint(): Stage = boardingPoint ?: Stage()

fun setDroppingPoint(stage: Stage) {
    droppingPoint = stage
}

fun getDroppingPoint(): Stage = droppingPoint ?: Stage()

fun setBoardingPointReturn(stage: Stage) {
    boardingPointReturn = stage
}

fun getBoardingPointReturn(): Stage = boardingPointReturn ?: Stage()

fun setDroppingPointReturn(stage: Stage) {
    droppingPointReturn = stage
}

fun getDroppingPointReturn(): Stage = droppingPointReturn ?: Stage()

/**
 * Keeps the caller's list itself, unlike the seat setters, so later changes to that list show
 * through getStageDetails.
 */
fun setStageDetails(list: List<StageDetail>) {
    stageDetails = list
}

fun getStageDetails(): List<StageDetail> = stageDetails

/**
 * Stores the mutable list by reference, so a caller that edits it afterwards changes what
 * getBoarding returns.
 */
fun setBoarding(list: MutableList<StageDetail>) {
    boarding = list
}

fun getBoarding(): List<StageDetail> = boarding

/**
 * Like setBoarding, this keeps the caller's list itself rather than a copy.
 */
fun setDropping(list: MutableList<StageDetail>) {
    dropping = list
}

fun getDropping(): List<StageDetail> = dropping

/**
 * Stored by reference, so later changes to the caller's list show through getCancellationPolicies.
 */
fun setCancellationPolicies(list: List<CancellationPolicyModel>) {
    cancellationPolicies = list
}

fun getCancellationPolicies(): List<CancellationPolicyModel> = cancellationPolicies
