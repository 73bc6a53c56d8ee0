package com.welribex.app.data.model

/**
 * contactId, date, direction, gifts and address must always be passed explicitly.
 */
data class VisitHistory(
    val id: Long = 0,
    val contactId: Long,
    val date: Long,
    val isVisitedByMe: Boolean,
    val giftGiven: String,
    val giftReceived: String,
    val homeAddress: String,
    val cashAmount: Double = 0.0,
    val isIncome: Boolean = true,
    val createdAt: Long = System.currentTimeMillis()
)
