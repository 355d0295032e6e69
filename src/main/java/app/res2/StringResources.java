/*
 * Gives each named string resource a fixed int identifier, one public static final field per name,
 * and holds no methods or state. Fields are declared in character order of their names, and the
 * values rise in that same order. Related names such as weekday or month variants therefore sit on
 * neighbouring ids, while separate runs are split by gaps. Every field is a compile-time constant
 * that javac inlines into the classes reading it, so a changed value takes effect there only once
 * those classes are recompiled.
 */
package app.res2;

/** string resources. */
public final class StringResources {

    /**
     * The abc_ names take the unbroken run 2131820544 through 2131820570, so these 27 ids step by
     * exactly one in declaration order.
     */
    public static final int abc_action_bar_home_description = 2131820544;

    public static final int abc_action_bar_up_description = 2131820545;

    public static final int abc_action_menu_overflow_description = 2131820546;

    public static final int abc_action_mode_done = 2131820547;

    public static final int abc_activity_chooser_view_see_all = 2131820548;

    public static final int abc_activitychooserview_choose_application = 2131820549;

    public static final int abc_capital_off = 2131820550;

    public static final int abc_capital_on = 2131820551;

    public static final int abc_menu_alt_shortcut_label = 2131820552;

    public static final int abc_menu_ctrl_shortcut_label = 2131820553;

    public static final int abc_menu_delete_shortcut_label = 2131820554;

    public static final int abc_menu_enter_shortcut_label = 2131820555;

    public static final int abc_menu_function_shortcut_label = 2131820556;

    public static final int abc_menu_meta_shortcut_label = 2131820557;

    public static final int abc_menu_shift_shortcut_label = 2131820558;

    public static final int abc_menu_space_shortcut_label = 2131820559;

    public static final int abc_menu_sym_shortcut_label = 2131820560;

    public static final int abc_prepend_shortcut_label = 2131820561;

    public static final int abc_search_hint = 2131820562;

    public static final int abc_searchview_description_clear = 2131820563;

    public static final int abc_searchview_description_query = 2131820564;

    public static final int abc_searchview_description_search = 2131820565;

    public static final int abc_searchview_description_submit = 2131820566;

    public static final int abc_searchview_description_voice = 2131820567;

    public static final int abc_shareactionprovider_share_with = 2131820568;

    public static final int abc_shareactionprovider_share_with_application = 2131820569;

    public static final int abc_toolbar_collapse_description = 2131820570;

    /**
     * The ids 2131820571 to 2131820576, between abc_toolbar_collapse_description and this field,
     * belong to no field in this class. Ids are contiguous only within runs and cannot be derived
     * from one run to the next.
     */
    public static final int actionbar_button_up_description = 2131820577;

    /**
     * afternoon, early_morning, evening, midnight, morning, night and noon are spread across the
     * class by name, from 2131820583 for afternoon to 2131821297 for noon, so they do not form one
     * run.
     */
    public static final int afternoon = 2131820583;

    /**
     * am and pm are not neighbours: am is 2131820589 and pm is 2131821319, so code choosing
     * between them must name each field rather than offset from one.
     */
    public static final int am = 2131820589;

    public static final int app_name = 2131820591;

    /**
     * Day names sort as text, so chinese_day_10 through chinese_day_19 come right after
     * chinese_day_1. The id for day n is therefore not chinese_day_1 plus n minus one:
     * chinese_day_2 is chinese_day_1 plus 11 (2131820611 against 2131820600).
     */
    public static final int chinese_day_1 = 2131820600;

    public static final int chinese_day_10 = 2131820601;

    public static final int chinese_day_11 = 2131820602;

    public static final int chinese_day_12 = 2131820603;

    public static final int chinese_day_13 = 2131820604;

    public static final int chinese_day_14 = 2131820605;

    public static final int chinese_day_15 = 2131820606;

    public static final int chinese_day_16 = 2131820607;

    public static final int chinese_day_17 = 2131820608;

    public static final int chinese_day_18 = 2131820609;

    public static final int chinese_day_19 = 2131820610;

    /**
     * By text order this name follows chinese_day_19 and precedes chinese_day_20, so its id,
     * 2131820611, is one above that of chinese_day_19, 2131820610.
     */
    public static final int chinese_day_2 = 2131820611;

    public static final int chinese_day_20 = 2131820612;

    public static final int chinese_day_21 = 2131820613;

    public static final int chinese_day_22 = 2131820614;

    public static final int chinese_day_23 = 2131820615;

    public static final int chinese_day_24 = 2131820616;

    public static final int chinese_day_25 = 2131820617;

    public static final int chinese_day_26 = 2131820618;

    public static final int chinese_day_27 = 2131820619;

    public static final int chinese_day_28 = 2131820620;

    public static final int chinese_day_29 = 2131820621;

    public static final int chinese_day_3 = 2131820622;

    public static final int chinese_day_30 = 2131820623;

    public static final int chinese_day_4 = 2131820624;

    public static final int chinese_day_5 = 2131820625;

    public static final int chinese_day_6 = 2131820626;

    public static final int chinese_day_7 = 2131820627;

    public static final int chinese_day_8 = 2131820628;

    public static final int chinese_day_9 = 2131820629;

    /**
     * chinese_day_elementary sorts after chinese_day_9 because digits come before letters, and it
     * takes the next id, 2131820630.
     */
    public static final int chinese_day_elementary = 2131820630;

    /**
     * The digit names also run in text order, not by value: chinese_digit_eight is 2131820631, and
     * chinese_digit_zero comes last at 2131820641. Mapping a digit value to its id therefore takes
     * an explicit table of these fields, not arithmetic from one of them.
     */
    public static final int chinese_digit_eight = 2131820631;

    public static final int chinese_digit_five = 2131820632;

    public static final int chinese_digit_four = 2131820633;

    public static final int chinese_digit_nine = 2131820634;

    public static final int chinese_digit_one = 2131820635;

    public static final int chinese_digit_seven = 2131820636;

    public static final int chinese_digit_six = 2131820637;

    public static final int chinese_digit_ten = 2131820638;

    public static final int chinese_digit_three = 2131820639;

    public static final int chinese_digit_two = 2131820640;

    public static final int chinese_digit_zero = 2131820641;

    /**
     * chinese_leap and chinese_month take the adjacent ids 2131820642 and 2131820643, just before
     * the named lunar months.
     */
    public static final int chinese_leap = 2131820642;

    public static final int chinese_month = 2131820643;

    /**
     * Lunar month names sort alphabetically, which puts chinese_month_april first at 2131820644
     * and chinese_month_january fifth at 2131820648, so month order and id order differ.
     */
    public static final int chinese_month_april = 2131820644;

    public static final int chinese_month_august = 2131820645;

    public static final int chinese_month_december = 2131820646;

    public static final int chinese_month_february = 2131820647;

    public static final int chinese_month_january = 2131820648;

    public static final int chinese_month_july = 2131820649;

    public static final int chinese_month_june = 2131820650;

    public static final int chinese_month_march = 2131820651;

    public static final int chinese_month_may = 2131820652;

    public static final int chinese_month_november = 2131820653;

    public static final int chinese_month_october = 2131820654;

    public static final int chinese_month_september = 2131820655;

    /**
     * The twelve animal names take 2131820656 to 2131820667 in alphabetical order, chicken first
     * and tiger last, so any other ordering must be built explicitly from these fields.
     */
    public static final int chinese_symbol_animals_chicken = 2131820656;

    public static final int chinese_symbol_animals_cow = 2131820657;

    public static final int chinese_symbol_animals_dog = 2131820658;

    public static final int chinese_symbol_animals_dragon = 2131820659;

    public static final int chinese_symbol_animals_horse = 2131820660;

    public static final int chinese_symbol_animals_monkey = 2131820661;

    public static final int chinese_symbol_animals_mouse = 2131820662;

    public static final int chinese_symbol_animals_pig = 2131820663;

    public static final int chinese_symbol_animals_rabbit = 2131820664;

    public static final int chinese_symbol_animals_sheep = 2131820665;

    public static final int chinese_symbol_animals_snake = 2131820666;

    public static final int chinese_symbol_animals_tiger = 2131820667;

    /**
     * clearable_edittext_clear_description at 2131820669 and close at 2131820671 leave 2131820670
     * unassigned in this class.
     */
    public static final int clearable_edittext_clear_description = 2131820669;

    public static final int close = 2131820671;

    /**
     * The three date picker labels sit on consecutive ids 2131820714 to 2131820716, ordered day,
     * month, year by name.
     */
    public static final int date_picker_label_day = 2131820714;

    public static final int date_picker_label_month = 2131820715;

    public static final int date_picker_label_year = 2131820716;

    public static final int date_picker_lunar = 2131820717;

    public static final int date_time_picker_dialog_title = 2131820718;

    public static final int early_morning = 2131820737;

    /**
     * The twelve earthly branch names occupy 2131820738 to 2131820749 in alphabetical order of
     * their names, from chen to zi.
     */
    public static final int earthly_branches_chen = 2131820738;

    public static final int earthly_branches_chou = 2131820739;

    public static final int earthly_branches_hai = 2131820740;

    public static final int earthly_branches_mao = 2131820741;

    public static final int earthly_branches_shen = 2131820742;

    public static final int earthly_branches_si = 2131820743;

    public static final int earthly_branches_wei = 2131820744;

    public static final int earthly_branches_wu = 2131820745;

    public static final int earthly_branches_xu = 2131820746;

    public static final int earthly_branches_yin = 2131820747;

    public static final int earthly_branches_you = 2131820748;

    public static final int earthly_branches_zi = 2131820749;

    public static final int empty = 2131820750;

    /**
     * eras_ad and eras_bc take the adjacent ids 2131820754 and 2131820755, ad first by name.
     */
    public static final int eras_ad = 2131820754;

    public static final int eras_bc = 2131820755;

    public static final int evening = 2131820777;

    /**
     * The 52 fmt_ names fill 2131820802 to 2131820853 without a gap, ordered by name. For example,
     * fmt_date_timezone (2131820821) follows fmt_date_time_timezone (2131820820) because an
     * underscore sorts before a letter.
     */
    public static final int fmt_chinese_date = 2131820802;

    public static final int fmt_date = 2131820803;

    public static final int fmt_date_day = 2131820804;

    public static final int fmt_date_long_month = 2131820805;

    public static final int fmt_date_long_month_day = 2131820806;

    public static final int fmt_date_long_year_month = 2131820807;

    public static final int fmt_date_long_year_month_day = 2131820808;

    public static final int fmt_date_numeric_day = 2131820809;

    public static final int fmt_date_numeric_month = 2131820810;

    public static final int fmt_date_numeric_month_day = 2131820811;

    public static final int fmt_date_numeric_year = 2131820812;

    public static final int fmt_date_numeric_year_month = 2131820813;

    public static final int fmt_date_numeric_year_month_day = 2131820814;

    public static final int fmt_date_short_month = 2131820815;

    public static final int fmt_date_short_month_day = 2131820816;

    public static final int fmt_date_short_year_month = 2131820817;

    public static final int fmt_date_short_year_month_day = 2131820818;

    public static final int fmt_date_time = 2131820819;

    public static final int fmt_date_time_timezone = 2131820820;

    public static final int fmt_date_timezone = 2131820821;

    public static final int fmt_date_year = 2131820822;

    public static final int fmt_time = 2131820823;

    public static final int fmt_time_12hour = 2131820824;

    public static final int fmt_time_12hour_minute = 2131820825;

    /**
     * The _pm variants are not placed next to their base forms: fmt_time_12hour_minute_pm is
     * 2131820826, but fmt_time_12hour_pm comes only at 2131820831, after the seconds and millis
     * forms.
     */
    public static final int fmt_time_12hour_minute_pm = 2131820826;

    public static final int fmt_time_12hour_minute_second = 2131820827;

    public static final int fmt_time_12hour_minute_second_millis = 2131820828;

    public static final int fmt_time_12hour_minute_second_millis_pm = 2131820829;

    public static final int fmt_time_12hour_minute_second_pm = 2131820830;

    public static final int fmt_time_12hour_pm = 2131820831;

    public static final int fmt_time_24hour = 2131820832;

    public static final int fmt_time_24hour_minute = 2131820833;

    public static final int fmt_time_24hour_minute_second = 2131820834;

    public static final int fmt_time_24hour_minute_second_millis = 2131820835;

    public static final int fmt_time_millis = 2131820836;

    public static final int fmt_time_minute = 2131820837;

    public static final int fmt_time_minute_second = 2131820838;

    public static final int fmt_time_minute_second_millis = 2131820839;

    public static final int fmt_time_second = 2131820840;

    public static final int fmt_time_second_millis = 2131820841;

    public static final int fmt_time_timezone = 2131820842;

    public static final int fmt_timezone = 2131820843;

    public static final int fmt_weekday = 2131820844;

    public static final int fmt_weekday_date = 2131820845;

    public static final int fmt_weekday_date_time = 2131820846;

    public static final int fmt_weekday_date_time_timezone = 2131820847;

    public static final int fmt_weekday_date_timezone = 2131820848;

    public static final int fmt_weekday_long = 2131820849;

    public static final int fmt_weekday_short = 2131820850;

    public static final int fmt_weekday_time = 2131820851;

    public static final int fmt_weekday_time_timezone = 2131820852;

    public static final int fmt_weekday_timezone = 2131820853;

    /**
     * Each weekday has three ids in a row for full, _short and _shortest, as friday 2131820855,
     * 2131820856 and 2131820857. The weekdays themselves follow alphabetical, not calendar, order
     * across the class.
     */
    public static final int friday = 2131820855;

    public static final int friday_short = 2131820856;

    public static final int friday_shortest = 2131820857;

    /**
     * The ten heavenly stem names use 2131820859 to 2131820868 in alphabetical order, so
     * heavenly_stems_bing is first and heavenly_stems_jia, at 2131820864, is sixth.
     */
    public static final int heavenly_stems_bing = 2131820859;

    public static final int heavenly_stems_ding = 2131820860;

    public static final int heavenly_stems_geng = 2131820861;

    public static final int heavenly_stems_gui = 2131820862;

    public static final int heavenly_stems_ji = 2131820863;

    public static final int heavenly_stems_jia = 2131820864;

    public static final int heavenly_stems_ren = 2131820865;

    public static final int heavenly_stems_wu = 2131820866;

    public static final int heavenly_stems_xin = 2131820867;

    public static final int heavenly_stems_yi = 2131820868;

    /**
     * None of the 338 ids between heavenly_stems_yi (2131820868) and this one (2131821207) is held
     * by a field in this class.
     */
    public static final int midnight = 2131821207;

    /**
     * The miuix_ names run unbroken from 2131821217 to 2131821242, and monday continues the run at
     * 2131821243.
     */
    public static final int miuix_access_state_desc = 2131821217;

    public static final int miuix_alphabet_indexer_name = 2131821218;

    public static final int miuix_appcompat_action_mode_deselect_all = 2131821219;

    public static final int miuix_appcompat_action_mode_select_all = 2131821220;

    public static final int miuix_appcompat_action_mode_title_empty = 2131821221;

    /**
     * The value on the next line belongs to this declaration; the line break does not alter the
     * constant.
     */
    public static final int miuix_appcompat_actionbar_immersion_button_more_description =
            2131821222;

    public static final int miuix_appcompat_cancel_description = 2131821223;

    public static final int miuix_appcompat_confirm_description = 2131821224;

    public static final int miuix_appcompat_delete_description = 2131821225;

    public static final int miuix_appcompat_deselect_all = 2131821226;

    public static final int miuix_appcompat_deselect_all_description = 2131821227;

    public static final int miuix_appcompat_search_action_mode_cancel = 2131821228;

    public static final int miuix_appcompat_search_input_description = 2131821229;

    public static final int miuix_appcompat_select_all = 2131821230;

    public static final int miuix_appcompat_select_all_description = 2131821231;

    public static final int miuix_appcompat_select_item = 2131821232;

    public static final int miuix_indexer_collect = 2131821233;

    public static final int miuix_indexer_selected = 2131821234;

    /**
     * These eight names share one prefix and take consecutive ids 2131821235 to 2131821242,
     * ordered by their suffix text.
     */
    public static final int miuix_sbl_tracking_progress_labe_pull_to_refresh = 2131821235;

    public static final int miuix_sbl_tracking_progress_labe_refreshed = 2131821236;

    public static final int miuix_sbl_tracking_progress_labe_refreshing = 2131821237;

    public static final int miuix_sbl_tracking_progress_labe_release_to_refresh = 2131821238;

    public static final int miuix_sbl_tracking_progress_labe_up_nodata = 2131821239;

    public static final int miuix_sbl_tracking_progress_labe_up_none = 2131821240;

    public static final int miuix_sbl_tracking_progress_labe_up_refresh = 2131821241;

    public static final int miuix_sbl_tracking_progress_labe_up_refresh_fail = 2131821242;

    public static final int monday = 2131821243;

    public static final int monday_short = 2131821244;

    public static final int monday_shortest = 2131821245;

    /**
     * Months come as triples of full, _short and _shortest on consecutive ids, with the triples in
     * alphabetical order of month name. month_january starts the fifth triple at 2131821258. In
     * this table the short form of any month is its full id plus one, and the shortest is plus
     * two.
     */
    public static final int month_april = 2131821246;

    public static final int month_april_short = 2131821247;

    public static final int month_april_shortest = 2131821248;

    public static final int month_august = 2131821249;

    public static final int month_august_short = 2131821250;

    public static final int month_august_shortest = 2131821251;

    public static final int month_december = 2131821252;

    public static final int month_december_short = 2131821253;

    public static final int month_december_shortest = 2131821254;

    public static final int month_february = 2131821255;

    public static final int month_february_short = 2131821256;

    public static final int month_february_shortest = 2131821257;

    public static final int month_january = 2131821258;

    public static final int month_january_short = 2131821259;

    public static final int month_january_shortest = 2131821260;

    public static final int month_july = 2131821261;

    public static final int month_july_short = 2131821262;

    public static final int month_july_shortest = 2131821263;

    public static final int month_june = 2131821264;

    public static final int month_june_short = 2131821265;

    public static final int month_june_shortest = 2131821266;

    public static final int month_march = 2131821267;

    public static final int month_march_short = 2131821268;

    public static final int month_march_shortest = 2131821269;

    public static final int month_may = 2131821270;

    public static final int month_may_short = 2131821271;

    public static final int month_may_shortest = 2131821272;

    public static final int month_november = 2131821273;

    public static final int month_november_short = 2131821274;

    public static final int month_november_shortest = 2131821275;

    public static final int month_october = 2131821276;

    public static final int month_october_short = 2131821277;

    public static final int month_october_shortest = 2131821278;

    public static final int month_september = 2131821279;

    public static final int month_september_short = 2131821280;

    public static final int month_september_shortest = 2131821281;

    /**
     * more and morning sit together by name order on the adjacent ids 2131821282 and 2131821283.
     */
    public static final int more = 2131821282;

    public static final int morning = 2131821283;

    public static final int night = 2131821294;

    public static final int noon = 2131821297;

    public static final int pm = 2131821319;

    public static final int saturday = 2131821387;

    public static final int saturday_short = 2131821388;

    public static final int saturday_shortest = 2131821389;

    /**
     * search_menu_title and send take consecutive ids 2131821390 and 2131821391, right after
     * saturday_shortest.
     */
    public static final int search_menu_title = 2131821390;

    public static final int send = 2131821391;

    /**
     * The 24 solar term names fill 2131821500 to 2131821523 in alphabetical order, from
     * solar_term_autumn_begins to solar_term_winter_solstice, so id order here is name order only.
     */
    public static final int solar_term_autumn_begins = 2131821500;

    public static final int solar_term_autumn_equinox = 2131821501;

    public static final int solar_term_clear_and_bright = 2131821502;

    public static final int solar_term_cold_dews = 2131821503;

    public static final int solar_term_grain_buds = 2131821504;

    public static final int solar_term_grain_in_ear = 2131821505;

    public static final int solar_term_grain_rain = 2131821506;

    public static final int solar_term_great_cold = 2131821507;

    public static final int solar_term_great_heat = 2131821508;

    public static final int solar_term_heavy_snow = 2131821509;

    public static final int solar_term_hoar_frost_falls = 2131821510;

    public static final int solar_term_insects_awaken = 2131821511;

    public static final int solar_term_light_snow = 2131821512;

    public static final int solar_term_slight_cold = 2131821513;

    public static final int solar_term_slight_heat = 2131821514;

    public static final int solar_term_spring_begins = 2131821515;

    public static final int solar_term_stopping_the_heat = 2131821516;

    public static final int solar_term_summer_begins = 2131821517;

    public static final int solar_term_summer_solstice = 2131821518;

    public static final int solar_term_the_rains = 2131821519;

    public static final int solar_term_vernal_equinox = 2131821520;

    public static final int solar_term_white_dews = 2131821521;

    public static final int solar_term_winter_begins = 2131821522;

    public static final int solar_term_winter_solstice = 2131821523;

    /**
     * This field at 2131821531 leaves 2131821524 to 2131821530, after the solar terms, unassigned
     * in this class.
     */
    public static final int status_bar_notification_info_overflow = 2131821531;

    public static final int sunday = 2131821549;

    public static final int sunday_short = 2131821550;

    public static final int sunday_shortest = 2131821551;

    /**
     * The 40 names starting with the_ take 2131821592 to 2131821631 with no gap, and thursday
     * continues at 2131821632.
     */
    public static final int the_anniversary_of_lifting_martial_law = 2131821592;

    public static final int the_anti_aggression_day = 2131821593;

    public static final int the_arbor_day = 2131821594;

    public static final int the_armed_forces_day = 2131821595;

    public static final int the_armys_day = 2131821596;

    public static final int the_childrens_day = 2131821597;

    public static final int the_chinese_youth_day = 2131821598;

    public static final int the_christmas_day = 2131821599;

    public static final int the_double_ninth_festival = 2131821600;

    public static final int the_dragon_boat_festival = 2131821601;

    public static final int the_easter_day = 2131821602;

    public static final int the_eve_of_the_spring_festival = 2131821603;

    /**
     * The ordinal day names sort as words, not numbers: the_fifth_day is 2131821604, the_forth_day
     * 2131821606, the_second_day 2131821620, the_seventh_day 2131821621, the_sixth_day 2131821622
     * and the_third_day 2131821626.
     */
    public static final int the_fifth_day = 2131821604;

    public static final int the_fools_day = 2131821605;

    public static final int the_forth_day = 2131821606;

    public static final int the_hksar_establishment_day = 2131821607;

    public static final int the_international_womens_day = 2131821608;

    public static final int the_laba_festival = 2131821609;

    public static final int the_labour_day = 2131821610;

    public static final int the_lantern_festival = 2131821611;

    public static final int the_mid_autumn_festival = 2131821612;

    public static final int the_national_day = 2131821613;

    /**
     * the_national_father_day sorts after the_national_day because "day" precedes "father", giving
     * ids 2131821613 and 2131821614.
     */
    public static final int the_national_father_day = 2131821614;

    public static final int the_new_years_day = 2131821615;

    public static final int the_night_of_sevens = 2131821616;

    public static final int the_partys_day = 2131821617;

    public static final int the_peace_day = 2131821618;

    public static final int the_retrocession_day = 2131821619;

    public static final int the_second_day = 2131821620;

    public static final int the_seventh_day = 2131821621;

    public static final int the_sixth_day = 2131821622;

    public static final int the_spirit_festival = 2131821623;

    public static final int the_spring_festival = 2131821624;

    public static final int the_teachers_day = 2131821625;

    public static final int the_third_day = 2131821626;

    public static final int the_tw_childrens_day = 2131821627;

    public static final int the_tw_youth_day = 2131821628;

    public static final int the_united_nations_day = 2131821629;

    public static final int the_valentines_day = 2131821630;

    public static final int the_water_lantern_festival = 2131821631;

    public static final int thursday = 2131821632;

    public static final int thursday_short = 2131821633;

    public static final int thursday_shortest = 2131821634;

    /**
     * The picker title and its hour and minute labels are consecutive, 2131821635 to 2131821637.
     */
    public static final int time_picker_dialog_title = 2131821635;

    public static final int time_picker_label_hour = 2131821636;

    public static final int time_picker_label_minute = 2131821637;

    /**
     * today and tomorrow are adjacent at 2131821642 and 2131821643, but yesterday sorts last at
     * 2131821695, so the three relative-day names cannot be stepped through by offset.
     */
    public static final int today = 2131821642;

    public static final int tomorrow = 2131821643;

    /**
     * tuesday's three variants take 2131821645 to 2131821647; the id 2131821644 after tomorrow
     * belongs to no field here.
     */
    public static final int tuesday = 2131821645;

    public static final int tuesday_short = 2131821646;

    public static final int tuesday_shortest = 2131821647;

    /**
     * wednesday's three ids, 2131821679 to 2131821681, follow a gap of 31 ids after
     * tuesday_shortest.
     */
    public static final int wednesday = 2131821679;

    public static final int wednesday_short = 2131821680;

    public static final int wednesday_shortest = 2131821681;

    /**
     * yesterday carries the highest id in this class, 2131821695, and is its last field.
     */
    public static final int yesterday = 2131821695;
}
