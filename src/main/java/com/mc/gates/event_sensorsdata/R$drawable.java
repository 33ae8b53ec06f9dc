/*
 * Maps drawable resource names to fixed int resource IDs, one public static final int per drawable
 * and no behaviour beyond that. Each value has the Android resource ID form, where the top byte is
 * the package, the next byte is the resource type and the low 16 bits are the entry index. Every
 * ID shown shares the prefix 0x7f07, so the class covers exactly one package and one resource
 * type. No field depends on another and no call order applies.
 */
package com.mc.gates.event_sensorsdata;

/**
 * The class is final and its only constructor is private, so it exists purely as a holder for
 * constants. The dollar sign is part of the name as it stands; Java permits it in identifiers.
 * Because every field is a static final int with a literal initializer, each is a compile-time
 * constant that the compiler copies into any class using it. Changing a value here therefore does
 * not reach already compiled callers until they are rebuilt.
 */
public final class R$drawable {
  /**
   * Worked split of this first value: 0x7f070132 gives package byte 0x7f, type byte 0x07 and entry
   * 0x0132, which is 306. Walking down the file, names run in alphabetical order and IDs rise with
   * them, ending at 0x7f070327. A new entry placed out of order would still compile, but it would
   * break that pattern.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070132;
  
  public static final int abc_action_bar_item_background_material = 0x7f070133;
  
  public static final int abc_btn_borderless_material = 0x7f070134;
  
  public static final int abc_btn_check_material = 0x7f070135;
  
  public static final int abc_btn_check_material_anim = 0x7f070136;
  
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f070137;
  
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f070138;
  
  public static final int abc_btn_colored_material = 0x7f070139;
  
  public static final int abc_btn_default_mtrl_shape = 0x7f07013a;
  
  public static final int abc_btn_radio_material = 0x7f07013b;
  
  public static final int abc_btn_radio_material_anim = 0x7f07013c;
  
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f07013d;
  
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f07013e;
  
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f07013f;
  
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070140;
  
  public static final int abc_cab_background_internal_bg = 0x7f070141;
  
  public static final int abc_cab_background_top_material = 0x7f070142;
  
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f070143;
  
  public static final int abc_control_background_material = 0x7f070144;
  
  public static final int abc_dialog_material_background = 0x7f070145;
  
  public static final int abc_edit_text_material = 0x7f070146;
  
  public static final int abc_ic_ab_back_material = 0x7f070147;
  
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f070148;
  
  public static final int abc_ic_clear_material = 0x7f070149;
  
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07014a;
  
  public static final int abc_ic_go_search_api_material = 0x7f07014b;
  
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f07014c;
  
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f07014d;
  
  public static final int abc_ic_menu_overflow_material = 0x7f07014e;
  
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f07014f;
  
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070150;
  
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070151;
  
  public static final int abc_ic_search_api_material = 0x7f070152;
  
  public static final int abc_ic_voice_search_api_material = 0x7f070153;
  
  public static final int abc_item_background_holo_dark = 0x7f070154;
  
  public static final int abc_item_background_holo_light = 0x7f070155;
  
  public static final int abc_list_divider_material = 0x7f070156;
  
  public static final int abc_list_divider_mtrl_alpha = 0x7f070157;
  
  public static final int abc_list_focused_holo = 0x7f070158;
  
  public static final int abc_list_longpressed_holo = 0x7f070159;
  
  public static final int abc_list_pressed_holo_dark = 0x7f07015a;
  
  public static final int abc_list_pressed_holo_light = 0x7f07015b;
  
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f07015c;
  
  public static final int abc_list_selector_background_transition_holo_light = 0x7f07015d;
  
  public static final int abc_list_selector_disabled_holo_dark = 0x7f07015e;
  
  public static final int abc_list_selector_disabled_holo_light = 0x7f07015f;
  
  public static final int abc_list_selector_holo_dark = 0x7f070160;
  
  public static final int abc_list_selector_holo_light = 0x7f070161;
  
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070162;
  
  public static final int abc_popup_background_mtrl_mult = 0x7f070163;
  
  public static final int abc_ratingbar_indicator_material = 0x7f070164;
  
  public static final int abc_ratingbar_material = 0x7f070165;
  
  public static final int abc_ratingbar_small_material = 0x7f070166;
  
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070167;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070168;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070169;
  
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07016a;
  
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f07016b;
  
  public static final int abc_seekbar_thumb_material = 0x7f07016c;
  
  public static final int abc_seekbar_tick_mark_material = 0x7f07016d;
  
  public static final int abc_seekbar_track_material = 0x7f07016e;
  
  public static final int abc_spinner_mtrl_am_alpha = 0x7f07016f;
  
  public static final int abc_spinner_textfield_background_material = 0x7f070170;
  
  /**
   * The IDs are not contiguous. The field before this one is 0x7f070170 and this one is
   * 0x7f070173, so entries 0x171 and 0x172 have no field in this class. Code must never compute
   * one drawable ID by adding an offset to another, because that can land on an entry absent here.
   */
  public static final int abc_switch_thumb_material = 0x7f070173;
  
  public static final int abc_switch_track_mtrl_alpha = 0x7f070174;
  
  public static final int abc_tab_indicator_material = 0x7f070175;
  
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f070176;
  
  public static final int abc_text_cursor_material = 0x7f070177;
  
  /**
   * A further gap sits here. The previous field is 0x7f070177 and this one is 0x7f07017b, leaving
   * three entry values with no name in this class.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f07017b;
  
  public static final int abc_textfield_default_mtrl_alpha = 0x7f07017c;
  
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f07017d;
  
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f07017e;
  
  public static final int abc_textfield_search_material = 0x7f07017f;
  
  public static final int abc_vector_test = 0x7f070180;
  
  /**
   * Fields with this prefix take entries 0x181 through 0x184 in unbroken order. The next field
   * then jumps to 0x188.
   */
  public static final int ad_bg_close_tip = 0x7f070181;
  
  public static final int ad_bg_mark = 0x7f070182;
  
  public static final int ad_bg_native_white = 0x7f070183;
  
  public static final int ad_selector_btn = 0x7f070184;
  
  /**
   * These two constants sit next to each other, at 0x188 and 0x189.
   */
  public static final int avd_hide_password = 0x7f070188;
  
  public static final int avd_show_password = 0x7f070189;
  
  /**
   * Eight consecutive entries, 0x190 through 0x197, follow with no gaps. This makes the block one
   * place where adjacent IDs do happen to line up.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f070190;
  
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070191;
  
  public static final int btn_checkbox_unchecked_mtrl = 0x7f070192;
  
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070193;
  
  public static final int btn_radio_off_mtrl = 0x7f070194;
  
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070195;
  
  public static final int btn_radio_on_mtrl = 0x7f070196;
  
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070197;
  
  /**
   * The numbering jumps from 0x197 to 0x1ae before this field. Once again, IDs reveal nothing
   * about how close two drawables are.
   */
  public static final int design_bottom_navigation_item_background = 0x7f0701ae;
  
  public static final int design_fab_background = 0x7f0701af;
  
  public static final int design_ic_visibility = 0x7f0701b0;
  
  public static final int design_ic_visibility_off = 0x7f0701b1;
  
  public static final int design_password_eye = 0x7f0701b2;
  
  public static final int design_snackbar_background = 0x7f0701b3;
  
  /**
   * These three fields sit at 0x1ba, 0x1bb and 0x1bc. The next field is 0x1c2, so the five entry
   * values between them are absent from this class.
   */
  public static final int gates_bg_loading = 0x7f0701ba;
  
  public static final int gates_rotate_loading = 0x7f0701bb;
  
  public static final int gates_selector_btn = 0x7f0701bc;
  
  public static final int ic_mtrl_checked_circle = 0x7f0701c2;
  
  public static final int ic_mtrl_chip_checked_black = 0x7f0701c3;
  
  public static final int ic_mtrl_chip_checked_circle = 0x7f0701c4;
  
  public static final int ic_mtrl_chip_close_circle = 0x7f0701c5;
  
  /**
   * The largest jump in the file comes before this field. Its value 0x2f8 (760) follows 0x1c5
   * (453), so 306 entry values in between have no field here.
   */
  public static final int material_ic_calendar_black_24dp = 0x7f0702f8;
  
  public static final int material_ic_clear_black_24dp = 0x7f0702f9;
  
  public static final int material_ic_edit_black_24dp = 0x7f0702fa;
  
  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0702fb;
  
  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0702fc;
  
  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0702fd;
  
  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0702fe;
  
  /**
   * From this field down to the notification fields, IDs run contiguously from 0x303 to 0x318. The
   * exceptions are the gap after 0x2fe and the gap before the next group.
   */
  public static final int mtrl_dialog_background = 0x7f070303;
  
  public static final int mtrl_dropdown_arrow = 0x7f070304;
  
  public static final int mtrl_ic_arrow_drop_down = 0x7f070305;
  
  public static final int mtrl_ic_arrow_drop_up = 0x7f070306;
  
  public static final int mtrl_ic_cancel = 0x7f070307;
  
  public static final int mtrl_ic_error = 0x7f070308;
  
  public static final int mtrl_popupmenu_background = 0x7f070309;
  
  public static final int mtrl_popupmenu_background_dark = 0x7f07030a;
  
  public static final int mtrl_tabs_default_indicator = 0x7f07030b;
  
  public static final int navigation_empty_icon = 0x7f07030c;
  
  public static final int notification_action_background = 0x7f07030d;
  
  public static final int notification_bg = 0x7f07030e;
  
  public static final int notification_bg_low = 0x7f07030f;
  
  public static final int notification_bg_low_normal = 0x7f070310;
  
  public static final int notification_bg_low_pressed = 0x7f070311;
  
  public static final int notification_bg_normal = 0x7f070312;
  
  public static final int notification_bg_normal_pressed = 0x7f070313;
  
  public static final int notification_icon_background = 0x7f070314;
  
  public static final int notification_template_icon_bg = 0x7f070315;
  
  public static final int notification_template_icon_low_bg = 0x7f070316;
  
  public static final int notification_tile_bg = 0x7f070317;
  
  public static final int notify_panel_notification_icon_bg = 0x7f070318;
  
  /**
   * The last three IDs are 0x324, 0x326 and 0x327. Entry 0x325 has no field, which keeps the
   * pattern of gaps all the way to the end.
   */
  public static final int test_custom_background = 0x7f070324;
  
  public static final int tooltip_frame_dark = 0x7f070326;
  
  public static final int tooltip_frame_light = 0x7f070327;
  
  /**
   * The private no-argument constructor blocks instantiation from outside the class. Since it
   * declares no parameters and sets no state, an instance made inside the class would carry
   * nothing beyond the static fields.
   */
  private R$drawable() {}
}
