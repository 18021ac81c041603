/*
 * A product of a service's catalogue that can travel inside an Intent as a Parcelable. The parcel
 * constructor reads the fields in exactly the order that writeToParcel writes them. The two must
 * therefore change together, or every later field is read from the wrong slot.
 */
package tr.talrolor.idc.model

import android.os.Parcel
import android.os.Parcelable

class Products() : Parcelable {
    var productName: String? = null
    var price: Int? = null
    var productImage: String? = null
    var companyName: String? = null
    var warrenty: String? = null
    var productDescription: String? = null

    constructor(parcel: Parcel) : this() {
        productName = parcel.readString()
        // writeValue keeps a null price, and the safe cast reads it back as null instead of
        // throwing.
        price = parcel.readValue(Int::class.java.classLoader) as? Int
        productImage = parcel.readString()
        companyName = parcel.readString()
        warrenty = parcel.readString()
        productDescription = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productName)
        parcel.writeValue(price)
        parcel.writeString(productImage)
        parcel.writeString(companyName)
        parcel.writeString(warrenty)
        parcel.writeString(productDescription)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds a Parcelable's creator through a static field named CREATOR, which a companion
     * object of that name provides.
     */
    companion object CREATOR : Parcelable.Creator<Products> {
        override fun createFromParcel(parcel: Parcel): Products {
            return Products(parcel)
        }

        override fun newArray(size: Int): Array<Products?> {
            return arrayOfNulls(size)
        }
    }
}
