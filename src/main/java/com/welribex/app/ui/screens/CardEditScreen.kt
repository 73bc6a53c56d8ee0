package com.welribex.app.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SmallTopAppBar
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.welribex.app.R
import com.welribex.app.data.model.Contact
import com.welribex.app.data.model.VisitHistory
import com.welribex.app.ui.components.ImagePreviewDialog
import com.welribex.app.ui.theme.CardWhite
import com.welribex.app.ui.theme.CoralPink
import com.welribex.app.ui.theme.TextSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Add and edit screen: a null contact adds a new one, and Delete shows only when onDelete is given.
 */
@Composable
fun CardEditScreen(
    editingContact: Contact?,
    bookmarkedAddress: String? = null,
    history: List<VisitHistory> = emptyList(),
    onSave: (Contact) -> Unit,
    onDelete: ((Contact) -> Unit)?,
    onBack: () -> Unit,
    existingContacts: List<Contact> = emptyList()
) {
    val context = LocalContext.current
    val name = remember { mutableStateOf(editingContact?.name ?: "") }
    val relationship = remember { mutableStateOf(editingContact?.relationship ?: "") }
    val isVisitedByMe = remember { mutableStateOf(editingContact?.isVisitedByMe ?: true) }
    val date = remember { mutableStateOf(editingContact?.date ?: System.currentTimeMillis()) }
    val giftGiven = remember { mutableStateOf(editingContact?.giftGiven ?: "") }
    val giftReceived = remember { mutableStateOf(editingContact?.giftReceived ?: "") }
    val homeAddress = remember { mutableStateOf(editingContact?.homeAddress?.ifEmpty { null } ?: bookmarkedAddress ?: "") }
    val photoUris = remember { mutableStateOf(editingContact?.photoUris ?: emptyList()) }
    val cashAmountText = remember { mutableStateOf(editingContact?.cashAmount?.takeIf { it != 0.0 }?.toString() ?: "") }
    val isIncome = remember { mutableStateOf(editingContact?.isIncome ?: true) }
    val showDatePicker = remember { mutableStateOf(false) }
    val showRelationshipDropdown = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    val previewImageUri = remember { mutableStateOf<String?>(null) }

    val imagePickerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetMultipleContents(),
        remember { PhotoPickerCallback(context, photoUris) }
    )
    val dateFormat = remember { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }
    val relationshipOptions = existingContacts.map { it.relationship }.filter { it.isNotBlank() }.distinct()
    val title = stringResource(if (editingContact == null) R.string.add_new else R.string.edit)
    val saveLabel = stringResource(R.string.save)
    val deleteLabel = stringResource(R.string.delete)

    Scaffold(
        topBar = {
            SmallTopAppBar(title = { Text(title) }, navigationIcon = { backNavigationIcon(onBack) })
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            EditField(stringResource(R.string.name_label), name)

            val relationshipLabel = stringResource(R.string.relationship)
            val dropdownButton = remember { RelationshipDropdownButton(showRelationshipDropdown) }
            Box {
                OutlinedTextField(
                    value = relationship.value,
                    onValueChange = remember { RelationshipChangeAction(relationship) },
                    label = { Text(relationshipLabel) },
                    trailingIcon = if (relationshipOptions.isNotEmpty()) { { dropdownButton() } } else null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                DropdownMenu(
                    expanded = showRelationshipDropdown.value,
                    onDismissRequest = remember { HideRelationshipDropdownAction(showRelationshipDropdown) }
                ) {
                    relationshipOptions.forEach { option ->
                        DropdownMenuItem(
                            text = { Text(option) },
                            onClick = {
                                relationship.value = option
                                showRelationshipDropdown.value = false
                            }
                        )
                    }
                }
            }

            Text(stringResource(R.string.visit_direction), color = TextSecondary, style = MaterialTheme.typography.labelMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                ChoiceItem(stringResource(R.string.i_visited), isVisitedByMe, true)
                ChoiceItem(stringResource(R.string.they_visited), isVisitedByMe, false)
            }

            Text(stringResource(R.string.date_label), color = TextSecondary, style = MaterialTheme.typography.labelMedium)
            val dateText = dateFormat.format(Date(date.value))
            OutlinedButton(onClick = { showDatePicker.value = true }, modifier = Modifier.fillMaxWidth()) {
                Text(dateText)
            }

            EditField(stringResource(R.string.gift_given), giftGiven)
            EditField(stringResource(R.string.gift_received), giftReceived)
            EditField(stringResource(R.string.home_address), homeAddress)

            Text(stringResource(R.string.upload_photos), color = TextSecondary, style = MaterialTheme.typography.labelMedium)
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                content = CardEditRowContent(imagePickerLauncher, photoUris, previewImageUri)
            )

            EditField(stringResource(R.string.cash_label), cashAmountText, KeyboardType.Decimal)
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                ChoiceItem(stringResource(R.string.cash_income), isIncome, true)
                ChoiceItem(stringResource(R.string.cash_expense), isIncome, false)
            }

            // The contact's visits on the chosen date's day
            val currentDayHistory = history.filter { dateFormat.format(Date(it.date)) == dateText }
            if (currentDayHistory.isNotEmpty()) {
                Text(stringResource(R.string.visit_history), color = TextSecondary, style = MaterialTheme.typography.labelMedium)
                VisitHistoryColumnContent(currentDayHistory)()
            }

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                if (onDelete != null && editingContact != null) {
                    OutlinedButton(
                        onClick = { showDeleteConfirm.value = true },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)
                    ) { Text(deleteLabel) }
                }
                Button(
                    onClick = CardEditSaveAction(
                        editingContact, onSave, cashAmountText, name, relationship, isVisitedByMe, date,
                        giftGiven, giftReceived, homeAddress, photoUris, isIncome
                    ),
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = CoralPink)
                ) { Text(saveLabel) }
            }
        }
    }

    if (showDatePicker.value) {
        val datePickerState = rememberDatePickerState(initialSelectedDateMillis = date.value)
        DatePickerDialog(
            onDismissRequest = remember { HideDatePicker(showDatePicker) },
            confirmButton = { DatePickerButtonContent(datePickerState, date, showDatePicker)() },
            dismissButton = { DatePickerDismissButton(showDatePicker)() },
            content = { DatePickerDialogContent(datePickerState)(this) }
        )
    }

    if (showDeleteConfirm.value && onDelete != null && editingContact != null) {
        val deleteTitle = stringResource(R.string.delete_confirm_title)
        val deleteMessage = stringResource(R.string.delete_confirm_message, editingContact.name)
        AlertDialog(
            onDismissRequest = remember { DeleteCancelClick(showDeleteConfirm) },
            confirmButton = { DeleteButtonContent(onDelete, editingContact, showDeleteConfirm)() },
            dismissButton = { DeleteCancelButton(showDeleteConfirm)() },
            title = { Text(deleteTitle) },
            text = { Text(deleteMessage, color = TextSecondary) }
        )
    }

    previewImageUri.value?.let { uri ->
        ImagePreviewDialog(uri = uri, onDismiss = remember { PreviewImageClear(previewImageUri) })
    }
}

/**
 * The add-photo tile, first in the photo row; it opens the system picker for images.
 */
@Composable
internal fun AddPhotoContent(imagePickerLauncher: ManagedActivityResultLauncher<String, List<@JvmSuppressWildcards Uri>>) {
    Box(
        modifier = Modifier
            .size(80.dp)
            .background(CardWhite, RoundedCornerShape(12.dp))
            .border(1.dp, CoralPink, RoundedCornerShape(12.dp))
            .clickable { imagePickerLauncher.launch("image/*") },
        contentAlignment = Alignment.Center
    ) {
        Icon(Icons.Filled.AddAPhoto, contentDescription = stringResource(R.string.upload_photos), tint = CoralPink)
    }
}

@Composable
private fun EditField(label: String, state: MutableState<String>, keyboardType: KeyboardType = KeyboardType.Text) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
private fun ChoiceItem(label: String, state: MutableState<Boolean>, value: Boolean) {
    Row(
        modifier = Modifier.selectable(selected = state.value == value, onClick = { state.value = value }),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = state.value == value, onClick = null)
        Text(label)
    }
}
