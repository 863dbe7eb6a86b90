package com.example.vibechat.groups

class GroupMembersActivityLoadMembersOnDataChangeLambdaInlinedSortByClosure1x4x1 : Comparator<GroupMember> {
    override fun compare(a: GroupMember, b: GroupMember): Int =
        compareValues(a.name.lowercase(), b.name.lowercase())
}
