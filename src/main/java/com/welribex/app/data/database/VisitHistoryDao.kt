package com.welribex.app.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.welribex.app.data.model.VisitHistory
import kotlinx.coroutines.flow.Flow

@Dao
interface VisitHistoryDao {
    // Newest first, so of two visits on one date the later saved one leads
    @Query("SELECT * FROM visit_history WHERE contactId = :contactId ORDER BY date DESC, id DESC")
    fun getVisitHistory(contactId: Long): Flow<List<VisitHistory>>

    @Insert
    suspend fun insertVisitHistory(history: VisitHistory): Long
}
