package app.core;

/**
 * USB serial chip vendor of a GNSS device. MainSvc.usbVendorId maps the ordinals 1..7 to the USB
 * vendor ids (7 = Generic accepts any vendor).
 */
public enum ChipVendor {
    Unknown,
    UBlox,
    Mediatek,
    FTDI,
    SiliconLabs,
    Prolific,
    STMicro,
    Generic
}
