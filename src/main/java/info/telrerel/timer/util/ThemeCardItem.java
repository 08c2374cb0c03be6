/*
 * Holds the data of one theme-list entry, which ThemeItemAdapter reads. It has three colour
 * resource ids and a label. The ids are resources rather than ARGB values, and the adapter
 * resolves them with ContextCompat.getColor. Each field stays 0 or null until its setter runs.
 */
package info.telrerel.timer.util;

// One card of the theme list: colour resource ids and the theme's name.
public class ThemeCardItem {
    private int colorBackground;
    private int colorPrimary;
    private int colorAccent;
    private String text2;

    public int getColorBackground() { return colorBackground; }
    public void setColorBackground(int colorBackground) { this.colorBackground = colorBackground; }
    public int getColorPrimary() { return colorPrimary; }
    public void setColorPrimary(int colorPrimary) { this.colorPrimary = colorPrimary; }
    public int getColorAccent() { return colorAccent; }
    public void setColorAccent(int colorAccent) { this.colorAccent = colorAccent; }
    public String getText2() { return text2; }
    public void setText2(String text2) { this.text2 = text2; }
}
