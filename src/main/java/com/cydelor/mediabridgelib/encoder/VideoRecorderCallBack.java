package com.cydelor.mediabridgelib.encoder;

/** Told by the encoder how a recording goes. */
public interface VideoRecorderCallBack {
    /** The clip at path is complete; called on the GL thread. */
    void onRecordFinish(String path);
}
