/*
 * Gives each named boolean resource a fixed int identifier as a public static final field. Being
 * compile-time constants, the values are copied into every class that reads them, so a change
 * reaches those classes only after they are recompiled.
 */
package app.res2;

/** boolean resources. */
public final class BoolResources {

    public static final int abc_action_bar_embed_tabs = 2131034112;

    public static final int abc_action_bar_expanded_action_views_exclusive = 2131034113;

    public static final int abc_allow_stacked_button_bar = 2131034114;

    public static final int abc_config_actionMenuItemAllCaps = 2131034115;

    public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131034116;

    public static final int abc_split_action_bar_is_narrow = 2131034117;

    public static final int action_bar_embed_tabs = 2131034118;

    public static final int action_bar_tight_title = 2131034119;

    public static final int check_widget_anim_enable = 2131034120;

    /**
     * The values skip 2131034121 after check_widget_anim_enable, so neighbouring ids here do not
     * always differ by one.
     */
    public static final int miuix_appcompat_floating_window_is_translucent = 2131034122;

    public static final int miuix_appcompat_window_floating = 2131034123;

    public static final int spinner_popup_item_bg_enable_variablePadding = 2131034125;

    public static final int treat_as_land = 2131034126;
}
