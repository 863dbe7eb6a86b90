/*
 * Reads the system clipboard for the paste menu: whether it holds text or an image, pasting its
 * first text at the cursor, and finding an image as a copied content URI, a web link in text, or
 * an image in copied HTML. Helpers normalize links, pull an image address out of HTML, and map
 * URLs or MIME types to one image extension.
 */
package com.example.vibechat

import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.widget.EditText
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

/** Clipboard reading for the paste menu and the pasted-image download. */
object ChatClipboardUtils {
    private val IMAGE_EXTENSIONS = listOf(".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp", ".heic")
    /**
     * \S+ runs to the next whitespace, so quotes or brackets stuck to a link stay in the match for
     * normalizePotentialImageUrl to strip.
     */
    private val URL_REGEX = Regex("""https?://\S+""")

    private fun clipboard(context: Context): ClipboardManager? =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

    /** Trims a pasted link and drops the quotes / angle brackets it often carries; "//host" gets https. */
    @JvmStatic
    fun normalizePotentialImageUrl(url: String): String {
        val trimmed = url.trim().trim('"', '\'', '<', '>')
        return if (trimmed.startsWith("//")) "https:$trimmed" else trimmed
    }

    @JvmStatic
    fun buildImageHttpRequest(url: String, referer: String): Request =
        Request.Builder()
            .url(url)
            .header("Accept", "image/*,*/*;q=0.8")
            .header("Referer", referer)
            .get()
            .build()

    /** The page's og:image / twitter:image, else its first <img src>, resolved against the page's URL. */
    @JvmStatic
    fun extractImageUrlFromHtml(html: String, baseUrl: String): String? {
        // The two meta patterns cover content before or after the property attribute, and img is
        // tried last, so a meta image wins.
        val patterns = listOf(
            Regex("""<meta[^>]+(?:property|name)=["'](?:og:image|twitter:image)["'][^>]*content=["']([^"']+)["']""", RegexOption.IGNORE_CASE),
            Regex("""<meta[^>]+content=["']([^"']+)["'][^>]*(?:property|name)=["'](?:og:image|twitter:image)["']""", RegexOption.IGNORE_CASE),
            Regex("""<img[^>]+src=["']([^"']+)["']""", RegexOption.IGNORE_CASE)
        )
        for (pattern in patterns) {
            // Only each pattern's first match is used, and an empty or data: value moves on to the
            // next pattern.
            val found = pattern.find(html)?.groupValues?.get(1)?.trim()?.replace("&amp;", "&") ?: continue
            if (found.isEmpty() || found.startsWith("data:")) continue
            return baseUrl.toHttpUrlOrNull()?.resolve(found)?.toString() ?: found
        }
        return null
    }

    @JvmStatic
    fun looksLikeImageUrl(url: String): Boolean = extensionFromUrl(url).isNotEmpty()

    @JvmStatic
    fun extensionFromMime(mime: String): String =
        when (mime.substringBefore(';').trim().lowercase()) {
            "image/jpeg", "image/jpg" -> ".jpg"
            "image/png" -> ".png"
            "image/gif" -> ".gif"
            "image/webp" -> ".webp"
            "image/bmp" -> ".bmp"
            "image/heic" -> ".heic"
            else -> ""
        }

    @JvmStatic
    fun extensionFromUrl(url: String): String {
        // Query and fragment are cut first, so "x.test/A.PNG?w=2#top" yields ".png".
        val path = url.substringBefore('#').substringBefore('?').lowercase()
        val ext = IMAGE_EXTENSIONS.firstOrNull { path.endsWith(it) } ?: return ""
        return if (ext == ".jpeg") ".jpg" else ext
    }

    @JvmStatic
    fun clipboardHasText(context: Context): Boolean {
        val clip = clipboard(context)?.primaryClip ?: return false
        // This looks only at each item's plain text, whereas the paste below uses coerceToText.
        return (0 until clip.itemCount).any { !clip.getItemAt(it).text.isNullOrBlank() }
    }

    /**
     * Any http(s) link in clipboard text counts, with or without an image extension.
     */
    @JvmStatic
    fun clipboardHasImage(context: Context): Boolean =
        findImageUriInClipboard(context) != null || findImageUrlInClipboard(context) != null

    /** Inserts the clipboard's first text at the cursor; false when there is none. */
    @JvmStatic
    fun pasteFirstClipboardTextIntoEditor(context: Context, editText: EditText): Boolean {
        val clip = clipboard(context)?.primaryClip ?: return false
        for (i in 0 until clip.itemCount) {
            val text = clip.getItemAt(i).coerceToText(context)
            if (text.isNullOrBlank()) continue
            // A missing selection reads as -1 and is clamped to 0. Min and max handle a backwards
            // selection, and equal ends make the replace an insert.
            val start = editText.selectionStart.coerceAtLeast(0)
            val end = editText.selectionEnd.coerceAtLeast(0)
            editText.text.replace(minOf(start, end), maxOf(start, end), text)
            return true
        }
        return false
    }

    /** A content URI of an image in the clipboard (copied picture), if any. */
    @JvmStatic
    fun findImageUriInClipboard(context: Context): Uri? {
        val clip = clipboard(context)?.primaryClip ?: return null
        val describedAsImage = clip.description?.hasMimeType("image/*") == true
        for (i in 0 until clip.itemCount) {
            val uri = clip.getItemAt(i).uri ?: continue
            val type = context.contentResolver.getType(uri).orEmpty()
            if (describedAsImage || type.startsWith("image/")) return uri
        }
        return null
    }

    /** A web link in the clipboard's text, or the image of its copied HTML. */
    @JvmStatic
    fun findImageUrlInClipboard(context: Context): String? {
        val clip = clipboard(context)?.primaryClip ?: return null
        for (i in 0 until clip.itemCount) {
            val item = clip.getItemAt(i)
            val html = item.htmlText
            if (!html.isNullOrBlank()) {
                // No page URL is passed, so only links already starting with http are kept. An
                // item's HTML is tried before its text.
                extractImageUrlFromHtml(html, "")?.takeIf { it.startsWith("http") }?.let { return it }
            }
            val text = item.text?.toString() ?: continue
            URL_REGEX.find(text)?.let { return normalizePotentialImageUrl(it.value) }
        }
        return null
    }
}
