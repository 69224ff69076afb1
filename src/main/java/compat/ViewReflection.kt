package compat

import java.lang.reflect.Field

object ViewReflection {
    @JvmField
    val field: Field? = null
}
