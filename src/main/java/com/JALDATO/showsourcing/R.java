package com.JALDATO.showsourcing;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2131034145;

    public static int purple_200 = 2131034203;

    public static int purple_500 = 2131034204;

    public static int purple_700 = 2131034205;

    public static int teal_200 = 2131034218;

    public static int teal_700 = 2131034219;

    public static int white = 2131034224;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 2131165299;

    public static int ic_launcher_foreground = 2131165300;

    public static int ic_camera = 2131165301;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131492864;

    public static int ic_launcher_full = 2131492865;

    public static int ic_launcher_round = 2131492866;
  }

  public static final class plurals {
    private plurals() {}

    public static int delete_or_move_products = 2131558400;

    public static int products_count = 2131558401;

    public static int vendors_count = 2131558402;
  }

  public static final class string {
    private string() {}

    public static int about = 2131623963;

    public static int about_version = 2131623964;

    public static int account = 2131623965;

    public static int add = 2131623966;

    public static int add_card_photo = 2131623967;

    public static int add_vendor = 2131623968;

    public static int address = 2131623969;

    public static int alert_fallback_title = 2131623970;

    public static int app_name = 2131623972;

    public static int back = 2131623973;

    public static int camera_fit_card = 2131623981;

    public static int camera_take_many = 2131623982;

    public static int cancel = 2131623983;

    public static int card_n = 2131623984;

    public static int card_photo = 2131623985;

    public static int card_tap_to_adjust = 2131623986;

    public static int category = 2131623987;

    public static int choose_card_photos = 2131623988;

    public static int choose_photos = 2131623989;

    public static int close_photos = 2131623991;

    public static int code = 2131623993;

    public static int company_name = 2131624012;

    public static int contact = 2131624013;

    public static int contact_person = 2131624014;

    public static int container_cost = 2131624015;

    public static int container_qty = 2131624016;

    public static int content_back = 2131624017;

    public static int costs = 2131624019;

    public static int could_not_read_card = 2131624020;

    public static int country_of_origin = 2131624021;

    public static int crop_move_corners = 2131624022;

    public static int ctnr_qty = 2131624023;

    public static int delete = 2131624026;

    public static int delete_product = 2131624027;

    public static int delete_product_title = 2131624028;

    public static int delete_vendor = 2131624029;

    public static int delete_vendor_title = 2131624030;

    public static int done = 2131624031;

    public static int done_count = 2131624032;

    public static int edit = 2131624034;

    public static int edit_product = 2131624035;

    public static int edit_vendor = 2131624036;

    public static int email = 2131624037;

    public static int error_account_exists = 2131624038;

    public static int error_card_reading_failed = 2131624039;

    public static int error_generic = 2131624040;

    public static int error_no_signal = 2131624041;

    public static int error_not_signed_in = 2131624042;

    public static int frame_landscape = 2131624046;

    public static int frame_portrait = 2131624047;

    public static int frame_square = 2131624048;

    public static int mark_all_read = 2131624108;

    public static int moq = 2131624109;

    public static int new_products = 2131624111;

    public static int new_tag = 2131624112;

    public static int new_vendor = 2131624113;

    public static int no_alerts = 2131624114;

    public static int no_name = 2131624115;

    public static int no_text_on_card = 2131624116;

    public static int no_vendor = 2131624117;

    public static int not_deleted = 2131624118;

    public static int not_deleted_no_permission = 2131624119;

    public static int not_saved = 2131624120;

    public static int not_saved_no_permission_product = 2131624121;

    public static int not_saved_no_permission_vendor = 2131624122;

    public static int notes = 2131624124;

    public static int offline_showing_saved = 2131624125;

    public static int ok = 2131624126;

    public static int package_cost = 2131624127;

    public static int package_label = 2131624128;

    public static int password = 2131624129;

    public static int phone = 2131624130;

    public static int photo = 2131624131;

    public static int photo_n = 2131624132;

    public static int photo_of_business_card = 2131624133;

    public static int price = 2131624134;

    public static int price_term = 2131624135;

    public static int price_with_term = 2131624136;

    public static int product = 2131624137;

    public static int reading_card = 2131624140;

    public static int remove_card_n = 2131624141;

    public static int remove_photo_n = 2131624142;

    public static int remove_saved_photo = 2131624143;

    public static int removed_for_team = 2131624144;

    public static int save_changes = 2131624145;

    public static int save_product = 2131624146;

    public static int save_settings = 2131624147;

    public static int save_vendor = 2131624148;

    public static int saved_ok = 2131624149;

    public static int saved_on_phone = 2131624150;

    public static int saving = 2131624151;

    public static int scan_business_card = 2131624152;

    public static int search_products = 2131624154;

    public static int search_vendors = 2131624155;

    public static int settings_after_saving_keep = 2131624157;

    public static int settings_help = 2131624158;

    public static int settings_nothing_changed = 2131624159;

    public static int settings_saved = 2131624160;

    public static int settings_shared = 2131624161;

    public static int show_as_grid = 2131624162;

    public static int show_as_list = 2131624163;

    public static int sign_in = 2131624164;

    public static int sign_in_checking = 2131624165;

    public static int sign_in_code_resent = 2131624166;

    public static int sign_in_code_sent_to = 2131624167;

    public static int sign_in_create_account = 2131624168;

    public static int sign_in_creating = 2131624169;

    public static int sign_in_have_account = 2131624170;

    public static int sign_in_new_here = 2131624171;

    public static int sign_in_password_hint = 2131624172;

    public static int sign_in_resend_code = 2131624173;

    public static int sign_in_signing_in = 2131624174;

    public static int sign_in_verify = 2131624175;

    public static int sign_out = 2131624176;

    public static int signed_in = 2131624177;

    public static int status = 2131624181;

    public static int tab_alerts = 2131624185;

    public static int tab_create = 2131624186;

    public static int tab_products = 2131624187;

    public static int tab_settings = 2131624188;

    public static int tab_vendors = 2131624189;

    public static int tags = 2131624190;

    public static int take_card_photo = 2131624191;

    public static int take_photos = 2131624192;

    public static int take_product_photo = 2131624193;

    public static int tariff = 2131624194;

    public static int tariff_pct = 2131624195;

    public static int vendor = 2131624199;

    public static int vendor_has_products = 2131624200;

    public static int vendor_products_header = 2131624201;

    public static int vendor_title_fallback = 2131624202;

    public static int venue = 2131624203;

    public static int waiting_for_signal = 2131624204;

    public static int website = 2131624205;

    public static int wechat = 2131624206;

    public static int whole_photo = 2131624207;
  }

  public static final class style {
    private style() {}

    public static int Theme_ShowSourcing = 2131689743;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2131820544;

    public static int data_extraction_rules = 2131820545;

    public static int file_paths = 2131820546;
  }
}
