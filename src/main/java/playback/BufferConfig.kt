/*
 * The three preset buffer durations, in milliseconds, that getBufferConfig picks.
 */
package playback

class BufferConfig(
    @JvmField val minBufferMs: Int,
    @JvmField val bufferForPlaybackMs: Int,
    @JvmField val bufferForPlaybackAfterRebufferMs: Int,
)
