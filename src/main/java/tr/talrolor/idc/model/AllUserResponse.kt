/*
 * Reply carrying a status and a list of AllUsers profiles.
 */
package tr.talrolor.idc.model

data class AllUserResponse(var status: Int? = null, var userDetail: List<AllUsers>? = null)
