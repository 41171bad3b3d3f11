package selsatix.days.matter.model;

/**
 * Stored in DayMatterModel.formatType as the ordinal, so only append new constants; never reorder
 * them.
 */
public enum FormatType {
    formatTypeSecond,//格式类型:仅显示秒
    formatTypeMin,//格式类型:仅显示分钟
    formatTypeHour,//格式类型:仅显示小时
    formatTypeHourMinSecond,//格式类型:显示小时/分钟/秒
    formatTypeDay,//格式类型:仅显示天
    formatTypeDayHourMinSecond,//格式类型:显示天/小时/分钟/秒
    formatTypeWeek,
    formatTypeYear,//格式类型:显示年/月/日
}
