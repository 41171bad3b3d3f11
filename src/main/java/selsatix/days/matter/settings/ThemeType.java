/*
 * Two widget theme choices, picked through ThemeDialog's radio buttons.
 */
package selsatix.days.matter.settings;

public enum ThemeType {
    dark, white
}
