package tr.talrolor.idc.model

/**
 * One customer's profile as getUserDetail answers it.
 */
data class AllUsers(
    var customerId: Int = 0,
    var name: String? = null,
    var email: String? = null,
    var mobileNumber: String? = null,
    var type_id: Int = 0,
    var address: String? = null,
    var city: String? = null,
    var state: String? = null,
    var gstNumber: String? = null,
    var pincode: String? = null,
    var userImage: String? = null
)
