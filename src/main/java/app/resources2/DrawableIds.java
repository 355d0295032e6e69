/*
 * Holds a fixed table of named int identifiers as public static final fields of a final class,
 * with no methods and no instance state; callers read a field by name to get its number. Some
 * fields get their value in the declaration, so they are compile-time constants that javac copies
 * into each caller's bytecode. The rest are blank finals filled by the static initializer when the
 * class is first initialized, so callers read them from this class at run time. Values rise with
 * declaration order across both kinds, with jumps between name groups.
 */
package app.resources2;

/**
 * Final, so no subclass can add or shadow fields. Every member is static, so no instance is
 * needed. Reading a blank-final field triggers class initialization, while reading a constant
 * field does not, because its value is already inlined.
 */
public final class DrawableIds {

	/**
	 * Blank final: its value 2131230825 comes from the static block. A caller reading it loads and
	 * initializes DrawableIds first, and cannot use it as a switch case label, which needs a
	 * constant expression.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha;
	/**
	 * Constant expression: javac inlines 2131230826 into every class that reads it, so after this
	 * number changes, each caller must be recompiled or it keeps the old value. It is exactly one
	 * above abc_ab_share_pack_mtrl_alpha, which shows how the values follow declaration order.
	 */
	public static final int abc_action_bar_item_background_material         = 2131230826;
	/**
	 * Java requires each blank final to be assigned exactly once in the static block. Adding a
	 * blank field without an assignment there, or assigning one twice, is a compile error.
	 */
	public static final int abc_btn_borderless_material;
    public static final int abc_btn_check_material;
    public static final int abc_btn_check_material_anim;
    /**
     * These constants, 2131230830 and 2131230831, sit between the blank
     * abc_btn_check_material_anim (2131230829) and abc_btn_colored_material (2131230832), so
     * mixing the two kinds leaves the number sequence unbroken.
     */
    public static final int abc_btn_check_to_on_mtrl_000                    = 2131230830;
    public static final int abc_btn_check_to_on_mtrl_015                    = 2131230831;
    public static final int abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material;
    public static final int abc_btn_radio_material_anim;
    public static final int abc_btn_radio_to_on_mtrl_000                    = 2131230836;
    public static final int abc_btn_radio_to_on_mtrl_015                    = 2131230837;
    public static final int abc_btn_switch_to_on_mtrl_00001                 = 2131230838;
    public static final int abc_btn_switch_to_on_mtrl_00012                 = 2131230839;
    public static final int abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha;
    public static final int abc_control_background_material                 = 2131230843;
    public static final int abc_dialog_material_background;
    public static final int abc_edit_text_material;
    public static final int abc_ic_ab_back_material;
    public static final int abc_ic_arrow_drop_right_black_24dp              = 2131230847;
    public static final int abc_ic_clear_material                           = 2131230848;
    public static final int abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_go_search_api_material                   = 2131230850;
    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_overflow_material                   = 2131230853;
    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha;
    public static final int abc_ic_search_api_material                      = 2131230857;
    public static final int abc_ic_star_black_16dp                          = 2131230858;
    public static final int abc_ic_star_black_36dp                          = 2131230859;
    public static final int abc_ic_star_black_48dp                          = 2131230860;
    public static final int abc_ic_star_half_black_16dp                     = 2131230861;
    public static final int abc_ic_star_half_black_36dp                     = 2131230862;
    public static final int abc_ic_star_half_black_48dp                     = 2131230863;
    public static final int abc_ic_voice_search_api_material                = 2131230864;
    public static final int abc_item_background_holo_dark                   = 2131230865;
    public static final int abc_item_background_holo_light                  = 2131230866;
    public static final int abc_list_divider_material                       = 2131230867;
    public static final int abc_list_divider_mtrl_alpha;
    public static final int abc_list_focused_holo                           = 2131230869;
    public static final int abc_list_longpressed_holo                       = 2131230870;
    public static final int abc_list_pressed_holo_dark                      = 2131230871;
    public static final int abc_list_pressed_holo_light                     = 2131230872;
    public static final int abc_list_selector_background_transition_holo_dark 	= 2131230873;
    public static final int abc_list_selector_background_transition_holo_light 	= 2131230874;
    public static final int abc_list_selector_disabled_holo_dark            = 2131230875;
    public static final int abc_list_selector_disabled_holo_light           = 2131230876;
    public static final int abc_list_selector_holo_dark                     = 2131230877;
    public static final int abc_list_selector_holo_light                    = 2131230878;
    /**
     * Five blank finals in a row, 2131230879 to 2131230883, are followed by five constants,
     * 2131230884 to 2131230888. Whether a field is blank or constant has no bearing on its number.
     */
    public static final int abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material;
    public static final int abc_ratingbar_small_material;
    public static final int abc_scrubber_control_off_mtrl_alpha             = 2131230884;
    public static final int abc_scrubber_control_to_pressed_mtrl_000        = 2131230885;
    public static final int abc_scrubber_control_to_pressed_mtrl_005        = 2131230886;
    public static final int abc_scrubber_primary_mtrl_alpha                   	= 2131230887;
    public static final int abc_scrubber_track_mtrl_alpha                   = 2131230888;
    public static final int abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material;
    public static final int abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material;
    public static final int abc_tab_indicator_mtrl_alpha                    = 2131230897;
    public static final int abc_text_cursor_material;
    public static final int abc_text_select_handle_left_mtrl_dark;
    public static final int abc_text_select_handle_left_mtrl_light;
    public static final int abc_text_select_handle_middle_mtrl_dark;
    public static final int abc_text_select_handle_middle_mtrl_light;
    public static final int abc_text_select_handle_right_mtrl_dark;
    public static final int abc_text_select_handle_right_mtrl_light;
    public static final int abc_textfield_activated_mtrl_alpha;
    public static final int abc_textfield_default_mtrl_alpha;
    public static final int abc_textfield_search_activated_mtrl_alpha;
    public static final int abc_textfield_search_default_mtrl_alpha;
    public static final int abc_textfield_search_material;
    /**
     * This is the last value, 2131230910, of the unbroken run that starts at 2131230825 with
     * abc_ab_share_pack_mtrl_alpha. That run holds all 86 abc_ fields, each number used once.
     */
    public static final int abc_vector_test                                 = 2131230910;
    /**
     * The numbers jump here from 2131230910 to 2131230953, and again from
     * btn_checkbox_unchecked_to_checked_mtrl_animation (2131230956) to btn_radio_off_mtrl
     * (2131230961). Values between the runs match no field in this class.
     */
    public static final int btn_checkbox_checked_mtrl                       = 2131230953;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation 	= 2131230954;
    public static final int btn_checkbox_unchecked_mtrl                     = 2131230955;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation  	= 2131230956;
    public static final int btn_radio_off_mtrl                              = 2131230961;
    public static final int btn_radio_off_to_on_mtrl_animation              = 2131230962;
    public static final int btn_radio_on_mtrl                               = 2131230963;
    public static final int btn_radio_on_to_off_mtrl_animation              = 2131230964;
    /**
     * The notification_ and notify_ fields form a run from 2131231887 to 2131231898, one apart in
     * declaration order, and all of them are constant expressions.
     */
    public static final int notification_action_background                  = 2131231887;
    public static final int notification_bg                                 = 2131231888;
    public static final int notification_bg_low                             = 2131231889;
    public static final int notification_bg_low_normal                      = 2131231890;
    public static final int notification_bg_low_pressed                     = 2131231891;
    public static final int notification_bg_normal                          = 2131231892;
    public static final int notification_bg_normal_pressed                  = 2131231893;
    public static final int notification_icon_background                    = 2131231894;
    public static final int notification_template_icon_bg                   = 2131231895;
    public static final int notification_template_icon_low_bg               = 2131231896;
    public static final int notification_tile_bg                            = 2131231897;
    public static final int notify_panel_notification_icon_bg               = 2131231898;
    /**
     * These are the highest values in this class, 2131231963 and 2131231964. Every field after
     * abc_vector_test is a constant expression, so each is inlined into its callers.
     */
    public static final int tooltip_frame_dark                              = 2131231963;
    public static final int tooltip_frame_light                             = 2131231964;

    // Assigned at class initialization, so these are not compile-time constants
    static {
        // The JVM runs this block once, when the class is first initialized. No line reads another
        // field, so reordering the assignments changes no result; a class that reads one of these
        // fields triggers the block first and gets the listed number.
        abc_ab_share_pack_mtrl_alpha                = 2131230825;
        abc_btn_borderless_material                 = 2131230827;
        abc_btn_check_material                      = 2131230828;
        abc_btn_check_material_anim                 = 2131230829;
        abc_btn_colored_material                    = 2131230832;
        abc_btn_default_mtrl_shape                  = 2131230833;
        abc_btn_radio_material                      = 2131230834;
        abc_btn_radio_material_anim                 = 2131230835;
        abc_cab_background_internal_bg              = 2131230840;
        abc_cab_background_top_material             = 2131230841;
        abc_cab_background_top_mtrl_alpha           = 2131230842;
        abc_dialog_material_background              = 2131230844;
        abc_edit_text_material                      = 2131230845;
        abc_ic_ab_back_material                     = 2131230846;
        abc_ic_commit_search_api_mtrl_alpha         = 2131230849;
        abc_ic_menu_copy_mtrl_am_alpha              = 2131230851;
        abc_ic_menu_cut_mtrl_alpha                  = 2131230852;
        abc_ic_menu_paste_mtrl_am_alpha             = 2131230854;
        abc_ic_menu_selectall_mtrl_alpha            = 2131230855;
        abc_ic_menu_share_mtrl_alpha                = 2131230856;
        abc_list_divider_mtrl_alpha                 = 2131230868;
        abc_menu_hardkey_panel_mtrl_mult            = 2131230879;
        abc_popup_background_mtrl_mult              = 2131230880;
        abc_ratingbar_indicator_material            = 2131230881;
        abc_ratingbar_material                      = 2131230882;
        abc_ratingbar_small_material                = 2131230883;
        abc_seekbar_thumb_material                  = 2131230889;
        abc_seekbar_tick_mark_material              = 2131230890;
        abc_seekbar_track_material                  = 2131230891;
        abc_spinner_mtrl_am_alpha                   = 2131230892;
        abc_spinner_textfield_background_material   = 2131230893;
        abc_switch_thumb_material                   = 2131230894;
        abc_switch_track_mtrl_alpha                 = 2131230895;
        abc_tab_indicator_material                  = 2131230896;
        abc_text_cursor_material                    = 2131230898;
        abc_text_select_handle_left_mtrl_dark       = 2131230899;
        abc_text_select_handle_left_mtrl_light      = 2131230900;
        abc_text_select_handle_middle_mtrl_dark     = 2131230901;
        abc_text_select_handle_middle_mtrl_light    = 2131230902;
        abc_text_select_handle_right_mtrl_dark      = 2131230903;
        abc_text_select_handle_right_mtrl_light     = 2131230904;
        abc_textfield_activated_mtrl_alpha          = 2131230905;
        abc_textfield_default_mtrl_alpha            = 2131230906;
        abc_textfield_search_activated_mtrl_alpha   = 2131230907;
        abc_textfield_search_default_mtrl_alpha     = 2131230908;
        // This is the last blank final, at 2131230909, one below the constant abc_vector_test
        // (2131230910).
        abc_textfield_search_material               = 2131230909;
    }

}
