package com.chat.base.glide;

/**
 * 选中的一个文件：类型与路径（content/file Uri 字符串）。
 */
public class ChooseResult {
    public ChooseResultModel model;
    public String path;

    public ChooseResult(ChooseResultModel model, String path) {
        this.model = model;
        this.path = path;
    }
}
