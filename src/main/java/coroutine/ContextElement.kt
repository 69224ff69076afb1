package coroutine

interface ContextElement : ExecutionContext {
    val key: ContextKey
}
