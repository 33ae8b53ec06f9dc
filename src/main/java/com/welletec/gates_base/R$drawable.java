/*
 * Holds named int constants for drawable entries, one static final field per name, which other
 * code reads directly as R$drawable.name. There is no state beyond these constants and no required
 * call order, because the class has no methods and cannot be instantiated.
 */
package com.welletec.gates_base;

/**
 * Being final with only a private constructor, the class can be neither subclassed nor
 * instantiated, so its fields are its whole surface. Each field is a compile-time constant, and
 * Java copies such values into the class files that reference them. Changing a number here
 * therefore has no effect on already-compiled callers until they are recompiled too.
 */
public final class R$drawable {
    /**
     * Without this declaration Java would add an implicit public no-argument constructor. Making
     * it private keeps the class a pure holder of constants; only code inside the class could call
     * it, and none does.
     */
    private R$drawable(){
        //不允许外部new
    }
    /**
     * From here on the names run in alphabetical order and the values rise with them, starting at
     * 2131165490. Every value in the listing is distinct. That matters if callers use these as
     * switch case labels, since two equal constant labels in one switch will not compile.
     */
    public final static int abc_ab_share_pack_mtrl_alpha = 2131165490;;
    public final static int abc_action_bar_item_background_material = 2131165491;;
    public final static int abc_btn_borderless_material = 2131165492;;
    public final static int abc_btn_check_material = 2131165493;;
    public final static int abc_btn_check_material_anim = 2131165494;;
    public final static int abc_btn_check_to_on_mtrl_000 = 2131165495;;
    public final static int abc_btn_check_to_on_mtrl_015 = 2131165496;;
    public final static int abc_btn_colored_material = 2131165497;;
    public final static int abc_btn_default_mtrl_shape = 2131165498;;
    public final static int abc_btn_radio_material = 2131165499;;
    public final static int abc_btn_radio_material_anim = 2131165500;;
    public final static int abc_btn_radio_to_on_mtrl_000 = 2131165501;;
    public final static int abc_btn_radio_to_on_mtrl_015 = 2131165502;;
    public final static int abc_btn_switch_to_on_mtrl_00001 = 2131165503;;
    public final static int abc_btn_switch_to_on_mtrl_00012 = 2131165504;;
    public final static int abc_cab_background_internal_bg = 2131165505;;
    public final static int abc_cab_background_top_material = 2131165506;;
    public final static int abc_cab_background_top_mtrl_alpha = 2131165507;;
    public final static int abc_control_background_material = 2131165508;;
    public final static int abc_dialog_material_background = 2131165509;;
    public final static int abc_edit_text_material = 2131165510;;
    public final static int abc_ic_ab_back_material = 2131165511;;
    public final static int abc_ic_arrow_drop_right_black_24dp = 2131165512;;
    public final static int abc_ic_clear_material = 2131165513;;
    public final static int abc_ic_commit_search_api_mtrl_alpha = 2131165514;;
    public final static int abc_ic_go_search_api_material = 2131165515;;
    public final static int abc_ic_menu_copy_mtrl_am_alpha = 2131165516;;
    public final static int abc_ic_menu_cut_mtrl_alpha = 2131165517;;
    public final static int abc_ic_menu_overflow_material = 2131165518;;
    public final static int abc_ic_menu_paste_mtrl_am_alpha = 2131165519;;
    public final static int abc_ic_menu_selectall_mtrl_alpha = 2131165520;;
    public final static int abc_ic_menu_share_mtrl_alpha = 2131165521;;
    public final static int abc_ic_search_api_material = 2131165522;;
    public final static int abc_ic_voice_search_api_material = 2131165523;;
    public final static int abc_item_background_holo_dark = 2131165524;;
    public final static int abc_item_background_holo_light = 2131165525;;
    public final static int abc_list_divider_material = 2131165526;;
    public final static int abc_list_divider_mtrl_alpha = 2131165527;;
    public final static int abc_list_focused_holo = 2131165528;;
    public final static int abc_list_longpressed_holo = 2131165529;;
    public final static int abc_list_pressed_holo_dark = 2131165530;;
    public final static int abc_list_pressed_holo_light = 2131165531;;
    public final static int abc_list_selector_background_transition_holo_dark = 2131165532;;
    public final static int abc_list_selector_background_transition_holo_light = 2131165533;;
    public final static int abc_list_selector_disabled_holo_dark = 2131165534;;
    public final static int abc_list_selector_disabled_holo_light = 2131165535;;
    public final static int abc_list_selector_holo_dark = 2131165536;;
    public final static int abc_list_selector_holo_light = 2131165537;;
    public final static int abc_menu_hardkey_panel_mtrl_mult = 2131165538;;
    public final static int abc_popup_background_mtrl_mult = 2131165539;;
    public final static int abc_ratingbar_indicator_material = 2131165540;;
    public final static int abc_ratingbar_material = 2131165541;;
    public final static int abc_ratingbar_small_material = 2131165542;;
    public final static int abc_scrubber_control_off_mtrl_alpha = 2131165543;;
    public final static int abc_scrubber_control_to_pressed_mtrl_000 = 2131165544;;
    public final static int abc_scrubber_control_to_pressed_mtrl_005 = 2131165545;;
    public final static int abc_scrubber_primary_mtrl_alpha = 2131165546;;
    public final static int abc_scrubber_track_mtrl_alpha = 2131165547;;
    public final static int abc_seekbar_thumb_material = 2131165548;;
    public final static int abc_seekbar_tick_mark_material = 2131165549;;
    public final static int abc_seekbar_track_material = 2131165550;;
    public final static int abc_spinner_mtrl_am_alpha = 2131165551;;
    public final static int abc_spinner_textfield_background_material = 2131165552;;
    /**
     * The values are not contiguous. This one skips from 2131165552 to 2131165555, so its
     * difference from abc_spinner_textfield_background_material is 3, not 1. Never derive one
     * constant by adding an offset to another; always refer to the field by name.
     */
    public final static int abc_switch_thumb_material = 2131165555;;
    public final static int abc_switch_track_mtrl_alpha = 2131165556;;
    public final static int abc_tab_indicator_material = 2131165557;;
    public final static int abc_tab_indicator_mtrl_alpha = 2131165558;;
    public final static int abc_text_cursor_material = 2131165559;;
    /**
     * There is another skip here, from 2131165559 to 2131165563, leaving 2131165560 to 2131165562
     * unused in this class.
     */
    public final static int abc_textfield_activated_mtrl_alpha = 2131165563;;
    public final static int abc_textfield_default_mtrl_alpha = 2131165564;;
    public final static int abc_textfield_search_activated_mtrl_alpha = 2131165565;;
    public final static int abc_textfield_search_default_mtrl_alpha = 2131165566;;
    public final static int abc_textfield_search_material = 2131165567;;
    public final static int abc_vector_test = 2131165568;;
    /**
     * The ad_ entries follow directly after abc_vector_test with no gap, at 2131165569 through
     * 2131165572.
     */
    public final static int ad_bg_close_tip = 2131165569;;
    public final static int ad_bg_mark = 2131165570;;
    public final static int ad_bg_native_white = 2131165571;;
    public final static int ad_selector_btn = 2131165572;;
    /**
     * There is a gap of three here, from 2131165572 to 2131165576, before the password animation
     * entries.
     */
    public final static int avd_hide_password = 2131165576;;
    public final static int avd_show_password = 2131165577;;
    public final static int btn_checkbox_checked_mtrl = 2131165584;;
    public final static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165585;;
    public final static int btn_checkbox_unchecked_mtrl = 2131165586;;
    public final static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165587;;
    public final static int btn_radio_off_mtrl = 2131165588;;
    public final static int btn_radio_off_to_on_mtrl_animation = 2131165589;;
    public final static int btn_radio_on_mtrl = 2131165590;;
    public final static int btn_radio_on_to_off_mtrl_animation = 2131165591;;
    /**
     * The values jump from 2131165591 to 2131165614, so 22 numbers between the btn_ and design_
     * groups have no field here.
     */
    public final static int design_bottom_navigation_item_background = 2131165614;;
    public final static int design_fab_background = 2131165615;;
    public final static int design_ic_visibility = 2131165616;;
    public final static int design_ic_visibility_off = 2131165617;;
    public final static int design_password_eye = 2131165618;;
    public final static int design_snackbar_background = 2131165619;;
    /**
     * These three gates_ entries sit at 2131165626 to 2131165628, after a gap following
     * design_snackbar_background at 2131165619.
     */
    public final static int gates_bg_loading = 2131165626;;
    public final static int gates_rotate_loading = 2131165627;;
    public final static int gates_selector_btn = 2131165628;;
    public final static int ic_mtrl_checked_circle = 2131165634;;
    public final static int ic_mtrl_chip_checked_black = 2131165635;;
    public final static int ic_mtrl_chip_checked_circle = 2131165636;;
    public final static int ic_mtrl_chip_close_circle = 2131165637;;
    /**
     * This is the largest jump in the listing, from 2131165637 to 2131165944, a difference of 307.
     * Ordering comparisons between these constants say nothing about how close two entries are.
     */
    public final static int material_ic_calendar_black_24dp = 2131165944;;
    public final static int material_ic_clear_black_24dp = 2131165945;;
    public final static int material_ic_edit_black_24dp = 2131165946;;
    public final static int material_ic_keyboard_arrow_left_black_24dp = 2131165947;;
    public final static int material_ic_keyboard_arrow_right_black_24dp = 2131165948;;
    public final static int material_ic_menu_arrow_down_black_24dp = 2131165949;;
    public final static int material_ic_menu_arrow_up_black_24dp = 2131165950;;
    /**
     * There is a skip from 2131165950 to 2131165955 before the mtrl_ group, which then runs
     * without gaps to 2131165963.
     */
    public final static int mtrl_dialog_background = 2131165955;;
    public final static int mtrl_dropdown_arrow = 2131165956;;
    public final static int mtrl_ic_arrow_drop_down = 2131165957;;
    public final static int mtrl_ic_arrow_drop_up = 2131165958;;
    public final static int mtrl_ic_cancel = 2131165959;;
    public final static int mtrl_ic_error = 2131165960;;
    public final static int mtrl_popupmenu_background = 2131165961;;
    public final static int mtrl_popupmenu_background_dark = 2131165962;;
    public final static int mtrl_tabs_default_indicator = 2131165963;;
    /**
     * The navigation_ entry and the notification_ and notify_ entries after it form an unbroken
     * run from 2131165964 to 2131165976.
     */
    public final static int navigation_empty_icon = 2131165964;;
    public final static int notification_action_background = 2131165965;;
    public final static int notification_bg = 2131165966;;
    public final static int notification_bg_low = 2131165967;;
    public final static int notification_bg_low_normal = 2131165968;;
    public final static int notification_bg_low_pressed = 2131165969;;
    public final static int notification_bg_normal = 2131165970;;
    public final static int notification_bg_normal_pressed = 2131165971;;
    public final static int notification_icon_background = 2131165972;;
    public final static int notification_template_icon_bg = 2131165973;;
    public final static int notification_template_icon_low_bg = 2131165974;;
    public final static int notification_tile_bg = 2131165975;;
    public final static int notify_panel_notification_icon_bg = 2131165976;;
    /**
     * There is a gap from 2131165976 to 2131165988 here. The declarations are only names bound to
     * numbers, so keeping names and values in step when editing depends entirely on care.
     */
    public final static int test_custom_background = 2131165988;;
    /**
     * One value is skipped here, 2131165989. The last value, 2131165991, is the largest and still
     * well below Integer.MAX_VALUE of 2147483647, so every constant is a positive int.
     */
    public final static int tooltip_frame_dark = 2131165990;;
    public final static int tooltip_frame_light = 2131165991;;
}
