/*
 * Holds the state of a guarantee item's publish or edit form as LiveData and moves it between a
 * local draft store, a category list and a remote publish call. Setters write the private fields.
 * The loaders fill those fields from a saved draft or from an existing item's detail. saveDraft
 * and publish read them back into a request. loadForEdit sets the edit number before its coroutine
 * starts, so call it before loadLatestDraftIfAny if a draft should not overwrite an edited item.
 * The toast and draft-saved flags stay set until clearToast or clearDraftSaveSuccess is called.
 */
package com.chat.uikit.square.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chat.base.WKBaseApplication
import com.chat.uikit.R
import com.chat.uikit.enity.GuaranteeCategory
import com.chat.uikit.enity.GuaranteePublishRequest
import com.chat.uikit.square.model.ConfirmDaysOptions
import com.chat.uikit.square.model.SquarePublishDraft
import com.chat.uikit.square.repository.GuaranteeRepository
import com.chat.uikit.square.repository.SquarePublishDraftStore
import com.chat.uikit.square.upload.ApiGuaranteeImageUploader
import com.chat.uikit.square.upload.GuaranteeImageUploader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor defaults build concrete collaborators, and other instances can be passed in
 * their place.
 */
class SquarePublishViewModel(
    private val repo: GuaranteeRepository = GuaranteeRepository(),
    private val imageUploader: GuaranteeImageUploader = ApiGuaranteeImageUploader(),
    private val draftStore: SquarePublishDraftStore = SquarePublishDraftStore()
) : ViewModel() {

    /**
     * Read from the application singleton on every access and used only to look up string
     * resources.
     */
    private val appContext: Context get() = WKBaseApplication.getInstance().context

    private val _description = MutableLiveData("")
    val description: LiveData<String> = _description

    private val _imageUris = MutableLiveData<List<String>>(emptyList())
    val imageUris: LiveData<List<String>> = _imageUris

    private val _categories = MutableLiveData<List<GuaranteeCategory>>(emptyList())
    val categories: LiveData<List<GuaranteeCategory>> = _categories

    private val _selectedCategory = MutableLiveData<GuaranteeCategory?>(null)
    val selectedCategory: LiveData<GuaranteeCategory?> = _selectedCategory

    /**
     * Null means no price has been set yet, and publish rejects null as well as any value of zero
     * or below.
     */
    private val _price = MutableLiveData<Double?>(null)
    val price: LiveData<Double?> = _price

    /**
     * Every write in this class passes through ConfirmDaysOptions.normalize, whether it comes from
     * the setter, a draft or an item detail.
     */
    private val _confirmDays = MutableLiveData(ConfirmDaysOptions.DEFAULT)
    val confirmDays: LiveData<Int> = _confirmDays

    /**
     * True while loadForEdit or publish is running, and reset in their finally blocks on both
     * success and failure.
     */
    private val _publishing = MutableLiveData(false)
    val publishing: LiveData<Boolean> = _publishing

    private val _toastMessage = MutableLiveData<String?>(null)
    val toastMessage: LiveData<String?> = _toastMessage

    private val _publishSuccess = MutableLiveData(false)
    val publishSuccess: LiveData<Boolean> = _publishSuccess

    /**
     * A non-blank value switches publish from creating an item to updating this one.
     */
    private val _editItemNo = MutableLiveData<String?>(null)
    val editItemNo: LiveData<String?> = _editItemNo

    private val _draftSaveSuccess = MutableLiveData(false)
    val draftSaveSuccess: LiveData<Boolean> = _draftSaveSuccess

    fun isEditMode(): Boolean = !_editItemNo.value.isNullOrBlank()

    /**
     * A description of only whitespace does not count as content, and the category and confirm
     * days are not checked here.
     */
    fun hasUnsavedContent(): Boolean =
        _description.value?.trim().orEmpty().isNotEmpty() ||
            _imageUris.value.orEmpty().isNotEmpty() ||
            _price.value != null

    /** 保存草稿，不做发布校验 */
    fun saveDraft() {
        // The draft is built on the main thread from the current LiveData values, and only the
        // store write is moved to IO.
        viewModelScope.launch {
            try {
                val category = _selectedCategory.value
                val draft = SquarePublishDraft(
                    description = _description.value.orEmpty(),
                    imagePaths = _imageUris.value.orEmpty(),
                    categoryId = category?.id,
                    categoryName = category?.name,
                    price = _price.value,
                    confirmDays = ConfirmDaysOptions.normalize(
                        _confirmDays.value ?: ConfirmDaysOptions.DEFAULT
                    ),
                    updatedAt = System.currentTimeMillis()
                )
                withContext(Dispatchers.IO) { draftStore.save(draft) }
                _draftSaveSuccess.value = true
            } catch (e: Exception) {
                e.printStackTrace()
                // The exception's own message is shown when present, otherwise a resource
                // fallback.
                _toastMessage.value = e.message ?: appContext.getString(R.string.square_publish_draft_save_failed)
            }
        }
    }

    fun clearDraftSaveSuccess() {
        _draftSaveSuccess.value = false
    }

    /**
     * The draft is read before categories are fetched. If the category fetch throws, the draft is
     * not applied and the category list is emptied.
     */
    fun loadLatestDraftIfAny() {
        if (isEditMode()) return
        viewModelScope.launch {
            try {
                val draft = withContext(Dispatchers.IO) { draftStore.loadLatest() }
                val list = repo.getCategories()
                _categories.value = list
                if (draft != null) {
                    _description.value = draft.description
                    _imageUris.value = draft.imagePaths
                    _price.value = draft.price
                    _confirmDays.value = ConfirmDaysOptions.normalize(draft.confirmDays)
                    // The category is matched by id, then by name, then the first entry is used.
                    // For example, if draft id 7 is missing but its name matches, that entry wins;
                    // an empty list yields null.
                    val matched = list.find { it.id == draft.categoryId }
                        ?: list.find { it.name == draft.categoryName }
                        ?: list.firstOrNull()
                    _selectedCategory.value = matched
                } else if (_selectedCategory.value == null && list.isNotEmpty()) {
                    _selectedCategory.value = list.first()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _categories.value = emptyList()
            }
        }
    }

    fun clearDraft() {
        // Launched without waiting, so the caller is not told when the store has been cleared.
        viewModelScope.launch { withContext(Dispatchers.IO) { draftStore.clear() } }
    }

    fun loadCategories() {
        viewModelScope.launch {
            try {
                val list = repo.getCategories()
                _categories.value = list
                // Uses the same default selection as the no-draft branch; a failed fetch empties
                // the list but leaves the current selection.
                if (_selectedCategory.value == null && list.isNotEmpty()) {
                    _selectedCategory.value = list.first()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _categories.value = emptyList()
            }
        }
    }

    fun setDescription(text: String) {
        _description.value = text
    }

    fun addImages(uris: List<String>) {
        val current = _imageUris.value.orEmpty()
        // New URIs are appended, duplicates are dropped keeping the first occurrence, and the list
        // is capped at 5. For example, [a,b,c] plus [c,d,e,f] becomes [a,b,c,d,e].
        _imageUris.value = (current + uris).distinct().take(5)
    }

    fun removeImage(uri: String) {
        // Removes every entry equal to the given URI.
        _imageUris.value = _imageUris.value.orEmpty().filter { it != uri }
    }

    fun selectCategory(category: GuaranteeCategory) {
        _selectedCategory.value = category
    }

    fun confirmPrice(value: Double) {
        _price.value = value
    }

    /** 选择确认天数（仅限与本地选项一致的值） */
    fun selectConfirmDays(days: Int) {
        _confirmDays.value = ConfirmDaysOptions.normalize(days)
    }

    fun clearToast() {
        _toastMessage.value = null
    }

    fun loadForEdit(itemNo: String) {
        // A blank number is ignored. Otherwise the number is stored before loading, so edit mode
        // holds even if the detail request later fails.
        if (itemNo.isBlank()) return
        _editItemNo.value = itemNo
        viewModelScope.launch {
            _publishing.value = true
            try {
                val detail = repo.getItemDetail(itemNo)
                // A blank description falls back to the item's title.
                _description.value = detail.description.ifBlank { detail.title }
                _imageUris.value = detail.coverUrls
                _price.value = detail.price
                _confirmDays.value = ConfirmDaysOptions.normalize(detail.confirmDays)
                val list = repo.getCategories()
                _categories.value = list
                // Unlike the draft path, only the category name is available here, with the first
                // category as the fallback.
                _selectedCategory.value = list.find { it.name == detail.category } ?: list.firstOrNull()
            } catch (e: Exception) {
                e.printStackTrace()
                _toastMessage.value = e.message ?: "加载失败"
            } finally {
                _publishing.value = false
            }
        }
    }

    /** 本地图片先上传获取 URL，再发布或更新 */
    fun publish() {
        // Checks run in order (description, price, category, images), and the first failure sets
        // one toast and returns before anything is launched.
        val desc = _description.value?.trim().orEmpty()
        if (desc.isEmpty()) {
            _toastMessage.value = "请输入描述信息"
            return
        }
        val p = _price.value
        if (p == null || p <= 0.0) {
            _toastMessage.value = "请设置有效价格"
            return
        }
        val cat = _selectedCategory.value
        if (cat == null) {
            _toastMessage.value = "请选择分类"
            return
        }
        if (_imageUris.value.orEmpty().isEmpty()) {
            _toastMessage.value = appContext.getString(R.string.square_publish_cover_required)
            return
        }
        viewModelScope.launch {
            _publishing.value = true
            try {
                // Uploading finishes before the request is built, so any upload failure jumps to
                // the catch block and nothing is published.
                val coverUrls = uploadImages()
                val req = GuaranteePublishRequest(
                    title = desc.take(20),
                    description = desc,
                    coverUrls = coverUrls,
                    category = cat.name,
                    price = p,
                    confirmDays = ConfirmDaysOptions.normalize(
                        _confirmDays.value ?: ConfirmDaysOptions.DEFAULT
                    )
                )
                val no = _editItemNo.value
                // A non-blank edit number updates that item; otherwise a new item is published.
                if (!no.isNullOrBlank()) repo.updateItem(no, req) else repo.publishItem(req)
                _publishSuccess.value = true
            } catch (e: Exception) {
                e.printStackTrace()
                _toastMessage.value = e.message ?: "发布失败"
            } finally {
                _publishing.value = false
            }
        }
    }

    private suspend fun uploadImages(): List<String> {
        val paths = _imageUris.value.orEmpty()
        val out = ArrayList<String>()
        for (uri in paths) {
            if (uri.startsWith("http://", ignoreCase = true) || uri.startsWith("https://", ignoreCase = true)) {
                out.add(uri)
            } else {
                // getOrThrow rethrows the uploader's failure, and a blank URL is also treated as a
                // failure, so one bad image stops the whole publish.
                val url = imageUploader.upload(uri).getOrThrow()
                if (url.isBlank()) throw IllegalStateException(appContext.getString(R.string.square_publish_upload_failed))
                out.add(url)
            }
        }
        if (out.size != paths.size) {
            throw IllegalStateException(appContext.getString(R.string.square_publish_upload_failed))
        }
        return out
    }
}
