// Stand-in for the video transcoder's (com.otaliastudios.transcoder) TranscoderListener.
package com.otaliastudios.transcoder;

public interface TranscoderListener {
    void onTranscodeProgress(double progress);

    void onTranscodeCompleted(int successCode);

    void onTranscodeCanceled();

    void onTranscodeFailed(Throwable exception);
}
