/*
 * Form for creating a new item or editing an existing one: a description, up to five images, a
 * category, a price and a confirm-days choice. Every field value lives in SquarePublishViewModel
 * as LiveData; the screen observes it and forwards each edit back, and a non-blank itemNo triggers
 * loadForEdit. One-shot signals from the view model (toast text, publish success, draft saved) are
 * handled by LaunchedEffects. Local booleans open the image-source and price sheets and the
 * category and leave dialogs. Leaving a new post that has unsaved content asks whether to save a
 * draft. If the user chooses to save, leaveAfterDraftSave makes the screen close only after the
 * draft-saved signal arrives.
 */
package com.chat.uikit.square.compose

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.chat.uikit.R
import com.chat.uikit.square.model.ConfirmDaysOptions
import com.chat.uikit.square.viewmodel.SquarePublishViewModel
import java.text.DecimalFormat

/**
 * Upper bound on images; the add tile is hidden once imageUris reaches this size.
 */
private const val MAX_IMAGES = 5

/**
 * 发布/编辑商品：描述、图片（最多 5 张）、分类、价格、确认天数；新发布可存草稿，离开时询问是否保存。
 */
@Composable
fun SquarePublishScreen(
    viewModel: SquarePublishViewModel,
    itemNo: String,
    onBack: () -> Unit,
    onSaveSuccess: () -> Unit,
    onPickCamera: (Int) -> Unit,
    onPickAlbum: (Int) -> Unit,
) {
    val context = LocalContext.current
    val colors = LocalSquareColors.current
    val description by viewModel.description.observeAsState("")
    val imageUris by viewModel.imageUris.observeAsState(emptyList())
    val categories by viewModel.categories.observeAsState(emptyList())
    val selectedCategory by viewModel.selectedCategory.observeAsState()
    val price by viewModel.price.observeAsState()
    val confirmDays by viewModel.confirmDays.observeAsState(ConfirmDaysOptions.DEFAULT)
    val publishing by viewModel.publishing.observeAsState(false)
    val toastMessage by viewModel.toastMessage.observeAsState()
    val publishSuccess by viewModel.publishSuccess.observeAsState(false)
    val editItemNo by viewModel.editItemNo.observeAsState()
    val draftSaveSuccess by viewModel.draftSaveSuccess.observeAsState(false)

    // Local UI flags; they are held in remember, so they survive recomposition but reset if the
    // screen leaves composition.
    var showImageSource by remember { mutableStateOf(false) }
    var showPricePicker by remember { mutableStateOf(false) }
    var showCategoryMenu by remember { mutableStateOf(false) }
    var showLeaveDialog by remember { mutableStateOf(false) }
    // Set only by the leave dialog, so a draft saved from the bottom bar button shows the toast
    // but stays on the screen.
    var leaveAfterDraftSave by remember { mutableStateOf(false) }

    // A blank itemNo means a new post and loads nothing; a new itemNo reruns the load.
    LaunchedEffect(itemNo) {
        if (itemNo.isNotBlank()) viewModel.loadForEdit(itemNo)
    }
    // Each toast is shown once and then cleared in the view model, so recomposition does not
    // repeat it.
    LaunchedEffect(toastMessage) {
        toastMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearToast()
        }
    }
    // Reruns only when the value changes, so onSaveSuccess fires once per change to true.
    LaunchedEffect(publishSuccess) {
        if (publishSuccess) onSaveSuccess()
    }
    // Clearing the flag lets a later save flip it to true again and retrigger this effect.
    // Navigation back happens only when the save was started from the leave dialog.
    LaunchedEffect(draftSaveSuccess) {
        if (draftSaveSuccess) {
            Toast.makeText(context, R.string.square_publish_draft_saved, Toast.LENGTH_SHORT).show()
            viewModel.clearDraftSaveSuccess()
            if (leaveAfterDraftSave) onBack()
        }
    }

    // 新发布且有内容时，离开前询问是否保存草稿
    val leave = {
        if (!viewModel.isEditMode() && viewModel.hasUnsavedContent()) showLeaveDialog = true else onBack()
    }
    // System back goes through the same leave check as the top bar arrow. In edit mode, or with
    // nothing entered, it calls onBack directly.
    BackHandler { leave() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.pageBackground)
    ) {
        // editItemNo, not the itemNo argument, picks the title, so the title switches to edit once
        // the view model has set it.
        SquareTopBar(
            title = if (editItemNo.isNullOrBlank()) stringResource(R.string.square_publish_title)
            else stringResource(R.string.square_edit_title),
            onBack = { leave() },
            modifier = Modifier.background(colors.background).statusBarsPadding(),
        )
        // weight(1f) gives the scrolling form the space left between the top bar and the bottom
        // button row, so the buttons stay fixed.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            // The field shows the view model's value, so typed text appears only after
            // setDescription updates that LiveData.
            OutlinedTextField(
                value = description,
                onValueChange = { viewModel.setDescription(it) },
                placeholder = { Text(stringResource(R.string.square_publish_description_hint)) },
                minLines = 4,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(16.dp))
            Text(stringResource(R.string.square_publish_images, imageUris.size), color = colors.textPrimary, fontSize = 15.sp)
            Spacer(Modifier.height(8.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // index + 1 gives a 1-based number for the remove button's description. Removal
                // passes the uri itself, not the index.
                itemsIndexed(imageUris) { index, uri ->
                    Box(modifier = Modifier.size(80.dp)) {
                        AsyncImage(
                            model = uri,
                            contentDescription = null,
                            modifier = Modifier
                                .size(80.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(colors.imagePlaceholder),
                            contentScale = ContentScale.Crop,
                        )
                        Icon(
                            imageVector = Icons.Filled.Close,
                            contentDescription = stringResource(R.string.square_publish_remove_image, index + 1),
                            tint = Color.White,
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .size(20.dp)
                                .background(Color(0x99000000), RoundedCornerShape(10.dp))
                                .clickable { viewModel.removeImage(uri) },
                        )
                    }
                }
                // Example: with 4 images the add tile is still shown; at 5 it disappears, so no
                // further picking can start from here.
                if (imageUris.size < MAX_IMAGES) {
                    item {
                        Box(
                            modifier = Modifier
                                .size(80.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(colors.searchBarBackground)
                                .clickable { showImageSource = true },
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Add,
                                contentDescription = stringResource(R.string.square_publish_add_image),
                                tint = colors.textSecondary,
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            PublishRow(
                label = stringResource(R.string.square_publish_category),
                value = selectedCategory?.name ?: stringResource(R.string.square_publish_choose),
            ) {
                // Categories are fetched lazily on first open. The dialog opens at once and fills
                // in when the observed list arrives.
                if (categories.isEmpty()) viewModel.loadCategories()
                showCategoryMenu = true
            }
            // The price is shown with the "#,##0.##" pattern and a fixed USDT suffix, for example
            // 1500.0 as "1,500 USDT". A null price shows the set-price prompt.
            PublishRow(
                label = stringResource(R.string.square_publish_price),
                value = price?.let { DecimalFormat("#,##0.##").format(it) + " USDT" }
                    ?: stringResource(R.string.square_publish_set_price),
            ) { showPricePicker = true }
            Spacer(Modifier.height(8.dp))
            Text(stringResource(R.string.square_publish_confirm_days), color = colors.textPrimary, fontSize = 15.sp)
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip is selected when its days value equals the observed confirmDays, which
                // starts at ConfirmDaysOptions.DEFAULT until the view model sets one.
                ConfirmDaysOptions.all.forEach { option ->
                    val selected = option.days == confirmDays
                    Text(
                        text = option.label,
                        color = if (selected) Color.White else colors.textPrimary,
                        fontSize = 13.sp,
                        modifier = Modifier
                            .clip(RoundedCornerShape(14.dp))
                            .background(if (selected) colors.accentOrange else colors.searchBarBackground)
                            .clickable { viewModel.selectConfirmDays(option.days) }
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                    )
                }
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.background)
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Save draft is offered only for new posts, when editItemNo is null or blank.
            if (editItemNo.isNullOrBlank()) {
                Text(
                    text = stringResource(R.string.square_publish_save_draft),
                    color = colors.textPrimary,
                    fontSize = 15.sp,
                    modifier = Modifier
                        .clickable { viewModel.saveDraft() }
                        .padding(12.dp),
                )
                Spacer(Modifier.width(12.dp))
            }
            // Clicks are disabled while publishing, and the label is swapped for a spinner. The
            // same button submits a new post or saves an edit, depending on editItemNo.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(24.dp))
                    .background(colors.accentOrange)
                    .clickable(enabled = !publishing) { viewModel.publish() }
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                if (publishing) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                } else {
                    Text(
                        text = if (editItemNo.isNullOrBlank()) stringResource(R.string.square_publish_submit)
                        else stringResource(R.string.square_publish_save),
                        color = Color.White,
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }

    // Both callbacks pass the current image count. In the code shown, only onDismiss hides the
    // sheet.
    if (showImageSource) {
        ImageSourcePickerBottomSheet(
            onDismiss = { showImageSource = false },
            onTakePhoto = { onPickCamera(imageUris.size) },
            onPickAlbum = { onPickAlbum(imageUris.size) },
        )
    }
    // A valid price is stored and the sheet closes. An invalid one only shows a toast and leaves
    // the sheet open for correction.
    if (showPricePicker) {
        PricePickerBottomSheet(
            initialPrice = price,
            onDismiss = { showPricePicker = false },
            onConfirm = {
                viewModel.confirmPrice(it)
                showPricePicker = false
            },
            onInvalidPrice = {
                Toast.makeText(context, R.string.square_publish_invalid_price, Toast.LENGTH_SHORT).show()
            },
        )
    }
    // The dialog has no confirm button. Tapping a row selects that category and closes the dialog,
    // and the current choice is highlighted by matching id.
    if (showCategoryMenu) {
        AlertDialog(
            onDismissRequest = { showCategoryMenu = false },
            title = { Text(stringResource(R.string.square_publish_category)) },
            text = {
                Column {
                    categories.forEach { category ->
                        Text(
                            text = category.name,
                            color = if (category.id == selectedCategory?.id) colors.accentOrange else colors.textPrimary,
                            fontSize = 15.sp,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    viewModel.selectCategory(category)
                                    showCategoryMenu = false
                                }
                                .padding(vertical = 12.dp),
                        )
                    }
                }
            },
            confirmButton = {},
        )
    }
    // Saving a draft here does not navigate by itself. It sets leaveAfterDraftSave, and the
    // draftSaveSuccess effect calls onBack only after the save reports success; without that
    // signal the user stays on the form. Discard leaves at once without saving.
    if (showLeaveDialog) {
        AlertDialog(
            onDismissRequest = { showLeaveDialog = false },
            title = { Text(stringResource(R.string.square_publish_leave_title)) },
            text = { Text(stringResource(R.string.square_publish_leave_message)) },
            confirmButton = {
                TextButton(onClick = {
                    showLeaveDialog = false
                    leaveAfterDraftSave = true
                    viewModel.saveDraft()
                }) { Text(stringResource(R.string.square_publish_save_draft)) }
            },
            dismissButton = {
                TextButton(onClick = {
                    showLeaveDialog = false
                    onBack()
                }) { Text(stringResource(R.string.square_publish_discard)) }
            },
        )
    }
}

/**
 * Tappable label/value row; the label takes the free width, so the value sits at the right edge.
 */
@Composable
private fun PublishRow(label: String, value: String, onClick: () -> Unit) {
    val colors = LocalSquareColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = colors.textPrimary, fontSize = 15.sp, modifier = Modifier.weight(1f))
        Text(value, color = colors.textSecondary, fontSize = 15.sp)
    }
}
