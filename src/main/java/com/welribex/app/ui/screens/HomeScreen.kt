/*
 * Renders the home screen from caller-supplied data and callbacks, and keeps only two local flags:
 * one for the settings menu and one for the contact dialog. The layout runs top to bottom. First
 * come two optional dialogs, then a banner strip below the status bar, then a rounded toolbar row.
 * Last is either an empty-state placeholder or a two-column grid of contact cards, with an add
 * button overlaid at the bottom center of the outer Box. The update dialog is shown only while
 * showUpdateDialog is true. Each of its slots picks its content from isDownloading and
 * downloadPath, so the caller has to change those values to move the dialog between states.
 */
package com.welribex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.welribex.app.R
import com.welribex.app.data.model.BannerConfig
import com.welribex.app.data.model.Contact
import com.welribex.app.ui.components.LanguageSwitchButton
import com.welribex.app.ui.theme.CardGray
import com.welribex.app.ui.theme.CardWhite
import com.welribex.app.ui.theme.CoralPink
import com.welribex.app.ui.theme.TagBlue
import com.welribex.app.ui.theme.TagGreen
import com.welribex.app.ui.theme.TextOnDark
import com.welribex.app.ui.theme.TextSecondary

/**
 * 首页：列表 + 添加按钮
 */
@Composable
fun HomeScreen(
    contacts: List<Contact>,
    currentLanguage: String,
    onLanguageToggle: () -> Unit,
    onStatsClick: () -> Unit,
    onCardClick: (Contact) -> Unit,
    onContactsClick: () -> Unit,
    onExportImageClick: () -> Unit,
    bannerConfig: BannerConfig?,
    onBannerClick: (BannerConfig.Action) -> Unit,
    showUpdateDialog: Boolean,
    onUpdateNow: () -> Unit,
    onUpdateLater: () -> Unit,
    downloadProgress: Float,
    isDownloading: Boolean,
    downloadPath: String?,
    onInstallClick: () -> Unit,
    onAddNewClick: () -> Unit
) {
    // Opens or closes the settings dropdown. It is set only by the settings icon and cleared by a
    // menu dismiss or a menu item click.
    var showSettingsMenu by remember { mutableStateOf(false) }
    // Local flag for the contact dialog. It is raised by the second settings menu item and cleared
    // by the OK button or by a dismiss request.
    var showContactDialog by remember { mutableStateOf(false) }

    // 联系我们弹窗：支持点外部与返回键关闭
    if (showContactDialog) {
        // Both closing paths set the same flag, so tapping outside, pressing back and pressing OK
        // all end in the same state.
        AlertDialog(
            onDismissRequest = { showContactDialog = false },
            confirmButton = {
                TextButton(onClick = { showContactDialog = false }) {
                    Text(stringResource(R.string.ok))
                }
            },
            title = { Text(stringResource(R.string.contact_us)) },
            text = { Text(stringResource(R.string.contact_us_github_body)) }
        )
    }

    // 更新弹窗（未下载时支持点外部与返回键关闭）
    if (showUpdateDialog) {
        // The dialog has three states: offering an update, downloading, and downloaded
        // (downloadPath is non-null). Each slot below picks its content with its own when block.
        AlertDialog(
            onDismissRequest = {
                if (!isDownloading && downloadPath == null) {
                    // The dialog only asks the caller to close it here. Outside taps and back
                    // presses are ignored while a download is running or a file is ready, so the
                    // dialog stays on screen.
                    onUpdateLater()
                }
            },
            title = {
                Text(
                    when {
                        // The title checks downloadPath first, so a finished download shows the
                        // completion title even if isDownloading is still true.
                        downloadPath != null -> stringResource(R.string.download_complete)
                        isDownloading -> stringResource(R.string.downloading)
                        else -> stringResource(R.string.update_available)
                    }
                )
            },
            text = {
                when {
                    // The body checks isDownloading first, so progress is shown as long as that
                    // flag is set.
                    isDownloading -> {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            // downloadProgress is read as a fraction from 0 to 1, because the
                            // label below multiplies it by 100.
                            LinearProgressIndicator(
                                progress = downloadProgress,
                                modifier = Modifier.fillMaxWidth()
                            )
                            // toInt truncates, so a progress of 0.437 shows as "43%" and 0.999
                            // shows as "99%".
                            Text(
                                "${(downloadProgress * 100).toInt()}%",
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                    downloadPath != null -> {
                        Text(stringResource(R.string.download_complete))
                    }
                    else -> {
                        Text(stringResource(R.string.update_default_message))
                    }
                }
            },
            confirmButton = {
                when {
                    // A ready file always offers install. This is checked before the downloading
                    // state.
                    downloadPath != null -> {
                        TextButton(onClick = onInstallClick) {
                            Text(stringResource(R.string.install_now))
                        }
                    }
                    // While downloading with no path yet, neither branch matches, so the confirm
                    // slot is left empty and no button is shown.
                    !isDownloading -> {
                        // The callback is passed straight through. Starting the download and
                        // updating isDownloading and downloadProgress are up to the caller.
                        TextButton(onClick = onUpdateNow) {
                            Text(stringResource(R.string.update_now))
                        }
                    }
                }
            },
            dismissButton = {
                if (!isDownloading && downloadPath == null) {
                    // The cancel button follows the same rule as onDismissRequest: it is offered
                    // only before a download starts.
                    TextButton(onClick = onUpdateLater) {
                        Text(stringResource(R.string.cancel))
                    }
                }
            }
        )
    }

    // The Box lets the floating add button sit on top of the scrolling content instead of taking
    // space in the column.
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 横幅区域（从状态栏下方开始）
            val bannerHeight = bannerConfig?.style?.height ?: 60
            
            // All three conditions must hold to use the configured banner. Otherwise the fixed
            // 60dp placeholder is drawn and the configured style height is not used.
            if (bannerConfig != null && bannerConfig.enabled && bannerConfig.content != null) {
                // 使用配置的横幅
                val imageUrl = bannerConfig.content.imageUrl
                // A blank or null URL still reserves the configured height with a gray block, so
                // the content below does not shift.
                if (!imageUrl.isNullOrBlank()) {
                    // statusBarsPadding comes before the height, so the image starts below the
                    // status bar and keeps its full bannerHeight. For example, a config with no
                    // style gives a 60dp strip under the status bar. Crop fills that strip at any
                    // image size.
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .statusBarsPadding()
                            .height(bannerHeight.dp)
                            .clickable { 
                                // The whole image is the tap target, and the config's action is
                                // passed back unchanged for the caller to handle.
                                onBannerClick(bannerConfig.action)
                            },
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // 图片URL为空时显示占位
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .statusBarsPadding()
                            .height(bannerHeight.dp)
                            .background(CardGray)
                    )
                }
            } else {
                // 默认占位（状态栏下方 60dp）
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .height(60.dp)
                        .background(CardGray)
                )
            }
            
            // 内容区域（有上圆角）
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                    .background(CardGray)
                    .padding(vertical = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 顶部按钮：左侧语言切换 + 右侧图表、联系人和设置
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 语言切换按钮（与右侧按钮上下对齐）
                    LanguageSwitchButton(
                        currentLanguage = currentLanguage,
                        onToggle = onLanguageToggle
                    )
                    
                    // 图表按钮（蓝色）
                    Button(
                        onClick = onStatsClick,
                        colors = ButtonDefaults.buttonColors(containerColor = TagBlue, contentColor = TextOnDark)
                    ) {
                        // Only forwards the tap. Showing the stats screen is up to the caller.
                        Text(stringResource(R.string.stats_title))
                    }
                    
                    // 联系人按钮（绿色）
                    Button(
                        onClick = onContactsClick,
                        colors = ButtonDefaults.buttonColors(containerColor = TagGreen, contentColor = TextOnDark)
                    ) {
                        // Only forwards the tap, through onContactsClick.
                        Text(stringResource(R.string.home_contacts))
                    }
                    
                    // 设置按钮（与联系人按钮上下对齐）
                    Box {
                        // 设置图标按钮（带半透明背景）
                        IconButton(
                            onClick = { showSettingsMenu = true },
                            modifier = Modifier
                                .size(36.dp)
                                .background(
                                    color = CardWhite.copy(alpha = 0.15f),
                                    shape = CircleShape
                                )
                        ) {
                            // The icon has a content description because it is the only label on
                            // this button.
                            Icon(
                                imageVector = Icons.Filled.Settings,
                                contentDescription = stringResource(R.string.settings)
                            )
                        }
                        // The menu is placed inside the same Box as the icon so it anchors next to
                        // the settings button.
                        DropdownMenu(
                            expanded = showSettingsMenu,
                            onDismissRequest = { showSettingsMenu = false }
                        ) {
                            // The flag is cleared before the export callback runs, so the menu is
                            // already closing when the caller reacts.
                            DropdownMenuItem(
                                text = { 
                                    Text(
                                        "图片导出",
                                        style = MaterialTheme.typography.bodyMedium
                                    )
                                },
                                onClick = { 
                                    showSettingsMenu = false
                                    onExportImageClick()
                                }
                            )
                            // Closes the menu and opens the contact dialog at the top of this
                            // function, without involving the caller.
                            DropdownMenuItem(
                                text = { 
                                    Text(
                                        stringResource(R.string.contact_us),
                                        style = MaterialTheme.typography.bodyMedium
                                    )
                                },
                                onClick = { 
                                    showSettingsMenu = false
                                    showContactDialog = true
                                }
                            )
                        }
                    }
                }
            }

            // This section sits below the toolbar in the same gray, so the toolbar's rounded top
            // corners look like one continuous card.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(CardGray)
            ) {
                // An empty list shows a fixed 180dp placeholder instead of the grid, so the
                // LazyColumn is never built with zero rows.
                if (contacts.isEmpty()) {
                    // 空状态
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(180.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The icon and text are centered together inside the 180dp box, 8dp apart.
                        Column(
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The icon is decorative (null description), since the text below says
                            // the same thing.
                            Icon(
                                imageVector = Icons.Filled.PersonAdd,
                                contentDescription = null,
                                modifier = Modifier.size(48.dp),
                                tint = TextSecondary.copy(alpha = 0.5f)
                            )
                            // This text is the only readable content of the empty state.
                            Text(
                                text = stringResource(R.string.no_records),
                                color = TextSecondary,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }
                } else {
                    // 卡片列表（2列）
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxHeight(),
                        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // 将contacts按每两个一组分组
                        val chunkedContacts = contacts.chunked(2)
                        // Each lazy item is one row of up to two contacts. For example, 5 contacts
                        // are chunked into sizes 2, 2 and 1, which gives 3 rows. Every chunk from
                        // chunked has at least one element, so index 0 is always present.
                        items(chunkedContacts.size) { rowIndex ->
                            Row(
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                // 每行的第一个卡片
                                val firstContact = chunkedContacts[rowIndex][0]
                                // Cards with display fields get 20dp more height. A row wraps to
                                // its taller card, so a 180dp card next to a 160dp card makes a
                                // 180dp row.
                                val cardHeight = if (firstContact.displayFields.isNotEmpty()) 180.dp else 160.dp
                                // The lambda captures this row's contact, so each card reports its
                                // own contact on tap.
                                ContactCard(
                                    contact = firstContact,
                                    onClick = { onCardClick(firstContact) },
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(cardHeight)
                                )
                                // The gap is fixed and the two weighted children split what is
                                // left. For example, a 360dp wide list minus 40dp of padding and
                                // 12dp of gap leaves 308dp, so each card is 154dp wide.
                                Spacer(modifier = Modifier.width(12.dp))
                                // 每行的第二个卡片（如果存在）
                                if (chunkedContacts[rowIndex].size > 1) {
                                    // Index 1 is read only after the size check above, since the
                                    // last chunk can hold a single contact.
                                    val secondContact = chunkedContacts[rowIndex][1]
                                    // Uses the same height rule as the first card in the row.
                                    val secondCardHeight = if (secondContact.displayFields.isNotEmpty()) 180.dp else 160.dp
                                    // The second card gets the same weight as the first, so both
                                    // columns have equal width.
                                    ContactCard(
                                        contact = secondContact,
                                        onClick = { onCardClick(secondContact) },
                                        modifier = Modifier
                                            .weight(1f)
                                            .height(secondCardHeight)
                                    )
                                } else {
                                    // An odd count leaves one contact in the last row. This
                                    // weighted spacer takes the empty half so that card keeps the
                                    // same width as the others and stays in the left column.
                                    Spacer(modifier = Modifier.weight(1f))
                                }
                            }
                        }
                    }
                }
            }
        }

        // 底部居中添加按钮
        FloatingActionButton(
            onClick = onAddNewClick,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 24.dp),
            containerColor = CoralPink,
            contentColor = TextOnDark
        ) {
            // The icon carries the button's only label, so it has a content description for
            // accessibility.
            Icon(imageVector = Icons.Filled.Add, contentDescription = stringResource(R.string.add_new))
        }
    }
}
