// Stand-in for the video transcoder (com.otaliastudios.transcoder): no codec runs; transcode()
// copies the data source to the output path on the calling thread, then reports progress 1.0 and
// completion (or the failure) to the listener.
package com.otaliastudios.transcoder;

import android.content.Context;
import android.net.Uri;
import com.otaliastudios.transcoder.strategy.TrackStrategy;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class Transcoder {
    public static final int SUCCESS_TRANSCODED = 0;

    public static Builder into(String outPath) {
        return new Builder(outPath);
    }

    public static class Builder {
        private final String mOutPath;
        private Context mContext;
        private Uri mSource;
        private TranscoderListener mListener;

        Builder(String outPath) {
            mOutPath = outPath;
        }

        public Builder addDataSource(Context context, Uri uri) {
            mContext = context;
            mSource = uri;
            return this;
        }

        /**
         * Ignored in this stub, unlike the library, which encodes the video track with it.
         */
        public Builder setVideoTrackStrategy(TrackStrategy strategy) {
            return this;
        }

        public Builder setListener(TranscoderListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Copies the bytes unchanged on the calling thread and returns a finished future, unlike
         * the library, which transcodes in the background.
         */
        public Future<Void> transcode() {
            try (InputStream in = mContext.getContentResolver().openInputStream(mSource);
                    OutputStream out = new FileOutputStream(mOutPath)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                mListener.onTranscodeFailed(e);
                return CompletableFuture.completedFuture(null);
            }
            mListener.onTranscodeProgress(1.0);
            mListener.onTranscodeCompleted(SUCCESS_TRANSCODED);
            return CompletableFuture.completedFuture(null);
        }
    }
}
