/*
 * Rebuilds ResponseData from a Parcel written as a field-tagged object. It reads headers until the
 * object's end, takes field 1 as an int and field 2 as a typed list of ResponseItem, and skips any
 * other field. A field that is absent leaves 0 or null.
 */
package connection.client;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import parcel.ParcelReader;

public final class ResponseCreator
        implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        int i = 0;
        // j is the end position of this object's data in the parcel.
        int j = ParcelReader.validateObjectHeader(parcel);
        ArrayList<ResponseItem> localArrayList = null;
        while (parcel.dataPosition() < j)
        {
            int k = ParcelReader.readHeader(parcel);
            int m = ParcelReader.getFieldId(k);
            if (m != 1)
            {
                if (m != 2)
                {
                    ParcelReader.skipUnknownField(parcel, k);
                }else {
                    localArrayList = ParcelReader.createTypedList(parcel, k, ResponseItem.CREATOR);
                }
            }else {
                i = ParcelReader.readInt(parcel, k);
            }
        }
        // Checks that reading stopped exactly at the object's end position.
        ParcelReader.ensureAtEnd(parcel, j);
        return new ResponseData(i, localArrayList);
    }

    public final Object[] newArray(int paramInt)
    {
        return new ResponseData[paramInt];
    }
}
