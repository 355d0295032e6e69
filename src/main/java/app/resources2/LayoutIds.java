/*
 * Maps layout names to int identifiers through public static final fields in two forms. Constants
 * assigned at declaration are inlined by javac into callers, and blank finals set in the static
 * block are read from this class at run time, after it is initialized. Values rise with
 * declaration order, and each number is used once.
 */
package app.resources2;

public final class LayoutIds {

	/**
	 * Lowest value, 2131558400, set in the static block. It and the fields through abc_tooltip
	 * (2131558427) form one unbroken run of 28 numbers, mixing blank finals and constants.
	 */
	public static final int abc_action_bar_title_item;
	public static final int abc_action_bar_up_container                     = 2131558401;
    public static final int abc_action_menu_item_layout;
    public static final int abc_action_menu_layout;
    public static final int abc_action_mode_bar                             = 2131558404;
    public static final int abc_action_mode_close_item_material;
    public static final int abc_activity_chooser_view                       = 2131558406;
    public static final int abc_activity_chooser_view_list_item             = 2131558407;
    public static final int abc_alert_dialog_button_bar_material            = 2131558408;
    public static final int abc_alert_dialog_material                       = 2131558409;
    public static final int abc_alert_dialog_title_material                 = 2131558410;
    public static final int abc_cascading_menu_item_layout;
    public static final int abc_dialog_title_material;
    public static final int abc_expanded_menu_layout;
    public static final int abc_list_menu_item_checkbox;
    public static final int abc_list_menu_item_icon;
    public static final int abc_list_menu_item_layout;
    public static final int abc_list_menu_item_radio;
    public static final int abc_popup_menu_header_item_layout;
    public static final int abc_popup_menu_item_layout;
    public static final int abc_screen_content_include                      = 2131558420;
    public static final int abc_screen_simple;
    public static final int abc_screen_simple_overlay_action_mode;
    public static final int abc_screen_toolbar;
    public static final int abc_search_dropdown_item_icons_2line;
    public static final int abc_search_view;
    public static final int abc_select_dialog_material                      = 2131558426;
    public static final int abc_tooltip;
    /**
     * After abc_tooltip the numbers jump: custom_dialog is 2131558436, the notification_ fields
     * run from 2131558585 to 2131558590, and the select_dialog_ fields from 2131558634 to
     * 2131558636.
     */
    public static final int custom_dialog                                   = 2131558436;
    public static final int notification_action                             = 2131558585;
    public static final int notification_action_tombstone                   = 2131558586;
    public static final int notification_template_custom_big                = 2131558587;
    public static final int notification_template_icon_group                = 2131558588;
    public static final int notification_template_part_chronometer          = 2131558589;
    public static final int notification_template_part_time                 = 2131558590;
    public static final int select_dialog_item_material                     = 2131558634;
    public static final int select_dialog_multichoice_material              = 2131558635;
    public static final int select_dialog_singlechoice_material             = 2131558636;
    /**
     * This is the last field and the only blank final after the first run. Its value 2131558645 is
     * assigned in the static block, so it cannot be a switch case label, and changing it needs
     * only this class recompiled.
     */
    public static final int support_simple_spinner_dropdown_item;

    // Assigned at class initialization, so these are not compile-time constants
    static {
        // Each of the 20 blank finals above is assigned exactly once here; omitting or repeating
        // one fails compilation. No assignment reads another field, so their order does not
        // matter.
        abc_action_bar_title_item               = 2131558400;
        abc_action_menu_item_layout             = 2131558402;
        abc_action_menu_layout                  = 2131558403;
        abc_action_mode_close_item_material     = 2131558405;
        abc_cascading_menu_item_layout          = 2131558411;
        abc_dialog_title_material               = 2131558412;
        abc_expanded_menu_layout                = 2131558413;
        abc_list_menu_item_checkbox             = 2131558414;
        abc_list_menu_item_icon                 = 2131558415;
        abc_list_menu_item_layout               = 2131558416;
        abc_list_menu_item_radio                = 2131558417;
        abc_popup_menu_header_item_layout       = 2131558418;
        abc_popup_menu_item_layout              = 2131558419;
        abc_screen_simple                       = 2131558421;
        abc_screen_simple_overlay_action_mode   = 2131558422;
        abc_screen_toolbar                      = 2131558423;
        abc_search_dropdown_item_icons_2line    = 2131558424;
        abc_search_view                         = 2131558425;
        abc_tooltip                             = 2131558427;
        support_simple_spinner_dropdown_item    = 2131558645;
    }

}
