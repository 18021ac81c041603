/*
 * Gson target for the getServices reply; allservices stays null when the reply lacks that key.
 */
package tr.talrolor.idc.apis

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AllServiceResponse:RequestResponse() {

    @SerializedName("allservices")
    @Expose
    var allservices: List<Allservice>? = null
}
