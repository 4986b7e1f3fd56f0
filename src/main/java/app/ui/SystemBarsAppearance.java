package app.ui;

/** Sets whether the status bar and the navigation bar draw dark icons for a light background. */
public abstract class SystemBarsAppearance {
    public abstract void setLightStatusBars(boolean light);

    public abstract void setLightNavigationBars(boolean light);
}
