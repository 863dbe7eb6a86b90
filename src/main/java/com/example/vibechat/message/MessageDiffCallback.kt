/*
 * Tells RecyclerView's DiffUtil how two snapshots of the message list differ, so only changed rows
 * are moved, inserted or rebound. Identity is the id alone. Content equality is a field-by-field
 * comparison that runs only for pairs DiffUtil has already matched by id.
 */
package com.example.vibechat.message

import androidx.recyclerview.widget.DiffUtil

class MessageDiffCallback(
    private val oldList: List<Message>,
    private val newList: List<Message>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    /**
     * Two messages whose id is null compare equal here, so entries that have no id yet are all
     * treated as the same item.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].id == newList[newItemPosition].id
    }

    /**
     * Compares every property except id and ownerId. Maps and lists use structural equality, so a
     * new favorites or pollVotes map with the same entries counts as unchanged. A property added
     * to Message must also be added here, or edits to it will not redraw the row.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldMsg = oldList[oldItemPosition]
        val newMsg = newList[newItemPosition]
        return oldMsg.text == newMsg.text &&
                oldMsg.date == newMsg.date &&
                oldMsg.read == newMsg.read &&
                oldMsg.imageUrl == newMsg.imageUrl &&
                oldMsg.gifUrl == newMsg.gifUrl &&
                oldMsg.voiceUrl == newMsg.voiceUrl &&
                oldMsg.voiceDuration == newMsg.voiceDuration &&
                oldMsg.clientLocalId == newMsg.clientLocalId &&
                oldMsg.localStatus == newMsg.localStatus &&
                oldMsg.localUri == newMsg.localUri &&
                oldMsg.localOnly == newMsg.localOnly &&
                oldMsg.edited == newMsg.edited &&
                oldMsg.editedAt == newMsg.editedAt &&
                oldMsg.reaction == newMsg.reaction &&
                oldMsg.replyToMessageId == newMsg.replyToMessageId &&
                oldMsg.replyToOwnerId == newMsg.replyToOwnerId &&
                oldMsg.replyToOwnerName == newMsg.replyToOwnerName &&
                oldMsg.replyToText == newMsg.replyToText &&
                oldMsg.replyToMediaUrl == newMsg.replyToMediaUrl &&
                oldMsg.forwarded == newMsg.forwarded &&
                oldMsg.forwardFromName == newMsg.forwardFromName &&
                oldMsg.forwardFromChatId == newMsg.forwardFromChatId &&
                oldMsg.favorites == newMsg.favorites &&
                oldMsg.pollQuestion == newMsg.pollQuestion &&
                oldMsg.pollOptions == newMsg.pollOptions &&
                oldMsg.pollVotes == newMsg.pollVotes &&
                oldMsg.pollClosed == newMsg.pollClosed
    }
}
