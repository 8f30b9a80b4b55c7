package com.lanvadex;

public final class R {
    private R() {}

    public static final class array {
        public static int com_google_android_gms_fonts_certs = 2130903040;
        public static int com_google_android_gms_fonts_certs_dev = 2130903041;
        public static int com_google_android_gms_fonts_certs_prod = 2130903042;
        public static int preloaded_fonts = 2130903043;

        private array() {}
    }

    public static final class color {
        public static int background_color = 2131099677;
        public static int base_color = 2131099682;
        public static int black = 2131099683;
        public static int blue_color = 2131099684;
        public static int purple_200 = 2131100422;
        public static int purple_500 = 2131100423;
        public static int purple_700 = 2131100424;
        public static int red_color = 2131100425;
        public static int teal_200 = 2131100438;
        public static int teal_700 = 2131100439;
        public static int white = 2131100442;

        private color() {}
    }

    public static final class drawable {
        public static int arrow_left = 2131230840;
        public static int button = 2131230851;
        public static int early_card = 2131230876;
        public static int eilp_icon = 2131230877;
        public static int error_icon = 2131230878;
        public static int expired_card = 2131230879;
        public static int ic_launcher_background = 2131230892;
        public static int ic_launcher_foreground = 2131230893;
        public static int ic_scan = 2131230901;
        public static int logo = 2131230904;
        public static int person_card = 2131230977;
        public static int qr_code = 2131230978;
        public static int rectangle_light_green = 2131230979;

        private drawable() {}
    }

    public static final class font {
        public static int montserrat = 2131296256;
        public static int montserrat_light = 2131296257;
        public static int montserrat_medium = 2131296258;

        private font() {}
    }

    public static final class id {
        public static int applicantContainer = 2131361874;
        public static int applicantContainerInvalid = 2131361875;
        public static int applicantName = 2131361876;
        public static int applicantNo = 2131361877;
        public static int checkGates = 2131361909;
        public static int districts = 2131361957;
        public static int earlyCard = 2131361967;
        public static int expCard = 2131361983;
        public static int invalidCard = 2131362029;
        public static int invalid_ilp = 2131362030;
        public static int invalid_qr = 2131362031;
        public static int myProgressBar = 2131362109;
        public static int otherApplicantContainer = 2131362145;
        public static int permitNo = 2131362160;
        public static int photo = 2131362161;
        public static int photoList = 2131362162;
        public static int photoParentContainer = 2131362163;
        public static int primaryApplicant = 2131362168;
        public static int primaryApplicantContainer = 2131362169;
        public static int primaryApplicantNo = 2131362170;
        public static int progressBar = 2131362171;
        public static int validDatFrm = 2131362300;
        public static int validDatTo = 2131362301;
        public static int validDatTu = 2131362302;
        public static int validDateFrom = 2131362303;
        public static int validFrom = 2131362304;
        public static int validTo = 2131362305;
        public static int valid_qr = 2131362306;
        public static int visitorPhoto = 2131362316;

        private id() {}
    }

    public static final class layout {
        public static int activity_dashboard = 2131558428;
        public static int activity_scan = 2131558429;
        public static int activity_splash_screen = 2131558430;
        public static int invalid_ilp = 2131558449;
        public static int invalid_qr = 2131558450;
        public static int valid_ilp = 2131558512;
        public static int visitor_card = 2131558513;
        public static int visitor_image_card = 2131558514;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131886108;
        public static int app_name_text = 2131886109;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886128;
        public static int dashboard_heading = 2131886147;
        public static int default_web_client_id = 2131886148;
        public static int firebase_database_url = 2131886154;
        public static int gcm_defaultSenderId = 2131886155;
        public static int google_api_key = 2131886156;
        public static int google_app_id = 2131886157;
        public static int google_crash_reporting_api_key = 2131886158;
        public static int google_storage_bucket = 2131886159;
        public static int project_id = 2131886268;

        private string() {}
    }

    public static final class style {
        public static int CustomProgressBarHorizontal = 2131951906;
        public static int Theme_LanvaDex = 2131952168;
        public static int boarding_count_style = 2131952744;
        public static int button_text_small_style = 2131952745;
        public static int button_text_style = 2131952746;
        public static int head_text_style = 2131952747;
        public static int header_bar_text_style = 2131952748;
        public static int header_text_style = 2131952749;
        public static int medium_text_style = 2131952750;
        public static int pending_boarding_count_style = 2131952751;
        public static int result_sub_text_style = 2131952752;
        public static int result_text_style = 2131952753;
        public static int sub_text_blue_style = 2131952754;
        public static int sub_text_large_blue_style = 2131952755;
        public static int sub_text_medium_blue_style = 2131952756;
        public static int sub_text_small_style = 2131952757;
        public static int sub_text_style = 2131952758;
        public static int title_text_style = 2131952759;
        public static int total_count_style = 2131952760;
        public static int validation_header_text_style = 2131952761;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;

        private xml() {}
    }
}
