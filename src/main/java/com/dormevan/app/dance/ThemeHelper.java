/*
 * Resolves UI colours for the light or dark theme from one boolean stored in the theme_prefs
 * SharedPreferences file, which defaults to light. Each themed getter rereads that flag on every
 * call and returns the light_ resource or its dark counterpart, so a change saved with
 * setLightTheme shows up in the next lookup with no cache to clear. Getters from getTextOnPrimary
 * onward ignore the flag and return one colour for both themes. Views do not update on their own;
 * callers fetch colours again, for example through applyToView, after switching.
 */
package com.dormevan.app.dance;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * 主题辅助类 — 管理浅色/深色主题切换
 * 默认浅色主题
 */
public class ThemeHelper {

    private static final String PREFS_NAME = "theme_prefs";
    private static final String KEY_IS_LIGHT = "is_light_theme";

    /**
     * A missing key means light, so a fresh install or cleared app data starts in the light theme.
     */
    public static boolean isLightTheme(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_IS_LIGHT, true);
    }

    /**
     * apply writes to disk in the background, but the in-memory value changes at once, so an
     * isLightTheme call right after already sees the new theme.
     */
    public static void setLightTheme(Context context, boolean isLight) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_IS_LIGHT, isLight).apply();
    }

    /**
     * Each call opens the preferences and reads the flag again; ContextCompat.getColor resolves
     * the chosen resource for the given context.
     */
    public static int getBgMain(Context context) {
        return isLightTheme(context)
                ? ContextCompat.getColor(context, R.color.light_bgMain)
                : ContextCompat.getColor(context, R.color.bgMain);
    }

    public static int getBgTopBar(Context context) {
        return isLightTheme(context)
                ? ContextCompat.getColor(context, R.color.light_bgTopBar)
                : ContextCompat.getColor(context, R.color.bgTopBar);
    }

    public static int getBgCard(Context context) {
        return isLightTheme(context)
                ? ContextCompat.getColor(context, R.color.light_bgCard)
                : ContextCompat.getColor(context, R.color.bgCard);
    }

    /**
     * In the light theme this shares light_bgCard with getBgCard and getBgBottomCard; only the
     * dark theme gives three distinct card backgrounds.
     */
    public static int getBgCardDark(Context context) {
        return isLightTheme(context)
                ? ContextCompat.getColor(context, R.color.light_bgCard)
                : ContextCompat.getColor(context, R.color.bgCardDark);
    }

    public static int getBgBottomCard(Context context) {
        return isLightTheme(context)
                ? ContextCompat.getColor(context, R.color.light_bgCard)
                : ContextCompat.getColor(context, R.color.bgBottomCard);
    }

    /**
     * The light navbar reuses the light top-bar colour, while the dark theme has its own navbar
     * resource.
     */
    public static int getBgNavbar(Context context) {
        return isLightTheme(context)
                ? ContextCompat.getColor(context, R.color.light_bgTopBar)
                : ContextCompat.getColor(context, R.color.bgNavbar);
    }

    public static int getTextPrimary(Context context) {
        return isLightTheme(context)
                ? ContextCompat.getColor(context, R.color.light_textPrimary)
                : ContextCompat.getColor(context, R.color.textPrimary);
    }

    public static int getTextSecondary(Context context) {
        return isLightTheme(context)
                ? ContextCompat.getColor(context, R.color.light_textSecondary)
                : ContextCompat.getColor(context, R.color.textSecondary);
    }

    public static int getTextTertiary(Context context) {
        return isLightTheme(context)
                ? ContextCompat.getColor(context, R.color.light_textTertiary)
                : ContextCompat.getColor(context, R.color.textTertiary);
    }

    public static int getCardBorder(Context context) {
        return isLightTheme(context)
                ? ContextCompat.getColor(context, R.color.light_cardBorder)
                : ContextCompat.getColor(context, R.color.cardBorder);
    }

    public static int getTabDefaultText(Context context) {
        return isLightTheme(context)
                ? ContextCompat.getColor(context, R.color.light_tabDefaultText)
                : ContextCompat.getColor(context, R.color.tabDefaultText);
    }

    public static int getUtilBtnBorder(Context context) {
        return isLightTheme(context)
                ? ContextCompat.getColor(context, R.color.light_utilBtnBorder)
                : ContextCompat.getColor(context, R.color.utilBtnBorder);
    }

    public static int getUtilBtnText(Context context) {
        return isLightTheme(context)
                ? ContextCompat.getColor(context, R.color.light_utilBtnText)
                : ContextCompat.getColor(context, R.color.utilBtnText);
    }

    public static int getTabIconColor(Context context) {
        return isLightTheme(context)
                ? ContextCompat.getColor(context, R.color.light_tabIconColor)
                : ContextCompat.getColor(context, R.color.tabIconColor);
    }

    /**
     * Light inactive navigation items reuse the light tab icon colour.
     */
    public static int getNavInactiveColor(Context context) {
        return isLightTheme(context)
                ? ContextCompat.getColor(context, R.color.light_tabIconColor)
                : ContextCompat.getColor(context, R.color.navInactiveColor);
    }

    /**
     * Light dividers reuse the light utility-button border colour, while the dark theme has a
     * separate divider resource.
     */
    public static int getDividerColor(Context context) {
        return isLightTheme(context)
                ? ContextCompat.getColor(context, R.color.light_utilBtnBorder)
                : ContextCompat.getColor(context, R.color.divider);
    }

    /**
     * Same colour in both themes, so changing this resource affects light and dark alike.
     */
    public static int getTextOnPrimary(Context context) {
        return ContextCompat.getColor(context, R.color.textOnPrimary);
    }

    public static int getPlaylistBg(Context context) {
        return ContextCompat.getColor(context, R.color.playlistBg);
    }

    public static int getPlaylistDivider(Context context) {
        return ContextCompat.getColor(context, R.color.playlistDivider);
    }

    public static int getPlaylistText(Context context) {
        return ContextCompat.getColor(context, R.color.playlistText);
    }

    public static int getPlaylistTextSecondary(Context context) {
        return ContextCompat.getColor(context, R.color.playlistTextSecondary);
    }

    public static int getAccentColor(Context context) {
        return ContextCompat.getColor(context, R.color.themeAccent);
    }

    public static int getBrandColor(Context context) {
        return ContextCompat.getColor(context, R.color.themePrimary);
    }

    public static int getBrandColorDark(Context context) {
        return ContextCompat.getColor(context, R.color.themePrimaryDark);
    }

    public static int getFocusColor(Context context) {
        return ContextCompat.getColor(context, R.color.themeFocus);
    }

    /**
     * Returns a drawable id, not a colour: the moon icon in the light theme, the sun icon in the
     * dark theme.
     */
    public static int getThemeToggleIcon(Context context) {
        return isLightTheme(context) ? R.drawable.ic_theme_moon : R.drawable.ic_theme_sun;
    }

    /**
     * 应用主题到根视图
     */
    public static void applyToView(View rootView, Context context) {
        // A null root is ignored; only the root's background is set, so child views keep whatever
        // colours they were given.
        if (rootView == null) return;
        rootView.setBackgroundColor(getBgMain(context));
    }
}
