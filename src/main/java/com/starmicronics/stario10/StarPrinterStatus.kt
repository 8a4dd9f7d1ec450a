package com.starmicronics.stario10

/**
 * Printer status as the status reply reports it.
 */
class StarPrinterStatus {
    var hasError: Boolean = false
    var coverOpen: Boolean = false
    var drawerOpenCloseSignal: Boolean = false
    var paperEmpty: Boolean = false
    var paperNearEmpty: Boolean = false

    /**
     * Details the reply carries beyond the main flags.
     */
    val detailInternal = Detail()

    class Detail {
        var unrecoverableError: Boolean = false
        var paperSeparatorError: Boolean = false
        var cutterError: Boolean = false
        // Null until a reply carries the counter, unlike the flags, which read false by default.
        var etbCounter: Int? = null
    }
}
