package com.welribex.app.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welribex.app.data.model.Contact
import com.welribex.app.data.model.MapBookmark
import com.welribex.app.data.model.VisitHistory

@Database(
    entities = [Contact::class, VisitHistory::class, MapBookmark::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun contactDao(): ContactDao
    abstract fun bookmarkDao(): BookmarkDao
    abstract fun visitHistoryDao(): VisitHistoryDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        // One database file in the app's storage, one instance per process
        fun getDatabase(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "welribex.db")
                    .build()
                    .also { INSTANCE = it }
            }
    }
}

class Converters {
    private val gson = Gson()

    @TypeConverter
    fun fromStringList(list: List<String>): String = gson.toJson(list)

    @TypeConverter
    fun toStringList(json: String): List<String> =
        gson.fromJson(json, object : TypeToken<List<String>>() {}.type) ?: emptyList()
}
