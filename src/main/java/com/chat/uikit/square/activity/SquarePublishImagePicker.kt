/*
 * Lets a publish screen add images from the camera or the album and hands each pick to
 * onImagesPicked as a list of URI or path strings. Call preparePick with the number of images
 * already attached before openAlbum, so the album pick is capped to the slots left out of five.
 * openCamera and openAlbum first ask for permissions through WKPermissions, then start the capture
 * or the GlideUtils selector; a denial shows a toast instead. The capture URI lives in
 * pendingCameraUri from launch to result and survives activity recreation through the saved state
 * registry.
 */
package com.chat.uikit.square.activity

import android.Manifest
import android.net.Uri
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.chat.base.R
import com.chat.base.glide.ChooseMimeType
import com.chat.base.glide.ChooseResult
import com.chat.base.glide.ChooseResultModel
import com.chat.base.glide.GlideUtils
import com.chat.base.utils.WKPermissions
import com.luck.picture.lib.utils.ToastUtils
import java.io.File

class SquarePublishImagePicker(
    private val activity: FragmentActivity,
    private val onImagesPicked: (List<String>) -> Unit
) {
    companion object {
        private const val MAX_IMAGES = 5
        private const val PENDING_CAMERA_URI = "square_publish_pending_camera_uri"
    }

    /**
     * Set only while a capture is in flight and cleared after every camera result, success or not,
     * so a stale URI is not reported by a later capture.
     */
    private var pendingCameraUri: Uri? = null
    /**
     * Starts at 1, so an album pick made before any preparePick call still returns at most one
     * image.
     */
    private var remainSlots = 1

    init {
        // Kept in the activity's saved state, so a capture that returns to a recreated activity
        // (rotation, or the process reclaimed while the camera app was open) is still reported.
        // The saved state can only be read once the activity's super.onCreate has run.
        pendingCameraUri = activity.savedStateRegistry.consumeRestoredStateForKey(PENDING_CAMERA_URI)
            ?.let { BundleCompat.getParcelable(it, PENDING_CAMERA_URI, Uri::class.java) }
        // The provider is read at each save, so it stores the current pendingCameraUri, including
        // null.
        activity.savedStateRegistry.registerSavedStateProvider(PENDING_CAMERA_URI) { bundleOf(PENDING_CAMERA_URI to pendingCameraUri) }
    }

    /**
     * Registered while the object is built, so the object must be constructed before the activity
     * is started. The contract returns only a success flag, so the image URI comes from
     * pendingCameraUri.
     */
    private val takePictureLauncher: ActivityResultLauncher<Uri> = activity.registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        if (success) {
            pendingCameraUri?.let {
                onImagesPicked(listOf(it.toString()))
            }
        }
        pendingCameraUri = null
    }

    fun preparePick(currentCount: Int) {
        // For example, 3 attached images give 2 slots, while 5 or more still give 1, never zero or
        // a negative count.
        remainSlots = (MAX_IMAGES - currentCount).coerceAtLeast(1)
    }

    fun openCamera() {
        val descFormat = activity.getString(R.string.file_permissions_des)
        val desc = String.format(descFormat, activity.packageManager.getApplicationLabel(activity.applicationInfo).toString())
        // From Android 13 on, only CAMERA is requested; older releases also ask for write access
        // to external storage.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.CAMERA)
        } else {
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        WKPermissions.getInstance().checkPermissions(object : WKPermissions.IPermissionResult {
            override fun onResult(result: Boolean) {
                if (result) {
                    launchCamera()
                } else {
                    ToastUtils.showToast(activity, activity.getString(com.chat.uikit.R.string.square_publish_camera_denied))
                }
            }

            override fun clickResult(isCancel: Boolean) = Unit
        }, activity, desc, *permissions)
    }

    fun openAlbum() {
        val permissionStr: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO
            )
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        val appName = activity.packageManager.getApplicationLabel(activity.applicationInfo).toString()
        val desc = String.format(activity.getString(com.chat.base.R.string.album_permissions_desc), appName)
        WKPermissions.getInstance().checkPermissions(object : WKPermissions.IPermissionResult {
            override fun onResult(result: Boolean) {
                if (result) {
                    launchPictureSelector()
                } else {
                    ToastUtils.showToast(activity, activity.getString(com.chat.uikit.R.string.square_publish_album_denied))
                }
            }

            override fun clickResult(isCancel: Boolean) = Unit
        }, activity, desc, *permissionStr)
    }

    private fun launchCamera() {
        val uri = createCameraImageUri()
        if (uri == null) {
            ToastUtils.showToast(activity, activity.getString(com.chat.uikit.R.string.square_publish_camera_failed))
            return
        }
        pendingCameraUri = uri
        takePictureLauncher.launch(uri)
    }

    private fun launchPictureSelector() {
        GlideUtils.getInstance().chooseIMG(
            activity,
            remainSlots,
            true,
            ChooseMimeType.img,
            false,
            object : GlideUtils.ISelectBack {
                override fun onBack(paths: List<ChooseResult>) {
                    // Videos and blank paths are dropped, and then the list is cut to remainSlots
                    // in case the selector returns more. An empty result reports nothing.
                    val imagePaths = paths.filter { it.model != ChooseResultModel.video }
                        .map { it.path }
                        .filter { it.isNotBlank() }
                    if (imagePaths.isNotEmpty()) {
                        onImagesPicked(imagePaths.take(remainSlots))
                    }
                }

                override fun onCancel() = Unit
            }
        )
    }

    private fun createCameraImageUri(): Uri? {
        return try {
            val cacheDir = activity.externalCacheDir ?: activity.cacheDir
            // The timestamp gives each capture its own file in the external cache, or in the
            // internal cache when external storage is unavailable.
            val file = File(cacheDir, "square_publish_${System.currentTimeMillis()}.jpg")
            // The authority must match a FileProvider the app declares. A mismatch or a path
            // outside its roots throws, which becomes null here and the failure toast in
            // launchCamera.
            FileProvider.getUriForFile(activity, activity.packageName + ".fileProvider", file)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
