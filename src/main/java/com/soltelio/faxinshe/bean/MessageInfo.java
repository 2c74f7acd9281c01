/*
 * A notification record; only readFlag can change after it is built, so it can be marked read
 * locally.
 */
package com.soltelio.faxinshe.bean;

import java.io.Serializable;

/**
 * A notification to the user.
 */
public class MessageInfo implements Serializable {

    long id;
    String title;
    String content;
    /**
     * Kept as text; this class parses no date.
     */
    String createDate;
    /**
     * false unless the record was built with it set or setReadFlag is called.
     */
    boolean readFlag;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public boolean isReadFlag() {
        return readFlag;
    }

    public void setReadFlag(boolean readFlag) {
        this.readFlag = readFlag;
    }
}
