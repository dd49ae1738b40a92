/*
 * Abstract base for network message beans that travel both as XML payloads and as Android Parcels.
 * It holds a text body and a NetworkType. Subclasses implement readFromParcel so their CREATOR can
 * fill a freshly built instance.
 */
package com.beltenor.base.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.beltenor.base.beans.IgrsBaseBean;

public abstract class BaseNetWorkInfoBean extends IgrsBaseBean implements Parcelable {

    private static final long serialVersionUID = 8098782323548284332L;

    protected String body;

    protected NetworkType networkType;

    public void setBody(String body) {
        this.body = body;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    public String getBody() {
        return body;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    /**
     * Must read values in exactly the order the subclass's writeToParcel writes them.
     */
    public abstract void readFromParcel(Parcel in);

    public enum NetworkType {
        /**
         * The int codes are what is written into parcels, and getNetWorkType maps them back.
         */
        LANNETWORK(1), INTERNET(2), INSIDE_LOCAL_RESOURCES(3);

        private int typeValue;

        public int getTypeValue() {
            return typeValue;
        }

        NetworkType(int value) {
            typeValue = value;
        }

        /**
         * Any code other than 2 or 3 falls back to LANNETWORK, so 1, 0 and 7 all give LANNETWORK.
         */
        public static NetworkType getNetWorkType(int value) {
            NetworkType networkType;
            switch (value) {
                case 1:
                    networkType = NetworkType.LANNETWORK;
                    break;
                case 2:
                    networkType = NetworkType.INTERNET;
                    break;
                case 3:
                    networkType = NetworkType.INSIDE_LOCAL_RESOURCES;
                    break;
                default:
                    networkType = NetworkType.LANNETWORK;
                    break;
            }
            return networkType;
        }
    }

}
