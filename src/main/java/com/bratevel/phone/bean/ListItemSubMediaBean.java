/*
 * Describes one media attachment of a list item (type, id, two urls, width, height, target and
 * action), which can pass between Android components as a Parcelable or through Java
 * serialization. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, because a Parcel carries no field names.
 */
package com.bratevel.phone.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ListItemSubMediaBean implements Parcelable,Serializable {
    public int type;
    public String id;
    public String url;
    public String mUrl;
    public int w;
    public int h;
    public String target;
    public int action;
    /**
     * Leaves every field at its default so instances can be filled in by hand.
     */
    public ListItemSubMediaBean(){}

    /**
     * Reads in the exact order writeToParcel writes: int, three strings, two ints, string, int;
     * reordering either side shifts every later value.
     */
    public ListItemSubMediaBean(Parcel in){
        type = in.readInt();
        id = in.readString();
        url = in.readString();
        mUrl = in.readString();
        w = in.readInt();
        h = in.readInt();
        target = in.readString();
        action = in.readInt();
    }
    /**
     * Android finds this public static field by the name CREATOR when it unparcels, so its name
     * and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<ListItemSubMediaBean> CREATOR = new Creator<ListItemSubMediaBean>() {
        
        @Override
        public ListItemSubMediaBean[] newArray(int size) {
            return new ListItemSubMediaBean[size];
        }
        
        @Override
        public ListItemSubMediaBean createFromParcel(Parcel source) {
            return new ListItemSubMediaBean(source);
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(mUrl);
        dest.writeInt(w);
        dest.writeInt(h);
        dest.writeString(target);
        dest.writeInt(action);
    }
}
