package com.daldenix;

public final class R {
    public static final class anim {
        public static final int dialog_disappear = 2130968576;
    }
    
    public static final class attr {
		public static final int click_remove_id = 2130771991;
		public static final int collapsed_height = 2130771975;
		public static final int confirm_logout = 2130772007;
		public static final int done_button_background = 2130772017;
		public static final int done_button_text = 2130772015;
		public static final int drag_enabled = 2130771985;
		public static final int drag_handle_id = 2130771989;
		public static final int drag_scroll_start = 2130771976;
		public static final int drag_start_mode = 2130771988;
		public static final int drop_animation_duration = 2130771984;
		public static final int extra_fields = 2130772012;
		public static final int fetch_user_info = 2130772008;
		public static final int fling_handle_id = 2130771990;
		public static final int float_alpha = 2130771981;
		public static final int float_background_color = 2130771978;
		public static final int is_cropped = 2130772023;
		public static final int login_text = 2130772009;
		public static final int logout_text = 2130772010;
		public static final int max_drag_scroll_speed = 2130771977;
		public static final int multi_select = 2130772006;
		public static final int preset_size = 2130772022;
		public static final int radius_in_meters = 2130772018;
		public static final int remove_animation_duration = 2130771983;
		public static final int remove_enabled = 2130771987;
		public static final int remove_mode = 2130771979;
		public static final int results_limit = 2130772019;
		public static final int search_text = 2130772020;
		public static final int show_pictures = 2130772011;
		public static final int show_search_box = 2130772021;
		public static final int show_title_bar = 2130772013;
		public static final int slide_shuffle_speed = 2130771982;
		public static final int sort_enabled = 2130771986;
		public static final int title_bar_background = 2130772016;
		public static final int title_text = 2130772014;
		public static final int track_drag_sort = 2130771980;
		public static final int use_default_controller = 2130771992;
    }
    
    public static final class color {
        public static final int black_transparent = 2131361793;
        public static final int blue_top_bar = 2131361794;
        public static final int clear = 2131361795;
        public static final int com_facebook_blue = 2131361796;
        public static final int com_facebook_loginview_text_color = 2131361797;
        public static final int com_facebook_picker_search_bar_background = 2131361798;
        public static final int com_facebook_picker_search_bar_text = 2131361799;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color = 2131361800;
        public static final int com_facebook_usersettingsfragment_connected_text_color = 2131361801;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color = 2131361802;
        public static final int default_text_drawing = 2131361803;
        public static final int gray = 2131361804;
        public static final int grid_seperator = 2131361805;
        public static final int image_button_clicked = 2131361806;
        public static final int image_button_normal = 2131361807;
        public static final int light_gray = 2131361808;
        public static final int list_item_clicked = 2131361809;
        public static final int radio_button_selected_color = 2131361810;
        public static final int radio_button_unselected_color = 2131361811;
        public static final int video_section_label = 2131361813;
        public static final int video_section_text = 2131361814;
        public static final int white_transparent = 2131361816;
        public static final int yellow = 2131361817;
    }
    
    public static final class dimen {
        public static final int app_name_txt = 2131165185;
        public static final int bottom_bar_txt = 2131165186;
        public static final int captureact_optionlist_height = 2131165187;
        public static final int captureact_optionlist_margin = 2131165188;
        public static final int captureact_title_txt = 2131165189;
        public static final int captureact_topbutton_height = 2131165190;
        public static final int com_facebook_loginview_compound_drawable_padding = 2131165257;
        public static final int com_facebook_loginview_padding_bottom = 2131165258;
        public static final int com_facebook_loginview_padding_left = 2131165259;
        public static final int com_facebook_loginview_padding_right = 2131165260;
        public static final int com_facebook_loginview_padding_top = 2131165261;
        public static final int com_facebook_loginview_text_size = 2131165262;
        public static final int com_facebook_picker_divider_width = 2131165184;
        public static final int com_facebook_picker_place_image_size = 2131165263;
        public static final int com_facebook_profilepictureview_preset_size_large = 2131165264;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131165265;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131165266;
        public static final int com_facebook_tooltip_horizontal_padding = 2131165267;
        public static final int com_facebook_usersettingsfragment_profile_picture_height = 2131165268;
        public static final int com_facebook_usersettingsfragment_profile_picture_width = 2131165269;
        public static final int controller_btn_spacing = 2131165270;
        public static final int cp_color_code_height = 2131165271;
        public static final int cp_color_code_width = 2131165272;
        public static final int cp_nav_btn_txt = 2131165273;
        public static final int done_btn_size = 2131165274;
        public static final int done_btn_txt = 2131165275;
        public static final int dialog_input_txt_height = 2131165192;
        public static final int dialog_input_txt_width = 2131165194;
        public static final int dialog_title_txt = 2131165195;
        public static final int draw_btn_size = 2131165196;
        public static final int edit_message_edit_text_height = 2131165197;
        public static final int edit_message_list_height = 2131165198;
        public static final int edit_message_list_txt = 2131165199;
        public static final int folder_act_item_txt = 2131165200;
        public static final int folder_section_btn_height = 2131165201;
        public static final int folder_section_txt = 2131165202;
        public static final int grid_item_blue_arrow = 2131165203;
        public static final int grid_item_blue_arrow_listener_height = 2131165204;
        public static final int grid_item_blue_arrow_listener_width = 2131165205;
        public static final int grid_item_blue_arrow_margin = 2131165206;
        public static final int grid_item_height = 2131165207;
        public static final int grid_item_select_height = 2131165208;
        public static final int grid_item_select_width = 2131165209;
        public static final int grid_item_thumbnail = 2131165210;
        public static final int grid_item_thumbnail_layout_height = 2131165211;
        public static final int grid_item_thumbnail_layout_width = 2131165212;
        public static final int grid_item_thumbnail_margin = 2131165213;
        public static final int grid_item_title_height = 2131165214;
        public static final int grid_item_title_txt = 2131165215;
        public static final int grid_item_title_width = 2131165216;
        public static final int grid_item_width = 2131165217;
        public static final int grid_view_horizontal_spacing = 2131165218;
        public static final int header_height = 2131165219;
        public static final int header_txt = 2131165220;
        public static final int learn_btn_txt = 2131165221;
        public static final int learn_btn_width = 2131165278;
        public static final int learn_gallery_img_height = 2131165222;
        public static final int learn_gallery_img_width = 2131165223;
        public static final int learn_steplist_item_padding = 2131165279;
        public static final int list_item_content_txt = 2131165224;
        public static final int list_item_height = 2131165225;
        public static final int list_item_select = 2131165226;
        public static final int list_item_thumbnail = 2131165227;
        public static final int list_item_thumbnail_margin_left = 2131165228;
        public static final int list_item_title_txt = 2131165229;
        public static final int media_btn_size = 2131165230;
        public static final int media_controller_height = 2131165231;
        public static final int media_navigator_bottom_margin = 2131165232;
        public static final int media_navigator_btn_height = 2131165233;
        public static final int media_navigator_btn_margin = 2131165280;
        public static final int media_navigator_component_margin = 2131165281;
        public static final int media_navigator_height = 2131165234;
        public static final int media_navigator_top_margin = 2131165235;
        public static final int mode_btn_size = 2131165236;
        public static final int mode_btn_width = 2131165237;
        public static final int mode_text_width = 2131165238;
        public static final int mode_txt = 2131165239;
        public static final int name_text_margin_seek_bar = 2131165240;
        public static final int name_txt = 2131165241;
        public static final int option_menu_btn_height = 2131165242;
        public static final int option_menu_btn_width = 2131165243;
        public static final int option_menu_txt = 2131165244;
        public static final int play_btn_size = 2131165282;
        public static final int play_btn_spacing = 2131165283;
        public static final int preview_item_image_size = 2131165245;
        public static final int radio_button_conner_radius = 2131165284;
        public static final int setting_comp_margin = 2131165285;
        public static final int setting_description_txt = 2131165286;
        public static final int setting_option_subtxt = 2131165246;
        public static final int setting_option_txt = 2131165287;
        public static final int setting_subtext_margin_top = 2131165288;
        public static final int setting_text_margin_top = 2131165289;
        public static final int setting_view_margin = 2131165290;
        public static final int sort_btn_txt = 2131165247;
        public static final int sort_btn_txt_padding = 2131165248;
        public static final int speedometer_bar_txt = 2131165249;
        public static final int speedometer_btn_size = 2131165250;
        public static final int speedometer_btn_spacing = 2131165251;
        public static final int speedometer_btn_width = 2131165291;
        public static final int speedometer_capture_txt = 2131165252;
        public static final int speedometer_txt = 2131165253;
        public static final int top_btn_height = 2131165254;
        public static final int top_btn_width = 2131165256;
    }
    
    public static final class drawable {
		public static final int app_icon = 2130837507;
		public static final int com_facebook_button_blue = 2130837520;
		public static final int com_facebook_button_blue_focused = 2130837521;
		public static final int com_facebook_button_blue_normal = 2130837522;
		public static final int com_facebook_button_blue_pressed = 2130837523;
		public static final int com_facebook_button_check = 2130837524;
		public static final int com_facebook_button_check_off = 2130837525;
		public static final int com_facebook_button_check_on = 2130837526;
		public static final int com_facebook_button_grey_focused = 2130837527;
		public static final int com_facebook_button_grey_normal = 2130837528;
		public static final int com_facebook_button_grey_pressed = 2130837529;
		public static final int com_facebook_close = 2130837530;
		public static final int com_facebook_inverse_icon = 2130837531;
		public static final int com_facebook_list_divider = 2130837532;
		public static final int com_facebook_list_section_header_background = 2130837533;
		public static final int com_facebook_loginbutton_silver = 2130837534;
		public static final int com_facebook_logo = 2130837535;
		public static final int com_facebook_picker_default_separator_color = 2130837707;
		public static final int com_facebook_picker_item_background = 2130837536;
		public static final int com_facebook_picker_list_focused = 2130837537;
		public static final int com_facebook_picker_list_longpressed = 2130837538;
		public static final int com_facebook_picker_list_pressed = 2130837539;
		public static final int com_facebook_picker_list_selector = 2130837540;
		public static final int com_facebook_picker_list_selector_background_transition = 2130837541;
		public static final int com_facebook_picker_list_selector_disabled = 2130837542;
		public static final int com_facebook_picker_magnifier = 2130837543;
		public static final int com_facebook_picker_top_button = 2130837544;
		public static final int com_facebook_place_default_icon = 2130837545;
		public static final int com_facebook_profile_default_icon = 2130837546;
		public static final int com_facebook_profile_picture_blank_portrait = 2130837547;
		public static final int com_facebook_profile_picture_blank_square = 2130837548;
		public static final int com_facebook_tooltip_black_background = 2130837549;
		public static final int com_facebook_tooltip_black_bottomnub = 2130837550;
		public static final int com_facebook_tooltip_black_topnub = 2130837551;
		public static final int com_facebook_tooltip_black_xout = 2130837552;
		public static final int com_facebook_tooltip_blue_background = 2130837553;
		public static final int com_facebook_tooltip_blue_bottomnub = 2130837554;
		public static final int com_facebook_tooltip_blue_topnub = 2130837555;
		public static final int com_facebook_tooltip_blue_xout = 2130837556;
		public static final int com_facebook_top_background = 2130837557;
		public static final int com_facebook_top_button = 2130837558;
		public static final int com_facebook_usersettingsfragment_background_gradient = 2130837559;
		public static final int segment_background_color = 2130837666;
		public static final int segment_text_color = 2130837671;
		public static final int segment_checked_middle= 2130837669;
		public static final int segment_checked_right= 2130837670;
		public static final int segment_unchecked_default = 2130837672;
		public static final int segment_unchecked_left= 2130837673;
		public static final int segment_unchecked_middle = 2130837674;
		public static final int segment_unchecked_right = 2130837675;
		public static final int segment_checked_default = 2130837667;
		public static final int segment_checked_left = 2130837668;
		public static final int popover_background = 2130837652;
		public static final int popover_arrow_up = 2130837651;
		public static final int popover_arrow_right = 2130837650;
		public static final int popover_arrow_left = 2130837649;
		public static final int popover_arrow_down = 2130837648;
		public static final int spinner = 2130837683;
		public static final int spinner_arrow = 2130837684;
    }
    
    public static final class id {
		public static final int clickRemove = 2131427350;
		public static final int com_facebook_body_frame = 2131427557;
		public static final int com_facebook_button_xout = 2131427559;
		public static final int com_facebook_login_activity_progress_bar = 2131427541;
		public static final int com_facebook_picker_activity_circle = 2131427540;
		public static final int com_facebook_picker_checkbox = 2131427543;
		public static final int com_facebook_picker_checkbox_stub = 2131427547;
		public static final int com_facebook_picker_divider = 2131427551;
		public static final int com_facebook_picker_done_button = 2131427550;
		public static final int com_facebook_picker_image = 2131427544;
		public static final int com_facebook_picker_list_section_header = 2131427548;
		public static final int com_facebook_picker_list_view = 2131427539;
		public static final int com_facebook_picker_profile_pic_stub = 2131427545;
		public static final int com_facebook_picker_row_activity_circle = 2131427542;
		public static final int com_facebook_picker_search_text = 2131427556;
		public static final int com_facebook_picker_title = 2131427546;
		public static final int com_facebook_picker_title_bar = 2131427553;
		public static final int com_facebook_picker_title_bar_stub = 2131427552;
		public static final int com_facebook_picker_top_bar = 2131427549;
		public static final int com_facebook_search_bar_view = 2131427555;
		public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131427561;
		public static final int com_facebook_tooltip_bubble_view_text_body = 2131427560;
		public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131427558;
		public static final int com_facebook_usersettingsfragment_login_button = 2131427564;
		public static final int com_facebook_usersettingsfragment_logo_image = 2131427562;
		public static final int com_facebook_usersettingsfragment_profile_name = 2131427563;
		public static final int flingRemove = 2131427351;
		public static final int large = 2131427355;
		public static final int normal = 2131427356;
		public static final int onDown = 2131427352;
		public static final int onLongPress = 2131427353;
		public static final int onMove = 2131427354;
		public static final int picker_subtitle = 2131427554;
		public static final int small = 2131427357;
    }
    
    public static final class layout {
        public static final int com_facebook_friendpickerfragment = 2130903070;
        public static final int com_facebook_login_activity_layout = 2130903071;
        public static final int com_facebook_picker_activity_circle_row = 2130903072;
        public static final int com_facebook_picker_checkbox = 2130903073;
        public static final int com_facebook_picker_image = 2130903074;
        public static final int com_facebook_picker_list_row = 2130903075;
        public static final int com_facebook_picker_list_section_header = 2130903076;
        public static final int com_facebook_picker_search_box = 2130903077;
        public static final int com_facebook_picker_title_bar = 2130903078;
        public static final int com_facebook_picker_title_bar_stub = 2130903079;
        public static final int com_facebook_placepickerfragment = 2130903080;
        public static final int com_facebook_placepickerfragment_list_row = 2130903081;
        public static final int com_facebook_search_bar_layout = 2130903082;
        public static final int com_facebook_tooltip_bubble = 2130903083;
        public static final int com_facebook_usersettingsfragment = 2130903084;
    }
    
    public static final class string {
		public static final int app_name = 2131099684;
		public static final int com_facebook_choose_friends = 2131099655;
		public static final int com_facebook_dialogloginactivity_ok_button = 2131099656;
		public static final int com_facebook_internet_permission_error_message = 2131099657;
		public static final int com_facebook_internet_permission_error_title = 2131099658;
		public static final int com_facebook_loading = 2131099659;
		public static final int com_facebook_loginview_cancel_action = 2131099660;
		public static final int com_facebook_loginview_log_in_button = 2131099661;
		public static final int com_facebook_loginview_log_out_action = 2131099662;
		public static final int com_facebook_loginview_log_out_button = 2131099663;
		public static final int com_facebook_loginview_logged_in_as = 2131099664;
		public static final int com_facebook_loginview_logged_in_using_facebook = 2131099665;
		public static final int com_facebook_logo_content_description = 2131099666;
		public static final int com_facebook_nearby = 2131099667;
		public static final int com_facebook_picker_done_button_text = 2131099668;
		public static final int com_facebook_placepicker_subtitle_catetory_only_format = 2131099669;
		public static final int com_facebook_placepicker_subtitle_format = 2131099670;
		public static final int com_facebook_placepicker_subtitle_were_here_only_format = 2131099671;
		public static final int com_facebook_requesterror_password_changed = 2131099672;
		public static final int com_facebook_requesterror_permissions = 2131099673;
		public static final int com_facebook_requesterror_reconnect = 2131099674;
		public static final int com_facebook_requesterror_relogin = 2131099675;
		public static final int com_facebook_requesterror_web_login = 2131099676;
		public static final int com_facebook_tooltip_default = 2131099689;
		public static final int com_facebook_usersettingsfragment_log_in_button = 2131099677;
		public static final int com_facebook_usersettingsfragment_logged_in = 2131099678;
		public static final int com_facebook_usersettingsfragment_not_logged_in = 2131099679;
    }
    
    public static final class style {
		public static final int AnimDialog = 2131230724;
		public static final int AnimDialogAnimation = 2131230725;
		public static final int AppButton = 2131230727;
		public static final int AppEditText = 2131230728;
		public static final int AppListView = 2131230729;
		public static final int AppTextApperance = 2131230730;
		public static final int LoginFormContainer = 2131230739;
		public static final int RadioButton = 2131230741;
		public static final int SmallTitleDialogTheme = 2131230742;
		public static final int Theme_DialogActivity = 2131230743;
		public static final int ZappaBaseTheme = 2131230744;
		public static final int ZappaTheme = 2131230745;
		public static final int com_facebook_loginview_default_style = 2131230746;
		public static final int com_facebook_loginview_silver_style = 2131230747;
		public static final int spinner_style = 2131230748;
		public static final int tooltip_bubble_text = 2131230749;
	}
    
    public static final class styleable {
		/** Attribute ids of a DragSortListView. */
		public static final int[] DragSortListView = {
			2130771975, 2130771976, 2130771977, 2130771978,
			2130771979, 2130771980, 2130771981, 2130771982,
			2130771983, 2130771984, 2130771985, 2130771986,
			2130771987, 2130771988, 2130771989, 2130771990,
			2130771991, 2130771992
		};
		/** Offsets of each attribute's value in the {@link #DragSortListView} array. */
		public static final int DragSortListView_click_remove_id = 16;
		public static final int DragSortListView_collapsed_height = 0;
		public static final int DragSortListView_drag_enabled = 10;
		public static final int DragSortListView_drag_handle_id = 14;
		public static final int DragSortListView_drag_scroll_start = 1;
		public static final int DragSortListView_drag_start_mode = 13;
		public static final int DragSortListView_drop_animation_duration = 9;
		public static final int DragSortListView_fling_handle_id = 15;
		public static final int DragSortListView_float_alpha = 6;
		public static final int DragSortListView_float_background_color = 3;
		public static final int DragSortListView_max_drag_scroll_speed = 2;
		public static final int DragSortListView_remove_animation_duration = 8;
		public static final int DragSortListView_remove_enabled = 12;
		public static final int DragSortListView_remove_mode = 4;
		public static final int DragSortListView_slide_shuffle_speed = 7;
		public static final int DragSortListView_sort_enabled = 11;
		public static final int DragSortListView_track_drag_sort = 5;
		public static final int DragSortListView_use_default_controller = 17;

		public static final int[] com_facebook_friend_picker_fragment = {
			2130772006
		};
		public static final int com_facebook_friend_picker_fragment_multi_select = 0;

		public static final int[] com_facebook_login_view = {
			2130772007, 2130772008, 2130772009, 2130772010
		};
		public static final int com_facebook_login_view_confirm_logout = 0;
		public static final int com_facebook_login_view_fetch_user_info = 1;
		public static final int com_facebook_login_view_login_text = 2;
		public static final int com_facebook_login_view_logout_text = 3;

		public static final int[] com_facebook_picker_fragment = {
			2130772011, 2130772012, 2130772013, 2130772014,
			2130772015, 2130772016, 2130772017
		};
		public static final int com_facebook_picker_fragment_done_button_background = 6;
		public static final int com_facebook_picker_fragment_done_button_text = 4;
		public static final int com_facebook_picker_fragment_extra_fields = 1;
		public static final int com_facebook_picker_fragment_show_pictures = 0;
		public static final int com_facebook_picker_fragment_show_title_bar = 2;
		public static final int com_facebook_picker_fragment_title_bar_background = 5;
		public static final int com_facebook_picker_fragment_title_text = 3;

		public static final int[] com_facebook_place_picker_fragment = {
			2130772018, 2130772019, 2130772020, 2130772021
		};
		public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
		public static final int com_facebook_place_picker_fragment_results_limit = 1;
		public static final int com_facebook_place_picker_fragment_search_text = 2;
		public static final int com_facebook_place_picker_fragment_show_search_box = 3;

		public static final int[] com_facebook_profile_picture_view = {
			2130772022, 2130772023
		};
		public static final int com_facebook_profile_picture_view_is_cropped = 1;
		public static final int com_facebook_profile_picture_view_preset_size = 0;
	};
}
