/*
 * Stores a labeled map point as a Room row, optionally linked to a contact through the nullable
 * contactId.
 */
package com.welribex.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "map_bookmarks")
data class MapBookmark(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val latitude: Double,
    val longitude: Double,
    val label: String = "",
    val ownerName: String = "",
    val contactId: Long? = null,
    val createdAt: Long = System.currentTimeMillis()
)
