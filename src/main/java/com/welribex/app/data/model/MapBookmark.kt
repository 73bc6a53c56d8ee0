package com.welribex.app.data.model

/**
 * Coordinates have no defaults; a null contactId leaves the bookmark unlinked.
 */
data class MapBookmark(
    val id: Long = 0,
    val latitude: Double,
    val longitude: Double,
    val label: String = "",
    val ownerName: String = "",
    val contactId: Long? = null,
    val createdAt: Long = System.currentTimeMillis()
)
