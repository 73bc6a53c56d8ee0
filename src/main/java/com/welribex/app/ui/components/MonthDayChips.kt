/*
 * Renders a month heading followed by one row of chips, one per day string. The chip matching the
 * selected day is filled with the tag color, and the others sit on a card-white background with a
 * tag-colored border. Tapping a chip passes its day string to the callback. The caller holds the
 * selection and must pass it back in for the highlight to move.
 */
package com.welribex.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.welribex.app.R
import com.welribex.app.ui.theme.CardWhite
import com.welribex.app.ui.theme.TagBlue
import com.welribex.app.ui.theme.TextSecondary

@Composable
fun MonthWithDays(
    month: Int,
    days: List<String>,
    selectedDay: String?,
    onDaySelected: (String) -> Unit,
) {
    // The month number is formatted into the month_label string resource.
    Text(
        text = stringResource(R.string.month_label, month),
        style = MaterialTheme.typography.labelMedium,
        color = TextSecondary,
        modifier = Modifier.padding(start = 4.dp, top = 4.dp),
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
        modifier = Modifier.padding(start = 4.dp, top = 4.dp),
    ) {
        days.forEach { day ->
            val isSel = day == selectedDay
            // A selected label uses onPrimary so it stays readable on the filled TagBlue
            // container.
            val tint = if (isSel) MaterialTheme.colorScheme.onPrimary else TagBlue
            AssistChip(
                onClick = { onDaySelected(day) },
                label = { Text(day, color = tint) },
                colors = AssistChipDefaults.assistChipColors(
                    containerColor = if (isSel) TagBlue else CardWhite,
                    labelColor = tint,
                ),
                border = AssistChipDefaults.assistChipBorder(borderColor = TagBlue),
            )
        }
    }
}
