/*
 * Callback through which UserEventStore hands each restored event back, one call per event.
 */
package com.pelvitec.asimov.ocengine.userevent;

public interface IUserEventRestore {
    void onUserEvent(UserEvent event);
}
