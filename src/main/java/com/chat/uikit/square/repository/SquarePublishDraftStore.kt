/*
 * Keeps a single square publish draft as JSON in WKSharedPreferencesUtil under DRAFT_KEY, and
 * copies its local images into a private files directory so they can be reloaded later. save
 * copies the images first, then writes the JSON with a fresh updatedAt. loadLatest parses that
 * JSON back and returns null for a missing, unreadable or empty draft. clear blanks the stored
 * value and deletes the image directory. Every save shares that directory, and each save that has
 * images removes files no longer referenced.
 */
package com.chat.uikit.square.repository

import android.content.Context
import android.net.Uri
import com.chat.base.WKBaseApplication
import com.chat.base.config.WKSharedPreferencesUtil
import com.chat.uikit.square.model.ConfirmDaysOptions
import com.chat.uikit.square.model.SquarePublishDraft
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class SquarePublishDraftStore {

    /**
     * Looked up from the application instance on every access, so the store keeps no Context of
     * its own.
     */
    private val context: Context
        get() = WKBaseApplication.getInstance().context

    /**
     * A failed image copy throws out of save before the preference is written, so the previously
     * stored JSON is kept.
     */
    fun save(draft: SquarePublishDraft) {
        val savedPaths = persistImages(draft.imagePaths)
        val toStore = draft.copy(
            imagePaths = savedPaths,
            updatedAt = System.currentTimeMillis()
        )
        WKSharedPreferencesUtil.getInstance().putSPWithUID(DRAFT_KEY, toJson(toStore))
    }

    /**
     * A draft with a blank description, no images and no price is reported as null, and so is JSON
     * that fails to parse. A category or confirm-days value on its own does not make a draft worth
     * restoring.
     */
    fun loadLatest(): SquarePublishDraft? {
        val json = WKSharedPreferencesUtil.getInstance().getSPWithUID(DRAFT_KEY)
        if (json.isBlank()) {
            return null
        }
        return runCatching { parseDraft(json) }
            .getOrNull()
            ?.takeUnless {
                it.description.isBlank() && it.imagePaths.isEmpty() && it.price == null
            }
    }

    fun clear() {
        // The empty string written here is what loadLatest treats as no draft.
        WKSharedPreferencesUtil.getInstance().putSPWithUID(DRAFT_KEY, "")
        draftDir().deleteRecursively()
    }

    private fun persistImages(sourcePaths: List<String>): List<String> {
        // With no images, nothing is copied or pruned, so files from an earlier save stay in the
        // directory until clear.
        if (sourcePaths.isEmpty()) {
            return emptyList()
        }
        val dir = draftDir()
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // Remote http(s) URLs are stored as they are. Local images are copied under their list
        // position and a fresh suffix, so the third image becomes image_2_<n>.jpg whatever its
        // original format, and a draft's own copies can be saved again.
        val saved = sourcePaths.mapIndexed { index, path ->
            if (path.startsWith("http://", ignoreCase = true) || path.startsWith("https://", ignoreCase = true)) {
                path
            } else {
                copyImageToDraftDir(path, dir, index)
            }
        }
        // Old copies are removed after copying, so the directory holds only the images of the
        // draft being saved.
        dir.listFiles()?.filter { it.absolutePath !in saved }?.forEach { it.delete() }
        return saved
    }

    private fun copyImageToDraftDir(sourcePath: String, dir: File, index: Int): String {
        // createTempFile adds a unique suffix, so no copy overwrites another. Re-saving a restored
        // draft copies its own images to new files, and the old ones are then pruned because they
        // are not in the saved list.
        val targetFile = File.createTempFile("image_${index}_", ".jpg", dir)
        when {
            sourcePath.startsWith("content://") -> {
                val uri = Uri.parse(sourcePath)
                // A null stream from the resolver is turned into an IllegalStateException by
                // error().
                context.contentResolver.openInputStream(uri)?.use { input ->
                    targetFile.outputStream().use { output -> input.copyTo(output) }
                } ?: error("Failed to read image: $sourcePath")
            }

            sourcePath.startsWith("file://") -> {
                // A file URI is reduced to its path. A missing path becomes "" and then fails the
                // existence check.
                val sourceFile = File(Uri.parse(sourcePath).path.orEmpty())
                if (!sourceFile.exists()) {
                    error("Image file not found: $sourcePath")
                }
                sourceFile.inputStream().use { input ->
                    targetFile.outputStream().use { output -> input.copyTo(output) }
                }
            }

            else -> {
                // Any other string is treated as a plain filesystem path.
                val sourceFile = File(sourcePath)
                if (!sourceFile.exists()) {
                    error("Image file not found: $sourcePath")
                }
                sourceFile.inputStream().use { input ->
                    targetFile.outputStream().use { output -> input.copyTo(output) }
                }
            }
        }
        return targetFile.absolutePath
    }

    private fun draftDir(): File = File(context.filesDir, DRAFT_DIR)

    private fun toJson(draft: SquarePublishDraft): String {
        return JSONObject().apply {
            put("description", draft.description)
            put("imagePaths", JSONArray(draft.imagePaths))
            // Null category and price are written as JSON null, which parseDraft's isNull checks
            // read back as null. A missing categoryName is written as "" and restored as null by
            // the blank check.
            put("categoryId", draft.categoryId ?: JSONObject.NULL)
            put("categoryName", draft.categoryName ?: "")
            if (draft.price != null) {
                put("price", draft.price)
            } else {
                put("price", JSONObject.NULL)
            }
            put("confirmDays", draft.confirmDays)
            put("updatedAt", draft.updatedAt)
        }.toString()
    }

    private fun parseDraft(json: String): SquarePublishDraft {
        val root = JSONObject(json)
        val images = mutableListOf<String>()
        root.optJSONArray("imagePaths")?.let { array ->
            for (index in 0 until array.length()) {
                val path = array.optString(index)
                if (path.isNotBlank()) {
                    images += path
                }
            }
        }
        // isNull is true for both an absent key and JSON null, so either case gives null instead
        // of optInt's 0.
        val categoryId = if (root.isNull("categoryId")) null else root.optInt("categoryId")
        val price = if (root.isNull("price")) null else root.optDouble("price")
        val confirmDays = when {
            root.has("confirmDays") -> root.optInt("confirmDays", ConfirmDaysOptions.DEFAULT)
            // Without confirmDays, derive it from expireHours when that is a whole number of days
            root.has("expireHours") -> {
                // An unreadable expireHours counts as 72, which gives 3 days. For example, 48
                // gives 2 days and 30 falls back to DEFAULT.
                val expireHours = root.optInt("expireHours", 72)
                ConfirmDaysOptions.normalize(
                    if (expireHours > 0 && expireHours % 24 == 0) expireHours / 24 else ConfirmDaysOptions.DEFAULT
                )
            }

            else -> ConfirmDaysOptions.DEFAULT
        }
        // confirmDays goes through normalize on every path here, and updatedAt becomes 0 when it
        // is absent.
        return SquarePublishDraft(
            description = root.optString("description", ""),
            imagePaths = images,
            categoryId = categoryId,
            categoryName = root.optString("categoryName").takeIf { it.isNotBlank() },
            price = price,
            confirmDays = ConfirmDaysOptions.normalize(confirmDays),
            updatedAt = root.optLong("updatedAt", 0L)
        )
    }

    companion object {
        private const val DRAFT_KEY = "square_publish_draft"
        private const val DRAFT_DIR = "square_drafts"
    }
}
