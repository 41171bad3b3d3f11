/*
 * Mutable record of one countdown event that can be passed between components as a Parcelable.
 * AlarmReceiver reads its date, repeat and reminder settings, and writes lastReminderDate back.
 * The Parcel constructor and writeToParcel read and write the fields by position, so both must
 * list the same fields in the same order. Adding a field means changing both methods together, or
 * every later field is read into the wrong slot.
 */
package selsatix.days.matter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 倒计日事件
 */
@SuppressWarnings("unused")
public class DayMatterModel implements Parcelable {

    private String id;
    private int creator;
    private String uuid;

    private String markContent;//事件描述 (标题)

    /**
     * Parsed by DateFormatter.parseDate. If parsing fails, no reminder check runs for this event.
     */
    private String markDate;//事件日期

    private int formatType;

    private int repeatType;

    /**
     * Passed together with calendarType and repeatType to CalendarUtils.adjustTargetDate before
     * the day count is taken.
     */
    private int repeatCount;

    private int calendarType;

    /**
     * Compared with ReminderType ordinals: 0 none, 1 daily, 2 before.
     */
    private int reminderType;

    /**
     * For daily reminders, the minimum number of whole days between notifications; for before
     * reminders, the exact whole-day distance to the target at which one fires.
     */
    private int reminderDay;

    /**
     * Written with DateFormatter.formatDate when a reminder fires. A null or empty value makes the
     * next daily check fire at once.
     */
    private String lastReminderDate;

    public int getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(int calendarType) {
        this.calendarType = calendarType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFormatType() {
        return formatType;
    }

    public void setCreator(int creator) {
        this.creator = creator;
    }

    public void setLastReminderDate(String lastReminderDate) {
        this.lastReminderDate = lastReminderDate;
    }

    public String getId() {
        return id;
    }

    public void setFormatType(int formatType) {
        this.formatType = formatType;
    }

    public void setMarkContent(String markContent) {
        this.markContent = markContent;
    }

    public String getLastReminderDate() {
        return lastReminderDate;
    }

    public void setReminderDay(int reminderDay) {
        this.reminderDay = reminderDay;
    }

    public void setMarkDate(String markDate) {
        this.markDate = markDate;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public String getMarkContent() {
        return markContent;
    }

    public void setReminderType(int reminderType) {
        this.reminderType = reminderType;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a string written as null comes
     * back as null.
     */
    protected DayMatterModel(Parcel in) {
        id = in.readString();
        creator = in.readInt();
        uuid = in.readString();
        markContent = in.readString();
        markDate = in.readString();
        formatType = in.readInt();
        repeatType = in.readInt();
        repeatCount = in.readInt();
        calendarType = in.readInt();
        reminderType = in.readInt();
        reminderDay = in.readInt();
        lastReminderDate = in.readString();
    }

    /**
     * Android looks up this static field by its name to rebuild instances from a Parcel; it
     * delegates to the Parcel constructor.
     */
    public static final Creator<DayMatterModel> CREATOR = new Creator<DayMatterModel>() {
        @Override
        public DayMatterModel createFromParcel(Parcel in) {
            return new DayMatterModel(in);
        }

        @Override
        public DayMatterModel[] newArray(int size) {
            return new DayMatterModel[size];
        }
    };

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMarkDate() {
        return markDate;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getReminderDay() {
        return reminderDay;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public int getReminderType() {
        return reminderType;
    }


    public int getRepeatCount() {
        return repeatCount;
    }

    public int getRepeatType() {
        return repeatType;
    }

    @Override
    public String toString() {
        return "DayMatterModel{" +
                "id='" + id + '\'' +
                ", creator=" + creator +
                ", uuid='" + uuid + '\'' +
                ", markContent='" + markContent + '\'' +
                ", markDate='" + markDate + '\'' +
                ", formatType=" + formatType +
                ", repeatType=" + repeatType +
                ", repeatCount=" + repeatCount +
                ", calendarType=" + calendarType +
                ", reminderType=" + reminderType +
                ", reminderDay=" + reminderDay +
                ", lastReminderDate='" + lastReminderDate + '\'' +
                '}';
    }

    /**
     * Leaves every string null and every int 0, and a reminderType of 0 matches ReminderType none.
     */
    public DayMatterModel() {
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order must mirror the Parcel constructor; the flags argument is not consulted.
        parcel.writeString(id);
        parcel.writeInt(creator);
        parcel.writeString(uuid);
        parcel.writeString(markContent);
        parcel.writeString(markDate);
        parcel.writeInt(formatType);
        parcel.writeInt(repeatType);
        parcel.writeInt(repeatCount);
        parcel.writeInt(calendarType);
        parcel.writeInt(reminderType);
        parcel.writeInt(reminderDay);
        parcel.writeString(lastReminderDate);
    }
}
