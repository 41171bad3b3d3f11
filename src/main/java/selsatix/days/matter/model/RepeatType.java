package selsatix.days.matter.model;

/**
 * DayMatterModel.repeatType holds this ordinal. Reordering the constants changes how stored events
 * repeat.
 */
public enum RepeatType {
    none,
    year,// 重复类型:按年重复
    month,  // 重复类型:按月重复
    week,   // 重复类型:按周重复
    day,    // 重复类型:按天重复
}
