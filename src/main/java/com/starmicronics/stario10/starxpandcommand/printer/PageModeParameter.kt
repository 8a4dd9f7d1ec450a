package com.starmicronics.stario10.starxpandcommand.printer

import com.starmicronics.stario10.starxpandcommand.TemplateExtensionParameter

/**
 * This class is specified as a parameter to the [PageModePrinter.endPageMode] method; it sets the value for template extension printing.
 */
class PageModeParameter {
    /** Conditions for printing the template extension  */
    var templateExtension: TemplateExtensionParameter? = null
        private set

    /**
     * Stays null until set, so endPageMode gets no template extension unless this is called. Null
     * cannot be passed to clear it again.
     */
    fun setTemplateExtension(templateExtension: TemplateExtensionParameter): PageModeParameter {
        this.templateExtension = templateExtension
        return this
    }
}
