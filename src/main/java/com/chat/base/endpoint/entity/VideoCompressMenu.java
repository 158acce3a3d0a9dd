/*
 * Carries the path of a video to compress along with a callback that receives a success flag and a
 * result path.
 */
package com.chat.base.endpoint.entity;

public class VideoCompressMenu {
    public final String inputPath;
    public final ICompressResult iResult;
    public interface ICompressResult{
        void onResult(boolean isOk,String path);
    }
    public VideoCompressMenu(String inputPath, ICompressResult iResult) {
        this.inputPath = inputPath;
        this.iResult = iResult;
    }
}
