package com.welribex.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welribex.app.R
import com.welribex.app.data.model.Contact
import com.welribex.app.ui.theme.CardWhite
import com.welribex.app.ui.theme.TextPrimary
import com.welribex.app.ui.theme.TextSecondary

/**
 * The contact's non-empty text fields as (label, value), in the order a card lists them.
 */
val Contact.displayFields: List<Pair<Int, String>>
    get() = listOf(
        R.string.relationship to relationship,
        R.string.gift_given to giftGiven,
        R.string.gift_received to giftReceived,
        R.string.home_address to homeAddress
    ).filter { it.second.isNotBlank() }

@Composable
fun ContactCard(contact: Contact, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CardWhite)
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                text = contact.name,
                color = TextPrimary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            contact.displayFields.forEach { (label, value) ->
                Text(
                    text = "${stringResource(label)}：$value",
                    color = TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
