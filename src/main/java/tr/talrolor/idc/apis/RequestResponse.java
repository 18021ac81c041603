/*
 * Holds the status and message of a backend reply, filled by Gson from the JSON keys named in
 * @SerializedName; a missing key leaves its field null.
 */
package tr.talrolor.idc.apis;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The base of the backend's replies: status 1 for yes, anything else with a message for no.
 */
public class RequestResponse {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("message")
    @Expose
    private String message;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
