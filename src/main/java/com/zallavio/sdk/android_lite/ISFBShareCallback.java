/*
 * Receives share-side results: one completion method per share event, mostly carrying a JSON or
 * recipient string, plus shared cancel and error reporting.
 */
package com.zallavio.sdk.android_lite;

public interface ISFBShareCallback
{
    void    getUserInfoListComplete(String userListJSON);
    void    getAuthFriendListComplete(String friendListJSON);
    void    getInviteFriendListComplete(String friendListJSON);
    void    sendInviteComplete(String recipients);
    void    sendStoryComplete(String recipients);
    void    shareLinkComplete();
    void    onCancel();
    void    onError(String message);
}
