/*
 * Two widget display modes: a single item or a list.
 */
package selsatix.days.matter.settings;

public enum WidgetMode {
    Single,
    List
}
