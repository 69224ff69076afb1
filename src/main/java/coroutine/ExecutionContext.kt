package coroutine

interface ExecutionContext
