/*
 * Collects the images, GIFs, voice notes, document links and web links of one chat and shows them
 * as a list the user can filter by kind, search and open. The intent's chat id and two flags pick
 * the source. Legacy chats use a Firebase Realtime Database listener on the chat's messages node.
 * Server chats are fetched from ServerChatsApi as direct or group messages. Every load replaces
 * allItems with a newest-first list and calls applyFilter. applyFilter narrows allItems by the
 * selected kind and the search text, then installs a new adapter.
 */
package com.example.vibechat

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityChatMediaBinding
import com.example.vibechat.message.Message
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Locale

class ChatMediaActivity : AppCompatActivity() {

    private lateinit var binding: ActivityChatMediaBinding

    private var chatId = ""
    /**
     * The group flag is tested before the direct flag in loadMedia, so if an intent sets both, the
     * chat is loaded as a group.
     */
    private var serverDirectChat = false
    private var serverGroupChat = false

    /**
     * Holds the last loaded set, sorted newest first; each load clears and refills it rather than
     * merging.
     */
    private val allItems = mutableListOf<MediaItem>()
    private var filter = MediaFilter.ALL
    private var searchQuery = ""

    /**
     * Set only on the legacy path, so that onDestroy can detach the same listener instance from
     * the same reference.
     */
    private var listener: ValueEventListener? = null

    /**
     * These getters rebuild the reference on every access, and legacyChatRef reads chatId, so they
     * are only meaningful after onCreate has set chatId.
     */
    private val legacyDb: DatabaseReference
        get() = FirebaseDatabase.getInstance().reference

    private val legacyChatsRef: DatabaseReference
        get() = legacyDb.child("Chats")

    private val legacyChatRef: DatabaseReference
        get() = legacyChatsRef.child(chatId)

    private val legacyMessagesRef: DatabaseReference
        get() = legacyChatRef.child("messages")

    /**
     * Both adding and removing the listener go through this property, so both resolve to the same
     * messages path.
     */
    private val chatMessagesRef: DatabaseReference
        get() = legacyMessagesRef

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChatMediaBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A blank id ends the screen before any listener, adapter or data load is set up.
        chatId = intent.getStringExtra("chatId").orEmpty()
        serverGroupChat = intent.getBooleanExtra("serverGroupChat", false)
        serverDirectChat = intent.getBooleanExtra("serverDirectChat", false)
        if (chatId.isBlank()) {
            finish()
            return
        }

        binding.mediaBackBtn.setOnClickListener { finish() }

        binding.mediaRv.layoutManager = LinearLayoutManager(this)
        // Starts with an empty list; applyFilter replaces this adapter with one built from the
        // filtered items.
        binding.mediaRv.adapter = ChatMediaAdapter(emptyList()) { item ->
            when (item.type) {
                MediaType.IMAGE,
                MediaType.GIF -> openFullScreen(item.url)
                MediaType.VOICE -> openVoice(item.url)
                MediaType.DOC,
                MediaType.LINK -> openLink(item.url)
            }
        }

        binding.mediaAllBtn.setOnClickListener { setFilter(MediaFilter.ALL) }
        binding.mediaPhotosBtn.setOnClickListener { setFilter(MediaFilter.PHOTOS) }
        binding.mediaGifsBtn.setOnClickListener { setFilter(MediaFilter.GIFS) }
        binding.mediaVoiceBtn.setOnClickListener { setFilter(MediaFilter.VOICE) }
        binding.mediaDocsBtn.setOnClickListener { setFilter(MediaFilter.DOCS) }
        binding.mediaLinksBtn.setOnClickListener { setFilter(MediaFilter.LINKS) }

        binding.mediaSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The query is trimmed and lowercased once here, because applyFilter compares it
                // against lowercased item fields.
                searchQuery = s?.toString()?.trim()?.lowercase().orEmpty()
                applyFilter()
            }
            override fun afterTextChanged(s: Editable?) = Unit
        })

        // Marks the All button selected and runs applyFilter, which shows the empty message until
        // data arrives.
        setFilter(MediaFilter.ALL)
        loadMedia()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the legacy path registered a listener; server loads are one-shot calls with nothing
        // to detach.
        if (!serverGroupChat && !serverDirectChat) {
            listener?.let {
                chatMessagesRef.removeEventListener(it)
                listener = null
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Server loads do not update themselves, so they are refetched on each resume. Because
        // onCreate also calls loadMedia, the first display fetches twice.
        if (serverGroupChat || serverDirectChat) {
            loadMedia()
        }
    }

    private fun loadMedia() {
        if (serverGroupChat) {
            loadServerGroupMedia()
            return
        }
        if (serverDirectChat) {
            loadServerDirectMedia()
            return
        }
        // onDataChange delivers the whole messages node on each change, so the list is rebuilt
        // from scratch every time.
        val valueListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val items = mutableListOf<MediaItem>()
                for (messageSnap in snapshot.children) {
                    // Children that cannot be mapped to Message are skipped instead of failing the
                    // whole list.
                    val msg = messageSnap.getValue(Message::class.java) ?: continue
                    val imageUrl = msg.imageUrl
                    val gifUrl = msg.gifUrl
                    val voiceUrl = msg.voiceUrl
                    val voiceDuration = msg.voiceDuration
                    val date = parseMessageDate(msg.date)
                    val body = msg.text?.trim().orEmpty()
                    if (!imageUrl.isNullOrBlank()) {
                        items.add(MediaItem(MediaType.IMAGE, imageUrl, voiceDuration, date, body, ""))
                    }
                    if (!gifUrl.isNullOrBlank()) {
                        items.add(MediaItem(MediaType.GIF, gifUrl, voiceDuration, date, body, ""))
                    }
                    if (!voiceUrl.isNullOrBlank()) {
                        items.add(MediaItem(MediaType.VOICE, voiceUrl, voiceDuration, date, body, ""))
                    }
                    if (body.isNotEmpty()) {
                        val links = extractLinks(body)
                        for (link in links) {
                            if (isDocumentLink(link)) {
                                items.add(MediaItem(MediaType.DOC, link, 0L, date, body, extractFileName(link)))
                            } else {
                                items.add(MediaItem(MediaType.LINK, link, 0L, date, body, extractDomain(link)))
                            }
                        }
                    }
                }
                allItems.clear()
                // Messages whose date failed to parse carry timestamp 0 and sink to the bottom.
                // Because the sort is stable, equal timestamps keep their snapshot order.
                allItems.addAll(items.sortedByDescending { it.timestamp })
                applyFilter()
            }

            // Errors are ignored, so the list keeps whatever it last showed.
            override fun onCancelled(error: DatabaseError) = Unit
        }
        listener = valueListener
        chatMessagesRef.addValueEventListener(valueListener)
    }

    private fun loadServerDirectMedia() {
        // The callbacks are moved onto the UI thread before touching allItems or views. An error
        // clears the list so that the empty message appears.
        ServerChatsApi.getMessages(
            chatId = chatId,
            onSuccess = { items ->
                runOnUiThread {
                    allItems.clear()
                    allItems.addAll(mapServerMediaItems(items).sortedByDescending { it.timestamp })
                    applyFilter()
                }
            },
            onError = {
                runOnUiThread {
                    allItems.clear()
                    applyFilter()
                }
            }
        )
    }

    private fun loadServerGroupMedia() {
        ServerChatsApi.getGroupMessages(
            groupId = chatId,
            onSuccess = { items ->
                runOnUiThread {
                    allItems.clear()
                    allItems.addAll(mapServerMediaItems(items).sortedByDescending { it.timestamp })
                    applyFilter()
                }
            },
            onError = {
                runOnUiThread {
                    allItems.clear()
                    applyFilter()
                }
            }
        )
    }

    /**
     * Unlike the legacy mapping, each message yields at most one attachment item, chosen by its
     * type string, and voice items carry a duration of 0.
     */
    private fun mapServerMediaItems(items: List<ServerChatsApi.ServerMessageItem>): List<MediaItem> {
        val out = mutableListOf<MediaItem>()
        for (msg in items) {
            val type = msg.messageType.trim().lowercase()
            val attachmentUrl = msg.attachmentUrl?.trim().orEmpty()
            val text = msg.text.trim()
            val timestamp = parseServerMessageDate(msg.createdAt)
            // The type is compared after trimming and lowercasing, so "Photo" and "image" both map
            // to IMAGE. An attachment with any other type adds no item, but links in its text are
            // still collected.
            if (attachmentUrl.isNotBlank() && (type == "photo" || type == "image")) {
                out.add(MediaItem(MediaType.IMAGE, attachmentUrl, 0L, timestamp, text, ""))
            } else if (attachmentUrl.isNotBlank() && type == "gif") {
                out.add(MediaItem(MediaType.GIF, attachmentUrl, 0L, timestamp, text, ""))
            } else if (attachmentUrl.isNotBlank() && type == "voice") {
                out.add(MediaItem(MediaType.VOICE, attachmentUrl, 0L, timestamp, text, ""))
            }
            if (text.isNotEmpty()) {
                val links = extractLinks(text)
                for (link in links) {
                    if (isDocumentLink(link)) {
                        out.add(MediaItem(MediaType.DOC, link, 0L, timestamp, text, extractFileName(link)))
                    } else {
                        out.add(MediaItem(MediaType.LINK, link, 0L, timestamp, text, extractDomain(link)))
                    }
                }
            }
        }
        return out
    }

    private fun applyFilter() {
        var filtered = when (filter) {
            // For ALL, the adapter receives allItems itself rather than a filtered copy.
            MediaFilter.ALL -> allItems
            MediaFilter.PHOTOS -> allItems.filter { it.type == MediaType.IMAGE }
            MediaFilter.GIFS -> allItems.filter { it.type == MediaType.GIF }
            MediaFilter.VOICE -> allItems.filter { it.type == MediaType.VOICE }
            MediaFilter.DOCS -> allItems.filter { it.type == MediaType.DOC }
            MediaFilter.LINKS -> allItems.filter { it.type == MediaType.LINK }
        }

        // An item matches if the query appears in its url, its message text or its title. For
        // example, "pdf" matches a DOC whose url ends in .pdf.
        if (searchQuery.isNotEmpty()) {
            filtered = filtered.filter {
                it.url.lowercase().contains(searchQuery) ||
                it.text.lowercase().contains(searchQuery) ||
                it.title.lowercase().contains(searchQuery)
            }
        }

        binding.mediaEmptyTv.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE
        // A new adapter is built on every filter, search keystroke or load, with the same click
        // routing as the one set in onCreate.
        binding.mediaRv.adapter = ChatMediaAdapter(filtered) { item ->
            when (item.type) {
                MediaType.IMAGE,
                MediaType.GIF -> openFullScreen(item.url)
                MediaType.VOICE -> openVoice(item.url)
                MediaType.DOC,
                MediaType.LINK -> openLink(item.url)
            }
        }
    }

    private fun setFilter(newFilter: MediaFilter) {
        filter = newFilter
        // Exactly one button ends up selected, the one matching the new filter.
        binding.mediaAllBtn.isSelected = filter == MediaFilter.ALL
        binding.mediaPhotosBtn.isSelected = filter == MediaFilter.PHOTOS
        binding.mediaGifsBtn.isSelected = filter == MediaFilter.GIFS
        binding.mediaVoiceBtn.isSelected = filter == MediaFilter.VOICE
        binding.mediaDocsBtn.isSelected = filter == MediaFilter.DOCS
        binding.mediaLinksBtn.isSelected = filter == MediaFilter.LINKS
        applyFilter()
    }

    private fun openFullScreen(url: String) {
        if (url.isBlank()) {
            Toast.makeText(this, R.string.empty_fields_error, Toast.LENGTH_SHORT).show()
            return
        }
        val viewer = Intent(this, FullScreenImageActivity::class.java)
        viewer.putExtra("imageUrl", url)
        startActivity(viewer)
    }

    private fun openVoice(url: String) {
        if (url.isBlank()) {
            Toast.makeText(this, R.string.empty_fields_error, Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(Intent.ACTION_VIEW).apply {
            // Offers the URL as any audio type through a chooser, so the user picks the app that
            // plays it.
            setDataAndType(Uri.parse(url), "audio/*")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, getString(R.string.media_voice_item)))
    }

    private fun openLink(url: String) {
        if (url.isBlank()) {
            Toast.makeText(this, R.string.empty_fields_error, Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(Intent.createChooser(intent, getString(R.string.media_open_link)))
    }

    private fun parseMessageDate(raw: String?): Long {
        if (raw.isNullOrBlank()) return 0L
        return try {
            // Legacy dates are read as day.month.year hour:minute in the device's locale and time
            // zone; missing or unparseable text yields 0.
            val fmt = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
            fmt.parse(raw)?.time ?: 0L
        } catch (_: Exception) {
            0L
        }
    }

    private fun parseServerMessageDate(raw: String?): Long {
        val value = raw?.trim().orEmpty()
        if (value.isBlank()) return 0L
        return try {
            // Accepts ISO-8601 instant text; anything Instant.parse rejects becomes 0, which sorts
            // last.
            Instant.parse(value).toEpochMilli()
        } catch (_: Exception) {
            0L
        }
    }

    private fun extractLinks(text: String): List<String> {
        val regex = Regex("""(https?://\S+)""")
        return regex.findAll(text).map { m ->
            val link = m.value.trim()
            link.trimEnd(',', '.', ')', ']', '}')
        }.toList()
    }

    private fun isDocumentLink(link: String): Boolean {
        val lower = Uri.parse(link).path.orEmpty().lowercase()
        val exts = listOf(".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".zip", ".rar", ".7z", ".apk", ".txt")
        return exts.any { lower.endsWith(it) }
    }

    private fun extractFileName(link: String): String {
        return try {
            val uri = Uri.parse(link)
            val path = uri.lastPathSegment ?: link
            // A segment longer than 40 characters keeps its first 37 and gains "...", giving
            // exactly 40; a URL with no path segment falls back to the full link.
            if (path.length > 40) path.take(37) + "..." else path
        } catch (_: Exception) {
            link
        }
    }

    private fun extractDomain(link: String): String {
        return try {
            // Falls back to the whole link when the URI has no host, so the title is never empty
            // for a matched link.
            Uri.parse(link).host ?: link
        } catch (_: Exception) {
            link
        }
    }
}
