/*
 * Holds one VIP sale offer's three amounts, day count, id, name and optional tag.
 */
package com.rentevio.app.model

import androidx.annotation.Keep

/**
 * Keeps this class and its members from being removed or renamed when the code is shrunk.
 */
@Keep
data class VipSaleInfo(
        var amount: Int,
        var normalAmount: Int,
        var payAmount: Int,
        var days: Int,
        var id: Int,
        var name: String,
        var tag: String?
)
