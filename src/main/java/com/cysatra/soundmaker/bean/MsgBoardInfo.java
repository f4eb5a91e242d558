/*
 * Mutable record of one message-board entry: a client id and name, the message content, its post
 * time as a string, a record id, and reply content with a reply colour string. It has only the
 * implicit no-argument constructor and plain getters and setters. Every field therefore starts as
 * null or 0 until its setter runs, and the post time and colour are kept as text without parsing.
 */
package com.cysatra.soundmaker.bean;

public class MsgBoardInfo {
    private int    ClientID;
    private String ClientName;
    private String Content;
    private String PostTime;
    private int    RecID;
    private String ReplyColor;
    private String ReplyContent;

    public int getClientID() {
        return ClientID;
    }

    public String getClientName() {
        return ClientName;
    }

    public String getContent() {
        return Content;
    }

    public String getPostTime() {
        return PostTime;
    }

    public int getRecID() {
        return RecID;
    }

    public String getReplyColor() {
        return ReplyColor;
    }

    public String getReplyContent() {
        return ReplyContent;
    }

    public void setClientID(int clientID) {
        ClientID = clientID;
    }

    public void setClientName(String clientName) {
        ClientName = clientName;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setPostTime(String postTime) {
        PostTime = postTime;
    }

    public void setRecID(int recID) {
        RecID = recID;
    }

    public void setReplyColor(String replyColor) {
        ReplyColor = replyColor;
    }

    public void setReplyContent(String replyContent) {
        ReplyContent = replyContent;
    }
}
