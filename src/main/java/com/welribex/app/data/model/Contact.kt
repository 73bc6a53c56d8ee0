/*
 * Defines the Room row for the contacts table, holding a visit's direction, gifts given and
 * received, home address, optional coordinates, photo URIs and a cash amount with an income flag.
 */
package com.welribex.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With id left at 0, autoGenerate lets Room assign the key on insert, and each timestamp default
 * reads the clock anew whenever an instance is built without it.
 */
@Entity(tableName = "contacts")
data class Contact(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String = "",
    val relationship: String = "",
    val isVisitedByMe: Boolean = true,
    val date: Long = System.currentTimeMillis(),
    val giftGiven: String = "",
    val giftReceived: String = "",
    val homeAddress: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val photoUris: List<String> = emptyList(),
    val cashAmount: Double = 0.0,
    val isIncome: Boolean = true,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
