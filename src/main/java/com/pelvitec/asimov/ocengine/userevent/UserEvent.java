/*
 * Holds one logged user event, with its bundle parameters flattened to a JSON string when it is
 * built. Java serialization never writes the fields directly: writeReplace turns them into a JSON
 * object and hands its text to SerializationProxy. On reading, the proxy's readResolve passes that
 * text to the private JSON constructor, which rebuilds the event. toJsonObject and the JSON
 * constructor must agree on the key names "_log_time", "_type", "_action", "_event_name",
 * "_event_content" and "_event_parameters".
 */
package com.pelvitec.asimov.ocengine.userevent;

import android.os.Bundle;

import com.pelvitec.crcs.ServiceMessageFieldTypes.Action;
import com.pelvitec.crcs.ServiceMessageFieldTypes.Type;
import com.pelvitec.util.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds information about a user event
 * Basically a DTO
 */
class UserEvent implements Serializable {

    private long logTime;
    private Type type;
    private Action action;
    private String eventName;
    private String eventContent;
    /**
     * JSON text produced by Utils.bundleToJson; it stays null when the bundle was null or had no
     * entries.
     */
    private String parameters;

    public UserEvent(long logTime, Type type, Action action, String eventName, String eventContent, Bundle parameterBundle) {
        this.logTime = logTime;
        this.type = type;
        this.action = action;
        this.eventName = eventName;
        this.eventContent = eventContent;

        // An empty bundle is treated like a null one, so both leave parameters null rather than
        // storing JSON for an empty bundle.
        if (parameterBundle != null && parameterBundle.size() > 0) {
            this.parameters = Utils.bundleToJson(parameterBundle);
        }
    }

    /**
     * Only readResolve calls this. A null or empty string skips parsing, so every field keeps its
     * default (0 or null).
     */
    private UserEvent(final String jsonString) throws JSONException {
        if (jsonString != null && jsonString.length() > 0) {
            JSONObject jo = new JSONObject(jsonString);
            this.logTime = jo.optLong("_log_time");
            // optInt gives 0 when the key is missing. The value is used as a position in values(),
            // and the range check leaves type null instead of throwing for an out-of-range number.
            int index = jo.optInt("_type");
            if (index >= 0 && index < Type.values().length) {
                this.type = Type.values()[index];
            }
            index = jo.optInt("_action");
            if (index >= 0 && index < Action.values().length) {
                this.action = Action.values()[index];
            }
            // optString returns an empty string for a missing key, so a null content or parameters
            // value written out by toJsonObject comes back as "" rather than null.
            this.eventName = jo.optString("_event_name");
            this.eventContent = jo.optString("_event_content");
            this.parameters = jo.optString("_event_parameters");
        }
    }


    public Type getType() {
        return type;
    }

    public Action getAction() {
        return action;
    }

    public long getLogTime() {
        return logTime;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventContent() {
        return eventContent;
    }

    public String getParameters() {
        return parameters;
    }

    private static JSONObject toJsonObject(long logTime, Type type, Action action, String eventName, String eventContent,
            String parameters) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("_log_time", logTime);
        // Stores the enum's getNumber() value, which the JSON constructor reads back as an index
        // into values().
        jsonObject.put("_type", type.getNumber());
        jsonObject.put("_action", action.getNumber());
        jsonObject.put("_event_name", eventName);
        // Null content and null parameters are left out of the object entirely, not written as
        // JSON null.
        if (eventContent != null) {
            jsonObject.put("_event_content", eventContent);
        }
        if (parameters != null) {
            jsonObject.put("_event_parameters", parameters);
        }

        return jsonObject;
    }

    /**
     * Serialization calls this hook, so the stream holds only the proxy's JSON string. If building
     * the JSON fails, an empty object is sent and the read side gets default values.
     */
    private Object writeReplace() {

        JSONObject jsonObject;
        try {
            jsonObject = toJsonObject(logTime, type, action, eventName, eventContent, parameters);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
        }

        return new SerializationProxy(jsonObject.toString());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("UserEvent [");
        sb.append("type=").append(type).append(", ");
        sb.append("action=").append(action).append(", ");
        sb.append("timestamp=").append(logTime).append(", ");
        sb.append("eventName=").append(eventName).append(", ");
        sb.append("eventContent=").append(eventContent).append(", ");
        sb.append("parameters=").append(parameters);
        sb.append("]");

        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserEvent userEvent = (UserEvent) o;

        // Compares all six fields, matching the set that hashCode combines, so equal events always
        // hash alike.
        if (logTime != userEvent.logTime) return false;
        if (type != userEvent.type) return false;
        if (action != userEvent.action) return false;
        if (eventName != null ? !eventName.equals(userEvent.eventName) : userEvent.eventName != null)
            return false;
        if (eventContent != null ? !eventContent.equals(userEvent.eventContent) : userEvent.eventContent != null)
            return false;
        return parameters != null ? parameters.equals(userEvent.parameters) : userEvent.parameters == null;

    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (action != null ? action.hashCode() : 0);
        // Folds the 64-bit time into 32 bits by XOR-ing its high half into its low half.
        result = 31 * result + (int) (logTime ^ (logTime >>> 32));
        result = 31 * result + (eventName != null ? eventName.hashCode() : 0);
        result = 31 * result + (eventContent != null ? eventContent.hashCode() : 0);
        result = 31 * result + (parameters != null ? parameters.hashCode() : 0);
        return result;
    }

    /**
     * JSON based serialization proxy.
     */
    static class SerializationProxy implements Serializable {

        /**
         * Fixes the proxy's stream identity, so serialized data stays readable as long as this
         * number is left unchanged.
         */
        private static final long serialVersionUID = 20170224001L;

        private final String json;

        private SerializationProxy(final String jsonString) {
            this.json = jsonString;
        }

        /**
         * Called by deserialization after the proxy is read, and it swaps the proxy for a rebuilt
         * UserEvent. A malformed string makes JSONException surface from the read.
         */
        @SuppressWarnings("unused")
        private Object readResolve() throws JSONException {
            return new UserEvent(json);
        }
    }
}
