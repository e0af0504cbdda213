/*
 * Carries a write's bytes across a Parcel. writeToParcel and the Parcel constructor mirror each
 * other, and each handles only the byte array, so any new field must be added to both in the same
 * order.
 */
package common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a write call sends to the remote service.
 */
public final class RequestData implements Parcelable
{
    public final byte[] data;

    public RequestData(byte[] data)
    {
        this.data = data;
    }

    public RequestData(Parcel in)
    {
        data = in.createByteArray();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeByteArray(data);
    }
}
