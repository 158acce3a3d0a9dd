/*
 * Declares the callback that receives a label-detail result code, message and label.
 */
package com.chat.label.service

import com.chat.label.entity.KLabel

class KLabelModel {
    interface ILabelDetail {
        fun onResult(code: Int, msg: String, label: KLabel)
    }
}
