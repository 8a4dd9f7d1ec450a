/*
 * Holds four text layout options, each preset to a default and changed through a setter that
 * returns the same instance so calls can be chained; an instance is passed to
 * TextParameter.setWidth as its optional second argument and stored there with the width.
 */
package com.starmicronics.stario10.starxpandcommand.printer

/**
 * Detail width settings used together with [TextParameter.setWidth].
 */
class TextWidthParameter {
    /**
     * Each default holds until its setter runs, so a fresh instance means Half width, Left
     * alignment, no ellipsizing and GoneWhenEmpty.
     */
    var widthType: TextWidthType = TextWidthType.Half
        private set
    var alignment: TextAlignment = TextAlignment.Left
        private set
    var ellipsizeType: TextEllipsizeType = TextEllipsizeType.None
        private set
    var printType: TextPrintType = TextPrintType.GoneWhenEmpty
        private set

    fun setWidthType(widthType: TextWidthType): TextWidthParameter {
        this.widthType = widthType
        return this
    }

    fun setAlignment(alignment: TextAlignment): TextWidthParameter {
        this.alignment = alignment
        return this
    }

    fun setEllipsizeType(ellipsizeType: TextEllipsizeType): TextWidthParameter {
        this.ellipsizeType = ellipsizeType
        return this
    }

    fun setPrintType(printType: TextPrintType): TextWidthParameter {
        this.printType = printType
        return this
    }
}
