/*
 * Gson target for the loginUser reply, carrying a status code, a message and userDetail as a list
 * of UserDetail records.
 */
package tr.talrolor.idc.apis

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserLoginResponse  {
    @SerializedName("status")
    @Expose
    var status: Int? = null
    @SerializedName("message")
    @Expose
    var message: String? = null
    @SerializedName("userDetail")
    @Expose
    var userDetail: List<UserDetail>? = null
}
