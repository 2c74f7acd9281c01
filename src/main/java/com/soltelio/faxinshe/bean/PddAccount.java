/*
 * A PDD buyer account as shown in lists. It is read-only, with state and status kept as separate
 * numbers and reason as text.
 */
package com.soltelio.faxinshe.bean;

import java.io.Serializable;

/**
 * One of the user's PDD buyer accounts.
 */
public class PddAccount implements Serializable {

    long id;
    String gender;
    int age;
    /**
     * state and status are separate fields; this class gives no meaning to either.
     */
    int state;
    int status;
    /**
     * Both images are held as Strings.
     */
    String pddImg;
    String wxImg;
    String reason;

    public long getId() {
        return id;
    }

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public String getPddImg() {
        return pddImg;
    }

    public String getWxImg() {
        return wxImg;
    }

    public String getReason() {
        return reason;
    }
}
