package com.welribex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.welribex.app.data.model.Contact

internal class CardEditSaveAction(
    private val contact: Contact?,
    private val onSave: kotlin.Function1<Contact, kotlin.Unit>,
    private val cashAmountTextDelegate: MutableState<String>,
    private val nameDelegate: MutableState<String>,
    private val relationshipDelegate: MutableState<String>,
    private val isVisitedByMeDelegate: MutableState<Boolean>,
    private val dateDelegate: MutableState<Long>,
    private val giftGivenDelegate: MutableState<String>,
    private val giftReceivedDelegate: MutableState<String>,
    private val homeAddressDelegate: MutableState<String>,
    private val photoUrisDelegate: MutableState<List<String>>,
    private val isIncomeDelegate: MutableState<Boolean>
) : kotlin.Function0<kotlin.Unit> {
    override fun invoke() {
        // Text that does not parse, including empty text, saves as 0.0; "12.5" gives 12.5 and
        // "abc" gives 0.0.
        val cleanAmount = cashAmountTextDelegate.value.toDoubleOrNull() ?: 0.0
        // One timestamp is used, so a new contact gets equal createdAt and updatedAt.
        val currentTime = System.currentTimeMillis()
        // A new contact starts from defaults; an existing one keeps its other fields
        val base = contact ?: Contact(id = 0L, createdAt = currentTime, updatedAt = currentTime)
        val updatedContact = base.copy(
            name = nameDelegate.value.trim(),
            relationship = relationshipDelegate.value.trim(),
            isVisitedByMe = isVisitedByMeDelegate.value,
            date = dateDelegate.value,
            giftGiven = giftGivenDelegate.value.trim(),
            giftReceived = giftReceivedDelegate.value.trim(),
            homeAddress = homeAddressDelegate.value.trim(),
            photoUris = photoUrisDelegate.value,
            cashAmount = cleanAmount,
            isIncome = isIncomeDelegate.value,
            createdAt = contact?.createdAt ?: currentTime,
            updatedAt = currentTime
        )
        // Exceptions from onSave are printed, not rethrown.
        try {
            onSave(updatedContact)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
