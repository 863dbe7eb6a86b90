/*
 * Shows an invite link from the starting intent as text and as a QR code, and lets the user copy
 * the link or share the QR image. onCreate checks the link, renders the bitmap once and keeps it
 * in qrBitmap. The share button reuses that bitmap, writes it as a PNG into the cache directory
 * and sends a content URI plus the link to a chooser.
 */
package com.example.vibechat.groups

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.example.vibechat.R
import com.example.vibechat.databinding.ActivityGroupInviteQrBinding
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import java.io.FileOutputStream

class GroupInviteQrActivity : AppCompatActivity() {
    private lateinit var binding: ActivityGroupInviteQrBinding
    /**
     * Set in onCreate only after the link check passes; shareQr returns silently while it is null.
     */
    private var qrBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGroupInviteQrBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.inviteQrBackBtn.setOnClickListener { finish() }

        // orEmpty turns a missing extra into an empty string, so the one isBlank check covers
        // missing, empty and whitespace-only links.
        val inviteLink = intent.getStringExtra("inviteLink").orEmpty()
        if (inviteLink.isBlank()) {
            Toast.makeText(this, getString(R.string.group_invite_qr_error), Toast.LENGTH_SHORT).show()
            finish()
            // finish does not end onCreate, so this return keeps the code below from rendering a
            // QR code for an empty link.
            return
        }

        binding.inviteQrLinkTv.text = inviteLink
        binding.inviteQrCopyBtn.setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("invite", inviteLink)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, getString(R.string.link_copied), Toast.LENGTH_SHORT).show()
        }

        // 240 dp converted to pixels for this screen, for example 720 px at density 3.0, and used
        // as both width and height.
        val sizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240f, resources.displayMetrics).toInt()
        qrBitmap = renderQr(inviteLink, sizePx)
        binding.inviteQrImage.setImageBitmap(qrBitmap)
        binding.inviteQrShareBtn.setOnClickListener {
            shareQr(inviteLink)
        }
    }

    /**
     * Encodes the text into a square bit matrix, then paints set modules black and clear ones
     * white.
     */
    private fun renderQr(text: String, sizePx: Int): Bitmap {
        val writer = QRCodeWriter()
        val matrix = writer.encode(text, BarcodeFormat.QR_CODE, sizePx, sizePx)
        val bmp = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        // Every pixel is set on its own, so at 720 px this makes 518,400 setPixel calls on the
        // calling thread.
        for (x in 0 until sizePx) {
            for (y in 0 until sizePx) {
                bmp.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
            }
        }
        return bmp
    }

    private fun shareQr(link: String) {
        val bmp = qrBitmap ?: return
        // If the image cannot be saved, sharing stops with the same error toast used for a blank
        // link.
        val uri = saveQrToCache(bmp) ?: run {
            Toast.makeText(this, getString(R.string.group_invite_qr_error), Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/png"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        // The link is sent as text as well, so apps that ignore the image still receive it.
        intent.putExtra(Intent.EXTRA_TEXT, link)
        // Lets the chosen app read the FileProvider URI without its own access to this app's
        // cache.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, getString(R.string.group_invite_qr_share)))
    }

    /**
     * Writes to one fixed file name, so each share overwrites the previous image. Any exception,
     * such as an authority or cache path not set up for FileProvider, gives null.
     */
    private fun saveQrToCache(bmp: Bitmap): Uri? {
        return try {
            val dir = File(cacheDir, "images")
            if (!dir.exists()) dir.mkdirs()
            val file = File(dir, "invite_qr.png")
            // use closes the stream even when compress throws. PNG is lossless, so the quality
            // value of 100 has no effect.
            FileOutputStream(file).use { out ->
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
            FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        } catch (_: Exception) {
            null
        }
    }
}
