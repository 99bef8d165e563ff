package com.gardelin.datasource;

public final class R {
  private R() {
  }

  public static final class attr {
    public static final int alpha = 2130903089;

    public static final int font = 2130903568;

    public static final int fontProviderAuthority = 2130903570;

    public static final int fontProviderCerts = 2130903571;

    public static final int fontProviderFallbackQuery = 2130903572;

    public static final int fontProviderFetchStrategy = 2130903573;

    public static final int fontProviderFetchTimeout = 2130903574;

    public static final int fontProviderPackage = 2130903575;

    public static final int fontProviderQuery = 2130903576;

    public static final int fontProviderSystemFontFamily = 2130903577;

    public static final int fontStyle = 2130903578;

    public static final int fontVariationSettings = 2130903579;

    public static final int fontWeight = 2130903580;

    public static final int lStar = 2130903686;

    public static final int nestedScrollViewStyle = 2130903951;

    public static final int queryPatterns = 2130904024;

    public static final int shortcutMatchRequired = 2130904076;

    public static final int ttcIndex = 2130904405;

    private attr() {
    }
  }

  public static final class color {
    public static final int androidx_core_ripple_material_light = 2131034139;

    public static final int androidx_core_secondary_text_default_material_light = 2131034140;

    public static final int call_notification_answer_color = 2131034155;

    public static final int call_notification_decline_color = 2131034156;

    public static final int notification_action_color_filter = 2131034877;

    public static final int notification_icon_bg_color = 2131034878;

    private color() {
    }
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 2131099734;

    public static final int compat_button_inset_vertical_material = 2131099735;

    public static final int compat_button_padding_horizontal_material = 2131099736;

    public static final int compat_button_padding_vertical_material = 2131099737;

    public static final int compat_control_corner_material = 2131099738;

    public static final int compat_notification_large_icon_max_height = 2131099739;

    public static final int compat_notification_large_icon_max_width = 2131099740;

    public static final int notification_action_icon_size = 2131100429;

    public static final int notification_action_text_size = 2131100430;

    public static final int notification_big_circle_margin = 2131100431;

    public static final int notification_content_margin_start = 2131100432;

    public static final int notification_large_icon_height = 2131100433;

    public static final int notification_large_icon_width = 2131100434;

    public static final int notification_main_column_padding_top = 2131100435;

    public static final int notification_media_narrow_margin = 2131100436;

    public static final int notification_right_icon_size = 2131100437;

    public static final int notification_right_side_padding_top = 2131100438;

    public static final int notification_small_icon_background_padding = 2131100439;

    public static final int notification_small_icon_size_as_large = 2131100440;

    public static final int notification_subtext_size = 2131100441;

    public static final int notification_top_pad = 2131100442;

    public static final int notification_top_pad_large_text = 2131100443;

    private dimen() {
    }
  }

  public static final class drawable {
    public static final int ic_call_answer = 2131165334;

    public static final int ic_call_answer_low = 2131165335;

    public static final int ic_call_answer_video = 2131165336;

    public static final int ic_call_answer_video_low = 2131165337;

    public static final int ic_call_decline = 2131165338;

    public static final int ic_call_decline_low = 2131165339;

    public static final int notification_action_background = 2131165427;

    public static final int notification_bg = 2131165428;

    public static final int notification_bg_low = 2131165429;

    public static final int notification_bg_low_normal = 2131165430;

    public static final int notification_bg_low_pressed = 2131165431;

    public static final int notification_bg_normal = 2131165432;

    public static final int notification_bg_normal_pressed = 2131165433;

    public static final int notification_icon_background = 2131165434;

    public static final int notification_oversize_large_icon_bg = 2131165435;

    public static final int notification_template_icon_bg = 2131165436;

    public static final int notification_template_icon_low_bg = 2131165437;

    public static final int notification_tile_bg = 2131165438;

    public static final int notify_panel_notification_icon_bg = 2131165439;

    private drawable() {
    }
  }

  public static final class id {
    public static final int accessibility_action_clickable_span = 2131230744;

    public static final int accessibility_custom_action_0 = 2131230745;

    public static final int accessibility_custom_action_1 = 2131230746;

    public static final int accessibility_custom_action_10 = 2131230747;

    public static final int accessibility_custom_action_11 = 2131230748;

    public static final int accessibility_custom_action_12 = 2131230749;

    public static final int accessibility_custom_action_13 = 2131230750;

    public static final int accessibility_custom_action_14 = 2131230751;

    public static final int accessibility_custom_action_15 = 2131230752;

    public static final int accessibility_custom_action_16 = 2131230753;

    public static final int accessibility_custom_action_17 = 2131230754;

    public static final int accessibility_custom_action_18 = 2131230755;

    public static final int accessibility_custom_action_19 = 2131230756;

    public static final int accessibility_custom_action_2 = 2131230757;

    public static final int accessibility_custom_action_20 = 2131230758;

    public static final int accessibility_custom_action_21 = 2131230759;

    public static final int accessibility_custom_action_22 = 2131230760;

    public static final int accessibility_custom_action_23 = 2131230761;

    public static final int accessibility_custom_action_24 = 2131230762;

    public static final int accessibility_custom_action_25 = 2131230763;

    public static final int accessibility_custom_action_26 = 2131230764;

    public static final int accessibility_custom_action_27 = 2131230765;

    public static final int accessibility_custom_action_28 = 2131230766;

    public static final int accessibility_custom_action_29 = 2131230767;

    public static final int accessibility_custom_action_3 = 2131230768;

    public static final int accessibility_custom_action_30 = 2131230769;

    public static final int accessibility_custom_action_31 = 2131230770;

    public static final int accessibility_custom_action_4 = 2131230771;

    public static final int accessibility_custom_action_5 = 2131230772;

    public static final int accessibility_custom_action_6 = 2131230773;

    public static final int accessibility_custom_action_7 = 2131230774;

    public static final int accessibility_custom_action_8 = 2131230775;

    public static final int accessibility_custom_action_9 = 2131230776;

    public static final int action_container = 2131230788;

    public static final int action_divider = 2131230790;

    public static final int action_image = 2131230791;

    public static final int action_text = 2131230797;

    public static final int actions = 2131230798;

    public static final int async = 2131230823;

    public static final int blocking = 2131230836;

    public static final int chronometer = 2131230879;

    public static final int dialog_button = 2131230938;

    public static final int edit_text_id = 2131230963;

    public static final int forever = 2131230996;

    public static final int hide_ime_id = 2131231016;

    public static final int icon = 2131231023;

    public static final int icon_group = 2131231024;

    public static final int info = 2131231046;

    public static final int italic = 2131231050;

    public static final int line1 = 2131231076;

    public static final int line3 = 2131231077;

    public static final int normal = 2131231184;

    public static final int notification_background = 2131231190;

    public static final int notification_main_column = 2131231191;

    public static final int notification_main_column_container = 2131231192;

    public static final int right_icon = 2131231278;

    public static final int right_side = 2131231279;

    public static final int tag_accessibility_actions = 2131231385;

    public static final int tag_accessibility_clickable_spans = 2131231386;

    public static final int tag_accessibility_heading = 2131231387;

    public static final int tag_accessibility_pane_title = 2131231388;

    public static final int tag_on_apply_window_listener = 2131231390;

    public static final int tag_on_receive_content_listener = 2131231391;

    public static final int tag_on_receive_content_mime_types = 2131231392;

    public static final int tag_screen_reader_focusable = 2131231393;

    public static final int tag_state_description = 2131231394;

    public static final int tag_transition_group = 2131231396;

    public static final int tag_unhandled_key_event_manager = 2131231397;

    public static final int tag_unhandled_key_listeners = 2131231398;

    public static final int tag_window_insets_animation_callback = 2131231399;

    public static final int text = 2131231400;

    public static final int text2 = 2131231401;

    public static final int time = 2131231421;

    public static final int title = 2131231422;

    public static final int view_tree_lifecycle_owner = 2131231502;

    private id() {
    }
  }

  public static final class integer {
    public static final int status_bar_notification_info_maxnum = 2131296325;

    private integer() {
    }
  }

  public static final class layout {
    public static final int custom_dialog = 2131427380;

    public static final int ime_base_split_test_activity = 2131427416;

    public static final int ime_secondary_split_test_activity = 2131427417;

    public static final int notification_action = 2131427489;

    public static final int notification_action_tombstone = 2131427490;

    public static final int notification_template_custom_big = 2131427497;

    public static final int notification_template_icon_group = 2131427498;

    public static final int notification_template_part_chronometer = 2131427502;

    public static final int notification_template_part_time = 2131427503;

    private layout() {
    }
  }

  public static final class string {
    public static final int call_notification_answer_action = 2131820580;

    public static final int call_notification_answer_video_action = 2131820581;

    public static final int call_notification_decline_action = 2131820582;

    public static final int call_notification_hang_up_action = 2131820583;

    public static final int call_notification_incoming_text = 2131820584;

    public static final int call_notification_ongoing_text = 2131820585;

    public static final int call_notification_screening_text = 2131820586;

    public static final int status_bar_notification_info_overflow = 2131820814;

    private string() {
    }
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 2131886549;

    public static final int TextAppearance_Compat_Notification_Info = 2131886550;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131886552;

    public static final int TextAppearance_Compat_Notification_Time = 2131886555;

    public static final int TextAppearance_Compat_Notification_Title = 2131886557;

    public static final int Widget_Compat_NotificationActionContainer = 2131886925;

    public static final int Widget_Compat_NotificationActionText = 2131886926;

    private style() {
    }
  }

  public static final class styleable {
    public static final int Capability_queryPatterns = 0;

    public static final int Capability_shortcutMatchRequired = 1;

    public static final int ColorStateListItem_alpha = 3;

    public static final int ColorStateListItem_android_alpha = 1;

    public static final int ColorStateListItem_android_color = 0;

    public static final int ColorStateListItem_android_lStar = 2;

    public static final int ColorStateListItem_lStar = 4;

    public static final int FontFamilyFont_android_font = 0;

    public static final int FontFamilyFont_android_fontStyle = 2;

    public static final int FontFamilyFont_android_fontVariationSettings = 4;

    public static final int FontFamilyFont_android_fontWeight = 1;

    public static final int FontFamilyFont_android_ttcIndex = 3;

    public static final int FontFamilyFont_font = 5;

    public static final int FontFamilyFont_fontStyle = 6;

    public static final int FontFamilyFont_fontVariationSettings = 7;

    public static final int FontFamilyFont_fontWeight = 8;

    public static final int FontFamilyFont_ttcIndex = 9;

    public static final int FontFamily_fontProviderAuthority = 0;

    public static final int FontFamily_fontProviderCerts = 1;

    public static final int FontFamily_fontProviderFallbackQuery = 2;

    public static final int FontFamily_fontProviderFetchStrategy = 3;

    public static final int FontFamily_fontProviderFetchTimeout = 4;

    public static final int FontFamily_fontProviderPackage = 5;

    public static final int FontFamily_fontProviderQuery = 6;

    public static final int FontFamily_fontProviderSystemFontFamily = 7;

    public static final int GradientColorItem_android_color = 0;

    public static final int GradientColorItem_android_offset = 1;

    public static final int GradientColor_android_centerColor = 7;

    public static final int GradientColor_android_centerX = 3;

    public static final int GradientColor_android_centerY = 4;

    public static final int GradientColor_android_endColor = 1;

    public static final int GradientColor_android_endX = 10;

    public static final int GradientColor_android_endY = 11;

    public static final int GradientColor_android_gradientRadius = 5;

    public static final int GradientColor_android_startColor = 0;

    public static final int GradientColor_android_startX = 8;

    public static final int GradientColor_android_startY = 9;

    public static final int GradientColor_android_tileMode = 6;

    public static final int GradientColor_android_type = 2;

    public static final int[] Capability = new int[] {
      2130904024, 2130904076};

    public static final int[] ColorStateListItem = new int[] {
      16843173, 16843551, 16844359, 2130903089, 2130903686};

    public static final int[] FontFamily = new int[] {
      2130903570, 2130903571, 2130903572, 2130903573, 2130903574, 2130903575, 2130903576, 2130903577};

    public static final int[] FontFamilyFont = new int[] {
      16844082, 16844083, 16844095, 16844143, 16844144, 2130903568, 2130903578, 2130903579, 2130903580, 2130904405};

    public static final int[] GradientColor = new int[] {
      16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    public static final int[] GradientColorItem = new int[] {
      16843173, 16844052};

    private styleable() {
    }
  }
}
