package com.tencent.hawk.bridge;

/** Told about stream events and the end of the stream. */
public interface StreamEventListener {
  void onStreamEvent();

  void onStreamStop();
}
