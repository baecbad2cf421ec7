package com.lanrarel.xtieba.inter;

/**
 * Interfaces to achieve the user reply in the reply - Friend
 */

public interface AddReply2SomeoneInter {
    /**
     * Passes the target user's uid and name to start a reply to them.
     */
    void addReply2Someone(String to_uid, String to_user_name);
}
