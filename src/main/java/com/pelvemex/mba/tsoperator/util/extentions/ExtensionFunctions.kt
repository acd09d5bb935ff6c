/*
 * Each wrapper passes its first argument as the receiver of the extension with the same name and
 * adds no logic of its own.
 */
package com.pelvemex.mba.tsoperator.util.extentions

import android.content.Context
import android.view.View

/** Plain-parameter forms of the extensions in Extensions.kt. */

fun toast(ctx: Context, message: String) = ctx.toast(message)

fun noNetworkToast(ctx: Context) = ctx.noNetworkToast()

fun isNetworkAvailable(ctx: Context): Boolean = ctx.isNetworkAvailable()

fun gone(view: View) = view.gone()

fun visible(view: View) = view.visible()
