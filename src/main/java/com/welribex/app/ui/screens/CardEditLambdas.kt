package com.welribex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.welribex.app.R
import com.welribex.app.ui.theme.TextOnDark

// The edit screen's capture-free composable lambdas. They live outside CardEditScreen.kt, where the
// Compose compiler would put them in a generated class of the same name as the object below.

/** The relationship dropdown's arrow. */
internal val cardEditLambda3: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = null)
}

/** The photo remove button's close icon. */
internal val cardEditLambda7: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Close, contentDescription = null, tint = TextOnDark, modifier = Modifier.size(14.dp))
}

internal object `ComposableSingletons$CardEditScreenKt` {
    /** The date picker's Cancel. */
    val lambda_10: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }

    /** The delete confirmation's Delete. */
    val lambda_11: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.delete)) }

    /** The delete confirmation's Cancel. */
    val lambda_12: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
}
