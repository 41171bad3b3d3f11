/*
 * Carries one countdown entry for the widgets and can be sent across processes as a Parcelable.
 * Each entry holds the underlying DayMatterModel, a day string that is already formatted and a
 * signed day count.
 */
package selsatix.days.matter.desktop;

import android.os.Parcel;
import android.os.Parcelable;

import selsatix.days.matter.model.DayMatterModel;

public class ListWidgetModel implements Parcelable {
    private DayMatterModel dayMatterModel;
    private String formatString;
    /**
     * The sign picks the label in getDayStatus; 0, which is also the default, gives an empty
     * label.
     */
    private long days = 0;

    public ListWidgetModel() {
    }

    public DayMatterModel getDayMatterModel() {
        return dayMatterModel;
    }

    public void setDays(long days) {
        this.days = days;
    }

    public void setFormatString(String formatString) {
        this.formatString = formatString;
    }

    public void setDayMatterModel(DayMatterModel dayMatterModel) {
        this.dayMatterModel = dayMatterModel;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: model, format string, then day
     * count. Changing one order without the other corrupts the read.
     */
    protected ListWidgetModel(Parcel in) {
        this.dayMatterModel = in.readParcelable(DayMatterModel.class.getClassLoader());
        this.formatString = in.readString();
        this.days = in.readLong();
    }

    public static final Creator<ListWidgetModel> CREATOR = new Creator<ListWidgetModel>() {
        @Override
        public ListWidgetModel createFromParcel(Parcel in) {
            return new ListWidgetModel(in);
        }

        @Override
        public ListWidgetModel[] newArray(int size) {
            return new ListWidgetModel[size];
        }
    };

    public long getDays() {
        return days;
    }

    public String getFormatString() {
        return formatString;
    }

    /**
     * Labels begin with a space because callers append them right after the mark content; for
     * example, a days value of -3 gives " 还有".
     */
    public String getDayStatus() {
        if(days<0){
            //目标日未到 计时中
            return " 还有";
        }else if(days>0){
            //目标日到了
            return  " 已经";
        }else {
            return  "";
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public String toString() {
        return "ListWidgetModel{" +
                "mDayMatterModel=" + dayMatterModel +
                ", formatString='" + formatString + '\'' +
                ", days=" + days +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.dayMatterModel, flags);
        dest.writeString(formatString);
        dest.writeLong(days);
    }
}
