/* Stand-in for the Instabug SDK (outside bug-report service): a key and value of a user event. */
package com.instabug.library.user;

public class UserEventParam {

    private String key;
    private String value;

    public UserEventParam setKey(String key) {
        this.key = key;
        return this;
    }

    public UserEventParam setValue(String value) {
        this.value = value;
        return this;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
