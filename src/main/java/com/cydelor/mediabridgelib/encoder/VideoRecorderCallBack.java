package com.cydelor.mediabridgelib.encoder;

/** Told by the encoder how a recording goes. */
public interface VideoRecorderCallBack {
}
