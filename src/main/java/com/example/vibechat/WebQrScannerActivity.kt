/*
 * QR scanner screen inheriting all scanning behaviour unchanged from CaptureActivity.
 */
package com.example.vibechat

import com.journeyapps.barcodescanner.CaptureActivity

class WebQrScannerActivity : CaptureActivity()
