/* Stand-in for the Instabug SDK (outside bug-report service): texts of its screens. */
package com.instabug.library;

public class InstabugCustomTextPlaceHolder {

    public enum Key { START_CHATS }

    /** The stand-in shows no screens of its own, so no text is used. */
    public void set(Key key, String text) {
    }
}
