/*
 * Holds drawable resource IDs as int constants in one nested holder class, with no methods and no
 * state beyond compile-time constants. The names run in character-code order, and each value is
 * exactly one more than the value above it. So the 407 constants fill 2131230726 through
 * 2131231132 with no gap and no repeat. Because each field is static final int with a constant
 * initializer, Java copies the value into every class that reads it when that class is compiled. A
 * changed value therefore reaches a reader only after the reader is recompiled.
 */
package org.brivelor.app.weather;

/**
 * 리소스 ID 목록.
 */
public final class WeatherResources {
    /**
     * 드로어블 리소스 ID.
     */
    public static final class DrawableIds {
        /**
         * This is the first constant and the base of the run. A constant k places below it has the
         * value 2131230726 + k. For example, abc_btn_check_material, three places below, is
         * 2131230729.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
        public static final int abc_action_bar_item_background_material = 2131230727;
        public static final int abc_btn_borderless_material = 2131230728;
        /**
         * The suffixes _000 and _015 are zero-padded, so plain character order also matches
         * numeric order here (2131230730, then 2131230731). The unpadded ic_stat_ numbers further
         * down do not keep numeric order.
         */
        public static final int abc_btn_check_material = 2131230729;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
        public static final int abc_btn_colored_material = 2131230732;
        public static final int abc_btn_default_mtrl_shape = 2131230733;
        public static final int abc_btn_radio_material = 2131230734;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
        /**
         * These two suffixes are padded to five digits, so _00001 (2131230737) still sorts before
         * _00012 (2131230738) as the numbers would.
         */
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
        public static final int abc_cab_background_internal_bg = 2131230739;
        public static final int abc_cab_background_top_material = 2131230740;
        public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
        public static final int abc_control_background_material = 2131230742;
        public static final int abc_dialog_material_background = 2131230743;
        public static final int abc_edit_text_material = 2131230744;
        public static final int abc_ic_ab_back_material = 2131230745;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
        public static final int abc_ic_clear_material = 2131230747;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
        public static final int abc_ic_go_search_api_material = 2131230749;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
        public static final int abc_ic_menu_overflow_material = 2131230752;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
        public static final int abc_ic_search_api_material = 2131230756;
        public static final int abc_ic_star_black_16dp = 2131230757;
        public static final int abc_ic_star_black_36dp = 2131230758;
        public static final int abc_ic_star_black_48dp = 2131230759;
        public static final int abc_ic_star_half_black_16dp = 2131230760;
        public static final int abc_ic_star_half_black_36dp = 2131230761;
        public static final int abc_ic_star_half_black_48dp = 2131230762;
        public static final int abc_ic_voice_search_api_material = 2131230763;
        /**
         * Within each holo pair, _dark precedes _light because 'd' sorts before 'l'. So each dark
         * value is exactly one less than its light partner, e.g. 2131230764 and 2131230765, and
         * later 2131230776 and 2131230777.
         */
        public static final int abc_item_background_holo_dark = 2131230764;
        public static final int abc_item_background_holo_light = 2131230765;
        public static final int abc_list_divider_material = 2131230766;
        public static final int abc_list_divider_mtrl_alpha = 2131230767;
        public static final int abc_list_focused_holo = 2131230768;
        public static final int abc_list_longpressed_holo = 2131230769;
        public static final int abc_list_pressed_holo_dark = 2131230770;
        public static final int abc_list_pressed_holo_light = 2131230771;
        public static final int abc_list_selector_background_transition_holo_dark = 2131230772;
        public static final int abc_list_selector_background_transition_holo_light = 2131230773;
        public static final int abc_list_selector_disabled_holo_dark = 2131230774;
        public static final int abc_list_selector_disabled_holo_light = 2131230775;
        public static final int abc_list_selector_holo_dark = 2131230776;
        public static final int abc_list_selector_holo_light = 2131230777;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;
        public static final int abc_popup_background_mtrl_mult = 2131230779;
        public static final int abc_ratingbar_indicator_material = 2131230780;
        public static final int abc_ratingbar_material = 2131230781;
        public static final int abc_ratingbar_small_material = 2131230782;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;
        public static final int abc_scrubber_track_mtrl_alpha = 2131230787;
        public static final int abc_seekbar_thumb_material = 2131230788;
        public static final int abc_seekbar_tick_mark_material = 2131230789;
        public static final int abc_seekbar_track_material = 2131230790;
        public static final int abc_spinner_mtrl_am_alpha = 2131230791;
        public static final int abc_spinner_textfield_background_material = 2131230792;
        public static final int abc_switch_thumb_material = 2131230793;
        public static final int abc_switch_track_mtrl_alpha = 2131230794;
        public static final int abc_tab_indicator_material = 2131230795;
        public static final int abc_tab_indicator_mtrl_alpha = 2131230796;
        public static final int abc_text_cursor_material = 2131230797;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;
        public static final int abc_text_select_handle_left_mtrl_light = 2131230799;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;
        public static final int abc_text_select_handle_right_mtrl_light = 2131230803;
        public static final int abc_textfield_activated_mtrl_alpha = 2131230804;
        public static final int abc_textfield_default_mtrl_alpha = 2131230805;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;
        public static final int abc_textfield_search_material = 2131230808;
        /**
         * This is the last of the 84 abc_ constants, which span 2131230726 to 2131230809. The next
         * name starts a new prefix at the next value.
         */
        public static final int abc_vector_test = 2131230809;
        /**
         * The adfit_ names form a run of 8 constants, 2131230810 through 2131230817, ordered by
         * their suffixes.
         */
        public static final int adfit_ad_info = 2131230810;
        public static final int adfit_inapp_btn_close = 2131230811;
        public static final int adfit_inapp_error_icon_reload = 2131230812;
        public static final int adfit_inapp_error_icon_reload_bg = 2131230813;
        public static final int adfit_inapp_error_icon_reload_p = 2131230814;
        public static final int adfit_inapp_ico_downarrow = 2131230815;
        public static final int adfit_inapp_navi_icon_bg = 2131230816;
        public static final int adfit_webview_loading_drawable = 2131230817;
        /**
         * Five numbered entries (0 to 4) come first, then four who_ entries (1 to 4). Digits sort
         * before 'w', so air_status_4 (2131230822) sits directly above air_status_who_1
         * (2131230823). There is no who_0.
         */
        public static final int air_status_0 = 2131230818;
        public static final int air_status_1 = 2131230819;
        public static final int air_status_2 = 2131230820;
        public static final int air_status_3 = 2131230821;
        public static final int air_status_4 = 2131230822;
        public static final int air_status_who_1 = 2131230823;
        public static final int air_status_who_2 = 2131230824;
        public static final int air_status_who_3 = 2131230825;
        public static final int air_status_who_4 = 2131230826;
        /**
         * avd_hide_password (2131230827) precedes avd_show_password (2131230828) because 'h' sorts
         * before 's'.
         */
        public static final int avd_hide_password = 2131230827;
        public static final int avd_show_password = 2131230828;
        /**
         * The common_ group holds 19 constants, 2131230829 to 2131230847. All icon_ variants
         * precede the text_ variants because 'i' sorts before 't'. Within each, dark precedes
         * disabled ('a' before 'i') and disabled precedes light.
         */
        public static final int common_full_open_on_phone = 2131230829;
        public static final int common_google_signin_btn_icon_dark = 2131230830;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230831;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230832;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230833;
        public static final int common_google_signin_btn_icon_disabled = 2131230834;
        public static final int common_google_signin_btn_icon_light = 2131230835;
        public static final int common_google_signin_btn_icon_light_focused = 2131230836;
        public static final int common_google_signin_btn_icon_light_normal = 2131230837;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230838;
        public static final int common_google_signin_btn_text_dark = 2131230839;
        public static final int common_google_signin_btn_text_dark_focused = 2131230840;
        public static final int common_google_signin_btn_text_dark_normal = 2131230841;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230842;
        public static final int common_google_signin_btn_text_disabled = 2131230843;
        public static final int common_google_signin_btn_text_light = 2131230844;
        public static final int common_google_signin_btn_text_light_focused = 2131230845;
        public static final int common_google_signin_btn_text_light_normal = 2131230846;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230847;
        /**
         * This is one of four names ending in _ad (with imagica_ad, libro_ad and weather_ad). Each
         * is placed by its leading letters rather than grouped, so this one sits at 2131230848,
         * between the common_ and default_ runs.
         */
        public static final int currency_ad = 2131230848;
        /**
         * default_bg (2131230849) sorts ahead of the default_black_ set because, after the shared
         * "default_b", 'g' precedes 'l'.
         */
        public static final int default_bg = 2131230849;
        /**
         * The default_black_ set holds 17 constants, 2131230850 to 2131230866. It has the same
         * suffixes in the same order as the plain default_ set below, minus _unknown. So each
         * black value is 17 below its plain partner: default_black_cloud1 2131230850 against
         * default_cloud1 2131230867, and default_black_thunder 2131230866 against default_thunder
         * 2131230883.
         */
        public static final int default_black_cloud1 = 2131230850;
        public static final int default_black_cloud1_n = 2131230851;
        public static final int default_black_cloud2 = 2131230852;
        public static final int default_black_cloud2_n = 2131230853;
        /**
         * cloudy follows cloud2_n because 'y' sorts after '2'. The same order recurs in the plain
         * default_ set and among the named ic_stat_ entries.
         */
        public static final int default_black_cloudy = 2131230854;
        public static final int default_black_dust = 2131230855;
        public static final int default_black_fog = 2131230856;
        public static final int default_black_haze = 2131230857;
        public static final int default_black_mist = 2131230858;
        public static final int default_black_rain = 2131230859;
        public static final int default_black_shower = 2131230860;
        public static final int default_black_shower_n = 2131230861;
        public static final int default_black_sleet = 2131230862;
        public static final int default_black_snow = 2131230863;
        public static final int default_black_sunny = 2131230864;
        public static final int default_black_sunny_n = 2131230865;
        public static final int default_black_thunder = 2131230866;
        /**
         * The plain default_ set holds 18 constants, 2131230867 to 2131230884. The offset of 17
         * from the black set holds for every shared suffix only while both sets keep the same
         * members in the same order. Adding a suffix to one set alone would break it.
         */
        public static final int default_cloud1 = 2131230867;
        public static final int default_cloud1_n = 2131230868;
        public static final int default_cloud2 = 2131230869;
        public static final int default_cloud2_n = 2131230870;
        public static final int default_cloudy = 2131230871;
        public static final int default_dust = 2131230872;
        public static final int default_fog = 2131230873;
        public static final int default_haze = 2131230874;
        public static final int default_mist = 2131230875;
        public static final int default_rain = 2131230876;
        public static final int default_shower = 2131230877;
        public static final int default_shower_n = 2131230878;
        public static final int default_sleet = 2131230879;
        public static final int default_snow = 2131230880;
        public static final int default_sunny = 2131230881;
        public static final int default_sunny_n = 2131230882;
        public static final int default_thunder = 2131230883;
        /**
         * default_unknown (2131230884) is the extra member with no default_black_ counterpart. It
         * is last in its set because 'u' sorts after 't' in thunder.
         */
        public static final int default_unknown = 2131230884;
        /**
         * The design_ group holds six constants, 2131230885 to 2131230890. design_ic_visibility
         * precedes design_ic_visibility_off because a name that is a prefix of another always
         * sorts first in this list.
         */
        public static final int design_bottom_navigation_item_background = 2131230885;
        public static final int design_fab_background = 2131230886;
        public static final int design_ic_visibility = 2131230887;
        public static final int design_ic_visibility_off = 2131230888;
        public static final int design_password_eye = 2131230889;
        public static final int design_snackbar_background = 2131230890;
        /**
         * The flat__ names with a double underscore (2131230891 to 2131230895) come before the
         * flat_button_ names (2131230896 to 2131230899). '_' is character 95 and 'b' is 98, so the
         * second underscore wins the comparison.
         */
        public static final int flat__divider = 2131230891;
        public static final int flat__ic_cancel = 2131230892;
        public static final int flat__ic_done = 2131230893;
        public static final int flat__selectable_background = 2131230894;
        public static final int flat__time = 2131230895;
        public static final int flat_button_blue_selector = 2131230896;
        public static final int flat_button_green_selector = 2131230897;
        public static final int flat_button_red_selector = 2131230898;
        public static final int flat_button_selector = 2131230899;
        /**
         * googleg_disabled_color_18 precedes googleg_standard_color_18 by 'd' before 's'. These
         * two fill 2131230900 and 2131230901.
         */
        public static final int googleg_disabled_color_18 = 2131230900;
        public static final int googleg_standard_color_18 = 2131230901;
        /**
         * The ic_ prefix is the largest group: 157 constants from 2131230902 to 2131231058,
         * running through the ic_umbreall and ic_weather entries.
         */
        public static final int ic_account_circle_black = 2131230902;
        /**
         * The ic_action_ entries are six dark/light pairs, 2131230903 to 2131230914. In each pair
         * the dark value is one less than the light one, e.g. refresh 2131230907 and 2131230908.
         */
        public static final int ic_action_add_dark = 2131230903;
        public static final int ic_action_add_light = 2131230904;
        public static final int ic_action_country_dark = 2131230905;
        public static final int ic_action_country_light = 2131230906;
        public static final int ic_action_refresh_dark = 2131230907;
        public static final int ic_action_refresh_light = 2131230908;
        public static final int ic_action_satellite_dark = 2131230909;
        public static final int ic_action_satellite_light = 2131230910;
        public static final int ic_action_save_dark = 2131230911;
        public static final int ic_action_save_light = 2131230912;
        public static final int ic_action_search_dark = 2131230913;
        public static final int ic_action_search_light = 2131230914;
        public static final int ic_app_delete = 2131230915;
        public static final int ic_app_more = 2131230916;
        public static final int ic_background_service = 2131230917;
        public static final int ic_content_copy_black_48dp = 2131230918;
        public static final int ic_detail_humidity = 2131230919;
        public static final int ic_detail_raindrop = 2131230920;
        public static final int ic_detail_umbrella = 2131230921;
        public static final int ic_detail_wind = 2131230922;
        /**
         * The ic_drawer_ run holds 15 constants, 2131230923 to 2131230937. ic_drawer_favorite
         * (2131230924) precedes ic_drawer_favorite_black_18dp (2131230925) by the prefix rule, and
         * ic_drawer_settings precedes ic_drawer_settings_black_18dp the same way.
         */
        public static final int ic_drawer_apps_black_18dp = 2131230923;
        public static final int ic_drawer_favorite = 2131230924;
        public static final int ic_drawer_favorite_black_18dp = 2131230925;
        public static final int ic_drawer_info_black_18dp = 2131230926;
        public static final int ic_drawer_libro = 2131230927;
        public static final int ic_drawer_location = 2131230928;
        public static final int ic_drawer_location_disabled_black_18dp = 2131230929;
        public static final int ic_drawer_my_location_black_18dp = 2131230930;
        /**
         * my_location_black_18dp precedes my_location_red_500_18dp because 'b' sorts before 'r'.
         * The notifications entries below follow the same pattern: black, off_black, then red_500.
         */
        public static final int ic_drawer_my_location_red_500_18dp = 2131230931;
        public static final int ic_drawer_notifications_black_18dp = 2131230932;
        public static final int ic_drawer_notifications_off_black_18dp = 2131230933;
        public static final int ic_drawer_notifications_red_500_18dp = 2131230934;
        public static final int ic_drawer_rain_alarm = 2131230935;
        public static final int ic_drawer_settings = 2131230936;
        public static final int ic_drawer_settings_black_18dp = 2131230937;
        public static final int ic_email_black_18dp = 2131230938;
        public static final int ic_error_outline_black_48dp = 2131230939;
        public static final int ic_google_play_service_48dp = 2131230940;
        public static final int ic_help_outline_black_18dp = 2131230941;
        public static final int ic_location_on_black_48dp = 2131230942;
        public static final int ic_mtrl_chip_checked_black = 2131230943;
        public static final int ic_mtrl_chip_checked_circle = 2131230944;
        public static final int ic_mtrl_chip_close_circle = 2131230945;
        public static final int ic_navigate_next_black_48dp = 2131230946;
        public static final int ic_pref_check = 2131230947;
        public static final int ic_report_problem_white_24dp = 2131230948;
        public static final int ic_satellite_black_18dp = 2131230949;
        public static final int ic_sd_storage_black_48dp = 2131230950;
        /**
         * ic_stat_0 (2131230951) is the only number with no _minus partner. Numbers 1 to 46 each
         * have both forms, giving 93 numeric ic_stat_ constants that end at 2131231043.
         */
        public static final int ic_stat_0 = 2131230951;
        /**
         * Order here is by characters, not by number. ic_stat_1 (2131230952) is followed by
         * ic_stat_10 through ic_stat_19_minus. Only then comes ic_stat_1_minus (2131230973),
         * because '_' (95) sorts after '9' (57), and then ic_stat_2 (2131230974). So the value for
         * N can't be found from N with one fixed step.
         */
        public static final int ic_stat_1 = 2131230952;
        public static final int ic_stat_10 = 2131230953;
        public static final int ic_stat_10_minus = 2131230954;
        public static final int ic_stat_11 = 2131230955;
        public static final int ic_stat_11_minus = 2131230956;
        public static final int ic_stat_12 = 2131230957;
        public static final int ic_stat_12_minus = 2131230958;
        public static final int ic_stat_13 = 2131230959;
        public static final int ic_stat_13_minus = 2131230960;
        public static final int ic_stat_14 = 2131230961;
        public static final int ic_stat_14_minus = 2131230962;
        public static final int ic_stat_15 = 2131230963;
        public static final int ic_stat_15_minus = 2131230964;
        public static final int ic_stat_16 = 2131230965;
        public static final int ic_stat_16_minus = 2131230966;
        public static final int ic_stat_17 = 2131230967;
        public static final int ic_stat_17_minus = 2131230968;
        public static final int ic_stat_18 = 2131230969;
        public static final int ic_stat_18_minus = 2131230970;
        public static final int ic_stat_19 = 2131230971;
        public static final int ic_stat_19_minus = 2131230972;
        public static final int ic_stat_1_minus = 2131230973;
        /**
         * From ic_stat_2 (2131230974) to ic_stat_3 (2131230996) the gap is 22. The entries between
         * are the twenty for 20 through 29 with their _minus forms, plus ic_stat_2_minus. The same
         * gap of 22 repeats from 3 to 4.
         */
        public static final int ic_stat_2 = 2131230974;
        public static final int ic_stat_20 = 2131230975;
        public static final int ic_stat_20_minus = 2131230976;
        public static final int ic_stat_21 = 2131230977;
        public static final int ic_stat_21_minus = 2131230978;
        public static final int ic_stat_22 = 2131230979;
        public static final int ic_stat_22_minus = 2131230980;
        public static final int ic_stat_23 = 2131230981;
        public static final int ic_stat_23_minus = 2131230982;
        public static final int ic_stat_24 = 2131230983;
        public static final int ic_stat_24_minus = 2131230984;
        public static final int ic_stat_25 = 2131230985;
        public static final int ic_stat_25_minus = 2131230986;
        public static final int ic_stat_26 = 2131230987;
        public static final int ic_stat_26_minus = 2131230988;
        public static final int ic_stat_27 = 2131230989;
        public static final int ic_stat_27_minus = 2131230990;
        public static final int ic_stat_28 = 2131230991;
        public static final int ic_stat_28_minus = 2131230992;
        public static final int ic_stat_29 = 2131230993;
        public static final int ic_stat_29_minus = 2131230994;
        public static final int ic_stat_2_minus = 2131230995;
        public static final int ic_stat_3 = 2131230996;
        public static final int ic_stat_30 = 2131230997;
        public static final int ic_stat_30_minus = 2131230998;
        public static final int ic_stat_31 = 2131230999;
        public static final int ic_stat_31_minus = 2131231000;
        public static final int ic_stat_32 = 2131231001;
        public static final int ic_stat_32_minus = 2131231002;
        public static final int ic_stat_33 = 2131231003;
        public static final int ic_stat_33_minus = 2131231004;
        public static final int ic_stat_34 = 2131231005;
        public static final int ic_stat_34_minus = 2131231006;
        public static final int ic_stat_35 = 2131231007;
        public static final int ic_stat_35_minus = 2131231008;
        public static final int ic_stat_36 = 2131231009;
        public static final int ic_stat_36_minus = 2131231010;
        public static final int ic_stat_37 = 2131231011;
        public static final int ic_stat_37_minus = 2131231012;
        public static final int ic_stat_38 = 2131231013;
        public static final int ic_stat_38_minus = 2131231014;
        public static final int ic_stat_39 = 2131231015;
        public static final int ic_stat_39_minus = 2131231016;
        public static final int ic_stat_3_minus = 2131231017;
        /**
         * From ic_stat_4 (2131231018) to ic_stat_5 (2131231034) the gap is only 16. Only 40
         * through 46, seven numbers with their _minus forms, sit between, followed by
         * ic_stat_4_minus.
         */
        public static final int ic_stat_4 = 2131231018;
        public static final int ic_stat_40 = 2131231019;
        public static final int ic_stat_40_minus = 2131231020;
        public static final int ic_stat_41 = 2131231021;
        public static final int ic_stat_41_minus = 2131231022;
        public static final int ic_stat_42 = 2131231023;
        public static final int ic_stat_42_minus = 2131231024;
        public static final int ic_stat_43 = 2131231025;
        public static final int ic_stat_43_minus = 2131231026;
        public static final int ic_stat_44 = 2131231027;
        public static final int ic_stat_44_minus = 2131231028;
        public static final int ic_stat_45 = 2131231029;
        public static final int ic_stat_45_minus = 2131231030;
        public static final int ic_stat_46 = 2131231031;
        public static final int ic_stat_46_minus = 2131231032;
        public static final int ic_stat_4_minus = 2131231033;
        /**
         * From 5 upward no two-digit number shares the leading digit, so each number sits next to
         * its own _minus form. ic_stat_5 through ic_stat_9_minus rise by 2 per number: 2131231034,
         * 2131231036, and so on up to 2131231042.
         */
        public static final int ic_stat_5 = 2131231034;
        public static final int ic_stat_5_minus = 2131231035;
        public static final int ic_stat_6 = 2131231036;
        public static final int ic_stat_6_minus = 2131231037;
        public static final int ic_stat_7 = 2131231038;
        public static final int ic_stat_7_minus = 2131231039;
        public static final int ic_stat_8 = 2131231040;
        public static final int ic_stat_8_minus = 2131231041;
        public static final int ic_stat_9 = 2131231042;
        public static final int ic_stat_9_minus = 2131231043;
        /**
         * The named ic_stat_ entries follow every numeric one because letters sort after digits.
         * There are 12 of them, 2131231044 to 2131231055. cloud1, cloud2 and sunny each have an _n
         * partner exactly one above.
         */
        public static final int ic_stat_cloud1 = 2131231044;
        public static final int ic_stat_cloud1_n = 2131231045;
        public static final int ic_stat_cloud2 = 2131231046;
        public static final int ic_stat_cloud2_n = 2131231047;
        public static final int ic_stat_cloudy = 2131231048;
        public static final int ic_stat_oops = 2131231049;
        /**
         * ic_stat_rain (2131231050) precedes ic_stat_rain_alert (2131231051) by the prefix rule.
         * Both come after ic_stat_oops because 'o' sorts before 'r'.
         */
        public static final int ic_stat_rain = 2131231050;
        public static final int ic_stat_rain_alert = 2131231051;
        public static final int ic_stat_sleet = 2131231052;
        public static final int ic_stat_snow = 2131231053;
        public static final int ic_stat_sunny = 2131231054;
        public static final int ic_stat_sunny_n = 2131231055;
        /**
         * The name ic_umbreall_white_24dp stands as written. Its 'u' places it after all ic_stat_
         * entries, at 2131231056.
         */
        public static final int ic_umbreall_white_24dp = 2131231056;
        public static final int ic_water_percent_white_24dp = 2131231057;
        public static final int ic_weather_windy_white_24dp = 2131231058;
        /**
         * imagica_ad (2131231059) follows every ic_ name because, at the second letter, 'c' sorts
         * before 'm'.
         */
        public static final int imagica_ad = 2131231059;
        public static final int libro_ad = 2131231060;
        /**
         * The two mtrl_ constants (2131231061 and 2131231062) follow libro_ad. Here snackbar
         * precedes tabs.
         */
        public static final int mtrl_snackbar_background = 2131231061;
        public static final int mtrl_tabs_default_indicator = 2131231062;
        /**
         * nav_header_small (2131231063) precedes navigation_empty_icon (2131231064) because '_'
         * (95) sorts before 'i' (105) at the fourth character.
         */
        public static final int nav_header_small = 2131231063;
        public static final int navigation_empty_icon = 2131231064;
        /**
         * The notification_ run holds 11 constants, 2131231065 to 2131231075.
         * notify_panel_notification_icon_bg comes after it because, at the sixth letter, 'i' sorts
         * before 'y'.
         */
        public static final int notification_action_background = 2131231065;
        public static final int notification_bg = 2131231066;
        /**
         * notification_bg comes first, then the _low forms before the _normal forms ('l' before
         * 'n'). Each bare name precedes its _normal or _pressed extension, which gives 2131231066
         * through 2131231071.
         */
        public static final int notification_bg_low = 2131231067;
        public static final int notification_bg_low_normal = 2131231068;
        public static final int notification_bg_low_pressed = 2131231069;
        public static final int notification_bg_normal = 2131231070;
        public static final int notification_bg_normal_pressed = 2131231071;
        public static final int notification_icon_background = 2131231072;
        public static final int notification_template_icon_bg = 2131231073;
        public static final int notification_template_icon_low_bg = 2131231074;
        public static final int notification_tile_bg = 2131231075;
        public static final int notify_panel_notification_icon_bg = 2131231076;
        /**
         * The prev_ run holds 8 constants, 2131231077 to 2131231084. prev_3hour and prev_4cur lead
         * because digits sort before letters. prev_week (2131231083) sits directly above
         * prev_week_five (2131231084) by the prefix rule.
         */
        public static final int prev_3hour = 2131231077;
        public static final int prev_4cur = 2131231078;
        public static final int prev_one = 2131231079;
        public static final int prev_short = 2131231080;
        public static final int prev_tomorrow = 2131231081;
        public static final int prev_total = 2131231082;
        public static final int prev_week = 2131231083;
        public static final int prev_week_five = 2131231084;
        /**
         * The bare shape_round (2131231085) is followed by 19 colors, each with a _small form.
         * That makes 39 constants ending at 2131231123.
         */
        public static final int shape_round = 2131231085;
        public static final int shape_round_amber = 2131231086;
        public static final int shape_round_amber_small = 2131231087;
        /**
         * For most colors, the _small value is one above the color. Blue breaks this: blue
         * (2131231088), blue_gray (2131231089), blue_gray_small (2131231090), then blue_small
         * (2131231091), because 'g' sorts before 's'.
         */
        public static final int shape_round_blue = 2131231088;
        public static final int shape_round_blue_gray = 2131231089;
        public static final int shape_round_blue_gray_small = 2131231090;
        public static final int shape_round_blue_small = 2131231091;
        public static final int shape_round_brown = 2131231092;
        public static final int shape_round_brown_small = 2131231093;
        public static final int shape_round_cyan = 2131231094;
        public static final int shape_round_cyan_small = 2131231095;
        public static final int shape_round_deep_orange = 2131231096;
        public static final int shape_round_deep_orange_small = 2131231097;
        public static final int shape_round_deep_purple = 2131231098;
        public static final int shape_round_deep_purple_small = 2131231099;
        public static final int shape_round_gray = 2131231100;
        public static final int shape_round_gray_small = 2131231101;
        public static final int shape_round_green = 2131231102;
        public static final int shape_round_green_small = 2131231103;
        public static final int shape_round_indigo = 2131231104;
        public static final int shape_round_indigo_small = 2131231105;
        /**
         * light_blue and light_green sort under 'l', and deep_orange and deep_purple sort under
         * 'd'. So related colors are not adjacent; orange sits at 2131231112 and deep_orange at
         * 2131231096.
         */
        public static final int shape_round_light_blue = 2131231106;
        public static final int shape_round_light_blue_small = 2131231107;
        public static final int shape_round_light_green = 2131231108;
        public static final int shape_round_light_green_small = 2131231109;
        public static final int shape_round_lime = 2131231110;
        public static final int shape_round_lime_small = 2131231111;
        public static final int shape_round_orange = 2131231112;
        public static final int shape_round_orange_small = 2131231113;
        public static final int shape_round_pink = 2131231114;
        public static final int shape_round_pink_small = 2131231115;
        public static final int shape_round_purple = 2131231116;
        public static final int shape_round_purple_small = 2131231117;
        public static final int shape_round_red = 2131231118;
        public static final int shape_round_red_small = 2131231119;
        public static final int shape_round_teal = 2131231120;
        public static final int shape_round_teal_small = 2131231121;
        public static final int shape_round_yellow = 2131231122;
        public static final int shape_round_yellow_small = 2131231123;
        /**
         * spinner_ and tooltip_frame_ each form a dark/light pair, with dark one below light:
         * 2131231124/2131231125 and 2131231126/2131231127.
         */
        public static final int spinner_dark = 2131231124;
        public static final int spinner_light = 2131231125;
        public static final int tooltip_frame_dark = 2131231126;
        public static final int tooltip_frame_light = 2131231127;
        /**
         * transparent_background (2131231128) and weather_ad (2131231129) each stand alone, placed
         * only by their first letters.
         */
        public static final int transparent_background = 2131231128;
        public static final int weather_ad = 2131231129;
        /**
         * The three widget_menu_ names order as button, focused, pressed by their first differing
         * letter. They fill the last three values.
         */
        public static final int widget_menu_button_selector = 2131231130;
        public static final int widget_menu_focused_holo_light = 2131231131;
        /**
         * This is the last constant, at 2131231132, which is 16252515 below Integer.MAX_VALUE.
         * Inserting a name in sorted position while keeping the one-step rule would move every
         * later value up by one. Every class that read a moved constant would then need
         * recompiling.
         */
        public static final int widget_menu_pressed_holo_light = 2131231132;
    }
}
