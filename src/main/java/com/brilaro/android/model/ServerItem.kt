/*
 * Models one server entry, with id, type, address, port and several text fields, that can travel
 * through a Parcel between Android components. writeToParcel writes the fields, the Parcel
 * constructor reads them back, and CREATOR lets the framework call that constructor and build
 * arrays.
 */
package com.brilaro.android.model

import android.os.Parcel
import android.os.Parcelable

class ServerItem() : Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes (id, type, ip, port, then the five strings),
     * so reordering either side misaligns every later field; null strings come back empty.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        type = parcel.readInt()
        ip = parcel.readString() ?: ""
        port = parcel.readInt()
        chip = parcel.readString() ?: ""
        key = parcel.readString() ?: ""
        name = parcel.readString() ?: ""
        country = parcel.readString() ?: ""
        icon = parcel.readString() ?: ""
    }

    var id = -1
    var type = 1
    var ip = ""
    var chip = ""
    var key = ""
    var name = ""
    var country = ""
    var icon = ""
    var port = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(type)
        parcel.writeString(ip)
        parcel.writeInt(port)
        parcel.writeString(chip)
        parcel.writeString(key)
        parcel.writeString(name)
        parcel.writeString(country)
        parcel.writeString(icon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ServerItem> {
        override fun createFromParcel(parcel: Parcel): ServerItem {
            return ServerItem(parcel)
        }

        override fun newArray(size: Int): Array<ServerItem?> {
            return arrayOfNulls(size)
        }
    }
}
