/* Stand-in for the Instabug SDK (outside bug-report service): texts of its screens. */
package com.instabug.library;

import java.util.EnumMap;

public class InstabugCustomTextPlaceHolder {

    public enum Key { START_CHATS }

    private final EnumMap<Key, String> texts = new EnumMap<Key, String>(Key.class);

    public void set(Key key, String text) {
        texts.put(key, text);
    }
}
