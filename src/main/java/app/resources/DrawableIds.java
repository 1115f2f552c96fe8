/*
 * Copies each drawable resource id from R.drawable into a public static int field of the same
 * name, held by an abstract class that declares nothing but these fields. The file has no imports
 * and the class nests no R, so the unqualified R resolves within package app.resources. All values
 * are taken in one pass, top to bottom, when the class is initialized. Callers then read, or even
 * reassign, the copies through DrawableIds rather than R.drawable.
 */
package app.resources;

// Drawable resource IDs.
public abstract class DrawableIds
{
	/**
	 * Initialization happens on the first active use of DrawableIds, such as reading any one of
	 * its fields. It assigns every field in textual order before that read returns, so a caller
	 * touching only tooltip_frame_light still runs all of these initializers, starting here.
	 */
	public static int abc_ab_share_pack_mtrl_alpha = R.drawable.abc_ab_share_pack_mtrl_alpha;
	public static int abc_action_bar_item_background_material = R.drawable.abc_action_bar_item_background_material;
	public static int abc_btn_borderless_material = R.drawable.abc_btn_borderless_material;
	public static int abc_btn_check_material = R.drawable.abc_btn_check_material;
	public static int abc_btn_check_material_anim = R.drawable.abc_btn_check_material_anim;
	public static int abc_btn_check_to_on_mtrl_000 = R.drawable.abc_btn_check_to_on_mtrl_000;
	public static int abc_btn_check_to_on_mtrl_015 = R.drawable.abc_btn_check_to_on_mtrl_015;
	/**
	 * None of these fields is final, so none is a constant expression. A switch case label or an
	 * annotation element therefore cannot use DrawableIds.abc_btn_colored_material and must name
	 * R.drawable.abc_btn_colored_material instead. The compiler also never inlines these values
	 * into callers.
	 */
	public static int abc_btn_colored_material = R.drawable.abc_btn_colored_material;
	public static int abc_btn_default_mtrl_shape = R.drawable.abc_btn_default_mtrl_shape;
	public static int abc_btn_radio_material = R.drawable.abc_btn_radio_material;
	public static int abc_btn_radio_material_anim = R.drawable.abc_btn_radio_material_anim;
	public static int abc_btn_radio_to_on_mtrl_000 = R.drawable.abc_btn_radio_to_on_mtrl_000;
	public static int abc_btn_radio_to_on_mtrl_015 = R.drawable.abc_btn_radio_to_on_mtrl_015;
	public static int abc_btn_switch_to_on_mtrl_00001 = R.drawable.abc_btn_switch_to_on_mtrl_00001;
	public static int abc_btn_switch_to_on_mtrl_00012 = R.drawable.abc_btn_switch_to_on_mtrl_00012;
	public static int abc_cab_background_internal_bg = R.drawable.abc_cab_background_internal_bg;
	public static int abc_cab_background_top_material = R.drawable.abc_cab_background_top_material;
	/**
	 * Each initializer copies an int, so the field holds the value R.drawable had when DrawableIds
	 * was initialized. If R.drawable.abc_cab_background_top_mtrl_alpha were assigned a different
	 * value afterwards, this field would keep the old one until something writes to it directly.
	 */
	public static int abc_cab_background_top_mtrl_alpha = R.drawable.abc_cab_background_top_mtrl_alpha;
	public static int abc_control_background_material = R.drawable.abc_control_background_material;
	public static int abc_dialog_material_background = R.drawable.abc_dialog_material_background;
	public static int abc_edit_text_material = R.drawable.abc_edit_text_material;
	public static int abc_ic_ab_back_material = R.drawable.abc_ic_ab_back_material;
	public static int abc_ic_arrow_drop_right_black_24dp = R.drawable.abc_ic_arrow_drop_right_black_24dp;
	public static int abc_ic_clear_material = R.drawable.abc_ic_clear_material;
	public static int abc_ic_commit_search_api_mtrl_alpha = R.drawable.abc_ic_commit_search_api_mtrl_alpha;
	public static int abc_ic_go_search_api_material = R.drawable.abc_ic_go_search_api_material;
	public static int abc_ic_menu_copy_mtrl_am_alpha = R.drawable.abc_ic_menu_copy_mtrl_am_alpha;
	public static int abc_ic_menu_cut_mtrl_alpha = R.drawable.abc_ic_menu_cut_mtrl_alpha;
	public static int abc_ic_menu_overflow_material = R.drawable.abc_ic_menu_overflow_material;
	public static int abc_ic_menu_paste_mtrl_am_alpha = R.drawable.abc_ic_menu_paste_mtrl_am_alpha;
	/**
	 * Because the fields are public and non-final, any code may overwrite one, for example
	 * pointing abc_ic_menu_selectall_mtrl_alpha at another id. Every later reader going through
	 * DrawableIds then sees the new value, while R.drawable itself stays unchanged. Since nothing
	 * is volatile or synchronized, a write made on one thread is not guaranteed to be seen by
	 * another.
	 */
	public static int abc_ic_menu_selectall_mtrl_alpha = R.drawable.abc_ic_menu_selectall_mtrl_alpha;
	public static int abc_ic_menu_share_mtrl_alpha = R.drawable.abc_ic_menu_share_mtrl_alpha;
	public static int abc_ic_search_api_material = R.drawable.abc_ic_search_api_material;
	public static int abc_ic_voice_search_api_material = R.drawable.abc_ic_voice_search_api_material;
	public static int abc_item_background_holo_dark = R.drawable.abc_item_background_holo_dark;
	public static int abc_item_background_holo_light = R.drawable.abc_item_background_holo_light;
	public static int abc_list_divider_material = R.drawable.abc_list_divider_material;
	public static int abc_list_divider_mtrl_alpha = R.drawable.abc_list_divider_mtrl_alpha;
	public static int abc_list_focused_holo = R.drawable.abc_list_focused_holo;
	public static int abc_list_longpressed_holo = R.drawable.abc_list_longpressed_holo;
	public static int abc_list_pressed_holo_dark = R.drawable.abc_list_pressed_holo_dark;
	public static int abc_list_pressed_holo_light = R.drawable.abc_list_pressed_holo_light;
	/**
	 * Every field name matches its R.drawable member exactly, so each field here needs a member of
	 * that same name in R.drawable, or this file stops compiling. The reverse is not enforced:
	 * R.drawable may hold entries with no field here.
	 */
	public static int abc_list_selector_background_transition_holo_dark = R.drawable.abc_list_selector_background_transition_holo_dark;
	public static int abc_list_selector_background_transition_holo_light = R.drawable.abc_list_selector_background_transition_holo_light;
	public static int abc_list_selector_disabled_holo_dark = R.drawable.abc_list_selector_disabled_holo_dark;
	public static int abc_list_selector_disabled_holo_light = R.drawable.abc_list_selector_disabled_holo_light;
	public static int abc_list_selector_holo_dark = R.drawable.abc_list_selector_holo_dark;
	public static int abc_list_selector_holo_light = R.drawable.abc_list_selector_holo_light;
	public static int abc_menu_hardkey_panel_mtrl_mult = R.drawable.abc_menu_hardkey_panel_mtrl_mult;
	public static int abc_popup_background_mtrl_mult = R.drawable.abc_popup_background_mtrl_mult;
	/**
	 * All fields share the plain int type, so the compiler cannot tell one drawable id from
	 * another or from any other int. Passing abc_ratingbar_material where
	 * abc_ratingbar_small_material was meant compiles and runs without complaint; only the id
	 * value handed on differs.
	 */
	public static int abc_ratingbar_indicator_material = R.drawable.abc_ratingbar_indicator_material;
	public static int abc_ratingbar_material = R.drawable.abc_ratingbar_material;
	public static int abc_ratingbar_small_material = R.drawable.abc_ratingbar_small_material;
	public static int abc_scrubber_control_off_mtrl_alpha = R.drawable.abc_scrubber_control_off_mtrl_alpha;
	public static int abc_scrubber_control_to_pressed_mtrl_000 = R.drawable.abc_scrubber_control_to_pressed_mtrl_000;
	public static int abc_scrubber_control_to_pressed_mtrl_005 = R.drawable.abc_scrubber_control_to_pressed_mtrl_005;
	public static int abc_scrubber_primary_mtrl_alpha = R.drawable.abc_scrubber_primary_mtrl_alpha;
	public static int abc_scrubber_track_mtrl_alpha = R.drawable.abc_scrubber_track_mtrl_alpha;
	public static int abc_seekbar_thumb_material = R.drawable.abc_seekbar_thumb_material;
	public static int abc_seekbar_tick_mark_material = R.drawable.abc_seekbar_tick_mark_material;
	public static int abc_seekbar_track_material = R.drawable.abc_seekbar_track_material;
	public static int abc_spinner_mtrl_am_alpha = R.drawable.abc_spinner_mtrl_am_alpha;
	public static int abc_spinner_textfield_background_material = R.drawable.abc_spinner_textfield_background_material;
	/**
	 * If evaluating any initializer throws, for instance because R.drawable itself fails to
	 * initialize, DrawableIds is left in an erroneous state. The first access ends with
	 * ExceptionInInitializerError and every later access with NoClassDefFoundError, for all
	 * fields, not just the one whose initializer failed.
	 */
	public static int abc_star_black_48dp = R.drawable.abc_star_black_48dp;
	public static int abc_star_half_black_48dp = R.drawable.abc_star_half_black_48dp;
	public static int abc_switch_thumb_material = R.drawable.abc_switch_thumb_material;
	public static int abc_switch_track_mtrl_alpha = R.drawable.abc_switch_track_mtrl_alpha;
	public static int abc_tab_indicator_material = R.drawable.abc_tab_indicator_material;
	public static int abc_tab_indicator_mtrl_alpha = R.drawable.abc_tab_indicator_mtrl_alpha;
	public static int abc_text_cursor_material = R.drawable.abc_text_cursor_material;
	public static int abc_text_select_handle_left_mtrl = R.drawable.abc_text_select_handle_left_mtrl;
	public static int abc_text_select_handle_middle_mtrl = R.drawable.abc_text_select_handle_middle_mtrl;
	public static int abc_text_select_handle_right_mtrl = R.drawable.abc_text_select_handle_right_mtrl;
	public static int abc_textfield_activated_mtrl_alpha = R.drawable.abc_textfield_activated_mtrl_alpha;
	public static int abc_textfield_default_mtrl_alpha = R.drawable.abc_textfield_default_mtrl_alpha;
	public static int abc_textfield_search_activated_mtrl_alpha = R.drawable.abc_textfield_search_activated_mtrl_alpha;
	public static int abc_textfield_search_default_mtrl_alpha = R.drawable.abc_textfield_search_default_mtrl_alpha;
	public static int abc_textfield_search_material = R.drawable.abc_textfield_search_material;
	public static int abc_vector_test = R.drawable.abc_vector_test;
	/**
	 * The entries run in ascending name order by character code, where underscore sorts before
	 * lowercase letters. That is why abc_text_select_handle_right_mtrl above comes before
	 * abc_textfield_activated_mtrl_alpha. A new field keeps this order when placed where that same
	 * comparison puts it.
	 */
	public static int avd_hide_password = R.drawable.avd_hide_password;
	public static int avd_show_password = R.drawable.avd_show_password;
	public static int btn_checkbox_checked_mtrl = R.drawable.btn_checkbox_checked_mtrl;
	public static int btn_checkbox_checked_to_unchecked_mtrl_animation = R.drawable.btn_checkbox_checked_to_unchecked_mtrl_animation;
	public static int btn_checkbox_unchecked_mtrl = R.drawable.btn_checkbox_unchecked_mtrl;
	public static int btn_checkbox_unchecked_to_checked_mtrl_animation = R.drawable.btn_checkbox_unchecked_to_checked_mtrl_animation;
	public static int btn_radio_off_mtrl = R.drawable.btn_radio_off_mtrl;
	public static int btn_radio_off_to_on_mtrl_animation = R.drawable.btn_radio_off_to_on_mtrl_animation;
	public static int btn_radio_on_mtrl = R.drawable.btn_radio_on_mtrl;
	public static int btn_radio_on_to_off_mtrl_animation = R.drawable.btn_radio_on_to_off_mtrl_animation;
	public static int design_fab_background = R.drawable.design_fab_background;
	public static int design_ic_visibility = R.drawable.design_ic_visibility;
	public static int design_ic_visibility_off = R.drawable.design_ic_visibility_off;
	public static int design_password_eye = R.drawable.design_password_eye;
	public static int design_snackbar_background = R.drawable.design_snackbar_background;
	/**
	 * Each initializer reads only R.drawable and never another field of DrawableIds, so the order
	 * of these lines affects no value; moving ic_arrow_back_black_24 elsewhere yields the same
	 * result. An initializer that read a field declared below it through the class name would
	 * instead see 0, the default that field holds until its own line runs.
	 */
	public static int ic_arrow_back_black_24 = R.drawable.ic_arrow_back_black_24;
	public static int ic_call_answer = R.drawable.ic_call_answer;
	public static int ic_call_answer_low = R.drawable.ic_call_answer_low;
	public static int ic_call_answer_video = R.drawable.ic_call_answer_video;
	public static int ic_call_answer_video_low = R.drawable.ic_call_answer_video_low;
	public static int ic_call_decline = R.drawable.ic_call_decline;
	public static int ic_call_decline_low = R.drawable.ic_call_decline_low;
	public static int ic_clear_black_24 = R.drawable.ic_clear_black_24;
	public static int ic_clock_black_24dp = R.drawable.ic_clock_black_24dp;
	public static int ic_keyboard_black_24dp = R.drawable.ic_keyboard_black_24dp;
	public static int ic_m3_chip_check = R.drawable.ic_m3_chip_check;
	public static int ic_m3_chip_checked_circle = R.drawable.ic_m3_chip_checked_circle;
	public static int ic_m3_chip_close = R.drawable.ic_m3_chip_close;
	public static int ic_mtrl_checked_circle = R.drawable.ic_mtrl_checked_circle;
	public static int ic_mtrl_chip_checked_black = R.drawable.ic_mtrl_chip_checked_black;
	public static int ic_mtrl_chip_checked_circle = R.drawable.ic_mtrl_chip_checked_circle;
	public static int ic_mtrl_chip_close_circle = R.drawable.ic_mtrl_chip_close_circle;
	public static int ic_search_black_24 = R.drawable.ic_search_black_24;
	public static int indeterminate_static = R.drawable.indeterminate_static;
	/**
	 * Removing or renaming a field breaks source that names it at compile time. A caller compiled
	 * earlier against the old name links lazily and fails with NoSuchFieldError only when it first
	 * reaches that access, so compiled users must be rebuilt along with this class.
	 */
	public static int m3_avd_hide_password = R.drawable.m3_avd_hide_password;
	public static int m3_avd_show_password = R.drawable.m3_avd_show_password;
	public static int m3_bottom_sheet_drag_handle = R.drawable.m3_bottom_sheet_drag_handle;
	public static int m3_password_eye = R.drawable.m3_password_eye;
	public static int m3_popupmenu_background_overlay = R.drawable.m3_popupmenu_background_overlay;
	public static int m3_radiobutton_ripple = R.drawable.m3_radiobutton_ripple;
	public static int m3_selection_control_ripple = R.drawable.m3_selection_control_ripple;
	public static int m3_tabs_background = R.drawable.m3_tabs_background;
	public static int m3_tabs_line_indicator = R.drawable.m3_tabs_line_indicator;
	public static int m3_tabs_rounded_line_indicator = R.drawable.m3_tabs_rounded_line_indicator;
	public static int m3_tabs_transparent_background = R.drawable.m3_tabs_transparent_background;
	public static int material_cursor_drawable = R.drawable.material_cursor_drawable;
	public static int material_ic_calendar_black_24dp = R.drawable.material_ic_calendar_black_24dp;
	public static int material_ic_clear_black_24dp = R.drawable.material_ic_clear_black_24dp;
	public static int material_ic_edit_black_24dp = R.drawable.material_ic_edit_black_24dp;
	public static int material_ic_keyboard_arrow_left_black_24dp = R.drawable.material_ic_keyboard_arrow_left_black_24dp;
	public static int material_ic_keyboard_arrow_next_black_24dp = R.drawable.material_ic_keyboard_arrow_next_black_24dp;
	public static int material_ic_keyboard_arrow_previous_black_24dp = R.drawable.material_ic_keyboard_arrow_previous_black_24dp;
	public static int material_ic_keyboard_arrow_right_black_24dp = R.drawable.material_ic_keyboard_arrow_right_black_24dp;
	public static int material_ic_menu_arrow_down_black_24dp = R.drawable.material_ic_menu_arrow_down_black_24dp;
	public static int material_ic_menu_arrow_up_black_24dp = R.drawable.material_ic_menu_arrow_up_black_24dp;
	/**
	 * The class is abstract yet declares no abstract method and no constructor, so new
	 * DrawableIds() is rejected by the compiler even though an implicit constructor exists. A
	 * subclass could still be instantiated. Reading a field through such a subclass name reaches
	 * these same static fields and initializes DrawableIds, not the subclass.
	 */
	public static int mtrl_bottomsheet_drag_handle = R.drawable.mtrl_bottomsheet_drag_handle;
	public static int mtrl_checkbox_button = R.drawable.mtrl_checkbox_button;
	public static int mtrl_checkbox_button_checked_unchecked = R.drawable.mtrl_checkbox_button_checked_unchecked;
	public static int mtrl_checkbox_button_icon = R.drawable.mtrl_checkbox_button_icon;
	public static int mtrl_checkbox_button_icon_checked_indeterminate = R.drawable.mtrl_checkbox_button_icon_checked_indeterminate;
	public static int mtrl_checkbox_button_icon_checked_unchecked = R.drawable.mtrl_checkbox_button_icon_checked_unchecked;
	public static int mtrl_checkbox_button_icon_indeterminate_checked = R.drawable.mtrl_checkbox_button_icon_indeterminate_checked;
	public static int mtrl_checkbox_button_icon_indeterminate_unchecked = R.drawable.mtrl_checkbox_button_icon_indeterminate_unchecked;
	public static int mtrl_checkbox_button_icon_unchecked_checked = R.drawable.mtrl_checkbox_button_icon_unchecked_checked;
	public static int mtrl_checkbox_button_icon_unchecked_indeterminate = R.drawable.mtrl_checkbox_button_icon_unchecked_indeterminate;
	public static int mtrl_checkbox_button_unchecked_checked = R.drawable.mtrl_checkbox_button_unchecked_checked;
	public static int mtrl_dialog_background = R.drawable.mtrl_dialog_background;
	public static int mtrl_dropdown_arrow = R.drawable.mtrl_dropdown_arrow;
	public static int mtrl_ic_arrow_drop_down = R.drawable.mtrl_ic_arrow_drop_down;
	public static int mtrl_ic_arrow_drop_up = R.drawable.mtrl_ic_arrow_drop_up;
	public static int mtrl_ic_cancel = R.drawable.mtrl_ic_cancel;
	public static int mtrl_ic_check_mark = R.drawable.mtrl_ic_check_mark;
	public static int mtrl_ic_checkbox_checked = R.drawable.mtrl_ic_checkbox_checked;
	public static int mtrl_ic_checkbox_unchecked = R.drawable.mtrl_ic_checkbox_unchecked;
	public static int mtrl_ic_error = R.drawable.mtrl_ic_error;
	public static int mtrl_ic_indeterminate = R.drawable.mtrl_ic_indeterminate;
	public static int mtrl_navigation_bar_item_background = R.drawable.mtrl_navigation_bar_item_background;
	public static int mtrl_popupmenu_background = R.drawable.mtrl_popupmenu_background;
	public static int mtrl_popupmenu_background_overlay = R.drawable.mtrl_popupmenu_background_overlay;
	/**
	 * Each mtrl_switch_thumb field below is a separate variable. Setting one, say
	 * mtrl_switch_thumb_checked, leaves mtrl_switch_thumb_checked_pressed and the rest untouched,
	 * even though their names share a prefix.
	 */
	public static int mtrl_switch_thumb = R.drawable.mtrl_switch_thumb;
	public static int mtrl_switch_thumb_checked = R.drawable.mtrl_switch_thumb_checked;
	public static int mtrl_switch_thumb_checked_pressed = R.drawable.mtrl_switch_thumb_checked_pressed;
	public static int mtrl_switch_thumb_checked_unchecked = R.drawable.mtrl_switch_thumb_checked_unchecked;
	public static int mtrl_switch_thumb_pressed = R.drawable.mtrl_switch_thumb_pressed;
	public static int mtrl_switch_thumb_pressed_checked = R.drawable.mtrl_switch_thumb_pressed_checked;
	public static int mtrl_switch_thumb_pressed_unchecked = R.drawable.mtrl_switch_thumb_pressed_unchecked;
	public static int mtrl_switch_thumb_unchecked = R.drawable.mtrl_switch_thumb_unchecked;
	public static int mtrl_switch_thumb_unchecked_checked = R.drawable.mtrl_switch_thumb_unchecked_checked;
	public static int mtrl_switch_thumb_unchecked_pressed = R.drawable.mtrl_switch_thumb_unchecked_pressed;
	public static int mtrl_switch_track = R.drawable.mtrl_switch_track;
	public static int mtrl_switch_track_decoration = R.drawable.mtrl_switch_track_decoration;
	public static int mtrl_tabs_default_indicator = R.drawable.mtrl_tabs_default_indicator;
	/**
	 * Like every other field, navigation_empty_icon is loaded by a real field access on each read
	 * rather than folded into the caller as a literal. A caller that stores the int in a local
	 * keeps that copy even if the field is reassigned later.
	 */
	public static int navigation_empty_icon = R.drawable.navigation_empty_icon;
	public static int notification_action_background = R.drawable.notification_action_background;
	public static int notification_bg = R.drawable.notification_bg;
	public static int notification_bg_low = R.drawable.notification_bg_low;
	public static int notification_bg_low_normal = R.drawable.notification_bg_low_normal;
	public static int notification_bg_low_pressed = R.drawable.notification_bg_low_pressed;
	public static int notification_bg_normal = R.drawable.notification_bg_normal;
	public static int notification_bg_normal_pressed = R.drawable.notification_bg_normal_pressed;
	public static int notification_icon_background = R.drawable.notification_icon_background;
	public static int notification_oversize_large_icon_bg = R.drawable.notification_oversize_large_icon_bg;
	public static int notification_template_icon_bg = R.drawable.notification_template_icon_bg;
	public static int notification_template_icon_low_bg = R.drawable.notification_template_icon_low_bg;
	public static int notification_tile_bg = R.drawable.notification_tile_bg;
	public static int notify_panel_notification_icon_bg = R.drawable.notify_panel_notification_icon_bg;
	/**
	 * test_level_drawable gets no special handling: it is copied exactly like its neighbours, so
	 * callers receive whatever R.drawable holds under that name at initialization.
	 */
	public static int test_level_drawable = R.drawable.test_level_drawable;
	public static int tooltip_frame_dark = R.drawable.tooltip_frame_dark;
	/**
	 * This is the final initializer, so once its assignment completes the class is fully
	 * initialized. Any other thread that was blocked waiting on that initialization then proceeds
	 * and is guaranteed to see every value assigned above.
	 */
	public static int tooltip_frame_light = R.drawable.tooltip_frame_light;
}
