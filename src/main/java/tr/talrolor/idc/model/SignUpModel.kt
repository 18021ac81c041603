/*
 * Sign-up request body, where type_id is the chosen customer type.
 */
package tr.talrolor.idc.model

data class SignUpModel(
    var type_id: Int,
    var mobileNumber: String,
    var email: String,
    var password: String,
    var name: String
)
