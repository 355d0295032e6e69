/*
 * Maps each drawable name to a fixed int value that other code can pass around in place of the
 * drawable itself. The class has no methods, only public static final int fields, so callers just
 * read a field such as DrawableIds.tooltip_frame_dark. Values rise in declaration order and no two
 * fields share one, so a value read back can be matched to exactly one name here. Most fields are
 * constant expressions, but two are blank finals filled in by the static block at the bottom.
 * Those two hold their values only once the class has been initialized.
 */
package app.res;

/**
 * Being final, the class can't be subclassed. With no constructor written, Java supplies a public
 * no-argument one, though an instance adds nothing because every field is static.
 */
public final class DrawableIds {
  /**
   * The 86 abc_ constants run without a break from 2131230825 here to 2131230910 at
   * abc_vector_test, one step per field in declaration order. Inserting a name in this run without
   * shifting the later values would break that one-per-step pattern.
   */
  public final static int abc_ab_share_pack_mtrl_alpha = 2131230825;

  public final static int abc_action_bar_item_background_material = 2131230826;

  public final static int abc_btn_borderless_material = 2131230827;

  public final static int abc_btn_check_material = 2131230828;

  public final static int abc_btn_check_material_anim = 2131230829;

  public final static int abc_btn_check_to_on_mtrl_000 = 2131230830;

  public final static int abc_btn_check_to_on_mtrl_015 = 2131230831;

  public final static int abc_btn_colored_material = 2131230832;

  public final static int abc_btn_default_mtrl_shape = 2131230833;

  public final static int abc_btn_radio_material = 2131230834;

  public final static int abc_btn_radio_material_anim = 2131230835;

  public final static int abc_btn_radio_to_on_mtrl_000 = 2131230836;

  public final static int abc_btn_radio_to_on_mtrl_015 = 2131230837;

  public final static int abc_btn_switch_to_on_mtrl_00001 = 2131230838;

  public final static int abc_btn_switch_to_on_mtrl_00012 = 2131230839;

  public final static int abc_cab_background_internal_bg = 2131230840;

  public final static int abc_cab_background_top_material = 2131230841;

  public final static int abc_cab_background_top_mtrl_alpha = 2131230842;

  public final static int abc_control_background_material = 2131230843;

  public final static int abc_dialog_material_background = 2131230844;

  public final static int abc_edit_text_material = 2131230845;

  public final static int abc_ic_ab_back_material = 2131230846;

  public final static int abc_ic_arrow_drop_right_black_24dp = 2131230847;

  public final static int abc_ic_clear_material = 2131230848;

  public final static int abc_ic_commit_search_api_mtrl_alpha = 2131230849;

  public final static int abc_ic_go_search_api_material = 2131230850;

  public final static int abc_ic_menu_copy_mtrl_am_alpha = 2131230851;

  public final static int abc_ic_menu_cut_mtrl_alpha = 2131230852;

  public final static int abc_ic_menu_overflow_material = 2131230853;

  public final static int abc_ic_menu_paste_mtrl_am_alpha = 2131230854;

  public final static int abc_ic_menu_selectall_mtrl_alpha = 2131230855;

  public final static int abc_ic_menu_share_mtrl_alpha = 2131230856;

  public final static int abc_ic_search_api_material = 2131230857;

  public final static int abc_ic_star_black_16dp = 2131230858;

  public final static int abc_ic_star_black_36dp = 2131230859;

  public final static int abc_ic_star_black_48dp = 2131230860;

  public final static int abc_ic_star_half_black_16dp = 2131230861;

  public final static int abc_ic_star_half_black_36dp = 2131230862;

  public final static int abc_ic_star_half_black_48dp = 2131230863;

  public final static int abc_ic_voice_search_api_material = 2131230864;

  public final static int abc_item_background_holo_dark = 2131230865;

  public final static int abc_item_background_holo_light = 2131230866;

  public final static int abc_list_divider_material = 2131230867;

  public final static int abc_list_divider_mtrl_alpha = 2131230868;

  public final static int abc_list_focused_holo = 2131230869;

  public final static int abc_list_longpressed_holo = 2131230870;

  public final static int abc_list_pressed_holo_dark = 2131230871;

  public final static int abc_list_pressed_holo_light = 2131230872;

  public final static int abc_list_selector_background_transition_holo_dark = 2131230873;

  public final static int abc_list_selector_background_transition_holo_light = 2131230874;

  public final static int abc_list_selector_disabled_holo_dark = 2131230875;

  public final static int abc_list_selector_disabled_holo_light = 2131230876;

  public final static int abc_list_selector_holo_dark = 2131230877;

  public final static int abc_list_selector_holo_light = 2131230878;

  public final static int abc_menu_hardkey_panel_mtrl_mult = 2131230879;

  public final static int abc_popup_background_mtrl_mult = 2131230880;

  public final static int abc_ratingbar_indicator_material = 2131230881;

  public final static int abc_ratingbar_material = 2131230882;

  public final static int abc_ratingbar_small_material = 2131230883;

  public final static int abc_scrubber_control_off_mtrl_alpha = 2131230884;

  public final static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230885;

  public final static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230886;

  public final static int abc_scrubber_primary_mtrl_alpha = 2131230887;

  public final static int abc_scrubber_track_mtrl_alpha = 2131230888;

  public final static int abc_seekbar_thumb_material = 2131230889;

  public final static int abc_seekbar_tick_mark_material = 2131230890;

  public final static int abc_seekbar_track_material = 2131230891;

  public final static int abc_spinner_mtrl_am_alpha = 2131230892;

  public final static int abc_spinner_textfield_background_material = 2131230893;

  public final static int abc_switch_thumb_material = 2131230894;

  public final static int abc_switch_track_mtrl_alpha = 2131230895;

  public final static int abc_tab_indicator_material = 2131230896;

  public final static int abc_tab_indicator_mtrl_alpha = 2131230897;

  public final static int abc_text_cursor_material = 2131230898;

  public final static int abc_text_select_handle_left_mtrl_dark = 2131230899;

  public final static int abc_text_select_handle_left_mtrl_light = 2131230900;

  public final static int abc_text_select_handle_middle_mtrl_dark = 2131230901;

  public final static int abc_text_select_handle_middle_mtrl_light = 2131230902;

  public final static int abc_text_select_handle_right_mtrl_dark = 2131230903;

  public final static int abc_text_select_handle_right_mtrl_light = 2131230904;

  public final static int abc_textfield_activated_mtrl_alpha = 2131230905;

  public final static int abc_textfield_default_mtrl_alpha = 2131230906;

  public final static int abc_textfield_search_activated_mtrl_alpha = 2131230907;

  public final static int abc_textfield_search_default_mtrl_alpha = 2131230908;

  public final static int abc_textfield_search_material = 2131230909;

  /**
   * This is the last abc_ value (2131230910). The next value, 2131230953, is 43 higher, so the 42
   * numbers between them belong to no constant in this class.
   */
  public final static int abc_vector_test = 2131230910;

  /**
   * The checkbox fields take 2131230953 through 2131230956. The radio fields below start at
   * 2131230961, leaving 2131230957 to 2131230960 unassigned here.
   */
  public final static int btn_checkbox_checked_mtrl = 2131230953;

  public final static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230954;

  public final static int btn_checkbox_unchecked_mtrl = 2131230955;

  public final static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230956;

  public final static int btn_radio_off_mtrl = 2131230961;

  public final static int btn_radio_off_to_on_mtrl_animation = 2131230962;

  public final static int btn_radio_on_mtrl = 2131230963;

  public final static int btn_radio_on_to_off_mtrl_animation = 2131230964;

  /**
   * The miuix_appcompat_ fields start at 2131231520, far above the radio block's last value of
   * 2131230964. The next value is 2131231523, so 2131231521 and 2131231522 match no name here.
   */
  public final static int miuix_appcompat_edit_text_bg_dark = 2131231520;

  public final static int miuix_appcompat_edit_text_bg_light = 2131231523;

  public final static int miuix_appcompat_edit_text_clear_btn_dark = 2131231524;

  public final static int miuix_appcompat_edit_text_clear_btn_light = 2131231525;

  public final static int miuix_appcompat_edit_text_clear_btn_on_dark = 2131231526;

  public final static int miuix_appcompat_edit_text_clear_btn_on_light = 2131231527;

  /**
   * The invisible pair uses 2131231571 and 2131231572. The two selector fields that follow get
   * 2131231576 and 2131231577 from the static block, so 2131231573 to 2131231575 stay unused.
   */
  public final static int miuix_appcompat_ic_invisible_dark = 2131231571;

  public final static int miuix_appcompat_ic_invisible_light = 2131231572;

  /**
   * This is a blank final with no initializer, so under Java rules it is not a constant variable.
   * Other classes read it from this class at run time rather than carrying a copy of the number,
   * and it can't serve as a case label in a switch. The static block must assign it exactly once,
   * or the class will not compile.
   */
  public final static int miuix_appcompat_ic_visibility_selector_dark;

  /**
   * This has the same blank-final form as the dark selector above it and is set to 2131231577 in
   * the static block. In ascending order it falls between the invisible and visible light
   * variants.
   */
  public final static int miuix_appcompat_ic_visibility_selector_light;

  /**
   * The visible pair continues at 2131231578 and 2131231579, right after the selector values set
   * in the static block.
   */
  public final static int miuix_appcompat_ic_visible_dark = 2131231578;

  public final static int miuix_appcompat_ic_visible_light = 2131231579;

  /**
   * The progress-bar fields fill 2131231692 through 2131231703 without a gap, alternating dark and
   * light for each variant.
   */
  public final static int miuix_appcompat_progressbar_horizontal_bg_dark = 2131231692;

  public final static int miuix_appcompat_progressbar_horizontal_bg_light = 2131231693;

  public final static int miuix_appcompat_progressbar_horizontal_dark = 2131231694;

  public final static int miuix_appcompat_progressbar_horizontal_light = 2131231695;

  public final static int miuix_appcompat_progressbar_horizontal_primary_dark = 2131231696;

  public final static int miuix_appcompat_progressbar_horizontal_primary_light = 2131231697;

  public final static int miuix_appcompat_progressbar_indeterminate_bg_dark = 2131231698;

  public final static int miuix_appcompat_progressbar_indeterminate_bg_light = 2131231699;

  public final static int miuix_appcompat_progressbar_indeterminate_circle_dark = 2131231700;

  public final static int miuix_appcompat_progressbar_indeterminate_circle_light = 2131231701;

  public final static int miuix_appcompat_progressbar_indeterminate_dark = 2131231702;

  public final static int miuix_appcompat_progressbar_indeterminate_light = 2131231703;

  /**
   * The seekbar fields take 2131231723 to 2131231726. The slider shadow below jumps to 2131231749.
   */
  public final static int miuix_appcompat_seekbar_progress_bg_dark = 2131231723;

  public final static int miuix_appcompat_seekbar_progress_bg_light = 2131231724;

  public final static int miuix_appcompat_seekbar_progress_dark = 2131231725;

  public final static int miuix_appcompat_seekbar_progress_light = 2131231726;

  public final static int miuix_appcompat_sliding_btn_slider_shadow = 2131231749;

  /**
   * The twelve text-select-handle fields run from 2131231757 to 2131231768. Each side has a plain,
   * dark, light and mtrl_alpha form, in that order.
   */
  public final static int miuix_appcompat_text_select_handle_left = 2131231757;

  public final static int miuix_appcompat_text_select_handle_left_dark = 2131231758;

  public final static int miuix_appcompat_text_select_handle_left_light = 2131231759;

  public final static int miuix_appcompat_text_select_handle_left_mtrl_alpha = 2131231760;

  public final static int miuix_appcompat_text_select_handle_middle = 2131231761;

  public final static int miuix_appcompat_text_select_handle_middle_dark = 2131231762;

  public final static int miuix_appcompat_text_select_handle_middle_light = 2131231763;

  public final static int miuix_appcompat_text_select_handle_middle_mtrl_alpha = 2131231764;

  public final static int miuix_appcompat_text_select_handle_right = 2131231765;

  public final static int miuix_appcompat_text_select_handle_right_dark = 2131231766;

  public final static int miuix_appcompat_text_select_handle_right_light = 2131231767;

  public final static int miuix_appcompat_text_select_handle_right_mtrl_alpha = 2131231768;

  /**
   * The notification-related fields occupy the unbroken run 2131231887 to 2131231898.
   */
  public final static int notification_action_background = 2131231887;

  public final static int notification_bg = 2131231888;

  public final static int notification_bg_low = 2131231889;

  public final static int notification_bg_low_normal = 2131231890;

  public final static int notification_bg_low_pressed = 2131231891;

  public final static int notification_bg_normal = 2131231892;

  public final static int notification_bg_normal_pressed = 2131231893;

  public final static int notification_icon_background = 2131231894;

  public final static int notification_template_icon_bg = 2131231895;

  public final static int notification_template_icon_low_bg = 2131231896;

  public final static int notification_tile_bg = 2131231897;

  public final static int notify_panel_notification_icon_bg = 2131231898;

  /**
   * The tooltip pair holds the highest values in the class, 2131231963 and 2131231964.
   */
  public final static int tooltip_frame_dark = 2131231963;

  public final static int tooltip_frame_light = 2131231964;

  static {
    // These assignments run in textual order during class initialization, the first time any code
    // reads one of these two fields.
    miuix_appcompat_ic_visibility_selector_dark = 2131231576;
    miuix_appcompat_ic_visibility_selector_light = 2131231577;
  }
}
