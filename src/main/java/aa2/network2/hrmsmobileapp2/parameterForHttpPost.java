/*
 * Represents one form field that is both a NameValuePair, so UrlEncodedFormEntity can encode it,
 * and a Parcelable, so a list of them can travel in an Intent to the POST services. Name and value
 * sit in a BasicNameValuePair and are written to a Parcel in that order.
 */
package aa2.network2.hrmsmobileapp2;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/// ----- ตัวช่วยสำหรับ ส่ง Parameters ของ Post Method ---- ///
public class parameterForHttpPost implements NameValuePair, Parcelable
{

    /**
     * Android uses this to rebuild the list read by getParcelableArrayListExtra.
     */
    public static final Parcelable.Creator<parameterForHttpPost> CREATOR = new Parcelable.Creator<parameterForHttpPost>() {
        @Override
        public parameterForHttpPost createFromParcel(Parcel source) {
            return new parameterForHttpPost(source);
        }

        @Override
        public parameterForHttpPost[] newArray(int size) {
            return new parameterForHttpPost[size];
        }
    };

    private  BasicNameValuePair pnv;

    public parameterForHttpPost(String a_Key,String a_Value)
    {
        pnv = new BasicNameValuePair(a_Key,a_Value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getName() {
        return pnv.getName();
    }

    @Override
    public String getValue() {
        return pnv.getValue();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor: name first, then value.
        dest.writeString(pnv.getName());
        dest.writeString(pnv.getValue());
    }

    private parameterForHttpPost(Parcel in) {
        // Java evaluates arguments left to right, so the first readString is the name.
        pnv = new BasicNameValuePair(in.readString(),in.readString());
    }

}
