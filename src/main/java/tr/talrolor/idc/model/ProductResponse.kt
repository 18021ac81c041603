/*
 * Reply carrying a service's product list, null until Gson fills it.
 */
package tr.talrolor.idc.model

data class ProductResponse(var productList: List<Products>? = null)
