package com.welribex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import com.welribex.app.data.model.Contact

/**
 * Rows are ordered by name, and keys come from contact ids, so each id must be unique within the
 * list.
 */
private fun contactsContent(
    contacts: List<Contact>,
    onContactClick: (Contact) -> Unit
): LazyListScope.() -> Unit = {
    val sorted = contacts.sortedBy { it.name }
    items(
        count = sorted.size,
        key = { index ->
            val contact = sorted[index]
            "c_${contact.id}"
        },
        contentType = { null }
    ) { index ->
        val contact = sorted[index]
        ContactItem(
            contact = contact,
            onClick = { onContactClick(contact) }
        )
    }
}
