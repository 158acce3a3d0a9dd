package com.chat.base.glide;

/**
 * 选择文件的类型。
 */
public enum ChooseMimeType {
    img("image/*");

    public final String type;

    ChooseMimeType(String type) {
        this.type = type;
    }
}
