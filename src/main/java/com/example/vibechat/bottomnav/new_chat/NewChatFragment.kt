/*
 * Lets the user search for other users by typing in a search field, and shows the matches in a
 * list. Each keystroke restarts a 300 ms timer. When the timer fires, the latest text is
 * normalized and sent to the server search, and the call is tagged with a request id taken from a
 * shared counter. Results come back through the main looper to finalizeSearch, which drops any
 * answer whose id no longer matches the counter, so only the newest query updates the list. A
 * single hint text view shows the idle, loading, empty and error states in place of the list.
 */
package com.example.vibechat.bottomnav.new_chat

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.vibechat.AppStyleHelper
import com.example.vibechat.ChatInsetsUiUtils
import com.example.vibechat.R
import com.example.vibechat.ServerSessionStore
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.FragmentNewChatBinding
import com.example.vibechat.users.User
import com.example.vibechat.users.UsersAdapter
import java.util.Locale

class NewChatFragment : Fragment() {

    companion object {
        private const val TAG = "NewChatFragment"
        private const val SEARCH_DEBOUNCE_MS = 300L
    }

    private var binding: FragmentNewChatBinding? = null
    private var usersAdapter: UsersAdapter? = null
    private val filteredUsers = ArrayList<User>()
    private val searchHandler = Handler(Looper.getMainLooper())
    /**
     * Bumped for every new search and for each cleared query. A response is applied only while its
     * id still equals this value.
     */
    private var activeSearchRequestId = 0
    /**
     * Holds the latest raw field text, read when the debounced runnable finally runs rather than
     * captured per keystroke.
     */
    private var pendingRawQuery: String = ""
    private val debouncedSearchRunnable = Runnable { runDebouncedSearch() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentNewChatBinding.inflate(inflater, container, false)
        val b = binding!!
        AppStyleHelper.applyNewChatStyle(requireContext(), b)
        ChatInsetsUiUtils.applyTopSystemInset(b.root)
        setupRecyclerView()
        setupSearch()
        return b.root
    }

    override fun onResume() {
        super.onResume()
        if (isAdded && binding != null) {
            AppStyleHelper.applyNewChatStyle(requireContext(), binding!!)
        }
    }

    private fun setupRecyclerView() {
        val context = context ?: return
        val b = binding ?: return

        b.usersRv.layoutManager = LinearLayoutManager(context)
        // Keeps a second divider from being added if the list is set up again on the same view.
        if (b.usersRv.itemDecorationCount == 0) {
            b.usersRv.addItemDecoration(
                DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            )
        }

        // The adapter is built on filteredUsers, the same list that applySearch and finalizeSearch
        // clear and refill.
        usersAdapter = UsersAdapter(filteredUsers)
        b.usersRv.adapter = usersAdapter
        showIdleState()
    }

    private fun setupSearch() {
        val b = binding ?: return

        b.searchEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                pendingRawQuery = s?.toString().orEmpty()
                // Cancelling before reposting means a burst of keystrokes, such as typing "ann"
                // within 300 ms, yields one search for "ann" instead of three.
                searchHandler.removeCallbacks(debouncedSearchRunnable)
                searchHandler.postDelayed(debouncedSearchRunnable, SEARCH_DEBOUNCE_MS)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun runDebouncedSearch() {
        applySearch(pendingRawQuery)
    }

    private fun applySearch(rawQuery: String) {
        if (!isAdded || binding == null || usersAdapter == null) {
            return
        }

        val query = normalize(rawQuery)
        if (query.isEmpty()) {
            Log.d(TAG, "Search idle (empty query)")
            // Bumping the counter here makes any in-flight response stale, so a slow reply cannot
            // fill the list again after the field is cleared.
            activeSearchRequestId++
            filteredUsers.clear()
            usersAdapter!!.updateUsers(filteredUsers)
            showIdleState()
            return
        }

        val requestId = ++activeSearchRequestId
        showLoadingState()
        Log.d(TAG, "Search start query='$query', requestId=$requestId")

        runServerSearch(query, requestId)
    }

    private fun runServerSearch(query: String, requestId: Int) {
        if (!isAdded || binding == null) return

        // On success the signed-in user's own email is removed, compared case-insensitively, and
        // each result is mapped to a User whose uid is its email. Both outcomes are posted to the
        // main looper because finalizeSearch changes views and shared state.
        ServerChatsApi.searchUsers(
            query = query,
            onSuccess = { results ->
                if (!isAdded) return@searchUsers

                val selfEmail = ServerSessionStore.getEmail(requireContext()).trim()
                val filtered = results
                    .filter { !it.email.equals(selfEmail, ignoreCase = true) }
                    .map { user ->
                        User(
                            uid = user.email,
                            name = user.username,
                            email = user.email,
                            profileImageUrl = user.profileImage,
                            status = if (user.isOnline) "online" else "offline",
                            statusTimestamp = user.lastSeen.orEmpty()
                        )
                    }

                Handler(Looper.getMainLooper()).post {
                    finalizeSearch(query, requestId, ArrayList(filtered), false)
                }
            },
            onError = { errorMessage ->
                Log.e(TAG, "Server user search failed: $errorMessage")
                Handler(Looper.getMainLooper()).post {
                    finalizeSearch(query, requestId, ArrayList(), true)
                }
            }
        )
    }

    private fun finalizeSearch(
        query: String,
        requestId: Int,
        serverResults: ArrayList<User>,
        hadQueryError: Boolean
    ) {
        if (!isAdded || binding == null || usersAdapter == null) return
        // Ignore results of searches superseded by a newer query
        if (requestId != activeSearchRequestId) {
            return
        }

        filteredUsers.clear()
        filteredUsers.addAll(serverResults)
        usersAdapter!!.updateUsers(filteredUsers)

        // Any results win over the error flag. The error path always passes an empty list, so it
        // reaches the error message, while a successful empty reply shows the no-results text.
        when {
            filteredUsers.isNotEmpty() -> {
                showResultsState()
                Log.d(TAG, "Search success query='$query', results=${filteredUsers.size}")
            }
            hadQueryError -> showErrorState(getString(R.string.search_users_error))
            else -> showEmptyState()
        }
    }

    private fun showIdleState() {
        val b = binding ?: return
        b.usersRv.visibility = View.GONE
        b.searchHintTv.visibility = View.VISIBLE
        b.searchHintTv.setText(R.string.search_users_prompt)
    }

    private fun showLoadingState() {
        val b = binding ?: return
        b.usersRv.visibility = View.GONE
        b.searchHintTv.visibility = View.VISIBLE
        b.searchHintTv.setText(R.string.search_users_loading)
    }

    private fun showEmptyState() {
        val b = binding ?: return
        b.usersRv.visibility = View.GONE
        b.searchHintTv.visibility = View.VISIBLE
        b.searchHintTv.setText(R.string.search_no_results)
        Log.d(TAG, "Search empty")
    }

    private fun showResultsState() {
        val b = binding ?: return
        b.searchHintTv.visibility = View.GONE
        b.usersRv.visibility = View.VISIBLE
    }

    private fun showErrorState(message: String) {
        val b = binding ?: return
        b.usersRv.visibility = View.GONE
        b.searchHintTv.visibility = View.VISIBLE
        b.searchHintTv.text = message
        Log.e(TAG, "Search error state: $message")
    }

    /**
     * Trims, lowercases with the default locale and collapses inner runs of whitespace to one
     * space, so "  Ann   LEE " becomes "ann lee". Null gives an empty string, which applySearch
     * treats as idle.
     */
    private fun normalize(value: String?): String {
        return (value ?: "")
            .trim()
            .lowercase(Locale.getDefault())
            .replace(Regex("\\s+"), " ")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the pending runnable stops a debounced search from firing after the view is
        // gone. applySearch and finalizeSearch also bail out when binding is null.
        searchHandler.removeCallbacks(debouncedSearchRunnable)
        binding = null
    }
}
