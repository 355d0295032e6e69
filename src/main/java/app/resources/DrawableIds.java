/*
 * Gives fixed int ids to named drawables as public static final fields of a final class with no
 * declared methods, so other code can refer to an id by name instead of by literal. Every value
 * shares the upper half 0x7f08, and values rise strictly in declaration order, with gaps between
 * some neighbours. Most fields are compile-time constants that the compiler copies into each class
 * that reads them. The four popup mask fields are blank finals set once in the static initializer,
 * so reads of them load the field at run time.
 */
package app.resources;

/**
 * Holder for Android drawable resource ids.
 */
public final class DrawableIds {

    /**
     * These initializers are constant expressions, so javac copies each literal into every class
     * that reads the field; after a value changes here, each such class must be recompiled or it
     * keeps the old number. For this first field, 0x7f080069 is 2131230825 in decimal, which is
     * how the id appears when printed as an int.
     */
    public static final int abc_ab_share_pack_mtrl_alpha  =  0x7f080069;
    public static final int abc_action_bar_item_background_material  =  0x7f08006a;
    public static final int abc_btn_borderless_material  =  0x7f08006b;
    public static final int abc_btn_check_material  =  0x7f08006c;
    public static final int abc_btn_check_material_anim  =  0x7f08006d;
    public static final int abc_btn_check_to_on_mtrl_000  =  0x7f08006e;
    public static final int abc_btn_check_to_on_mtrl_015  =  0x7f08006f;
    public static final int abc_btn_colored_material  =  0x7f080070;
    public static final int abc_btn_default_mtrl_shape  =  0x7f080071;
    public static final int abc_btn_radio_material  =  0x7f080072;
    public static final int abc_btn_radio_material_anim  =  0x7f080073;
    public static final int abc_btn_radio_to_on_mtrl_000  =  0x7f080074;
    public static final int abc_btn_radio_to_on_mtrl_015  =  0x7f080075;
    public static final int abc_btn_switch_to_on_mtrl_00001  =  0x7f080076;
    public static final int abc_btn_switch_to_on_mtrl_00012  =  0x7f080077;
    public static final int abc_cab_background_internal_bg  =  0x7f080078;
    public static final int abc_cab_background_top_material  =  0x7f080079;
    public static final int abc_cab_background_top_mtrl_alpha  =  0x7f08007a;
    public static final int abc_control_background_material  =  0x7f08007b;
    public static final int abc_dialog_material_background  =  0x7f08007c;
    public static final int abc_edit_text_material  =  0x7f08007d;
    public static final int abc_ic_ab_back_material  =  0x7f08007e;
    public static final int abc_ic_arrow_drop_right_black_24dp  =  0x7f08007f;
    public static final int abc_ic_clear_material  =  0x7f080080;
    public static final int abc_ic_commit_search_api_mtrl_alpha  =  0x7f080081;
    public static final int abc_ic_go_search_api_material  =  0x7f080082;
    public static final int abc_ic_menu_copy_mtrl_am_alpha  =  0x7f080083;
    public static final int abc_ic_menu_cut_mtrl_alpha  =  0x7f080084;
    public static final int abc_ic_menu_overflow_material  =  0x7f080085;
    public static final int abc_ic_menu_paste_mtrl_am_alpha  =  0x7f080086;
    public static final int abc_ic_menu_selectall_mtrl_alpha  =  0x7f080087;
    public static final int abc_ic_menu_share_mtrl_alpha  =  0x7f080088;
    public static final int abc_ic_search_api_material  =  0x7f080089;
    public static final int abc_ic_star_black_16dp  =  0x7f08008a;
    public static final int abc_ic_star_black_36dp  =  0x7f08008b;
    public static final int abc_ic_star_black_48dp  =  0x7f08008c;
    public static final int abc_ic_star_half_black_16dp  =  0x7f08008d;
    public static final int abc_ic_star_half_black_36dp  =  0x7f08008e;
    public static final int abc_ic_star_half_black_48dp  =  0x7f08008f;
    public static final int abc_ic_voice_search_api_material  =  0x7f080090;
    public static final int abc_item_background_holo_dark  =  0x7f080091;
    public static final int abc_item_background_holo_light  =  0x7f080092;
    public static final int abc_list_divider_material  =  0x7f080093;
    public static final int abc_list_divider_mtrl_alpha  =  0x7f080094;
    public static final int abc_list_focused_holo  =  0x7f080095;
    public static final int abc_list_longpressed_holo  =  0x7f080096;
    public static final int abc_list_pressed_holo_dark  =  0x7f080097;
    public static final int abc_list_pressed_holo_light  =  0x7f080098;
    public static final int abc_list_selector_background_transition_holo_dark  =  0x7f080099;
    public static final int abc_list_selector_background_transition_holo_light  =  0x7f08009a;
    public static final int abc_list_selector_disabled_holo_dark  =  0x7f08009b;
    public static final int abc_list_selector_disabled_holo_light  =  0x7f08009c;
    public static final int abc_list_selector_holo_dark  =  0x7f08009d;
    public static final int abc_list_selector_holo_light  =  0x7f08009e;
    public static final int abc_menu_hardkey_panel_mtrl_mult  =  0x7f08009f;
    public static final int abc_popup_background_mtrl_mult  =  0x7f0800a0;
    public static final int abc_ratingbar_indicator_material  =  0x7f0800a1;
    public static final int abc_ratingbar_material  =  0x7f0800a2;
    public static final int abc_ratingbar_small_material  =  0x7f0800a3;
    public static final int abc_scrubber_control_off_mtrl_alpha  =  0x7f0800a4;
    public static final int abc_scrubber_control_to_pressed_mtrl_000  =  0x7f0800a5;
    public static final int abc_scrubber_control_to_pressed_mtrl_005  =  0x7f0800a6;
    public static final int abc_scrubber_primary_mtrl_alpha  =  0x7f0800a7;
    public static final int abc_scrubber_track_mtrl_alpha  =  0x7f0800a8;
    public static final int abc_seekbar_thumb_material  =  0x7f0800a9;
    public static final int abc_seekbar_tick_mark_material  =  0x7f0800aa;
    public static final int abc_seekbar_track_material  =  0x7f0800ab;
    public static final int abc_spinner_mtrl_am_alpha  =  0x7f0800ac;
    public static final int abc_spinner_textfield_background_material  =  0x7f0800ad;
    public static final int abc_switch_thumb_material  =  0x7f0800ae;
    public static final int abc_switch_track_mtrl_alpha  =  0x7f0800af;
    public static final int abc_tab_indicator_material  =  0x7f0800b0;
    public static final int abc_tab_indicator_mtrl_alpha  =  0x7f0800b1;
    public static final int abc_text_cursor_material  =  0x7f0800b2;
    public static final int abc_text_select_handle_left_mtrl_dark  =  0x7f0800b3;
    public static final int abc_text_select_handle_left_mtrl_light  =  0x7f0800b4;
    public static final int abc_text_select_handle_middle_mtrl_dark  =  0x7f0800b5;
    public static final int abc_text_select_handle_middle_mtrl_light  =  0x7f0800b6;
    public static final int abc_text_select_handle_right_mtrl_dark  =  0x7f0800b7;
    public static final int abc_text_select_handle_right_mtrl_light  =  0x7f0800b8;
    public static final int abc_textfield_activated_mtrl_alpha  =  0x7f0800b9;
    public static final int abc_textfield_default_mtrl_alpha  =  0x7f0800ba;
    public static final int abc_textfield_search_activated_mtrl_alpha  =  0x7f0800bb;
    public static final int abc_textfield_search_default_mtrl_alpha  =  0x7f0800bc;
    public static final int abc_textfield_search_material  =  0x7f0800bd;
    public static final int abc_vector_test  =  0x7f0800be;
    /**
     * The sequence jumps here from 0x7f0800be to 0x7f0800e9 and skips 42 values, so neighbouring
     * fields are not always one apart, and no id should be computed from another by adding an
     * offset.
     */
    public static final int btn_checkbox_checked_mtrl  =  0x7f0800e9;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation  =  0x7f0800ea;
    public static final int btn_checkbox_unchecked_mtrl  =  0x7f0800eb;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation  =  0x7f0800ec;
    /**
     * Another gap: after 0x7f0800ec the next value is 0x7f0800f1, so 0x7f0800ed through 0x7f0800f0
     * belong to no field in this class.
     */
    public static final int btn_radio_off_mtrl  =  0x7f0800f1;
    public static final int btn_radio_off_to_on_mtrl_animation  =  0x7f0800f2;
    public static final int btn_radio_on_mtrl  =  0x7f0800f3;
    public static final int btn_radio_on_to_off_mtrl_animation  =  0x7f0800f4;
    /**
     * Every value is below 0x80000000, so each field is a positive int, and sorting or comparing
     * by id matches the hexadecimal order shown. This run starts at 0x7f080298, well above the
     * previous 0x7f0800f4.
     */
    public static final int miuix_appcompat_arrow_popup_bg_dark  =  0x7f080298;
    public static final int miuix_appcompat_arrow_popup_bg_light  =  0x7f080299;
    public static final int miuix_appcompat_arrow_popup_bottom_left_dark  =  0x7f08029a;
    public static final int miuix_appcompat_arrow_popup_bottom_left_light  =  0x7f08029b;
    public static final int miuix_appcompat_arrow_popup_bottom_middle_dark  =  0x7f08029c;
    public static final int miuix_appcompat_arrow_popup_bottom_middle_light  =  0x7f08029d;
    public static final int miuix_appcompat_arrow_popup_bottom_right_dark  =  0x7f08029e;
    public static final int miuix_appcompat_arrow_popup_bottom_right_light  =  0x7f08029f;
    public static final int miuix_appcompat_arrow_popup_left_dark  =  0x7f0802a0;
    public static final int miuix_appcompat_arrow_popup_left_light  =  0x7f0802a1;
    public static final int miuix_appcompat_arrow_popup_right_dark  =  0x7f0802a2;
    public static final int miuix_appcompat_arrow_popup_right_light  =  0x7f0802a3;
    public static final int miuix_appcompat_arrow_popup_top_left_dark  =  0x7f0802a4;
    public static final int miuix_appcompat_arrow_popup_top_left_light  =  0x7f0802a5;
    public static final int miuix_appcompat_arrow_popup_top_middle_dark  =  0x7f0802a6;
    public static final int miuix_appcompat_arrow_popup_top_middle_light  =  0x7f0802a7;
    public static final int miuix_appcompat_arrow_popup_top_right_dark  =  0x7f0802a8;
    public static final int miuix_appcompat_arrow_popup_top_right_light  =  0x7f0802a9;
    /**
     * The values jump from 0x7f0802a9 on the line above to 0x7f08031e, which shows again that
     * grouping by name prefix says nothing about how close the values are.
     */
    public static final int miuix_appcompat_dropdown_listview_bg_dark  =  0x7f08031e;
    public static final int miuix_appcompat_dropdown_listview_bg_light  =  0x7f08031f;
    public static final int miuix_appcompat_edit_text_bg_dark  =  0x7f080320;
    /**
     * This value is 0x7f080323, three above the previous field's 0x7f080320, because 0x7f080321
     * and 0x7f080322 are not assigned here, so two names that differ only in a suffix need not
     * have adjacent values.
     */
    public static final int miuix_appcompat_edit_text_bg_light  =  0x7f080323;
    public static final int miuix_appcompat_edit_text_clear_btn_dark  =  0x7f080324;
    public static final int miuix_appcompat_edit_text_clear_btn_light  =  0x7f080325;
    public static final int miuix_appcompat_edit_text_clear_btn_on_dark  =  0x7f080326;
    public static final int miuix_appcompat_edit_text_clear_btn_on_light  =  0x7f080327;
    /**
     * The values skip from 0x7f080327 to 0x7f080353, and after the next field they skip 0x7f080355
     * through 0x7f080357 before resuming at 0x7f080358.
     */
    public static final int miuix_appcompat_ic_invisible_dark  =  0x7f080353;
    public static final int miuix_appcompat_ic_invisible_light  =  0x7f080354;
    public static final int miuix_appcompat_ic_visibility_selector_dark  =  0x7f080358;
    public static final int miuix_appcompat_ic_visibility_selector_light  =  0x7f080359;
    public static final int miuix_appcompat_ic_visible_dark  =  0x7f08035a;
    public static final int miuix_appcompat_ic_visible_light  =  0x7f08035b;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_dark  =  0x7f080386;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_first_dark  =  0x7f080387;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_first_light  =  0x7f080388;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_last_dark  =  0x7f080389;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_last_light  =  0x7f08038a;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_light  =  0x7f08038b;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_middle_dark  =  0x7f08038c;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_middle_light  =  0x7f08038d;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_single_dark  =  0x7f08038e;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_single_light  =  0x7f08038f;
    /**
     * With no initializer, this field and the next three are blank finals. Java requires each one
     * to be assigned exactly once before the static initializer finishes. Adding an initializer
     * here while the block below still assigns the field is a compile error, and so is removing
     * its assignment from that block.
     */
    public static final int miuix_appcompat_popup_mask_1;
    public static final int miuix_appcompat_popup_mask_2;
    public static final int miuix_appcompat_popup_mask_3;
    public static final int miuix_appcompat_popup_mask_4;
    /**
     * Value order still follows declaration order across the blank finals: the four masks get
     * 0x7f0803c8 to 0x7f0803cb in the static block, and this field continues at 0x7f0803cc.
     */
    public static final int miuix_appcompat_progressbar_horizontal_bg_dark  =  0x7f0803cc;
    public static final int miuix_appcompat_progressbar_horizontal_bg_light  =  0x7f0803cd;
    public static final int miuix_appcompat_progressbar_horizontal_dark  =  0x7f0803ce;
    public static final int miuix_appcompat_progressbar_horizontal_light  =  0x7f0803cf;
    public static final int miuix_appcompat_progressbar_horizontal_primary_dark  =  0x7f0803d0;
    public static final int miuix_appcompat_progressbar_horizontal_primary_light  =  0x7f0803d1;
    public static final int miuix_appcompat_progressbar_indeterminate_bg_dark  =  0x7f0803d2;
    public static final int miuix_appcompat_progressbar_indeterminate_bg_light  =  0x7f0803d3;
    public static final int miuix_appcompat_progressbar_indeterminate_circle_dark  =  0x7f0803d4;
    public static final int miuix_appcompat_progressbar_indeterminate_circle_light  =  0x7f0803d5;
    public static final int miuix_appcompat_progressbar_indeterminate_dark  =  0x7f0803d6;
    public static final int miuix_appcompat_progressbar_indeterminate_light  =  0x7f0803d7;
    /**
     * After 0x7f0803d7 the next value is 0x7f0803eb, which skips 19 values.
     */
    public static final int miuix_appcompat_seekbar_progress_bg_dark  =  0x7f0803eb;
    public static final int miuix_appcompat_seekbar_progress_bg_light  =  0x7f0803ec;
    public static final int miuix_appcompat_seekbar_progress_dark  =  0x7f0803ed;
    public static final int miuix_appcompat_seekbar_progress_light  =  0x7f0803ee;
    /**
     * Here the values jump from 0x7f0803ee to 0x7f080405, skipping 22. The next field then skips
     * another seven, from 0x7f080406 to 0x7f08040c.
     */
    public static final int miuix_appcompat_sliding_btn_slider_shadow  =  0x7f080405;
    public static final int miuix_appcompat_text_select_handle_left  =  0x7f08040d;
    public static final int miuix_appcompat_text_select_handle_left_dark  =  0x7f08040e;
    public static final int miuix_appcompat_text_select_handle_left_light  =  0x7f08040f;
    public static final int miuix_appcompat_text_select_handle_left_mtrl_alpha  =  0x7f080410;
    public static final int miuix_appcompat_text_select_handle_middle  =  0x7f080411;
    public static final int miuix_appcompat_text_select_handle_middle_dark  =  0x7f080412;
    public static final int miuix_appcompat_text_select_handle_middle_light  =  0x7f080413;
    public static final int miuix_appcompat_text_select_handle_middle_mtrl_alpha  =  0x7f080414;
    public static final int miuix_appcompat_text_select_handle_right  =  0x7f080415;
    public static final int miuix_appcompat_text_select_handle_right_dark  =  0x7f080416;
    public static final int miuix_appcompat_text_select_handle_right_light  =  0x7f080417;
    public static final int miuix_appcompat_text_select_handle_right_mtrl_alpha  =  0x7f080418;
    /**
     * From here to the notify panel field, twelve fields take twelve consecutive values,
     * 0x7f08048f through 0x7f08049a.
     */
    public static final int notification_action_background  =  0x7f08048f;
    public static final int notification_bg  =  0x7f080490;
    public static final int notification_bg_low  =  0x7f080491;
    public static final int notification_bg_low_normal  =  0x7f080492;
    public static final int notification_bg_low_pressed  =  0x7f080493;
    public static final int notification_bg_normal  =  0x7f080494;
    public static final int notification_bg_normal_pressed  =  0x7f080495;
    public static final int notification_icon_background  =  0x7f080496;
    public static final int notification_template_icon_bg  =  0x7f080497;
    public static final int notification_template_icon_low_bg  =  0x7f080498;
    public static final int notification_tile_bg  =  0x7f080499;
    public static final int notify_panel_notification_icon_bg  =  0x7f08049a;
    /**
     * These last two constants, 0x7f0804db and 0x7f0804dc, are the largest values in the class. A
     * new field added in value order goes after them only if its value is larger still.
     */
    public static final int tooltip_frame_dark  =  0x7f0804db;
    public static final int tooltip_frame_light  =  0x7f0804dc;

    // Assigned at class initialisation, so these are not compile-time constants.
    static {
        // Because these fields are not constant variables, another class reading one compiles to a
        // real field access, and the first such access runs this static block. For the same
        // reason, the expression cannot be used as a switch case label or as an annotation element
        // value, since both need constant expressions.
        miuix_appcompat_popup_mask_1  =  0x7f0803c8;
        miuix_appcompat_popup_mask_2  =  0x7f0803c9;
        miuix_appcompat_popup_mask_3  =  0x7f0803ca;
        // The four assignments give consecutive values, 0x7f0803c8 through 0x7f0803cb. Readers
        // load these values at run time, so a change here reaches them without recompiling them,
        // unlike the constant fields above.
        miuix_appcompat_popup_mask_4  =  0x7f0803cb;
    }
}
