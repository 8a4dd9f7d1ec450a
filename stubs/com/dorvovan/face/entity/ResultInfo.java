// Stand-in for the face-detection app's result type (another app on the terminal): the
// detected face's score and image, parcelled as the service sends it.
package com.dorvovan.face.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultInfo implements Parcelable {
    private final float score;
    private final byte[] image;

    public ResultInfo(float score, byte[] image) {
        this.score = score;
        this.image = image;
    }

    protected ResultInfo(Parcel in) {
        score = in.readFloat();
        image = in.createByteArray();
    }

    public float getScore() {
        return score;
    }

    public byte[] getImage() {
        return image;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(score);
        dest.writeByteArray(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResultInfo> CREATOR = new Creator<ResultInfo>() {
        @Override
        public ResultInfo createFromParcel(Parcel in) {
            return new ResultInfo(in);
        }

        @Override
        public ResultInfo[] newArray(int size) {
            return new ResultInfo[size];
        }
    };
}
