/*
 * Holds a fixed table of named int constants and nothing else. There are no methods, no mutable
 * state and no calls between members, so a caller simply reads a field by name to get its number.
 * Names appear in ascending text order and the values climb with them, so every value is distinct
 * and larger than the one declared above it. All but two fields are compile-time constants that
 * the Java compiler copies into each class that reads them. The other two are blank finals set by
 * the static initializer at the end, so their numbers are fetched from this class at run time and
 * reading them first initializes the class.
 */
package app.res2;

/**
 * The class is final, so it cannot be extended, and it declares no instance fields, so an instance
 * would carry no data. All access goes through the public static fields, and none of them can be
 * reassigned. The constant fields are inlined where they are used, so a changed number here
 * reaches only classes compiled against the new value; classes compiled earlier keep the old
 * number until they are rebuilt. Only the constant fields may serve as switch case labels or
 * annotation element values; the two blank finals cannot.
 */
public final class DrawableIds {
  /**
   * The 86 abc_ fields form one unbroken run from this value to 2131230910 at abc_vector_test.
   * Each is exactly one above the field before it, so the field at zero-based position n in the
   * run holds 2131230825 + n; for example, position 85 gives 2131230910. That arithmetic holds
   * only inside this run, so other groups need their own start values.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230825;

  public static final int abc_action_bar_item_background_material = 2131230826;

  /**
   * abc_btn_borderless_material (2131230827) sorts ahead of abc_btn_check_material because, after
   * the shared abc_btn_ prefix, 'b' precedes 'c'. The whole class follows this
   * character-by-character order, which is why names that belong together can end up far apart.
   */
  public static final int abc_btn_borderless_material = 2131230827;

  public static final int abc_btn_check_material = 2131230828;

  /**
   * A name that extends another sorts straight after it. So abc_btn_check_material_anim holds
   * 2131230829, one above abc_btn_check_material's 2131230828. It comes ahead of
   * abc_btn_check_to_on_mtrl_000 because "material" sorts before "to".
   */
  public static final int abc_btn_check_material_anim = 2131230829;

  /**
   * The _000 and _015 suffixes are padded to three digits, so comparing them as text gives the
   * same order as comparing 0 with 15. The values 2131230830 and 2131230831 therefore rise with
   * the number.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230830;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230831;

  public static final int abc_btn_colored_material = 2131230832;

  public static final int abc_btn_default_mtrl_shape = 2131230833;

  /**
   * The radio names mirror the check names six places later: abc_btn_check_material is 2131230828
   * and abc_btn_radio_material is 2131230834. The offset of six is the four check names plus
   * abc_btn_colored_material (2131230832) and abc_btn_default_mtrl_shape (2131230833), which sort
   * between the two families. The _anim and _to_on forms then follow in the same order, at
   * 2131230835 to 2131230837.
   */
  public static final int abc_btn_radio_material = 2131230834;

  public static final int abc_btn_radio_material_anim = 2131230835;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230836;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230837;

  /**
   * Five-digit padding keeps 00001 before 00012 in text order, as in numeric order, giving
   * 2131230838 and 2131230839. Suffixes of unequal width would no longer sort by their numeric
   * value.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230838;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230839;

  /**
   * The three abc_cab_ names take 2131230840 to 2131230842. background_internal_bg comes first
   * because "internal" sorts before "top". top_material comes before top_mtrl_alpha because, after
   * the shared 'm', 'a' precedes 't'.
   */
  public static final int abc_cab_background_internal_bg = 2131230840;

  public static final int abc_cab_background_top_material = 2131230841;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230842;

  public static final int abc_control_background_material = 2131230843;

  public static final int abc_dialog_material_background = 2131230844;

  public static final int abc_edit_text_material = 2131230845;

  public static final int abc_ic_ab_back_material = 2131230846;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230847;

  public static final int abc_ic_clear_material = 2131230848;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230849;

  public static final int abc_ic_go_search_api_material = 2131230850;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230851;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230852;

  public static final int abc_ic_menu_overflow_material = 2131230853;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230854;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230855;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230856;

  public static final int abc_ic_search_api_material = 2131230857;

  /**
   * The sizes 16, 36 and 48 all have two digits, so text order equals numeric order. The full star
   * takes 2131230858 to 2131230860 and the half star 2131230861 to 2131230863. The half forms come
   * second because "black" sorts before "half".
   */
  public static final int abc_ic_star_black_16dp = 2131230858;

  public static final int abc_ic_star_black_36dp = 2131230859;

  public static final int abc_ic_star_black_48dp = 2131230860;

  public static final int abc_ic_star_half_black_16dp = 2131230861;

  public static final int abc_ic_star_half_black_36dp = 2131230862;

  public static final int abc_ic_star_half_black_48dp = 2131230863;

  public static final int abc_ic_voice_search_api_material = 2131230864;

  /**
   * Where two names differ only in a final _dark or _light, _dark takes the lower value because
   * 'd' sorts before 'l'; here that gives 2131230865 and 2131230866. Other names can sort between
   * such a pair, so the two values are adjacent only when no other name shares the longer prefix.
   */
  public static final int abc_item_background_holo_dark = 2131230865;

  public static final int abc_item_background_holo_light = 2131230866;

  /**
   * abc_list_divider_material (2131230867) and abc_list_divider_mtrl_alpha (2131230868) are
   * adjacent because, after the shared 'm', 'a' precedes 't'. abc_cab_background_top_ and
   * abc_tab_indicator_ are ordered the same way.
   */
  public static final int abc_list_divider_material = 2131230867;

  public static final int abc_list_divider_mtrl_alpha = 2131230868;

  public static final int abc_list_focused_holo = 2131230869;

  public static final int abc_list_longpressed_holo = 2131230870;

  public static final int abc_list_pressed_holo_dark = 2131230871;

  public static final int abc_list_pressed_holo_light = 2131230872;

  /**
   * The six abc_list_selector_ names run from 2131230873 to 2131230878 in the order
   * background_transition, disabled, then holo, each as a _dark/_light pair. Each pair's _dark
   * value therefore sits 0, 2 or 4 above 2131230873.
   */
  public static final int abc_list_selector_background_transition_holo_dark = 2131230873;

  public static final int abc_list_selector_background_transition_holo_light = 2131230874;

  public static final int abc_list_selector_disabled_holo_dark = 2131230875;

  public static final int abc_list_selector_disabled_holo_light = 2131230876;

  public static final int abc_list_selector_holo_dark = 2131230877;

  public static final int abc_list_selector_holo_light = 2131230878;

  /**
   * abc_menu_hardkey_panel_mtrl_mult and abc_popup_background_mtrl_mult take 2131230879 and
   * 2131230880. Their shared _mult ending has no bearing on where they land; placement depends
   * only on the leading characters.
   */
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230879;

  public static final int abc_popup_background_mtrl_mult = 2131230880;

  /**
   * The rating bar names sort indicator, plain, small, giving 2131230881, 2131230882 and
   * 2131230883, because the words after abc_ratingbar_ begin with 'i', 'm' and 's'.
   */
  public static final int abc_ratingbar_indicator_material = 2131230881;

  public static final int abc_ratingbar_material = 2131230882;

  public static final int abc_ratingbar_small_material = 2131230883;

  /**
   * The scrubber names take 2131230884 to 2131230888. control_off comes before control_to_pressed
   * because 'o' precedes 't'. The padded _000 and _005 suffixes stay in numeric order at
   * 2131230885 and 2131230886.
   */
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230884;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230885;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230886;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230887;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230888;

  /**
   * The seekbar names thumb, tick_mark and track hold 2131230889, 2131230890 and 2131230891.
   * "thumb" precedes "tick" because 'h' sorts before 'i', and "tick" precedes "track" because 'i'
   * sorts before 'r'.
   */
  public static final int abc_seekbar_thumb_material = 2131230889;

  public static final int abc_seekbar_tick_mark_material = 2131230890;

  public static final int abc_seekbar_track_material = 2131230891;

  public static final int abc_spinner_mtrl_am_alpha = 2131230892;

  public static final int abc_spinner_textfield_background_material = 2131230893;

  public static final int abc_switch_thumb_material = 2131230894;

  public static final int abc_switch_track_mtrl_alpha = 2131230895;

  /**
   * abc_tab_indicator_material and abc_tab_indicator_mtrl_alpha are a _material/_mtrl_ pair at
   * 2131230896 and 2131230897, ordered like the divider pair earlier.
   */
  public static final int abc_tab_indicator_material = 2131230896;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230897;

  public static final int abc_text_cursor_material = 2131230898;

  /**
   * The text selection handles come in three positions, each with _dark and _light forms: left at
   * 2131230899 and 2131230900, middle at 2131230901 and 2131230902, right at 2131230903 and
   * 2131230904. A position's _dark value is 2131230899 plus twice its index in left, middle, right
   * order.
   */
  public static final int abc_text_select_handle_left_mtrl_dark = 2131230899;

  public static final int abc_text_select_handle_left_mtrl_light = 2131230900;

  public static final int abc_text_select_handle_middle_mtrl_dark = 2131230901;

  public static final int abc_text_select_handle_middle_mtrl_light = 2131230902;

  public static final int abc_text_select_handle_right_mtrl_dark = 2131230903;

  public static final int abc_text_select_handle_right_mtrl_light = 2131230904;

  /**
   * The five abc_textfield_ names fill 2131230905 to 2131230909. The search_ forms follow the
   * plain ones because "search" sorts after "default". search_material ends the run because
   * "material" sorts after both "activated" and "default".
   */
  public static final int abc_textfield_activated_mtrl_alpha = 2131230905;

  public static final int abc_textfield_default_mtrl_alpha = 2131230906;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230907;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230908;

  public static final int abc_textfield_search_material = 2131230909;

  /**
   * This is the last abc_ value. The next field, btn_bg_dark, is 2131230951, 41 higher, so
   * numbering is not continuous between groups. A range test from the first abc_ value to the last
   * btn_ value would also accept the 40 numbers 2131230911 through 2131230950, which no field in
   * this class holds.
   */
  public static final int abc_vector_test = 2131230910;

  /**
   * The ten btn_ fields start here but do not form one run. The checkbox names end at 2131230956
   * and the radio names start at 2131230961. btn_bg_dark and btn_bg_light sort first because "bg"
   * precedes both "checkbox" and "radio".
   */
  public static final int btn_bg_dark = 2131230951;

  public static final int btn_bg_light = 2131230952;

  /**
   * Each still checkbox name sorts just ahead of the transition that shares its first word,
   * because the 'm' of mtrl precedes the 't' of to. So checked (2131230953) precedes
   * checked_to_unchecked (2131230954), and unchecked (2131230955) precedes unchecked_to_checked
   * (2131230956).
   */
  public static final int btn_checkbox_checked_mtrl = 2131230953;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230954;

  public static final int btn_checkbox_unchecked_mtrl = 2131230955;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230956;

  /**
   * btn_radio_off_mtrl is 2131230961, five above the last checkbox value of 2131230956, so the
   * four numbers 2131230957 to 2131230960 belong to no field here. Stepping from one value to the
   * next by adding one does not always land on a field.
   */
  public static final int btn_radio_off_mtrl = 2131230961;

  public static final int btn_radio_off_to_on_mtrl_animation = 2131230962;

  /**
   * The radio names alternate still and transition forms: off, off_to_on, on, on_to_off, at
   * 2131230961 through 2131230964. "off" sorts before "on" because 'f' precedes 'n'.
   */
  public static final int btn_radio_on_mtrl = 2131230963;

  public static final int btn_radio_on_to_off_mtrl_animation = 2131230964;

  /**
   * The 34 file_icon_ fields run without a break from 2131230980 to 2131231013 at file_icon_zip.
   * 3gpp leads the run because a digit sorts before any lowercase letter, which places it ahead of
   * file_icon_aac at 2131230981.
   */
  public static final int file_icon_3gpp = 2131230980;

  public static final int file_icon_aac = 2131230981;

  public static final int file_icon_amr = 2131230982;

  public static final int file_icon_ape = 2131230983;

  /**
   * Order is by text alone, not by kind of file. file_icon_audio (2131230985) sits between
   * file_icon_apk and file_icon_default rather than next to file_icon_mp3 (2131230996). Likewise
   * file_icon_picture (2131230999) sits between file_icon_pdf and file_icon_pps.
   */
  public static final int file_icon_apk = 2131230984;

  public static final int file_icon_audio = 2131230985;

  /**
   * Nothing in this class maps a file name or extension to one of these fields. Choosing a field
   * is left wholly to the code that reads them; the class supplies only the numbers.
   */
  public static final int file_icon_default = 2131230986;

  public static final int file_icon_doc = 2131230987;

  public static final int file_icon_dps = 2131230988;

  public static final int file_icon_dpt = 2131230989;

  /**
   * file_icon_et is a prefix of file_icon_ett, so it sorts first and the two hold 2131230990 and
   * 2131230991. The pairs dps/dpt (2131230988, 2131230989), pps/ppt (2131231000, 2131231001) and
   * wps/wpt (2131231009, 2131231010) are also adjacent, because 's' sorts directly before 't' and
   * no name here falls between them.
   */
  public static final int file_icon_et = 2131230990;

  public static final int file_icon_ett = 2131230991;

  public static final int file_icon_flac = 2131230992;

  public static final int file_icon_html = 2131230993;

  public static final int file_icon_m4a = 2131230994;

  public static final int file_icon_mid = 2131230995;

  public static final int file_icon_mp3 = 2131230996;

  public static final int file_icon_ogg = 2131230997;

  public static final int file_icon_pdf = 2131230998;

  public static final int file_icon_picture = 2131230999;

  public static final int file_icon_pps = 2131231000;

  public static final int file_icon_ppt = 2131231001;

  public static final int file_icon_rar = 2131231002;

  public static final int file_icon_theme = 2131231003;

  public static final int file_icon_txt = 2131231004;

  public static final int file_icon_vcf = 2131231005;

  public static final int file_icon_video = 2131231006;

  public static final int file_icon_wav = 2131231007;

  public static final int file_icon_wma = 2131231008;

  public static final int file_icon_wps = 2131231009;

  public static final int file_icon_wpt = 2131231010;

  public static final int file_icon_xls = 2131231011;

  public static final int file_icon_xml = 2131231012;

  /**
   * file_icon_zip closes the run at 2131231013. The next field, ic_contact_photo_bg, is
   * 2131231026, so the twelve numbers 2131231014 to 2131231025 are held by no field in this class.
   */
  public static final int file_icon_zip = 2131231013;

  /**
   * The three ic_contact_photo_ fields (bg, fg, mask) hold 2131231026 to 2131231028 in text order.
   * After mask the numbering jumps by 69 to 2131231097, so the 68 numbers 2131231029 through
   * 2131231096 are held by no field here.
   */
  public static final int ic_contact_photo_bg = 2131231026;

  public static final int ic_contact_photo_fg = 2131231027;

  public static final int ic_contact_photo_mask = 2131231028;

  /**
   * The 683 miuix_appcompat_ fields span 2131231097 to 2131231780 and break only once, at
   * 2131231402. Two of them, action_bar_subtitle_bg_land and window_content_mask_oled, are
   * assigned in the static initializer, yet their values still fall in sequence. The group opens
   * with back and bg pairs whose _dark value is one below the matching _light value.
   */
  public static final int miuix_appcompat_action_bar_back_dark = 2131231097;

  public static final int miuix_appcompat_action_bar_back_light = 2131231098;

  /**
   * The bg_ names sort by their next word (dark, light, navigation). That gives bg_dark 2131231099
   * and bg_light 2131231100, then the navigation pair at 2131231101 and 2131231102, so navigation
   * forms are never interleaved with the plain ones.
   */
  public static final int miuix_appcompat_action_bar_bg_dark = 2131231099;

  public static final int miuix_appcompat_action_bar_bg_light = 2131231100;

  public static final int miuix_appcompat_action_bar_bg_navigation_dark = 2131231101;

  public static final int miuix_appcompat_action_bar_bg_navigation_light = 2131231102;

  public static final int miuix_appcompat_action_bar_embeded_tabs_bg_dark = 2131231103;

  public static final int miuix_appcompat_action_bar_embeded_tabs_bg_light = 2131231104;

  /**
   * A longer name can fall between a _dark and _light pair. split_bg_dark is 2131231105 and
   * split_bg_light is 2131231108, because split_bg_expanded_dark and split_bg_expanded_light
   * (2131231106, 2131231107) sort between "dark" and "light". Adding one to split_bg_dark's value
   * gives an expanded_ field, not the _light one.
   */
  public static final int miuix_appcompat_action_bar_split_bg_dark = 2131231105;

  public static final int miuix_appcompat_action_bar_split_bg_expanded_dark = 2131231106;

  public static final int miuix_appcompat_action_bar_split_bg_expanded_light = 2131231107;

  public static final int miuix_appcompat_action_bar_split_bg_light = 2131231108;

  public static final int miuix_appcompat_action_bar_split_bg_navigation_dark = 2131231109;

  public static final int miuix_appcompat_action_bar_split_bg_navigation_light = 2131231110;

  public static final int miuix_appcompat_action_bar_stack_bg_dark = 2131231111;

  public static final int miuix_appcompat_action_bar_stack_bg_light = 2131231112;

  /**
   * Declared without a value, so this is a blank final that Java requires the static initializer
   * to assign exactly once. Its value there, 2131231113, keeps the run unbroken between
   * action_bar_stack_bg_light (2131231112) and action_bar_tab_bg (2131231114). Unlike its
   * neighbours it is not a compile-time constant, so it cannot label a switch case. Code that
   * reads it loads the value from this class at run time, which triggers class initialization.
   */
  public static final int miuix_appcompat_action_bar_subtitle_bg_land;

  /**
   * action_bar_tab_bg has no _dark or _light form. Its value of 2131231114 is exactly one above
   * the blank final's assigned 2131231113, so the two stay in step with the text order.
   */
  public static final int miuix_appcompat_action_bar_tab_bg = 2131231114;

  public static final int miuix_appcompat_action_bar_title_stack_bg_dark = 2131231115;

  public static final int miuix_appcompat_action_bar_title_stack_bg_light = 2131231116;

  /**
   * Many action_button names come in sets of six that sort as _dark, _disable_dark,
   * _disable_light, _light, _normal_dark, _normal_light. add_secret fills 2131231117 to 2131231122
   * in exactly that order, so within such a set the first value plus 0 to 5 picks a member, as
   * long as no longer name shares the prefix.
   */
  public static final int miuix_appcompat_action_button_add_secret_dark = 2131231117;

  public static final int miuix_appcompat_action_button_add_secret_disable_dark = 2131231118;

  public static final int miuix_appcompat_action_button_add_secret_disable_light = 2131231119;

  public static final int miuix_appcompat_action_button_add_secret_light = 2131231120;

  public static final int miuix_appcompat_action_button_add_secret_normal_dark = 2131231121;

  public static final int miuix_appcompat_action_button_add_secret_normal_light = 2131231122;

  /**
   * action_button_bg (2131231123) is a single name between two six-member sets. "add_secret" sorts
   * before "bg" because 'a' precedes 'b', and "bg" sorts before "blacklist" because 'g' precedes
   * 'l'. It shifts blacklist's set to start at 2131231124.
   */
  public static final int miuix_appcompat_action_button_bg = 2131231123;

  public static final int miuix_appcompat_action_button_blacklist_dark = 2131231124;

  public static final int miuix_appcompat_action_button_blacklist_disable_dark = 2131231125;

  public static final int miuix_appcompat_action_button_blacklist_disable_light = 2131231126;

  public static final int miuix_appcompat_action_button_blacklist_light = 2131231127;

  public static final int miuix_appcompat_action_button_blacklist_normal_dark = 2131231128;

  public static final int miuix_appcompat_action_button_blacklist_normal_light = 2131231129;

  /**
   * copy, cut and delete repeat the six-member layout, starting at 2131231130, 2131231136 and
   * 2131231142. Those starts are exactly six apart because no other name sorts between the sets;
   * discard continues the pattern at 2131231148.
   */
  public static final int miuix_appcompat_action_button_copy_dark = 2131231130;

  public static final int miuix_appcompat_action_button_copy_disable_dark = 2131231131;

  public static final int miuix_appcompat_action_button_copy_disable_light = 2131231132;

  public static final int miuix_appcompat_action_button_copy_light = 2131231133;

  public static final int miuix_appcompat_action_button_copy_normal_dark = 2131231134;

  public static final int miuix_appcompat_action_button_copy_normal_light = 2131231135;

  public static final int miuix_appcompat_action_button_cut_dark = 2131231136;

  public static final int miuix_appcompat_action_button_cut_disable_dark = 2131231137;

  public static final int miuix_appcompat_action_button_cut_disable_light = 2131231138;

  public static final int miuix_appcompat_action_button_cut_light = 2131231139;

  public static final int miuix_appcompat_action_button_cut_normal_dark = 2131231140;

  public static final int miuix_appcompat_action_button_cut_normal_light = 2131231141;

  public static final int miuix_appcompat_action_button_delete_dark = 2131231142;

  public static final int miuix_appcompat_action_button_delete_disable_dark = 2131231143;

  public static final int miuix_appcompat_action_button_delete_disable_light = 2131231144;

  public static final int miuix_appcompat_action_button_delete_light = 2131231145;

  public static final int miuix_appcompat_action_button_delete_normal_dark = 2131231146;

  public static final int miuix_appcompat_action_button_delete_normal_light = 2131231147;

  public static final int miuix_appcompat_action_button_discard_dark = 2131231148;

  public static final int miuix_appcompat_action_button_discard_disable_dark = 2131231149;

  public static final int miuix_appcompat_action_button_discard_disable_light = 2131231150;

  public static final int miuix_appcompat_action_button_discard_light = 2131231151;

  public static final int miuix_appcompat_action_button_discard_normal_dark = 2131231152;

  public static final int miuix_appcompat_action_button_discard_normal_light = 2131231153;

  /**
   * edit breaks the offset rule. edit_dark to edit_light take 2131231154 to 2131231157, the six
   * edit_message_ names take 2131231158 to 2131231163, and only then come edit_normal_dark and
   * edit_normal_light at 2131231164 and 2131231165. Adding 4 or 5 to edit_dark's value therefore
   * lands on edit_message_ fields, not on edit_normal_ ones.
   */
  public static final int miuix_appcompat_action_button_edit_dark = 2131231154;

  public static final int miuix_appcompat_action_button_edit_disable_dark = 2131231155;

  public static final int miuix_appcompat_action_button_edit_disable_light = 2131231156;

  public static final int miuix_appcompat_action_button_edit_light = 2131231157;

  /**
   * The edit_message_ set is itself a regular six (2131231158 to 2131231163), since no longer name
   * shares its prefix. Its placement inside edit's set is only a result of "message" sorting
   * between "light" and "normal".
   */
  public static final int miuix_appcompat_action_button_edit_message_dark = 2131231158;

  public static final int miuix_appcompat_action_button_edit_message_disable_dark = 2131231159;

  public static final int miuix_appcompat_action_button_edit_message_disable_light = 2131231160;

  public static final int miuix_appcompat_action_button_edit_message_light = 2131231161;

  public static final int miuix_appcompat_action_button_edit_message_normal_dark = 2131231162;

  public static final int miuix_appcompat_action_button_edit_message_normal_light = 2131231163;

  public static final int miuix_appcompat_action_button_edit_normal_dark = 2131231164;

  public static final int miuix_appcompat_action_button_edit_normal_light = 2131231165;

  public static final int miuix_appcompat_action_button_favorite_dark = 2131231166;

  public static final int miuix_appcompat_action_button_favorite_disable_dark = 2131231167;

  public static final int miuix_appcompat_action_button_favorite_disable_light = 2131231168;

  public static final int miuix_appcompat_action_button_favorite_light = 2131231169;

  public static final int miuix_appcompat_action_button_favorite_normal_dark = 2131231170;

  public static final int miuix_appcompat_action_button_favorite_normal_light = 2131231171;

  /**
   * The seven main_ names do not follow the six-suffix layout. main_bg, main_delete, main_edit and
   * main_new hold 2131231172 to 2131231175. main_new then has _light, _normal_light and
   * _pressed_light forms at 2131231176 to 2131231178 but no _dark forms. move's regular set
   * resumes at 2131231179.
   */
  public static final int miuix_appcompat_action_button_main_bg = 2131231172;

  public static final int miuix_appcompat_action_button_main_delete = 2131231173;

  public static final int miuix_appcompat_action_button_main_edit = 2131231174;

  public static final int miuix_appcompat_action_button_main_new = 2131231175;

  public static final int miuix_appcompat_action_button_main_new_light = 2131231176;

  public static final int miuix_appcompat_action_button_main_new_normal_light = 2131231177;

  public static final int miuix_appcompat_action_button_main_new_pressed_light = 2131231178;

  public static final int miuix_appcompat_action_button_move_dark = 2131231179;

  public static final int miuix_appcompat_action_button_move_disable_dark = 2131231180;

  public static final int miuix_appcompat_action_button_move_disable_light = 2131231181;

  public static final int miuix_appcompat_action_button_move_light = 2131231182;

  public static final int miuix_appcompat_action_button_move_normal_dark = 2131231183;

  public static final int miuix_appcompat_action_button_move_normal_light = 2131231184;

  /**
   * new's six values, 2131231185 to 2131231190, are far from main_new's 2131231175, because
   * sorting compares the whole name and "main_" and "new_" differ at their first letter.
   */
  public static final int miuix_appcompat_action_button_new_dark = 2131231185;

  public static final int miuix_appcompat_action_button_new_disable_dark = 2131231186;

  public static final int miuix_appcompat_action_button_new_disable_light = 2131231187;

  public static final int miuix_appcompat_action_button_new_light = 2131231188;

  public static final int miuix_appcompat_action_button_new_normal_dark = 2131231189;

  public static final int miuix_appcompat_action_button_new_normal_light = 2131231190;

  public static final int miuix_appcompat_action_button_paste_dark = 2131231191;

  public static final int miuix_appcompat_action_button_paste_disable_dark = 2131231192;

  public static final int miuix_appcompat_action_button_paste_disable_light = 2131231193;

  public static final int miuix_appcompat_action_button_paste_light = 2131231194;

  public static final int miuix_appcompat_action_button_paste_normal_dark = 2131231195;

  public static final int miuix_appcompat_action_button_paste_normal_light = 2131231196;

  public static final int miuix_appcompat_action_button_pause_dark = 2131231197;

  public static final int miuix_appcompat_action_button_pause_disable_dark = 2131231198;

  public static final int miuix_appcompat_action_button_pause_disable_light = 2131231199;

  public static final int miuix_appcompat_action_button_pause_light = 2131231200;

  public static final int miuix_appcompat_action_button_pause_normal_dark = 2131231201;

  public static final int miuix_appcompat_action_button_pause_normal_light = 2131231202;

  public static final int miuix_appcompat_action_button_refresh_dark = 2131231203;

  public static final int miuix_appcompat_action_button_refresh_disable_dark = 2131231204;

  public static final int miuix_appcompat_action_button_refresh_disable_light = 2131231205;

  public static final int miuix_appcompat_action_button_refresh_light = 2131231206;

  public static final int miuix_appcompat_action_button_refresh_normal_dark = 2131231207;

  public static final int miuix_appcompat_action_button_refresh_normal_light = 2131231208;

  /**
   * remove_blacklist is its own prefix, separate from blacklist. Its six values, 2131231209 to
   * 2131231214, sit far from blacklist's 2131231124 to 2131231129 because the names differ from
   * their first letter after action_button_.
   */
  public static final int miuix_appcompat_action_button_remove_blacklist_dark = 2131231209;

  public static final int miuix_appcompat_action_button_remove_blacklist_disable_dark = 2131231210;

  public static final int miuix_appcompat_action_button_remove_blacklist_disable_light = 2131231211;

  public static final int miuix_appcompat_action_button_remove_blacklist_light = 2131231212;

  public static final int miuix_appcompat_action_button_remove_blacklist_normal_dark = 2131231213;

  public static final int miuix_appcompat_action_button_remove_blacklist_normal_light = 2131231214;

  /**
   * remove_secret likewise sits far from add_secret: 2131231215 to 2131231220 against 2131231117
   * to 2131231122, with every set whose word falls between "add" and "remove" in the middle.
   */
  public static final int miuix_appcompat_action_button_remove_secret_dark = 2131231215;

  public static final int miuix_appcompat_action_button_remove_secret_disable_dark = 2131231216;

  public static final int miuix_appcompat_action_button_remove_secret_disable_light = 2131231217;

  public static final int miuix_appcompat_action_button_remove_secret_light = 2131231218;

  public static final int miuix_appcompat_action_button_remove_secret_normal_dark = 2131231219;

  public static final int miuix_appcompat_action_button_remove_secret_normal_light = 2131231220;

  /**
   * rename (2131231221 to 2131231226) and save (2131231227 to 2131231232) are back-to-back regular
   * sets, so save's first value is rename's first plus six.
   */
  public static final int miuix_appcompat_action_button_rename_dark = 2131231221;

  public static final int miuix_appcompat_action_button_rename_disable_dark = 2131231222;

  public static final int miuix_appcompat_action_button_rename_disable_light = 2131231223;

  public static final int miuix_appcompat_action_button_rename_light = 2131231224;

  public static final int miuix_appcompat_action_button_rename_normal_dark = 2131231225;

  public static final int miuix_appcompat_action_button_rename_normal_light = 2131231226;

  public static final int miuix_appcompat_action_button_save_dark = 2131231227;

  public static final int miuix_appcompat_action_button_save_disable_dark = 2131231228;

  public static final int miuix_appcompat_action_button_save_disable_light = 2131231229;

  public static final int miuix_appcompat_action_button_save_light = 2131231230;

  public static final int miuix_appcompat_action_button_save_normal_dark = 2131231231;

  public static final int miuix_appcompat_action_button_save_normal_light = 2131231232;

  /**
   * search, send and setting start at 2131231233, 2131231239 and 2131231245, each six after the
   * last. "search" precedes "send" because 'a' sorts before 'n' at the third letter.
   */
  public static final int miuix_appcompat_action_button_search_dark = 2131231233;

  public static final int miuix_appcompat_action_button_search_disable_dark = 2131231234;

  public static final int miuix_appcompat_action_button_search_disable_light = 2131231235;

  public static final int miuix_appcompat_action_button_search_light = 2131231236;

  public static final int miuix_appcompat_action_button_search_normal_dark = 2131231237;

  public static final int miuix_appcompat_action_button_search_normal_light = 2131231238;

  public static final int miuix_appcompat_action_button_send_dark = 2131231239;

  public static final int miuix_appcompat_action_button_send_disable_dark = 2131231240;

  public static final int miuix_appcompat_action_button_send_disable_light = 2131231241;

  public static final int miuix_appcompat_action_button_send_light = 2131231242;

  public static final int miuix_appcompat_action_button_send_normal_dark = 2131231243;

  public static final int miuix_appcompat_action_button_send_normal_light = 2131231244;

  public static final int miuix_appcompat_action_button_setting_dark = 2131231245;

  public static final int miuix_appcompat_action_button_setting_disable_dark = 2131231246;

  public static final int miuix_appcompat_action_button_setting_disable_light = 2131231247;

  public static final int miuix_appcompat_action_button_setting_light = 2131231248;

  public static final int miuix_appcompat_action_button_setting_normal_dark = 2131231249;

  public static final int miuix_appcompat_action_button_setting_normal_light = 2131231250;

  public static final int miuix_appcompat_action_button_share_dark = 2131231251;

  public static final int miuix_appcompat_action_button_share_disable_dark = 2131231252;

  public static final int miuix_appcompat_action_button_share_disable_light = 2131231253;

  public static final int miuix_appcompat_action_button_share_light = 2131231254;

  public static final int miuix_appcompat_action_button_share_normal_dark = 2131231255;

  public static final int miuix_appcompat_action_button_share_normal_light = 2131231256;

  /**
   * start and stick start at 2131231257 and 2131231263. "start" precedes "stick" because 'a' sorts
   * before 'i' after the shared "st".
   */
  public static final int miuix_appcompat_action_button_start_dark = 2131231257;

  public static final int miuix_appcompat_action_button_start_disable_dark = 2131231258;

  public static final int miuix_appcompat_action_button_start_disable_light = 2131231259;

  public static final int miuix_appcompat_action_button_start_light = 2131231260;

  public static final int miuix_appcompat_action_button_start_normal_dark = 2131231261;

  public static final int miuix_appcompat_action_button_start_normal_light = 2131231262;

  public static final int miuix_appcompat_action_button_stick_dark = 2131231263;

  public static final int miuix_appcompat_action_button_stick_disable_dark = 2131231264;

  public static final int miuix_appcompat_action_button_stick_disable_light = 2131231265;

  public static final int miuix_appcompat_action_button_stick_light = 2131231266;

  public static final int miuix_appcompat_action_button_stick_normal_dark = 2131231267;

  public static final int miuix_appcompat_action_button_stick_normal_light = 2131231268;

  /**
   * unfavorite's set, 2131231269 to 2131231274, lies far from favorite's 2131231166 to 2131231171,
   * because names are compared from their first letter after action_button_.
   */
  public static final int miuix_appcompat_action_button_unfavorite_dark = 2131231269;

  public static final int miuix_appcompat_action_button_unfavorite_disable_dark = 2131231270;

  public static final int miuix_appcompat_action_button_unfavorite_disable_light = 2131231271;

  public static final int miuix_appcompat_action_button_unfavorite_light = 2131231272;

  public static final int miuix_appcompat_action_button_unfavorite_normal_dark = 2131231273;

  public static final int miuix_appcompat_action_button_unfavorite_normal_light = 2131231274;

  public static final int miuix_appcompat_action_button_unstick_dark = 2131231275;

  public static final int miuix_appcompat_action_button_unstick_disable_dark = 2131231276;

  public static final int miuix_appcompat_action_button_unstick_disable_light = 2131231277;

  public static final int miuix_appcompat_action_button_unstick_light = 2131231278;

  public static final int miuix_appcompat_action_button_unstick_normal_dark = 2131231279;

  public static final int miuix_appcompat_action_button_unstick_normal_light = 2131231280;

  /**
   * update's set ends the action_button_ names at 2131231286. From add_secret at 2131231117
   * through here there are 170 consecutive values.
   */
  public static final int miuix_appcompat_action_button_update_dark = 2131231281;

  public static final int miuix_appcompat_action_button_update_disable_dark = 2131231282;

  public static final int miuix_appcompat_action_button_update_disable_light = 2131231283;

  public static final int miuix_appcompat_action_button_update_light = 2131231284;

  public static final int miuix_appcompat_action_button_update_normal_dark = 2131231285;

  public static final int miuix_appcompat_action_button_update_normal_light = 2131231286;

  /**
   * The four action_mode_bg_ names hold 2131231287 to 2131231290, plain pair first, then the
   * navigation pair, ordered like the action bar's bg names.
   */
  public static final int miuix_appcompat_action_mode_bg_dark = 2131231287;

  public static final int miuix_appcompat_action_mode_bg_light = 2131231288;

  public static final int miuix_appcompat_action_mode_bg_navigation_dark = 2131231289;

  public static final int miuix_appcompat_action_mode_bg_navigation_light = 2131231290;

  /**
   * Below the plain button_bg pair (2131231291, 2131231292), the _single_ states form _dark/_light
   * pairs two apart: disable at 2131231293, normal at 2131231295, pressed at 2131231297, selected
   * at 2131231299 and selected_pressed at 2131231301.
   */
  public static final int miuix_appcompat_action_mode_button_bg_dark = 2131231291;

  public static final int miuix_appcompat_action_mode_button_bg_light = 2131231292;

  public static final int miuix_appcompat_action_mode_button_bg_single_disable_dark = 2131231293;

  public static final int miuix_appcompat_action_mode_button_bg_single_disable_light = 2131231294;

  public static final int miuix_appcompat_action_mode_button_bg_single_normal_dark = 2131231295;

  public static final int miuix_appcompat_action_mode_button_bg_single_normal_light = 2131231296;

  public static final int miuix_appcompat_action_mode_button_bg_single_pressed_dark = 2131231297;

  public static final int miuix_appcompat_action_mode_button_bg_single_pressed_light = 2131231298;

  public static final int miuix_appcompat_action_mode_button_bg_single_selected_dark = 2131231299;

  public static final int miuix_appcompat_action_mode_button_bg_single_selected_light = 2131231300;

  public static final int miuix_appcompat_action_mode_button_bg_single_selected_pressed_dark = 2131231301;

  public static final int miuix_appcompat_action_mode_button_bg_single_selected_pressed_light = 2131231302;

  /**
   * The more set has eight members: the usual six plus _selected_dark and _selected_light at
   * 2131231309 and 2131231310. So the next set, immersion_close, starts at 2131231311, eight
   * rather than six after more_dark's 2131231303.
   */
  public static final int miuix_appcompat_action_mode_button_more_dark = 2131231303;

  public static final int miuix_appcompat_action_mode_button_more_disable_dark = 2131231304;

  public static final int miuix_appcompat_action_mode_button_more_disable_light = 2131231305;

  public static final int miuix_appcompat_action_mode_button_more_light = 2131231306;

  public static final int miuix_appcompat_action_mode_button_more_normal_dark = 2131231307;

  public static final int miuix_appcompat_action_mode_button_more_normal_light = 2131231308;

  public static final int miuix_appcompat_action_mode_button_more_selected_dark = 2131231309;

  public static final int miuix_appcompat_action_mode_button_more_selected_light = 2131231310;

  /**
   * The three immersion_ sets (close, done, more) are regular sixes starting at 2131231311,
   * 2131231317 and 2131231323. A member's value is its set's start plus its position in the
   * six-suffix order.
   */
  public static final int miuix_appcompat_action_mode_immersion_close_dark = 2131231311;

  public static final int miuix_appcompat_action_mode_immersion_close_disable_dark = 2131231312;

  public static final int miuix_appcompat_action_mode_immersion_close_disable_light = 2131231313;

  public static final int miuix_appcompat_action_mode_immersion_close_light = 2131231314;

  public static final int miuix_appcompat_action_mode_immersion_close_normal_dark = 2131231315;

  public static final int miuix_appcompat_action_mode_immersion_close_normal_light = 2131231316;

  public static final int miuix_appcompat_action_mode_immersion_done_dark = 2131231317;

  public static final int miuix_appcompat_action_mode_immersion_done_disable_dark = 2131231318;

  public static final int miuix_appcompat_action_mode_immersion_done_disable_light = 2131231319;

  public static final int miuix_appcompat_action_mode_immersion_done_light = 2131231320;

  public static final int miuix_appcompat_action_mode_immersion_done_normal_dark = 2131231321;

  public static final int miuix_appcompat_action_mode_immersion_done_normal_light = 2131231322;

  public static final int miuix_appcompat_action_mode_immersion_more_dark = 2131231323;

  public static final int miuix_appcompat_action_mode_immersion_more_disable_dark = 2131231324;

  public static final int miuix_appcompat_action_mode_immersion_more_disable_light = 2131231325;

  public static final int miuix_appcompat_action_mode_immersion_more_light = 2131231326;

  public static final int miuix_appcompat_action_mode_immersion_more_normal_dark = 2131231327;

  public static final int miuix_appcompat_action_mode_immersion_more_normal_light = 2131231328;

  public static final int miuix_appcompat_action_mode_split_bg_navigation_dark = 2131231329;

  public static final int miuix_appcompat_action_mode_split_bg_navigation_light = 2131231330;

  /**
   * title_button_bg has eight members from 2131231331 to 2131231338: the six-suffix layout plus
   * _pressed_dark and _pressed_light, which sort last because 'p' follows 'n'.
   */
  public static final int miuix_appcompat_action_mode_title_button_bg_dark = 2131231331;

  public static final int miuix_appcompat_action_mode_title_button_bg_disable_dark = 2131231332;

  public static final int miuix_appcompat_action_mode_title_button_bg_disable_light = 2131231333;

  public static final int miuix_appcompat_action_mode_title_button_bg_light = 2131231334;

  public static final int miuix_appcompat_action_mode_title_button_bg_normal_dark = 2131231335;

  public static final int miuix_appcompat_action_mode_title_button_bg_normal_light = 2131231336;

  public static final int miuix_appcompat_action_mode_title_button_bg_pressed_dark = 2131231337;

  public static final int miuix_appcompat_action_mode_title_button_bg_pressed_light = 2131231338;

  /**
   * The title button sets cancel, confirm, delete, deselect_all and select_all are regular sixes
   * starting at 2131231339, 2131231345, 2131231351, 2131231357 and 2131231363. delete precedes
   * deselect_all because 'l' sorts before 's'.
   */
  public static final int miuix_appcompat_action_mode_title_button_cancel_dark = 2131231339;

  public static final int miuix_appcompat_action_mode_title_button_cancel_disable_dark = 2131231340;

  public static final int miuix_appcompat_action_mode_title_button_cancel_disable_light = 2131231341;

  public static final int miuix_appcompat_action_mode_title_button_cancel_light = 2131231342;

  public static final int miuix_appcompat_action_mode_title_button_cancel_normal_dark = 2131231343;

  public static final int miuix_appcompat_action_mode_title_button_cancel_normal_light = 2131231344;

  public static final int miuix_appcompat_action_mode_title_button_confirm_dark = 2131231345;

  public static final int miuix_appcompat_action_mode_title_button_confirm_disable_dark = 2131231346;

  public static final int miuix_appcompat_action_mode_title_button_confirm_disable_light = 2131231347;

  public static final int miuix_appcompat_action_mode_title_button_confirm_light = 2131231348;

  public static final int miuix_appcompat_action_mode_title_button_confirm_normal_dark = 2131231349;

  public static final int miuix_appcompat_action_mode_title_button_confirm_normal_light = 2131231350;

  public static final int miuix_appcompat_action_mode_title_button_delete_dark = 2131231351;

  public static final int miuix_appcompat_action_mode_title_button_delete_disable_dark = 2131231352;

  public static final int miuix_appcompat_action_mode_title_button_delete_disable_light = 2131231353;

  public static final int miuix_appcompat_action_mode_title_button_delete_light = 2131231354;

  public static final int miuix_appcompat_action_mode_title_button_delete_normal_dark = 2131231355;

  public static final int miuix_appcompat_action_mode_title_button_delete_normal_light = 2131231356;

  public static final int miuix_appcompat_action_mode_title_button_deselect_all_dark = 2131231357;

  public static final int miuix_appcompat_action_mode_title_button_deselect_all_disable_dark = 2131231358;

  public static final int miuix_appcompat_action_mode_title_button_deselect_all_disable_light = 2131231359;

  public static final int miuix_appcompat_action_mode_title_button_deselect_all_light = 2131231360;

  public static final int miuix_appcompat_action_mode_title_button_deselect_all_normal_dark = 2131231361;

  public static final int miuix_appcompat_action_mode_title_button_deselect_all_normal_light = 2131231362;

  public static final int miuix_appcompat_action_mode_title_button_select_all_dark = 2131231363;

  public static final int miuix_appcompat_action_mode_title_button_select_all_disable_dark = 2131231364;

  public static final int miuix_appcompat_action_mode_title_button_select_all_disable_light = 2131231365;

  public static final int miuix_appcompat_action_mode_title_button_select_all_light = 2131231366;

  public static final int miuix_appcompat_action_mode_title_button_select_all_normal_dark = 2131231367;

  public static final int miuix_appcompat_action_mode_title_button_select_all_normal_light = 2131231368;

  /**
   * title_default_button_bg repeats the eight-member layout of title_button_bg, at 2131231369 to
   * 2131231376. Its _pressed_ pair is at 2131231375 and 2131231376.
   */
  public static final int miuix_appcompat_action_mode_title_default_button_bg_dark = 2131231369;

  public static final int miuix_appcompat_action_mode_title_default_button_bg_disable_dark = 2131231370;

  public static final int miuix_appcompat_action_mode_title_default_button_bg_disable_light = 2131231371;

  public static final int miuix_appcompat_action_mode_title_default_button_bg_light = 2131231372;

  public static final int miuix_appcompat_action_mode_title_default_button_bg_normal_dark = 2131231373;

  public static final int miuix_appcompat_action_mode_title_default_button_bg_normal_light = 2131231374;

  public static final int miuix_appcompat_action_mode_title_default_button_bg_pressed_dark = 2131231375;

  public static final int miuix_appcompat_action_mode_title_default_button_bg_pressed_light = 2131231376;

  /**
   * action_tab_badge (2131231377) stands alone. The alphabet_indexer_ names follow at 2131231378
   * to 2131231381: bg has a plain form and a _dark form but no _light form, while overlay has
   * both.
   */
  public static final int miuix_appcompat_action_tab_badge = 2131231377;

  public static final int miuix_appcompat_alphabet_indexer_bg = 2131231378;

  public static final int miuix_appcompat_alphabet_indexer_bg_dark = 2131231379;

  public static final int miuix_appcompat_alphabet_indexer_overlay_dark = 2131231380;

  public static final int miuix_appcompat_alphabet_indexer_overlay_light = 2131231381;

  public static final int miuix_appcompat_arrow_filter_sort_tab_view_dark = 2131231382;

  public static final int miuix_appcompat_arrow_filter_sort_tab_view_light = 2131231383;

  /**
   * arrow_popup_ has nine _dark/_light pairs from 2131231384 to 2131231401: bg, the three bottom_
   * positions, left, right, and the three top_ positions. Text order puts left and right between
   * bottom_ and top_, so the values do not follow any spatial order.
   */
  public static final int miuix_appcompat_arrow_popup_bg_dark = 2131231384;

  public static final int miuix_appcompat_arrow_popup_bg_light = 2131231385;

  public static final int miuix_appcompat_arrow_popup_bottom_left_dark = 2131231386;

  public static final int miuix_appcompat_arrow_popup_bottom_left_light = 2131231387;

  public static final int miuix_appcompat_arrow_popup_bottom_middle_dark = 2131231388;

  public static final int miuix_appcompat_arrow_popup_bottom_middle_light = 2131231389;

  public static final int miuix_appcompat_arrow_popup_bottom_right_dark = 2131231390;

  public static final int miuix_appcompat_arrow_popup_bottom_right_light = 2131231391;

  public static final int miuix_appcompat_arrow_popup_left_dark = 2131231392;

  public static final int miuix_appcompat_arrow_popup_left_light = 2131231393;

  public static final int miuix_appcompat_arrow_popup_right_dark = 2131231394;

  public static final int miuix_appcompat_arrow_popup_right_light = 2131231395;

  public static final int miuix_appcompat_arrow_popup_top_left_dark = 2131231396;

  public static final int miuix_appcompat_arrow_popup_top_left_light = 2131231397;

  public static final int miuix_appcompat_arrow_popup_top_middle_dark = 2131231398;

  public static final int miuix_appcompat_arrow_popup_top_middle_light = 2131231399;

  public static final int miuix_appcompat_arrow_popup_top_right_dark = 2131231400;

  public static final int miuix_appcompat_arrow_popup_top_right_light = 2131231401;

  /**
   * arrow_up_down is 2131231403, two above arrow_popup_top_right_light's 2131231401. 2131231402 is
   * the only number inside the miuix_appcompat_ run that no field here holds, so values after this
   * point are one higher than a plain count from 2131231097 would give.
   */
  public static final int miuix_appcompat_arrow_up_down = 2131231403;

  public static final int miuix_appcompat_arrow_up_down_integrated = 2131231404;

  public static final int miuix_appcompat_auto_complete_text_input_background = 2131231405;

  public static final int miuix_appcompat_auto_complete_text_popup_background = 2131231406;

  /**
   * The seven btn_bg_dialog_ names hold 2131231407 to 2131231413. foreground sits between dark and
   * light because 'f' falls between 'd' and 'l'. The selector_ forms come next, with the
   * selector_primary_ pair after the plain selector pair.
   */
  public static final int miuix_appcompat_btn_bg_dialog_dark = 2131231407;

  public static final int miuix_appcompat_btn_bg_dialog_foreground = 2131231408;

  public static final int miuix_appcompat_btn_bg_dialog_light = 2131231409;

  public static final int miuix_appcompat_btn_bg_dialog_selector_dark = 2131231410;

  public static final int miuix_appcompat_btn_bg_dialog_selector_light = 2131231411;

  public static final int miuix_appcompat_btn_bg_dialog_selector_primary_dark = 2131231412;

  public static final int miuix_appcompat_btn_bg_dialog_selector_primary_light = 2131231413;

  /**
   * primary (2131231414, 2131231415) and rect (2131231416 to 2131231421) follow. rect has plain,
   * _normal_ and _pressed_ pairs in that order, each two apart.
   */
  public static final int miuix_appcompat_btn_bg_primary_dark = 2131231414;

  public static final int miuix_appcompat_btn_bg_primary_light = 2131231415;

  public static final int miuix_appcompat_btn_bg_rect_dark = 2131231416;

  public static final int miuix_appcompat_btn_bg_rect_light = 2131231417;

  public static final int miuix_appcompat_btn_bg_rect_normal_dark = 2131231418;

  public static final int miuix_appcompat_btn_bg_rect_normal_light = 2131231419;

  public static final int miuix_appcompat_btn_bg_rect_pressed_dark = 2131231420;

  public static final int miuix_appcompat_btn_bg_rect_pressed_light = 2131231421;

  /**
   * warn has a plain pair at 2131231422 and 2131231423, then _single_disable_, _single_normal_ and
   * _single_pressed_ pairs at 2131231424, 2131231426 and 2131231428.
   */
  public static final int miuix_appcompat_btn_bg_warn_dark = 2131231422;

  public static final int miuix_appcompat_btn_bg_warn_light = 2131231423;

  public static final int miuix_appcompat_btn_bg_warn_single_disable_dark = 2131231424;

  public static final int miuix_appcompat_btn_bg_warn_single_disable_light = 2131231425;

  public static final int miuix_appcompat_btn_bg_warn_single_normal_dark = 2131231426;

  public static final int miuix_appcompat_btn_bg_warn_single_normal_light = 2131231427;

  public static final int miuix_appcompat_btn_bg_warn_single_pressed_dark = 2131231428;

  public static final int miuix_appcompat_btn_bg_warn_single_pressed_light = 2131231429;

  /**
   * The 26 btn_checkbox_ names hold 2131231430 to 2131231455. checkbox_dark (2131231430) and
   * checkbox_light (2131231443) are 13 apart, because every checkbox_dialog_ and checkbox_expand_
   * name sorts between "dark" and "light".
   */
  public static final int miuix_appcompat_btn_checkbox_dark = 2131231430;

  public static final int miuix_appcompat_btn_checkbox_dialog_dark = 2131231431;

  public static final int miuix_appcompat_btn_checkbox_dialog_light = 2131231432;

  public static final int miuix_appcompat_btn_checkbox_dialog_off_disabled_dark = 2131231433;

  public static final int miuix_appcompat_btn_checkbox_dialog_off_disabled_light = 2131231434;

  public static final int miuix_appcompat_btn_checkbox_dialog_off_normal_dark = 2131231435;

  public static final int miuix_appcompat_btn_checkbox_dialog_off_normal_light = 2131231436;

  public static final int miuix_appcompat_btn_checkbox_dialog_on_disabled_dark = 2131231437;

  public static final int miuix_appcompat_btn_checkbox_dialog_on_disabled_light = 2131231438;

  public static final int miuix_appcompat_btn_checkbox_dialog_on_normal_dark = 2131231439;

  public static final int miuix_appcompat_btn_checkbox_dialog_on_normal_light = 2131231440;

  public static final int miuix_appcompat_btn_checkbox_expand_dark = 2131231441;

  public static final int miuix_appcompat_btn_checkbox_expand_light = 2131231442;

  public static final int miuix_appcompat_btn_checkbox_light = 2131231443;

  public static final int miuix_appcompat_btn_checkbox_off_disabled_dark = 2131231444;

  public static final int miuix_appcompat_btn_checkbox_off_disabled_light = 2131231445;

  public static final int miuix_appcompat_btn_checkbox_off_normal_dark = 2131231446;

  public static final int miuix_appcompat_btn_checkbox_off_normal_light = 2131231447;

  /**
   * The transition names off_to_on and on_to_off (2131231448/2131231449 and 2131231454/2131231455)
   * sort after the _normal_ pairs of their state, because "to" follows "normal".
   */
  public static final int miuix_appcompat_btn_checkbox_off_to_on_dark = 2131231448;

  public static final int miuix_appcompat_btn_checkbox_off_to_on_light = 2131231449;

  public static final int miuix_appcompat_btn_checkbox_on_disabled_dark = 2131231450;

  public static final int miuix_appcompat_btn_checkbox_on_disabled_light = 2131231451;

  public static final int miuix_appcompat_btn_checkbox_on_normal_dark = 2131231452;

  public static final int miuix_appcompat_btn_checkbox_on_normal_light = 2131231453;

  public static final int miuix_appcompat_btn_checkbox_on_to_off_dark = 2131231454;

  public static final int miuix_appcompat_btn_checkbox_on_to_off_light = 2131231455;

  /**
   * inline_delete is a six without _disable_ forms: plain, _normal_ and _pressed_ pairs at
   * 2131231456 to 2131231461. So its layout differs from the action_button sets even though it
   * also has six members.
   */
  public static final int miuix_appcompat_btn_inline_delete_dark = 2131231456;

  public static final int miuix_appcompat_btn_inline_delete_light = 2131231457;

  public static final int miuix_appcompat_btn_inline_delete_normal_dark = 2131231458;

  public static final int miuix_appcompat_btn_inline_delete_normal_light = 2131231459;

  public static final int miuix_appcompat_btn_inline_delete_pressed_dark = 2131231460;

  public static final int miuix_appcompat_btn_inline_delete_pressed_light = 2131231461;

  /**
   * inline_detail, inline_expand and inline_shrink each have eight members (plain, _disable_,
   * _normal_ and _pressed_ pairs). They start at 2131231462, 2131231470 and 2131231478, eight
   * apart.
   */
  public static final int miuix_appcompat_btn_inline_detail_dark = 2131231462;

  public static final int miuix_appcompat_btn_inline_detail_disable_dark = 2131231463;

  public static final int miuix_appcompat_btn_inline_detail_disable_light = 2131231464;

  public static final int miuix_appcompat_btn_inline_detail_light = 2131231465;

  public static final int miuix_appcompat_btn_inline_detail_normal_dark = 2131231466;

  public static final int miuix_appcompat_btn_inline_detail_normal_light = 2131231467;

  public static final int miuix_appcompat_btn_inline_detail_pressed_dark = 2131231468;

  public static final int miuix_appcompat_btn_inline_detail_pressed_light = 2131231469;

  public static final int miuix_appcompat_btn_inline_expand_dark = 2131231470;

  public static final int miuix_appcompat_btn_inline_expand_disable_dark = 2131231471;

  public static final int miuix_appcompat_btn_inline_expand_disable_light = 2131231472;

  public static final int miuix_appcompat_btn_inline_expand_light = 2131231473;

  public static final int miuix_appcompat_btn_inline_expand_normal_dark = 2131231474;

  public static final int miuix_appcompat_btn_inline_expand_normal_light = 2131231475;

  public static final int miuix_appcompat_btn_inline_expand_pressed_dark = 2131231476;

  public static final int miuix_appcompat_btn_inline_expand_pressed_light = 2131231477;

  public static final int miuix_appcompat_btn_inline_shrink_dark = 2131231478;

  public static final int miuix_appcompat_btn_inline_shrink_disable_dark = 2131231479;

  public static final int miuix_appcompat_btn_inline_shrink_disable_light = 2131231480;

  public static final int miuix_appcompat_btn_inline_shrink_light = 2131231481;

  public static final int miuix_appcompat_btn_inline_shrink_normal_dark = 2131231482;

  public static final int miuix_appcompat_btn_inline_shrink_normal_light = 2131231483;

  public static final int miuix_appcompat_btn_inline_shrink_pressed_dark = 2131231484;

  public static final int miuix_appcompat_btn_inline_shrink_pressed_light = 2131231485;

  /**
   * btn_radio_arrow, _off and _on take 2131231486 to 2131231488. The plain radio pair then sits at
   * 2131231489 and 2131231490, because "arrow" sorts before "dark".
   */
  public static final int miuix_appcompat_btn_radio_arrow = 2131231486;

  public static final int miuix_appcompat_btn_radio_arrow_off = 2131231487;

  public static final int miuix_appcompat_btn_radio_arrow_on = 2131231488;

  public static final int miuix_appcompat_btn_radio_dark = 2131231489;

  public static final int miuix_appcompat_btn_radio_light = 2131231490;

  public static final int miuix_appcompat_btn_radio_off_disabled_dark = 2131231491;

  public static final int miuix_appcompat_btn_radio_off_disabled_light = 2131231492;

  public static final int miuix_appcompat_btn_radio_off_normal_dark = 2131231493;

  public static final int miuix_appcompat_btn_radio_off_normal_light = 2131231494;

  public static final int miuix_appcompat_btn_radio_off_to_on_dark = 2131231495;

  public static final int miuix_appcompat_btn_radio_off_to_on_light = 2131231496;

  /**
   * on_dark (2131231497) and on_light (2131231500) are three apart because on_disabled_dark and
   * on_disabled_light sort between them. off_ has no plain _dark/_light pair, so the off_ and on_
   * groups hold six and eight names.
   */
  public static final int miuix_appcompat_btn_radio_on_dark = 2131231497;

  public static final int miuix_appcompat_btn_radio_on_disabled_dark = 2131231498;

  public static final int miuix_appcompat_btn_radio_on_disabled_light = 2131231499;

  public static final int miuix_appcompat_btn_radio_on_light = 2131231500;

  public static final int miuix_appcompat_btn_radio_on_normal_dark = 2131231501;

  public static final int miuix_appcompat_btn_radio_on_normal_light = 2131231502;

  public static final int miuix_appcompat_btn_radio_on_to_off_dark = 2131231503;

  public static final int miuix_appcompat_btn_radio_on_to_off_light = 2131231504;

  /**
   * context_menu_separate_item_bg, dialog_bg, dialog_round_bg, dialog_title_bg and divider_line
   * each form a _dark/_light pair, filling 2131231505 to 2131231514 two at a time.
   */
  public static final int miuix_appcompat_context_menu_separate_item_bg_dark = 2131231505;

  public static final int miuix_appcompat_context_menu_separate_item_bg_light = 2131231506;

  public static final int miuix_appcompat_dialog_bg_dark = 2131231507;

  public static final int miuix_appcompat_dialog_bg_light = 2131231508;

  public static final int miuix_appcompat_dialog_round_bg_dark = 2131231509;

  public static final int miuix_appcompat_dialog_round_bg_light = 2131231510;

  public static final int miuix_appcompat_dialog_title_bg_dark = 2131231511;

  public static final int miuix_appcompat_dialog_title_bg_light = 2131231512;

  public static final int miuix_appcompat_divider_line_dark = 2131231513;

  public static final int miuix_appcompat_divider_line_light = 2131231514;

  /**
   * dropdown_indicator_down is 2131231515, and its _n and _p forms follow at 2131231516 and
   * 2131231517, because a name sorts directly ahead of its own extensions.
   */
  public static final int miuix_appcompat_dropdown_indicator_down = 2131231515;

  public static final int miuix_appcompat_dropdown_indicator_down_n = 2131231516;

  public static final int miuix_appcompat_dropdown_indicator_down_p = 2131231517;

  public static final int miuix_appcompat_dropdown_listview_bg_dark = 2131231518;

  public static final int miuix_appcompat_dropdown_listview_bg_light = 2131231519;

  /**
   * edit_text_bg_dark (2131231520) and edit_text_bg_light (2131231523) straddle the bg_dialog_
   * pair. The clear_btn_ names follow, with the _on_ pair after the plain pair.
   */
  public static final int miuix_appcompat_edit_text_bg_dark = 2131231520;

  public static final int miuix_appcompat_edit_text_bg_dialog_dark = 2131231521;

  public static final int miuix_appcompat_edit_text_bg_dialog_light = 2131231522;

  public static final int miuix_appcompat_edit_text_bg_light = 2131231523;

  public static final int miuix_appcompat_edit_text_clear_btn_dark = 2131231524;

  public static final int miuix_appcompat_edit_text_clear_btn_light = 2131231525;

  public static final int miuix_appcompat_edit_text_clear_btn_on_dark = 2131231526;

  public static final int miuix_appcompat_edit_text_clear_btn_on_light = 2131231527;

  /**
   * The edit_text_search_ names fill 2131231528 to 2131231537. bg sorts first, then clear_btn,
   * then the plain dark and light, then normal, since 'b' < 'c' < 'd' < 'l' < 'n'.
   */
  public static final int miuix_appcompat_edit_text_search_bg_dark = 2131231528;

  public static final int miuix_appcompat_edit_text_search_bg_light = 2131231529;

  public static final int miuix_appcompat_edit_text_search_clear_btn_dark = 2131231530;

  public static final int miuix_appcompat_edit_text_search_clear_btn_light = 2131231531;

  public static final int miuix_appcompat_edit_text_search_clear_btn_on_dark = 2131231532;

  public static final int miuix_appcompat_edit_text_search_clear_btn_on_light = 2131231533;

  public static final int miuix_appcompat_edit_text_search_dark = 2131231534;

  public static final int miuix_appcompat_edit_text_search_light = 2131231535;

  public static final int miuix_appcompat_edit_text_search_normal_dark = 2131231536;

  public static final int miuix_appcompat_edit_text_search_normal_light = 2131231537;

  /**
   * The expander_close_ and expander_open_ sets each have plain, _normal_ and _pressed_ pairs,
   * starting at 2131231538 and 2131231544.
   */
  public static final int miuix_appcompat_expander_close_dark = 2131231538;

  public static final int miuix_appcompat_expander_close_light = 2131231539;

  public static final int miuix_appcompat_expander_close_normal_dark = 2131231540;

  public static final int miuix_appcompat_expander_close_normal_light = 2131231541;

  public static final int miuix_appcompat_expander_close_pressed_dark = 2131231542;

  public static final int miuix_appcompat_expander_close_pressed_light = 2131231543;

  public static final int miuix_appcompat_expander_open_dark = 2131231544;

  public static final int miuix_appcompat_expander_open_light = 2131231545;

  public static final int miuix_appcompat_expander_open_normal_dark = 2131231546;

  public static final int miuix_appcompat_expander_open_normal_light = 2131231547;

  public static final int miuix_appcompat_expander_open_pressed_dark = 2131231548;

  public static final int miuix_appcompat_expander_open_pressed_light = 2131231549;

  /**
   * fab_empty_holder (2131231550) is a single name. The filter_sort_ names take 2131231551 to
   * 2131231556; filter_sort_tab_view_bg_normal (2131231554) has no _dark or _light form.
   */
  public static final int miuix_appcompat_fab_empty_holder = 2131231550;

  public static final int miuix_appcompat_filter_sort_hover_bg = 2131231551;

  public static final int miuix_appcompat_filter_sort_tab_view_bg_dark = 2131231552;

  public static final int miuix_appcompat_filter_sort_tab_view_bg_light = 2131231553;

  public static final int miuix_appcompat_filter_sort_tab_view_bg_normal = 2131231554;

  public static final int miuix_appcompat_filter_sort_view_bg_dark = 2131231555;

  public static final int miuix_appcompat_filter_sort_view_bg_light = 2131231556;

  /**
   * The floating_ names fill 2131231557 to 2131231566. action_bar_split_bg_dark and _light again
   * straddle their _expanded_ pair, as in the non-floating action bar names.
   */
  public static final int miuix_appcompat_floating_action_bar_split_bg_dark = 2131231557;

  public static final int miuix_appcompat_floating_action_bar_split_bg_expanded_dark = 2131231558;

  public static final int miuix_appcompat_floating_action_bar_split_bg_expanded_light = 2131231559;

  public static final int miuix_appcompat_floating_action_bar_split_bg_light = 2131231560;

  public static final int miuix_appcompat_floating_action_mode_bg_dark = 2131231561;

  public static final int miuix_appcompat_floating_action_mode_bg_light = 2131231562;

  public static final int miuix_appcompat_floating_list_menu_bg_dark = 2131231563;

  public static final int miuix_appcompat_floating_list_menu_bg_light = 2131231564;

  public static final int miuix_appcompat_floating_window_bg_dark = 2131231565;

  public static final int miuix_appcompat_floating_window_bg_light = 2131231566;

  /**
   * The plain edit-text search icon (2131231567) precedes its _dark form (2131231568).
   * dark_with_padding (2131231569) precedes with_padding (2131231570) because 'd' sorts before
   * 'w'.
   */
  public static final int miuix_appcompat_ic_edit_text_search = 2131231567;

  public static final int miuix_appcompat_ic_edit_text_search_dark = 2131231568;

  public static final int miuix_appcompat_ic_edit_text_search_dark_with_padding = 2131231569;

  public static final int miuix_appcompat_ic_edit_text_search_with_padding = 2131231570;

  /**
   * ic_invisible_ (2131231571, 2131231572) and ic_visible_ (2131231578, 2131231579) are not
   * adjacent: the three ic_message_view_close_ names and the ic_visibility_selector_ pair sort
   * between them.
   */
  public static final int miuix_appcompat_ic_invisible_dark = 2131231571;

  public static final int miuix_appcompat_ic_invisible_light = 2131231572;

  public static final int miuix_appcompat_ic_message_view_close_error_light = 2131231573;

  public static final int miuix_appcompat_ic_message_view_close_guide_light = 2131231574;

  public static final int miuix_appcompat_ic_message_view_close_warning_light = 2131231575;

  public static final int miuix_appcompat_ic_visibility_selector_dark = 2131231576;

  public static final int miuix_appcompat_ic_visibility_selector_light = 2131231577;

  public static final int miuix_appcompat_ic_visible_dark = 2131231578;

  public static final int miuix_appcompat_ic_visible_light = 2131231579;

  /**
   * icon_favorite is a six of plain, _normal_ and _pressed_ pairs (2131231580 to 2131231585).
   * icon_info, icon_search and icon_settings instead use the _disable_/_normal_ layout, starting
   * at 2131231586, 2131231595 and 2131231601.
   */
  public static final int miuix_appcompat_icon_favorite_dark = 2131231580;

  public static final int miuix_appcompat_icon_favorite_light = 2131231581;

  public static final int miuix_appcompat_icon_favorite_normal_dark = 2131231582;

  public static final int miuix_appcompat_icon_favorite_normal_light = 2131231583;

  public static final int miuix_appcompat_icon_favorite_pressed_dark = 2131231584;

  public static final int miuix_appcompat_icon_favorite_pressed_light = 2131231585;

  public static final int miuix_appcompat_icon_info_dark = 2131231586;

  public static final int miuix_appcompat_icon_info_disable_dark = 2131231587;

  public static final int miuix_appcompat_icon_info_disable_light = 2131231588;

  public static final int miuix_appcompat_icon_info_light = 2131231589;

  public static final int miuix_appcompat_icon_info_normal_dark = 2131231590;

  public static final int miuix_appcompat_icon_info_normal_light = 2131231591;

  /**
   * icon_personal has only _light names, three of them at 2131231592 to 2131231594. So
   * icon_search's set starts three, not six, after icon_info's last value of 2131231591.
   */
  public static final int miuix_appcompat_icon_personal_disable_light = 2131231592;

  public static final int miuix_appcompat_icon_personal_light = 2131231593;

  public static final int miuix_appcompat_icon_personal_normal_light = 2131231594;

  public static final int miuix_appcompat_icon_search_dark = 2131231595;

  public static final int miuix_appcompat_icon_search_disable_dark = 2131231596;

  public static final int miuix_appcompat_icon_search_disable_light = 2131231597;

  public static final int miuix_appcompat_icon_search_light = 2131231598;

  public static final int miuix_appcompat_icon_search_normal_dark = 2131231599;

  public static final int miuix_appcompat_icon_search_normal_light = 2131231600;

  public static final int miuix_appcompat_icon_settings_dark = 2131231601;

  public static final int miuix_appcompat_icon_settings_disable_dark = 2131231602;

  public static final int miuix_appcompat_icon_settings_disable_light = 2131231603;

  public static final int miuix_appcompat_icon_settings_light = 2131231604;

  public static final int miuix_appcompat_icon_settings_normal_dark = 2131231605;

  public static final int miuix_appcompat_icon_settings_normal_light = 2131231606;

  /**
   * immersion_item_bg has plain, first, last, middle and single pairs. The plain _dark
   * (2131231607) and _light (2131231612) are five apart because the first_ and last_ pairs sort
   * before "light". immersion_window_bg follows at 2131231617 and 2131231618.
   */
  public static final int miuix_appcompat_immersion_item_bg_dark = 2131231607;

  public static final int miuix_appcompat_immersion_item_bg_first_dark = 2131231608;

  public static final int miuix_appcompat_immersion_item_bg_first_light = 2131231609;

  public static final int miuix_appcompat_immersion_item_bg_last_dark = 2131231610;

  public static final int miuix_appcompat_immersion_item_bg_last_light = 2131231611;

  public static final int miuix_appcompat_immersion_item_bg_light = 2131231612;

  public static final int miuix_appcompat_immersion_item_bg_middle_dark = 2131231613;

  public static final int miuix_appcompat_immersion_item_bg_middle_light = 2131231614;

  public static final int miuix_appcompat_immersion_item_bg_single_dark = 2131231615;

  public static final int miuix_appcompat_immersion_item_bg_single_light = 2131231616;

  public static final int miuix_appcompat_immersion_window_bg_dark = 2131231617;

  public static final int miuix_appcompat_immersion_window_bg_light = 2131231618;

  /**
   * list_item_bg_dark (2131231619) and list_item_bg_light (2131231632) are 13 apart, because the
   * dialog_ pair and all nine dropdown_popup_ names sort between "dark" and "light". The
   * multichoice, normal, pressed and selected pairs follow, ending at 2131231640.
   */
  public static final int miuix_appcompat_list_item_bg_dark = 2131231619;

  public static final int miuix_appcompat_list_item_bg_dialog_dark = 2131231620;

  public static final int miuix_appcompat_list_item_bg_dialog_light = 2131231621;

  /**
   * Within dropdown_popup_, the plain _dark (2131231622) and _light (2131231627) straddle the
   * first_ and last_ pairs. The middle_ and single_ pairs come after, since 'm' and 's' follow
   * 'l'.
   */
  public static final int miuix_appcompat_list_item_bg_dropdown_popup_dark = 2131231622;

  public static final int miuix_appcompat_list_item_bg_dropdown_popup_first_dark = 2131231623;

  public static final int miuix_appcompat_list_item_bg_dropdown_popup_first_light = 2131231624;

  public static final int miuix_appcompat_list_item_bg_dropdown_popup_last_dark = 2131231625;

  public static final int miuix_appcompat_list_item_bg_dropdown_popup_last_light = 2131231626;

  public static final int miuix_appcompat_list_item_bg_dropdown_popup_light = 2131231627;

  public static final int miuix_appcompat_list_item_bg_dropdown_popup_middle_dark = 2131231628;

  public static final int miuix_appcompat_list_item_bg_dropdown_popup_middle_light = 2131231629;

  public static final int miuix_appcompat_list_item_bg_dropdown_popup_single_dark = 2131231630;

  public static final int miuix_appcompat_list_item_bg_dropdown_popup_single_light = 2131231631;

  public static final int miuix_appcompat_list_item_bg_light = 2131231632;

  public static final int miuix_appcompat_list_item_bg_multichoice_dark = 2131231633;

  public static final int miuix_appcompat_list_item_bg_multichoice_light = 2131231634;

  public static final int miuix_appcompat_list_item_bg_normal_dark = 2131231635;

  public static final int miuix_appcompat_list_item_bg_normal_light = 2131231636;

  public static final int miuix_appcompat_list_item_bg_pressed_dark = 2131231637;

  public static final int miuix_appcompat_list_item_bg_pressed_light = 2131231638;

  public static final int miuix_appcompat_list_item_bg_selected_dark = 2131231639;

  public static final int miuix_appcompat_list_item_bg_selected_light = 2131231640;

  /**
   * list_menu_bg and list_menu_item_bg are pairs at 2131231641 to 2131231644. "bg" sorts before
   * "item", so the menu's own pair comes first.
   */
  public static final int miuix_appcompat_list_menu_bg_dark = 2131231641;

  public static final int miuix_appcompat_list_menu_bg_light = 2131231642;

  public static final int miuix_appcompat_list_menu_item_bg_dark = 2131231643;

  public static final int miuix_appcompat_list_menu_item_bg_light = 2131231644;

  /**
   * The list_popup_ names fill 2131231645 to 2131231662. first_ has _normal_ and _pressed_ pairs,
   * then a plain item_bg pair, then last_, middle_ and single_ with the same four members each.
   */
  public static final int miuix_appcompat_list_popup_first_item_bg_normal_dark = 2131231645;

  public static final int miuix_appcompat_list_popup_first_item_bg_normal_light = 2131231646;

  public static final int miuix_appcompat_list_popup_first_item_bg_pressed_dark = 2131231647;

  public static final int miuix_appcompat_list_popup_first_item_bg_pressed_light = 2131231648;

  public static final int miuix_appcompat_list_popup_item_bg_dark = 2131231649;

  public static final int miuix_appcompat_list_popup_item_bg_light = 2131231650;

  public static final int miuix_appcompat_list_popup_last_item_bg_normal_dark = 2131231651;

  public static final int miuix_appcompat_list_popup_last_item_bg_normal_light = 2131231652;

  public static final int miuix_appcompat_list_popup_last_item_bg_pressed_dark = 2131231653;

  public static final int miuix_appcompat_list_popup_last_item_bg_pressed_light = 2131231654;

  public static final int miuix_appcompat_list_popup_middle_item_bg_normal_dark = 2131231655;

  public static final int miuix_appcompat_list_popup_middle_item_bg_normal_light = 2131231656;

  public static final int miuix_appcompat_list_popup_middle_item_bg_pressed_dark = 2131231657;

  public static final int miuix_appcompat_list_popup_middle_item_bg_pressed_light = 2131231658;

  public static final int miuix_appcompat_list_popup_single_item_bg_normal_dark = 2131231659;

  public static final int miuix_appcompat_list_popup_single_item_bg_normal_light = 2131231660;

  public static final int miuix_appcompat_list_popup_single_item_bg_pressed_dark = 2131231661;

  public static final int miuix_appcompat_list_popup_single_item_bg_pressed_light = 2131231662;

  /**
   * The nine list_small_ names are all _light forms, at 2131231663 to 2131231671, so each step of
   * one moves to the next position or state rather than between _dark and _light.
   */
  public static final int miuix_appcompat_list_small_item_bg_light = 2131231663;

  public static final int miuix_appcompat_list_small_item_first_bg_normal_light = 2131231664;

  public static final int miuix_appcompat_list_small_item_first_bg_pressed_light = 2131231665;

  public static final int miuix_appcompat_list_small_item_last_bg_normal_light = 2131231666;

  public static final int miuix_appcompat_list_small_item_last_bg_pressed_light = 2131231667;

  public static final int miuix_appcompat_list_small_item_middle_bg_normal_light = 2131231668;

  public static final int miuix_appcompat_list_small_item_middle_bg_pressed_light = 2131231669;

  public static final int miuix_appcompat_list_small_item_single_bg_normal_light = 2131231670;

  public static final int miuix_appcompat_list_small_item_single_bg_pressed_light = 2131231671;

  public static final int miuix_appcompat_list_view_item_group_header_bg_dark = 2131231672;

  public static final int miuix_appcompat_list_view_item_group_header_bg_light = 2131231673;

  /**
   * message_view_bg_ has error, guide and warning pairs at 2131231674, 2131231676 and 2131231678.
   * The three ic_message_view_close_ names earlier exist only in _light form.
   */
  public static final int miuix_appcompat_message_view_bg_error_dark = 2131231674;

  public static final int miuix_appcompat_message_view_bg_error_light = 2131231675;

  public static final int miuix_appcompat_message_view_bg_guide_dark = 2131231676;

  public static final int miuix_appcompat_message_view_bg_guide_light = 2131231677;

  public static final int miuix_appcompat_message_view_bg_warning_dark = 2131231678;

  public static final int miuix_appcompat_message_view_bg_warning_light = 2131231679;

  /**
   * The eight number_picker_ names hold 2131231680 to 2131231687. bg sorts before big_bg because
   * "bg" < "big" ('g' precedes 'i'), and each plain name precedes its _dark form.
   */
  public static final int miuix_appcompat_number_picker_bg = 2131231680;

  public static final int miuix_appcompat_number_picker_bg_dark = 2131231681;

  public static final int miuix_appcompat_number_picker_bg_normal = 2131231682;

  public static final int miuix_appcompat_number_picker_bg_normal_dark = 2131231683;

  public static final int miuix_appcompat_number_picker_big_bg = 2131231684;

  public static final int miuix_appcompat_number_picker_big_bg_dark = 2131231685;

  public static final int miuix_appcompat_number_picker_big_bg_normal = 2131231686;

  public static final int miuix_appcompat_number_picker_big_bg_normal_dark = 2131231687;

  /**
   * The single digits 1 to 4 sort in numeric order, so each popup_mask_ value is 2131231687 plus
   * its digit; for example, popup_mask_3 is 2131231690.
   */
  public static final int miuix_appcompat_popup_mask_1 = 2131231688;

  public static final int miuix_appcompat_popup_mask_2 = 2131231689;

  public static final int miuix_appcompat_popup_mask_3 = 2131231690;

  public static final int miuix_appcompat_popup_mask_4 = 2131231691;

  /**
   * The twelve progressbar_ names run from 2131231692 to 2131231703: horizontal_bg, horizontal,
   * horizontal_primary, then indeterminate_bg, indeterminate_circle and indeterminate, each as a
   * _dark/_light pair.
   */
  public static final int miuix_appcompat_progressbar_horizontal_bg_dark = 2131231692;

  public static final int miuix_appcompat_progressbar_horizontal_bg_light = 2131231693;

  public static final int miuix_appcompat_progressbar_horizontal_dark = 2131231694;

  public static final int miuix_appcompat_progressbar_horizontal_light = 2131231695;

  public static final int miuix_appcompat_progressbar_horizontal_primary_dark = 2131231696;

  public static final int miuix_appcompat_progressbar_horizontal_primary_light = 2131231697;

  public static final int miuix_appcompat_progressbar_indeterminate_bg_dark = 2131231698;

  public static final int miuix_appcompat_progressbar_indeterminate_bg_light = 2131231699;

  public static final int miuix_appcompat_progressbar_indeterminate_circle_dark = 2131231700;

  public static final int miuix_appcompat_progressbar_indeterminate_circle_light = 2131231701;

  public static final int miuix_appcompat_progressbar_indeterminate_dark = 2131231702;

  public static final int miuix_appcompat_progressbar_indeterminate_light = 2131231703;

  /**
   * The ratingbar_ names fill 2131231704 to 2131231713. The indicator sizes come after the plain
   * indicator, and the star pairs sort large, plain, small ('l' < 'o' < 's'), each with _off
   * before _on.
   */
  public static final int miuix_appcompat_ratingbar = 2131231704;

  public static final int miuix_appcompat_ratingbar_indicator = 2131231705;

  public static final int miuix_appcompat_ratingbar_indicator_large = 2131231706;

  public static final int miuix_appcompat_ratingbar_indicator_small = 2131231707;

  public static final int miuix_appcompat_ratingbar_star_large_off = 2131231708;

  public static final int miuix_appcompat_ratingbar_star_large_on = 2131231709;

  public static final int miuix_appcompat_ratingbar_star_off = 2131231710;

  public static final int miuix_appcompat_ratingbar_star_on = 2131231711;

  public static final int miuix_appcompat_ratingbar_star_small_off = 2131231712;

  public static final int miuix_appcompat_ratingbar_star_small_on = 2131231713;

  /**
   * scrollbar_thumb_vertical (2131231714, 2131231715) and the search_mode_ names (2131231716 to
   * 2131231722) follow. search_mode_trans_bg, the last of these, has no _dark or _light form.
   */
  public static final int miuix_appcompat_scrollbar_thumb_vertical_dark = 2131231714;

  public static final int miuix_appcompat_scrollbar_thumb_vertical_light = 2131231715;

  public static final int miuix_appcompat_search_mode_bg_dark = 2131231716;

  public static final int miuix_appcompat_search_mode_bg_light = 2131231717;

  public static final int miuix_appcompat_search_mode_edit_text_bg_dark = 2131231718;

  public static final int miuix_appcompat_search_mode_edit_text_bg_light = 2131231719;

  public static final int miuix_appcompat_search_mode_input_bg_dark = 2131231720;

  public static final int miuix_appcompat_search_mode_input_bg_light = 2131231721;

  public static final int miuix_appcompat_search_mode_trans_bg = 2131231722;

  /**
   * The four seekbar_ values put progress_bg_ before plain progress_: 2131231723 and 2131231724,
   * then 2131231725 and 2131231726, because 'b' sorts before 'd' and 'l'.
   */
  public static final int miuix_appcompat_seekbar_progress_bg_dark = 2131231723;

  public static final int miuix_appcompat_seekbar_progress_bg_light = 2131231724;

  public static final int miuix_appcompat_seekbar_progress_dark = 2131231725;

  public static final int miuix_appcompat_seekbar_progress_light = 2131231726;

  public static final int miuix_appcompat_settings_window_bg_dark = 2131231727;

  public static final int miuix_appcompat_settings_window_bg_light = 2131231728;

  /**
   * The 22 sliding_btn_ names hold 2131231729 to 2131231750. slider_off and slider_on each have
   * plain, _normal_ and _pressed_ pairs, and the single shadow and stroke_light names close the
   * set.
   */
  public static final int miuix_appcompat_sliding_btn_bar_off_dark = 2131231729;

  public static final int miuix_appcompat_sliding_btn_bar_off_light = 2131231730;

  public static final int miuix_appcompat_sliding_btn_bar_on_dark = 2131231731;

  public static final int miuix_appcompat_sliding_btn_bar_on_light = 2131231732;

  public static final int miuix_appcompat_sliding_btn_bg_dark = 2131231733;

  public static final int miuix_appcompat_sliding_btn_bg_light = 2131231734;

  public static final int miuix_appcompat_sliding_btn_frame_dark = 2131231735;

  public static final int miuix_appcompat_sliding_btn_frame_light = 2131231736;

  public static final int miuix_appcompat_sliding_btn_slider_off_dark = 2131231737;

  public static final int miuix_appcompat_sliding_btn_slider_off_light = 2131231738;

  public static final int miuix_appcompat_sliding_btn_slider_off_normal_dark = 2131231739;

  public static final int miuix_appcompat_sliding_btn_slider_off_normal_light = 2131231740;

  public static final int miuix_appcompat_sliding_btn_slider_off_pressed_dark = 2131231741;

  public static final int miuix_appcompat_sliding_btn_slider_off_pressed_light = 2131231742;

  public static final int miuix_appcompat_sliding_btn_slider_on_dark = 2131231743;

  public static final int miuix_appcompat_sliding_btn_slider_on_light = 2131231744;

  public static final int miuix_appcompat_sliding_btn_slider_on_normal_dark = 2131231745;

  public static final int miuix_appcompat_sliding_btn_slider_on_normal_light = 2131231746;

  public static final int miuix_appcompat_sliding_btn_slider_on_pressed_dark = 2131231747;

  public static final int miuix_appcompat_sliding_btn_slider_on_pressed_light = 2131231748;

  public static final int miuix_appcompat_sliding_btn_slider_shadow = 2131231749;

  public static final int miuix_appcompat_sliding_btn_slider_stroke_light = 2131231750;

  /**
   * spinner_bg (2131231751) has a _dark form but no _light one. The spinner_popup_item_bg pair
   * follows at 2131231753 and 2131231754.
   */
  public static final int miuix_appcompat_spinner_bg = 2131231751;

  public static final int miuix_appcompat_spinner_bg_dark = 2131231752;

  public static final int miuix_appcompat_spinner_popup_item_bg_dark = 2131231753;

  public static final int miuix_appcompat_spinner_popup_item_bg_light = 2131231754;

  public static final int miuix_appcompat_text_cursor_dark = 2131231755;

  public static final int miuix_appcompat_text_cursor_light = 2131231756;

  /**
   * Each handle position has four names (plain, _dark, _light, _mtrl_alpha), so middle starts four
   * after left and right eight after: 2131231757, 2131231761 and 2131231765.
   */
  public static final int miuix_appcompat_text_select_handle_left = 2131231757;

  public static final int miuix_appcompat_text_select_handle_left_dark = 2131231758;

  public static final int miuix_appcompat_text_select_handle_left_light = 2131231759;

  public static final int miuix_appcompat_text_select_handle_left_mtrl_alpha = 2131231760;

  public static final int miuix_appcompat_text_select_handle_middle = 2131231761;

  public static final int miuix_appcompat_text_select_handle_middle_dark = 2131231762;

  public static final int miuix_appcompat_text_select_handle_middle_light = 2131231763;

  public static final int miuix_appcompat_text_select_handle_middle_mtrl_alpha = 2131231764;

  public static final int miuix_appcompat_text_select_handle_right = 2131231765;

  public static final int miuix_appcompat_text_select_handle_right_dark = 2131231766;

  public static final int miuix_appcompat_text_select_handle_right_light = 2131231767;

  public static final int miuix_appcompat_text_select_handle_right_mtrl_alpha = 2131231768;

  /**
   * The window_bg_ names take 2131231769 to 2131231774 as plain, navigation and secondary pairs.
   * window_content_mask_navigation follows at 2131231775.
   */
  public static final int miuix_appcompat_window_bg_dark = 2131231769;

  public static final int miuix_appcompat_window_bg_light = 2131231770;

  public static final int miuix_appcompat_window_bg_navigation_dark = 2131231771;

  public static final int miuix_appcompat_window_bg_navigation_light = 2131231772;

  public static final int miuix_appcompat_window_bg_secondary_dark = 2131231773;

  public static final int miuix_appcompat_window_bg_secondary_light = 2131231774;

  public static final int miuix_appcompat_window_content_mask_navigation = 2131231775;

  /**
   * This is the second blank final, assigned 2131231776 in the static initializer. That keeps it
   * between window_content_mask_navigation (2131231775) and window_dialog_bg_dark (2131231777).
   * Like the other one, it is not a compile-time constant, is read from this class at run time,
   * and cannot label a switch case.
   */
  public static final int miuix_appcompat_window_content_mask_oled;

  public static final int miuix_appcompat_window_dialog_bg_dark = 2131231777;

  public static final int miuix_appcompat_window_dialog_bg_light = 2131231778;

  public static final int miuix_appcompat_window_search_mask = 2131231779;

  /**
   * window_search_mask_navigation holds 2131231780, the highest miuix_appcompat_ value. The next
   * field, miuix_sbl_loading_progress_bg_light, jumps to 2131231875, leaving 94 numbers that no
   * field here holds.
   */
  public static final int miuix_appcompat_window_search_mask_navigation = 2131231780;

  /**
   * The nine miuix_sbl_ fields run without a break from 2131231875 to 2131231883. Within them, the
   * locked_body_ pair precedes the locked_header_ pair because 'b' sorts before 'h'.
   */
  public static final int miuix_sbl_loading_progress_bg_light = 2131231875;

  public static final int miuix_sbl_loading_progress_circle_light = 2131231876;

  public static final int miuix_sbl_loading_progress_circle_light_svg = 2131231877;

  public static final int miuix_sbl_simple_indicator_locked_body_blue = 2131231878;

  public static final int miuix_sbl_simple_indicator_locked_body_gray = 2131231879;

  public static final int miuix_sbl_simple_indicator_locked_header_blue = 2131231880;

  public static final int miuix_sbl_simple_indicator_locked_header_gray = 2131231881;

  public static final int miuix_sbl_tracking_progress_circle_bg = 2131231882;

  public static final int miuix_sbl_tracking_progress_ellipse_bg = 2131231883;

  /**
   * notification_ and notify_ names form one run of twelve, from 2131231887 to 2131231898. The
   * three numbers 2131231884 to 2131231886 before it belong to no field here. notify_ sorts last
   * because 'y' follows 'c' after the shared "notif".
   */
  public static final int notification_action_background = 2131231887;

  public static final int notification_bg = 2131231888;

  public static final int notification_bg_low = 2131231889;

  public static final int notification_bg_low_normal = 2131231890;

  public static final int notification_bg_low_pressed = 2131231891;

  public static final int notification_bg_normal = 2131231892;

  public static final int notification_bg_normal_pressed = 2131231893;

  public static final int notification_icon_background = 2131231894;

  public static final int notification_template_icon_bg = 2131231895;

  public static final int notification_template_icon_low_bg = 2131231896;

  public static final int notification_tile_bg = 2131231897;

  public static final int notify_panel_notification_icon_bg = 2131231898;

  /**
   * tooltip_frame_dark and tooltip_frame_light hold 2131231963 and 2131231964, after a jump of 65
   * from 2131231898. The 64 numbers between belong to no field here.
   */
  public static final int tooltip_frame_dark = 2131231963;

  public static final int tooltip_frame_light = 2131231964;

  /**
   * The word_photo_bg_ pair, at 2131231985 and 2131231986, holds the highest values in the class.
   * Every value lies between 2131230825 and 2131231986, a span of 1162 numbers of which 841 are
   * named, so a value inside that span is not always a field.
   */
  public static final int word_photo_bg_dark = 2131231985;

  public static final int word_photo_bg_light = 2131231986;

  static {
    // Runs once, when the class is initialized. By then the constant fields already hold their
    // values, since Java sets constant variables before any static initializer code. Each blank
    // final must be assigned here exactly once, or the class fails to compile.
    miuix_appcompat_action_bar_subtitle_bg_land = 2131231113;
    // The value 2131231776 sits one above window_content_mask_navigation's 2131231775 and one
    // below window_dialog_bg_dark's 2131231777. With the assignment before it, this keeps the
    // whole table in strictly ascending order.
    miuix_appcompat_window_content_mask_oled = 2131231776;
  }
}
