/*
 * Keeps a Room row of visit details linked to a contact by contactId, repeating the date,
 * direction, gift, address and cash fields that Contact also holds.
 */
package com.welribex.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "visit_history")
data class VisitHistory(
    @PrimaryKey(autoGenerate = true)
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
