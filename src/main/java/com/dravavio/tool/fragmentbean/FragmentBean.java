/*
 * Parcelable description of a fragment to find or create: a tag, a fully qualified class name and
 * an arguments Bundle, consumed by FragmentBeanLoader. The type parameter only carries the
 * expected fragment type into the loader's generic methods.
 */
package com.dravavio.tool.fragmentbean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

public class FragmentBean<T extends Fragment> implements Parcelable {
    private String tag;
    private String className;
    private Bundle arguments;


    public FragmentBean() {

    }

    /**
     * Must read in the same order writeToParcel writes: tag, class name, then the bundle.
     */
    public FragmentBean(Parcel in) {
        tag = in.readString();
        className = in.readString();
        arguments = in.readBundle();
    }

    public Bundle getArguments() {
        return arguments;
    }

    public String getClassName() {
        return className;
    }

    public String getTag() {
        return tag;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
        dest.writeString(className);
        // A null Bundle is written as an empty one, so a bean read back from a parcel has non-null
        // arguments.
        dest.writeBundle(arguments == null ? new Bundle() : arguments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public FragmentBean(String tag, String className, Bundle arguments) {
        this.tag = tag;
        this.className = className;
        this.arguments = arguments;
    }

    /**
     * Android's Parcelable contract requires this public static CREATOR to rebuild beans and
     * arrays of them.
     */
    public static final Creator<FragmentBean> CREATOR = new Creator<FragmentBean>() {
        @Override
        public FragmentBean createFromParcel(Parcel in) {
            return new FragmentBean(in);
        }

        @Override
        public FragmentBean[] newArray(int size) {
            return new FragmentBean[size];
        }
    };


}
