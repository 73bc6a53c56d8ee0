/*
 * Shows a scrollable list of contact cards under a top bar with a back navigation icon.
 * ContactsScreen builds a Scaffold whose LazyColumn takes its item content from contactsContent,
 * which sorts the contacts by name and renders each one as a ContactItem. A tap on a card passes
 * that Contact to onViewContact, and the navigation icon is wired to onBack.
 */
package com.welribex.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SmallTopAppBar
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welribex.app.R
import com.welribex.app.data.model.Contact
import com.welribex.app.ui.theme.CardWhite
import com.welribex.app.ui.theme.TextPrimary
import com.welribex.app.ui.theme.TextSecondary

@Composable
fun ContactsScreen(
    contacts: List<Contact>,
    onBack: () -> Unit,
    onViewContact: (Contact) -> Unit
) {
    // The padding supplied by Scaffold is applied to the list so that the first items sit below
    // the top bar instead of under it.
    Scaffold(
        topBar = {
            SmallTopAppBar(
                title = { Text(stringResource(R.string.home_contacts)) },
                navigationIcon = { backNavigationIcon(onBack) }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = contactsContent(contacts, onViewContact)
        )
    }
}

@Composable
fun ContactItem(contact: Contact, onClick: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = CardWhite)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(contact.name, color = TextPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // A blank relationship, whether empty or only whitespace, leaves the card showing just
            // the name.
            if (contact.relationship.isNotBlank()) {
                Text(contact.relationship, color = TextSecondary, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * Sorting happens inside the returned lambda, so it reruns whenever the list content is rebuilt.
 * sortedBy is stable, so contacts with equal names keep their input order. Each key is "c_" plus
 * the id, and LazyColumn requires keys to be unique, so contact ids must be distinct.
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
        // Each onClick lambda captures its own sorted contact, so a tap reports that card's
        // contact rather than a position in the list.
        ContactItem(
            contact = contact,
            onClick = { onContactClick(contact) }
        )
    }
}
