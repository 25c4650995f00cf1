/*
 * Holds fixed integer IDs for drawables, grouped in the nested DrawableIds class.
 * CategoryResources reads the ic_group_* values directly in its group constructor. Its category-ID
 * constructor resolves "ic_cate_..." names at runtime through getIdentifier instead, so that path
 * never reads the ic_cate_* constants. Every member is a static final int with a constant
 * initializer, so Java inlines the values into any class that uses them.
 */
package com.dorlalia.category;

/**
 * Declared final and used only through its static nested class; it holds no instances or state.
 */
public final class ResourceIds {
    /**
     * The values are literals rather than lookups, so each must equal the real ID of the drawable
     * it names. Otherwise code that passes them to the resource system gets a different drawable
     * or a failed lookup.
     */
    public static final class DrawableIds {
        /**
         * Circle drawables for groups 2 to 6, three per group: plain (used when type is 1), wejoy
         * (any other type) and disable. They appear out of group order, so find each one by name.
         */
        public static final int ic_group_2_circle_wejoy = 0x7f08018f;
        public static final int ic_group_2_circle_disable = 0x7f08018e;
        public static final int ic_group_4_circle_wejoy = 0x7f080195;
        public static final int ic_group_4_circle_disable = 0x7f080194;
        public static final int ic_group_6_circle_wejoy = 0x7f08019b;
        public static final int ic_group_6_circle_disable = 0x7f08019a;
        public static final int ic_group_5_circle_wejoy = 0x7f080198;
        public static final int ic_group_5_circle_disable = 0x7f080197;
        /**
         * Because these constants are inlined at compile time, changing a value here takes effect
         * in CategoryResources only after that class is recompiled too.
         */
        public static final int ic_group_2_circle = 0x7f08018d;
        public static final int ic_group_5_circle = 0x7f080196;
        public static final int ic_group_6_circle = 0x7f080199;
        public static final int ic_group_3_circle = 0x7f080190;
        public static final int ic_group_4_circle = 0x7f080193;
        public static final int ic_group_3_circle_wejoy = 0x7f080192;
        public static final int ic_group_3_circle_disable = 0x7f080191;

        /**
         * No code in this document refers to the abc_ constants; CategoryResources reads only the
         * ic_group_ entries.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080036;
        public static final int abc_action_bar_item_background_material = 0x7f080037;
        public static final int abc_btn_borderless_material = 0x7f080038;
        public static final int abc_btn_check_material = 0x7f080039;
        public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08003a;
        public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08003b;
        public static final int abc_btn_colored_material = 0x7f08003c;
        public static final int abc_btn_default_mtrl_shape = 0x7f08003d;
        public static final int abc_btn_radio_material = 0x7f08003e;
        public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08003f;
        public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080040;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080041;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080042;
        public static final int abc_cab_background_internal_bg = 0x7f080043;
        public static final int abc_cab_background_top_material = 0x7f080044;
        public static final int abc_cab_background_top_mtrl_alpha = 0x7f080045;
        public static final int abc_control_background_material = 0x7f080046;
        public static final int abc_dialog_material_background = 0x7f080047;
        public static final int abc_edit_text_material = 0x7f080048;
        public static final int abc_ic_ab_back_material = 0x7f080049;
        public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08004a;
        public static final int abc_ic_clear_material = 0x7f08004b;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08004c;
        public static final int abc_ic_go_search_api_material = 0x7f08004d;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08004e;
        public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08004f;
        public static final int abc_ic_menu_overflow_material = 0x7f080050;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080051;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080052;
        public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080053;
        public static final int abc_ic_search_api_material = 0x7f080054;
        public static final int abc_ic_star_black_16dp = 0x7f080055;
        public static final int abc_ic_star_black_36dp = 0x7f080056;
        public static final int abc_ic_star_black_48dp = 0x7f080057;
        public static final int abc_ic_star_half_black_16dp = 0x7f080058;
        public static final int abc_ic_star_half_black_36dp = 0x7f080059;
        public static final int abc_ic_star_half_black_48dp = 0x7f08005a;
        public static final int abc_ic_voice_search_api_material = 0x7f08005b;
        public static final int abc_item_background_holo_dark = 0x7f08005c;
        public static final int abc_item_background_holo_light = 0x7f08005d;
        public static final int abc_list_divider_material = 0x7f08005e;
        public static final int abc_list_divider_mtrl_alpha = 0x7f08005f;
        public static final int abc_list_focused_holo = 0x7f080060;
        public static final int abc_list_longpressed_holo = 0x7f080061;
        public static final int abc_list_pressed_holo_dark = 0x7f080062;
        public static final int abc_list_pressed_holo_light = 0x7f080063;
        public static final int abc_list_selector_background_transition_holo_dark = 0x7f080064;
        public static final int abc_list_selector_background_transition_holo_light = 0x7f080065;
        public static final int abc_list_selector_disabled_holo_dark = 0x7f080066;
        public static final int abc_list_selector_disabled_holo_light = 0x7f080067;
        public static final int abc_list_selector_holo_dark = 0x7f080068;
        public static final int abc_list_selector_holo_light = 0x7f080069;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08006a;
        public static final int abc_popup_background_mtrl_mult = 0x7f08006b;
        public static final int abc_ratingbar_indicator_material = 0x7f08006c;
        public static final int abc_ratingbar_material = 0x7f08006d;
        public static final int abc_ratingbar_small_material = 0x7f08006e;
        public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08006f;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080070;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080071;
        public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080072;
        public static final int abc_scrubber_track_mtrl_alpha = 0x7f080073;
        public static final int abc_seekbar_thumb_material = 0x7f080074;
        public static final int abc_seekbar_tick_mark_material = 0x7f080075;
        public static final int abc_seekbar_track_material = 0x7f080076;
        public static final int abc_spinner_mtrl_am_alpha = 0x7f080077;
        public static final int abc_spinner_textfield_background_material = 0x7f080078;
        public static final int abc_switch_thumb_material = 0x7f080079;
        public static final int abc_switch_track_mtrl_alpha = 0x7f08007a;
        public static final int abc_tab_indicator_material = 0x7f08007b;
        public static final int abc_tab_indicator_mtrl_alpha = 0x7f08007c;
        public static final int abc_text_cursor_material = 0x7f08007d;
        public static final int abc_text_select_handle_left_mtrl_dark = 0x7f08007e;
        public static final int abc_text_select_handle_left_mtrl_light = 0x7f08007f;
        public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080080;
        public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080081;
        public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080082;
        public static final int abc_text_select_handle_right_mtrl_light = 0x7f080083;
        public static final int abc_textfield_activated_mtrl_alpha = 0x7f080084;
        public static final int abc_textfield_default_mtrl_alpha = 0x7f080085;
        public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080086;
        public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080087;
        public static final int abc_textfield_search_material = 0x7f080088;
        /**
         * Last abc_ entry; the category drawables follow, and the category-ID constructor reaches
         * them only by name through getIdentifier.
         */
        public static final int abc_vector_test = 0x7f080089;
        /**
         * Category drawables use the names CategoryResources builds: "ic_cate_" plus the lowercase
         * ID, optionally followed by "_button_en", "_button_vi", "_circle" or "_circle_disable".
         */
        public static final int ic_cate_a = 0x7f08011f;
        public static final int ic_cate_a_button_en = 0x7f080120;
        public static final int ic_cate_a_button_vi = 0x7f080121;
        public static final int ic_cate_a_circle = 0x7f080122;
        public static final int ic_cate_a_circle_disable = 0x7f080123;
        /**
         * For b01 to b08 this table lists the button and circle variants but no plain
         * "ic_cate_bNN" entry.
         */
        public static final int ic_cate_b01_button_en = 0x7f080124;
        public static final int ic_cate_b01_button_vi = 0x7f080125;
        public static final int ic_cate_b01_circle = 0x7f080126;
        public static final int ic_cate_b01_circle_disable = 0x7f080127;
        public static final int ic_cate_b02_button_en = 0x7f080128;
        public static final int ic_cate_b02_button_vi = 0x7f080129;
        public static final int ic_cate_b02_circle = 0x7f08012a;
        public static final int ic_cate_b02_circle_disable = 0x7f08012b;
        public static final int ic_cate_b03_button_en = 0x7f08012c;
        public static final int ic_cate_b03_button_vi = 0x7f08012d;
        public static final int ic_cate_b03_circle = 0x7f08012e;
        public static final int ic_cate_b03_circle_disable = 0x7f08012f;
        public static final int ic_cate_b04_button_en = 0x7f080130;
        public static final int ic_cate_b04_button_vi = 0x7f080131;
        public static final int ic_cate_b04_circle = 0x7f080132;
        public static final int ic_cate_b04_circle_disable = 0x7f080133;
        public static final int ic_cate_b05_button_en = 0x7f080134;
        public static final int ic_cate_b05_button_vi = 0x7f080135;
        public static final int ic_cate_b05_circle = 0x7f080136;
        public static final int ic_cate_b05_circle_disable = 0x7f080137;
        public static final int ic_cate_b06_button_en = 0x7f080138;
        public static final int ic_cate_b06_button_vi = 0x7f080139;
        public static final int ic_cate_b06_circle = 0x7f08013a;
        public static final int ic_cate_b06_circle_disable = 0x7f08013b;
        public static final int ic_cate_b07_button_en = 0x7f08013c;
        public static final int ic_cate_b07_button_vi = 0x7f08013d;
        public static final int ic_cate_b07_circle = 0x7f08013e;
        public static final int ic_cate_b07_circle_disable = 0x7f08013f;
        /**
         * b08 is the category CategoryResources falls back to for IDs starting with "b", and this
         * table lists its circle and button drawables.
         */
        public static final int ic_cate_b08_button_en = 0x7f080140;
        public static final int ic_cate_b08_button_vi = 0x7f080141;
        public static final int ic_cate_b08_circle = 0x7f080142;
        public static final int ic_cate_b08_circle_disable = 0x7f080143;
        /**
         * Categories d, g, k, m, s, x, y and z each list all five variants, as does a.
         */
        public static final int ic_cate_d = 0x7f080144;
        public static final int ic_cate_d_button_en = 0x7f080145;
        public static final int ic_cate_d_button_vi = 0x7f080146;
        public static final int ic_cate_d_circle = 0x7f080147;
        public static final int ic_cate_d_circle_disable = 0x7f080148;
        public static final int ic_cate_g = 0x7f080149;
        public static final int ic_cate_g_button_en = 0x7f08014a;
        public static final int ic_cate_g_button_vi = 0x7f08014b;
        public static final int ic_cate_g_circle = 0x7f08014c;
        public static final int ic_cate_g_circle_disable = 0x7f08014d;
        public static final int ic_cate_k = 0x7f08014e;
        public static final int ic_cate_k_button_en = 0x7f08014f;
        public static final int ic_cate_k_button_vi = 0x7f080150;
        public static final int ic_cate_k_circle = 0x7f080151;
        public static final int ic_cate_k_circle_disable = 0x7f080152;
        public static final int ic_cate_m = 0x7f080153;
        public static final int ic_cate_m_button_en = 0x7f080154;
        public static final int ic_cate_m_button_vi = 0x7f080155;
        public static final int ic_cate_m_circle = 0x7f080156;
        public static final int ic_cate_m_circle_disable = 0x7f080157;
        /**
         * Like the b categories, p has button and circle entries here but no plain "ic_cate_p"
         * entry.
         */
        public static final int ic_cate_p_button_en = 0x7f080158;
        public static final int ic_cate_p_button_vi = 0x7f080159;
        public static final int ic_cate_p_circle = 0x7f08015a;
        public static final int ic_cate_p_circle_disable = 0x7f08015b;
        public static final int ic_cate_s = 0x7f08015c;
        public static final int ic_cate_s_button_en = 0x7f08015d;
        public static final int ic_cate_s_button_vi = 0x7f08015e;
        public static final int ic_cate_s_circle = 0x7f08015f;
        public static final int ic_cate_s_circle_disable = 0x7f080160;
        /**
         * x is the fallback for every category ID not starting with "b", and all five of its
         * variants are listed.
         */
        public static final int ic_cate_x = 0x7f080161;
        public static final int ic_cate_x_button_en = 0x7f080162;
        public static final int ic_cate_x_button_vi = 0x7f080163;
        public static final int ic_cate_x_circle = 0x7f080164;
        public static final int ic_cate_x_circle_disable = 0x7f080165;
        public static final int ic_cate_y = 0x7f080166;
        public static final int ic_cate_y_button_en = 0x7f080167;
        public static final int ic_cate_y_button_vi = 0x7f080168;
        public static final int ic_cate_y_circle = 0x7f080169;
        public static final int ic_cate_y_circle_disable = 0x7f08016a;
        public static final int ic_cate_z = 0x7f08016b;
        public static final int ic_cate_z_button_en = 0x7f08016c;
        public static final int ic_cate_z_button_vi = 0x7f08016d;
        public static final int ic_cate_z_circle = 0x7f08016e;
        public static final int ic_cate_z_circle_disable = 0x7f08016f;
        /**
         * The notification_ constants are not used by any code in this document.
         */
        public static final int notification_action_background = 0x7f08020b;
        public static final int notification_bg = 0x7f08020c;
        public static final int notification_bg_low = 0x7f08020d;
        public static final int notification_bg_low_normal = 0x7f08020e;
        public static final int notification_bg_low_pressed = 0x7f08020f;
        public static final int notification_bg_normal = 0x7f080210;
        public static final int notification_bg_normal_pressed = 0x7f080211;
        public static final int notification_icon_background = 0x7f080212;
        public static final int notification_template_icon_bg = 0x7f080213;
        public static final int notification_template_icon_low_bg = 0x7f080214;
        public static final int notification_tile_bg = 0x7f080215;
        public static final int notify_panel_notification_icon_bg = 0x7f080216;
        /**
         * The tooltip_frame constants are also not referenced by CategoryResources.
         */
        public static final int tooltip_frame_dark = 0x7f080241;
        public static final int tooltip_frame_light = 0x7f080242;
    }
}
