/*
 * Shows the messages the current user has marked as favorite in one chat, chosen by the "chatId"
 * extra. There are two sources, and the intent's server flags pick one. Legacy chats keep a
 * Firebase listener on the chat's messages node and filter each snapshot by the user's uid.
 * Server-backed direct or group chats fetch messages through ServerChatsApi in onCreate and again
 * in every onResume, then filter them by the user's lowercased email. Every result goes to a
 * shared MessagesAdapter and to updateFavoritesState, which switches between the list and the
 * empty-state text.
 */
package com.example.vibechat

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.message.Message
import com.example.vibechat.message.MessagesAdapter
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.util.Locale

class FavoritesActivity : AppCompatActivity() {

    private lateinit var chatId: String
    private lateinit var adapter: MessagesAdapter
    private lateinit var favoritesRv: RecyclerView
    private lateinit var emptyStateTv: TextView
    /**
     * Set only in legacy mode; onDestroy uses it to detach the Firebase listener.
     */
    private var favoritesListener: ValueEventListener? = null
    private var serverBackedChat = false
    private var serverDirectChat = false
    private var serverGroupChat = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorites)

        val cid = intent.getStringExtra("chatId")
        // A missing or empty chatId closes the screen before any view or adapter is set up.
        if (cid.isNullOrEmpty()) {
            finish()
            return
        }
        chatId = cid
        serverDirectChat = intent.getBooleanExtra("serverDirectChat", false)
        serverGroupChat = intent.getBooleanExtra("serverGroupChat", false)
        // Either server flag turns on server mode; when both flags are false, the legacy Firebase
        // path is used.
        serverBackedChat = serverDirectChat || serverGroupChat

        val backBtn = findViewById<ImageButton>(R.id.back_btn)
        val root = findViewById<View>(android.R.id.content)
        val toolbar = findViewById<View>(R.id.toolbar)
        val titleTv = findViewById<TextView>(R.id.title_tv)
        AppStyleHelper.applyFavoritesStyle(this, root, toolbar, titleTv, backBtn)
        backBtn.setOnClickListener { finish() }

        favoritesRv = findViewById(R.id.favorites_rv)
        emptyStateTv = findViewById(R.id.empty_state_tv)
        favoritesRv.layoutManager = LinearLayoutManager(this)

        // The adapter starts with an empty list and is filled by whichever loader runs below.
        adapter = MessagesAdapter(mutableListOf(), chatId, this).apply {
            setServerBackedMode(serverBackedChat)
            setGroupMode(serverGroupChat)
            setOnFavoriteChangedListener(object : MessagesAdapter.OnFavoriteChangedListener {
                override fun onFavoriteChanged(message: Message, isFavorite: Boolean) {
                    // Server-backed lists are not live, so drop unfavorited messages locally
                    if (!serverBackedChat || isFavorite) {
                        return
                    }
                    // Every message with the unfavorited message's id is removed from the
                    // adapter's current list, so the user sees the change without a new fetch.
                    val updated = adapter.currentMessages().filterNot { it.id == message.id }
                    runOnUiThread {
                        adapter.updateMessages(updated)
                        updateFavoritesState(updated)
                    }
                }
            })
        }
        favoritesRv.adapter = adapter

        if (serverBackedChat) {
            loadServerFavorites()
        } else {
            listenFavorites()
        }
    }

    override fun onResume() {
        super.onResume()
        val backBtn = findViewById<ImageButton>(R.id.back_btn)
        val root = findViewById<View>(android.R.id.content)
        val toolbar = findViewById<View>(R.id.toolbar)
        val titleTv = findViewById<TextView>(R.id.title_tv)
        AppStyleHelper.applyFavoritesStyle(this, root, toolbar, titleTv, backBtn)
        // Server lists have no live listener, so they are fetched again on each resume; legacy
        // mode relies on the listener registered in onCreate.
        if (serverBackedChat) {
            loadServerFavorites()
        }
    }

    private fun listenFavorites() {
        val myUid = currentLegacyUid()
        // With no signed-in Firebase user, no listener is registered and the list stays empty.
        if (myUid.isBlank()) {
            return
        }
        favoritesListener = legacyChatMessagesRef().addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val favorites = mutableListOf<Message>()
                for (child in snapshot.children) {
                    // Children that cannot be mapped to Message are skipped; the snapshot key
                    // becomes the message id.
                    val m = child.getValue(Message::class.java) ?: continue
                    m.id = child.key
                    // Legacy favorites are keyed by Firebase uid, so with favorites {"u1": true}
                    // and myUid "u1" the message is kept, while a missing or false entry drops it.
                    if (m.favorites?.get(myUid) == true) {
                        favorites.add(m)
                    }
                }
                adapter.updateMessages(favorites)
                updateFavoritesState(favorites)
            }

            // On cancellation the list and the empty state keep their last values.
            override fun onCancelled(error: DatabaseError) {}
        })
    }

    private fun loadServerFavorites() {
        // The email is trimmed and lowercased so it matches the keys of the server favorites map;
        // a blank email shows the empty state without any request.
        val currentEmail = ServerSessionStore.getEmail(this).trim().lowercase(Locale.getDefault())
        if (currentEmail.isBlank()) {
            emptyStateTv.text = getString(R.string.favorites_empty)
            emptyStateTv.visibility = View.VISIBLE
            favoritesRv.visibility = View.GONE
            return
        }

        // Both callbacks post to the UI thread before they touch the adapter or the views.
        val onSuccess: (List<Message>) -> Unit = { favorites ->
            runOnUiThread {
                adapter.updateMessages(favorites)
                updateFavoritesState(favorites)
            }
        }

        val onError: (String) -> Unit = { error ->
            runOnUiThread {
                // A blank error message falls back to the normal empty-state text.
                emptyStateTv.text = if (error.isBlank()) getString(R.string.favorites_empty) else error
                emptyStateTv.visibility = View.VISIBLE
                favoritesRv.visibility = View.GONE
            }
        }

        if (serverGroupChat) {
            // Group chats use the group endpoint and return early, so getMessages below runs only
            // for direct chats.
            ServerChatsApi.getGroupMessages(
                groupId = chatId,
                onSuccess = { messages ->
                    val favorites = messages
                        .filter { it.favorites[currentEmail] == true }
                        .map { group ->
                            Message(
                                id = group.id,
                                ownerId = group.ownerEmail,
                                text = group.text,
                                date = group.createdAt,
                                read = true
                            ).apply {
                                // The type decides which URL field receives attachmentUrl; "image"
                                // and "photo" both fill imageUrl, and any other type leaves all
                                // three URL fields unset.
                                when (group.messageType) {
                                    "gif" -> gifUrl = group.attachmentUrl
                                    "image", "photo" -> imageUrl = group.attachmentUrl
                                    "voice" -> voiceUrl = group.attachmentUrl
                                }
                                reaction = group.reaction
                                this.favorites = group.favorites
                                edited = group.edited
                            }
                        }
                    onSuccess(favorites)
                },
                onError = onError
            )
            return
        }

        // The direct-chat fetch maps messages the same way as the group branch, and read is always
        // set to true.
        ServerChatsApi.getMessages(
            chatId = chatId,
            onSuccess = { messages ->
                val favorites = messages
                    .filter { it.favorites[currentEmail] == true }
                    .map { server ->
                        Message(
                            id = server.id,
                            ownerId = server.ownerEmail,
                            text = server.text,
                            date = server.createdAt,
                            read = true
                        ).apply {
                            when (server.messageType) {
                                "gif" -> gifUrl = server.attachmentUrl
                                "image", "photo" -> imageUrl = server.attachmentUrl
                                "voice" -> voiceUrl = server.attachmentUrl
                            }
                            reaction = server.reaction
                            this.favorites = server.favorites
                            edited = server.edited
                        }
                    }
                onSuccess(favorites)
            },
            onError = onError
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Server mode never registers a listener, so there is nothing to detach.
        if (serverBackedChat) {
            return
        }
        favoritesListener?.let { legacyChatMessagesRef().removeEventListener(it) }
        favoritesListener = null
    }

    /**
     * Any non-empty list shows the RecyclerView; an empty list restores the favorites_empty text,
     * which replaces an error message shown earlier by onError.
     */
    private fun updateFavoritesState(favorites: List<Message>) {
        if (favorites.isEmpty()) {
            emptyStateTv.text = getString(R.string.favorites_empty)
            emptyStateTv.visibility = View.VISIBLE
            favoritesRv.visibility = View.GONE
        } else {
            emptyStateTv.visibility = View.GONE
            favoritesRv.visibility = View.VISIBLE
        }
    }

    private fun legacyAuth(): FirebaseAuth = FirebaseAuth.getInstance()

    private fun currentLegacyUser(): FirebaseUser? = legacyAuth().currentUser

    private fun currentLegacyUid(): String = currentLegacyUser()?.uid ?: ""

    private fun legacyDb(): DatabaseReference = FirebaseDatabase.getInstance().reference

    private fun legacyChatsRef(): DatabaseReference = legacyDb().child("Chats")

    private fun legacyChatRef(): DatabaseReference = legacyChatsRef().child(chatId)

    private fun legacyMessagesRootRef(): DatabaseReference = legacyChatRef()

    private fun legacyMessagesRef(): DatabaseReference = legacyMessagesRootRef().child("messages")
    /**
     * Resolves to Chats/<chatId>/messages; listenFavorites and onDestroy both build the reference
     * here, so the listener is removed from the same path it was added to, and chatId must already
     * be set.
     */
    private fun legacyChatMessagesRef(): DatabaseReference = legacyMessagesRef()
}
