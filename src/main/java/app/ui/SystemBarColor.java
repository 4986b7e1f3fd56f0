package app.ui;

/** A system bar's colour in light mode and in dark mode. */
public final class SystemBarColor {
    public final int lightColor;
    public final int darkColor;

    public SystemBarColor(int lightColor, int darkColor) {
        this.lightColor = lightColor;
        this.darkColor = darkColor;
    }
}
