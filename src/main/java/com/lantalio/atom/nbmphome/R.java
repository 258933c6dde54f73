package com.lantalio.atom.nbmphome;

public final class R {
    public static final class anim {
        public static final int pub_fw_fade_in = 1946419200;

        public static final int pub_fw_fade_out = 1946419201;

        public static final int pub_fw_ptr_slide_in_from_bottom = 1946419202;

        public static final int pub_fw_ptr_slide_in_from_top = 1946419203;

        public static final int pub_fw_ptr_slide_out_to_bottom = 1946419204;

        public static final int pub_fw_ptr_slide_out_to_top = 1946419205;

        public static final int pub_fw_slide_in_right = 1946419206;

        public static final int pub_fw_slide_out_right = 1946419207;
    }

    public static final class attr {
        public static final int pub_fresco_actualImageScaleType = 1996554251;

        public static final int pub_fresco_actualImageUri = 1996554265;

        public static final int pub_fresco_backgroundImage = 1996554252;

        public static final int pub_fresco_fadeDuration = 1996554240;

        public static final int pub_fresco_failureImage = 1996554246;

        public static final int pub_fresco_failureImageScaleType = 1996554247;

        public static final int pub_fresco_overlayImage = 1996554253;

        public static final int pub_fresco_placeholderImage = 1996554242;

        public static final int pub_fresco_placeholderImageScaleType = 1996554243;

        public static final int pub_fresco_pressedStateOverlayImage = 1996554254;

        public static final int pub_fresco_progressBarAutoRotateInterval = 1996554250;

        public static final int pub_fresco_progressBarImage = 1996554248;

        public static final int pub_fresco_progressBarImageScaleType = 1996554249;

        public static final int pub_fresco_retryImage = 1996554244;

        public static final int pub_fresco_retryImageScaleType = 1996554245;

        public static final int pub_fresco_roundAsCircle = 1996554255;

        public static final int pub_fresco_roundBottomLeft = 1996554260;

        public static final int pub_fresco_roundBottomRight = 1996554259;

        public static final int pub_fresco_roundTopLeft = 1996554257;

        public static final int pub_fresco_roundTopRight = 1996554258;

        public static final int pub_fresco_roundWithOverlayColor = 1996554261;

        public static final int pub_fresco_roundedCornerRadius = 1996554256;

        public static final int pub_fresco_roundingBorderColor = 1996554263;

        public static final int pub_fresco_roundingBorderPadding = 1996554264;

        public static final int pub_fresco_roundingBorderWidth = 1996554262;

        public static final int pub_fresco_viewAspectRatio = 1996554241;

        public static final int pub_fw_ScrollHelperBottomView = 1946222641;

        public static final int pub_fw_ScrollHelperPtrlv = 1946222642;

        public static final int pub_fw_ScrollHelperTopView = 1946222640;

        public static final int pub_fw_actionView = 1946222629;

        public static final int pub_fw_behindOffset = 1946222613;

        public static final int pub_fw_behindScrollScale = 1946222615;

        public static final int pub_fw_behindWidth = 1946222614;

        public static final int pub_fw_centerNormalBackground = 1946222638;

        public static final int pub_fw_centerSelectedBackground = 1946222635;

        public static final int pub_fw_collapsedHeight = 1946222624;

        public static final int pub_fw_dragView = 1946222628;

        public static final int pub_fw_fadeColor = 1946222626;

        public static final int pub_fw_fadeDegree = 1946222621;

        public static final int pub_fw_fadeEnabled = 1946222620;

        public static final int pub_fw_flingVelocity = 1946222627;

        public static final int pub_fw_leftNormalBackground = 1946222637;

        public static final int pub_fw_leftSelectedBackground = 1946222634;

        public static final int pub_fw_majorWeight = 1946222630;

        public static final int pub_fw_minorWeight = 1946222631;

        public static final int pub_fw_mode = 1946222610;

        public static final int pub_fw_normalTextColor = 1946222633;

        public static final int pub_fw_prtHeaderStyle = 1946222608;

        public static final int pub_fw_ptrAnimationStyle = 1946222604;

        public static final int pub_fw_ptrDrawable = 1946222598;

        public static final int pub_fw_ptrDrawableEnd = 1946222600;

        public static final int pub_fw_ptrDrawableStart = 1946222599;

        public static final int pub_fw_ptrHeaderBackground = 1946222593;

        public static final int pub_fw_ptrHeaderSubTextColor = 1946222595;

        public static final int pub_fw_ptrHeaderTextAppearance = 1946222602;

        public static final int pub_fw_ptrHeaderTextColor = 1946222594;

        public static final int pub_fw_ptrListViewExtrasEnabled = 1946222606;

        public static final int pub_fw_ptrMode = 1946222596;

        public static final int pub_fw_ptrOverScroll = 1946222601;

        public static final int pub_fw_ptrRefreshableViewBackground = 1946222592;

        public static final int pub_fw_ptrRotateDrawableWhilePulling = 1946222607;

        public static final int pub_fw_ptrScrollingWhileRefreshingEnabled = 1946222605;

        public static final int pub_fw_ptrShowIndicator = 1946222597;

        public static final int pub_fw_ptrSubHeaderTextAppearance = 1946222603;

        public static final int pub_fw_rightNormalBackground = 1946222639;

        public static final int pub_fw_rightSelectedBackground = 1946222636;

        public static final int pub_fw_segmentedNames = 1946222609;

        public static final int pub_fw_selectedTextColor = 1946222632;

        public static final int pub_fw_selectorDrawable = 1946222623;

        public static final int pub_fw_selectorEnabled = 1946222622;

        public static final int pub_fw_shadowDrawable = 1946222618;

        public static final int pub_fw_shadowHeight = 1946222625;

        public static final int pub_fw_shadowWidth = 1946222619;

        public static final int pub_fw_time_to_runfast = 1946222643;

        public static final int pub_fw_time_to_runveryfast = 1946222644;

        public static final int pub_fw_touchModeAbove = 1946222616;

        public static final int pub_fw_touchModeBehind = 1946222617;

        public static final int pub_fw_viewAbove = 1946222611;

        public static final int pub_fw_viewBehind = 1946222612;

        public static final int pub_pat_arrow = 2097217550;

        public static final int pub_pat_arrowWeight = 2097217551;

        public static final int pub_pat_autoScaleTextViewStyle = 2097217536;

        public static final int pub_pat_choose_single = 2097217554;

        public static final int pub_pat_cornerRadius = 2097217555;

        public static final int pub_pat_current_progress = 2097217562;

        public static final int pub_pat_disabledColor = 2097217570;

        public static final int pub_pat_haloRadius = 2097217567;

        public static final int pub_pat_heightEqual = 2097217541;

        public static final int pub_pat_icon = 2097217548;

        public static final int pub_pat_iconMargin = 2097217549;

        public static final int pub_pat_inputGravity = 2097217545;

        public static final int pub_pat_inputLabel = 2097217539;

        public static final int pub_pat_isPwd = 2097217546;

        public static final int pub_pat_max = 2097217561;

        public static final int pub_pat_maxTextSize = 2097217538;

        public static final int pub_pat_minTextSize = 2097217537;

        public static final int pub_pat_normalColor = 2097217568;

        public static final int pub_pat_pressedColor = 2097217569;

        public static final int pub_pat_rightSpaceNum = 2097217544;

        public static final int pub_pat_rightText = 2097217552;

        public static final int pub_pat_rightTextHint = 2097217553;

        public static final int pub_pat_roundColor = 2097217556;

        public static final int pub_pat_roundProgressColor = 2097217557;

        public static final int pub_pat_roundWidth = 2097217558;

        public static final int pub_pat_showStyle = 2097217566;

        public static final int pub_pat_startAngle = 2097217563;

        public static final int pub_pat_style = 2097217565;

        public static final int pub_pat_tabIndicatorStyle = 2097217571;

        public static final int pub_pat_textColor = 2097217559;

        public static final int pub_pat_textHinit = 2097217540;

        public static final int pub_pat_textIsDisplayable = 2097217564;

        public static final int pub_pat_textMaxLength = 2097217543;

        public static final int pub_pat_textSize = 2097217560;

        public static final int pub_pat_titleWeight = 2097217547;

        public static final int pub_pat_widthEqual = 2097217542;
    }

    public static final class color {
        public static final int atom_nbmphome_bd_wallet_white = 1845952512;

        public static final int atom_nbmphome_colorCallActivityBg = 1845952513;

        public static final int atom_nbmphome_colorCallActivityDialogColor = 1845952514;

        public static final int atom_nbmphome_colorCallActivityMinColor = 1845952515;

        public static final int atom_nbmphome_colorDialogPressed = 1845952516;

        public static final int atom_nbmphome_colorItemBg = 1845952517;

        public static final int atom_nbmphome_colorItemBgGreen = 1845952518;

        public static final int atom_nbmphome_colorItemBgOrange = 1845952519;

        public static final int atom_nbmphome_colorItemBgRed = 1845952520;

        public static final int atom_nbmphome_colorItemText = 1845952521;

        public static final int atom_nbmphome_colorStatusCircleBg = 1845952522;

        public static final int atom_nbmphome_color_call_control_container_bg = 1845952523;

        public static final int atom_nbmphome_dialog_black = 1845952524;

        public static final int atom_nbmphome_dialog_btn_blue = 1845952525;

        public static final int atom_nbmphome_dialog_sep_line_gray = 1845952526;

        public static final int atom_nbmphome_ebpay_gray3 = 1845952527;

        public static final int atom_nbmphome_translucent = 1845952528;

        public static final int pub_fw_common_blue = 1946484736;

        public static final int pub_fw_common_blue_gray_background = 1946484762;

        public static final int pub_fw_common_gray = 1946484737;

        public static final int pub_fw_common_white = 1946484738;

        public static final int pub_fw_des_text_bg_color = 1946484739;

        public static final int pub_fw_dialog_holo_text_selector = 1946484746;

        public static final int pub_fw_qunar_blue_high_light_color = 1946484747;

        public static final int pub_fw_qunar_border_gray_color = 1946484748;

        public static final int pub_fw_qunar_button_blue_enabled_color = 1946484749;

        public static final int pub_fw_qunar_button_red_color = 1946484750;

        public static final int pub_fw_qunar_button_red_highlight_color = 1946484751;

        public static final int pub_fw_qunar_orange_color = 1946484752;

        public static final int pub_fw_qunar_orange_high_light_color = 1946484753;

        public static final int pub_fw_qunar_text_black_color = 1946484754;

        public static final int pub_fw_qunar_text_gray_color = 1946484755;

        public static final int pub_fw_qunar_text_light_gray_color = 1946484756;

        public static final int pub_fw_qunar_waring_yellow_color = 1946484757;

        public static final int pub_fw_rb_city_txcolor_selector = 1946484742;

        public static final int pub_fw_tab_item_color_normal = 1946484758;

        public static final int pub_fw_tab_item_color_pressed = 1946484759;

        public static final int pub_fw_tab_item_color_red_point = 1946484760;

        public static final int pub_fw_tab_item_color_red_point_text = 1946484761;

        public static final int pub_fw_theme_bg_color = 1946484740;

        public static final int pub_fw_theme_button_white_txcolor_selector = 1946484743;

        public static final int pub_fw_theme_common_click_color_selector = 1946484744;

        public static final int pub_fw_theme_hint_color_selector = 1946484745;

        public static final int pub_fw_theme_txt_color = 1946484741;

        public static final int pub_pat_background_color_blue = 2097414144;

        public static final int pub_pat_button_black_disable = 2097414145;

        public static final int pub_pat_button_black_normal = 2097414146;

        public static final int pub_pat_button_black_press = 2097414147;

        public static final int pub_pat_button_blue_disable = 2097414148;

        public static final int pub_pat_button_blue_normal = 2097414149;

        public static final int pub_pat_button_blue_press = 2097414150;

        public static final int pub_pat_button_orange_txcolor_selector = 2097414187;

        public static final int pub_pat_button_red_disable = 2097414151;

        public static final int pub_pat_button_red_normal = 2097414152;

        public static final int pub_pat_button_red_press = 2097414153;

        public static final int pub_pat_button_white_txcolor_selector = 2097414188;

        public static final int pub_pat_color_list_divider = 2097414154;

        public static final int pub_pat_common_click_color_selector = 2097414189;

        public static final int pub_pat_common_color_black = 2097414155;

        public static final int pub_pat_common_color_blue = 2097414156;

        public static final int pub_pat_common_color_button_gray = 2097414157;

        public static final int pub_pat_common_color_deep_orange = 2097414158;

        public static final int pub_pat_common_color_gray = 2097414159;

        public static final int pub_pat_common_color_green = 2097414160;

        public static final int pub_pat_common_color_half_white = 2097414161;

        public static final int pub_pat_common_color_layout_background = 2097414162;

        public static final int pub_pat_common_color_layout_background1 = 2097414163;

        public static final int pub_pat_common_color_light_gray = 2097414164;

        public static final int pub_pat_common_color_light_orange = 2097414165;

        public static final int pub_pat_common_color_lighter_blue = 2097414166;

        public static final int pub_pat_common_color_line = 2097414167;

        public static final int pub_pat_common_color_line_gray = 2097414168;

        public static final int pub_pat_common_color_not_enable = 2097414169;

        public static final int pub_pat_common_color_orange = 2097414170;

        public static final int pub_pat_common_color_red = 2097414171;

        public static final int pub_pat_common_color_white = 2097414172;

        public static final int pub_pat_common_color_yellow = 2097414173;

        public static final int pub_pat_des_text_bg_color = 2097414174;

        public static final int pub_pat_filter_menu_bg_color = 2097414175;

        public static final int pub_pat_function_txcolor_selector = 2097414190;

        public static final int pub_pat_hint_color_selector = 2097414191;

        public static final int pub_pat_ios7_gray_line_color = 2097414176;

        public static final int pub_pat_ota_item_readed = 2097414177;

        public static final int pub_pat_ota_item_unread = 2097414178;

        public static final int pub_pat_tab_item_color_normal = 2097414179;

        public static final int pub_pat_tab_item_color_press = 2097414180;

        public static final int pub_pat_tab_text_color = 2097414192;

        public static final int pub_pat_titlebar_background_color = 2097414181;

        public static final int pub_pat_titlebar_background_color_blue = 2097414182;

        public static final int pub_pat_titlebar_background_color_gray = 2097414183;

        public static final int pub_pat_titlebar_background_color_transparent = 2097414184;

        public static final int pub_pat_titlebar_title_color = 2097414185;

        public static final int pub_pat_titlebar_title_pressed_color = 2097414186;
    }

    public static final class dimen {
        public static final int atom_nbmphome_activity_call_button_alpha = 1845886977;

        public static final int atom_nbmphome_activity_call_buttton_size = 1845886978;

        public static final int atom_nbmphome_activity_horizontal_margin = 1845886976;

        public static final int atom_nbmphome_activity_vertical_margin = 1845886979;

        public static final int atom_nbmphome_call_control_font_size = 1845886980;

        public static final int atom_nbmphome_call_control_view_txt_margin = 1845886981;

        public static final int atom_nbmphome_call_controller_icon_size = 1845886982;

        public static final int atom_nbmphome_dialog_round_corner_radius = 1845886983;

        public static final int pub_fw_header_footer_left_right_padding = 1946615808;

        public static final int pub_fw_header_footer_top_bottom_padding = 1946615809;

        public static final int pub_fw_indicator_corner_radius = 1946615810;

        public static final int pub_fw_indicator_internal_padding = 1946615811;

        public static final int pub_fw_indicator_right_padding = 1946615812;

        public static final int pub_pat_divider_line_height = 2097545216;

        public static final int pub_pat_shadow_width = 2097545217;

        public static final int pub_pat_slidingmenu_offset = 2097545218;
    }

    public static final class drawable {
        public static final int atom_nbmphome_call_accept = 1845624832;

        public static final int atom_nbmphome_call_controller_container_bg = 1845624833;

        public static final int atom_nbmphome_call_decline = 1845624834;

        public static final int atom_nbmphome_car = 1845624835;

        public static final int atom_nbmphome_fi_call = 1845624836;

        public static final int atom_nbmphome_fi_holdon = 1845624837;

        public static final int atom_nbmphome_fi_mute = 1845624838;

        public static final int atom_nbmphome_fi_retrieve = 1845624839;

        public static final int atom_nbmphome_fi_sound = 1845624840;

        public static final int atom_nbmphome_fi_unmute = 1845624841;

        public static final int atom_nbmphome_ic_launcher = 1845624842;

        public static final int atom_nbmphome_insur = 1845624843;

        public static final int atom_nbmphome_insur_intro = 1845624844;

        public static final int atom_nbmphome_minimize = 1845624845;

        public static final int atom_nbmphome_phone_mute = 1845624846;

        public static final int atom_nbmphome_phone_pause = 1845624847;

        public static final int atom_nbmphome_phone_small_icon = 1845624848;

        public static final int atom_nbmphome_qa = 1845624849;

        public static final int atom_nbmphome_round_upgrader_dialog_bg = 1845624850;

        public static final int atom_nbmphome_satellite_expandable_circle_bg = 1845624851;

        public static final int atom_nbmphome_satellite_item_bg = 1845624852;

        public static final int atom_nbmphome_smart_tips = 1845624853;

        public static final int atom_nbmphome_upgrader_left_btn_bg_normal = 1845624854;

        public static final int atom_nbmphome_upgrader_left_btn_bg_pressed = 1845624855;

        public static final int atom_nbmphome_upgrader_left_btn_selector = 1845624856;

        public static final int atom_nbmphome_upgrader_right_btn_bg_normal = 1845624857;

        public static final int atom_nbmphome_upgrader_right_btn_bg_pressed = 1845624858;

        public static final int atom_nbmphome_upgrader_right_btn_selector = 1845624859;

        public static final int atom_nbmphome_upgrader_single_btn_bg_normal = 1845624860;

        public static final int atom_nbmphome_upgrader_single_btn_bg_pressed = 1845624861;

        public static final int atom_nbmphome_upgrader_single_btn_selector = 1845624862;

        public static final int pub_fw_app_background = 1946288128;

        public static final int pub_fw_app_background_bitmap = 1946288129;

        public static final int pub_fw_bg_qdialog = 1946288130;

        public static final int pub_fw_black_bg = 1946288131;

        public static final int pub_fw_black_bg_repeat = 1946288132;

        public static final int pub_fw_city_background = 1946288133;

        public static final int pub_fw_city_background_mask = 1946288134;

        public static final int pub_fw_city_background_new = 1946288190;

        public static final int pub_fw_dialog_button_delete = 1946288135;

        public static final int pub_fw_dialog_holo_blue = 1946288136;

        public static final int pub_fw_dialog_holo_button_selector = 1946288189;

        public static final int pub_fw_dialog_loading_bg = 1946288137;

        public static final int pub_fw_divider_horizontal_dark = 1946288138;

        public static final int pub_fw_empty = 1946288139;

        public static final int pub_fw_icon = 1946288140;

        public static final int pub_fw_loading = 1946288141;

        public static final int pub_fw_loading_1 = 1946288142;

        public static final int pub_fw_loading_2 = 1946288143;

        public static final int pub_fw_loading_3 = 1946288144;

        public static final int pub_fw_loading_4 = 1946288145;

        public static final int pub_fw_loading_5 = 1946288146;

        public static final int pub_fw_loading_fast = 1946288191;

        public static final int pub_fw_loading_fast_000 = 1946288192;

        public static final int pub_fw_loading_fast_001 = 1946288193;

        public static final int pub_fw_loading_fast_002 = 1946288194;

        public static final int pub_fw_loading_fast_003 = 1946288195;

        public static final int pub_fw_loading_fast_004 = 1946288196;

        public static final int pub_fw_loading_fast_005 = 1946288197;

        public static final int pub_fw_loading_fast_006 = 1946288198;

        public static final int pub_fw_loading_normal = 1946288199;

        public static final int pub_fw_loading_normal_000 = 1946288200;

        public static final int pub_fw_loading_normal_001 = 1946288201;

        public static final int pub_fw_loading_normal_002 = 1946288202;

        public static final int pub_fw_loading_normal_003 = 1946288203;

        public static final int pub_fw_loading_normal_004 = 1946288204;

        public static final int pub_fw_loading_normal_005 = 1946288205;

        public static final int pub_fw_loading_normal_006 = 1946288206;

        public static final int pub_fw_loading_normal_007 = 1946288207;

        public static final int pub_fw_loading_very_fast = 1946288208;

        public static final int pub_fw_loading_very_fast_000 = 1946288209;

        public static final int pub_fw_loading_very_fast_001 = 1946288210;

        public static final int pub_fw_loading_very_fast_002 = 1946288211;

        public static final int pub_fw_loading_very_fast_003 = 1946288212;

        public static final int pub_fw_loading_very_fast_004 = 1946288213;

        public static final int pub_fw_network_failed = 1946288214;

        public static final int pub_fw_ptr_default_flip = 1946288147;

        public static final int pub_fw_ptr_default_rotate = 1946288148;

        public static final int pub_fw_ptr_default_wihte_flip = 1946288149;

        public static final int pub_fw_ptr_indicator_arrow = 1946288150;

        public static final int pub_fw_ptr_indicator_bg_bottom = 1946288151;

        public static final int pub_fw_ptr_indicator_bg_top = 1946288152;

        public static final int pub_fw_r_icon_home = 1946288153;

        public static final int pub_fw_r_icon_order_detail = 1946288154;

        public static final int pub_fw_seg_left_normal = 1946288155;

        public static final int pub_fw_seg_left_selected = 1946288156;

        public static final int pub_fw_seg_left_selector = 1946288157;

        public static final int pub_fw_seg_right_normal = 1946288158;

        public static final int pub_fw_seg_right_selected = 1946288159;

        public static final int pub_fw_seg_right_selector = 1946288160;

        public static final int pub_fw_segmented_button_center = 1946288161;

        public static final int pub_fw_segmented_button_center_pressed = 1946288162;

        public static final int pub_fw_segmented_button_center_selector = 1946288163;

        public static final int pub_fw_segmented_button_left = 1946288164;

        public static final int pub_fw_segmented_button_left_pressed = 1946288165;

        public static final int pub_fw_segmented_button_left_selector = 1946288166;

        public static final int pub_fw_segmented_button_right = 1946288167;

        public static final int pub_fw_segmented_button_right_pressed = 1946288168;

        public static final int pub_fw_segmented_button_right_selector = 1946288169;

        public static final int pub_fw_segmented_filter_button_center_normal = 1946288170;

        public static final int pub_fw_segmented_filter_button_center_pressed = 1946288171;

        public static final int pub_fw_segmented_filter_button_center_selector = 1946288172;

        public static final int pub_fw_segmented_filter_button_left_normal = 1946288173;

        public static final int pub_fw_segmented_filter_button_left_pressed = 1946288174;

        public static final int pub_fw_segmented_filter_button_left_selector = 1946288175;

        public static final int pub_fw_segmented_filter_button_right_normal = 1946288176;

        public static final int pub_fw_segmented_filter_button_right_pressed = 1946288177;

        public static final int pub_fw_segmented_filter_button_right_selector = 1946288178;

        public static final int pub_fw_theme_btn_check_label_background = 1946288179;

        public static final int pub_fw_theme_button_blue_bg_selector = 1946288215;

        public static final int pub_fw_theme_button_blue_new_normal_shape = 1946288216;

        public static final int pub_fw_theme_button_new_blue_pressed_shape = 1946288217;

        public static final int pub_fw_theme_button_white_bg_selector = 1946288180;

        public static final int pub_fw_theme_checkbox_checked = 1946288181;

        public static final int pub_fw_theme_checkbox_normal = 1946288182;

        public static final int pub_fw_theme_checkbox_selector = 1946288183;

        public static final int pub_fw_theme_editview_bg = 1946288184;

        public static final int pub_fw_theme_list_item_bg = 1946288185;

        public static final int pub_fw_theme_round_blue_normal_shape = 1946288186;

        public static final int pub_fw_theme_round_write_disable_shape = 1946288187;

        public static final int pub_fw_theme_round_write_normal_shape = 1946288188;

        public static final int pub_pat_bg_blue_selector = 2097283072;

        public static final int pub_pat_bg_red_selector = 2097283073;

        public static final int pub_pat_black_circle_bg = 2097283074;

        public static final int pub_pat_button5 = 2097283075;

        public static final int pub_pat_button5_press = 2097283076;

        public static final int pub_pat_button_blue_bg_selector = 2097283077;

        public static final int pub_pat_button_red_bg_selector = 2097283078;

        public static final int pub_pat_button_white2_bg_selector = 2097283079;

        public static final int pub_pat_button_white_bg_selector = 2097283080;

        public static final int pub_pat_button_white_bg_small_selector = 2097283081;

        public static final int pub_pat_c_arrow_icon = 2097283082;

        public static final int pub_pat_checkbox_checked = 2097283083;

        public static final int pub_pat_checkbox_normal = 2097283084;

        public static final int pub_pat_choose = 2097283085;

        public static final int pub_pat_compensate_logo = 2097283086;

        public static final int pub_pat_cover_default = 2097283087;

        public static final int pub_pat_delete_icon = 2097283088;

        public static final int pub_pat_delete_icon_clicked = 2097283089;

        public static final int pub_pat_delete_icon_normal = 2097283090;

        public static final int pub_pat_editview_bg = 2097283091;

        public static final int pub_pat_filter_item_choosed = 2097283092;

        public static final int pub_pat_filter_item_normal = 2097283093;

        public static final int pub_pat_filter_multi_choice = 2097283094;

        public static final int pub_pat_filter_sign_normal = 2097283095;

        public static final int pub_pat_filter_sign_pressed = 2097283096;

        public static final int pub_pat_filter_sign_selector = 2097283097;

        public static final int pub_pat_ic_arrow = 2097283098;

        public static final int pub_pat_ic_tri_down = 2097283099;

        public static final int pub_pat_ic_tri_up = 2097283100;

        public static final int pub_pat_icon_arrow_down = 2097283101;

        public static final int pub_pat_icon_arrow_right = 2097283102;

        public static final int pub_pat_icon_back = 2097283103;

        public static final int pub_pat_icon_back_pressed = 2097283104;

        public static final int pub_pat_icon_landmark = 2097283105;

        public static final int pub_pat_icon_mylocal = 2097283106;

        public static final int pub_pat_indicator_point = 2097283107;

        public static final int pub_pat_list_expand = 2097283108;

        public static final int pub_pat_list_item_bg = 2097283109;

        public static final int pub_pat_map_tip_backage = 2097283110;

        public static final int pub_pat_mic_icon_normal = 2097283111;

        public static final int pub_pat_mic_icon_pressed = 2097283112;

        public static final int pub_pat_mic_small = 2097283113;

        public static final int pub_pat_mic_small_press = 2097283114;

        public static final int pub_pat_mic_small_selector = 2097283115;

        public static final int pub_pat_network_failed = 2097283116;

        public static final int pub_pat_onoff_new = 2097283117;

        public static final int pub_pat_onoff_shade = 2097283118;

        public static final int pub_pat_placeholder = 2097283119;

        public static final int pub_pat_placeholder_click = 2097283120;

        public static final int pub_pat_point_hover = 2097283121;

        public static final int pub_pat_point_normal = 2097283122;

        public static final int pub_pat_pop_bg = 2097283123;

        public static final int pub_pat_progress_color = 2097283124;

        public static final int pub_pat_round_bg = 2097283125;

        public static final int pub_pat_round_blue_disable_shape = 2097283126;

        public static final int pub_pat_round_blue_normal_shape = 2097283127;

        public static final int pub_pat_round_blue_normal_shape_small = 2097283128;

        public static final int pub_pat_round_blue_press_shape = 2097283129;

        public static final int pub_pat_round_body_bg = 2097283130;

        public static final int pub_pat_round_body_normal_bg = 2097283131;

        public static final int pub_pat_round_body_pressed_bg = 2097283132;

        public static final int pub_pat_round_dark_traslu = 2097283133;

        public static final int pub_pat_round_normal_bg = 2097283134;

        public static final int pub_pat_round_pressed_bg = 2097283135;

        public static final int pub_pat_round_write_disable_shape = 2097283136;

        public static final int pub_pat_round_write_disable_shape_small = 2097283137;

        public static final int pub_pat_round_write_normal_shape = 2097283138;

        public static final int pub_pat_round_write_normal_shape_small = 2097283139;

        public static final int pub_pat_shadow = 2097283140;

        public static final int pub_pat_tab2_left_normal = 2097283141;

        public static final int pub_pat_tab2_left_press = 2097283142;

        public static final int pub_pat_tab2_mid_normal = 2097283143;

        public static final int pub_pat_tab2_mid_press = 2097283144;

        public static final int pub_pat_tab2_right_normal = 2097283145;

        public static final int pub_pat_tab2_right_press = 2097283146;

        public static final int pub_pat_tab_black_bar_bg = 2097283147;

        public static final int pub_pat_tab_black_item_bg_normal = 2097283148;

        public static final int pub_pat_tab_filter_text_color_selector = 2097283149;

        public static final int pub_pat_tab_item_bg_checked = 2097283150;

        public static final int pub_pat_tab_item_bg_selector = 2097283151;

        public static final int pub_pat_tab_style2_left_normal = 2097283152;

        public static final int pub_pat_tab_style2_left_press = 2097283153;

        public static final int pub_pat_tab_style2_left_selector = 2097283154;

        public static final int pub_pat_tab_style2_right_normal = 2097283155;

        public static final int pub_pat_tab_style2_right_press = 2097283156;

        public static final int pub_pat_tab_style2_right_selector = 2097283157;

        public static final int pub_pat_tab_text_selector = 2097283158;

        public static final int pub_pat_tab_while_item_bg_select = 2097283159;

        public static final int pub_pat_tab_while_item_bg_selector = 2097283160;

        public static final int pub_pat_titlebar_back_bg = 2097283161;

        public static final int pub_pat_titlebar_title_color_selector = 2097283162;

        public static final int pub_pat_tts_guarantee_logo = 2097283163;
    }

    public static final class id {
        public static final int activity_call = 1846018055;

        public static final int activity_test_phone = 1846018085;

        public static final int atom_nbmphome_btn_answer = 1846018065;

        public static final int atom_nbmphome_btn_debug_setting = 1846018078;

        public static final int atom_nbmphome_btn_decline = 1846018066;

        public static final int atom_nbmphome_btn_float_window = 1846018079;

        public static final int atom_nbmphome_btn_hangon = 1846018072;

        public static final int atom_nbmphome_btn_hangup = 1846018071;

        public static final int atom_nbmphome_btn_hello_hytive = 1846018077;

        public static final int atom_nbmphome_btn_hello_recorder = 1846018083;

        public static final int atom_nbmphome_btn_hello_rn = 1846018082;

        public static final int atom_nbmphome_btn_minimize = 1846018056;

        public static final int atom_nbmphome_btn_mute = 1846018070;

        public static final int atom_nbmphome_btn_test_native_request = 1846018080;

        public static final int atom_nbmphome_btn_upload_native_log = 1846018081;

        public static final int atom_nbmphome_call_controll_time_monitor = 1846018123;

        public static final int atom_nbmphome_call_controll_time_monitor_bg = 1846018122;

        public static final int atom_nbmphome_chkb_is_force_release = 1846018076;

        public static final int atom_nbmphome_cid_info_container = 1846018057;

        public static final int atom_nbmphome_container_console_incoming = 1846018064;

        public static final int atom_nbmphome_container_console_notification = 1846018069;

        public static final int atom_nbmphome_container_time = 1846018067;

        public static final int atom_nbmphome_et_hytive = 1846018075;

        public static final int atom_nbmphome_hangon_btn = 1846018120;

        public static final int atom_nbmphome_hangon_txt = 1846018121;

        public static final int atom_nbmphome_hangup_btn = 1846018124;

        public static final int atom_nbmphome_hangup_txt = 1846018125;

        public static final int atom_nbmphome_id_hangon_or_retrieve_container = 1846018048;

        public static final int atom_nbmphome_id_hangon_or_retrieve_img = 1846018049;

        public static final int atom_nbmphome_id_hangon_or_retrieve_text = 1846018050;

        public static final int atom_nbmphome_id_mute_or_unmute_container = 1846018051;

        public static final int atom_nbmphome_id_mute_or_unmute_img = 1846018052;

        public static final int atom_nbmphome_id_mute_or_unmute_text = 1846018053;

        public static final int atom_nbmphome_insur_intro_btn = 1846018118;

        public static final int atom_nbmphome_insur_intro_txt = 1846018119;

        public static final int atom_nbmphome_iv_product_icon = 1846018061;

        public static final int atom_nbmphome_mute_btn = 1846018126;

        public static final int atom_nbmphome_mute_txt = 1846018127;

        public static final int atom_nbmphome_qa_btn = 1846018128;

        public static final int atom_nbmphome_qa_txt = 1846018129;

        public static final int atom_nbmphome_smart_tips_btn = 1846018116;

        public static final int atom_nbmphome_smart_tips_txt = 1846018117;

        public static final int atom_nbmphome_tv_age = 1846018060;

        public static final int atom_nbmphome_tv_gender = 1846018059;

        public static final int atom_nbmphome_tv_name = 1846018058;

        public static final int atom_nbmphome_tv_product_name = 1846018062;

        public static final int atom_nbmphome_tv_remark = 1846018063;

        public static final int atom_nbmphome_tv_time = 1846018068;

        public static final int atom_nbmphome_view_timer = 1846018054;

        public static final int btn_phone_answer = 1846018092;

        public static final int btn_phone_call = 1846018091;

        public static final int btn_phone_change_state = 1846018109;

        public static final int btn_phone_conference = 1846018099;

        public static final int btn_phone_consultation = 1846018098;

        public static final int btn_phone_destroy = 1846018103;

        public static final int btn_phone_down_micro_phone = 1846018107;

        public static final int btn_phone_down_speaker = 1846018105;

        public static final int btn_phone_hangon = 1846018094;

        public static final int btn_phone_hangup = 1846018093;

        public static final int btn_phone_init = 1846018088;

        public static final int btn_phone_invite = 1846018102;

        public static final int btn_phone_login = 1846018089;

        public static final int btn_phone_logout = 1846018100;

        public static final int btn_phone_retrieve = 1846018095;

        public static final int btn_phone_screen_off = 1846018108;

        public static final int btn_phone_up_micro_phone = 1846018106;

        public static final int btn_phone_up_speaker = 1846018104;

        public static final int call_control_activity_container = 1846018073;

        public static final int call_control_pad = 1846018074;

        public static final int dialog_btn_single = 1846018115;

        public static final int dialog_cancel = 1846018112;

        public static final int dialog_confirm = 1846018114;

        public static final int et_invite_target = 1846018101;

        public static final int et_ivr_target = 1846018096;

        public static final int et_ivr_uui = 1846018097;

        public static final int et_login_agent_id = 1846018086;

        public static final int et_login_device_id = 1846018087;

        public static final int et_target_device_id = 1846018090;

        public static final int marquee_view = 1946550330;

        public static final int pub_fw__tvMmsgInNoData1 = 1946550332;

        public static final int pub_fw_animDrawable = 1946550279;

        public static final int pub_fw_blue = 1946550281;

        public static final int pub_fw_both = 1946550275;

        public static final int pub_fw_btnRefresh = 1946550334;

        public static final int pub_fw_btn_login = 1946550346;

        public static final int pub_fw_btn_no_data = 1946550342;

        public static final int pub_fw_btn_retry = 1946550349;

        public static final int pub_fw_dialog_loading_view = 1946550350;

        public static final int pub_fw_disabled = 1946550272;

        public static final int pub_fw_filter_image = 1946550351;

        public static final int pub_fw_fl_inner = 1946550286;

        public static final int pub_fw_flip = 1946550278;

        public static final int pub_fw_fullscreen = 1946550285;

        public static final int pub_fw_header = 1946550287;

        public static final int pub_fw_header2 = 1946550288;

        public static final int pub_fw_id_alertTitle = 1946550289;

        public static final int pub_fw_id_button1 = 1946550290;

        public static final int pub_fw_id_button2 = 1946550291;

        public static final int pub_fw_id_button3 = 1946550292;

        public static final int pub_fw_id_buttonPanel = 1946550293;

        public static final int pub_fw_id_contentPanel = 1946550294;

        public static final int pub_fw_id_custom = 1946550295;

        public static final int pub_fw_id_customPanel = 1946550296;

        public static final int pub_fw_id_gridview = 1946550297;

        public static final int pub_fw_id_icon = 1946550298;

        public static final int pub_fw_id_lm_loading = 1946550299;

        public static final int pub_fw_id_lm_view_more = 1946550300;

        public static final int pub_fw_id_loadmore_txt = 1946550301;

        public static final int pub_fw_id_manager_lunch_fragment = 1946550302;

        public static final int pub_fw_id_message = 1946550303;

        public static final int pub_fw_id_parentPanel = 1946550304;

        public static final int pub_fw_id_scrollView = 1946550305;

        public static final int pub_fw_id_scrollview = 1946550306;

        public static final int pub_fw_id_select_dialog_listview = 1946550307;

        public static final int pub_fw_id_selected_view = 1946550308;

        public static final int pub_fw_id_slidedout_cover = 1946550309;

        public static final int pub_fw_id_slideout_placeholder = 1946550310;

        public static final int pub_fw_id_slidingmenumain = 1946550311;

        public static final int pub_fw_id_titleDivider = 1946550312;

        public static final int pub_fw_id_title_template = 1946550313;

        public static final int pub_fw_id_topPanel = 1946550314;

        public static final int pub_fw_id_viewpager = 1946550315;

        public static final int pub_fw_id_webview = 1946550316;

        public static final int pub_fw_iv_camel = 1946550339;

        public static final int pub_fw_left = 1946550282;

        public static final int pub_fw_llBackGroundCenter = 1946550317;

        public static final int pub_fw_llFilterNoDataArea = 1946550331;

        public static final int pub_fw_llHeader = 1946550318;

        public static final int pub_fw_ll_loading_no_data_page = 1946550338;

        public static final int pub_fw_ll_network_failed = 1946550343;

        public static final int pub_fw_loading_dialog_view = 1946550354;

        public static final int pub_fw_loading_view = 1946550336;

        public static final int pub_fw_loading_view_camel = 1946550319;

        public static final int pub_fw_loading_view_city_bg = 1946550329;

        public static final int pub_fw_login_failed_image = 1946550352;

        public static final int pub_fw_manualOnly = 1946550276;

        public static final int pub_fw_margin = 1946550284;

        public static final int pub_fw_network_failed_image = 1946550353;

        public static final int pub_fw_normal = 1946550280;

        public static final int pub_fw_pullFromEnd = 1946550274;

        public static final int pub_fw_pullFromStart = 1946550273;

        public static final int pub_fw_pull_to_refresh_image = 1946550320;

        public static final int pub_fw_pull_to_refresh_progress = 1946550321;

        public static final int pub_fw_pull_to_refresh_sub_text = 1946550322;

        public static final int pub_fw_pull_to_refresh_text = 1946550323;

        public static final int pub_fw_rb1 = 1946550324;

        public static final int pub_fw_rb2 = 1946550325;

        public static final int pub_fw_right = 1946550283;

        public static final int pub_fw_rl_loading_container = 1946550335;

        public static final int pub_fw_rotate = 1946550277;

        public static final int pub_fw_slidinguppanellayouthelper_tag = 1946550326;

        public static final int pub_fw_state_loading_text = 1946550337;

        public static final int pub_fw_tvMmsgInNoData2 = 1946550333;

        public static final int pub_fw_tvTabName = 1946550327;

        public static final int pub_fw_tv_login_msg = 1946550344;

        public static final int pub_fw_tv_login_tip = 1946550345;

        public static final int pub_fw_tv_net_fail = 1946550347;

        public static final int pub_fw_tv_net_fail_tip = 1946550348;

        public static final int pub_fw_tv_no_data = 1946550340;

        public static final int pub_fw_tv_no_data_tip = 1946550341;

        public static final int pub_fw_view_type = 1946550328;

        public static final int pub_pat_CURRENT_PROGRESS = 2097479697;

        public static final int pub_pat_FILL = 2097479695;

        public static final int pub_pat_PERCENTAGE = 2097479696;

        public static final int pub_pat_STROKE = 2097479694;

        public static final int pub_pat_auto_scale_textview = 2097479698;

        public static final int pub_pat_bottom = 2097479681;

        public static final int pub_pat_btnReGPS = 2097479699;

        public static final int pub_pat_btn_login = 2097479700;

        public static final int pub_pat_btn_retry = 2097479701;

        public static final int pub_pat_button1 = 2097479702;

        public static final int pub_pat_center = 2097479688;

        public static final int pub_pat_center_horizontal = 2097479686;

        public static final int pub_pat_center_vertical = 2097479684;

        public static final int pub_pat_clip_horizontal = 2097479691;

        public static final int pub_pat_clip_vertical = 2097479690;

        public static final int pub_pat_content = 2097479703;

        public static final int pub_pat_descTx = 2097479704;

        public static final int pub_pat_end = 2097479693;

        public static final int pub_pat_fill = 2097479689;

        public static final int pub_pat_fill_horizontal = 2097479687;

        public static final int pub_pat_fill_vertical = 2097479685;

        public static final int pub_pat_fl_loading_has_list = 2097479705;

        public static final int pub_pat_frame_root = 2097479706;

        public static final int pub_pat_header = 2097479707;

        public static final int pub_pat_id_icon_back = 2097479708;

        public static final int pub_pat_imageview = 2097479709;

        public static final int pub_pat_input_item_del_btn = 2097479710;

        public static final int pub_pat_input_item_label = 2097479711;

        public static final int pub_pat_input_item_right_ll = 2097479712;

        public static final int pub_pat_input_text_view = 2097479713;

        public static final int pub_pat_iv1 = 2097479714;

        public static final int pub_pat_left = 2097479682;

        public static final int pub_pat_line = 2097479715;

        public static final int pub_pat_llBarItemsArea = 2097479716;

        public static final int pub_pat_llHeader = 2097479717;

        public static final int pub_pat_llLeftArea = 2097479718;

        public static final int pub_pat_ll_bottom_area = 2097479719;

        public static final int pub_pat_ll_left_area = 2097479720;

        public static final int pub_pat_ll_location_failed = 2097479721;

        public static final int pub_pat_ll_network_failed = 2097479722;

        public static final int pub_pat_ll_right_area = 2097479723;

        public static final int pub_pat_ll_right_function_area = 2097479724;

        public static final int pub_pat_ll_right_search_area = 2097479725;

        public static final int pub_pat_ll_tip = 2097479726;

        public static final int pub_pat_mapView = 2097479727;

        public static final int pub_pat_progressCircle = 2097479728;

        public static final int pub_pat_right = 2097479683;

        public static final int pub_pat_rl_loading_container = 2097479729;

        public static final int pub_pat_rl_tip = 2097479730;

        public static final int pub_pat_start = 2097479692;

        public static final int pub_pat_state_loading_text = 2097479731;

        public static final int pub_pat_textview = 2097479732;

        public static final int pub_pat_textview1 = 2097479733;

        public static final int pub_pat_title_btnSearch = 2097479734;

        public static final int pub_pat_title_etSearch = 2097479735;

        public static final int pub_pat_title_ivDelete = 2097479736;

        public static final int pub_pat_title_progressCircle = 2097479737;

        public static final int pub_pat_top = 2097479680;

        public static final int pub_pat_tv1 = 2097479738;

        public static final int pub_pat_tvGPS = 2097479739;

        public static final int pub_pat_tv_dc = 2097479740;

        public static final int pub_pat_tv_login_msg = 2097479741;

        public static final int pub_pat_tv_name = 2097479742;

        public static final int pub_pat_tv_net_fail = 2097479743;

        public static final int pub_pat_tv_score = 2097479744;

        public static final int pub_pat_tv_sub_title = 2097479745;

        public static final int spider_round_dialog_sepline = 1846018113;

        public static final int spider_upgrader_dialog_content = 1846018111;

        public static final int spider_upgrader_dialog_title = 1846018110;

        public static final int test_call_in = 1846018084;
    }

    public static final class layout {
        public static final int atom_nbmphome_activity_call = 1845755904;

        public static final int atom_nbmphome_activity_call_control = 1845755905;

        public static final int atom_nbmphome_activity_nbmp_main = 1845755906;

        public static final int atom_nbmphome_activity_test_phone = 1845755907;

        public static final int atom_nbmphome_spider_upgrader_dialog = 1845755908;

        public static final int atom_nbmphome_view_call_controll_pad = 1845755909;

        public static final int pub_fw_alert_dialog = 1946353664;

        public static final int pub_fw_item_click_load = 1946353665;

        public static final int pub_fw_item_failed = 1946353666;

        public static final int pub_fw_item_header = 1946353667;

        public static final int pub_fw_item_header2 = 1946353668;

        public static final int pub_fw_item_loading = 1946353669;

        public static final int pub_fw_loading_dialog = 1946353670;

        public static final int pub_fw_loading_view = 1946353671;

        public static final int pub_fw_ptr_header_horizontal = 1946353672;

        public static final int pub_fw_ptr_header_vertical = 1946353673;

        public static final int pub_fw_scroll_content = 1946353684;

        public static final int pub_fw_select_dialog = 1946353674;

        public static final int pub_fw_select_dialog_item = 1946353675;

        public static final int pub_fw_select_dialog_multichoice = 1946353676;

        public static final int pub_fw_select_dialog_singlechoice = 1946353677;

        public static final int pub_fw_slideout = 1946353678;

        public static final int pub_fw_slidingmenumain = 1946353679;

        public static final int pub_fw_state_filter_container = 1946353685;

        public static final int pub_fw_state_loading_container = 1946353686;

        public static final int pub_fw_state_loading_no_data_page = 1946353687;

        public static final int pub_fw_state_login_failed_container = 1946353688;

        public static final int pub_fw_state_network_failed_container = 1946353689;

        public static final int pub_fw_tab_corner_item_horizontal = 1946353680;

        public static final int pub_fw_tab_corner_item_vertical = 1946353681;

        public static final int pub_fw_tiltle_toggle = 1946353682;

        public static final int pub_fw_tumosonov = 1946353683;

        public static final int pub_pat_city_gps = 2097348608;

        public static final int pub_pat_common_line = 2097348609;

        public static final int pub_pat_dbt_tip_dialog = 2097348610;

        public static final int pub_pat_input_item = 2097348611;

        public static final int pub_pat_item_header = 2097348612;

        public static final int pub_pat_landmark_popview = 2097348613;

        public static final int pub_pat_left_checked_item = 2097348614;

        public static final int pub_pat_q_desc_view = 2097348615;

        public static final int pub_pat_state_loading_container = 2097348616;

        public static final int pub_pat_state_loading_has_list_container = 2097348617;

        public static final int pub_pat_state_location_failed_container = 2097348618;

        public static final int pub_pat_state_login_failed_container = 2097348619;

        public static final int pub_pat_state_network_failed_container = 2097348620;

        public static final int pub_pat_tab_item_view = 2097348621;

        public static final int pub_pat_tab_while_item_view = 2097348622;

        public static final int pub_pat_tip_dialog = 2097348623;

        public static final int pub_pat_title_bar_for_search_layout = 2097348624;

        public static final int pub_pat_title_bar_layout = 2097348625;

        public static final int pub_pat_titlebar_center_content_layout = 2097348626;
    }

    public static final class mipmap {
        public static final int atom_nbmphome_ic_launcher = 1845690368;
    }

    public static final class raw {
        public static final int atom_nbmphome_dudu = 1845821440;
    }

    public static final class string {
        public static final int app_name = 1846083584;

        public static final int pub_fw_cancel = 1946681344;

        public static final int pub_fw_look_more = 1946681345;

        public static final int pub_fw_pull_to_refresh_from_bottom_pull_label = 1946681346;

        public static final int pub_fw_pull_to_refresh_from_bottom_refreshing_label = 1946681347;

        public static final int pub_fw_pull_to_refresh_from_bottom_release_label = 1946681348;

        public static final int pub_fw_pull_to_refresh_pull_label = 1946681349;

        public static final int pub_fw_pull_to_refresh_refreshing_label = 1946681350;

        public static final int pub_fw_pull_to_refresh_release_label = 1946681351;

        public static final int pub_fw_state_failed = 1946681352;

        public static final int pub_fw_state_loading = 1946681353;

        public static final int pub_fw_sure = 1946681354;

        public static final int pub_pat_cancel = 2097610752;

        public static final int pub_pat_emptyString = 2097610753;

        public static final int pub_pat_list = 2097610754;

        public static final int pub_pat_location_error = 2097610755;

        public static final int pub_pat_login_lose_efficacy = 2097610756;

        public static final int pub_pat_map = 2097610757;

        public static final int pub_pat_net_network_error = 2097610758;

        public static final int pub_pat_net_service_error = 2097610759;

        public static final int pub_pat_notice = 2097610760;

        public static final int pub_pat_qmap_routing = 2097610761;

        public static final int pub_pat_retry = 2097610762;

        public static final int pub_pat_route = 2097610763;

        public static final int pub_pat_search = 2097610764;

        public static final int pub_pat_share_message = 2097610765;

        public static final int pub_pat_string_network_failed = 2097610766;

        public static final int pub_pat_sure = 2097610767;
    }

    public static final class style {
        public static final int atom_nbmphome_NoTitleDialog = 1846149120;

        public static final int atom_nbmphome_spider_call_activity_opacity = 1846149121;

        public static final int atom_nbmphome_translucent = 1846149122;

        public static final int pub_fw_BlueNormalText = 1946746880;

        public static final int pub_fw_ButtonHolo = 1946746881;

        public static final int pub_fw_DialogWindowTitle = 1946746882;

        public static final int pub_fw_TextAppearanceDialogWindowTitle = 1946746883;

        public static final int pub_fw_Theme_App = 1946746884;

        public static final int pub_fw_Theme_Dialog_Alert = 1946746885;

        public static final int pub_fw_Theme_Dialog_Router = 1946746886;

        public static final int pub_fw_Theme_Float = 1946746892;

        public static final int pub_fw_myStyle_GrayBigText = 1946746893;

        public static final int pub_fw_myStyle_GrayNormalText = 1946746894;

        public static final int pub_fw_theme_ButtonBlue = 1946746895;

        public static final int pub_fw_theme_ButtonWhite = 1946746887;

        public static final int pub_fw_theme_StyleCheckBox = 1946746888;

        public static final int pub_fw_theme_StyleEditText = 1946746889;

        public static final int pub_fw_theme_StyleListView = 1946746890;

        public static final int pub_fw_theme_StyleTextView = 1946746891;

        public static final int pub_pat_ButtonBlue = 2097676288;

        public static final int pub_pat_ButtonBlue2 = 2097676289;

        public static final int pub_pat_ButtonRed = 2097676290;

        public static final int pub_pat_ButtonWhite = 2097676291;

        public static final int pub_pat_ButtonWhite2 = 2097676292;

        public static final int pub_pat_DivideLineH_Black = 2097676293;

        public static final int pub_pat_DivideLineH_Dashed = 2097676294;

        public static final int pub_pat_DivideLineH_DashedNoMargin = 2097676295;

        public static final int pub_pat_DivideLineH_Gray = 2097676296;

        public static final int pub_pat_DivideLineH_LightGray = 2097676297;

        public static final int pub_pat_DivideLineH_Orange = 2097676298;

        public static final int pub_pat_DivideLineH_White = 2097676299;

        public static final int pub_pat_DivideLineV_Black = 2097676300;

        public static final int pub_pat_DivideLineV_Dashed = 2097676301;

        public static final int pub_pat_DivideLineV_Gray = 2097676302;

        public static final int pub_pat_FunctionBigBtn = 2097676303;

        public static final int pub_pat_FunctionBtn = 2097676304;

        public static final int pub_pat_FunctionBtn16 = 2097676305;

        public static final int pub_pat_FunctionBtnSmall = 2097676306;

        public static final int pub_pat_FunctionNormalBtn = 2097676307;

        public static final int pub_pat_SubmitBtn = 2097676308;

        public static final int pub_pat_ios7Style_BlueBigText = 2097676309;

        public static final int pub_pat_ios7Style_BlueContentTitleText = 2097676310;

        public static final int pub_pat_ios7Style_BlueHugeText = 2097676311;

        public static final int pub_pat_ios7Style_BlueNormalText = 2097676312;

        public static final int pub_pat_ios7Style_BlueSmallText = 2097676313;

        public static final int pub_pat_ios7Style_BlueTinyText = 2097676314;

        public static final int pub_pat_ios7Style_SegLeft = 2097676315;

        public static final int pub_pat_ios7Style_SegRight = 2097676316;

        public static final int pub_pat_ios7Style_TabCenter = 2097676317;

        public static final int pub_pat_ios7Style_TabLeft = 2097676318;

        public static final int pub_pat_ios7Style_TabRight = 2097676319;

        public static final int pub_pat_ios7Style_lightGrayBigText = 2097676320;

        public static final int pub_pat_ios7Style_lightGrayNormalText = 2097676321;

        public static final int pub_pat_myStyle_BlackBigText = 2097676322;

        public static final int pub_pat_myStyle_BlackContentTitleText = 2097676323;

        public static final int pub_pat_myStyle_BlackHugeText = 2097676324;

        public static final int pub_pat_myStyle_BlackNormalText = 2097676325;

        public static final int pub_pat_myStyle_BlackSmallText = 2097676326;

        public static final int pub_pat_myStyle_BlackSuperBigText = 2097676327;

        public static final int pub_pat_myStyle_BlackSuperHuge1Text = 2097676328;

        public static final int pub_pat_myStyle_BlackSuperHugeText = 2097676329;

        public static final int pub_pat_myStyle_BlackSuperLargeHugeText = 2097676330;

        public static final int pub_pat_myStyle_BlueBigText = 2097676331;

        public static final int pub_pat_myStyle_BlueContentTitleText = 2097676332;

        public static final int pub_pat_myStyle_BlueHugeText = 2097676333;

        public static final int pub_pat_myStyle_BlueNormalText = 2097676334;

        public static final int pub_pat_myStyle_BlueSmallText = 2097676335;

        public static final int pub_pat_myStyle_DeepBlueBigText = 2097676336;

        public static final int pub_pat_myStyle_DeepBlueContentTitleText = 2097676337;

        public static final int pub_pat_myStyle_DeepBlueHugeText = 2097676338;

        public static final int pub_pat_myStyle_DeepBlueMostHugeText = 2097676339;

        public static final int pub_pat_myStyle_DeepBlueNormalText = 2097676340;

        public static final int pub_pat_myStyle_DeepBlueSmallText = 2097676341;

        public static final int pub_pat_myStyle_DeepBlueSuperHugeText = 2097676342;

        public static final int pub_pat_myStyle_DeepGrayBigText = 2097676343;

        public static final int pub_pat_myStyle_DeepGrayContentTitleText = 2097676344;

        public static final int pub_pat_myStyle_DeepGrayHugeText = 2097676345;

        public static final int pub_pat_myStyle_DeepGrayNormalText = 2097676346;

        public static final int pub_pat_myStyle_DeepGraySmallText = 2097676347;

        public static final int pub_pat_myStyle_DeepGraySuperHugeText = 2097676348;

        public static final int pub_pat_myStyle_DeepOrangeBigText = 2097676349;

        public static final int pub_pat_myStyle_DeepOrangeContentTitleText = 2097676350;

        public static final int pub_pat_myStyle_DeepOrangeHugeText = 2097676351;

        public static final int pub_pat_myStyle_DeepOrangeNormalText = 2097676352;

        public static final int pub_pat_myStyle_DeepOrangeSmallText = 2097676353;

        public static final int pub_pat_myStyle_DeepOrangeTinyText = 2097676354;

        public static final int pub_pat_myStyle_GBRedHugeText = 2097676355;

        public static final int pub_pat_myStyle_GBRedMostHugeText = 2097676356;

        public static final int pub_pat_myStyle_GrayBigText = 2097676357;

        public static final int pub_pat_myStyle_GrayContentTitleText = 2097676358;

        public static final int pub_pat_myStyle_GrayHugeText = 2097676359;

        public static final int pub_pat_myStyle_GrayNormalText = 2097676360;

        public static final int pub_pat_myStyle_GraySmallText = 2097676361;

        public static final int pub_pat_myStyle_GraySuperHugeText = 2097676362;

        public static final int pub_pat_myStyle_GrayTinyText = 2097676363;

        public static final int pub_pat_myStyle_GreenBigText = 2097676364;

        public static final int pub_pat_myStyle_GreenContentTitleText = 2097676365;

        public static final int pub_pat_myStyle_GreenHugeText = 2097676366;

        public static final int pub_pat_myStyle_GreenNormalText = 2097676367;

        public static final int pub_pat_myStyle_GreenSmallText = 2097676368;

        public static final int pub_pat_myStyle_NewBlueBigText = 2097676369;

        public static final int pub_pat_myStyle_OliveBigText = 2097676370;

        public static final int pub_pat_myStyle_OliveHugeText = 2097676371;

        public static final int pub_pat_myStyle_OliveNormalText = 2097676372;

        public static final int pub_pat_myStyle_OliveSmallText = 2097676373;

        public static final int pub_pat_myStyle_OrangeBigText = 2097676374;

        public static final int pub_pat_myStyle_OrangeContentTitleText = 2097676375;

        public static final int pub_pat_myStyle_OrangeHugeText = 2097676376;

        public static final int pub_pat_myStyle_OrangeNormalText = 2097676377;

        public static final int pub_pat_myStyle_OrangeSmallText = 2097676378;

        public static final int pub_pat_myStyle_OrangeSuperBigText = 2097676379;

        public static final int pub_pat_myStyle_OrangeSuperHugeText = 2097676380;

        public static final int pub_pat_myStyle_RedBigText = 2097676381;

        public static final int pub_pat_myStyle_RedContentTitleText = 2097676382;

        public static final int pub_pat_myStyle_RedHugeText = 2097676383;

        public static final int pub_pat_myStyle_RedMostHugeText = 2097676384;

        public static final int pub_pat_myStyle_RedNormalText = 2097676385;

        public static final int pub_pat_myStyle_RedSmallText = 2097676386;

        public static final int pub_pat_myStyle_RedSuperHugeText = 2097676387;

        public static final int pub_pat_myStyle_RedTinyText = 2097676388;

        public static final int pub_pat_myStyle_WhiteBigText = 2097676389;

        public static final int pub_pat_myStyle_WhiteContentTitleText = 2097676390;

        public static final int pub_pat_myStyle_WhiteHugeText = 2097676391;

        public static final int pub_pat_myStyle_WhiteNormalText = 2097676392;

        public static final int pub_pat_myStyle_WhiteSmallText = 2097676393;

        public static final int pub_pat_myStyle_WhiteSuperHugeText = 2097676394;

        public static final int pub_pat_myStyle_WhiteSuperLargeHugeText = 2097676395;
    }

    public static final class styleable {
        public static final int[] pub_fresco_GenericDraweeView = {
                1996554240,
                1996554241,
                1996554242,
                1996554243,
                1996554244,
                1996554245,
                1996554246,
                1996554247,
                1996554248,
                1996554249,
                1996554250,
                1996554251,
                1996554252,
                1996554253,
                1996554254,
                1996554255,
                1996554256,
                1996554257,
                1996554258,
                1996554259,
                1996554260,
                1996554261,
                1996554262,
                1996554263,
                1996554264,
                1996554265
        };

        public static final int pub_fresco_GenericDraweeView_pub_fresco_actualImageScaleType = 11;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_actualImageUri = 25;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_backgroundImage = 12;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_fadeDuration = 0;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_failureImage = 6;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_failureImageScaleType = 7;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_overlayImage = 13;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_placeholderImage = 2;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_placeholderImageScaleType = 3;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_pressedStateOverlayImage = 14;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_progressBarAutoRotateInterval = 10;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_progressBarImage = 8;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_progressBarImageScaleType = 9;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_retryImage = 4;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_retryImageScaleType = 5;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_roundAsCircle = 15;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_roundBottomLeft = 20;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_roundBottomRight = 19;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_roundTopLeft = 17;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_roundTopRight = 18;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_roundWithOverlayColor = 21;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_roundedCornerRadius = 16;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_roundingBorderColor = 23;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_roundingBorderPadding = 24;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_roundingBorderWidth = 22;

        public static final int pub_fresco_GenericDraweeView_pub_fresco_viewAspectRatio = 1;

        public static final int[] pub_fw_LodingContainer = {
                1946222643,
                1946222644
        };

        public static final int pub_fw_LodingContainer_pub_fw_time_to_runfast = 0;

        public static final int pub_fw_LodingContainer_pub_fw_time_to_runveryfast = 1;

        public static final int[] pub_fw_PullToRefresh = {
                1946222592,
                1946222593,
                1946222594,
                1946222595,
                1946222596,
                1946222597,
                1946222598,
                1946222599,
                1946222600,
                1946222601,
                1946222602,
                1946222603,
                1946222604,
                1946222605,
                1946222606,
                1946222607,
                1946222608
        };

        public static final int pub_fw_PullToRefresh_pub_fw_prtHeaderStyle = 16;

        public static final int pub_fw_PullToRefresh_pub_fw_ptrAnimationStyle = 12;

        public static final int pub_fw_PullToRefresh_pub_fw_ptrDrawable = 6;

        public static final int pub_fw_PullToRefresh_pub_fw_ptrDrawableEnd = 8;

        public static final int pub_fw_PullToRefresh_pub_fw_ptrDrawableStart = 7;

        public static final int pub_fw_PullToRefresh_pub_fw_ptrHeaderBackground = 1;

        public static final int pub_fw_PullToRefresh_pub_fw_ptrHeaderSubTextColor = 3;

        public static final int pub_fw_PullToRefresh_pub_fw_ptrHeaderTextAppearance = 10;

        public static final int pub_fw_PullToRefresh_pub_fw_ptrHeaderTextColor = 2;

        public static final int pub_fw_PullToRefresh_pub_fw_ptrListViewExtrasEnabled = 14;

        public static final int pub_fw_PullToRefresh_pub_fw_ptrMode = 4;

        public static final int pub_fw_PullToRefresh_pub_fw_ptrOverScroll = 9;

        public static final int pub_fw_PullToRefresh_pub_fw_ptrRefreshableViewBackground = 0;

        public static final int pub_fw_PullToRefresh_pub_fw_ptrRotateDrawableWhilePulling = 15;

        public static final int pub_fw_PullToRefresh_pub_fw_ptrScrollingWhileRefreshingEnabled = 13;

        public static final int pub_fw_PullToRefresh_pub_fw_ptrShowIndicator = 5;

        public static final int pub_fw_PullToRefresh_pub_fw_ptrSubHeaderTextAppearance = 11;

        public static final int[] pub_fw_ScrollHelper = {
                1946222640,
                1946222641,
                1946222642
        };

        public static final int pub_fw_ScrollHelper_pub_fw_ScrollHelperBottomView = 1;

        public static final int pub_fw_ScrollHelper_pub_fw_ScrollHelperPtrlv = 2;

        public static final int pub_fw_ScrollHelper_pub_fw_ScrollHelperTopView = 0;

        public static final int[] pub_fw_SegmentedControl = {
                1946222609
        };

        public static final int pub_fw_SegmentedControl_pub_fw_segmentedNames = 0;

        public static final int[] pub_fw_SlidingMenu = {
                1946222610,
                1946222611,
                1946222612,
                1946222613,
                1946222614,
                1946222615,
                1946222616,
                1946222617,
                1946222618,
                1946222619,
                1946222620,
                1946222621,
                1946222622,
                1946222623
        };

        public static final int pub_fw_SlidingMenu_pub_fw_behindOffset = 3;

        public static final int pub_fw_SlidingMenu_pub_fw_behindScrollScale = 5;

        public static final int pub_fw_SlidingMenu_pub_fw_behindWidth = 4;

        public static final int pub_fw_SlidingMenu_pub_fw_fadeDegree = 11;

        public static final int pub_fw_SlidingMenu_pub_fw_fadeEnabled = 10;

        public static final int pub_fw_SlidingMenu_pub_fw_mode = 0;

        public static final int pub_fw_SlidingMenu_pub_fw_selectorDrawable = 13;

        public static final int pub_fw_SlidingMenu_pub_fw_selectorEnabled = 12;

        public static final int pub_fw_SlidingMenu_pub_fw_shadowDrawable = 8;

        public static final int pub_fw_SlidingMenu_pub_fw_shadowWidth = 9;

        public static final int pub_fw_SlidingMenu_pub_fw_touchModeAbove = 6;

        public static final int pub_fw_SlidingMenu_pub_fw_touchModeBehind = 7;

        public static final int pub_fw_SlidingMenu_pub_fw_viewAbove = 1;

        public static final int pub_fw_SlidingMenu_pub_fw_viewBehind = 2;

        public static final int[] pub_fw_SlidingUpPanelLayout = {
                1946222624,
                1946222625,
                1946222626,
                1946222627,
                1946222628,
                1946222629
        };

        public static final int pub_fw_SlidingUpPanelLayout_pub_fw_actionView = 5;

        public static final int pub_fw_SlidingUpPanelLayout_pub_fw_collapsedHeight = 0;

        public static final int pub_fw_SlidingUpPanelLayout_pub_fw_dragView = 4;

        public static final int pub_fw_SlidingUpPanelLayout_pub_fw_fadeColor = 2;

        public static final int pub_fw_SlidingUpPanelLayout_pub_fw_flingVelocity = 3;

        public static final int pub_fw_SlidingUpPanelLayout_pub_fw_shadowHeight = 1;

        public static final int[] pub_fw_WeightedLinearLayout = {
                1946222630,
                1946222631
        };

        public static final int pub_fw_WeightedLinearLayout_pub_fw_majorWeight = 0;

        public static final int pub_fw_WeightedLinearLayout_pub_fw_minorWeight = 1;

        public static final int[] pub_fw_tabCornerHost = {
                0x1010095,
                1946222632,
                1946222633,
                1946222634,
                1946222635,
                1946222636,
                1946222637,
                1946222638,
                1946222639
        };

        public static final int pub_fw_tabCornerHost_android_textSize = 0;

        public static final int pub_fw_tabCornerHost_pub_fw_centerNormalBackground = 7;

        public static final int pub_fw_tabCornerHost_pub_fw_centerSelectedBackground = 4;

        public static final int pub_fw_tabCornerHost_pub_fw_leftNormalBackground = 6;

        public static final int pub_fw_tabCornerHost_pub_fw_leftSelectedBackground = 3;

        public static final int pub_fw_tabCornerHost_pub_fw_normalTextColor = 2;

        public static final int pub_fw_tabCornerHost_pub_fw_rightNormalBackground = 8;

        public static final int pub_fw_tabCornerHost_pub_fw_rightSelectedBackground = 5;

        public static final int pub_fw_tabCornerHost_pub_fw_selectedTextColor = 1;

        public static final int[] pub_pat_AutoScaleTextView = {
                2097217537,
                2097217538
        };

        public static final int pub_pat_AutoScaleTextView_pub_pat_maxTextSize = 1;

        public static final int pub_pat_AutoScaleTextView_pub_pat_minTextSize = 0;

        public static final int[] pub_pat_DashedLine = {
                0x10100c4,
                0x10101a5
        };

        public static final int pub_pat_DashedLine_android_color = 1;

        public static final int pub_pat_DashedLine_android_orientation = 0;

        public static final int[] pub_pat_InputView = {
                0x1010166,
                0x1010220,
                2097217539,
                2097217540,
                2097217541,
                2097217542,
                2097217543,
                2097217544,
                2097217545,
                2097217546
        };

        public static final int pub_pat_InputView_android_digits = 0;

        public static final int pub_pat_InputView_android_inputType = 1;

        public static final int pub_pat_InputView_pub_pat_heightEqual = 4;

        public static final int pub_pat_InputView_pub_pat_inputGravity = 8;

        public static final int pub_pat_InputView_pub_pat_inputLabel = 2;

        public static final int pub_pat_InputView_pub_pat_isPwd = 9;

        public static final int pub_pat_InputView_pub_pat_rightSpaceNum = 7;

        public static final int pub_pat_InputView_pub_pat_textHinit = 3;

        public static final int pub_pat_InputView_pub_pat_textMaxLength = 6;

        public static final int pub_pat_InputView_pub_pat_widthEqual = 5;

        public static final int[] pub_pat_ItemLayout = {
                0x1010095,
                0x1010098,
                0x101014f,
                0x101015d,
                2097217547,
                2097217548,
                2097217549,
                2097217550,
                2097217551,
                2097217552,
                2097217553
        };

        public static final int pub_pat_ItemLayout_android_singleLine = 3;

        public static final int pub_pat_ItemLayout_android_text = 2;

        public static final int pub_pat_ItemLayout_android_textColor = 1;

        public static final int pub_pat_ItemLayout_android_textSize = 0;

        public static final int pub_pat_ItemLayout_pub_pat_arrow = 7;

        public static final int pub_pat_ItemLayout_pub_pat_arrowWeight = 8;

        public static final int pub_pat_ItemLayout_pub_pat_icon = 5;

        public static final int pub_pat_ItemLayout_pub_pat_iconMargin = 6;

        public static final int pub_pat_ItemLayout_pub_pat_rightText = 9;

        public static final int pub_pat_ItemLayout_pub_pat_rightTextHint = 10;

        public static final int pub_pat_ItemLayout_pub_pat_titleWeight = 4;

        public static final int[] pub_pat_LeftCheckedItemView = {
                2097217554
        };

        public static final int pub_pat_LeftCheckedItemView_pub_pat_choose_single = 0;

        public static final int[] pub_pat_OnOffButton = {
                0x1010106
        };

        public static final int pub_pat_OnOffButton_android_checked = 0;

        public static final int[] pub_pat_RoundCornerImageView = {
                2097217555
        };

        public static final int pub_pat_RoundCornerImageView_pub_pat_cornerRadius = 0;

        public static final int[] pub_pat_RoundProgressBar = {
                2097217556,
                2097217557,
                2097217558,
                2097217559,
                2097217560,
                2097217561,
                2097217562,
                2097217563,
                2097217564,
                2097217565,
                2097217566
        };

        public static final int pub_pat_RoundProgressBar_pub_pat_current_progress = 6;

        public static final int pub_pat_RoundProgressBar_pub_pat_max = 5;

        public static final int pub_pat_RoundProgressBar_pub_pat_roundColor = 0;

        public static final int pub_pat_RoundProgressBar_pub_pat_roundProgressColor = 1;

        public static final int pub_pat_RoundProgressBar_pub_pat_roundWidth = 2;

        public static final int pub_pat_RoundProgressBar_pub_pat_showStyle = 10;

        public static final int pub_pat_RoundProgressBar_pub_pat_startAngle = 7;

        public static final int pub_pat_RoundProgressBar_pub_pat_style = 9;

        public static final int pub_pat_RoundProgressBar_pub_pat_textColor = 3;

        public static final int pub_pat_RoundProgressBar_pub_pat_textIsDisplayable = 8;

        public static final int pub_pat_RoundProgressBar_pub_pat_textSize = 4;

        public static final int[] pub_pat_SFImageView = {
                2097217567,
                2097217568,
                2097217569,
                2097217570
        };

        public static final int pub_pat_SFImageView_pub_pat_disabledColor = 3;

        public static final int pub_pat_SFImageView_pub_pat_haloRadius = 0;

        public static final int pub_pat_SFImageView_pub_pat_normalColor = 1;

        public static final int pub_pat_SFImageView_pub_pat_pressedColor = 2;

        public static final int[] pub_pat_TabIndicator = {
                2097217571
        };

        public static final int pub_pat_TabIndicator_pub_pat_tabIndicatorStyle = 0;
    }
}
