/*
 * Builds a Contact from the editor's state holders and passes it to onSave when invoked. Text
 * fields are trimmed, the cash amount is parsed leniently, and the timestamps are set so an edited
 * contact keeps its creation time while updatedAt is refreshed.
 */
package com.welribex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.welribex.app.data.model.Contact

internal class CardEditSaveAction(
    private val contact: Contact?,
    private val onSave: (Contact) -> Unit,
    private val cashAmountText: MutableState<String>,
    private val name: MutableState<String>,
    private val relationship: MutableState<String>,
    private val isVisitedByMe: MutableState<Boolean>,
    private val date: MutableState<Long>,
    private val giftGiven: MutableState<String>,
    private val giftReceived: MutableState<String>,
    private val homeAddress: MutableState<String>,
    private val photoUris: MutableState<List<String>>,
    private val isIncome: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Blank or non-numeric text such as "" or "12,5" gives null here and is saved as 0.0
        // instead of failing.
        val cleanAmount = cashAmountText.value.toDoubleOrNull() ?: 0.0
        // A single timestamp is reused for createdAt and updatedAt, so a new contact gets
        // identical values in both.
        val currentTime = System.currentTimeMillis()
        // A new contact starts from defaults; an existing one keeps its other fields
        val base = contact ?: Contact(id = 0L, createdAt = currentTime, updatedAt = currentTime)
        val updatedContact = base.copy(
            name = name.value.trim(),
            relationship = relationship.value.trim(),
            isVisitedByMe = isVisitedByMe.value,
            date = date.value,
            giftGiven = giftGiven.value.trim(),
            giftReceived = giftReceived.value.trim(),
            homeAddress = homeAddress.value.trim(),
            photoUris = photoUris.value,
            cashAmount = cleanAmount,
            isIncome = isIncome.value,
            createdAt = contact?.createdAt ?: currentTime,
            updatedAt = currentTime
        )
        // An Exception thrown by onSave is printed and swallowed, so the caller of this action
        // gets no signal that saving failed.
        try {
            onSave(updatedContact)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
