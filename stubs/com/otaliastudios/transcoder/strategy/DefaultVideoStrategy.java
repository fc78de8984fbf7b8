// Stand-in for the video transcoder's (com.otaliastudios.transcoder) DefaultVideoStrategy: keeps
// the output size, bit rate, frame rate and key frame interval asked for.
package com.otaliastudios.transcoder.strategy;

/**
 * Only holds the values; the stub Transcoder ignores strategies, so nothing is resized or
 * re-encoded.
 */
public class DefaultVideoStrategy implements TrackStrategy {
    public int firstSize, secondSize, frameRate;
    public long bitRate;
    public float keyFrameInterval;

    public static Builder exact(int firstSize, int secondSize) {
        Builder builder = new Builder();
        builder.strategy.firstSize = firstSize;
        builder.strategy.secondSize = secondSize;
        return builder;
    }

    public static class Builder {
        final DefaultVideoStrategy strategy = new DefaultVideoStrategy();

        public Builder bitRate(long bitRate) {
            strategy.bitRate = bitRate;
            return this;
        }

        public Builder frameRate(int frameRate) {
            strategy.frameRate = frameRate;
            return this;
        }

        public Builder keyFrameInterval(float keyFrameInterval) {
            strategy.keyFrameInterval = keyFrameInterval;
            return this;
        }

        public DefaultVideoStrategy build() {
            return strategy;
        }
    }
}
