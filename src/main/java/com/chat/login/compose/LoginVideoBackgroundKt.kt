/*
 * Plays a muted raw video resource behind login content, scaled to fill its area with center
 * cropping. The TextureView's tag holds the current MediaPlayer. The surface listener reuses or
 * creates the player when the texture becomes available, and releases it and clears the tag when
 * the texture is destroyed. onRelease releases whatever player the tag still holds. Playback
 * begins only after asynchronous preparation and runs once, without looping.
 */
@file:JvmName("LoginVideoBackgroundKt")

package com.chat.login.compose

import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.view.Surface
import android.view.TextureView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/**
 * 视频背景组件（基于 TextureView）
 *
 * 使用方法：
 * ```
 * Box(modifier = Modifier.fillMaxSize()) {
 *     LoginVideoBackground(videoRes = R.raw.bg_video)
 *     // 你的登录页内容...
 * }
 * ```
 *
 * 注意：
 * 1. 放在 res/raw 目录下，例如 res/raw/bg_video.mp4。
 * 2. 考虑在页面不需要时暂停或释放，避免后台耗电。
 */
@Composable
fun LoginVideoBackground(
    @androidx.annotation.RawRes videoRes: Int,
    modifier: Modifier = Modifier
) {
    AndroidView(
        factory = { ctx ->
            TextureView(ctx).apply {
                // The listener captures this var and replaces it when the texture returns after
                // being destroyed; the tag mirrors it so onRelease can reach the live player.
                var mediaPlayer = MediaPlayer()
                var videoSurface: Surface? = null
                tag = mediaPlayer
                this.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                        try {
                            // A null tag means onSurfaceTextureDestroyed already released the
                            // earlier player, so a new one is created.
                            if (this@apply.tag == null) {
                                mediaPlayer = MediaPlayer()
                                this@apply.tag = mediaPlayer
                            }
                            // reset puts a reused player back in the idle state, where
                            // setDataSource is allowed.
                            mediaPlayer.reset()
                            mediaPlayer.setDataSource(ctx, Uri.parse("android.resource://${ctx.packageName}/$videoRes"))
                            // Releases the Surface that wrapped any earlier texture before
                            // wrapping the new one.
                            videoSurface?.release()
                            videoSurface = Surface(surface)
                            mediaPlayer.setSurface(videoSurface)
                            mediaPlayer.isLooping = false          // 不循环
                            mediaPlayer.setVolume(0f, 0f)          // 静音

                            // 监听视频尺寸确定后调整缩放
                            mediaPlayer.setOnVideoSizeChangedListener { _, videoWidth, videoHeight ->
                                this@apply.applyCenterCrop(videoWidth, videoHeight)
                            }

                            // 准备完成后调整并播放
                            mediaPlayer.setOnPreparedListener { player ->
                                this@apply.applyCenterCrop(player.videoWidth, player.videoHeight)
                                player.start()
                            }
                            // This call returns at once; playback starts in the prepared listener,
                            // which is attached above so it is in place before preparation can
                            // finish.
                            mediaPlayer.prepareAsync()
                        } catch (e: Exception) {
                            // Errors here are only logged, and the view stays without video.
                            e.printStackTrace()
                        }
                    }

                    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                        // Before preparation the player reports a 0x0 size, which applyCenterCrop
                        // ignores, so this rescales only once the video size is known.
                        this@apply.applyCenterCrop(mediaPlayer.videoWidth, mediaPlayer.videoHeight)
                    }

                    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                        // stop throws if the player was never prepared, for example when the
                        // texture is destroyed before preparation finishes, so that failure is
                        // ignored and release still runs.
                        try {
                            mediaPlayer.stop()
                        } catch (e: Exception) { }
                        mediaPlayer.release()
                        videoSurface?.release()
                        videoSurface = null
                        // With the tag cleared, onRelease does not release this player a second
                        // time, and the next onSurfaceTextureAvailable creates a fresh player.
                        this@apply.tag = null
                        // Returning true lets the TextureView release the SurfaceTexture itself.
                        return true
                    }

                    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
                }
            }
        },
        modifier = modifier.fillMaxSize(),
        onRelease = { view ->
            val player = view.tag as? MediaPlayer
            try {
                player?.stop()
            } catch (e: Exception) { }
            player?.release()
            view.tag = null
        }
    )
}

/**
 * 让视频填充 TextureView 时等比缩放（居中裁剪效果）
 */
private fun TextureView.applyCenterCrop(videoWidth: Int, videoHeight: Int) {
    // Sizes of zero or less, such as a video not yet prepared or a view not yet laid out, leave
    // the current transform in place.
    if (videoWidth <= 0 || videoHeight <= 0) return
    val viewWidth = this.width.toFloat()
    val viewHeight = this.height.toFloat()
    if (viewWidth <= 0 || viewHeight <= 0) return

    val viewAspect = viewWidth / viewHeight
    val videoAspect = videoWidth.toFloat() / videoHeight

    var scaleX = 1f
    var scaleY = 1f
    // TextureView stretches each frame to the view, so one axis is scaled up to restore the
    // video's aspect ratio. Example: view 1080x1920 (0.5625) and video 1920x1080 (about 1.778)
    // give scaleX = 1.778 / 0.5625, about 3.16, so the height fills and the sides are cropped.
    if (videoAspect > viewAspect) {
        // 视频比父布局更“宽” → 按高度填满，左右裁剪
        scaleX = videoAspect / viewAspect
    } else {
        // 视频比父布局更“瘦” → 按宽度填满，上下裁剪
        scaleY = viewAspect / videoAspect
    }

    val matrix = Matrix()
    // Scaling about the view's center crops equal amounts from both sides.
    matrix.setScale(scaleX, scaleY, viewWidth / 2f, viewHeight / 2f)
    this.setTransform(matrix)
}
