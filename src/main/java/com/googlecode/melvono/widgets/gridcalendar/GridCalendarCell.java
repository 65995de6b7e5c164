/*
 * Immutable description of one calendar grid cell: its label, colours, size and an integer key.
 * The key is the day of month for real days, or one of the negative markers HEADER and DISABLE,
 * which isHeader and isDisable test; GridCalendar's click handling treats any key of 1 or more as
 * a day.
 */
package com.googlecode.melvono.widgets.gridcalendar;

public class GridCalendarCell {

    /**
     * Negative, so they stay apart from day keys, which start at 1.
     */
    public final static int HEADER = -2;
    public final static int DISABLE = -1;

    private final int textColor;
    private final int normalColor;
    private final int selectedColor;
    private final int cellWidth;
    private final int cellHeight;
    private final int key;
    /**
     * Set true by GridCalendar only for days of the displayed month.
     */
    private final boolean clickable;
    private final String title;

    public GridCalendarCell(String title, boolean clickable, int textColor,
                            int normalColor, int selectedColor, int cellWidth, int cellHeight, int key) {
        this.title = title;
        this.clickable = clickable;
        this.textColor = textColor;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.key = key;
    }

    public boolean isHeader() {
        return key == HEADER;
    }

    public boolean isDisable() {
        return key == DISABLE;

    }

    public String getTitle() {
        return this.title;
    }

    public boolean isClickable() {
        return clickable;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Returns the normal colour. The selected colour is available only through getSelectedColor.
     */
    public int getBackgroundColor() {
        return normalColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getKey() {
        return key;
    }
}
