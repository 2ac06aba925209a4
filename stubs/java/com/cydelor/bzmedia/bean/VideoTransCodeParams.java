package com.cydelor.bzmedia.bean;

/** Stand-in for the media library's transcode settings. */
public class VideoTransCodeParams {
    private String inputPath;
    private String outputPath;
    private boolean doWithAudio = true;
    private boolean doWithVideo = true;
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

    public boolean isDoWithAudio() {
        return doWithAudio;
    }

    public void setDoWithAudio(boolean doWithAudio) {
        this.doWithAudio = doWithAudio;
    }

    public boolean isDoWithVideo() {
        return doWithVideo;
    }

    public void setDoWithVideo(boolean doWithVideo) {
        this.doWithVideo = doWithVideo;
    }

    public boolean isNeedCallBackVideo() {
        return needCallBackVideo;
    }

    /** True hands every decoded frame to the listener's onTextureCallBack before encoding. */
    public void setNeedCallBackVideo(boolean needCallBackVideo) {
        this.needCallBackVideo = needCallBackVideo;
    }
}
