/*
 * Groups integer resource ids by resource kind (animations, view ids, strings, one integer) as
 * named constants. It also groups two attribute arrays for reading custom view attributes. Code
 * passes these to Android APIs such as getString or findViewById instead of referencing the
 * resource class directly.
 */
package app;

public final class AppResources {

    /**
     * The ids here are literal ints, not references to the resource class, so each resolves to the
     * right animation only while it equals the id in the packaged resource table.
     */
    public static final class Anims {
        public static final int abc_fade_in = 2130771968;
        public static final int abc_fade_out = 2130771969;
        public static final int abc_grow_fade_in_from_bottom = 2130771970;
        public static final int abc_popup_enter = 2130771971;
        public static final int abc_popup_exit = 2130771972;
        public static final int abc_shrink_fade_out_from_bottom = 2130771973;
        public static final int abc_slide_in_bottom = 2130771974;
        public static final int abc_slide_in_top = 2130771975;
        public static final int abc_slide_out_bottom = 2130771976;
        public static final int abc_slide_out_top = 2130771977;
        public static final int abc_tooltip_enter = 2130771978;
        public static final int abc_tooltip_exit = 2130771979;
        public static final int bounce = 2130771981;
        /**
         * The values are not consecutive (bounce and fade_in differ by 5), so no id may be derived
         * from another by adding an offset.
         */
        public static final int fade_in = 2130771986;
        public static final int fade_out = 2130771987;
        public static final int push_down_in = 2130772003;
        public static final int push_down_out = 2130772004;
        public static final int push_up_in = 2130772005;
        public static final int push_up_out = 2130772006;
        public static final int slide_in_left = 2130772012;
        public static final int slide_in_right = 2130772013;
        public static final int slide_out_left = 2130772015;
        public static final int slide_out_right = 2130772016;
    }

    /**
     * View ids for findViewById and related lookups; like the other literal groups, they match
     * views only while they equal the packaged ids.
     */
    public static final class Views {
        public static final int action_bar = 2131296265;
        public static final int action_bar_activity_content = 2131296266;
        public static final int action_bar_container = 2131296267;
        public static final int action_bar_root = 2131296268;
        public static final int action_bar_spinner = 2131296269;
        public static final int action_bar_subtitle = 2131296270;
        public static final int action_bar_title = 2131296271;
        public static final int action_container = 2131296272;
        public static final int action_context_bar = 2131296273;
        public static final int action_divider = 2131296274;
        public static final int action_image = 2131296275;
        public static final int action_menu_divider = 2131296276;
        public static final int action_menu_presenter = 2131296277;
        public static final int action_mode_bar = 2131296278;
        public static final int action_mode_bar_stub = 2131296279;
        public static final int action_mode_close_button = 2131296280;
        public static final int action_text = 2131296281;
        public static final int actions = 2131296282;
        public static final int activity_chooser_view_content = 2131296283;
        public static final int add = 2131296284;
        public static final int alertTitle = 2131296288;
        public static final int async = 2131296294;
        public static final int blocking = 2131296299;
        public static final int bottom = 2131296300;
        public static final int buttonPanel = 2131296307;
        public static final int checkbox = 2131296320;
        public static final int chronometer = 2131296322;
        public static final int content = 2131296344;
        public static final int contentPanel = 2131296345;
        public static final int custom = 2131296371;
        public static final int customPanel = 2131296372;
        public static final int decor_content_parent = 2131296379;
        public static final int default_activity_button = 2131296380;
        public static final int edit_query = 2131296391;
        public static final int end = 2131296403;
        public static final int expand_activities_button = 2131296408;
        public static final int expanded_menu = 2131296409;
        public static final int forever = 2131296427;
        public static final int group_divider = 2131296437;
        public static final int home = 2131296441;
        public static final int icon = 2131296453;
        public static final int icon_group = 2131296454;
        public static final int image = 2131296457;
        public static final int info = 2131296460;
        public static final int italic = 2131296463;
        public static final int left = 2131296519;
        public static final int line1 = 2131296522;
        public static final int line3 = 2131296523;
        public static final int listMode = 2131296526;
        public static final int list_item = 2131296527;
        public static final int message = 2131296541;
        public static final int multiply = 2131296548;
        public static final int none = 2131296553;
        public static final int normal = 2131296554;
        public static final int notification_background = 2131296555;
        public static final int notification_main_column = 2131296556;
        public static final int notification_main_column_container = 2131296557;
        public static final int parentPanel = 2131296566;
        public static final int progress_circular = 2131296579;
        public static final int progress_horizontal = 2131296580;
        public static final int radio = 2131296581;
        public static final int right = 2131296601;
        public static final int right_icon = 2131296603;
        public static final int right_side = 2131296604;
        public static final int screen = 2131296609;
        public static final int scrollIndicatorDown = 2131296611;
        public static final int scrollIndicatorUp = 2131296612;
        public static final int scrollView = 2131296613;
        public static final int search_badge = 2131296615;
        public static final int search_bar = 2131296616;
        public static final int search_button = 2131296617;
        public static final int search_close_btn = 2131296618;
        public static final int search_edit_frame = 2131296619;
        public static final int search_go_btn = 2131296620;
        public static final int search_mag_icon = 2131296621;
        public static final int search_plate = 2131296622;
        public static final int search_src_text = 2131296623;
        public static final int search_voice_btn = 2131296624;
        public static final int select_dialog_listview = 2131296627;
        public static final int shortcut = 2131296629;
        public static final int spacer = 2131296642;
        public static final int split_action_bar = 2131296644;
        public static final int src_atop = 2131296647;
        public static final int src_in = 2131296648;
        public static final int src_over = 2131296649;
        public static final int start = 2131296651;
        public static final int submenuarrow = 2131296654;
        public static final int submit_area = 2131296655;
        public static final int tabMode = 2131296657;
        public static final int tag_transition_group = 2131296664;
        public static final int tag_unhandled_key_event_manager = 2131296665;
        public static final int tag_unhandled_key_listeners = 2131296666;
        public static final int text = 2131296697;
        public static final int text2 = 2131296698;
        public static final int textSpacerNoButtons = 2131296699;
        public static final int textSpacerNoTitle = 2131296700;
        public static final int time = 2131296713;
        public static final int title = 2131296714;
        public static final int titleDividerNoCustom = 2131296715;
        public static final int title_template = 2131296716;
        public static final int toolbar = 2131296718;
        public static final int top = 2131296720;
        public static final int topPanel = 2131296721;
        public static final int uniform = 2131296883;
        public static final int up = 2131296887;
        public static final int wrap_content = 2131296917;
    }

    /**
     * String ids for Resources.getString; the constants hold only the ids, and the text they
     * resolve to lives in the resources.
     */
    public static final class Strings {
        public static final int abc_action_bar_home_description = 2131755008;
        public static final int abc_action_bar_up_description = 2131755009;
        public static final int abc_action_menu_overflow_description = 2131755010;
        public static final int abc_action_mode_done = 2131755011;
        public static final int abc_activity_chooser_view_see_all = 2131755012;
        public static final int abc_activitychooserview_choose_application = 2131755013;
        public static final int abc_capital_off = 2131755014;
        public static final int abc_capital_on = 2131755015;
        public static final int abc_font_family_body_1_material = 2131755016;
        public static final int abc_font_family_body_2_material = 2131755017;
        public static final int abc_font_family_button_material = 2131755018;
        public static final int abc_font_family_caption_material = 2131755019;
        public static final int abc_font_family_display_1_material = 2131755020;
        public static final int abc_font_family_display_2_material = 2131755021;
        public static final int abc_font_family_display_3_material = 2131755022;
        public static final int abc_font_family_display_4_material = 2131755023;
        public static final int abc_font_family_headline_material = 2131755024;
        public static final int abc_font_family_menu_material = 2131755025;
        public static final int abc_font_family_subhead_material = 2131755026;
        public static final int abc_font_family_title_material = 2131755027;
        public static final int abc_menu_alt_shortcut_label = 2131755028;
        public static final int abc_menu_ctrl_shortcut_label = 2131755029;
        public static final int abc_menu_delete_shortcut_label = 2131755030;
        public static final int abc_menu_enter_shortcut_label = 2131755031;
        public static final int abc_menu_function_shortcut_label = 2131755032;
        public static final int abc_menu_meta_shortcut_label = 2131755033;
        public static final int abc_menu_shift_shortcut_label = 2131755034;
        public static final int abc_menu_space_shortcut_label = 2131755035;
        public static final int abc_menu_sym_shortcut_label = 2131755036;
        public static final int abc_prepend_shortcut_label = 2131755037;
        public static final int abc_search_hint = 2131755038;
        public static final int abc_searchview_description_clear = 2131755039;
        public static final int abc_searchview_description_query = 2131755040;
        public static final int abc_searchview_description_search = 2131755041;
        public static final int abc_searchview_description_submit = 2131755042;
        public static final int abc_searchview_description_voice = 2131755043;
        public static final int abc_shareactionprovider_share_with = 2131755044;
        public static final int abc_shareactionprovider_share_with_application = 2131755045;
        public static final int abc_toolbar_collapse_description = 2131755046;
        /**
         * Calls such as getString(AppResources.Strings.app_name) resolve these at runtime against
         * the current locale's resources.
         */
        public static final int app_name = 2131755067;
        public static final int app_root_dir = 2131755068;
        public static final int auth_key = 2131755071;
        public static final int base_url = 2131755072;
        public static final int data_api = 2131755212;
        public static final int key_token = 2131755322;
        public static final int pick_image_title = 2131755403;
        public static final int required_key = 2131755434;
        public static final int search_menu_title = 2131755449;
        public static final int status_bar_notification_info_overflow = 2131755497;
    }

    /**
     * Holds a single id, local_api, for lookups through the Resources API.
     */
    public static final class Integers {
        public static final int local_api = 2131689472;
    }

    /**
     * Attribute arrays of the app's custom views, for obtainStyledAttributes. The views read the
     * values by fixed index, in the order of the declare-styleable in res/values/attrs.xml.
     */
    public static final class Styleable {
        /**
         * Assigning an array field copies the reference, not the elements, so this is the same
         * array object as the one in the app's R class. Writing to one of its elements would
         * change it for every user of either name.
         */
        public static final int[] TextButtonCustom = com.dorlalia.app.R.styleable.TextButtonCustom;
        public static final int[] ToolbarLayout = com.dorlalia.app.R.styleable.ToolbarLayout;
    }
}
