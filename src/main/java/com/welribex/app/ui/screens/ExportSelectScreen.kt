package com.welribex.app.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SmallTopAppBar
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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

/**
 * Picks the contacts to export as images; Export hands them on in list order.
 */
@Composable
fun ExportSelectScreen(
    contacts: List<Contact>,
    onExport: (List<Contact>) -> Unit,
    onBack: () -> Unit
) {
    var selectedIds by remember { mutableStateOf(setOf<Long>()) }

    Scaffold(
        topBar = {
            SmallTopAppBar(
                title = { Text(stringResource(R.string.export_images)) },
                navigationIcon = { backNavigationIcon(onBack) },
                actions = {
                    TextButton(onClick = { onExport(contacts.filter { it.id in selectedIds }) }) {
                        Text(stringResource(R.string.export))
                    }
                }
            )
        }
    ) { padding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
            items(contacts, key = { it.id }) { contact ->
                val checked = contact.id in selectedIds
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .toggleable(value = checked, onValueChange = {
                            selectedIds = if (it) selectedIds + contact.id else selectedIds - contact.id
                        })
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Checkbox(checked = checked, onCheckedChange = null)
                    Text(contact.name, modifier = Modifier.padding(start = 12.dp))
                }
            }
        }
    }
}
