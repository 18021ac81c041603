/*
 * Reply carrying a status and a profile image name, both optional.
 */
package tr.talrolor.idc.model

data class HelperModel(var status: Int? = null, var profileImage: String? = null)
