package com.example.vibechat.groups

class GroupMembersActivityFetchServerMembersLambdaLambdaInlinedSortByClosure12x11x1 : Comparator<GroupMember> {
    override fun compare(a: GroupMember, b: GroupMember): Int =
        compareValues(a.name.lowercase(), b.name.lowercase())
}
