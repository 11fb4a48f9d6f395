package com.google.example.games.mainlibproj;

public final class R {

    public static final class integer {
        public static final int google_play_services_version = 2131165184;
    }

    public static final class string {
        public static final int action_settings = 2131230720;
        public static final int app_name = 2131230721;
        public static final int hello_world = 2131230722;
    }

    public static final class id {
        public static final int add_friend = 2131361933;
        public static final int addfriend_profile = 2131361948;
        public static final int background_oval_off = 2131361800;
        public static final int background_oval_on = 2131361801;
        public static final int center = 2131361794;
        public static final int custom_toast_layout = 2131361877;
        public static final int dropdownbutton = 2131361947;
        public static final int edilayout = 2131361943;
        public static final int editDesc = 2131361857;
        public static final int edit_image_icon = 2131361940;
        public static final int firstranker = 2131361914;
        public static final int floating_label_edit_text = 2131361804;
        public static final int floating_label_error = 2131361805;
        public static final int floating_label_hint = 2131361803;
        public static final int forgotplayer_cancel = 2131361863;
        public static final int forgotplayer_restore = 2131361864;
        public static final int full = 2131361792;
        public static final int half = 2131361793;
        public static final int header_layout_left = 2131361973;
        public static final int ic_action_back = 2131361808;
        public static final int ic_actionabr = 2131361944;
        public static final int ic_actionabr_subtext = 2131361949;
        public static final int incremental_toast_layout = 2131361882;
        public static final int inputSearch = 2131361814;
        public static final int invitations_accept_layout = 2131361907;
        public static final int inviter_layout = 2131361909;
        public static final int itemImage = 2131361807;
        public static final int layout_type_toggle = 2131361799;
        public static final int left = 2131361795;
        public static final int listview_background_shape = 2131361996;
        public static final int login_icon = 2131361994;
        public static final int login_name = 2131361850;
        public static final int loginheader = 2131361860;
        public static final int mainFramelayout = 2131361840;
        public static final int mainScrollView = 2131361836;
        public static final int mainView = 2131361993;
        public static final int main_layout = 2131361842;
        public static final int mainlayout = 2131361837;
        public static final int n_friends_textview = 2131361809;
        public static final int n_vg_buttons_layout = 2131361873;
        public static final int n_vg_flow_layout_selected = 2131361952;
        public static final int n_vg_flow_no_item_selected = 2131361951;
        public static final int n_vg_flow_scrollview = 2131361950;
        public static final int n_vg_id_ach_name = 2131361887;
        public static final int n_vg_id_achev_status = 2131361880;
        public static final int n_vg_id_achev_text = 2131361881;
        public static final int n_vg_id_achment_item_img = 2131361889;
        public static final int n_vg_id_achment_item_img_progress = 2131361890;
        public static final int n_vg_id_achment_item_linlayout = 2131361888;
        public static final int n_vg_id_achment_item_linlayout_sub = 2131361891;
        public static final int n_vg_id_achment_item_linlayout_sub1 = 2131361894;
        public static final int n_vg_id_achment_item_txtvw_date = 2131361896;
        public static final int n_vg_id_achment_item_txtvw_desc = 2131361893;
        public static final int n_vg_id_achment_item_txtvw_title = 2131361892;
        public static final int n_vg_id_achment_item_txtvw_xp = 2131361895;
        public static final int n_vg_id_achment_list_grid = 2131361819;
        public static final int n_vg_id_achment_list_layout = 2131361816;
        public static final int n_vg_id_display_name = 2131361855;
        public static final int n_vg_id_emailid = 2131361856;
        public static final int n_vg_id_forgotPlayer_layout = 2131361858;
        public static final int n_vg_id_frnd_img = 2131361956;
        public static final int n_vg_id_frnd_name = 2131361957;
        public static final int n_vg_id_frnds_item_layout = 2131361955;
        public static final int n_vg_id_game_icon = 2131361995;
        public static final int n_vg_id_game_title = 2131361861;
        public static final int n_vg_id_grid = 2131361978;
        public static final int n_vg_id_increment_progress = 2131361884;
        public static final int n_vg_id_increment_text = 2131361886;
        public static final int n_vg_id_invitation_list_grid = 2131361953;
        public static final int n_vg_id_invitation_play_btn = 2131361954;
        public static final int n_vg_id_leaderboard_item_img = 2131361934;
        public static final int n_vg_id_leaderboard_item_linlayout_sub = 2131361935;
        public static final int n_vg_id_leaderboard_item_txtvw_title = 2131361936;
        public static final int n_vg_id_leaderboards_list_grid = 2131361824;
        public static final int n_vg_id_leaderboards_list_layout = 2131361823;
        public static final int n_vg_id_leaderboards_topscores_grid = 2131361834;
        public static final int n_vg_id_leaderboards_topscores_layout = 2131361825;
        public static final int n_vg_id_login_icon = 2131361844;
        public static final int n_vg_id_login_name = 2131361845;
        public static final int n_vg_id_login_screen_cancel = 2131361869;
        public static final int n_vg_id_login_screen_layout = 2131361843;
        public static final int n_vg_id_login_screen_skip = 2131361849;
        public static final int n_vg_id_login_screen_submit = 2131361846;
        public static final int n_vg_id_participant_image = 2131361990;
        public static final int n_vg_id_participant_name = 2131361991;
        public static final int n_vg_id_participant_status = 2131361992;
        public static final int n_vg_id_player_image = 2131361879;
        public static final int n_vg_id_profile_details_grid = 2131361839;
        public static final int n_vg_id_profile_edit_layout = 2131361851;
        public static final int n_vg_id_profile_icon = 2131361853;
        public static final int n_vg_id_profile_name = 2131361854;
        public static final int n_vg_id_profile_screen_cancel = 2131361866;
        public static final int n_vg_id_profile_screen_save = 2131361867;
        public static final int n_vg_id_search_list_grid = 2131361812;
        public static final int n_vg_id_select_indicator = 2131361959;
        public static final int n_vg_id_selected_frnds_count = 2131361958;
        public static final int n_vg_id_snapshots_grid = 2131361871;
        public static final int n_vg_id_snapshots_list_layout = 2131361870;
        public static final int n_vg_id_total_achment_layout = 2131361897;
        public static final int n_vg_id_total_achment_percent = 2131361899;
        public static final int n_vg_id_total_achment_progress = 2131361900;
        public static final int n_vg_id_total_achment_txt = 2131361898;
        public static final int n_vg_id_waitingroom_dismiss_btn = 2131361876;
        public static final int n_vg_id_waitingroom_layout = 2131361872;
        public static final int n_vg_id_waitingroom_list_grid = 2131361874;
        public static final int n_vg_id_waitingroom_play_btn = 2131361875;
        public static final int n_vg_img_par_selection_delete = 2131361963;
        public static final int n_vg_img_par_selection_upic = 2131361961;
        public static final int n_vg_inbox_accept_btn = 2131361912;
        public static final int n_vg_inbox_canrematch_btn = 2131361908;
        public static final int n_vg_inbox_game_name = 2131361904;
        public static final int n_vg_inbox_grid = 2131361822;
        public static final int n_vg_inbox_ignore_btn = 2131361911;
        public static final int n_vg_inbox_invitation_txt = 2131361903;
        public static final int n_vg_inbox_item_layout = 2131361901;
        public static final int n_vg_inbox_layout = 2131361820;
        public static final int n_vg_inbox_participant_icon = 2131361902;
        public static final int n_vg_inbox_timestamp = 2131361910;
        public static final int n_vg_leaderboard_collType = 2131361829;
        public static final int n_vg_leaderboard_collTypetext = 2131361830;
        public static final int n_vg_leaderboard_icon = 2131361827;
        public static final int n_vg_leaderboard_name = 2131361828;
        public static final int n_vg_leaderboard_togle = 2131361832;
        public static final int n_vg_leaderboard_togle_left = 2131361831;
        public static final int n_vg_leaderboard_togle_right = 2131361833;
        public static final int n_vg_leaderscore_img = 2131361930;
        public static final int n_vg_leaderscore_name = 2131361931;
        public static final int n_vg_leaderscore_score = 2131361932;
        public static final int n_vg_leaderscore_sno = 2131361929;
        public static final int n_vg_linlayout_par_selection = 2131361960;
        public static final int n_vg_no_data_layout = 2131361810;
        public static final int n_vg_profile_item_game_developer = 2131361982;
        public static final int n_vg_profile_item_game_img = 2131361980;
        public static final int n_vg_profile_item_game_land_img = 2131361979;
        public static final int n_vg_profile_item_game_name = 2131361981;
        public static final int n_vg_rank1_icon = 2131361916;
        public static final int n_vg_rank1_name = 2131361917;
        public static final int n_vg_rank1_rank = 2131361915;
        public static final int n_vg_rank1_score = 2131361918;
        public static final int n_vg_rank2_icon = 2131361921;
        public static final int n_vg_rank2_name = 2131361922;
        public static final int n_vg_rank2_rank = 2131361920;
        public static final int n_vg_rank2_score = 2131361923;
        public static final int n_vg_rank3_icon = 2131361926;
        public static final int n_vg_rank3_name = 2131361927;
        public static final int n_vg_rank3_rank = 2131361925;
        public static final int n_vg_rank3_score = 2131361928;
        public static final int n_vg_txt_par_selection_name = 2131361962;
        public static final int no_data_txt = 2131361835;
        public static final int noitemsText = 2131361821;
        public static final int normal = 2131361797;
        public static final int people_search = 2131361946;
        public static final int popup_listvw = 2131361813;
        public static final int profile_bg_image = 2131361938;
        public static final int profile_details_bg = 2131361937;
        public static final int profile_displayname = 2131361942;
        public static final int profile_edit_buttons = 2131361865;
        public static final int profile_icon = 2131361939;
        public static final int profile_login_buttons = 2131361868;
        public static final int profile_restore_buttons = 2131361862;
        public static final int profile_username = 2131361941;
        public static final int progress = 2131361885;
        public static final int progressLayout = 2131361883;
        public static final int progressbar_layout = 2131361811;
        public static final int progressloading_layout = 2131361818;
        public static final int restoreEmailid = 2131361859;
        public static final int right = 2131361796;
        public static final int scroll_header_txt_left = 2131361974;
        public static final int scroll_header_txt_more = 2131361975;
        public static final int scroller = 2131361976;
        public static final int scrollview = 2131361841;
        public static final int secondranker = 2131361919;
        public static final int share_game = 2131361945;
        public static final int snapshot_delete = 2131361989;
        public static final int snapshot_image = 2131361984;
        public static final int snapshot_image_layout = 2131361983;
        public static final int snapshot_name = 2131361987;
        public static final int snapshot_sub_name = 2131361988;
        public static final int snapshot_timeHours = 2131361986;
        public static final int snapshot_timestamp = 2131361985;
        public static final int socialplatforms = 2131361848;
        public static final int socialplatforms_separater = 2131361847;
        public static final int textMenuitem = 2131361806;
        public static final int textPassword = 2131361798;
        public static final int thirdranker = 2131361924;
        public static final int toggleCircle = 2131361802;
        public static final int turn_timestamp = 2131361906;
        public static final int turns_ts_layout = 2131361905;
        public static final int unlock_toast_layout = 2131361878;
        public static final int uploadimagelayout = 2131361852;
        public static final int verticalscroller = 2131361977;
        public static final int vg_frame_dummy = 2131361913;
        public static final int vg_id_button1 = 2131361967;
        public static final int vg_id_centerview = 2131361965;
        public static final int vg_id_image = 2131361966;
        public static final int vg_id_l1 = 2131361964;
        public static final int vg_id_l3 = 2131361971;
        public static final int vg_id_l4 = 2131361970;
        public static final int vg_id_layout_leadertopheader = 2131361826;
        public static final int vg_id_txt = 2131361972;
        public static final int vg_id_txt_name = 2131361968;
        public static final int vg_id_txt_subname = 2131361969;
        public static final int viewmyprofile = 2131361817;
        public static final int webview = 2131361815;
        public static final int xp_layout = 2131361838;
    }

    public static final class drawable {
        public static final int abc_switch_track_mtrl_alpha = 2130837504;
        public static final int achieve_progress_drawable = 2130837505;
        public static final int achievement_icon = 2130837506;
        public static final int app_banner = 2130837507;
        public static final int app_icon = 2130837508;
        public static final int card_background = 2130837509;
        public static final int card_full_shadow = 2130837510;
        public static final int checkbox_frnd = 2130837511;
        public static final int downarrow = 2130837512;
        public static final int floating_edittext_bg_line = 2130837513;
        public static final int friends_icon = 2130837514;
        public static final int gameid_edittext_bg = 2130837515;
        public static final int games_ic_edit_sm = 2130837516;
        public static final int ic_action_back = 2130837517;
        public static final int ic_launcher = 2130837518;
        public static final int leaderboard_icon = 2130837519;
        public static final int login_facebook_background = 2130837520;
        public static final int moitribe_logo = 2130837521;
        public static final int n_vg_curved_background = 2130837522;
        public static final int n_vg_games_ic_search_sm = 2130837523;
        public static final int n_vg_overflow_menu = 2130837524;
        public static final int n_vg_participant_select = 2130837525;
        public static final int overlay_bottom = 2130837526;
        public static final int profile_login_background_shadow = 2130837527;
        public static final int profileview_item_background = 2130837528;
        public static final int progressbar_background = 2130837529;
        public static final int rounded_corner_button = 2130837530;
        public static final int search_background_drawable = 2130837531;
        public static final int share_icon = 2130837532;
        public static final int tick = 2130837533;
        public static final int toggle_circle_indicator = 2130837534;
        public static final int toggle_off_oval = 2130837535;
        public static final int toggle_on_oval = 2130837536;
        public static final int user_default_icon = 2130837537;
        public static final int vg_add_frnd_1 = 2130837538;
        public static final int vg_border_background = 2130837539;
        public static final int vg_card_back_overall = 2130837540;
        public static final int vg_card_top_curve = 2130837541;
        public static final int vg_cross_mark = 2130837542;
        public static final int vg_remove_frnd_1 = 2130837543;
        public static final int vg_view_profile = 2130837544;
    }

    public static final class color {
        public static final int activity_bg_transparent_bluew = 2131099648;
        public static final int editscreen_bg_color = 2131099649;
        public static final int edittext_hint_color = 2131099650;
        public static final int line_grey_color = 2131099651;
        public static final int toolbar_color = 2131099652;
        public static final int txt_color_black = 2131099653;
        public static final int txt_color_green = 2131099654;
        public static final int txt_color_white = 2131099655;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
        public static final int search_bar_height = 2131034114;
        public static final int settings_toggle_circle_diameter = 2131034115;
        public static final int settings_toggle_circle_radius = 2131034116;
        public static final int settings_toggle_height = 2131034117;
        public static final int settings_toggle_width = 2131034118;
    }

    public static final class layout {
        public static final int change_collection_type_toggle = 2130903040;
        public static final int floatlabel_edittext = 2130903041;
        public static final int menu_textitem = 2130903042;
        public static final int n_layout_all_friends = 2130903043;
        public static final int n_layout_popup_overflow = 2130903044;
        public static final int n_layout_popup_overflow_leaderboards = 2130903045;
        public static final int n_layout_search_activity = 2130903046;
        public static final int n_layout_webview = 2130903047;
        public static final int n_vg_act_layout_achievements = 2130903048;
        public static final int n_vg_act_layout_inbox = 2130903049;
        public static final int n_vg_act_layout_leaderboards = 2130903050;
        public static final int n_vg_act_layout_leaderboards_topscores = 2130903051;
        public static final int n_vg_act_layout_new_profilescreen = 2130903052;
        public static final int n_vg_act_layout_profile_details = 2130903053;
        public static final int n_vg_act_layout_profile_screen = 2130903054;
        public static final int n_vg_act_layout_snapshots = 2130903055;
        public static final int n_vg_act_layout_waitingroom = 2130903056;
        public static final int n_vg_custom_achiev_toast = 2130903057;
        public static final int n_vg_layout_achievement_item = 2130903058;
        public static final int n_vg_layout_achievement_item_header = 2130903059;
        public static final int n_vg_layout_canrematch_item = 2130903060;
        public static final int n_vg_layout_inbox_header = 2130903061;
        public static final int n_vg_layout_inbox_item = 2130903062;
        public static final int n_vg_layout_leaderboard_topscore_header = 2130903063;
        public static final int n_vg_layout_leaderboard_topscore_item = 2130903064;
        public static final int n_vg_layout_leaderboards_item = 2130903065;
        public static final int n_vg_layout_profiledetails_header = 2130903066;
        public static final int n_vg_layout_toolbar = 2130903067;
        public static final int n_vg_view_friends_list = 2130903068;
        public static final int n_vg_view_invite_frnds_auto_match = 2130903069;
        public static final int n_vg_view_invite_frnds_item = 2130903070;
        public static final int n_vg_view_participant_selection = 2130903071;
        public static final int n_vg_view_profile_displaytype1 = 2130903072;
        public static final int n_vg_view_profile_displaytype2 = 2130903073;
        public static final int n_vg_view_profile_displaytype3 = 2130903074;
        public static final int n_vg_view_profile_displaytype4 = 2130903075;
        public static final int n_vg_view_profile_displaytype5 = 2130903076;
        public static final int n_vg_view_profile_gameitem = 2130903077;
        public static final int n_vg_view_profile_xp_layout = 2130903078;
        public static final int n_vg_view_snapshots_item = 2130903079;
        public static final int n_vg_view_waitingroom_item = 2130903080;
        public static final int n_view_social_platform_logib = 2130903081;
        public static final int new_profile_edit_screen = 2130903082;
    }

    public static final class style {
        public static final int Theme_Transparent = 2131296256;
        public static final int UnityThemeSelector = 2131296257;
    }

    public static final class anim {
        public static final int abc_slide_in_top = 2130968576;
        public static final int weddingparty_floatlabel_slide_from_bottom = 2130968577;
        public static final int weddingparty_floatlabel_slide_to_bottom = 2130968578;
    }

    public static final class attr {
        public static final int fitScreenWidth = 2130771968;
        public static final int gravity = 2130771969;
        public static final int hint = 2130771970;
        public static final int inputType = 2130771972;
        public static final int ishintenable = 2130771971;
        public static final int text = 2130771973;
        public static final int textColorHintFocused = 2130771975;
        public static final int textColorHintUnFocused = 2130771976;
        public static final int textSize = 2130771974;
    }

    public static final class styleable {
        public static final int[] FloatLabelEditText = {R.attr.fitScreenWidth, R.attr.gravity, R.attr.hint, R.attr.ishintenable, R.attr.inputType, R.attr.text, R.attr.textSize, R.attr.textColorHintFocused, R.attr.textColorHintUnFocused};
        public static final int FloatLabelEditText_fitScreenWidth = 0;
        public static final int FloatLabelEditText_gravity = 1;
        public static final int FloatLabelEditText_hint = 2;
        public static final int FloatLabelEditText_inputType = 4;
        public static final int FloatLabelEditText_ishintenable = 3;
        public static final int FloatLabelEditText_text = 5;
        public static final int FloatLabelEditText_textColorHintFocused = 7;
        public static final int FloatLabelEditText_textColorHintUnFocused = 8;
        public static final int FloatLabelEditText_textSize = 6;
    }
}
