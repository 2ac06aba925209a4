package com.cydelor.bzmedia.bean;

/** Stand-in for the media library's transcode settings. */
public class VideoTransCodeParams {
    private String inputPath;
    private String outputPath;
    private boolean needCallBackVideo;

    public String getInputPath() {
        return inputPath;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /** The stand-in passes the whole clip through, so it keeps no audio or video choice. */
    public void setDoWithAudio(boolean doWithAudio) {
    }

    public void setDoWithVideo(boolean doWithVideo) {
    }

    public boolean isNeedCallBackVideo() {
        return needCallBackVideo;
    }

    /** True hands every decoded frame to the listener's onTextureCallBack before encoding. */
    public void setNeedCallBackVideo(boolean needCallBackVideo) {
        this.needCallBackVideo = needCallBackVideo;
    }
}
