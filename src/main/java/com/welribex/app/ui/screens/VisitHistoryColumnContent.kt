/*
 * Draws one day's visit records as a column of text blocks, each followed by a divider. Every
 * block starts with a heading saying who visited whom. It then adds a labelled line for the gift
 * given, the gift received and the home address, each only when that value is not blank. Blocks
 * sit 12 dp apart, and lines within a block sit 4 dp apart.
 */
package com.welribex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welribex.app.R
import com.welribex.app.data.model.VisitHistory
import com.welribex.app.ui.theme.TextPrimary
import com.welribex.app.ui.theme.TextSecondary

internal class VisitHistoryColumnContent(
    private val currentDayHistory: List<VisitHistory>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Records appear in list order, and an empty list gives an empty column.
            currentDayHistory.forEach { history ->
                val directionText = if (history.isVisitedByMe) {
                    stringResource(id = R.string.i_visited)
                } else {
                    stringResource(id = R.string.they_visited)
                }
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(
                        text = directionText,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                        color = TextPrimary
                    )
                    // isNotBlank skips empty and whitespace-only values. Each label is joined to
                    // its value with a full-width colon.
                    if (history.giftGiven.isNotBlank()) {
                        Text(
                            text = "${stringResource(id = R.string.gift_given)}：${history.giftGiven}",
                            style = MaterialTheme.typography.bodySmall,
                            color = TextSecondary
                        )
                    }
                    if (history.giftReceived.isNotBlank()) {
                        Text(
                            text = "${stringResource(id = R.string.gift_received)}：${history.giftReceived}",
                            style = MaterialTheme.typography.bodySmall,
                            color = TextSecondary
                        )
                    }
                    if (history.homeAddress.isNotBlank()) {
                        Text(
                            text = "${stringResource(id = R.string.home_address)}：${history.homeAddress}",
                            style = MaterialTheme.typography.bodySmall,
                            color = TextSecondary
                        )
                    }
                }
                // The divider follows every record, the last one included, and lies outside the
                // inner column, so the 4 dp spacing does not apply to it.
                Divider()
            }
        }
    }
}
