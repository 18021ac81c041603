/*
 * Runs a local HTTP server that keeps all its state in memory, and handles each request under a
 * lock on the server so that the lists and maps change one request at a time. serve sends paths
 * under images/ and profilePics/ to a file or map lookup and everything else to answer. answer
 * parses a POST body first, reads JSON from the postData entry and form fields from the
 * parameters, and gives null for an unknown path, which serve turns into a 404.
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import fi.iki.elonen.NanoHTTPD
import java.io.File
import tr.talrolor.idc.model.AllUsers
import tr.talrolor.idc.model.ComplaintModel
import tr.talrolor.idc.model.LoginModel
import tr.talrolor.idc.model.RequestModel
import tr.talrolor.idc.model.SignUpModel
import tr.talrolor.idc.model.UpdateUserModel

/**
 * Stand-in for the company's backend, which can't be had here. An HTTP server on 127.0.0.1 that
 * answers every endpoint of the app's ApiInterface, plus images/<name> (the pictures in images/
 * beside this file) and profilePics/<name> (uploaded ones). It keeps customers, complaints and demo
 * requests in memory and reads the services and products from catalogue.json beside this file.
 * Replies use the app's field names: status 1 for yes, 0 with a message for no.
 * Start: `mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.BackendKt -Dexec.arguments=PORT`
 */
class Backend(port: Int, private val dir: File = File("stubs/backend")) : NanoHTTPD("127.0.0.1", port) {
    class Customer(val user: AllUsers, var password: String)

    private val gson = Gson()
    private val catalogue = gson.fromJson(File(dir, "catalogue.json").readText(), JsonObject::class.java)
    val customers = mutableListOf<Customer>()
    val complaints = mutableListOf<ComplaintModel>()
    val demos = mutableListOf<RequestModel>()
    val profilePics = mutableMapOf<String, ByteArray>()

    override fun serve(session: IHTTPSession): Response = synchronized(this) {
        val path = session.uri.trimStart('/')
        val picture = when {
            path.startsWith("images/") -> File(dir, path).takeIf { it.isFile }?.readBytes()
            path.startsWith("profilePics/") -> profilePics[path.removePrefix("profilePics/")]
            else -> return json(answer(path, session) ?: return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such endpoint"))
        } ?: return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such picture")
        newFixedLengthResponse(Response.Status.OK, "image/png", picture.inputStream(), picture.size.toLong())
    }

    private fun json(reply: Any) = newFixedLengthResponse(Response.Status.OK, "application/json", gson.toJson(reply))

    private fun reply(ok: Boolean, message: String, vararg fields: Pair<String, Any?>) =
        mapOf("status" to if (ok) 1 else 0, "message" to message, *fields)

    private fun customer(id: Int?) = customers.find { it.user.customerId == id }

    private fun answer(path: String, session: IHTTPSession): Any? {
        val files = HashMap<String, String>()
        if (session.method == Method.POST) session.parseBody(files)
        val body = files["postData"]
        val form = session.parms
        return when (path) {
            "getServices" -> reply(true, "", "allservices" to catalogue["services"])
            "serviceProducts" -> reply(true, "", "productList" to catalogue["products"].asJsonArray
                .filter { (it as JsonObject)["serviceId"].asInt == form["serviceId"]?.toInt() })
            "loginUser" -> {
                val login = gson.fromJson(body, LoginModel::class.java)
                val found = customers.find { it.user.mobileNumber == login.mobileNumber && it.password == login.password }
                reply(found != null, if (found != null) "Welcome" else "Wrong mobile number or password",
                    "userDetail" to listOfNotNull(found?.user))
            }
            "signUpCustomer" -> {
                val signUp = gson.fromJson(body, SignUpModel::class.java)
                if (customers.any { it.user.mobileNumber == signUp.mobileNumber }) {
                    reply(false, "This mobile number is already registered")
                } else {
                    customers += Customer(AllUsers(customers.size + 1, signUp.name, signUp.email, signUp.mobileNumber, signUp.type_id, "", "", "", "", ""), signUp.password)
                    reply(true, "Registered")
                }
            }
            "forgotPassword" -> if (customers.any { it.user.mobileNumber == form["mobileNumber"] }) {
                reply(true, "We will call you on your registered mobile number to reset your password")
            } else {
                reply(false, "This mobile number is not registered")
            }
            "updateCustomerPassword" -> {
                val found = customer(form["customerId"]?.toInt())
                if (found != null && found.password == form["oldPassword"]) {
                    found.password = form["newPwd"]!!
                    reply(true, "Password changed")
                } else {
                    reply(false, "The old password is wrong")
                }
            }
            "getUserDetail" -> {
                val found = customer(form["customerId"]?.toInt())
                reply(found != null, if (found != null) "" else "No such customer", "userDetail" to listOfNotNull(found?.user))
            }
            "updateUser" -> {
                val update = gson.fromJson(body, UpdateUserModel::class.java)
                val user = customer(update.customerId)?.user ?: return reply(false, "No such customer")
                user.name = update.name
                user.email = update.email
                user.city = update.city
                user.state = update.state
                user.type_id = update.type_id
                user.address = update.address
                user.gstNumber = update.gstNumber
                user.pincode = update.pincode
                reply(true, "Profile updated")
            }
            "updateProfilePicture" -> {
                // a part with a content type, as Retrofit sends customerId, arrives as a file
                val user = customer(files["customerId"]?.let { File(it).readText().toInt() })?.user
                val upload = files["userImage"]
                if (user == null || upload == null) return reply(false, "No such customer or no picture")
                val name = "${user.customerId}_${profilePics.size + 1}.png"
                profilePics[name] = File(upload).readBytes()
                user.userImage = name
                reply(true, "Picture updated", "profileImage" to name)
            }
            "requestComplaint", "requestDemo" -> {
                val request = gson.fromJson(body, RequestModel::class.java)
                when {
                    customer(request.customerId) == null -> reply(false, "No such customer")
                    catalogue["services"].asJsonArray.none { (it as JsonObject)["serviceId"].asInt == request.serviceId } ->
                        reply(false, "No such service")
                    else -> {
                        if (path == "requestDemo") demos += request
                        else complaints += ComplaintModel(request.serviceId, request.message, request.customerId, request.adminId)
                        reply(true, "Thank you")
                    }
                }
            }
            else -> null
        }
    }
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8080
    Backend(port).start(NanoHTTPD.SOCKET_READ_TIMEOUT, false)
    println("Backend stand-in on http://127.0.0.1:$port/")
    Thread.sleep(Long.MAX_VALUE)
}
