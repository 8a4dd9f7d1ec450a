package com.starmicronics.stario10.starxpandcommand.printer

import com.starmicronics.stario10.starxpandcommand.TemplateExtensionParameter

/**
 * This class is specified as a parameter to the [Printer.endDocument] method;
 * it sets the conditions for template extension printing.
 */
class PrinterParameter {
    /** Conditions for printing the template extension  */
    var templateExtension: TemplateExtensionParameter? = null
        private set

    /**
     * Null until set. Once set, it can only be replaced by another non-null value, never cleared.
     */
    fun setTemplateExtension(templateExtension: TemplateExtensionParameter): PrinterParameter {
        this.templateExtension = templateExtension
        return this
    }
}
