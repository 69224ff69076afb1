package coroutine

interface ContextKey
