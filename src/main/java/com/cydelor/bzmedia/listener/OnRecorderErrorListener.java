package com.cydelor.bzmedia.listener;

/** Told by the encoder when recording fails. */
public interface OnRecorderErrorListener {
}
