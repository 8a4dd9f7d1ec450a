package com.starmicronics.stario10.starxpandcommand

/**
 * Template settings: whether array field data is filled in.
 */
class TemplateExtensionParameter {
    var enableArrayFieldData: Boolean = false
        private set

    /**
     * Returns this so calls can chain; the value stays false until set.
     */
    fun setEnableArrayFieldData(enable: Boolean): TemplateExtensionParameter {
        this.enableArrayFieldData = enable
        return this
    }
}
