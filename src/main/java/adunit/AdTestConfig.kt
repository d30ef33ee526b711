package adunit

/** Whether the requests of one load are made for a test device. */
class AdTestConfig(val isTestDevice: Boolean)
