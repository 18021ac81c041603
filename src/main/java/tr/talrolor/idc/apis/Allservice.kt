/*
 * One service record, filled by Gson from the backend's JSON and passed between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the six fields in the same
 * order and with the same types, because a Parcel is read back strictly in sequence. CREATOR
 * rebuilds instances through that constructor.
 */
package tr.talrolor.idc.apis

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Allservice: RequestResponse, Parcelable {

    @SerializedName("serviceId")
    @Expose
    var serviceId: Int? = null
    @SerializedName("isSoftware")
    @Expose
    var isSoftware: Int? = null
    @SerializedName("imageUrl")
    @Expose
    var imageUrl: String? = null
    @SerializedName("serviceName")
    @Expose
    var serviceName: String? = null
    @SerializedName("adminId")
    @Expose
    var adminId: Int? = null

    @SerializedName("phone")
    @Expose
    var phone: String? = null

    constructor(parcel: Parcel) : this() {
        // readValue restores a null that writeValue wrote, and as? Int leaves the field null if
        // anything else comes back.
        serviceId = parcel.readValue(Int::class.java.classLoader) as? Int
        isSoftware = parcel.readValue(Int::class.java.classLoader) as? Int
        imageUrl = parcel.readString()
        serviceName = parcel.readString()
        adminId = parcel.readValue(Int::class.java.classLoader) as? Int
        phone = parcel.readString()
    }

    /**
     * The Parcel constructor delegates here, and Gson can use it to create instances.
     */
    constructor() {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(serviceId)
        parcel.writeValue(isSoftware)
        parcel.writeString(imageUrl)
        parcel.writeString(serviceName)
        parcel.writeValue(adminId)
        parcel.writeString(phone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Allservice> {
        override fun createFromParcel(parcel: Parcel): Allservice {
            return Allservice(parcel)
        }

        override fun newArray(size: Int): Array<Allservice?> {
            return arrayOfNulls(size)
        }
    }


}
