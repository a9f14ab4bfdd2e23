package com.minerel.academy;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int bg_animated = 2131230841;
        public static int bg_holographic = 2131230842;
        public static int bg_icon_container = 2131230843;
        public static int bg_inner_glass = 2131230844;
        public static int bg_magic_glow_blue = 2131230845;
        public static int bg_magic_glow_red = 2131230846;
        public static int bg_rounded_btn = 2131230847;
        public static int glass_bg = 2131230882;
        public static int grad_1 = 2131230885;
        public static int grad_2 = 2131230886;
        public static int grad_3 = 2131230887;
        public static int ic_back_arrow = 2131230889;
        public static int ic_courses = 2131230892;
        public static int ic_cv_builder = 2131230893;
        public static int ic_default_avatar = 2131230894;
        public static int ic_fingerprint = 2131230895;
        public static int ic_flashcards = 2131230896;
        public static int ic_gmail = 2131230897;
        public static int ic_google = 2131230898;
        public static int ic_home = 2131230899;
        public static int ic_image_placeholder = 2131230900;
        public static int ic_intro_cv_builder = 2131230901;
        public static int ic_intro_dashboard = 2131230902;
        public static int ic_intro_flashcards = 2131230903;
        public static int ic_intro_mocktest = 2131230904;
        public static int ic_menu_hamburger = 2131230909;
        public static int ic_messenger = 2131230910;
        public static int ic_mock_tests = 2131230911;
        public static int ic_whatsapp = 2131230920;
        public static int rounded_input = 2131230993;

        private drawable() {
        }
    }

    public static final class id {
        public static int bottomActionLayout = 2131296353;
        public static int bottom_navigation = 2131296354;
        public static int btnAction = 2131296359;
        public static int btnAddCert = 2131296360;
        public static int btnAddEdu = 2131296361;
        public static int btnAddWork = 2131296362;
        public static int btnBack = 2131296363;
        public static int btnBack2 = 2131296364;
        public static int btnBack3 = 2131296365;
        public static int btnBack4 = 2131296366;
        public static int btnBackNative = 2131296367;
        public static int btnChangePassword = 2131296368;
        public static int btnChangePhoto = 2131296369;
        public static int btnDownloadFinal = 2131296370;
        public static int btnEmail = 2131296371;
        public static int btnEnglishCV = 2131296372;
        public static int btnFingerprintLayout = 2131296373;
        public static int btnGoogleLoginLayout = 2131296374;
        public static int btnGridCourses = 2131296375;
        public static int btnGridFlashcards = 2131296376;
        public static int btnGridLibrary = 2131296377;
        public static int btnGridMocks = 2131296378;
        public static int btnJapaneseCV = 2131296379;
        public static int btnLogin = 2131296380;
        public static int btnLogoutAll = 2131296381;
        public static int btnMessenger = 2131296382;
        public static int btnNext = 2131296383;
        public static int btnNext1 = 2131296384;
        public static int btnNext2 = 2131296385;
        public static int btnNext3 = 2131296386;
        public static int btnOpenSidebar = 2131296387;
        public static int btnPrivacy = 2131296388;
        public static int btnRefund = 2131296389;
        public static int btnRegisterSubmit = 2131296390;
        public static int btnRetry = 2131296391;
        public static int btnSaveProfile = 2131296392;
        public static int btnSendReset = 2131296393;
        public static int btnSkip = 2131296394;
        public static int btnStartExam = 2131296395;
        public static int btnStartProcess = 2131296396;
        public static int btnTerms = 2131296397;
        public static int btnUploadPhoto = 2131296398;
        public static int btnViewDetails = 2131296399;
        public static int btnWhatsApp = 2131296400;
        public static int cardAvatar = 2131296405;
        public static int cardBody = 2131296406;
        public static int cardStudyTracker = 2131296407;
        public static int categoryChipsContainer = 2131296409;
        public static int containerCert = 2131296432;
        public static int containerEdu = 2131296433;
        public static int containerWork = 2131296434;
        public static int contentBlue = 2131296436;
        public static int contentRed = 2131296438;
        public static int contentScrollView = 2131296439;
        public static int contentStep5 = 2131296440;
        public static int contentStep6 = 2131296441;
        public static int courseWebView = 2131296447;
        public static int cvProgressBar = 2131296453;
        public static int drawerLayout = 2131296484;
        public static int dynamicContentContainer = 2131296486;
        public static int emptyStateLayout = 2131296495;
        public static int etAddress = 2131296501;
        public static int etAddressKana = 2131296502;
        public static int etBio = 2131296503;
        public static int etConfirmPassword = 2131296504;
        public static int etForgotEmail = 2131296505;
        public static int etFullName = 2131296506;
        public static int etKanaName = 2131296507;
        public static int etMotivation = 2131296508;
        public static int etNewPassword = 2131296509;
        public static int etOldPassword = 2131296510;
        public static int etPassword = 2131296511;
        public static int etPhone = 2131296512;
        public static int etRegConfirmPassword = 2131296513;
        public static int etRegEmail = 2131296514;
        public static int etRegName = 2131296515;
        public static int etRegPassword = 2131296516;
        public static int etRegPhone = 2131296517;
        public static int etSearchCourse = 2131296518;
        public static int etSearchPackage = 2131296519;
        public static int etSearchTest = 2131296520;
        public static int etUsername = 2131296521;
        public static int examWebView = 2131296522;
        public static int flashcardWebView = 2131296541;
        public static int fragment_container = 2131296545;
        public static int fullscreenVideoContainer = 2131296548;
        public static int glassBottomCard = 2131296552;
        public static int iconBackground = 2131296568;
        public static int imgCourseThumbnail = 2131296575;
        public static int imgEditProfile = 2131296576;
        public static int imgPackageThumbnail = 2131296577;
        public static int imgProfileAvatar = 2131296578;
        public static int imgSidebarAvatar = 2131296579;
        public static int introContent = 2131296584;
        public static int introDesc = 2131296585;
        public static int introGifView = 2131296586;
        public static int introTitle = 2131296587;
        public static int ivProfilePhoto = 2131296592;
        public static int layoutAddressKana = 2131296597;
        public static int layoutKatakanaName = 2131296598;
        public static int layoutNoInternet = 2131296599;
        public static int layoutSSWFields = 2131296600;
        public static int loginContent = 2131296610;
        public static int magicGlowBlue = 2131296613;
        public static int magicGlowProcessing = 2131296614;
        public static int magicGlowProfile = 2131296615;
        public static int magicGlowRed = 2131296616;
        public static int magicGlowRegister = 2131296617;
        public static int magicGlowSuccess = 2131296618;
        public static int menuDeleteAccount = 2131296644;
        public static int menuELibrary = 2131296645;
        public static int menuLegal = 2131296646;
        public static int menuLogout = 2131296647;
        public static int menuMyProfile = 2131296648;
        public static int menuOfflineVault = 2131296649;
        public static int menuSecurity = 2131296650;
        public static int nav_cv_builder = 2131296685;
        public static int nav_dashboard = 2131296686;
        public static int nav_flashcards = 2131296687;
        public static int nav_home = 2131296688;
        public static int nav_tests = 2131296689;
        public static int progressBar = 2131296743;
        public static int progressBarCourse = 2131296744;
        public static int progressCircle = 2131296745;
        public static int progressContainer = 2131296746;
        public static int progressRegStrength = 2131296747;
        public static int progressStrength = 2131296748;
        public static int recyclerViewCourses = 2131296754;
        public static int recyclerViewFolders = 2131296755;
        public static int recyclerViewPackages = 2131296756;
        public static int recyclerViewTests = 2131296757;
        public static int registerContent = 2131296758;
        public static int sidebarMenu = 2131296798;
        public static int spinnerGender = 2131296811;
        public static int spinnerSpouse = 2131296812;
        public static int stepFlipper = 2131296829;
        public static int swipeRefreshHome = 2131296835;
        public static int swipeRefreshLayout = 2131296836;
        public static int switchFingerprint = 2131296837;
        public static int topBar = 2131296874;
        public static int tvBackToLogin = 2131296885;
        public static int tvBreadcrumb = 2131296886;
        public static int tvCountCourses = 2131296887;
        public static int tvCountFlashcards = 2131296888;
        public static int tvCountLibrary = 2131296889;
        public static int tvCountMocks = 2131296890;
        public static int tvCountdownTimer = 2131296891;
        public static int tvDailyGoal = 2131296892;
        public static int tvDob = 2131296893;
        public static int tvError = 2131296894;
        public static int tvForgotMsg = 2131296895;
        public static int tvForgotPassword = 2131296896;
        public static int tvGoToLogin = 2131296897;
        public static int tvGreeting = 2131296898;
        public static int tvLastLogin = 2131296899;
        public static int tvPageTitle = 2131296900;
        public static int tvRegStrength = 2131296901;
        public static int tvRegisterNew = 2131296902;
        public static int tvRemainingMessage = 2131296903;
        public static int tvSidebarEmail = 2131296904;
        public static int tvSidebarName = 2131296905;
        public static int tvStepIndicator = 2131296906;
        public static int tvStrength = 2131296907;
        public static int tvTodayMins = 2131296908;
        public static int tvTotalEnrolled = 2131296909;
        public static int txtBadge = 2131296910;
        public static int txtCategoryTag = 2131296911;
        public static int txtCourseTitle = 2131296912;
        public static int txtDuration = 2131296913;
        public static int txtFolderSubtitle = 2131296914;
        public static int txtFolderTitle = 2131296915;
        public static int txtIcon = 2131296916;
        public static int txtMarks = 2131296917;
        public static int txtPackageTitle = 2131296918;
        public static int txtPriceLock = 2131296919;
        public static int txtProgressPercentage = 2131296920;
        public static int txtTestTitle = 2131296921;
        public static int txtTotalCards = 2131296922;
        public static int webProgressBar = 2131296937;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_course_viewer = 2131492892;
        public static int activity_flashcard_folder = 2131492893;
        public static int activity_flashcard_viewer = 2131492894;
        public static int activity_forgot_password = 2131492895;
        public static int activity_intro = 2131492896;
        public static int activity_legal_support = 2131492897;
        public static int activity_login = 2131492898;
        public static int activity_main = 2131492899;
        public static int activity_mock_test_viewer = 2131492900;
        public static int activity_mocktest_details = 2131492901;
        public static int activity_register = 2131492902;
        public static int activity_security = 2131492903;
        public static int fragment_courses = 2131492921;
        public static int fragment_cv_builder = 2131492922;
        public static int fragment_cv_selection = 2131492923;
        public static int fragment_flashcards = 2131492924;
        public static int fragment_home = 2131492925;
        public static int fragment_mock_tests = 2131492926;
        public static int fragment_profile = 2131492927;
        public static int fragment_webview = 2131492928;
        public static int item_course_card = 2131492929;
        public static int item_flashcard_folder = 2131492930;
        public static int item_flashcard_package = 2131492931;
        public static int item_mock_test = 2131492932;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131623936;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131886110;
        public static int default_web_client_id = 2131886142;
        public static int gcm_defaultSenderId = 2131886155;
        public static int google_api_key = 2131886159;
        public static int google_app_id = 2131886160;
        public static int google_crash_reporting_api_key = 2131886161;
        public static int google_storage_bucket = 2131886162;
        public static int project_id = 2131886271;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_MineRel = 2131951736;
        public static int Theme_MineRel = 2131952243;

        private style() {
        }
    }

    public static final class color {
        public static int ic_launcher_background = 2131099753;

        private color() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;

        private xml() {
        }
    }
}
