/*
 * Holds the callback for transfer progress, success with a file path, and failure.
 */
package com.chat.base.net.ud

/**
 * 上传/下载进度回调。
 */
class WKProgressManager {
    interface IProgress {
        fun onProgress(tag: Any?, progress: Int)
        fun onSuccess(tag: Any?, path: String?)
        fun onFail(tag: Any?, msg: String?)
    }
}
