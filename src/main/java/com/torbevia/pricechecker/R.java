package com.torbevia.pricechecker;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int black = 0x7f050021;
        public static final int gray = 0x7f05005c;
        public static final int light_gray = 0x7f05005f;
        public static final int primary = 0x7f0502d1;
        public static final int white = 0x7f0502e8;

        private color() {
        }
    }

    public static final class drawable {
        public static final int app_icon = 0x7f070078;
        public static final int backspace_icon = 0x7f07007b;
        public static final int baseline_check_24 = 0x7f07007c;
        public static final int baseline_close_24 = 0x7f07007d;
        public static final int circle = 0x7f070086;
        public static final int exit_icon = 0x7f07008c;
        public static final int ic_launcher_background = 0x7f070091;
        public static final int ic_launcher_foreground = 0x7f070092;
        public static final int settings_icon = 0x7f0700e2;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_settings_apply = 0x7f080043;
        public static final int autorun_on_reboot = 0x7f080058;
        public static final int button0 = 0x7f080064;
        public static final int button1 = 0x7f080065;
        public static final int button2 = 0x7f080066;
        public static final int button3 = 0x7f080067;
        public static final int button4 = 0x7f080068;
        public static final int button5 = 0x7f080069;
        public static final int button6 = 0x7f08006a;
        public static final int button7 = 0x7f08006b;
        public static final int button8 = 0x7f08006c;
        public static final int button9 = 0x7f08006d;
        public static final int button_backspace = 0x7f08006f;
        public static final int change_access_code_button = 0x7f08007c;
        public static final int circle1 = 0x7f080080;
        public static final int circle2 = 0x7f080081;
        public static final int circle3 = 0x7f080082;
        public static final int circle4 = 0x7f080083;
        public static final int circle5 = 0x7f080084;
        public static final int circle6 = 0x7f080085;
        public static final int close_button = 0x7f08008b;
        public static final int exit_button = 0x7f0800c8;
        public static final int ftp_server_login = 0x7f0800db;
        public static final int ftp_server_password = 0x7f0800dc;
        public static final int ftp_server_port = 0x7f0800dd;
        public static final int hardware_id = 0x7f0800e7;
        public static final int license_key = 0x7f080103;
        public static final int mode_radio_group = 0x7f080126;
        public static final int play_scan_sound = 0x7f08016a;
        public static final int radio_demo_mode = 0x7f080171;
        public static final int radio_offline_mode = 0x7f080172;
        public static final int radio_online_mode = 0x7f080173;
        public static final int screen_font_size = 0x7f080183;
        public static final int screen_fullscreen = 0x7f080184;
        public static final int screen_no_block = 0x7f080185;
        public static final int screen_orientation = 0x7f080186;
        public static final int scroll_view = 0x7f08018b;
        public static final int server_address = 0x7f0801a8;
        public static final int server_connect_timeout = 0x7f0801a9;
        public static final int server_login = 0x7f0801aa;
        public static final int server_password = 0x7f0801ab;
        public static final int server_readwrite_timeout = 0x7f0801ac;
        public static final int settings_button = 0x7f0801ad;
        public static final int settings_ftp_server_parameters_layout = 0x7f0801ae;
        public static final int settings_server_parameters_layout = 0x7f0801af;
        public static final int settings_weight_barcode_parameters_layout = 0x7f0801b0;
        public static final int system_settings_button = 0x7f0801d7;
        public static final int template = 0x7f0801e6;
        public static final int template_show_product_info_timeout = 0x7f0801e7;
        public static final int template_type = 0x7f0801e8;
        public static final int template_welcome_text = 0x7f0801e9;
        public static final int timer = 0x7f0801fb;
        public static final int title = 0x7f0801fc;
        public static final int use_access_code_for_exit = 0x7f080210;
        public static final int use_access_code_for_settings = 0x7f080211;
        public static final int use_ftp_server = 0x7f080212;
        public static final int use_video_player = 0x7f080213;
        public static final int use_weight_barcodes = 0x7f080214;
        public static final int video_player_muted = 0x7f080216;
        public static final int web_view = 0x7f08021f;
        public static final int weight_barcode_decimals = 0x7f080220;
        public static final int weight_barcode_prefixes = 0x7f080221;
        public static final int weight_barcode_product_code_len = 0x7f080222;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_access = 0x7f0b001c;
        public static final int activity_main = 0x7f0b001d;
        public static final int activity_no_license = 0x7f0b001e;
        public static final int activity_settings = 0x7f0b001f;
        public static final int dropdown_item = 0x7f0b0030;

        private layout() {
        }
    }

    public static final class menu {
        public static final int settings_menu = 0x7f0d0000;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0e0000;
        public static final int ic_launcher_round = 0x7f0e0001;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int scan = 0x7f100000;

        private raw() {
        }
    }

    public static final class string {
        public static final int access_activity_codes_do_not_match = 0x7f11001b;
        public static final int access_activity_enter_new_access_code = 0x7f11001c;
        public static final int access_activity_repeat_access_code = 0x7f11001d;
        public static final int access_activity_wrong_code = 0x7f11001e;
        public static final int activity_access_enter_access_code = 0x7f11001f;
        public static final int app_name = 0x7f110021;
        public static final int common_yesno_no = 0x7f11002d;
        public static final int common_yesno_yes = 0x7f11002e;
        public static final int demo_apple = 0x7f11002f;
        public static final int demo_banana = 0x7f110030;
        public static final int demo_beef = 0x7f110031;
        public static final int demo_beet = 0x7f110032;
        public static final int demo_bell_pepper = 0x7f110033;
        public static final int demo_bread = 0x7f110034;
        public static final int demo_broccoli = 0x7f110035;
        public static final int demo_champignons = 0x7f110036;
        public static final int demo_cherry = 0x7f110037;
        public static final int demo_chinse_cabbage = 0x7f110038;
        public static final int demo_corn = 0x7f110039;
        public static final int demo_cucumbers = 0x7f11003a;
        public static final int demo_egg_plant = 0x7f11003b;
        public static final int demo_eggs = 0x7f11003c;
        public static final int demo_grape = 0x7f11003d;
        public static final int demo_kiwifruit = 0x7f11003e;
        public static final int demo_lemons = 0x7f11003f;
        public static final int demo_mackerel = 0x7f110040;
        public static final int demo_onion = 0x7f110041;
        public static final int demo_parsley = 0x7f110042;
        public static final int demo_peaches = 0x7f110043;
        public static final int demo_pineapple = 0x7f110044;
        public static final int demo_potato = 0x7f110045;
        public static final int demo_radish = 0x7f110046;
        public static final int demo_red_pepper = 0x7f110047;
        public static final int demo_strawberry = 0x7f110048;
        public static final int demo_tomatoes = 0x7f110049;
        public static final int main_activity_xml_not_found = 0x7f110061;
        public static final int main_activity_xml_processing = 0x7f110062;
        public static final int no_license_activity_continue_after = 0x7f1100b7;
        public static final int no_license_activity_no_license_text = 0x7f1100b8;
        public static final int settings_access_code = 0x7f1100c2;
        public static final int settings_activity_preset_template_supermarket = 0x7f1100c3;
        public static final int settings_activity_preset_template_wholesale_retail_store = 0x7f1100c4;
        public static final int settings_activity_saved = 0x7f1100c5;
        public static final int settings_activity_settings_saving_error = 0x7f1100c6;
        public static final int settings_activity_title = 0x7f1100c7;
        public static final int settings_autorun_on_reboot = 0x7f1100c8;
        public static final int settings_change_access_code = 0x7f1100c9;
        public static final int settings_connection_timeout_range = 0x7f1100ca;
        public static final int settings_data_server_prefix = 0x7f1100cb;
        public static final int settings_demo_mode = 0x7f1100cc;
        public static final int settings_display_do_not_turn_off = 0x7f1100cd;
        public static final int settings_display_font_size = 0x7f1100ce;
        public static final int settings_display_fullscreen = 0x7f1100cf;
        public static final int settings_ftp_port = 0x7f1100d0;
        public static final int settings_ftp_port_range = 0x7f1100d1;
        public static final int settings_ftp_server = 0x7f1100d2;
        public static final int settings_hardware_id = 0x7f1100d3;
        public static final int settings_license = 0x7f1100d4;
        public static final int settings_license_key = 0x7f1100d5;
        public static final int settings_mode = 0x7f1100d6;
        public static final int settings_new_access_code_changed = 0x7f1100d7;
        public static final int settings_offline_mode = 0x7f1100d8;
        public static final int settings_online_mode = 0x7f1100d9;
        public static final int settings_other = 0x7f1100da;
        public static final int settings_play_scan_sound = 0x7f1100db;
        public static final int settings_read_write_timeout_range = 0x7f1100dc;
        public static final int settings_run = 0x7f1100dd;
        public static final int settings_scan_barcode_default = 0x7f1100de;
        public static final int settings_screen_horizontal = 0x7f1100df;
        public static final int settings_screen_orientation = 0x7f1100e0;
        public static final int settings_screen_params = 0x7f1100e1;
        public static final int settings_screen_vertical = 0x7f1100e2;
        public static final int settings_server_address = 0x7f1100e3;
        public static final int settings_server_basic_auth = 0x7f1100e4;
        public static final int settings_server_connect_timeout = 0x7f1100e5;
        public static final int settings_server_login = 0x7f1100e6;
        public static final int settings_server_parameters = 0x7f1100e7;
        public static final int settings_server_password = 0x7f1100e8;
        public static final int settings_server_readwrite_timeout = 0x7f1100e9;
        public static final int settings_settings_changed = 0x7f1100ea;
        public static final int settings_show_product_info_timeout_range = 0x7f1100eb;
        public static final int settings_sound = 0x7f1100ec;
        public static final int settings_specify_barcode_scan_text = 0x7f1100ed;
        public static final int settings_specify_data_server_address = 0x7f1100ee;
        public static final int settings_specify_ftp_login = 0x7f1100ef;
        public static final int settings_specify_ftp_password = 0x7f1100f0;
        public static final int settings_specify_ui_template = 0x7f1100f1;
        public static final int settings_specify_weight_barcode_prefix = 0x7f1100f2;
        public static final int settings_system_settings = 0x7f1100f3;
        public static final int settings_template = 0x7f1100f4;
        public static final int settings_template_show_product_info_timeout = 0x7f1100f5;
        public static final int settings_template_type_preset = 0x7f1100f6;
        public static final int settings_template_type_user = 0x7f1100f7;
        public static final int settings_ui = 0x7f1100f8;
        public static final int settings_ui_template_type = 0x7f1100f9;
        public static final int settings_ui_weight_barcode_prefix = 0x7f1100fa;
        public static final int settings_ui_welcome_text = 0x7f1100fb;
        public static final int settings_use_code_for_exit = 0x7f1100fc;
        public static final int settings_use_code_for_settings = 0x7f1100fd;
        public static final int settings_use_ftp_server = 0x7f1100fe;
        public static final int settings_use_weight_barcodes = 0x7f1100ff;
        public static final int settings_video = 0x7f110100;
        public static final int settings_video_muted = 0x7f110101;
        public static final int settings_video_use_player = 0x7f110102;
        public static final int settings_weight_barcode = 0x7f110103;
        public static final int settings_weight_barcode_decimals = 0x7f110104;
        public static final int settings_weight_barcode_decimals_range = 0x7f110105;
        public static final int settings_weight_barcode_product_code_len = 0x7f110106;
        public static final int settings_weight_barcode_product_len_range = 0x7f110107;
        public static final int settings_wrong_demo_ui_template = 0x7f110108;
        public static final int settings_wrong_license_key = 0x7f110109;
        public static final int sqlite_product_not_found = 0x7f11010c;

        private string() {
        }
    }

    public static final class style {
        public static final int Base_Theme_PriceChecker = 0x7f120072;
        public static final int Theme_PriceChecker = 0x7f120269;
        public static final int Theme_PriceChecker_DayNight = 0x7f12026a;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 0x7f140000;
        public static final int data_extraction_rules = 0x7f140001;
        public static final int device_admin_receiver = 0x7f140002;

        private xml() {
        }
    }
}
