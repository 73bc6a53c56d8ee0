/*
 * Shows monthly cash totals for a contact list. Entries with a non-zero cash amount are grouped by
 * calendar month, the user picks a month from a dropdown, and a card shows that month's income,
 * expense and balance. The selected month lives in one state holder that is also handed to
 * StatsCardContent.
 */
package com.welribex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SmallTopAppBar
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.welribex.app.R
import com.welribex.app.data.model.Contact
import com.welribex.app.ui.theme.TextSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun StatsScreen(contacts: List<Contact>, onBack: () -> Unit) {
    // Only entries with a non-zero cash amount are counted in the statistics
    val cashContacts = contacts.filter { it.cashAmount != 0.0 }
    // The formatter is remembered, so one instance serves every recomposition. The zero-padded
    // "yyyy-MM" pattern with US digits makes string order match time order, so toSortedMap puts
    // "2023-12" before "2024-01".
    val dateFormatMonth = remember { SimpleDateFormat("yyyy-MM", Locale.US) }

    // Entries grouped by "yyyy-MM", sorted by month
    val monthlyStats = remember(cashContacts) {
        // Regrouped whenever a cash entry changes. Each entry's timestamp is bucketed by the
        // device's default time zone.
        cashContacts.groupBy { dateFormatMonth.format(Date(it.date)) }
            .toSortedMap()
    }

    // The keys are ascending, so the last one is the newest month.
    val months = monthlyStats.keys.toList()
    var expanded by remember { mutableStateOf(false) }
    // The initial value is computed only on first composition and falls back to an empty string
    // when no month exists yet. The effect below corrects it later.
    val selectedMonthState = remember { mutableStateOf(months.lastOrNull() ?: "") }
    // Writes through this delegate update the same state object passed at 110, so the card and the
    // button always show the same month.
    var selectedMonth by selectedMonthState

    // Re-runs whenever the month list changes. An example is the first cash entry arriving, or the
    // last entry of the selected month being removed. If the list is [2024-01, 2024-02] and
    // "2024-03" had been selected, it switches to "2024-02".
    LaunchedEffect(months) {
        if (months.isNotEmpty() && !months.contains(selectedMonth)) {
            selectedMonth = months.last()
        }
    }

    Scaffold(
        topBar = {
            SmallTopAppBar(
                title = { Text(stringResource(R.string.statistics)) },
                navigationIcon = { backNavigationIcon(onBack) }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            if (months.isEmpty()) {
                Text(
                    stringResource(R.string.no_records),
                    color = TextSecondary,
                    style = MaterialTheme.typography.bodyMedium
                )
            } else {
                Box {
                    OutlinedButton(onClick = { expanded = true }) {
                        Text(selectedMonth)
                    }
                    DropdownMenu(
                        expanded = expanded,
                        onDismissRequest = { expanded = false }
                    ) {
                        months.forEach { month ->
                            DropdownMenuItem(
                                text = { Text(month) },
                                onClick = {
                                    selectedMonth = month
                                    expanded = false
                                }
                            )
                        }
                    }
                }

                // The selected key can briefly be missing, before the effect has reset it. In that
                // case orEmpty gives no rows and every sum is 0.0.
                val rows = monthlyStats[selectedMonth].orEmpty()
                val incomeSum = rows.filter { it.isIncome }.sumOf { it.cashAmount }
                val expenseSum = rows.filter { !it.isIncome }.sumOf { it.cashAmount }
                // Incomes of 100.0 and 50.0 with an expense of 30.0 give a balance of 120.0.
                val balance = incomeSum - expenseSum

                Card(modifier = Modifier.fillMaxWidth()) {
                    StatsCardContent(incomeSum, expenseSum, balance, selectedMonthState)
                }
            }
        }
    }
}

/**
 * A top bar's back button.
 */
@Composable
fun backNavigationIcon(onBack: () -> Unit) {
    // The content description comes from a string resource, so screen readers announce the button.
    IconButton(onClick = onBack) {
        Icon(Icons.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
    }
}
