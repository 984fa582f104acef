package com.example.util

import com.journeyapps.barcodescanner.ScanOptions

/**
 * ZXing QR scanner configuration.
 */
object QrCameraScanner {

    /**
     * Returns ScanOptions for the ZXing Journey Scanner.
     */
    fun createScanOptions(): ScanOptions {
        // A new instance is built on each call, so a caller's changes never carry over to later
        // scans.
        return ScanOptions().apply {
            // Restrict to only QR_CODE
            setDesiredBarcodeFormats(ScanOptions.QR_CODE)
            
            // Prompt shown in the scanner view
            setPrompt("Align GSWS QR Code within the frame to scan")
            
            // Use camera 0
            setCameraId(0)
            
            // Beep on detection
            setBeepEnabled(true)
            
            // Don't save the scanned barcode image
            setBarcodeImageEnabled(false)
            
            // Allow orientation changes
            setOrientationLocked(false)
        }
    }
}
