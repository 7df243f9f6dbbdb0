/*
 * Constant tables for 41 faces numbered 0000 to 0040, plus two ids for the face package as a
 * whole. Each face has three constants that share its number. TAG is the string that marks the
 * face inside message text, RES is a drawable resource id, and DES is a layout resource id used
 * for the description. The tags are the only values that appear in message text. The int values
 * are references into the generated R class and are not computed here.
 */
package calbelia.mafamily.facesystem;

import com.calbelia.mafamily.R;

/**
 * FaceDictionary类用于指定不同的ID映射值，主要包括Tag，Recource，Description。
 * 其中包括TAG代表通过相应的文字来传递，
 *				RES代表相应在res中的一个res_ID值
 *				DES代表相应的表情描述
 *				NUM_ID代表所表示的是表情数量
 *				RESPKG_DESC_ID表示表情包的描述
 */
public class FaceDictionary {

    /**
     * The value is a resource id from R, not a count of faces; the groups below number 41.
     */
    public static final int FACE_NUM_ID = R.anim.abc_fade_in;
    /**
     * Describes the face package as a whole, unlike the per-face DES ids below.
     */
    public static final int FACE_RESPKG_DESC_ID = R.layout.abc_action_bar_decor;

    /**
     * Each tag is 11 characters: the shared 7-character prefix /ma`fg_ followed by the face number
     * padded to four digits, so 0000 here and 0040 in the last group. Because every tag starts
     * with the same prefix, a character-by-character matcher can tell faces apart only at the
     * digits. Any text that begins with the prefix is held as a possible code until it completes
     * or fails.
     */
    public static final String FACE_0000_TAG = "/ma`fg_0000";
    /**
     * RES and DES are tied to TAG only by sharing the number in their names, so renumbering a face
     * means changing all three constants together.
     */
    public static final int FACE_0000_RES = R.drawable.abc_ab_bottom_solid_dark_holo;
    public static final int FACE_0000_DES = R.layout.abc_action_bar_decor_include;

    /**
     * TAG values are compile-time String constants, so code compiled against them copies the text.
     * Changing a tag needs its users recompiled, and message text written with the old tag no
     * longer matches.
     */
    public static final String FACE_0001_TAG = "/ma`fg_0001";
    public static final int FACE_0001_RES = R.drawable.abc_ab_bottom_solid_light_holo;
    public static final int FACE_0001_DES = R.layout.abc_action_bar_decor_overlay;

    public static final String FACE_0002_TAG = "/ma`fg_0002";
    public static final int FACE_0002_RES = R.drawable.abc_ab_bottom_transparent_dark_holo;
    public static final int FACE_0002_DES = R.layout.abc_action_bar_home;

    /**
     * The backtick is an ordinary character of the tag, not an escape, and message text must
     * contain it exactly.
     */
    public static final String FACE_0003_TAG = "/ma`fg_0003";
    public static final int FACE_0003_RES = R.drawable.abc_ab_bottom_transparent_light_holo;
    public static final int FACE_0003_DES = R.layout.abc_action_bar_tab;

    public static final String FACE_0004_TAG = "/ma`fg_0004";
    public static final int FACE_0004_RES = R.drawable.abc_ab_share_pack_holo_dark;
    public static final int FACE_0004_DES = R.layout.abc_action_bar_tabbar;

    public static final String FACE_0005_TAG = "/ma`fg_0005";
    public static final int FACE_0005_RES = R.drawable.abc_ab_share_pack_holo_light;
    public static final int FACE_0005_DES = R.layout.abc_action_bar_title_item;

    public static final String FACE_0006_TAG = "/ma`fg_0006";
    public static final int FACE_0006_RES = R.drawable.abc_ab_solid_dark_holo;
    public static final int FACE_0006_DES = R.layout.abc_action_bar_view_list_nav_layout;

    public static final String FACE_0007_TAG = "/ma`fg_0007";
    public static final int FACE_0007_RES = R.drawable.abc_ab_solid_light_holo;
    public static final int FACE_0007_DES = R.layout.abc_action_menu_item_layout;

    public static final String FACE_0008_TAG = "/ma`fg_0008";
    public static final int FACE_0008_RES = R.drawable.abc_ab_stacked_solid_dark_holo;
    public static final int FACE_0008_DES = R.layout.abc_action_menu_layout;

    public static final String FACE_0009_TAG = "/ma`fg_0009";
    public static final int FACE_0009_RES = R.drawable.abc_ab_stacked_solid_light_holo;
    public static final int FACE_0009_DES = R.layout.abc_action_mode_bar;

    /**
     * Face ten's tag ends in 0010, not 10. Because all tags have the same length and differ from
     * each other, no tag is a prefix of another, and a matcher can stop at the first complete tag
     * without missing a longer one.
     */
    public static final String FACE_0010_TAG = "/ma`fg_0010";
    public static final int FACE_0010_RES = R.drawable.abc_ab_stacked_transparent_dark_holo;
    public static final int FACE_0010_DES = R.layout.abc_action_mode_close_item;

    public static final String FACE_0011_TAG = "/ma`fg_0011";
    public static final int FACE_0011_RES = R.drawable.abc_ab_stacked_transparent_light_holo;
    public static final int FACE_0011_DES = R.layout.abc_activity_chooser_view;

    public static final String FACE_0012_TAG = "/ma`fg_0012";
    public static final int FACE_0012_RES = R.drawable.abc_ab_transparent_dark_holo;
    public static final int FACE_0012_DES = R.layout.abc_activity_chooser_view_include;

    public static final String FACE_0013_TAG = "/ma`fg_0013";
    public static final int FACE_0013_RES = R.drawable.abc_ab_transparent_light_holo;
    public static final int FACE_0013_DES = R.layout.abc_activity_chooser_view_list_item;

    public static final String FACE_0014_TAG = "/ma`fg_0014";
    public static final int FACE_0014_RES = R.drawable.abc_cab_background_bottom_holo_dark;
    public static final int FACE_0014_DES = R.layout.abc_expanded_menu_layout;

    public static final String FACE_0015_TAG = "/ma`fg_0015";
    public static final int FACE_0015_RES = R.drawable.abc_cab_background_bottom_holo_light;
    public static final int FACE_0015_DES = R.layout.abc_list_menu_item_checkbox;

    public static final String FACE_0016_TAG = "/ma`fg_0016";
    public static final int FACE_0016_RES = R.drawable.abc_cab_background_top_holo_dark;
    public static final int FACE_0016_DES = R.layout.abc_list_menu_item_icon;

    public static final String FACE_0017_TAG = "/ma`fg_0017";
    public static final int FACE_0017_RES = R.drawable.abc_cab_background_top_holo_light;
    public static final int FACE_0017_DES = R.layout.abc_list_menu_item_layout;

    public static final String FACE_0018_TAG = "/ma`fg_0018";
    public static final int FACE_0018_RES = R.drawable.abc_ic_ab_back_holo_dark;
    public static final int FACE_0018_DES = R.layout.abc_list_menu_item_radio;

    public static final String FACE_0019_TAG = "/ma`fg_0019";
    public static final int FACE_0019_RES = R.drawable.abc_ic_ab_back_holo_light;
    public static final int FACE_0019_DES = R.layout.abc_popup_menu_item_layout;

    public static final String FACE_0020_TAG = "/ma`fg_0020";
    public static final int FACE_0020_RES = R.drawable.abc_ic_cab_done_holo_dark;
    public static final int FACE_0020_DES = R.layout.abc_search_dropdown_item_icons_2line;

    public static final String FACE_0021_TAG = "/ma`fg_0021";
    public static final int FACE_0021_RES = R.drawable.abc_ic_cab_done_holo_light;
    public static final int FACE_0021_DES = R.layout.abc_search_view;

    /**
     * Every tag must differ from the others, since the text is all that identifies a face in a
     * message.
     */
    public static final String FACE_0022_TAG = "/ma`fg_0022";
    public static final int FACE_0022_RES = R.drawable.abc_ic_clear;
    public static final int FACE_0022_DES = R.layout.act_about;

    public static final String FACE_0023_TAG = "/ma`fg_0023";
    public static final int FACE_0023_RES = R.drawable.abc_ic_clear_disabled;
    public static final int FACE_0023_DES = R.layout.act_acountsetting;

    public static final String FACE_0024_TAG = "/ma`fg_0024";
    public static final int FACE_0024_RES = R.drawable.abc_ic_clear_holo_light;
    public static final int FACE_0024_DES = R.layout.act_add_ele;

    public static final String FACE_0025_TAG = "/ma`fg_0025";
    public static final int FACE_0025_RES = R.drawable.abc_ic_clear_normal;
    public static final int FACE_0025_DES = R.layout.act_add_member_old;

    public static final String FACE_0026_TAG = "/ma`fg_0026";
    public static final int FACE_0026_RES = R.drawable.abc_ic_clear_search_api_disabled_holo_light;
    public static final int FACE_0026_DES = R.layout.act_addmemberbyacount;

    public static final String FACE_0027_TAG = "/ma`fg_0027";
    public static final int FACE_0027_RES = R.drawable.abc_ic_clear_search_api_holo_light;
    public static final int FACE_0027_DES = R.layout.act_alert;

    public static final String FACE_0028_TAG = "/ma`fg_0028";
    public static final int FACE_0028_RES = R.drawable.abc_ic_commit_search_api_holo_dark;
    public static final int FACE_0028_DES = R.layout.act_applyfor;

    public static final String FACE_0029_TAG = "/ma`fg_0029";
    public static final int FACE_0029_RES = R.drawable.abc_ic_commit_search_api_holo_light;
    public static final int FACE_0029_DES = R.layout.act_capture;

    public static final String FACE_0030_TAG = "/ma`fg_0030";
    public static final int FACE_0030_RES = R.drawable.abc_ic_go;
    public static final int FACE_0030_DES = R.layout.act_change_pn;

    public static final String FACE_0031_TAG = "/ma`fg_0031";
    public static final int FACE_0031_RES = R.drawable.abc_ic_go_search_api_holo_light;
    public static final int FACE_0031_DES = R.layout.act_change_pwd;

    public static final String FACE_0032_TAG = "/ma`fg_0032";
    public static final int FACE_0032_RES = R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark;
    public static final int FACE_0032_DES = R.layout.act_change_tel;

    public static final String FACE_0033_TAG = "/ma`fg_0033";
    public static final int FACE_0033_RES = R.drawable.abc_ic_menu_moreoverflow_normal_holo_light;
    public static final int FACE_0033_DES = R.layout.act_change_tel_new;

    public static final String FACE_0034_TAG = "/ma`fg_0034";
    public static final int FACE_0034_RES = R.drawable.abc_ic_menu_share_holo_dark;
    public static final int FACE_0034_DES = R.layout.act_changeresults;

    public static final String FACE_0035_TAG = "/ma`fg_0035";
    public static final int FACE_0035_RES = R.drawable.abc_ic_menu_share_holo_light;
    public static final int FACE_0035_DES = R.layout.act_codeadd_member;

    public static final String FACE_0036_TAG = "/ma`fg_0036";
    public static final int FACE_0036_RES = R.drawable.abc_ic_search;
    public static final int FACE_0036_DES = R.layout.act_coinmall;

    public static final String FACE_0037_TAG = "/ma`fg_0037";
    public static final int FACE_0037_RES = R.drawable.abc_ic_search_api_holo_light;
    public static final int FACE_0037_DES = R.layout.act_ele_list;

    public static final String FACE_0038_TAG = "/ma`fg_0038";
    public static final int FACE_0038_RES = R.drawable.abc_ic_voice_search;
    public static final int FACE_0038_DES = R.layout.act_eye_helper;

    public static final String FACE_0039_TAG = "/ma`fg_0039";
    public static final int FACE_0039_RES = R.drawable.abc_ic_voice_search_api_holo_light;
    public static final int FACE_0039_DES = R.layout.act_guide;

    /**
     * Last and 41st group. A new face would continue the series as 0041 with its own TAG, RES and
     * DES.
     */
    public static final String FACE_0040_TAG = "/ma`fg_0040";
    public static final int FACE_0040_RES = R.drawable.abc_item_background_holo_dark;
    public static final int FACE_0040_DES = R.layout.act_help;
}
