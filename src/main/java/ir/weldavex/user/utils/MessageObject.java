/*
 * Holds one message parsed from a JSON object string. Because optString turns absent keys into
 * empty strings, only text that is not a JSON object makes the constructor throw.
 */
package ir.weldavex.user.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** One message of the GetMessages answer. */
public class MessageObject {

    String id = "", title = "", message = "", date = "";

    public MessageObject(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        id = object.optString("id");
        title = object.optString("title");
        message = object.optString("message");
        date = object.optString("date");
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getMessage() { return message; }
    public String getDate() { return date; }
}
