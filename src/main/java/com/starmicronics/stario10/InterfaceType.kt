package com.starmicronics.stario10

/**
 * How a printer is reached.
 */
enum class InterfaceType {
    Lan,
    Bluetooth,
    BluetoothLE,
    Usb,
}
