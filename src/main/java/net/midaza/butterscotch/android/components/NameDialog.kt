package net.midaza.butterscotch.android.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/** Asks for a name, starting from [initial]; confirming with a blank name is not possible. */
@Composable
fun NameDialog(
    title: @Composable () -> Unit,
    label: @Composable () -> Unit,
    confirmText: @Composable RowScope.() -> Unit,
    dismissText: @Composable RowScope.() -> Unit,
    initial: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    var name by remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = title,
        text = { OutlinedTextField(name, { name = it }, label = label, singleLine = true) },
        confirmButton = { TextButton({ onConfirm(name.trim()) }, enabled = name.isNotBlank(), content = confirmText) },
        dismissButton = { TextButton(onDismiss, content = dismissText) },
    )
}
