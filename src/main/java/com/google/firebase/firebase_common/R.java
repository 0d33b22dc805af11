package com.google.firebase.firebase_common;

public final class R {
  private R() {}

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 0x7f100116;
    public static final int TextAppearance_Compat_Notification_Info = 0x7f100117;
    public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f100118;
    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f100119;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f10011a;
    public static final int TextAppearance_Compat_Notification_Media = 0x7f10011b;
    public static final int TextAppearance_Compat_Notification_Time = 0x7f10011c;
    public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f10011d;
    public static final int TextAppearance_Compat_Notification_Title = 0x7f10011e;
    public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f10011f;
    public static final int Widget_Compat_NotificationActionContainer = 0x7f1001c5;
    public static final int Widget_Compat_NotificationActionText = 0x7f1001c6;

    private style() {}
  }

  public static final class styleable {
    public static final int[] FontFamily = {
      0x7f0400e4,
      0x7f0400e5,
      0x7f0400e6,
      0x7f0400e7,
      0x7f0400e8,
      0x7f0400e9
    };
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
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int[] FontFamilyFont = {
      0x01010532,
      0x01010533,
      0x0101053f,
      0x0101056f,
      0x01010570,
      0x7f0400e2,
      0x7f0400ea,
      0x7f0400eb,
      0x7f0400ec,
      0x7f04021c
    };

    private styleable() {}
  }

  public static final class string {
    public static final int common_google_play_services_unknown_issue = 0x7f0f0036;
    public static final int status_bar_notification_info_overflow = 0x7f0f005d;

    private string() {}
  }

  public static final class layout {
    public static final int notification_action = 0x7f0c0054;
    public static final int notification_action_tombstone = 0x7f0c0055;
    public static final int notification_media_action = 0x7f0c0056;
    public static final int notification_media_cancel_action = 0x7f0c0057;
    public static final int notification_template_big_media = 0x7f0c0058;
    public static final int notification_template_big_media_custom = 0x7f0c0059;
    public static final int notification_template_big_media_narrow = 0x7f0c005a;
    public static final int notification_template_big_media_narrow_custom = 0x7f0c005b;
    public static final int notification_template_custom_big = 0x7f0c005c;
    public static final int notification_template_icon_group = 0x7f0c005d;
    public static final int notification_template_lines_media = 0x7f0c005e;
    public static final int notification_template_media = 0x7f0c005f;
    public static final int notification_template_media_custom = 0x7f0c0060;
    public static final int notification_template_part_chronometer = 0x7f0c0061;
    public static final int notification_template_part_time = 0x7f0c0062;

    private layout() {}
  }

  public static final class integer {
    public static final int cancel_button_image_alpha = 0x7f0a0004;
    public static final int google_play_services_version = 0x7f0a0008;
    public static final int status_bar_notification_info_maxnum = 0x7f0a000f;

    private integer() {}
  }

  public static final class id {
    public static final int action0 = 0x7f09000e;
    public static final int action_container = 0x7f090016;
    public static final int action_divider = 0x7f090018;
    public static final int action_image = 0x7f09001a;
    public static final int action_text = 0x7f090023;
    public static final int actions = 0x7f090024;
    public static final int async = 0x7f090033;
    public static final int blocking = 0x7f09003b;
    public static final int cancel_action = 0x7f090042;
    public static final int chronometer = 0x7f09004e;
    public static final int end_padder = 0x7f090072;
    public static final int forever = 0x7f090081;
    public static final int icon = 0x7f09008f;
    public static final int icon_group = 0x7f090090;
    public static final int info = 0x7f090098;
    public static final int italic = 0x7f09009c;
    public static final int line1 = 0x7f0900a5;
    public static final int line3 = 0x7f0900a6;
    public static final int media_actions = 0x7f0900b6;
    public static final int normal = 0x7f0900c7;
    public static final int notification_background = 0x7f0900c8;
    public static final int notification_main_column = 0x7f0900c9;
    public static final int notification_main_column_container = 0x7f0900ca;
    public static final int right_icon = 0x7f09010d;
    public static final int right_side = 0x7f09010e;
    public static final int status_bar_latest_event_content = 0x7f090146;
    public static final int text = 0x7f090159;
    public static final int text2 = 0x7f09015a;
    public static final int time = 0x7f09016b;
    public static final int title = 0x7f090170;

    private id() {}
  }

  public static final class drawable {
    public static final int notification_action_background = 0x7f0800ae;
    public static final int notification_bg = 0x7f0800af;
    public static final int notification_bg_low = 0x7f0800b0;
    public static final int notification_bg_low_normal = 0x7f0800b1;
    public static final int notification_bg_low_pressed = 0x7f0800b2;
    public static final int notification_bg_normal = 0x7f0800b3;
    public static final int notification_bg_normal_pressed = 0x7f0800b4;
    public static final int notification_icon_background = 0x7f0800b5;
    public static final int notification_template_icon_bg = 0x7f0800b6;
    public static final int notification_template_icon_low_bg = 0x7f0800b7;
    public static final int notification_tile_bg = 0x7f0800b8;
    public static final int notify_panel_notification_icon_bg = 0x7f0800b9;

    private drawable() {}
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 0x7f07004f;
    public static final int compat_button_inset_vertical_material = 0x7f070050;
    public static final int compat_button_padding_horizontal_material = 0x7f070051;
    public static final int compat_button_padding_vertical_material = 0x7f070052;
    public static final int compat_control_corner_material = 0x7f070053;
    public static final int notification_action_icon_size = 0x7f0700c1;
    public static final int notification_action_text_size = 0x7f0700c2;
    public static final int notification_big_circle_margin = 0x7f0700c3;
    public static final int notification_content_margin_start = 0x7f0700c4;
    public static final int notification_large_icon_height = 0x7f0700c5;
    public static final int notification_large_icon_width = 0x7f0700c6;
    public static final int notification_main_column_padding_top = 0x7f0700c7;
    public static final int notification_media_narrow_margin = 0x7f0700c8;
    public static final int notification_right_icon_size = 0x7f0700c9;
    public static final int notification_right_side_padding_top = 0x7f0700ca;
    public static final int notification_small_icon_background_padding = 0x7f0700cb;
    public static final int notification_small_icon_size_as_large = 0x7f0700cc;
    public static final int notification_subtext_size = 0x7f0700cd;
    public static final int notification_top_pad = 0x7f0700ce;
    public static final int notification_top_pad_large_text = 0x7f0700cf;

    private dimen() {}
  }

  public static final class color {
    public static final int notification_action_color_filter = 0x7f060077;
    public static final int notification_icon_bg_color = 0x7f060078;
    public static final int notification_material_background_media_default_color = 0x7f060079;
    public static final int primary_text_default_material_dark = 0x7f06007f;
    public static final int ripple_material_light = 0x7f060085;
    public static final int secondary_text_default_material_dark = 0x7f060086;
    public static final int secondary_text_default_material_light = 0x7f060087;

    private color() {}
  }

  public static final class bool {
    public static final int abc_action_bar_embed_tabs = 0x7f050000;

    private bool() {}
  }

  public static final class attr {
    public static final int font = 0x7f0400e2;
    public static final int fontProviderAuthority = 0x7f0400e4;
    public static final int fontProviderCerts = 0x7f0400e5;
    public static final int fontProviderFetchStrategy = 0x7f0400e6;
    public static final int fontProviderFetchTimeout = 0x7f0400e7;
    public static final int fontProviderPackage = 0x7f0400e8;
    public static final int fontProviderQuery = 0x7f0400e9;
    public static final int fontStyle = 0x7f0400ea;
    public static final int fontWeight = 0x7f0400ec;

    private attr() {}
  }
}
