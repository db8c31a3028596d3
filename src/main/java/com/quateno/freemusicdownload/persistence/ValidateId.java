/*
 * Parcelable wrapper around one string id; writeToParcel and the CREATOR's createFromParcel write
 * and read that single field, and they must keep the same order if fields are added.
 */
package com.quateno.freemusicdownload.persistence;

import android.os.Parcel;
import android.os.Parcelable;

public class ValidateId implements Parcelable {

    public String id;

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.id);
    }

    public static final Creator<ValidateId> CREATOR = new Creator<ValidateId>() {

        @Override
        public ValidateId createFromParcel(Parcel parcel) {
            ValidateId validateId = new ValidateId();
            validateId.id = parcel.readString();
            return validateId;
        }

        @Override
        public ValidateId[] newArray(int size) {
            return new ValidateId[size];
        }
    };
}
