/*
 * Gson target for one user in a reply; every field is nullable and stays null when its key is
 * missing from the JSON.
 */
package tr.talrolor.idc.apis

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserDetail {
    @SerializedName("customerId")
    @Expose
    var customerId: Int? = null
    @SerializedName("email")
    @Expose
    var email: String? = null
    @SerializedName("mobileNumber")
    @Expose
    var mobileNumber: String? = null
    @SerializedName("name")
    @Expose
    var name: String? = null
    @SerializedName("userImage")
    @Expose
    var userImage: String? = null

}
