/*
 * Orders members by name case-insensitively by comparing lowercased strings.
 */
package com.example.vibechat.groups

class GroupMemberNameComparator : Comparator<GroupMember> {
    override fun compare(a: GroupMember, b: GroupMember): Int =
        compareValues(a.name.lowercase(), b.name.lowercase())
}
