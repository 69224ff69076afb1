package coroutine

class EmptyContext private constructor() : ExecutionContext {
    companion object {
        @JvmField
        val INSTANCE = EmptyContext()
    }
}
