/*
 * Receives values bound by name, or a null binding, as SqlStatement forwards them.
 */
package operation

interface ResultSink {
    fun bindValue(value: Any?, name: String)

    fun bindNullValue(value: Any?)
}
