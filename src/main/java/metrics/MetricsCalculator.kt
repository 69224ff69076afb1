package metrics

class MetricsCalculator private constructor() {
    companion object {
        @JvmField
        val instance = MetricsCalculator()
    }
}
