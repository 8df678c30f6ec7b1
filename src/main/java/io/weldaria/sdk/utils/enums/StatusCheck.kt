/*
 * Status values held in the InvalidStatus variants of the error classes.
 */
package io.weldaria.sdk.utils.enums

enum class StatusCheck {
    UNSUPPORTED_SDK_VERSION,

    NOT_INSTALLED,

    NOT_AUTHENTICATED,

    UNSUPPORTED_DEVICE,

    UPDATED_REQUIRED,

    TERMINAL_UPDATING,

    TERMINAL_RECONCILING,

    NFC_DISABLED,

    NFC_NOT_FOUND,

    CONNECTIVITY_UNAVAILABLE,

    NOT_SECURE,

    DEV_MODE_ON,

    LOCATION_MISSING,

    /**
     * Last of 14 constants, ordinal 13; reordering changes ordinals.
     */
    READY
}
