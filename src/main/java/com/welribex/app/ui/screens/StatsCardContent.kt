/*
 * Draws a card body with the selected month's title, two side-by-side bars comparing income with
 * expense, and a closing balance line. The caller supplies precomputed income, expense and
 * balance. The function reads selectedMonth.value and never writes it, so a change to that state
 * recomposes the card with the new title. Every amount is printed with two decimals.
 */
package com.welribex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welribex.app.R
import com.welribex.app.ui.theme.TextPrimary
import com.welribex.app.ui.theme.TextSecondary
import java.util.Locale
import kotlin.math.max

@Composable
fun ColumnScope.StatsCardContent(
    income: Double,
    expense: Double,
    balance: Double,
    selectedMonth: MutableState<String>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = selectedMonth.value,
            color = TextPrimary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        // Bar heights are relative to the larger of income and expense (at least 1.0), within the
        // height that the label and amount under each bar leave
        val maxValue = max(income, max(expense, 1.0))
        // Example: income 300 and expense 150 give maxValue 300, incomeRatio 1.0 and expenseRatio
        // 0.5. If both are 0, maxValue is 1.0 and both ratios are 0, so there is no division by
        // zero.
        val incomeRatio = (income / maxValue).toFloat()
        val expenseRatio = (expense / maxValue).toFloat()
        // The row's bottom alignment and fixed 160dp height keep both columns' labels on one
        // baseline, whatever the bar heights.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(160.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                // weight(1f, fill = false) caps the bar at the column height left after the spacer
                // and both texts. fillMaxHeight then takes the ratio of that cap. The coerceIn
                // turns a negative amount into a zero-height bar.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f, fill = false)
                        .fillMaxHeight(incomeRatio.coerceIn(0f, 1f))
                        .background(MaterialTheme.colorScheme.primary),
                )
                Spacer(Modifier.height(8.dp))
                Text(stringResource(R.string.cash_income), color = TextSecondary, style = MaterialTheme.typography.bodySmall)
                // Locale.US keeps a dot as the decimal separator on any device locale, so 1234.5
                // prints as "1234.50".
                Text(String.format(Locale.US, "%.2f", income), color = TextPrimary, style = MaterialTheme.typography.bodyMedium)
            }
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                // This matches the income bar but uses expenseRatio and the error color.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f, fill = false)
                        .fillMaxHeight(expenseRatio.coerceIn(0f, 1f))
                        .background(MaterialTheme.colorScheme.error),
                )
                Spacer(Modifier.height(8.dp))
                Text(stringResource(R.string.cash_expense), color = TextSecondary, style = MaterialTheme.typography.bodySmall)
                Text(String.format(Locale.US, "%.2f", expense), color = TextPrimary, style = MaterialTheme.typography.bodyMedium)
            }
        }
        // The balance is shown as passed in and is not recomputed from income and expense here.
        Text(
            text = stringResource(R.string.stats_balance) + " " + String.format(Locale.US, "%.2f", balance),
            color = TextPrimary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
