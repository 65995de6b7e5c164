/*
 * Holds how one widget is drawn: seven on/off flags for its parts, eight packed ARGB colors, a
 * corner radius and an alpha. It is a plain value object; Settings.load and Settings.store copy
 * every field to and from shared preferences under keys built from widgetId. Because it is
 * Serializable, the whole object can be passed around as one value.
 */
package fr.ixvetia.apps.android.models;

import android.graphics.Color;

import java.io.Serializable;

public class WidgetPreferences implements Serializable {

	/**
	 * There is no setter, so the id fixed by the constructor is the one used to build preference
	 * keys.
	 */
	private int widgetId;
	private boolean background;
	private boolean date;
	private boolean city;
	private boolean arabic;
	private boolean latin;
	private boolean highlight;
	private boolean divider;

	/**
	 * Colors are ints in the android.graphics.Color ARGB packing, where 0 is fully transparent
	 * black.
	 */
	private int backgroundColor;
	private int dateColor;
	private int cityColor;
	private int arabicColor;
	private int latinColor;
	private int highlightColor;
	private int timeColor;
	private int dividerColor;

	/**
	 * No range check is applied to either value here; Settings.load defaults radius to 0 and alpha
	 * to 250 when their keys are missing.
	 */
	private int radius;
	private int alpha;

	/**
	 * Leaves every flag false and every number 0 until Settings.load(WidgetPreferences) fills them
	 * from storage or from its defaults.
	 */
	public WidgetPreferences(final int widgetId) {
		this.widgetId = widgetId;
	}

	/**
	 * Not tied to any widget, since widgetId is -1. The texts are black and the highlight blue.
	 * Background color, divider color, radius and alpha stay 0.
	 * These defaults differ from those Settings.load applies to missing keys.
	 */
	public WidgetPreferences() {
		this.widgetId = -1;
		setBackground(false);
		setDate(true);
		setCity(true);
		setArabic(true);
		setLatin(true);
		setHighlight(true);
		setDivider(false);

		setArabicColor(Color.BLACK);
		setLatinColor(Color.BLACK);
		setCityColor(Color.BLACK);
		setTimeColor(Color.BLACK);
		setDateColor(Color.BLACK);
		setHighlightColor(Color.BLUE);

	}


	public boolean isDivider() {
		return divider;
	}

	public void setDivider(boolean divider) {
		this.divider = divider;
	}

	public int getDividerColor() {
		return dividerColor;
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
	}

	public int getWidgetId() {
		return widgetId;
	}

	public boolean isBackground() {
		return background;
	}

	public void setBackground(boolean background) {
		this.background = background;
	}

	public boolean isDate() {
		return date;
	}

	public void setDate(boolean date) {
		this.date = date;
	}

	public boolean isCity() {
		return city;
	}

	public void setCity(boolean city) {
		this.city = city;
	}

	public boolean isArabic() {
		return arabic;
	}

	public void setArabic(boolean arabic) {
		this.arabic = arabic;
	}

	public boolean isLatin() {
		return latin;
	}

	public void setLatin(boolean latin) {
		this.latin = latin;
	}

	public boolean isHighlight() {
		return highlight;
	}

	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getDateColor() {
		return dateColor;
	}

	public void setDateColor(int dateColor) {
		this.dateColor = dateColor;
	}

	public int getCityColor() {
		return cityColor;
	}

	public void setCityColor(int cityColor) {
		this.cityColor = cityColor;
	}

	public int getArabicColor() {
		return arabicColor;
	}

	public void setArabicColor(int arabicColor) {
		this.arabicColor = arabicColor;
	}

	public int getLatinColor() {
		return latinColor;
	}

	public void setLatinColor(int latinColor) {
		this.latinColor = latinColor;
	}

	public int getHighlightColor() {
		return highlightColor;
	}

	public void setHighlightColor(int highlightColor) {
		this.highlightColor = highlightColor;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public int getTimeColor() {
		return timeColor;
	}

	public void setTimeColor(int timeColor) {
		this.timeColor = timeColor;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}
}
