package concurrent

class Condition {
    private val lock = Object()
    private var opened = false

    fun block() {
        synchronized(lock) {
            while (!opened) {
                lock.wait()
            }
        }
    }

    fun open() {
        synchronized(lock) {
            opened = true
            lock.notifyAll()
        }
    }
}
