/*
 * Gives each named integer resource a fixed int identifier, one public static final field per
 * name, with no methods or state. Fields are listed in name order and their values rise with it,
 * though not every step is one. As compile-time constants, the values are inlined into the classes
 * that read them, which must be recompiled to see a change.
 */
package app.res2;

/** integer resources. */
public final class IntegerResources {

    public static final int abc_config_activityDefaultDur = 2131427328;

    public static final int abc_config_activityShortDur = 2131427329;

    public static final int abc_max_action_buttons = 2131427330;

    public static final int action_bar_appear_duration = 2131427331;

    public static final int action_bar_disappear_duration = 2131427332;

    public static final int action_bar_tab_layout_weight = 2131427333;

    public static final int action_button_exit_fade_duration = 2131427334;

    /**
     * The id 2131427335 between action_button_exit_fade_duration and this field belongs to no
     * field in this class, so stepping by one from an earlier id can land on nothing.
     */
    public static final int button_exit_fade_duration = 2131427336;

    public static final int cancel_button_image_alpha = 2131427337;

    /**
     * Each checkwidget alpha comes as a dark and light pair on consecutive ids, dark first, as
     * 2131427338 then 2131427339.
     */
    public static final int checkwidget_background_disable_alpha_dark = 2131427338;

    public static final int checkwidget_background_disable_alpha_light = 2131427339;

    public static final int checkwidget_background_normal_alpha_dark = 2131427340;

    public static final int checkwidget_background_normal_alpha_light = 2131427341;

    public static final int checkwidget_stroke_disable_alpha_dark = 2131427342;

    public static final int checkwidget_stroke_disable_alpha_light = 2131427343;

    public static final int checkwidget_stroke_normal_alpha_dark = 2131427344;

    public static final int checkwidget_stroke_normal_alpha_light = 2131427345;

    public static final int config_tooltipAnimTime = 2131427346;

    public static final int dialog_enter_duration = 2131427347;

    public static final int dialog_exit_duration = 2131427348;

    public static final int drop_down_menu_enter_duration = 2131427349;

    public static final int drop_down_menu_exit_duration = 2131427350;

    public static final int immersion_menu_enter_duration = 2131427351;

    public static final int immersion_menu_exit_duration = 2131427352;

    public static final int status_bar_notification_info_maxnum = 2131427354;

    public static final int window_translucent_status = 2131427355;
}
