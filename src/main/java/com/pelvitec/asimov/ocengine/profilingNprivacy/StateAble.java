/*
 * Lets Utils.getTotalState read the state of any list of children.
 */
package com.pelvitec.asimov.ocengine.profilingNprivacy;

public interface StateAble {
    public State getState();
    public void setState(State state);
}
