/*
 * Holds integer identifiers for drawable resources, one public static final constant per resource
 * name, so code can pass a name such as ad_selector_btn wherever an int drawable reference is
 * expected. Every value shares the high half 0x7f08, and the low half grows with the names, which
 * run in alphabetical order. The class holds no state and has no behaviour. Because the fields are
 * compile-time constants, Java copies their values into any class that reads them, so a changed
 * value only reaches callers after they are recompiled.
 */
package com.mc.gates.ad_turbo;

/**
 * Being final with only a private constructor, the class works purely as a namespace for the
 * constants below and cannot be subclassed or instantiated.
 */
public final class R$drawable {
    /**
     * First and lowest value: 0x7f080132 splits into a high half 0x7f08, shared by every constant
     * here, and a low half 0x0132 (306) that orders the entry. Each later name that sorts after
     * this one carries a larger low half.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080132;
    public static final int abc_action_bar_item_background_material = 0x7f080133;
    public static final int abc_btn_borderless_material = 0x7f080134;
    public static final int abc_btn_check_material = 0x7f080135;
    public static final int abc_btn_check_material_anim = 0x7f080136;
    /**
     * The numbered suffixes 000 and 015 are separate names with consecutive values 0x137 and
     * 0x138, so each is its own resource rather than an offset from a base value.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080137;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080138;
    public static final int abc_btn_colored_material = 0x7f080139;
    public static final int abc_btn_default_mtrl_shape = 0x7f08013a;
    public static final int abc_btn_radio_material = 0x7f08013b;
    public static final int abc_btn_radio_material_anim = 0x7f08013c;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08013d;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08013e;
    /**
     * Adjacent names with different numeric suffixes, 00001 and 00012, still get consecutive
     * values 0x13f and 0x140, so the digits in a name say nothing about the size of its value.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08013f;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080140;
    public static final int abc_cab_background_internal_bg = 0x7f080141;
    public static final int abc_cab_background_top_material = 0x7f080142;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080143;
    public static final int abc_control_background_material = 0x7f080144;
    public static final int abc_dialog_material_background = 0x7f080145;
    public static final int abc_edit_text_material = 0x7f080146;
    public static final int abc_ic_ab_back_material = 0x7f080147;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080148;
    public static final int abc_ic_clear_material = 0x7f080149;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08014a;
    public static final int abc_ic_go_search_api_material = 0x7f08014b;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08014c;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08014d;
    public static final int abc_ic_menu_overflow_material = 0x7f08014e;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08014f;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080150;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080151;
    public static final int abc_ic_search_api_material = 0x7f080152;
    public static final int abc_ic_voice_search_api_material = 0x7f080153;
    public static final int abc_item_background_holo_dark = 0x7f080154;
    public static final int abc_item_background_holo_light = 0x7f080155;
    public static final int abc_list_divider_material = 0x7f080156;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080157;
    public static final int abc_list_focused_holo = 0x7f080158;
    public static final int abc_list_longpressed_holo = 0x7f080159;
    public static final int abc_list_pressed_holo_dark = 0x7f08015a;
    public static final int abc_list_pressed_holo_light = 0x7f08015b;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f08015c;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f08015d;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f08015e;
    public static final int abc_list_selector_disabled_holo_light = 0x7f08015f;
    public static final int abc_list_selector_holo_dark = 0x7f080160;
    public static final int abc_list_selector_holo_light = 0x7f080161;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080162;
    public static final int abc_popup_background_mtrl_mult = 0x7f080163;
    public static final int abc_ratingbar_indicator_material = 0x7f080164;
    public static final int abc_ratingbar_material = 0x7f080165;
    public static final int abc_ratingbar_small_material = 0x7f080166;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080167;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080168;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080169;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08016a;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f08016b;
    public static final int abc_seekbar_thumb_material = 0x7f08016c;
    public static final int abc_seekbar_tick_mark_material = 0x7f08016d;
    public static final int abc_seekbar_track_material = 0x7f08016e;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f08016f;
    public static final int abc_spinner_textfield_background_material = 0x7f080170;
    /**
     * The value jumps from 0x170 on the line above to 0x173 here, so the constants are not
     * contiguous; never derive one identifier by adding an offset to another, always use the named
     * field.
     */
    public static final int abc_switch_thumb_material = 0x7f080173;
    public static final int abc_switch_track_mtrl_alpha = 0x7f080174;
    public static final int abc_tab_indicator_material = 0x7f080175;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080176;
    public static final int abc_text_cursor_material = 0x7f080177;
    /**
     * Another jump, from 0x177 to 0x17b, leaves a gap of three between the values on either side.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f08017b;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f08017c;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08017d;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08017e;
    public static final int abc_textfield_search_material = 0x7f08017f;
    public static final int abc_vector_test = 0x7f080180;
    /**
     * The ad_ prefixed names sort after abc_ and so get the next values in order, 0x181 through
     * 0x184, before avd_ continues at 0x188.
     */
    public static final int ad_bg_close_tip = 0x7f080181;
    public static final int ad_bg_mark = 0x7f080182;
    public static final int ad_bg_native_white = 0x7f080183;
    public static final int ad_selector_btn = 0x7f080184;
    public static final int avd_hide_password = 0x7f080188;
    public static final int avd_show_password = 0x7f080189;
    /**
     * The btn_ group runs 0x190 to 0x197 with no gaps, each state name paired with its _animation
     * name in alphabetical order.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f080190;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080191;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f080192;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080193;
    public static final int btn_radio_off_mtrl = 0x7f080194;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080195;
    public static final int btn_radio_on_mtrl = 0x7f080196;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080197;
    /**
     * The value leaps from 0x197 to 0x1ae before design_, so the gap between neighbouring names
     * can be large as well as small.
     */
    public static final int design_bottom_navigation_item_background = 0x7f0801ae;
    public static final int design_fab_background = 0x7f0801af;
    public static final int design_ic_visibility = 0x7f0801b0;
    public static final int design_ic_visibility_off = 0x7f0801b1;
    public static final int design_password_eye = 0x7f0801b2;
    public static final int design_snackbar_background = 0x7f0801b3;
    /**
     * The gates_ names sit between design_ and ic_ alphabetically and follow that order in their
     * values, 0x1ba to 0x1bc.
     */
    public static final int gates_bg_loading = 0x7f0801ba;
    public static final int gates_rotate_loading = 0x7f0801bb;
    public static final int gates_selector_btn = 0x7f0801bc;
    public static final int ic_mtrl_checked_circle = 0x7f0801c2;
    public static final int ic_mtrl_chip_checked_black = 0x7f0801c3;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0801c4;
    public static final int ic_mtrl_chip_close_circle = 0x7f0801c5;
    /**
     * The largest jump in the class happens here, from 0x1c5 on the line above to 0x2f8, a
     * difference of 0x133 (307), while alphabetical order between ic_ and material_ still holds.
     */
    public static final int material_ic_calendar_black_24dp = 0x7f0802f8;
    public static final int material_ic_clear_black_24dp = 0x7f0802f9;
    public static final int material_ic_edit_black_24dp = 0x7f0802fa;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0802fb;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0802fc;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0802fd;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0802fe;
    /**
     * The mtrl_ names start at 0x303 after material_ ends at 0x2fe; code that compares or
     * range-checks these ints must allow for such breaks.
     */
    public static final int mtrl_dialog_background = 0x7f080303;
    public static final int mtrl_dropdown_arrow = 0x7f080304;
    public static final int mtrl_ic_arrow_drop_down = 0x7f080305;
    public static final int mtrl_ic_arrow_drop_up = 0x7f080306;
    public static final int mtrl_ic_cancel = 0x7f080307;
    public static final int mtrl_ic_error = 0x7f080308;
    public static final int mtrl_popupmenu_background = 0x7f080309;
    public static final int mtrl_popupmenu_background_dark = 0x7f08030a;
    public static final int mtrl_tabs_default_indicator = 0x7f08030b;
    public static final int navigation_empty_icon = 0x7f08030c;
    /**
     * The notification_ names run 0x30d to 0x317 in a block; notify_panel_notification_icon_bg
     * follows at 0x318 because notify sorts after notification.
     */
    public static final int notification_action_background = 0x7f08030d;
    public static final int notification_bg = 0x7f08030e;
    public static final int notification_bg_low = 0x7f08030f;
    public static final int notification_bg_low_normal = 0x7f080310;
    public static final int notification_bg_low_pressed = 0x7f080311;
    public static final int notification_bg_normal = 0x7f080312;
    public static final int notification_bg_normal_pressed = 0x7f080313;
    public static final int notification_icon_background = 0x7f080314;
    public static final int notification_template_icon_bg = 0x7f080315;
    public static final int notification_template_icon_low_bg = 0x7f080316;
    public static final int notification_tile_bg = 0x7f080317;
    public static final int notify_panel_notification_icon_bg = 0x7f080318;
    /**
     * A gap from 0x318 to 0x324 comes before test_custom_background, and the last two tooltip_
     * names close the class at 0x326 and 0x327.
     */
    public static final int test_custom_background = 0x7f080324;
    public static final int tooltip_frame_dark = 0x7f080326;
    public static final int tooltip_frame_light = 0x7f080327;

    /**
     * Private so no instance can be created; every member is static, so an object would carry
     * nothing.
     */
    private R$drawable() {
    }
}
