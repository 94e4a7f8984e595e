package com.wu.main;

public final class R {

	public static final class styleable {
		public static final int[] AmountEditText = { 2130771968, 2130771969, 2130771970 };
		public static final int AmountEditText_decimalDigits = 0;
		public static final int AmountEditText_isCanEdit = 1;
		public static final int AmountEditText_isSetHintFocusChange = 2;

		public static final int[] BannerView = { 2130771971, 2130771972, 2130771973, 2130771974, 2130771975,
				2130771976, 2130771977, 2130771978, 2130771979, 2130771980 };
		public static final int BannerView_dotEnable = 0;
		public static final int BannerView_dotFillColor = 2;
		public static final int BannerView_dotGap = 9;
		public static final int BannerView_dotGravity = 1;
		public static final int BannerView_dotMarginBottom = 7;
		public static final int BannerView_dotMarginLeftRight = 8;
		public static final int BannerView_dotPageColor = 3;
		public static final int BannerView_dotRadius = 4;
		public static final int BannerView_dotStrokeColor = 5;
		public static final int BannerView_dotStrokeWidth = 6;

		public static final int[] BaseProgressBar = { 2130771981, 2130771982 };
		public static final int BaseProgressBar_ProgressBarMax = 0x00000000;
		public static final int BaseProgressBar_ProgressBarProgress = 0x00000001;
		public static final int[] BaseSeekBar = { 2130771983, 2130771984, 2130771985, 2130771986, 2130771987 };
		public static final int BaseSeekBar_LeftText = 0;
		public static final int BaseSeekBar_ProgressPadding = 4;
		public static final int BaseSeekBar_ProgressTextColor = 3;
		public static final int BaseSeekBar_ProgressTextSize = 2;
		public static final int BaseSeekBar_RightText = 1;

		public static final int[] BaseTextView = { 2130771988 };
		public static final int BaseTextView_linkColor = 0;

		public static final int[] ButtonWithIcon = { 2130771989 };
		public static final int ButtonWithIcon_button_solid_color = 0;

		public static final int[] Button_ls3 = { 2130771990, 2130771991, 2130771992 };
		public static final int Button_ls3_ls3_backgroudColor = 0;
		public static final int Button_ls3_ls3_leftText = 1;
		public static final int Button_ls3_ls3_rightText = 2;

		public static final int[] CircleButton = { 2130771993, 2130771994, 2130771995, 2130771996 };
		public static final int CircleButton_buttonIcon = 2;
		public static final int CircleButton_buttonIconSize = 3;
		public static final int CircleButton_buttonText = 1;
		public static final int CircleButton_buttonTextColor = 0;

		public static final int[] DashedView = { 2130771997, 2130771998, 2130771999, 2130772000, 2130772001 };
		public static final int DashedView_dashOrientation = 4;
		public static final int DashedView_dashWidth = 0;
		public static final int DashedView_lineColor = 3;
		public static final int DashedView_lineHeight = 1;
		public static final int DashedView_lineWidth = 2;

		public static final int[] DoubleButtonView = { 2130772002, 2130772003, 2130772004, 2130772005 };
		public static final int DoubleButtonView_hasRadius = 1;
		public static final int DoubleButtonView_left_text = 2;
		public static final int DoubleButtonView_right_text = 3;
		public static final int DoubleButtonView_solid_color = 0;

		public static final int[] FixRatioFrameLayout = { 2130772006 };
		public static final int FixRatioFrameLayout_fixRatio = 0;

		public static final int[] FixRatioImageView = { 2130772007 };
		public static final int FixRatioImageView_ratio = 0;

		public static final int[] FollowButton = { 2130772008, 2130772009, 2130772010 };
		public static final int FollowButton_followSolidColor = 0;
		public static final int FollowButton_followStrokeColor = 1;
		public static final int FollowButton_followTextColor = 2;

		public static final int[] GradientCircleView = { 2130772011 };
		public static final int GradientCircleView_gcv_width = 0;

		public static final int[] HorizontalSeekBar = { 2130772012, 2130772013 };
		public static final int HorizontalSeekBar_SeekBarSecondProgress = 0;
		public static final int HorizontalSeekBar_SeekBarVoiceStart = 1;

		public static final int[] ListTitleView = { 2130772014, 2130772015, 2130772016, 2130772017 };
		public static final int ListTitleView_DividerType = 3;
		public static final int ListTitleView_ListRightDrawable = 2;
		public static final int ListTitleView_ListRightText = 1;
		public static final int ListTitleView_ListTitleText = 0;

		public static final int[] NickView = { 2130772018, 2130772019 };
		public static final int NickView_nickColor = 1;
		public static final int NickView_nickType = 0;

		public static final int[] NicknameTextView = { 2130772020, 2130772021, 2130772022 };
		public static final int NicknameTextView_nicknameColor = 0;
		public static final int NicknameTextView_nicknameSize = 1;
		public static final int NicknameTextView_nicknameStyle = 2;

		public static final int[] PageTabView = { 2130772023, 2130772024, 2130772025, 2130772026, 2130772027,
				2130772028, 2130772029, 2130772030, 2130772031, 2130772032,
				2130772033 };
		public static final int PageTabView_BackgroundColor = 0x00000002;
		public static final int PageTabView_DividerHeight = 0x00000000;
		public static final int PageTabView_DividerSelectedColor = 0x00000006;
		public static final int PageTabView_FontNormalColor = 0x00000004;
		public static final int PageTabView_FontSelectedColor = 0x00000005;
		public static final int PageTabView_FontSize = 8;
		public static final int PageTabView_RemindPointColor = 9;
		public static final int PageTabView_RemindPointRadius = 10;
		public static final int PageTabView_SpaceLineColor = 7;
		public static final int PageTabView_SpaceLineHeight = 1;
		public static final int PageTabView_TabHeight = 3;

		public static final int[] PracticeProgressButton = { 2130772034, 2130772035, 2130772036 };
		public static final int PracticeProgressButton_ppb_color = 1;
		public static final int PracticeProgressButton_ppb_iconSize = 2;
		public static final int PracticeProgressButton_ppb_width = 0;

		public static final int[] PullToRefresh = { 2130772037, 2130772038, 2130772039,
				2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045,
				2130772046, 2130772047, 2130772048, 2130772049,
				2130772050, 2130772051, 2130772052,
				2130772053, 2130772054, 2130772055 };
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableBottom = 18;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;

		public static final int[] RatingView = { 2130772056, 2130772057, 2130772058, 2130772059,
				2130772060, 2130772061, 2130772062, 2130772063, 2130772064 };
		public static final int RatingView_rv_checkedDrawable = 1;
		public static final int RatingView_rv_checkedStarsNum = 4;
		public static final int RatingView_rv_isIndicator = 2;
		public static final int RatingView_rv_numStars = 3;
		public static final int RatingView_rv_starHeight = 7;
		public static final int RatingView_rv_starWidth = 8;
		public static final int RatingView_rv_touchHeight = 5;
		public static final int RatingView_rv_touchWidth = 6;
		public static final int RatingView_rv_unCheckDrawable = 0;

		public static final int[] RecyclerView = { android.R.attr.orientation, 2130772065, 2130772066, 2130772067, 2130772068 };
		public static final int RecyclerView_android_orientation = 0x00000000;
		public static final int RecyclerView_layoutManager = 1;
		public static final int RecyclerView_reverseLayout = 3;
		public static final int RecyclerView_spanCount = 2;
		public static final int RecyclerView_stackFromEnd = 4;

		public static final int[] RemindLampView = { 2130772069 };
		public static final int RemindLampView_textBackgroundSize = 0;

		public static final int[] SelectorButton = { 2130772070, 2130772071, 2130772072, 2130772073, 2130772074,
				2130772075, 2130772076 };
		public static final int SelectorButton_button_text = 2;
		public static final int SelectorButton_button_text_color = 3;
		public static final int SelectorButton_button_text_size = 4;
		public static final int SelectorButton_checked = 1;
		public static final int SelectorButton_drawable_orientation = 5;
		public static final int SelectorButton_drawable_padding = 6;
		public static final int SelectorButton_selectorMode = 0;

		public static final int[] SelectorGroup = { 2130772077 };
		public static final int SelectorGroup_selectorGroupMode = 0;

		public static final int[] ShapeButton = { 2130772078, 2130772079, 2130772080, 2130772081 };
		public static final int ShapeButton_sbStyleType = 0;
		public static final int ShapeButton_sbText = 2;
		public static final int ShapeButton_sbTextColor = 1;
		public static final int ShapeButton_sbTextSize = 3;

		public static final int[] SlideBarView = { 2130772082, 2130772083 };
		public static final int SlideBarView_slideBarSize = 0;
		public static final int SlideBarView_sweepAngle = 1;

		public static final int[] SpectrogramView = { 2130772084 };
		public static final int SpectrogramView_view_type = 0;

		public static final int[] TabView = { 2130772085, 2130772086, 2130772087, 2130772088, 2130772089,
				2130772090, 2130772091, 2130772092 };
		public static final int TabView_dark_checked_bg = 6;
		public static final int TabView_dark_unchecked_bg = 7;
		public static final int TabView_default_checked = 2;
		public static final int TabView_index_drawable = 5;
		public static final int TabView_index_line_bg_color = 4;
		public static final int TabView_index_line_bg_height = 3;
		public static final int TabView_tab_count = 1;
		public static final int TabView_tab_view_type = 0;

		public static final int[] TitleView = { 2130772093, 2130772094, 2130772095, 2130772096, 2130772097,
				2130772098, 2130772099, 2130772100, 2130772101, 2130772102, 2130772103,
				2130772104, 2130772105 };
		public static final int TitleView_bg_drawable = 1;
		public static final int TitleView_bg_type = 0;
		public static final int TitleView_left_icon_type = 3;
		public static final int TitleView_middle_text_color = 5;
		public static final int TitleView_middle_text_size = 6;
		public static final int TitleView_right_icon = 10;
		public static final int TitleView_right_icon_type = 2;
		public static final int TitleView_right_text_color = 7;
		public static final int TitleView_right_text_color_state_list = 12;
		public static final int TitleView_right_text_size = 8;
		public static final int TitleView_title_left_icon = 11;
		public static final int TitleView_title_right_text = 9;
		public static final int TitleView_titleText = 4;

		public static final int[] TuneButtonGroup = { 2130772106 };
		public static final int TuneButtonGroup_tuneButtonLinedStyle = 0;

		public static final int[] editTextWithClean = { 2130772103, 2130772107, 2130772108, 2130772109, 2130772110,
				2130772111, 2130772112, 2130772113, 2130772114, 2130772115, 2130772116,
				2130772117 };
		public static final int editTextWithClean_btn_type = 11;
		public static final int editTextWithClean_clean_icon = 1;
		public static final int editTextWithClean_edit_font_color = 3;
		public static final int editTextWithClean_edit_font_size = 2;
		public static final int editTextWithClean_edit_hint_color = 5;
		public static final int editTextWithClean_edit_max_length = 6;
		public static final int editTextWithClean_edit_text_hint = 4;
		public static final int editTextWithClean_has_line = 9;
		public static final int editTextWithClean_line_bg = 10;
		public static final int editTextWithClean_right_icon = 0;
		public static final int editTextWithClean_right_tv_color = 8;
		public static final int editTextWithClean_right_tv_size = 7;

		public static final int[] pickerview = { 2130772118, 2130772119, 2130772120,
				2130772121, 2130772122, 2130772123 };
		public static final int pickerview_pickerview_dividerColor = 4;
		public static final int pickerview_pickerview_gravity = 0;
		public static final int pickerview_pickerview_lineSpacingMultiplier = 5;
		public static final int pickerview_pickerview_textColorCenter = 3;
		public static final int pickerview_pickerview_textColorOut = 2;
		public static final int pickerview_pickerview_textSize = 1;

		public static final int[] practiceProgress = { 2130772124, 2130772125, 2130772126 };
		public static final int practiceProgress_group_color = 2;
		public static final int practiceProgress_progress_bg = 0;
		public static final int practiceProgress_progress_color = 1;

		public static final int[] roundProgress = { 2130772125, 2130772127, 2130772128, 2130772129,
				2130772130, 2130772131, 2130772132, 2130772133, 2130772134, 2130772135, 2130772136,
				2130772137, 2130772138, 2130772139, 2130772140, 2130772141 };
		public static final int roundProgress_border_color = 10;
		public static final int roundProgress_border_size = 9;
		public static final int roundProgress_download_icon = 12;
		public static final int roundProgress_font_color = 6;
		public static final int roundProgress_font_size = 5;
		public static final int roundProgress_hint_color = 8;
		public static final int roundProgress_hint_font_size = 7;
		public static final int roundProgress_max_progress = 15;
		public static final int roundProgress_progress_brush_type = 3;
		public static final int roundProgress_progress_color = 0;
		public static final int roundProgress_progress_color_type = 2;
		public static final int roundProgress_progress_superposition = 4;
		public static final int roundProgress_progress_type = 1;
		public static final int roundProgress_progress_with = 11;
		public static final int roundProgress_wait_border_color = 14;
		public static final int roundProgress_wait_icon = 13;

		public static final int[] seekBar = { 2130772005, 2130772142, 2130772143, 2130772144, 2130772145,
				2130772146, 2130772147, 2130772148 };
		public static final int seekBar_background = 7;
		public static final int seekBar_edit_hint = 2;
		public static final int seekBar_has_right_tv = 4;
		public static final int seekBar_left_icon = 1;
		public static final int seekBar_right_size = 5;
		public static final int seekBar_right_text = 0;
		public static final int seekBar_seek_flag = 3;
		public static final int seekBar_seek_right_text_color = 6;

		public static final int[] seekView = { 2130772149, 2130772150, 2130772151, 2130772152, 2130772153,
				2130772154, 2130772155 };
		public static final int seekView_seek_font_color = 5;
		public static final int seekView_seek_font_size = 4;
		public static final int seekView_seek_hint = 1;
		public static final int seekView_seek_hint_color = 3;
		public static final int seekView_seek_hint_size = 2;
		public static final int seekView_seek_view_type = 0;
		public static final int seekView_select_icon = 6;
	}

	public static final class xml {

		public static final int city = 0x7f060000;

		public static final int gamut = 0x7f060001;
	}

	public static final class style {

		public static final int AppTheme = 0x7f0f0000;

		public static final int EmptyViewText = 0x7f0f0001;

		public static final int MediaStyle = 0x7f0f0002;

		public static final int PlayActivity = 0x7f0f0003;

		public static final int TranslucentDialog = 0x7f0f0004;

		public static final int about_text_style = 0x7f0f0005;

		public static final int base_activity_style = 0x7f0f0006;

		public static final int blank_prompt = 0x7f0f0007;

		public static final int button_ls1 = 0x7f0f0008;

		public static final int button_ls3 = 0x7f0f0009;

		public static final int button_sc = 0x7f0f000a;

		public static final int button_sh = 0x7f0f000b;

		public static final int button_shadow = 0x7f0f000c;

		public static final int button_ss = 0x7f0f000d;

		public static final int button_style = 0x7f0f000e;

		public static final int course_intonation_grade = 0x7f0f000f;

		public static final int course_intonation_grade_count = 0x7f0f0010;

		public static final int custom_dialog2 = 0x7f0f0011;

		public static final int dialogListWindowAnim = 0x7f0f0012;

		public static final int dialogWindowAnim = 0x7f0f0013;

		public static final int dialog_style = 0x7f0f0014;

		public static final int dialog_transparent = 0x7f0f0015;

		public static final int download_progress = 0x7f0f0016;

		public static final int guide_panel_dialog = 0x7f0f0017;

		public static final int launcher = 0x7f0f0018;

		public static final int line_black_min = 0x7f0f0019;

		public static final int line_black_normal = 0x7f0f001a;

		public static final int line_black_small = 0x7f0f001b;

		public static final int line_white_min = 0x7f0f001c;

		public static final int list_title_no_bg = 0x7f0f001d;

		public static final int mainMenuIcon = 0x7f0f001e;

		public static final int mainMenuText = 0x7f0f001f;

		public static final int pay_activity = 0x7f0f0020;

		public static final int pickerview_dialogAnim = 0x7f0f0021;

		public static final int promptWindowAnim = 0x7f0f0022;

		public static final int setting_text_style = 0x7f0f0023;

		public static final int share_transparent = 0x7f0f0024;

		public static final int switch_style = 0x7f0f0025;

		public static final int touch_style = 0x7f0f0026;

		public static final int upsdkDlDialog = 0x7f0f0027;
	}

	public static final class string {

		public static final int QA = 0x7f080036;

		public static final int about_user_agreement = 0x7f080037;

		public static final int account_manager = 0x7f080038;

		public static final int account_not_verify = 0x7f080039;

		public static final int account_not_verify_intro = 0x7f08003a;

		public static final int add_audio_work = 0x7f08003b;

		public static final int add_audio_work_main_title_num = 0x7f08003c;

		public static final int add_audio_work_subtitle = 0x7f08003d;

		public static final int add_audio_work_subtitle_hint = 0x7f08003e;

		public static final int add_audio_work_tip = 0x7f08003f;

		public static final int add_audio_work_title = 0x7f080040;

		public static final int add_audio_work_title_hint = 0x7f080041;

		public static final int add_audio_work_title_num = 0x7f080042;

		public static final int add_audio_work_title_tip = 0x7f080043;

		public static final int add_calendar = 0x7f080044;

		public static final int add_course = 0x7f080045;

		public static final int add_course_guide = 0x7f080046;

		public static final int add_course_info = 0x7f080047;

		public static final int add_practice_count = 0x7f080048;

		public static final int add_practice_hint = 0x7f080049;

		public static final int album = 0x7f08004a;

		public static final int album_blank_hint = 0x7f08004b;

		public static final int all = 0x7f08004c;

		public static final int allSelect = 0x7f08004d;

		public static final int apk_update_dow_failed = 0x7f08004e;

		public static final int apk_update_downing = 0x7f08004f;

		public static final int apk_update_hint = 0x7f080050;

		public static final int apk_update_update = 0x7f080051;

		public static final int apk_update_update_soon = 0x7f080052;

		public static final int app_name = 0x7f080053;

		public static final int app_push_permission = 0x7f080054;

		public static final int app_push_permission_des = 0x7f080055;

		public static final int app_solgan = 0x7f080056;

		public static final int are_you_sure_play_video = 0x7f080057;

		public static final int ask_create_again_title = 0x7f080058;

		public static final int ask_create_price = 0x7f080059;

		public static final int ask_create_title = 0x7f08005a;

		public static final int ask_rule_comment = 0x7f08005b;

		public static final int ask_rule_guidance = 0x7f08005c;

		public static final int audio = 0x7f08005d;

		public static final int audio_record_no_permission = 0x7f08005e;

		public static final int back = 0x7f08005f;

		public static final int bindOtherAccount = 0x7f080060;

		public static final int bindPhoneAndEmail = 0x7f080061;

		public static final int breath = 0x7f080062;

		public static final int breath_joined = 0x7f080063;

		public static final int breath_percentage = 0x7f080064;

		public static final int breath_second_eng = 0x7f080065;

		public static final int build_course = 0x7f080066;

		public static final int calendar = 0x7f080067;

		public static final int calendar_date_title = 0x7f080068;

		public static final int calendar_hour = 0x7f080069;

		public static final int calendar_save_fail_has = 0x7f08006a;

		public static final int calendar_save_fail_teaching = 0x7f08006b;

		public static final int calendar_save_fail_time = 0x7f08006c;

		public static final int camera = 0x7f08006d;

		public static final int can_login_other_app = 0x7f08006e;

		public static final int cancel = 0x7f08006f;

		public static final int cancelAllSelect = 0x7f080070;

		public static final int certificate_hint = 0x7f080071;

		public static final int chang_phone_number = 0x7f080072;

		public static final int change_group = 0x7f080073;

		public static final int check_all = 0x7f080074;

		public static final int check_demo = 0x7f080075;

		public static final int check_detection_type = 0x7f080076;

		public static final int check_hint_string = 0x7f080077;

		public static final int check_trends = 0x7f080078;

		public static final int check_update = 0x7f080079;

		public static final int china = 0x7f08007a;

		public static final int choose_sex = 0x7f08007b;

		public static final int circle = 0x7f08007c;

		public static final int circle_all_comment = 0x7f08007d;

		public static final int circle_comment_complete = 0x7f08007e;

		public static final int circle_comment_count_overstep_max_value = 0x7f08007f;

		public static final int circle_comment_failed = 0x7f080080;

		public static final int circle_comment_success = 0x7f080081;

		public static final int circle_comment_trends_hint = 0x7f080082;

		public static final int circle_create_feed_empty_feed_tip = 0x7f080083;

		public static final int circle_create_feed_post_feed_fail = 0x7f080084;

		public static final int circle_create_feed_post_feed_success = 0x7f080085;

		public static final int circle_delete_comment_hint = 0x7f080086;

		public static final int circle_feed_deleted_or_shield = 0x7f080087;

		public static final int circle_feed_details_title = 0x7f080088;

		public static final int circle_follow_no_trends = 0x7f080089;

		public static final int circle_message_count_flag = 0x7f08008a;

		public static final int circle_message_count_more_flag = 0x7f08008b;

		public static final int circle_no_feed = 0x7f08008c;

		public static final int circle_no_trends = 0x7f08008d;

		public static final int circle_official_herd = 0x7f08008e;

		public static final int circle_praise_hint = 0x7f08008f;

		public static final int circle_reply = 0x7f080090;
	}
}
