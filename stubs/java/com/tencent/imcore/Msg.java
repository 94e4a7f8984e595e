// Tencent IM replacement (in process): the core's view of a message (sender and group).
package com.tencent.imcore;

public class Msg {
    private final String sender;
    private final String groupName;

    public Msg(String sender, String groupName) {
        this.sender = sender;
        this.groupName = groupName;
    }

    public String getSender() {
        return sender;
    }

    /** The group's id: group names are not kept in process. */
    public byte[] getGroupName() {
        return groupName.getBytes();
    }
}
