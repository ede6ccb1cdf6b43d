/*
 * Keeps events across restarts in a single private app file of serialized lists. persistEvents
 * appends one list per call and writes a stream header only when it creates the file.
 * readAndClearStore reads lists until the stream ends, hands each event to the callback, and then
 * deletes the file whatever the outcome. Both methods are static synchronized, so a write and a
 * read never interleave.
 */
package com.pelvitec.asimov.ocengine.userevent;

import android.content.Context;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;
import com.pelvitec.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.List;

public class UserEventStore {

    /**
     * The logger is keyed on UserEventManager, so store messages appear under the manager's name.
     */
    private static final Logger log = Logger.getLogger(UserEventManager.class);

    private static final String FILENAME = "UserEventStore.persisted_events";

    public static synchronized void persistEvents(List<UserEvent> events) {
        ObjectOutputStream outputStream = null;
        try {
            Context context = Z7Shared.context.getApplicationContext();

            File file = context.getFileStreamPath(FILENAME);
            // A plain ObjectOutputStream writes a stream header, and a second header in the middle
            // of the file would make the reader fail; when appending, the subclass writes none.
            if (file == null || !file.exists()) {
                log.debug("First create persist file");
                outputStream = new ObjectOutputStream(new BufferedOutputStream(
                            context.openFileOutput(FILENAME, Context.MODE_PRIVATE)));
            } else {
                log.debug("Append user events to persist file");
                outputStream = new ObjectOutputStreamWithReset(new BufferedOutputStream(
                            context.openFileOutput(FILENAME, Context.MODE_PRIVATE | Context.MODE_APPEND)));
            }

            // The whole list is written as one object, which readAndClearStore later reads back
            // with a single readObject.
            outputStream.writeObject(events);
        } catch (Exception e) {
            log.warn("Can't persist events: ", e);
        } finally {
            Utils.close(outputStream);
        }
    }

    public static synchronized int readAndClearStore(IUserEventRestore callback) {
        ObjectInputStream inputStream = null;

        int count = 0;
        Context context = Z7Shared.context.getApplicationContext();
        try {
            inputStream = new ProxyAwareObjectInputStream(new BufferedInputStream(context.openFileInput(FILENAME)));
            for (;;) {
                // Each readObject returns the list from one persistEvents call; the loop normally
                // ends when EOFException is thrown at the end of the file.
                List<UserEvent> events = (List<UserEvent>) inputStream.readObject();
                if (events == null) {
                    break;
                } else {
                    count += events.size();
                }

                for (UserEvent event : events) {
                    // The callback runs while the class lock is held, so persistEvents waits until
                    // the replay has finished.
                    callback.onUserEvent(event);
                }
            }
        } catch (FileNotFoundException e) {
            // no file to read:
        } catch (EOFException e) {
            // we read to the end
        } catch (Exception e) {
            log.warn("Got unexpected exception while reading events: ", e);
        } finally {
            Utils.close(inputStream);
            try {
                // we're gonna remove the file that we just read.
                context.getFileStreamPath(FILENAME).delete();
            } catch (Exception e) {
                log.warn("Got unexpected exception when removing events file: ", e);
            }
        }

        return count;
    }

    /**
     * Since java.io.ObjectOutputStream does not allow adding to lists to an existing file,
     * When we want to add more objects to an existing file we have to override
     * writeStreamHeader and reset stream information manually
     */
    static class ObjectOutputStreamWithReset extends ObjectOutputStream {
        public ObjectOutputStreamWithReset(OutputStream out) throws IOException {
            super(out);
        }

        @Override
        protected void writeStreamHeader() throws IOException {
            // Writes a reset marker in place of the header; the reader accepts this marker between
            // objects in the stream opened by the first header.
            reset();
        }
    }

    private static class ProxyAwareObjectInputStream extends ObjectInputStream{

        public ProxyAwareObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected ObjectStreamClass readClassDescriptor()
                throws IOException, ClassNotFoundException {
            ObjectStreamClass osc = super.readClassDescriptor();
            // A stored descriptor named UserEvent$SerializationProxyV1 is resolved to
            // UserEvent.SerializationProxy, and every other descriptor passes through unchanged.
            if (osc.getName().equals("com.pelvitec.asimov.ocengine.userevent.UserEvent$SerializationProxyV1")) {
                return ObjectStreamClass.lookup(UserEvent.SerializationProxy.class);
            } else {
                return osc;
            }
        }
    }
}
