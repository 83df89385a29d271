package de.seltarel.mobilesearch;

// Holds a nested class of integer string resource identifier constants.
public final class LibraryResources {

    /**
     * Each value follows the Android resource id layout 0xPPTTEEEE. The top byte 0x7f is the app
     * package, the next byte 0x0f is the type shared by every string id here, and the low 16 bits
     * are the entry index. For example, 0x7f0f0025 is entry 37 of that type. An id only works if
     * it matches the resource table packaged with the same build. If an id points at no entry,
     * lookup through Resources fails with Resources.NotFoundException. It does not fall back to a
     * default. No value here is 0, which Android never assigns to a real resource.
     */
    public static final class LibraryStrings {
        /**
         * Entries are numbered in case-sensitive character order, and 'A' (0x41) sorts before 'a'
         * (0x61). That is why this name gets entry 0 ahead of every lowercase name. These are
         * compile-time constants, so Java copies each value into every class that reads it. A
         * renumbered id only reaches callers that are recompiled. Being constants, they can also
         * be used as switch case labels.
         */
        public static final int Analyse = 0x7f0f0000;
        /**
         * The abc_ names occupy entries 1 through 0x1d = 29 in a row. That run ends where
         * aboutlibrary_ begins, because "abo" sorts after "abc".
         */
        public static final int abc_action_bar_home_description = 0x7f0f0001;
        public static final int abc_action_bar_up_description = 0x7f0f0002;
        public static final int abc_action_menu_overflow_description = 0x7f0f0003;
        public static final int abc_action_mode_done = 0x7f0f0004;
        public static final int abc_activity_chooser_view_see_all = 0x7f0f0005;
        public static final int abc_activitychooserview_choose_application = 0x7f0f0006;
        public static final int abc_capital_off = 0x7f0f0007;
        public static final int abc_capital_on = 0x7f0f0008;
        public static final int abc_font_family_body_1_material = 0x7f0f0009;
        public static final int abc_font_family_body_2_material = 0x7f0f000a;
        public static final int abc_font_family_button_material = 0x7f0f000b;
        public static final int abc_font_family_caption_material = 0x7f0f000c;
        public static final int abc_font_family_display_1_material = 0x7f0f000d;
        public static final int abc_font_family_display_2_material = 0x7f0f000e;
        public static final int abc_font_family_display_3_material = 0x7f0f000f;
        public static final int abc_font_family_display_4_material = 0x7f0f0010;
        public static final int abc_font_family_headline_material = 0x7f0f0011;
        public static final int abc_font_family_menu_material = 0x7f0f0012;
        public static final int abc_font_family_subhead_material = 0x7f0f0013;
        public static final int abc_font_family_title_material = 0x7f0f0014;
        public static final int abc_search_hint = 0x7f0f0015;
        public static final int abc_searchview_description_clear = 0x7f0f0016;
        public static final int abc_searchview_description_query = 0x7f0f0017;
        public static final int abc_searchview_description_search = 0x7f0f0018;
        public static final int abc_searchview_description_submit = 0x7f0f0019;
        public static final int abc_searchview_description_voice = 0x7f0f001a;
        public static final int abc_shareactionprovider_share_with = 0x7f0f001b;
        public static final int abc_shareactionprovider_share_with_application = 0x7f0f001c;
        public static final int abc_toolbar_collapse_description = 0x7f0f001d;
        public static final int aboutlibrary_lib_version = 0x7f0f001e;
        public static final int action_share = 0x7f0f001f;
        public static final int action_voice_rec = 0x7f0f0020;
        public static final int activity_label_dev_options = 0x7f0f0021;
        public static final int activity_label_device_folder = 0x7f0f0022;
        public static final int activity_label_help = 0x7f0f0023;
        public static final int activity_label_image_info = 0x7f0f0024;
        public static final int activity_label_license = 0x7f0f0025;
        public static final int activity_label_licenses = 0x7f0f0026;
        public static final int activity_label_plan = 0x7f0f0027;
        public static final int activity_label_settings = 0x7f0f0028;
        public static final int activity_label_setup = 0x7f0f0029;
        public static final int all_indexables_selected = 0x7f0f002a;
        public static final int app_name = 0x7f0f002b;
        public static final int appbar_scrolling_view_behavior = 0x7f0f002c;
        public static final int apply = 0x7f0f002d;
        public static final int bottom_sheet_behavior = 0x7f0f002e;
        public static final int button_index_all = 0x7f0f002f;
        public static final int buy = 0x7f0f0030;
        public static final int buy_more = 0x7f0f0031;
        public static final int character_counter_pattern = 0x7f0f0032;
        /**
         * This single common_ entry sits between character_counter_pattern and
         * default_web_client_id only because of sort order. Its id changes whenever a name that
         * sorts earlier is added or removed.
         */
        public static final int common_google_play_services_unknown_issue = 0x7f0f0033;
        public static final int default_web_client_id = 0x7f0f0034;
        public static final int define_AboutLibraries = 0x7f0f0035;
        /**
         * This name and define_AboutLibraries and define_fastadapter have no int_ part, yet they
         * still sort inside the define_ block. Capital 'A' sorts before lowercase 'f', and 'f'
         * before 'i', so these three come ahead of all define_int_ names.
         */
        public static final int define_AndroidIconics = 0x7f0f0036;
        public static final int define_fastadapter = 0x7f0f0037;
        /**
         * The define_int_ block starts here at 0x38 = 56 and runs to define_int_volleyplus at 0xfb
         * = 251, which makes 196 consecutive ids.
         */
        public static final int define_int_ActionBarPullToRefresh = 0x7f0f0038;
        public static final int define_int_ActionBarSherlock = 0x7f0f0039;
        public static final int define_int_ActiveAndroid = 0x7f0f003a;
        public static final int define_int_AdjustableImageView = 0x7f0f003b;
        public static final int define_int_AndroidRandomColor = 0x7f0f003c;
        public static final int define_int_AndroidTimesSquare = 0x7f0f003d;
        public static final int define_int_AndroidViewPagerIndicator = 0x7f0f003e;
        public static final int define_int_AppCompat = 0x7f0f003f;
        public static final int define_int_Butterknife = 0x7f0f0040;
        public static final int define_int_CircleImageView = 0x7f0f0041;
        public static final int define_int_CircularImageView = 0x7f0f0042;
        public static final int define_int_ClansFloatingActionButton = 0x7f0f0043;
        public static final int define_int_Crashlytics = 0x7f0f0044;
        public static final int define_int_Crouton = 0x7f0f0045;
        public static final int define_int_Dagger = 0x7f0f0046;
        public static final int define_int_Dagger2 = 0x7f0f0047;
        public static final int define_int_ErrorView = 0x7f0f0048;
        public static final int define_int_Eventbus = 0x7f0f0049;
        public static final int define_int_FButton = 0x7f0f004a;
        public static final int define_int_Facebook = 0x7f0f004b;
        public static final int define_int_FloatingActionButton = 0x7f0f004c;
        public static final int define_int_GooglePlayServices = 0x7f0f004d;
        public static final int define_int_HoloGraphLibrary = 0x7f0f004e;
        public static final int define_int_Icepick = 0x7f0f004f;
        public static final int define_int_JavaAesCrypto = 0x7f0f0050;
        public static final int define_int_Jsoup = 0x7f0f0051;
        public static final int define_int_LeakCanary = 0x7f0f0052;
        public static final int define_int_LoganSquare = 0x7f0f0053;
        public static final int define_int_MarkView = 0x7f0f0054;
        public static final int define_int_MaterialRangeBar = 0x7f0f0055;
        public static final int define_int_MaterialishProgress = 0x7f0f0056;
        public static final int define_int_NanoTasks = 0x7f0f0057;
        public static final int define_int_NineOldAndroids = 0x7f0f0058;
        public static final int define_int_OkHttp = 0x7f0f0059;
        public static final int define_int_Otto = 0x7f0f005a;
        public static final int define_int_PagerSlidingTabStrip = 0x7f0f005b;
        public static final int define_int_Paper = 0x7f0f005c;
        public static final int define_int_Paralloid = 0x7f0f005d;
        public static final int define_int_Picasso = 0x7f0f005e;
        public static final int define_int_ProcessPhoenix = 0x7f0f005f;
        public static final int define_int_QuickReturn = 0x7f0f0060;
        public static final int define_int_Realm = 0x7f0f0061;
        public static final int define_int_RealmRecyclerView = 0x7f0f0062;
        public static final int define_int_RealmSearchView = 0x7f0f0063;
        public static final int define_int_RecyclerRenderers = 0x7f0f0064;
        public static final int define_int_Retrofit = 0x7f0f0065;
        public static final int define_int_RxBinding = 0x7f0f0066;
        public static final int define_int_ShowcaseView = 0x7f0f0067;
        public static final int define_int_SuperRecyclerView = 0x7f0f0068;
        public static final int define_int_SupportLibrary = 0x7f0f0069;
        public static final int define_int_Timber = 0x7f0f006a;
        public static final int define_int_Unsplash = 0x7f0f006b;
        public static final int define_int_WilliamChart = 0x7f0f006c;
        /**
         * This is the first lowercase name after the uppercase ones, so it lands at 0x6d = 109
         * right after WilliamChart. Every name that starts with a capital letter sorts ahead of
         * any lowercase name under the same prefix.
         */
        public static final int define_int_acra = 0x7f0f006d;
        public static final int define_int_ahbottomnavigation = 0x7f0f006e;
        public static final int define_int_alexei = 0x7f0f006f;
        public static final int define_int_amulyakharetextdrawable = 0x7f0f0070;
        public static final int define_int_androidBetterpickers = 0x7f0f0071;
        public static final int define_int_androidIconify = 0x7f0f0072;
        public static final int define_int_androidStyledDialogs = 0x7f0f0073;
        public static final int define_int_android_advancedrecyclerview = 0x7f0f0074;
        public static final int define_int_android_floating_action_button = 0x7f0f0075;
        public static final int define_int_android_gif_drawable = 0x7f0f0076;
        public static final int define_int_android_image_cropper = 0x7f0f0077;
        public static final int define_int_android_job = 0x7f0f0078;
        public static final int define_int_android_maps_utils = 0x7f0f0079;
        public static final int define_int_android_platlogo = 0x7f0f007a;
        public static final int define_int_android_shape_imageview = 0x7f0f007b;
        public static final int define_int_android_textview_linkbuilder = 0x7f0f007c;
        public static final int define_int_android_upload_service = 0x7f0f007d;
        public static final int define_int_androidannotations = 0x7f0f007e;
        public static final int define_int_androidasyncservice = 0x7f0f007f;
        public static final int define_int_androidcountrypicker = 0x7f0f0080;
        public static final int define_int_androideasingfunctions = 0x7f0f0081;
        public static final int define_int_androidflowlayout = 0x7f0f0082;
        public static final int define_int_androidholocolorpicker = 0x7f0f0083;
        public static final int define_int_androidin_appbillingv3 = 0x7f0f0084;
        public static final int define_int_androidmaterialintroscreen = 0x7f0f0085;
        public static final int define_int_androidroundcornerprogressbar = 0x7f0f0086;
        public static final int define_int_androidslidinguppanel = 0x7f0f0087;
        public static final int define_int_androidstrictmodecompat = 0x7f0f0088;
        public static final int define_int_androidswipelayout = 0x7f0f0089;
        public static final int define_int_androiduniversalimageloader = 0x7f0f008a;
        public static final int define_int_androidviewanimations = 0x7f0f008b;
        public static final int define_int_androidviewhover = 0x7f0f008c;
        public static final int define_int_anko = 0x7f0f008d;
        public static final int define_int_appcompat_v7 = 0x7f0f008e;
        public static final int define_int_appintro = 0x7f0f008f;
        public static final int define_int_assent = 0x7f0f0090;
        public static final int define_int_avatar_view = 0x7f0f0091;
        public static final int define_int_bottomsheet = 0x7f0f0092;
        public static final int define_int_bridge = 0x7f0f0093;
        public static final int define_int_caldroid = 0x7f0f0094;
        public static final int define_int_calligraphy = 0x7f0f0095;
        public static final int define_int_cardlibrary = 0x7f0f0096;
        public static final int define_int_cardsuiForAndroid = 0x7f0f0097;
        public static final int define_int_circleindicator = 0x7f0f0098;
        public static final int define_int_colorpickercollection = 0x7f0f0099;
        public static final int define_int_commonsio = 0x7f0f009a;
        public static final int define_int_commonslang3 = 0x7f0f009b;
        public static final int define_int_constraint_layout = 0x7f0f009c;
        public static final int define_int_context_menu_android = 0x7f0f009d;
        public static final int define_int_customactivityoncrash = 0x7f0f009e;
        public static final int define_int_customtabshelper = 0x7f0f009f;
        public static final int define_int_dbflow = 0x7f0f00a0;
        public static final int define_int_ddplist = 0x7f0f00a1;
        public static final int define_int_design = 0x7f0f00a2;
        public static final int define_int_discreteseekbar = 0x7f0f00a3;
        public static final int define_int_dynamicrecyclerview = 0x7f0f00a4;
        public static final int define_int_earl = 0x7f0f00a5;
        public static final int define_int_easy_pref = 0x7f0f00a6;
        public static final int define_int_easyandroidanimations = 0x7f0f00a7;
        public static final int define_int_encryption = 0x7f0f00a8;
        public static final int define_int_exomedia = 0x7f0f00a9;
        public static final int define_int_exoplayer = 0x7f0f00aa;
        public static final int define_int_flexboxlayout = 0x7f0f00ab;
        public static final int define_int_floatingsearchview = 0x7f0f00ac;
        public static final int define_int_foursquareAndroidOauth = 0x7f0f00ad;
        public static final int define_int_glide = 0x7f0f00ae;
        public static final int define_int_gradle_retrolambda = 0x7f0f00af;
        public static final int define_int_greendao = 0x7f0f00b0;
        public static final int define_int_gson = 0x7f0f00b1;
        public static final int define_int_gsonjodatimeserialisers = 0x7f0f00b2;
        public static final int define_int_guava = 0x7f0f00b3;
        public static final int define_int_hawk = 0x7f0f00b4;
        public static final int define_int_hellocharts = 0x7f0f00b5;
        public static final int define_int_hockeyapp = 0x7f0f00b6;
        public static final int define_int_httpclient_android = 0x7f0f00b7;
        public static final int define_int_imagepicker = 0x7f0f00b8;
        public static final int define_int_intellijannotations = 0x7f0f00b9;
        public static final int define_int_ion = 0x7f0f00ba;
        public static final int define_int_jackson = 0x7f0f00bb;
        public static final int define_int_jodaTime = 0x7f0f00bc;
        public static final int define_int_jodatimeandroid = 0x7f0f00bd;
        public static final int define_int_konfetti = 0x7f0f00be;
        public static final int define_int_kotterknife = 0x7f0f00bf;
        public static final int define_int_ldialogs = 0x7f0f00c0;
        public static final int define_int_libphonenumber = 0x7f0f00c1;
        public static final int define_int_loadsir = 0x7f0f00c2;
        public static final int define_int_magisterjava = 0x7f0f00c3;
        public static final int define_int_material_tap_target_prompt = 0x7f0f00c4;
        public static final int define_int_materialaboutlibrary = 0x7f0f00c5;
        public static final int define_int_materialbadgetextview = 0x7f0f00c6;
        public static final int define_int_materialdesigndimens = 0x7f0f00c7;
        public static final int define_int_materialdialogs = 0x7f0f00c8;
        public static final int define_int_materialdrawerkt = 0x7f0f00c9;
        public static final int define_int_materialedittext = 0x7f0f00ca;
        public static final int define_int_materialicons = 0x7f0f00cb;
        public static final int define_int_materialmenu = 0x7f0f00cc;
        public static final int define_int_materialprogressbar = 0x7f0f00cd;
        public static final int define_int_materialratingbar = 0x7f0f00ce;
        public static final int define_int_mixpanelandroid = 0x7f0f00cf;
        public static final int define_int_moshi = 0x7f0f00d0;
        public static final int define_int_mpandroidchart = 0x7f0f00d1;
        public static final int define_int_multidex = 0x7f0f00d2;
        public static final int define_int_observablescrollview = 0x7f0f00d3;
        public static final int define_int_okio = 0x7f0f00d4;
        public static final int define_int_ollie = 0x7f0f00d5;
        public static final int define_int_parallaxscroll = 0x7f0f00d6;
        public static final int define_int_paymill = 0x7f0f00d7;
        public static final int define_int_permissionsdispatcher = 0x7f0f00d8;
        public static final int define_int_photoview = 0x7f0f00d9;
        public static final int define_int_priorityjobqueue = 0x7f0f00da;
        public static final int define_int_qcircledesigntemplate = 0x7f0f00db;
        public static final int define_int_qslide = 0x7f0f00dc;
        public static final int define_int_reactivenetwork = 0x7f0f00dd;
        public static final int define_int_rebound = 0x7f0f00de;
        public static final int define_int_recyclerview_v7 = 0x7f0f00df;
        public static final int define_int_recyclerviewanimators = 0x7f0f00e0;
        public static final int define_int_retrolambda = 0x7f0f00e1;
        public static final int define_int_robotocalendarview = 0x7f0f00e2;
        public static final int define_int_rxJavaAndroid = 0x7f0f00e3;
        public static final int define_int_rxandroid = 0x7f0f00e4;
        public static final int define_int_rxjava = 0x7f0f00e5;
        public static final int define_int_rxkotlin = 0x7f0f00e6;
        public static final int define_int_rxlifecycle = 0x7f0f00e7;
        public static final int define_int_seismic = 0x7f0f00e8;
        public static final int define_int_side_menu_android = 0x7f0f00e9;
        public static final int define_int_simpleratingview = 0x7f0f00ea;
        public static final int define_int_smarttablayout = 0x7f0f00eb;
        public static final int define_int_snackbar = 0x7f0f00ec;
        public static final int define_int_sticky_headers_recyclerview = 0x7f0f00ed;
        public static final int define_int_stickylistheaders = 0x7f0f00ee;
        public static final int define_int_stream = 0x7f0f00ef;
        public static final int define_int_subsamplingscaleimageview = 0x7f0f00f0;
        public static final int define_int_sugarorm = 0x7f0f00f1;
        public static final int define_int_support_annotations = 0x7f0f00f2;
        public static final int define_int_support_cardview = 0x7f0f00f3;
        public static final int define_int_support_gridlayout = 0x7f0f00f4;
        public static final int define_int_support_v4 = 0x7f0f00f5;
        public static final int define_int_swipemenulistview = 0x7f0f00f6;
        public static final int define_int_systembartint = 0x7f0f00f7;
        public static final int define_int_tablayouthelper = 0x7f0f00f8;
        public static final int define_int_textdrawable = 0x7f0f00f9;
        public static final int define_int_useravatarspack = 0x7f0f00fa;
        public static final int define_int_volleyplus = 0x7f0f00fb;
        /**
         * The define_license_ names follow all define_int_ names because 'l' sorts after 'i'. The
         * whole define_ block therefore runs without a break, from 0x35 to 0x104.
         */
        public static final int define_license_Apache_2_0 = 0x7f0f00fc;
        public static final int define_license_SIL_OFL_1_1 = 0x7f0f00fd;
        public static final int define_license_bsd_2 = 0x7f0f00fe;
        public static final int define_license_bsd_3 = 0x7f0f00ff;
        /**
         * The entry index passes one byte here. 0x0100 is 256, right after define_license_bsd_3 at
         * 0xff = 255. The entry field is 16 bits wide, so this type can hold up to 65536 entries,
         * numbered 0 to 65535, before the layout runs out.
         */
        public static final int define_license_cc0_10 = 0x7f0f0100;
        public static final int define_license_cc30 = 0x7f0f0101;
        public static final int define_license_cc40 = 0x7f0f0102;
        public static final int define_license_lgpl_3_0 = 0x7f0f0103;
        public static final int define_license_mit = 0x7f0f0104;
        /**
         * The delete_ dialogs come in title/message pairs, but "message" sorts before "title", so
         * each message id is one less than its title. For example, 0x105 is the message and 0x106
         * the title.
         */
        public static final int delete_analyse_data_dialog_message = 0x7f0f0105;
        public static final int delete_analyse_data_dialog_title = 0x7f0f0106;
        public static final int delete_search_history_dialog_message = 0x7f0f0107;
        public static final int delete_search_history_dialog_title = 0x7f0f0108;
        public static final int dialog_description_creating_shareable_image = 0x7f0f0109;
        /**
         * The dialog_message_ ids all come before the dialog_title_ ids. A message and its title
         * are therefore not neighbours; for example, enable_indexing is 0x10a for the message and
         * 0x10f for the title.
         */
        public static final int dialog_message_enable_indexing = 0x7f0f010a;
        public static final int dialog_message_nothing_indexed_yet = 0x7f0f010b;
        public static final int dialog_message_search_query_empty = 0x7f0f010c;
        public static final int dialog_message_search_space_empty = 0x7f0f010d;
        public static final int dialog_title_creating_shareable_image = 0x7f0f010e;
        public static final int dialog_title_enable_indexing = 0x7f0f010f;
        /**
         * This title has no dialog_message_ partner among the dialog_ ids. The
         * indexing_not_completed_yet_one and _other pair further down sits under a different
         * prefix.
         */
        public static final int dialog_title_indexing_not_completed_yet = 0x7f0f0110;
        public static final int dialog_title_nothing_indexed_yet = 0x7f0f0111;
        public static final int dialog_title_search_query_empty = 0x7f0f0112;
        public static final int dialog_title_search_space_empty = 0x7f0f0113;
        public static final int dont_index = 0x7f0f0114;
        public static final int dont_show_again = 0x7f0f0115;
        public static final int enter_custom_value = 0x7f0f0116;
        public static final int error_search_default = 0x7f0f0117;
        public static final int errors_and = 0x7f0f0118;
        public static final int errors_must_be_between = 0x7f0f0119;
        public static final int ext_support_lib_version = 0x7f0f011a;
        /**
         * The numbered faq_ entries sort digit by digit. A tenth question named faq_10_ would fall
         * between faq_1_question and faq_2_answer, not at the end.
         */
        public static final int faq_1_answer = 0x7f0f011b;
        public static final int faq_1_question = 0x7f0f011c;
        public static final int faq_2_answer = 0x7f0f011d;
        public static final int faq_2_question = 0x7f0f011e;
        public static final int faq_3_answer = 0x7f0f011f;
        public static final int faq_3_question = 0x7f0f0120;
        public static final int faq_4_answer = 0x7f0f0121;
        public static final int faq_4_question = 0x7f0f0122;
        public static final int faq_5_answer = 0x7f0f0123;
        public static final int faq_5_question = 0x7f0f0124;
        /**
         * This sorts after faq_5_question because "faq_q" compares 'q' against the digits 1 to 5,
         * and digits come before letters.
         */
        public static final int faq_question_transition = 0x7f0f0125;
        /**
         * This camelCase name still sorts by raw characters. "fileP" falls between "faq_" and
         * "firebase" because 'l' (0x6c) comes before 'r' (0x72).
         */
        public static final int fileProviderAuthority = 0x7f0f0126;
        public static final int firebase_database_url = 0x7f0f0127;
        public static final int fragment_device_folders_loading = 0x7f0f0128;
        public static final int fragment_images_loading_images = 0x7f0f0129;
        public static final int fragment_images_no_images = 0x7f0f012a;
        public static final int fragment_indexable_empty = 0x7f0f012b;
        public static final int fragment_licenses_loading = 0x7f0f012c;
        public static final int fragment_search_results_searching = 0x7f0f012d;
        public static final int gcm_defaultSenderId = 0x7f0f012e;
        /**
         * The constant is only the id of a string entry. The key text itself lives in the packaged
         * resources, not in this class. The same holds for the other google_, gcm_ and firebase_
         * ids nearby.
         */
        public static final int google_api_key = 0x7f0f012f;
        public static final int google_app_id = 0x7f0f0130;
        public static final int google_crash_reporting_api_key = 0x7f0f0131;
        public static final int google_storage_bucket = 0x7f0f0132;
        public static final int grant_permissions = 0x7f0f0133;
        /**
         * This holds the id of the string, not the address. The address text is read from
         * resources at run time.
         */
        public static final int help_mail_address = 0x7f0f0134;
        public static final int img_detail_transition = 0x7f0f0135;
        public static final int impassable_slide = 0x7f0f0136;
        public static final int index = 0x7f0f0137;
        /**
         * The _one and _other names form a pair of separate string ids, not a single plurals
         * resource. The caller picks which one to use from the count.
         */
        public static final int indexables_seleceted_one = 0x7f0f0138;
        public static final int indexables_seleceted_other = 0x7f0f0139;
        /**
         * This is another _one/_other pair, at adjacent entries 0x13a and 0x13b. Both halves must
         * stay in the table, because the caller chooses between them itself.
         */
        public static final int indexing_not_completed_yet_one = 0x7f0f013a;
        public static final int indexing_not_completed_yet_other = 0x7f0f013b;
        public static final int indexing_notification_title = 0x7f0f013c;
        /**
         * The item_content_ ids and the item_title_ ids for the same index state are split into
         * two blocks by sort order, 0x13d to 0x143 and 0x14d to 0x150. Code that pairs them has to
         * pair them by name.
         */
        public static final int item_content_index_info_upgrade_available = 0x7f0f013d;
        public static final int item_content_index_limit_almost_reached_and_no_upgrade_available = 0x7f0f013e;
        public static final int item_content_index_limit_almost_reached_and_upgrade_available = 0x7f0f013f;
        public static final int item_content_index_limit_reached_and_upgrade_available = 0x7f0f0140;
        public static final int item_content_index_selection_exceeds_limit = 0x7f0f0141;
        /**
         * These are the singular and general forms for the selection overflow text. They sit next
         * to the item_title_index_selection_overflow title further down only by name, not by
         * number.
         */
        public static final int item_content_index_selection_overflow_one = 0x7f0f0142;
        public static final int item_content_index_selection_overflow_other = 0x7f0f0143;
        public static final int item_index_error_show_erroneous_images = 0x7f0f0144;
        /**
         * This is the count-dependent pair for the index error text. The matching title is
         * item_index_error_title two entries later.
         */
        public static final int item_index_error_text_one = 0x7f0f0145;
        public static final int item_index_error_text_other = 0x7f0f0146;
        public static final int item_index_error_title = 0x7f0f0147;
        public static final int item_index_limit_reached_and_no_upgrade_available = 0x7f0f0148;
        public static final int item_index_try_resolve_errors_button = 0x7f0f0149;
        public static final int item_indexable_header_subtitle = 0x7f0f014a;
        public static final int item_indexable_header_title = 0x7f0f014b;
        public static final int item_searchables_title = 0x7f0f014c;
        public static final int item_title_index_info_upgrade_available = 0x7f0f014d;
        public static final int item_title_index_limit_almost_reached = 0x7f0f014e;
        public static final int item_title_index_limit_reached = 0x7f0f014f;
        public static final int item_title_index_selection_overflow = 0x7f0f0150;
        /**
         * This sorts before every library_ name because "la" comes before "li". That puts it right
         * ahead of the library_ block, which starts at 0x152 = 338.
         */
        public static final int latest_version = 0x7f0f0151;
        /**
         * Names of the form library_<Name>_<field> sort so that all fields for one <Name> sit in
         * adjacent entries. Within a group the fields are ordered by field name, so author comes
         * first and year last.
         */
        public static final int library_AboutLibraries_author = 0x7f0f0152;
        public static final int library_AboutLibraries_authorWebsite = 0x7f0f0153;
        public static final int library_AboutLibraries_isOpenSource = 0x7f0f0154;
        public static final int library_AboutLibraries_libraryDescription = 0x7f0f0155;
        public static final int library_AboutLibraries_libraryName = 0x7f0f0156;
        public static final int library_AboutLibraries_libraryVersion = 0x7f0f0157;
        public static final int library_AboutLibraries_libraryWebsite = 0x7f0f0158;
        public static final int library_AboutLibraries_licenseId = 0x7f0f0159;
        public static final int library_AboutLibraries_owner = 0x7f0f015a;
        public static final int library_AboutLibraries_repositoryLink = 0x7f0f015b;
        public static final int library_AboutLibraries_year = 0x7f0f015c;
        /**
         * This group has a classPath entry but no authorWebsite entry, while the AboutLibraries
         * group above has the reverse. Groups do not share a fixed set of fields, so code that
         * builds these names from parts can ask for an id that does not exist here.
         */
        public static final int library_ActionBarPullToRefresh_author = 0x7f0f015d;
        public static final int library_ActionBarPullToRefresh_classPath = 0x7f0f015e;
        public static final int library_ActionBarPullToRefresh_isOpenSource = 0x7f0f015f;
        public static final int library_ActionBarPullToRefresh_libraryDescription = 0x7f0f0160;
        public static final int library_ActionBarPullToRefresh_libraryName = 0x7f0f0161;
        public static final int library_ActionBarPullToRefresh_libraryVersion = 0x7f0f0162;
        public static final int library_ActionBarPullToRefresh_libraryWebsite = 0x7f0f0163;
        public static final int library_ActionBarPullToRefresh_licenseId = 0x7f0f0164;
        public static final int library_ActionBarPullToRefresh_owner = 0x7f0f0165;
        public static final int library_ActionBarPullToRefresh_repositoryLink = 0x7f0f0166;
        public static final int library_ActionBarPullToRefresh_year = 0x7f0f0167;
        /**
         * This group carries both authorWebsite and classPath, so it has 11 entries like its
         * neighbours, just with a different mix. The file ends inside this group, so the last
         * field present is libraryVersion.
         */
        public static final int library_ActionBarSherlock_author = 0x7f0f0168;
        public static final int library_ActionBarSherlock_authorWebsite = 0x7f0f0169;
        public static final int library_ActionBarSherlock_classPath = 0x7f0f016a;
        public static final int library_ActionBarSherlock_isOpenSource = 0x7f0f016b;
        public static final int library_ActionBarSherlock_libraryDescription = 0x7f0f016c;
        public static final int library_ActionBarSherlock_libraryName = 0x7f0f016d;
        /**
         * This is the highest entry index in the class, 0x016e = 366, so the indices 0 through 366
         * give 367 string ids in all. The numbers run without gaps. Inserting a name anywhere in
         * the sorted order shifts every later value by one, so each id must be read from here
         * rather than written as a number elsewhere.
         */
        public static final int library_ActionBarSherlock_libraryVersion = 0x7f0f016e;
    }
}
