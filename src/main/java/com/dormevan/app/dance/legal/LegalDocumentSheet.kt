/*
 * Shows a legal document in a dialog. The dialog first displays the bundled text for the given id,
 * then replaces it with whatever the repository's load callback delivers. Closing happens through
 * back press, a tap outside, a tap on the dimmed backdrop, or the bottom button, and each of these
 * calls onDismiss. Inside the dialog, the title and button stay fixed while the sections and
 * version line scroll between them.
 */
package com.dormevan.app.dance.legal

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/**
 * The default repository is remembered, so recomposition reuses one instance instead of building a
 * new one each time.
 */
@Composable
fun LegalDocumentSheet(
    id: LegalDocuments.Id,
    onDismiss: () -> Unit,
    repository: LegalDocumentRepository = remember { LegalDocumentRepository() }
) {
    val colors = DanceTheme.colors
    // Keying remember on id resets the content to the new document's bundled text when id changes.
    // Without the key, the previous document would stay on screen until load delivered the new
    // one.
    var content by remember(id) {
        mutableStateOf(LegalContent.fromBundled(LegalDocuments.get(id)))
    }
    // Keyed on id, so the load restarts for each new document. Assigning content inside the
    // callback writes state, which recomposes the sheet with the loaded text.
    LaunchedEffect(id) {
        repository.load(id) { loaded -> content = loaded }
    }
    // Reads the delegated state once, so every part of the layout below uses the same content
    // object.
    val doc = content
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true)
    ) {
        // This full-size box is the backdrop. Its bgMain color is drawn at 0.94 alpha, so little
        // of the screen behind shows through, and a tap anywhere on it dismisses the sheet.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.bgMain.copy(alpha = 0.94f))
                .clickable(onClick = onDismiss),
            contentAlignment = Alignment.Center
        ) {
            // The card takes 82% of the backdrop's width and 88% of its height, so a strip of
            // backdrop stays around it to tap.
            Card(
                modifier = Modifier
                    .fillMaxWidth(0.82f)
                    .fillMaxHeight(0.88f)
                    .clickable(enabled = false) { },
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = colors.bgCard)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(32.dp)
                ) {
                    Text(
                        text = doc.title,
                        style = MaterialTheme.typography.titleLarge,
                        color = colors.textPrimary
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // weight(1f) gives this scroll area all the height left after the title, the
                    // spacers and the button. Long text therefore scrolls instead of pushing the
                    // button off the card.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(24.dp)
                    ) {
                        doc.sections.forEach { section ->
                            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                                Text(
                                    text = section.heading,
                                    style = MaterialTheme.typography.titleMedium,
                                    color = colors.textPrimary
                                )
                                // The line height is 1.6 times the body font size, so a 16sp body
                                // font gets 25.6sp lines.
                                section.paragraphs.forEach { paragraph ->
                                    Text(
                                        text = paragraph,
                                        style = MaterialTheme.typography.bodyLarge,
                                        color = colors.textSecondary,
                                        lineHeight = MaterialTheme.typography.bodyLarge.fontSize * 1.6f
                                    )
                                }
                            }
                        }
                        // The version line sits inside the scroll area after every section, so it
                        // appears only once the reader scrolls to the end.
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = doc.version,
                            style = MaterialTheme.typography.labelMedium,
                            color = colors.textTertiary
                        )
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                    // The corner radius of 32dp is half the 64dp minimum height, so a button at
                    // minimum height is fully rounded at both ends.
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .sizeIn(minWidth = 200.dp, minHeight = 64.dp)
                            .clip(RoundedCornerShape(32.dp))
                            .background(colors.primary)
                            .clickable(onClick = onDismiss)
                            .semantics { contentDescription = "关闭${doc.title}" },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "我知道了",
                            style = MaterialTheme.typography.labelLarge,
                            color = colors.textOnPrimary,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }
    }
}
