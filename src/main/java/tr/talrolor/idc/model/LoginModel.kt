/*
 * Sign-in request body: mobile number and password, both nullable.
 */
package tr.talrolor.idc.model

data class LoginModel(var mobileNumber: String?, var password: String?)
