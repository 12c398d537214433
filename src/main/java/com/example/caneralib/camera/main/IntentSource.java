package com.example.caneralib.camera.main;

/**
 * Enumeration values that tell which type of Intent invoked the application.
 */
enum IntentSource {
  /**
   * NONE is the value for a standard, direct intent; the other constants name where a scan request
   * came from.
   */
  NATIVE_APP_INTENT, // Request came from a native app intent.
  PRODUCT_SEARCH_LINK, // Request came from a product search link.
  ZXING_LINK, // Request came from a ZXing link.
  NONE // Standard, direct intent.
}
