/*
 * Holds integer identifiers for drawable resources as public static final int constants, one per
 * name, inside a class that cannot be instantiated and so serves only as a namespace. Callers read
 * a field such as gates_bg_loading and pass its number to Android resource lookups that accept a
 * drawable ID. No field depends on another, and there is no shared state or call order to respect.
 * The values rise strictly in declaration order, which is also alphabetical by field name, and no
 * two fields share a value.
 */
package com.mc.gates.kv_turbo;

/**
 * Declared final, so no subclass can add or hide IDs, and every lookup names a field on this class
 * directly.
 */
public final class R$drawable {

	/**
	 * This private constructor is the only one, so no code outside the class can create an
	 * instance and all access goes through the static fields.
	 */
	private R$drawable() {}

	/**
	 * Each field is a compile-time constant, so the Java compiler copies its number into every
	 * class that reads it. A value changed here does not reach callers that were already compiled
	 * until they are compiled again. Because they are constants, these fields can also serve as
	 * case labels in a switch.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 2131165490;

	public static final int abc_action_bar_item_background_material = 2131165491;

	public static final int abc_btn_borderless_material = 2131165492;

	public static final int abc_btn_check_material = 2131165493;

	public static final int abc_btn_check_material_anim = 2131165494;

	public static final int abc_btn_check_to_on_mtrl_000 = 2131165495;

	public static final int abc_btn_check_to_on_mtrl_015 = 2131165496;

	public static final int abc_btn_colored_material = 2131165497;

	public static final int abc_btn_default_mtrl_shape = 2131165498;

	public static final int abc_btn_radio_material = 2131165499;

	public static final int abc_btn_radio_material_anim = 2131165500;

	public static final int abc_btn_radio_to_on_mtrl_000 = 2131165501;

	public static final int abc_btn_radio_to_on_mtrl_015 = 2131165502;

	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165503;

	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165504;

	public static final int abc_cab_background_internal_bg = 2131165505;

	public static final int abc_cab_background_top_material = 2131165506;

	public static final int abc_cab_background_top_mtrl_alpha = 2131165507;

	public static final int abc_control_background_material = 2131165508;

	public static final int abc_dialog_material_background = 2131165509;

	public static final int abc_edit_text_material = 2131165510;

	public static final int abc_ic_ab_back_material = 2131165511;

	public static final int abc_ic_arrow_drop_right_black_24dp = 2131165512;

	public static final int abc_ic_clear_material = 2131165513;

	public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165514;

	public static final int abc_ic_go_search_api_material = 2131165515;

	public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165516;

	public static final int abc_ic_menu_cut_mtrl_alpha = 2131165517;

	public static final int abc_ic_menu_overflow_material = 2131165518;

	public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165519;

	public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165520;

	public static final int abc_ic_menu_share_mtrl_alpha = 2131165521;

	public static final int abc_ic_search_api_material = 2131165522;

	public static final int abc_ic_voice_search_api_material = 2131165523;

	public static final int abc_item_background_holo_dark = 2131165524;

	public static final int abc_item_background_holo_light = 2131165525;

	public static final int abc_list_divider_material = 2131165526;

	public static final int abc_list_divider_mtrl_alpha = 2131165527;

	public static final int abc_list_focused_holo = 2131165528;

	public static final int abc_list_longpressed_holo = 2131165529;

	public static final int abc_list_pressed_holo_dark = 2131165530;

	public static final int abc_list_pressed_holo_light = 2131165531;

	public static final int abc_list_selector_background_transition_holo_dark = 2131165532;

	public static final int abc_list_selector_background_transition_holo_light = 2131165533;

	public static final int abc_list_selector_disabled_holo_dark = 2131165534;

	public static final int abc_list_selector_disabled_holo_light = 2131165535;

	public static final int abc_list_selector_holo_dark = 2131165536;

	public static final int abc_list_selector_holo_light = 2131165537;

	public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165538;

	public static final int abc_popup_background_mtrl_mult = 2131165539;

	public static final int abc_ratingbar_indicator_material = 2131165540;

	public static final int abc_ratingbar_material = 2131165541;

	public static final int abc_ratingbar_small_material = 2131165542;

	public static final int abc_scrubber_control_off_mtrl_alpha = 2131165543;

	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165544;

	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165545;

	public static final int abc_scrubber_primary_mtrl_alpha = 2131165546;

	public static final int abc_scrubber_track_mtrl_alpha = 2131165547;

	public static final int abc_seekbar_thumb_material = 2131165548;

	public static final int abc_seekbar_tick_mark_material = 2131165549;

	public static final int abc_seekbar_track_material = 2131165550;

	public static final int abc_spinner_mtrl_am_alpha = 2131165551;

	/**
	 * The fields from abc_ab_share_pack_mtrl_alpha down to this one form an unbroken run, each
	 * value one more than the last, from 2131165490 to 2131165552.
	 */
	public static final int abc_spinner_textfield_background_material = 2131165552;

	/**
	 * Values are not contiguous across the class. This one is 2131165555, three above the field
	 * before it, so code must not derive one ID from another by adding an offset, or step through
	 * a numeric range expecting to reach every drawable.
	 */
	public static final int abc_switch_thumb_material = 2131165555;

	public static final int abc_switch_track_mtrl_alpha = 2131165556;

	public static final int abc_tab_indicator_material = 2131165557;

	public static final int abc_tab_indicator_mtrl_alpha = 2131165558;

	public static final int abc_text_cursor_material = 2131165559;

	public static final int abc_textfield_activated_mtrl_alpha = 2131165563;

	public static final int abc_textfield_default_mtrl_alpha = 2131165564;

	public static final int abc_textfield_search_activated_mtrl_alpha = 2131165565;

	public static final int abc_textfield_search_default_mtrl_alpha = 2131165566;

	public static final int abc_textfield_search_material = 2131165567;

	public static final int abc_vector_test = 2131165568;

	public static final int avd_hide_password = 2131165576;

	public static final int avd_show_password = 2131165577;

	public static final int btn_checkbox_checked_mtrl = 2131165584;

	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165585;

	public static final int btn_checkbox_unchecked_mtrl = 2131165586;

	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165587;

	public static final int btn_radio_off_mtrl = 2131165588;

	public static final int btn_radio_off_to_on_mtrl_animation = 2131165589;

	public static final int btn_radio_on_mtrl = 2131165590;

	public static final int btn_radio_on_to_off_mtrl_animation = 2131165591;

	public static final int design_bottom_navigation_item_background = 2131165614;

	public static final int design_fab_background = 2131165615;

	public static final int design_ic_visibility = 2131165616;

	public static final int design_ic_visibility_off = 2131165617;

	public static final int design_password_eye = 2131165618;

	public static final int design_snackbar_background = 2131165619;

	/**
	 * The gates_ fields run from 2131165626 to 2131165628 and keep the same ascending order as the
	 * entries around them, so they sort with the rest by both name and value.
	 */
	public static final int gates_bg_loading = 2131165626;

	public static final int gates_rotate_loading = 2131165627;

	public static final int gates_selector_btn = 2131165628;

	public static final int ic_mtrl_checked_circle = 2131165634;

	public static final int ic_mtrl_chip_checked_black = 2131165635;

	public static final int ic_mtrl_chip_checked_circle = 2131165636;

	public static final int ic_mtrl_chip_close_circle = 2131165637;

	/**
	 * The largest jump in the class falls here: from 2131165637 on ic_mtrl_chip_close_circle to
	 * 2131165944, a difference of 307. Neighbouring names therefore have no fixed numeric spacing.
	 */
	public static final int material_ic_calendar_black_24dp = 2131165944;

	public static final int material_ic_clear_black_24dp = 2131165945;

	public static final int material_ic_edit_black_24dp = 2131165946;

	public static final int material_ic_keyboard_arrow_left_black_24dp = 2131165947;

	public static final int material_ic_keyboard_arrow_right_black_24dp = 2131165948;

	public static final int material_ic_menu_arrow_down_black_24dp = 2131165949;

	public static final int material_ic_menu_arrow_up_black_24dp = 2131165950;

	/**
	 * Order by name and order by value agree here too: mtrl_dialog_background, at 2131165955,
	 * follows material_ic_menu_arrow_up_black_24dp, at 2131165950, in both orders.
	 */
	public static final int mtrl_dialog_background = 2131165955;

	public static final int mtrl_dropdown_arrow = 2131165956;

	public static final int mtrl_ic_arrow_drop_down = 2131165957;

	public static final int mtrl_ic_arrow_drop_up = 2131165958;

	public static final int mtrl_ic_cancel = 2131165959;

	public static final int mtrl_ic_error = 2131165960;

	public static final int mtrl_popupmenu_background = 2131165961;

	public static final int mtrl_popupmenu_background_dark = 2131165962;

	public static final int mtrl_tabs_default_indicator = 2131165963;

	public static final int navigation_empty_icon = 2131165964;

	/**
	 * Every value is positive, so none equals 0, which Android resource APIs treat as the null
	 * resource ID.
	 */
	public static final int notification_action_background = 2131165965;

	public static final int notification_bg = 2131165966;

	public static final int notification_bg_low = 2131165967;

	public static final int notification_bg_low_normal = 2131165968;

	public static final int notification_bg_low_pressed = 2131165969;

	public static final int notification_bg_normal = 2131165970;

	public static final int notification_bg_normal_pressed = 2131165971;

	public static final int notification_icon_background = 2131165972;

	public static final int notification_template_icon_bg = 2131165973;

	public static final int notification_template_icon_low_bg = 2131165974;

	public static final int notification_tile_bg = 2131165975;

	/**
	 * This field, at 2131165976, ends the block of twelve consecutive IDs that starts at
	 * 2131165965 on notification_action_background.
	 */
	public static final int notify_panel_notification_icon_bg = 2131165976;

	public static final int test_custom_background = 2131165988;

	public static final int tooltip_frame_dark = 2131165990;

	/**
	 * This last field holds the largest value, 2131165991. A value repeated anywhere in the class
	 * would make two names resolve to the same drawable, so each new entry needs a number not
	 * already used above.
	 */
	public static final int tooltip_frame_light = 2131165991;
}
