package metrics

object MetricsSettings {
    @JvmField
    val mode: Int = 0
}
