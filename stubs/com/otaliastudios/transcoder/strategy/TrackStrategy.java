// Stand-in for the video transcoder's (com.otaliastudios.transcoder) TrackStrategy.
package com.otaliastudios.transcoder.strategy;

public interface TrackStrategy {
}
