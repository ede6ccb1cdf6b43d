/* Stand-in for the Instabug SDK (outside bug-report service): the kind of report sent. */
package com.instabug.library.bugreporting.model;

public class Bug {
    public enum Type { BUG, FEEDBACK }
}
