/*
 * Holds one clipboard entry: its text, capture time, starred and pinned flags and the tag resource
 * the widget paints behind it.
 */
package com.valvania.clipboardmaster;

import java.util.Date;

public class ClipItem{

    protected String text;
    protected Date date;
    private boolean starred;
    public boolean pinned;
    /**
     * Resource id used as a card background; 0 means untagged.
     */
    protected int tagColor;

    public ClipItem(final String text, final Date date, final boolean starred, final boolean pinned, final int tagColor){
        this.text = text;
        this.date = date;
        this.starred = starred;
        this.pinned = pinned;
        this.tagColor = tagColor;
    }

    /**
     * Returns this so the flag change can be chained onto construction or another call.
     */
    public ClipItem setStarred(final boolean starred){
        this.starred = starred;
        return this;
    }
    public String getText() {
        return text;
    }

    public Date getDate() {
        return date;
    }

    public boolean isStarred() {
        return starred;
    }

    public boolean isPinned() {
        return pinned;
    }
}
