package com.chat.base.glide;

public enum ChooseResultModel {
    image, video
}
