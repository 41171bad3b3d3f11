/*
 * Two calendar kinds, solar at ordinal 0 and lunar at ordinal 1.
 */
package selsatix.days.matter.model;

public enum CalendarType {
    solar, lunar;
}
