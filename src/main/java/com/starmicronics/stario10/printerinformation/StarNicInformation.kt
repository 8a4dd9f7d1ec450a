package com.starmicronics.stario10.printerinformation

/**
 * What a printer's network interface reports about itself; a field the reply does not reach
 * stays null.
 */
class StarNicInformation : LogFormatter() {
    var responseVersion: String? = null

    var name: String? = null
    var firmwareVersionMain: String? = null
    var firmwareVersionBoot: String? = null
    var pldRevision: String? = null
    var ipVersion: Int? = null
    var macAddress: String? = null
    var ipAddress: String? = null
    var ipAddressProtocol: String? = null
    var subnetMask: String? = null
    var gateway: String? = null

    /**
     * These Booleans are nullable too, so null means not reported, which is distinct from false.
     */
    var configPrint: Boolean? = null
    var configIPAddress: String? = null
    var configSubnetMask: String? = null
    var configGateway: String? = null
    var dhcp: Boolean? = null
    var rarp: Boolean? = null
    var multiSession: Boolean? = null

    var deviceManufacture: String? = null
    var deviceCommandSet: String? = null
    var deviceModel: String? = null
    var deviceClass: String? = null

    var hostName: String? = null
    var usedPort: Int? = null
    var usedIPAddress: String? = null
    /**
     * Raw status bytes rather than flags. Read them with toIntValue to avoid negative values.
     */
    var deviceStatus: List<Byte>? = null
    var nameDetail: String? = null
    var productSerialNumber: String? = null
}
