/*
 * Holds the buffer durations, target size and back-buffer settings that createLoadControl builds
 * from saved preferences, as PlaybackTest checks.
 */
package loading

import allocation.BufferAllocator

class LoadControl(
    @JvmField val allocator: BufferAllocator,
    @JvmField val minBufferMs: Int,
    @JvmField val maxBufferMs: Int,
    @JvmField val bufferForPlaybackMs: Int,
    @JvmField val bufferForPlaybackAfterRebufferMs: Int,
    @JvmField val targetBufferBytes: Int,
    @JvmField val backBufferDurationMs: Int,
    @JvmField val retainBackBufferFromKeyframe: Boolean,
) {
    companion object {
        @JvmStatic
        fun checkAtLeast(value: Int, min: Int, name: String, minName: String) {
            // The check throws only when value is strictly below min, naming both; checkAtLeast(5,
            // 5, ...) returns without error.
            if (value < min) {
                throw IllegalArgumentException("$name cannot be less than $minName")
            }
        }
    }
}
