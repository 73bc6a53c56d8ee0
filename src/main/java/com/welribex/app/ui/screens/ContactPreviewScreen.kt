/*
 * Shows one contact read-only: a photo header, labelled rows, a month-by-month visit picker, a
 * photo strip and a bottom bar for cancel, delete and edit. The visit history is sorted newest
 * first and grouped by month and day. Picking a day changes which visit the date, direction, gift,
 * address and cash rows show. With no visit selected, those rows fall back to the contact's own
 * fields. Delete only calls onDelete after a confirmation dialog, and tapping a thumbnail opens a
 * full image preview. Every labelled value is drawn by PreviewRow.
 */
package com.welribex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.welribex.app.R
import com.welribex.app.data.model.Contact
import com.welribex.app.data.model.VisitHistory
import com.welribex.app.ui.components.ImagePreviewDialog
import com.welribex.app.ui.components.MonthWithDays
import com.welribex.app.ui.theme.BorderLight
import com.welribex.app.ui.theme.CardWhite
import com.welribex.app.ui.theme.CoralPink
import com.welribex.app.ui.theme.DarkBackground
import com.welribex.app.ui.theme.DarkSurface
import com.welribex.app.ui.theme.TextOnDark
import com.welribex.app.ui.theme.TextPrimary
import com.welribex.app.ui.theme.TextSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun ContactPreviewScreen(
    contact: Contact?,
    history: List<VisitHistory>,
    onBack: () -> Unit,
    onDelete: (Contact) -> Unit,
    onEdit: () -> Unit
) {
    if (contact == null) {
        // LaunchedEffect(Unit) calls onBack once when this branch enters composition, not on every
        // recomposition. The early return means no other state is remembered while the contact is
        // null.
        LaunchedEffect(Unit) { onBack() }
        return
    }

    // The formatters are remembered so each is built once per composition. The "M" and "d"
    // patterns give unpadded numbers: a timestamp on the seventh day of the third month formats as
    // "3" and "7".
    val dateFormat = remember { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }
    val monthFormat = remember { SimpleDateFormat("M", Locale.getDefault()) }
    val dayFormat = remember { SimpleDateFormat("d", Locale.getDefault()) }

    // The newest visit comes first, so latestHistory is the most recent visit, or null when
    // history is empty.
    val sortedHistory = remember(history) { history.sortedByDescending { it.date } }
    val latestHistory = remember(sortedHistory) { sortedHistory.firstOrNull() }

    /* map (month, day) -> VisitHistory */
    val historyByMonthDay = remember(history) {
        // The key leaves out the year, so visits on the same month and day of different years
        // share a key. associateBy keeps the one that comes later in history.
        history.associateBy {
            monthFormat.format(Date(it.date)) to dayFormat.format(Date(it.date))
        }
    }

    /* months -> unique days */
    val monthDayMap = remember(history) {
        // Days are made distinct and sorted by number, so "12" and "3" become "3", "12" rather
        // than the string order "12", "3". Months are ordered the same way, so "10" follows "9".
        // Any value that does not parse sorts as 0.
        history
            .groupBy { monthFormat.format(Date(it.date)) }
            .mapValues { (_, items) ->
                items
                    .map { dayFormat.format(Date(it.date)) }
                    .distinct()
                    .sortedBy { it.toIntOrNull() ?: 0 }
            }
            .toSortedMap(compareBy { it.toIntOrNull() ?: 0 })
    }

    // Reset to the latest visit whenever history changes, e.g. after an edit adds a visit.
    var selectedHistory by remember(latestHistory) { mutableStateOf(latestHistory) }
    // This flag controls whether the delete confirmation dialog is shown. It is set by the Delete
    // button and cleared by either dialog button or by dismissing the dialog.
    var showDeleteConfirm by remember { mutableStateOf(false) }
    // This holds the URI of the thumbnail being previewed in full; null means no preview dialog.
    var previewImageUri by remember { mutableStateOf<String?>(null) }

    // Each display value comes from the selected visit. If the selected visit or that field is
    // null, it falls back to the contact's own value, so the rows still show the contact's data
    // when no visit matches.
    val displayDate = selectedHistory?.date ?: contact.date
    val displayVisitedByMe = selectedHistory?.isVisitedByMe ?: contact.isVisitedByMe
    val displayGiftGiven = selectedHistory?.giftGiven ?: contact.giftGiven
    val displayGiftReceived = selectedHistory?.giftReceived ?: contact.giftReceived
    val displayAddress = selectedHistory?.homeAddress ?: contact.homeAddress
    val displayCashAmount = selectedHistory?.cashAmount ?: contact.cashAmount
    val displayIsIncome = selectedHistory?.isIncome ?: contact.isIncome
    // No photos selects the placeholder header.
    val photoUris = contact.photoUris

    Box(modifier = Modifier.fillMaxSize()) {

        Column(modifier = Modifier.fillMaxSize()) {

            // The header is a fixed 200dp tall. The first photo is drawn at 0.6 alpha over
            // DarkBackground to darken it; with no photos, a person icon on DarkSurface is shown
            // instead.
            Box(Modifier
                .fillMaxWidth()
                .height(200.dp)
                .background(DarkBackground)) {

                if (photoUris.isNotEmpty()) {
                    AsyncImage(
                        model = photoUris.first(),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                        alpha = 0.6f
                    )
                } else {
                    Box(Modifier.fillMaxSize().background(DarkSurface), contentAlignment = Alignment.Center) {
                        Icon(Icons.Default.Person, null, Modifier.size(64.dp), tint = TextOnDark.copy(alpha = 0.3f))
                    }
                }

                // The row starts below the status bar. SpaceBetween with a 48dp spacer on the
                // right balances the back button, so the title sits near the centre.
                Row(
                    modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 8.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, null, tint = TextOnDark) }
                    Text(stringResource(R.string.preview_title), color = TextOnDark, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.size(48.dp))
                }
            }

            // The -24dp offset pulls the rounded white card up over the bottom of the header. Only
            // this card scrolls; the header stays fixed.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .offset(y = (-24).dp)
                    .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                    .background(CardWhite)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 28.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {

                PreviewRow(stringResource(R.string.name_label), contact.name, Icons.Default.Person)
                PreviewRow(stringResource(R.string.relationship), contact.relationship, Icons.Default.People)
                // Direction follows the selected visit, and the same flag later chooses between
                // the gift-given and gift-received rows.
                PreviewRow(stringResource(R.string.visit_direction), if (displayVisitedByMe) stringResource(R.string.i_visited) else stringResource(R.string.they_visited), Icons.Default.Place)
                PreviewRow(stringResource(R.string.date_label), dateFormat.format(Date(displayDate)), Icons.Default.CalendarMonth)

                /* MULTI VISIT HISTORY */
                if (monthDayMap.isNotEmpty()) {

                    Text(
                        stringResource(R.string.visit_history),
                        color = TextSecondary,
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier.padding(start = 4.dp)
                    )

                    // Months come in ascending numeric order from the sorted map. Each month gets
                    // its own MonthWithDays block, and a month that does not parse is passed as 0.
                    monthDayMap.forEach { (monthStr, days) ->

                        val monthInt = monthStr.toIntOrNull() ?: 0

                        /* MONTH + DAYS TOGETHER */
                        MonthWithDays(
                            month = monthInt,
                            days = days,
                            selectedDay = selectedHistory?.let {
                                // A day is highlighted only in the block whose month matches the
                                // selected visit. Every other month gets null, so at most one
                                // block shows a selection. Choosing a day looks up its visit by
                                // month and day; if there is no entry, the selection becomes null
                                // and the rows fall back to the contact.
                                if (monthFormat.format(Date(it.date)) == monthStr) {
                                    dayFormat.format(Date(it.date))
                                } else null
                            },
                            onDaySelected = { day ->
                                selectedHistory = historyByMonthDay[monthStr to day]
                            }
                        )
                    }
                }

                /* GIFT (follows selected visit) */
                if (displayVisitedByMe) {
                    // When the selected visit is outgoing, the gift-given row is shown; otherwise
                    // the gift-received row is shown. An empty gift string is displayed as "-".
                    PreviewRow(stringResource(R.string.gift_given), displayGiftGiven.ifEmpty { "-" }, Icons.Default.CardGiftcard)
                } else {
                    PreviewRow(stringResource(R.string.gift_received), displayGiftReceived.ifEmpty { "-" }, Icons.Default.CardGiftcard)
                }

                // An empty address is shown as "-".
                PreviewRow(stringResource(R.string.home_address), displayAddress.ifEmpty { "-" }, Icons.Default.Home)

                /* CASH (follows selected visit) */
                val cashText =
                    if (displayCashAmount == 0.0) "-"
                    else "${if(displayIsIncome) stringResource(R.string.cash_income) else stringResource(R.string.cash_expense)} $displayCashAmount"

                // The cash text is "-" only when the amount is exactly 0.0. Otherwise it is the
                // income or expense label followed by the Double's default text, so 50.0 as income
                // shows the income label, then "50.0".
                PreviewRow(stringResource(R.string.cash_label), cashText, Icons.Default.AttachMoney)

                /* PHOTOS */
                if (photoUris.isNotEmpty()) {
                    Text(stringResource(R.string.upload_photos), color = TextSecondary,
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier.padding(start = 4.dp)
                    )

                    // The thumbnails are 80dp and cropped. Tapping one stores its URI, which opens
                    // the preview dialog below.
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(photoUris) { photo ->
                            AsyncImage(
                                model = photo,
                                contentDescription = null,
                                modifier = Modifier
                                    .size(80.dp)
                                    .clip(RoundedCornerShape(12.dp))
                                    .clickable { previewImageUri = photo },
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                }

                // This trailing space lets the last rows scroll clear of the action bar, which is
                // drawn over the card.
                Spacer(Modifier.height(80.dp))
            }
        }

        // The bar is aligned to the bottom of the outer Box, so it overlays the scrolling card.
        // Its three buttons share the width equally through weight(1f).
        Row(
            modifier = Modifier.align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(CardWhite)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            OutlinedButton(onBack, Modifier.weight(1f), shape = RoundedCornerShape(12.dp)) { Text(stringResource(R.string.cancel)) }
            Spacer(Modifier.width(8.dp))
            // Delete only raises the confirmation flag; nothing is removed until the dialog's
            // confirm button is pressed.
            OutlinedButton(
                onClick = { showDeleteConfirm = true },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)
            ) { Text(stringResource(R.string.delete)) }
            Spacer(Modifier.width(8.dp))
            Button(onEdit, Modifier.weight(1f), shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = CoralPink)
            ) { Text(stringResource(R.string.edit)) }
        }
    }

    // The preview dialog is composed whenever previewImageUri is non-null, and dismissing it
    // clears the URI.
    previewImageUri?.let { uri -> ImagePreviewDialog(uri = uri, onDismiss = { previewImageUri = null }) }

    if (showDeleteConfirm) {
        // Confirming passes the non-null contact to onDelete and then hides the dialog. Dismissing
        // it by either route only resets the flag.
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            confirmButton = { Button(onClick = { onDelete(contact); showDeleteConfirm = false },
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
            ) { Text(stringResource(R.string.delete)) } },
            dismissButton = { TextButton(onClick = { showDeleteConfirm = false }) { Text(stringResource(R.string.cancel)) } },
            title = { Text(stringResource(R.string.delete_confirm_title)) },
            text = { Text(stringResource(R.string.delete_confirm_message, contact.name), color = TextSecondary) }
        )
    }
}

/**
 * Shows one label and value pair beside a CoralPink icon. The text column takes the remaining
 * width through weight, so long values wrap instead of pushing the icon out.
 */
@Composable
private fun PreviewRow(label: String, value: String, icon: ImageVector) {
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(BorderLight.copy(alpha = 0.2f))
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Icon(icon, null, Modifier.size(24.dp), tint = CoralPink)
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = TextSecondary, style = MaterialTheme.typography.labelMedium)
            Text(value, color = TextPrimary, style = MaterialTheme.typography.bodyLarge)
        }
    }
}
