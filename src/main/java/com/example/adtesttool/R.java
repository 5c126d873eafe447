package com.example.adtesttool;

public final class R {
  public static final class color {
    public static final int ttt_callback_color_selector = 2131100172;

    public static final int ttt_color_333 = 2131100173;

    public static final int ttt_color_666 = 2131100174;

    public static final int ttt_color_999 = 2131100175;

    public static final int ttt_color_title = 2131100176;

    public static final int ttt_load_status_color_selector = 2131100177;

    private color() {}
  }

  public static final class drawable {
    public static final int ttt_ad_cover_btn_begin_bg = 2131233806;

    public static final int ttt_ad_load_bg_selector = 2131233807;

    public static final int ttt_ad_load_btn_bg_shape = 2131233808;

    public static final int ttt_ad_load_fail_bg_shape = 2131233809;

    public static final int ttt_ad_load_success_bg_shape = 2131233810;

    public static final int ttt_ad_unload_bg_shape = 2131233811;

    public static final int ttt_alert_selector = 2131233812;

    public static final int ttt_arrow_selector = 2131233813;

    public static final int ttt_btn_bg_blue = 2131233814;

    public static final int ttt_btn_bg_creative = 2131233815;

    public static final int ttt_btn_bg_red = 2131233816;

    public static final int ttt_card_bg = 2131233817;

    public static final int ttt_dialog_bg_shape = 2131233818;

    public static final int ttt_dislike_icon = 2131233819;

    public static final int ttt_mediation_card_bg = 2131233820;

    public static final int ttt_mute = 2131233821;

    public static final int ttt_rit_bidding_bg_shape = 2131233822;

    private drawable() {}
  }

  public static final class id {
    public static final int ad_contentPanel = 2131361873;

    public static final int ad_id = 2131361875;

    public static final int ad_id_tv = 2131361876;

    public static final int ad_list = 2131361877;

    public static final int ad_load_btn = 2131361878;

    public static final int ad_load_desc = 2131361879;

    public static final int ad_load_status = 2131361880;

    public static final int ad_load_title = 2131361881;

    public static final int ad_title_creative_btn_layout = 2131361883;

    public static final int ad_type = 2131361884;

    public static final int adapter_no_fit = 2131361885;

    public static final int adapter_status = 2131361886;

    public static final int adapter_version = 2131361887;

    public static final int adn_icon = 2131361889;

    public static final int adn_info = 2131361890;

    public static final int adn_layout = 2131361891;

    public static final int adn_list = 2131361892;

    public static final int adn_name = 2131361893;

    public static final int adn_no_fit = 2131361894;

    public static final int adn_num = 2131361895;

    public static final int adn_type = 2131361896;

    public static final int adn_version = 2131361897;

    public static final int adns_info = 2131361898;

    public static final int app_id = 2131361912;

    public static final int app_key = 2131361913;

    public static final int back_view = 2131361930;

    public static final int banner_container = 2131361931;

    public static final int bidding_ad = 2131361938;

    public static final int btn_listitem_creative = 2131361959;

    public static final int btn_listitem_remove = 2131361960;

    public static final int btn_listitem_stop = 2131361961;

    public static final int callback_content = 2131361969;

    public static final int callback_info_layout = 2131361970;

    public static final int callback_layout = 2131361971;

    public static final int callback_list = 2131361972;

    public static final int callback_name = 2131361973;

    public static final int cancel_btn = 2131361975;

    public static final int config_is_load = 2131362018;

    public static final int confirm_btn = 2131362020;

    public static final int detail = 2131362055;

    public static final int device_id = 2131362065;

    public static final int draw_container = 2131362081;

    public static final int feed_container = 2131362156;

    public static final int icon_source_layout = 2131362218;

    public static final int iv_listitem_dislike = 2131362250;

    public static final int iv_listitem_dislike_layout = 2131362251;

    public static final int iv_listitem_express = 2131362252;

    public static final int iv_listitem_icon = 2131362253;

    public static final int iv_listitem_image = 2131362254;

    public static final int iv_listitem_image1 = 2131362255;

    public static final int iv_listitem_image2 = 2131362256;

    public static final int iv_listitem_image3 = 2131362257;

    public static final int iv_listitem_video = 2131362258;

    public static final int layout_image_group = 2131362914;

    public static final int manifest_status = 2131362946;

    public static final int msdk_version = 2131362982;

    public static final int orientation_info = 2131363051;

    public static final int orientation_layout = 2131363052;

    public static final int orientation_type = 2131363053;

    public static final int orientation_type_edit = 2131363054;

    public static final int os = 2131363055;

    public static final int progress_bar = 2131363108;

    public static final int progress_text = 2131363114;

    public static final int radio_express1 = 2131363131;

    public static final int radio_express2 = 2131363132;

    public static final int radio_group = 2131363133;

    public static final int radio_horizontal = 2131363134;

    public static final int radio_native = 2131363135;

    public static final int radio_vertical = 2131363136;

    public static final int render_info = 2131363142;

    public static final int render_type = 2131363143;

    public static final int render_type_edit = 2131363144;

    public static final int right_arrow = 2131363150;

    public static final int rit_id = 2131363153;

    public static final int sdk_status = 2131363174;

    public static final int slot_id = 2131363249;

    public static final int slot_id_info = 2131363250;

    public static final int slot_id_tv = 2131363251;

    public static final int slot_layout = 2131363252;

    public static final int slot_list = 2131363253;

    public static final int slot_load_status = 2131363254;

    public static final int space_bottom = 2131363264;

    public static final int space_top = 2131363266;

    public static final int splash_container = 2131363270;

    public static final int test_app_name = 2131363337;

    public static final int title = 2131363366;

    public static final int title_desc = 2131363374;

    public static final int title_layout = 2131363375;

    public static final int tt_ad_logo = 2131363391;

    public static final int tv_content = 2131363429;

    public static final int tv_listitem_ad_desc = 2131363432;

    public static final int tv_listitem_ad_source = 2131363433;

    public static final int tv_listitem_ad_title = 2131363434;

    public static final int tv_source_desc_layout = 2131363444;

    public static final int type_info = 2131363450;

    private id() {}
  }

  public static final class layout {
    public static final int ttt_activity_ad_rit = 2131558831;

    public static final int ttt_activity_ad_slot = 2131558832;

    public static final int ttt_activity_adn_detail = 2131558833;

    public static final int ttt_activity_adn_main = 2131558834;

    public static final int ttt_activity_base = 2131558835;

    public static final int ttt_activity_base_header = 2131558836;

    public static final int ttt_activity_test = 2131558837;

    public static final int ttt_activity_test_main = 2131558838;

    public static final int ttt_ad_list_child_item = 2131558839;

    public static final int ttt_ad_list_group_item = 2131558840;

    public static final int ttt_adn_list_item = 2131558841;

    public static final int ttt_callback_list_item = 2131558842;

    public static final int ttt_dialog_orientation_select = 2131558843;

    public static final int ttt_dialog_render_select = 2131558844;

    public static final int ttt_listitem_ad_download_btn_layout = 2131558845;

    public static final int ttt_listitem_ad_group_pic = 2131558846;

    public static final int ttt_listitem_ad_icon_source_layout = 2131558847;

    public static final int ttt_listitem_ad_large_pic = 2131558848;

    public static final int ttt_listitem_ad_large_video = 2131558849;

    public static final int ttt_listitem_ad_native_express = 2131558850;

    public static final int ttt_listitem_ad_small_pic = 2131558851;

    public static final int ttt_listitem_ad_title_creative_btn_layout = 2131558852;

    public static final int ttt_listitem_ad_vertical_pic = 2131558853;

    public static final int ttt_msdk_info_layout = 2131558854;

    public static final int ttt_rit_info_layout = 2131558855;

    public static final int ttt_slot_info_layout = 2131558856;

    public static final int ttt_slot_list_item = 2131558857;

    private layout() {}
  }

  public static final class mipmap {
    public static final int ttt_alert_error = 2131624031;

    public static final int ttt_alert_success = 2131624032;

    public static final int ttt_alert_warning = 2131624033;

    public static final int ttt_arrow_down = 2131624034;

    public static final int ttt_arrow_right = 2131624035;

    public static final int ttt_back_icon = 2131624036;

    public static final int ttt_icon_admob = 2131624037;

    public static final int ttt_icon_baidu = 2131624038;

    public static final int ttt_icon_custom = 2131624039;

    public static final int ttt_icon_gdt = 2131624040;

    public static final int ttt_icon_klevin = 2131624041;

    public static final int ttt_icon_ks = 2131624042;

    public static final int ttt_icon_mintegral = 2131624043;

    public static final int ttt_icon_pangle = 2131624044;

    public static final int ttt_icon_sigmob = 2131624045;

    public static final int ttt_icon_unity = 2131624046;

    private mipmap() {}
  }

  private R() {}
}
