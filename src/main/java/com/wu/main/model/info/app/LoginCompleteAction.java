/*
 * Wraps one action string in a Parcelable so it can travel inside an Intent or Bundle between
 * Android components.
 */
package com.wu.main.model.info.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 说明：登陆成功后还需要继续处理的实体
 */
public class LoginCompleteAction implements Parcelable {
    private String str_action;

    public LoginCompleteAction(String str_action) {
        this.str_action = str_action;
    }

    public String getStr_action() {
        return str_action;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the string; the Parcel constructor reads it back from the same position, so
        // the two must change together.
        dest.writeString(this.str_action);
    }

    protected LoginCompleteAction(Parcel in) {
        this.str_action = in.readString();
    }

    /**
     * Required by Parcelable: rebuilds instances through the protected Parcel constructor and
     * allocates typed arrays.
     */
    public static final Parcelable.Creator<LoginCompleteAction> CREATOR = new Parcelable.Creator<LoginCompleteAction>() {
        @Override
        public LoginCompleteAction createFromParcel(Parcel source) {
            return new LoginCompleteAction(source);
        }

        @Override
        public LoginCompleteAction[] newArray(int size) {
            return new LoginCompleteAction[size];
        }
    };
}
