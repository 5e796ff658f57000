package com.yy.hiyo.im;

import java.io.Serializable;

/** A post the chat quotes: sent along with a message (as JSON under "post"). */
public class IMPostData implements Serializable {
    /**
     * These fields take part in Java serialization; renaming or retyping them changes the
     * serialized form.
     */
    private String postId;
    private String content;

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    /** The post's text. */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
