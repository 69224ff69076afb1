/*
 * An SQL string with its argument list, as createQuery builds it; either may be null.
 */
package query

class SqlQuery(
    @JvmField val sql: String?,
    @JvmField val arguments: List<Any?>?,
)
