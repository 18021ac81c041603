/*
 * Mutable holder for a customer's profile fields; every property has a default, so a no-argument
 * instance can be built.
 */
package tr.talrolor.idc.model

data class UpdateUserModel(
    var customerId: Int = 0,
    var name: String = "",
    var email: String = "",
    var city: String = "",
    var state: String = "",
    var type_id: Int = 1,
    var address: String = "",
    var gstNumber: String = "",
    var pincode: String = ""
)
