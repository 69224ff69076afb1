/*
 * Declares an empty allocator type that LoadControl holds as its allocator.
 */
package allocation

class BufferAllocator
