package com.welribex.app.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.welribex.app.data.model.MapBookmark
import kotlinx.coroutines.flow.Flow

@Dao
interface BookmarkDao {
    @Query("SELECT * FROM map_bookmarks")
    fun getAllBookmarks(): Flow<List<MapBookmark>>

    @Insert
    suspend fun insertBookmark(bookmark: MapBookmark): Long
}
