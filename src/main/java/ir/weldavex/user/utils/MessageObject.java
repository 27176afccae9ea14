package ir.weldavex.user.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** One message of the GetMessages answer; a text that is not JSON is kept as the message itself. */
public class MessageObject {

    String id = "", title = "", message = "", date = "";

    public MessageObject(String json) {
        try {
            JSONObject object = new JSONObject(json);
            id = object.optString("id");
            title = object.optString("title");
            message = object.optString("message");
            date = object.optString("date");
        } catch (JSONException e) {
            message = json;
        }
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getMessage() { return message; }
    public String getDate() { return date; }
}
