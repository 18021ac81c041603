/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, with Factory.create building a
 * client whose requests go to baseUrl and whose bodies and replies Gson converts. Each method
 * returns an unstarted Call that the caller runs with execute or enqueue. JSON bodies use @Body,
 * form posts use @FormUrlEncoded fields, and the profile picture is sent as a multipart upload.
 */
package tr.talrolor.idc.apis

import okhttp3.MultipartBody

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import tr.talrolor.idc.model.AllUserResponse
import tr.talrolor.idc.model.ComplaintModel
import tr.talrolor.idc.model.HelperModel
import tr.talrolor.idc.model.LoginModel
import tr.talrolor.idc.model.ProductResponse
import tr.talrolor.idc.model.RequestModel
import tr.talrolor.idc.model.SignUpModel
import tr.talrolor.idc.model.UpdateUserModel

interface ApiInterface {

    companion object Factory {
        /** The backend's address: the system property idc.backend where it is set. */
        val baseUrl: String
            get() = System.getProperty("idc.backend", "http://203.0.113.10:8080/")

        /**
         * Each call builds a new Retrofit instance and reads baseUrl at that moment, so a changed
         * property applies only to clients created afterwards. The endpoint paths below resolve
         * relative to it, which needs the trailing slash.
         */
        fun create(): ApiInterface {
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            return retrofit.create(ApiInterface::class.java)
        }
    }

    @POST("requestComplaint")
    fun requestComplaint(@Body model: ComplaintModel): Call<RequestResponse>

    @GET("getServices")
    fun getAllServices(): Call<AllServiceResponse>

    @POST("loginUser")
    fun loginUser(@Body model: LoginModel): Call<UserLoginResponse>

    @POST("updateUser")
    fun updateUser(@Body model: UpdateUserModel): Call<RequestResponse>

    @Multipart
    @POST("updateProfilePicture")
    fun uploadProfilePicture(@Part userImage: MultipartBody.Part, @Part("customerId") customerId: Int): Call<HelperModel>

    @FormUrlEncoded
    @POST("updateCustomerPassword")
    fun updateCustomerPassword(@Field("customerId") customerId: Int, @Field("newPwd") newPwd: String, @Field("oldPassword") oldPassword: String): Call<RequestResponse>

    @FormUrlEncoded
    @POST("serviceProducts")
    fun serviceProducts(@Field("serviceId") serviceId: Int): Call<ProductResponse>

    @FormUrlEncoded
    @POST("forgotPassword")
    fun forgotPassword(@Field("mobileNumber") mobileNumber: String): Call<RequestResponse>

    @FormUrlEncoded
    @POST("getUserDetail")
    fun getUserDetail(@Field("customerId") customerId: Int) : Call<AllUserResponse>


    @POST("signUpCustomer")
    fun signUpCustomer(@Body model: SignUpModel):Call<RequestResponse>

    @POST("requestDemo")
    fun requestDemo(@Body model: RequestModel):Call<RequestResponse>

}
