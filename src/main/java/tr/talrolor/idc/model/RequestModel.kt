/*
 * Demo request body, with the same fields as ComplaintModel.
 */
package tr.talrolor.idc.model

data class RequestModel(var serviceId: Int, var message: String, var customerId: Int, var adminId: Int)
