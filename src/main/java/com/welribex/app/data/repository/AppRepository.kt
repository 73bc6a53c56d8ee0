package com.welribex.app.data.repository

import com.welribex.app.data.database.BookmarkDao
import com.welribex.app.data.database.ContactDao
import com.welribex.app.data.database.VisitHistoryDao
import com.welribex.app.data.model.Contact
import com.welribex.app.data.model.MapBookmark
import com.welribex.app.data.model.VisitHistory
import kotlinx.coroutines.flow.Flow

class AppRepository(
    private val contactDao: ContactDao,
    private val bookmarkDao: BookmarkDao,
    private val visitHistoryDao: VisitHistoryDao
) {
    fun getRecentContacts(limit: Int): Flow<List<Contact>> = contactDao.getRecentContacts(limit)

    fun getAllContacts(): Flow<List<Contact>> = contactDao.getAllContacts()

    fun getAllBookmarks(): Flow<List<MapBookmark>> = bookmarkDao.getAllBookmarks()

    suspend fun insertBookmark(bookmark: MapBookmark): Long = bookmarkDao.insertBookmark(bookmark)

    fun getVisitHistory(contactId: Long): Flow<List<VisitHistory>> = visitHistoryDao.getVisitHistory(contactId)

    suspend fun getContactByName(name: String): Contact? = contactDao.getContactByName(name)

    suspend fun insertContact(contact: Contact): Long = contactDao.insertContact(contact)

    suspend fun updateContact(contact: Contact) = contactDao.updateContact(contact)

    suspend fun insertVisitHistory(history: VisitHistory): Long = visitHistoryDao.insertVisitHistory(history)

    suspend fun deleteContact(contact: Contact) = contactDao.deleteContact(contact)
}
