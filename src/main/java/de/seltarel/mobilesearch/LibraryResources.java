/*
 * Assigns a fixed int identifier to each named string entry and holds nothing else: there are no
 * methods and no changing state, only constants inside the nested LibraryStrings class. The 2642
 * values form one unbroken run from 2131689472 (0x7f0f0000) to 2131692113 (0x7f0f0a51). They rise
 * by one per name in the order the names sort by character code, so a name's place in that order
 * sets its number. Hexadecimal and decimal literals are mixed across the class, but both spell
 * ordinary ints of the same series, so the notation a line uses carries no meaning.
 */
package de.seltarel.mobilesearch;

// Holds a nested class of integer string resource identifier constants.
public final class LibraryResources {

    /**
     * Each field is public static final int with a literal initializer, which makes it a
     * compile-time constant. javac copies the number itself into every class that reads it, so
     * when any value moves, each class that uses it must be recompiled or it keeps the old number.
     * In the sort order that sets the values, digits come before uppercase letters, uppercase
     * before '_', and '_' before lowercase, and a name that is a prefix of another comes first.
     * The fields at shallower indentation further down still belong to this class, whose closing
     * brace follows yes.
     */
    public static final class LibraryStrings {
        /**
         * As offset 0 this name holds the base value itself, 0x7f0f0000, which is 2131689472 in
         * decimal; every other field equals that base plus its position. It heads the list because
         * 'A' (0x41) sorts below 'a' (0x61), so it comes before abc_action_bar_home_description,
         * which takes offset 1.
         */
        public static final int Analyse = 0x7f0f0000;
        /**
         * The abc_ names take offsets 1 through 29 (0x0001 to 0x001d), 29 ids in one block. They
         * sort ahead of aboutlibrary_lib_version because 'c' is below 'o' in the third letter, so
         * a new abc_ name would land inside this block and move every value from its slot onward.
         */
        public static final int abc_action_bar_home_description = 0x7f0f0001;
        public static final int abc_action_bar_up_description = 0x7f0f0002;
        public static final int abc_action_menu_overflow_description = 0x7f0f0003;
        public static final int abc_action_mode_done = 0x7f0f0004;
        public static final int abc_activity_chooser_view_see_all = 0x7f0f0005;
        public static final int abc_activitychooserview_choose_application = 0x7f0f0006;
        /**
         * off takes offset 7 and on takes offset 8 only because 'f' sorts below 'n'; the meaning
         * of the words plays no part in their order.
         */
        public static final int abc_capital_off = 0x7f0f0007;
        public static final int abc_capital_on = 0x7f0f0008;
        /**
         * The twelve abc_font_family_ names run from offset 9 (0x09) to offset 20 (0x14).
         * display_1 through display_4 follow digit order, and body_1 and body_2 lead because 'b'
         * is the lowest first letter after the shared prefix.
         */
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
        /**
         * At offset 21 (0x15), this name comes before the five abc_searchview_description_ names
         * at offsets 22 to 26: after the shared letters 'search', '_' (0x5F) sorts below 'v'
         * (0x76).
         */
        public static final int abc_search_hint = 0x7f0f0015;
        public static final int abc_searchview_description_clear = 0x7f0f0016;
        public static final int abc_searchview_description_query = 0x7f0f0017;
        public static final int abc_searchview_description_search = 0x7f0f0018;
        public static final int abc_searchview_description_submit = 0x7f0f0019;
        public static final int abc_searchview_description_voice = 0x7f0f001a;
        /**
         * share_with at offset 27 precedes share_with_application at offset 28 because a name that
         * is a whole prefix of another sorts first.
         */
        public static final int abc_shareactionprovider_share_with = 0x7f0f001b;
        public static final int abc_shareactionprovider_share_with_application = 0x7f0f001c;
        public static final int abc_toolbar_collapse_description = 0x7f0f001d;
        /**
         * Offset 30 (0x1e). It follows the whole abc_ block because the third letters compare 'c'
         * against 'o'.
         */
        public static final int aboutlibrary_lib_version = 0x7f0f001e;
        public static final int action_share = 0x7f0f001f;
        public static final int action_voice_rec = 0x7f0f0020;
        /**
         * Nine activity_label_ names fill offsets 33 to 41 (0x21 to 0x29). license at 37 precedes
         * licenses at 38 by the prefix rule, and image_info at 36 sits between help at 35 and
         * license because 'i' falls between 'h' and 'l'.
         */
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
        /**
         * app_name at offset 43 sorts before appbar_scrolling_view_behavior at 44 because, after
         * 'app', '_' is below 'b'; apply at 45 comes next because 'l' is above 'b'.
         */
        public static final int app_name = 0x7f0f002b;
        public static final int appbar_scrolling_view_behavior = 0x7f0f002c;
        public static final int apply = 0x7f0f002d;
        public static final int bottom_sheet_behavior = 0x7f0f002e;
        /**
         * button_index_all at 47 precedes buy at 48 because 't' sorts below 'y', and buy precedes
         * buy_more at 49 because it is a prefix of it.
         */
        public static final int button_index_all = 0x7f0f002f;
        public static final int buy = 0x7f0f0030;
        public static final int buy_more = 0x7f0f0031;
        /**
         * Offset 50 (0x32). Its place follows from the second letter: 'h' is below the 'o' of
         * common_google_play_services_unknown_issue at offset 51.
         */
        public static final int character_counter_pattern = 0x7f0f0032;
        public static final int common_google_play_services_unknown_issue = 0x7f0f0033;
        public static final int default_web_client_id = 0x7f0f0034;
        /**
         * The define_ names fill offsets 53 (0x35) through 260 (0x104), 208 ids. The two
         * capitalised entries come first, then define_fastadapter, then the define_int_ run, then
         * the define_license_ run. define_fastadapter sorts ahead of define_int_ because 'f' is
         * below 'i', even though it lacks the int_ infix.
         */
        public static final int define_AboutLibraries = 0x7f0f0035;
        /**
         * Offset 54. define_AboutLibraries precedes it because 'b' is below 'n' in the second
         * letter after define_A.
         */
        public static final int define_AndroidIconics = 0x7f0f0036;
        /**
         * Offset 55. This lowercase entry follows both capitalised define_ names because every
         * uppercase letter sorts below every lowercase one.
         */
        public static final int define_fastadapter = 0x7f0f0037;
        /**
         * The define_int_ run spans offsets 56 (0x38) to 251 (0xfb), 196 ids. A new define_int_
         * name shifts not only the later define_int_ entries but also the define_license_ run and
         * every later field in the class.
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
        /**
         * define_int_Dagger at 70 precedes define_int_Dagger2 at 71 because it is a prefix of it.
         * Among the library_ groups further down the order flips: library_Dagger2_author comes
         * before library_Dagger_author, because there the shorter name goes on with '_' (0x5F),
         * which sorts above '2' (0x32).
         */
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
        /**
         * Offset 94 (0x5e). Capitalised entries such as this one keep sorting among themselves by
         * their own letters: 'i' in Picasso sorts above 'a' in Paralloid and Paper just before it.
         */
        public static final int define_int_Picasso = 0x7f0f005e;
        public static final int define_int_ProcessPhoenix = 0x7f0f005f;
        public static final int define_int_QuickReturn = 0x7f0f0060;
        /**
         * define_int_Realm at 97 precedes RealmRecyclerView at 98 and RealmSearchView at 99 by the
         * prefix rule. The library_ groups for the same names later run in the reverse order,
         * because there '_' follows Realm and sorts above 'R' and 'S'.
         */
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
         * At offset 109 (0x6d), this is the first lowercase entry of the define_int_ run. All 53
         * capitalised entries before it, offsets 56 to 108, sort lower because uppercase letters
         * come before lowercase ones in character code.
         */
        public static final int define_int_acra = 0x7f0f006d;
        public static final int define_int_ahbottomnavigation = 0x7f0f006e;
        public static final int define_int_alexei = 0x7f0f006f;
        public static final int define_int_amulyakharetextdrawable = 0x7f0f0070;
        public static final int define_int_androidBetterpickers = 0x7f0f0071;
        public static final int define_int_androidIconify = 0x7f0f0072;
        public static final int define_int_androidStyledDialogs = 0x7f0f0073;
        /**
         * At offset 116 (0x74), this name sits after androidStyledDialogs at 115 and before
         * androidannotations at 126, because 'S' (0x53) sorts below '_' (0x5F), which sorts below
         * 'a' (0x61).
         */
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
        /**
         * Offset 126 (0x7e). It follows all eleven define_int_android_ names at offsets 116 to 125
         * because, after 'android', 'a' sorts above '_'.
         */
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
        /**
         * Offset 142 (0x8e). define_int_AppCompat sits at offset 63, 79 slots earlier, even though
         * the two names differ mainly in letter case: every capitalised define_int_ name sorts
         * ahead of every lowercase one.
         */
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
        /**
         * Offset 152 (0x98). circleindicator precedes colorpickercollection at 153 because 'i' is
         * below 'o' in the second letter.
         */
        public static final int define_int_circleindicator = 0x7f0f0098;
        public static final int define_int_colorpickercollection = 0x7f0f0099;
        public static final int define_int_commonsio = 0x7f0f009a;
        public static final int define_int_commonslang3 = 0x7f0f009b;
        public static final int define_int_constraint_layout = 0x7f0f009c;
        public static final int define_int_context_menu_android = 0x7f0f009d;
        public static final int define_int_customactivityoncrash = 0x7f0f009e;
        public static final int define_int_customtabshelper = 0x7f0f009f;
        /**
         * Offset 160 (0xa0). dbflow at 160 precedes ddplist at 161 because 'b' is below 'd'.
         */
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
        /**
         * Offset 175 (0xaf). define_int_retrolambda lands much later, at offset 225 (0xe1),
         * because the first differing letters are 'g' and 'r'.
         */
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
        /**
         * define_int_jodaTime at 188 (0xbc) precedes define_int_jodatimeandroid at 189 because 'T'
         * (0x54) sorts below 't' (0x74) at the fifth letter.
         */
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
        /**
         * Offset 223 (0xdf). recyclerview_v7 precedes recyclerviewanimators at 224 because, after
         * 'recyclerview', '_' sorts below 'a'.
         */
        public static final int define_int_recyclerview_v7 = 0x7f0f00df;
        public static final int define_int_recyclerviewanimators = 0x7f0f00e0;
        public static final int define_int_retrolambda = 0x7f0f00e1;
        public static final int define_int_robotocalendarview = 0x7f0f00e2;
        /**
         * define_int_rxJavaAndroid at 227 (0xe3) precedes define_int_rxandroid at 228 because 'J'
         * (0x4A) sorts below 'a' (0x61).
         */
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
        /**
         * define_int_sticky_headers_recyclerview at 237 precedes define_int_stickylistheaders at
         * 238 because, after 'sticky', '_' is below 'l'.
         */
        public static final int define_int_sticky_headers_recyclerview = 0x7f0f00ed;
        public static final int define_int_stickylistheaders = 0x7f0f00ee;
        /**
         * Offset 239 (0xef). stream precedes subsamplingscaleimageview at 240 (0xf0) because the
         * second letters compare 't' against 'u'.
         */
        public static final int define_int_stream = 0x7f0f00ef;
        public static final int define_int_subsamplingscaleimageview = 0x7f0f00f0;
        public static final int define_int_sugarorm = 0x7f0f00f1;
        public static final int define_int_support_annotations = 0x7f0f00f2;
        public static final int define_int_support_cardview = 0x7f0f00f3;
        public static final int define_int_support_gridlayout = 0x7f0f00f4;
        /**
         * The four define_int_support_ names take offsets 242 to 245, ordered by the word after
         * support_: annotations, cardview, gridlayout, then v4.
         */
        public static final int define_int_support_v4 = 0x7f0f00f5;
        public static final int define_int_swipemenulistview = 0x7f0f00f6;
        public static final int define_int_systembartint = 0x7f0f00f7;
        public static final int define_int_tablayouthelper = 0x7f0f00f8;
        public static final int define_int_textdrawable = 0x7f0f00f9;
        public static final int define_int_useravatarspack = 0x7f0f00fa;
        public static final int define_int_volleyplus = 0x7f0f00fb;
        /**
         * The nine define_license_ names fill offsets 252 to 260 (0xfc to 0x104). The same nine
         * middle segments, in the same order, head the license_ groups near the end of the class,
         * where each has four fields.
         */
        public static final int define_license_Apache_2_0 = 0x7f0f00fc;
        public static final int define_license_SIL_OFL_1_1 = 0x7f0f00fd;
        public static final int define_license_bsd_2 = 0x7f0f00fe;
        /**
         * At offset 255 (0xff), value 2131689727, this is the last value whose low half fits in
         * two hex digits. The next, define_license_cc0_10, is 0x7f0f0100, which is simply
         * 2131689728; the carry into a third digit changes nothing about how the values count.
         */
        public static final int define_license_bsd_3 = 0x7f0f00ff;
        /**
         * cc0_10, cc30 and cc40 run at offsets 256, 257 and 258 because their third characters
         * compare '0', '3' and '4'.
         */
        public static final int define_license_cc0_10 = 0x7f0f0100;
        public static final int define_license_cc30 = 0x7f0f0101;
        public static final int define_license_cc40 = 0x7f0f0102;
        public static final int define_license_lgpl_3_0 = 0x7f0f0103;
        public static final int define_license_mit = 0x7f0f0104;
        /**
         * The four delete_ names take offsets 261 to 264. In each pair the message entry comes
         * before the title entry because 'm' sorts below 't'.
         */
        public static final int delete_analyse_data_dialog_message = 0x7f0f0105;
        public static final int delete_analyse_data_dialog_title = 0x7f0f0106;
        public static final int delete_search_history_dialog_message = 0x7f0f0107;
        public static final int delete_search_history_dialog_title = 0x7f0f0108;
        /**
         * dialog_ names fill offsets 265 to 275. dialog_description_ comes first, then the four
         * dialog_message_ entries at 266 to 269, then the six dialog_title_ entries at 270 to 275,
         * because 'd', 'm' and 't' sort in that order.
         */
        public static final int dialog_description_creating_shareable_image = 0x7f0f0109;
        public static final int dialog_message_enable_indexing = 0x7f0f010a;
        public static final int dialog_message_nothing_indexed_yet = 0x7f0f010b;
        public static final int dialog_message_search_query_empty = 0x7f0f010c;
        public static final int dialog_message_search_space_empty = 0x7f0f010d;
        public static final int dialog_title_creating_shareable_image = 0x7f0f010e;
        public static final int dialog_title_enable_indexing = 0x7f0f010f;
        /**
         * Offset 272. The title_ entries sort again by their subject, so
         * indexing_not_completed_yet falls between enable_indexing at 271 and nothing_indexed_yet
         * at 273.
         */
        public static final int dialog_title_indexing_not_completed_yet = 0x7f0f0110;
        public static final int dialog_title_nothing_indexed_yet = 0x7f0f0111;
        public static final int dialog_title_search_query_empty = 0x7f0f0112;
        public static final int dialog_title_search_space_empty = 0x7f0f0113;
        /**
         * dont_index at 276 precedes dont_show_again at 277 because 'i' is below 's'.
         */
        public static final int dont_index = 0x7f0f0114;
        public static final int dont_show_again = 0x7f0f0115;
        public static final int enter_custom_value = 0x7f0f0116;
        /**
         * error_search_default at 279 precedes errors_and at 280 because, after 'error', '_'
         * (0x5F) sorts below 's' (0x73).
         */
        public static final int error_search_default = 0x7f0f0117;
        public static final int errors_and = 0x7f0f0118;
        public static final int errors_must_be_between = 0x7f0f0119;
        public static final int ext_support_lib_version = 0x7f0f011a;
        /**
         * The ten faq_ numbered entries fill offsets 283 to 292. In each pair the answer comes
         * before the question because 'a' is below 'q'. faq_question_transition follows at 293,
         * after every numbered pair, since 'q' sorts above the digits '1' to '5'.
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
        public static final int faq_question_transition = 0x7f0f0125;
        /**
         * At offset 294 (0x126), this mixed-case name sorts by its lowercase opening: the third
         * letters compare 'l' against the 'r' of firebase_database_url at 295.
         */
        public static final int fileProviderAuthority = 0x7f0f0126;
        public static final int firebase_database_url = 0x7f0f0127;
        /**
         * The six fragment_ names fill offsets 296 to 301 (0x128 to 0x12d), ordered by the word
         * that follows fragment_.
         */
        public static final int fragment_device_folders_loading = 0x7f0f0128;
        public static final int fragment_images_loading_images = 0x7f0f0129;
        public static final int fragment_images_no_images = 0x7f0f012a;
        public static final int fragment_indexable_empty = 0x7f0f012b;
        public static final int fragment_licenses_loading = 0x7f0f012c;
        public static final int fragment_search_results_searching = 0x7f0f012d;
        public static final int gcm_defaultSenderId = 0x7f0f012e;
        public static final int google_api_key = 0x7f0f012f;
        public static final int google_app_id = 0x7f0f0130;
        public static final int google_crash_reporting_api_key = 0x7f0f0131;
        public static final int google_storage_bucket = 0x7f0f0132;
        /**
         * Offset 307 (0x133). help_mail_address follows at 308 because 'g' sorts below 'h'.
         */
        public static final int grant_permissions = 0x7f0f0133;
        public static final int help_mail_address = 0x7f0f0134;
        /**
         * img_detail_transition at 309 precedes impassable_slide at 310 because the third letters
         * compare 'g' against 'p'.
         */
        public static final int img_detail_transition = 0x7f0f0135;
        public static final int impassable_slide = 0x7f0f0136;
        /**
         * index at offset 311 comes before every longer name that starts with it. indexables_
         * (312, 313) precedes indexing_ (314 to 316) because 'a' is below 'i'.
         * indexing_not_completed_yet_ precedes indexing_notification_title because '_' sorts below
         * 'i'.
         */
        public static final int index = 0x7f0f0137;
        /**
         * Each _one entry sits directly before its _other partner, at 312 and 313 here, because
         * 'n' sorts below 't' after the shared 'o'.
         */
        public static final int indexables_seleceted_one = 0x7f0f0138;
        public static final int indexables_seleceted_other = 0x7f0f0139;
        public static final int indexing_not_completed_yet_one = 0x7f0f013a;
        public static final int indexing_not_completed_yet_other = 0x7f0f013b;
        public static final int indexing_notification_title = 0x7f0f013c;
        /**
         * The item_ names span offsets 317 to 336. item_content_index_ entries come before
         * item_index_ entries because 'c' is below 'i'. item_indexable_header_ (330, 331) follows
         * item_index_try_resolve_errors_button (329) because '_' sorts below 'a'.
         */
        public static final int item_content_index_info_upgrade_available = 0x7f0f013d;
        public static final int item_content_index_limit_almost_reached_and_no_upgrade_available = 0x7f0f013e;
        public static final int item_content_index_limit_almost_reached_and_upgrade_available = 0x7f0f013f;
        public static final int item_content_index_limit_reached_and_upgrade_available = 0x7f0f0140;
        public static final int item_content_index_selection_exceeds_limit = 0x7f0f0141;
        /**
         * The two overflow entries take offsets 322 and 323; like the other _one and _other pairs,
         * the _one entry always comes first.
         */
        public static final int item_content_index_selection_overflow_one = 0x7f0f0142;
        public static final int item_content_index_selection_overflow_other = 0x7f0f0143;
        public static final int item_index_error_show_erroneous_images = 0x7f0f0144;
        public static final int item_index_error_text_one = 0x7f0f0145;
        public static final int item_index_error_text_other = 0x7f0f0146;
        public static final int item_index_error_title = 0x7f0f0147;
        public static final int item_index_limit_reached_and_no_upgrade_available = 0x7f0f0148;
        public static final int item_index_try_resolve_errors_button = 0x7f0f0149;
        /**
         * Offset 330. The subtitle entry precedes the title entry at 331 because 's' is below 't'.
         */
        public static final int item_indexable_header_subtitle = 0x7f0f014a;
        public static final int item_indexable_header_title = 0x7f0f014b;
        public static final int item_searchables_title = 0x7f0f014c;
        public static final int item_title_index_info_upgrade_available = 0x7f0f014d;
        public static final int item_title_index_limit_almost_reached = 0x7f0f014e;
        public static final int item_title_index_limit_reached = 0x7f0f014f;
        public static final int item_title_index_selection_overflow = 0x7f0f0150;
        /**
         * Offset 337 (0x151). It sorts ahead of every library_ name because the second letters
         * compare 'a' against 'i'.
         */
        public static final int latest_version = 0x7f0f0151;
        /**
         * The per-library groups start here. Inside each group the fields follow one sorted
         * attribute order: author, authorWebsite, classPath, isOpenSource, libraryDescription,
         * libraryName, libraryVersion, libraryWebsite, licenseId, owner, repositoryLink, year.
         * These eleven fields take offsets 338 to 348 (0x152 to 0x15c); classPath is absent, so
         * isOpenSource follows authorWebsite directly.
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
         * These eleven fields take offsets 349 to 359 (0x15d to 0x167). authorWebsite is absent,
         * so classPath directly follows author.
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
         * This group spans thirteen fields, offsets 360 to 372, and is the first whose values
         * change notation midway: the libraryVersion entry is 0x7f0f016e and the next field is
         * written as 2131689839. It also carries a licenseVersion field, which sorts after
         * licenseId because 'I' is below 'V'.
         */
        public static final int library_ActionBarSherlock_author = 0x7f0f0168;
        public static final int library_ActionBarSherlock_authorWebsite = 0x7f0f0169;
        public static final int library_ActionBarSherlock_classPath = 0x7f0f016a;
        public static final int library_ActionBarSherlock_isOpenSource = 0x7f0f016b;
        public static final int library_ActionBarSherlock_libraryDescription = 0x7f0f016c;
        public static final int library_ActionBarSherlock_libraryName = 0x7f0f016d;
        /**
         * This is the highest entry index of this run, 0x016e = 366, so the indices 0 through 366
         * give 367 string ids in all. The numbers run without gaps. Inserting a name anywhere in
         * the sorted order shifts every later value by one, so each id must be read from here
         * rather than written as a number elsewhere.
         */
        public static final int library_ActionBarSherlock_libraryVersion = 0x7f0f016e;

    /**
     * 2131689839 equals 0x7f0f016f, one above the hexadecimal entry before it, so the series
     * continues unbroken. These fields keep the shallower indentation for a while, but they are
     * still members of LibraryStrings.
     */
    public static final int library_ActionBarSherlock_libraryWebsite = 2131689839;
    public static final int library_ActionBarSherlock_licenseId = 2131689840;
    /**
     * Offset 369. licenseVersion sits between licenseId at 368 and owner at 370; most groups have
     * no licenseVersion field at all.
     */
    public static final int library_ActionBarSherlock_licenseVersion = 2131689841;
    public static final int library_ActionBarSherlock_owner = 2131689842;
    public static final int library_ActionBarSherlock_repositoryLink = 2131689843;
    public static final int library_ActionBarSherlock_year = 2131689844;
    /**
     * This group holds all twelve common attributes, offsets 373 to 384, from 2131689845 to
     * 2131689856.
     */
    public static final int library_ActiveAndroid_author = 2131689845;
    public static final int library_ActiveAndroid_authorWebsite = 2131689846;
    public static final int library_ActiveAndroid_classPath = 2131689847;
    public static final int library_ActiveAndroid_isOpenSource = 2131689848;
    public static final int library_ActiveAndroid_libraryDescription = 2131689849;
    public static final int library_ActiveAndroid_libraryName = 2131689850;
    public static final int library_ActiveAndroid_libraryVersion = 2131689851;
    public static final int library_ActiveAndroid_libraryWebsite = 2131689852;
    public static final int library_ActiveAndroid_licenseId = 2131689853;
    public static final int library_ActiveAndroid_owner = 2131689854;
    public static final int library_ActiveAndroid_repositoryLink = 2131689855;
    public static final int library_ActiveAndroid_year = 2131689856;
    /**
     * These ten fields take offsets 385 to 394. Without owner and year, licenseId is followed
     * directly by repositoryLink.
     */
    public static final int library_AdjustableImageView_author = 2131689857;
    public static final int library_AdjustableImageView_authorWebsite = 2131689858;
    public static final int library_AdjustableImageView_classPath = 2131689859;
    public static final int library_AdjustableImageView_isOpenSource = 2131689860;
    public static final int library_AdjustableImageView_libraryDescription = 2131689861;
    public static final int library_AdjustableImageView_libraryName = 2131689862;
    public static final int library_AdjustableImageView_libraryVersion = 2131689863;
    public static final int library_AdjustableImageView_libraryWebsite = 2131689864;
    public static final int library_AdjustableImageView_licenseId = 2131689865;
    public static final int library_AdjustableImageView_repositoryLink = 2131689866;
    /**
     * These eleven fields take offsets 395 to 405 (2131689867 to 2131689877); classPath is absent.
     */
    public static final int library_AndroidIconics_author = 2131689867;
    public static final int library_AndroidIconics_authorWebsite = 2131689868;
    public static final int library_AndroidIconics_isOpenSource = 2131689869;
    public static final int library_AndroidIconics_libraryDescription = 2131689870;
    public static final int library_AndroidIconics_libraryName = 2131689871;
    public static final int library_AndroidIconics_libraryVersion = 2131689872;
    public static final int library_AndroidIconics_libraryWebsite = 2131689873;
    public static final int library_AndroidIconics_licenseId = 2131689874;
    public static final int library_AndroidIconics_owner = 2131689875;
    public static final int library_AndroidIconics_repositoryLink = 2131689876;
    public static final int library_AndroidIconics_year = 2131689877;
    /**
     * These ten fields take offsets 406 to 415 and have no owner or year entries.
     */
    public static final int library_AndroidRandomColor_author = 2131689878;
    public static final int library_AndroidRandomColor_authorWebsite = 2131689879;
    public static final int library_AndroidRandomColor_classPath = 2131689880;
    public static final int library_AndroidRandomColor_isOpenSource = 2131689881;
    public static final int library_AndroidRandomColor_libraryDescription = 2131689882;
    public static final int library_AndroidRandomColor_libraryName = 2131689883;
    public static final int library_AndroidRandomColor_libraryVersion = 2131689884;
    public static final int library_AndroidRandomColor_libraryWebsite = 2131689885;
    public static final int library_AndroidRandomColor_licenseId = 2131689886;
    public static final int library_AndroidRandomColor_repositoryLink = 2131689887;
    /**
     * These eleven fields take offsets 416 to 426; authorWebsite is absent, so classPath follows
     * author directly.
     */
    public static final int library_AndroidTimesSquare_author = 2131689888;
    public static final int library_AndroidTimesSquare_classPath = 2131689889;
    public static final int library_AndroidTimesSquare_isOpenSource = 2131689890;
    public static final int library_AndroidTimesSquare_libraryDescription = 2131689891;
    public static final int library_AndroidTimesSquare_libraryName = 2131689892;
    public static final int library_AndroidTimesSquare_libraryVersion = 2131689893;
    public static final int library_AndroidTimesSquare_libraryWebsite = 2131689894;
    public static final int library_AndroidTimesSquare_licenseId = 2131689895;
    public static final int library_AndroidTimesSquare_owner = 2131689896;
    public static final int library_AndroidTimesSquare_repositoryLink = 2131689897;
    public static final int library_AndroidTimesSquare_year = 2131689898;
    /**
     * This complete twelve-field group spans offsets 427 to 438, 2131689899 to 2131689910.
     */
    public static final int library_AndroidViewPagerIndicator_author = 2131689899;
    public static final int library_AndroidViewPagerIndicator_authorWebsite = 2131689900;
    public static final int library_AndroidViewPagerIndicator_classPath = 2131689901;
    public static final int library_AndroidViewPagerIndicator_isOpenSource = 2131689902;
    public static final int library_AndroidViewPagerIndicator_libraryDescription = 2131689903;
    public static final int library_AndroidViewPagerIndicator_libraryName = 2131689904;
    public static final int library_AndroidViewPagerIndicator_libraryVersion = 2131689905;
    public static final int library_AndroidViewPagerIndicator_libraryWebsite = 2131689906;
    public static final int library_AndroidViewPagerIndicator_licenseId = 2131689907;
    public static final int library_AndroidViewPagerIndicator_owner = 2131689908;
    public static final int library_AndroidViewPagerIndicator_repositoryLink = 2131689909;
    public static final int library_AndroidViewPagerIndicator_year = 2131689910;
    /**
     * These ten fields take offsets 439 to 448 and lack both classPath and libraryVersion, so
     * libraryName is followed directly by libraryWebsite.
     */
    public static final int library_AppCompat_author = 2131689911;
    public static final int library_AppCompat_authorWebsite = 2131689912;
    public static final int library_AppCompat_isOpenSource = 2131689913;
    public static final int library_AppCompat_libraryDescription = 2131689914;
    public static final int library_AppCompat_libraryName = 2131689915;
    public static final int library_AppCompat_libraryWebsite = 2131689916;
    public static final int library_AppCompat_licenseId = 2131689917;
    public static final int library_AppCompat_owner = 2131689918;
    public static final int library_AppCompat_repositoryLink = 2131689919;
    public static final int library_AppCompat_year = 2131689920;
    /**
     * These eleven fields take offsets 449 to 459; there is no authorWebsite entry.
     */
    public static final int library_Butterknife_author = 2131689921;
    public static final int library_Butterknife_classPath = 2131689922;
    public static final int library_Butterknife_isOpenSource = 2131689923;
    public static final int library_Butterknife_libraryDescription = 2131689924;
    public static final int library_Butterknife_libraryName = 2131689925;
    public static final int library_Butterknife_libraryVersion = 2131689926;
    public static final int library_Butterknife_libraryWebsite = 2131689927;
    public static final int library_Butterknife_licenseId = 2131689928;
    public static final int library_Butterknife_owner = 2131689929;
    public static final int library_Butterknife_repositoryLink = 2131689930;
    public static final int library_Butterknife_year = 2131689931;
    /**
     * These ten fields take offsets 460 to 469. CircleImageView sorts before CircularImageView
     * because, after 'Circ' and 'l', 'e' is below 'u'.
     */
    public static final int library_CircleImageView_author = 2131689932;
    public static final int library_CircleImageView_authorWebsite = 2131689933;
    public static final int library_CircleImageView_classPath = 2131689934;
    public static final int library_CircleImageView_isOpenSource = 2131689935;
    public static final int library_CircleImageView_libraryDescription = 2131689936;
    public static final int library_CircleImageView_libraryName = 2131689937;
    public static final int library_CircleImageView_libraryVersion = 2131689938;
    public static final int library_CircleImageView_libraryWebsite = 2131689939;
    public static final int library_CircleImageView_licenseId = 2131689940;
    public static final int library_CircleImageView_repositoryLink = 2131689941;
    /**
     * These ten fields take offsets 470 to 479 (2131689942 to 2131689951) and have no owner or
     * year.
     */
    public static final int library_CircularImageView_author = 2131689942;
    public static final int library_CircularImageView_authorWebsite = 2131689943;
    public static final int library_CircularImageView_classPath = 2131689944;
    public static final int library_CircularImageView_isOpenSource = 2131689945;
    public static final int library_CircularImageView_libraryDescription = 2131689946;
    public static final int library_CircularImageView_libraryName = 2131689947;
    public static final int library_CircularImageView_libraryVersion = 2131689948;
    public static final int library_CircularImageView_libraryWebsite = 2131689949;
    public static final int library_CircularImageView_licenseId = 2131689950;
    public static final int library_CircularImageView_repositoryLink = 2131689951;
    /**
     * These nine fields take offsets 480 to 488; classPath, owner and year are all absent.
     */
    public static final int library_ClansFloatingActionButton_author = 2131689952;
    public static final int library_ClansFloatingActionButton_authorWebsite = 2131689953;
    public static final int library_ClansFloatingActionButton_isOpenSource = 2131689954;
    public static final int library_ClansFloatingActionButton_libraryDescription = 2131689955;
    public static final int library_ClansFloatingActionButton_libraryName = 2131689956;
    public static final int library_ClansFloatingActionButton_libraryVersion = 2131689957;
    public static final int library_ClansFloatingActionButton_libraryWebsite = 2131689958;
    public static final int library_ClansFloatingActionButton_licenseId = 2131689959;
    public static final int library_ClansFloatingActionButton_repositoryLink = 2131689960;
    public static final int library_Crashlytics_author = 2131689961;
    public static final int library_Crashlytics_authorWebsite = 2131689962;
    public static final int library_Crashlytics_classPath = 2131689963;
    public static final int library_Crashlytics_isOpenSource = 2131689964;
    public static final int library_Crashlytics_libraryDescription = 2131689965;
    public static final int library_Crashlytics_libraryName = 2131689966;
    public static final int library_Crashlytics_libraryVersion = 2131689967;
    public static final int library_Crashlytics_libraryWebsite = 2131689968;
    public static final int library_Crashlytics_licenseId = 2131689969;
    public static final int library_Crashlytics_owner = 2131689970;
    public static final int library_Crashlytics_repositoryLink = 2131689971;
    public static final int library_Crashlytics_year = 2131689972;
    /**
     * This twelve-field group spans offsets 501 to 512, 2131689973 to 2131689984.
     */
    public static final int library_Crouton_author = 2131689973;
    public static final int library_Crouton_authorWebsite = 2131689974;
    public static final int library_Crouton_classPath = 2131689975;
    public static final int library_Crouton_isOpenSource = 2131689976;
    public static final int library_Crouton_libraryDescription = 2131689977;
    public static final int library_Crouton_libraryName = 2131689978;
    public static final int library_Crouton_libraryVersion = 2131689979;
    public static final int library_Crouton_libraryWebsite = 2131689980;
    public static final int library_Crouton_licenseId = 2131689981;
    public static final int library_Crouton_owner = 2131689982;
    public static final int library_Crouton_repositoryLink = 2131689983;
    public static final int library_Crouton_year = 2131689984;
    /**
     * These eleven fields take offsets 513 to 523, ahead of the library_Dagger_ group because '2'
     * (0x32) sorts below '_' (0x5F).
     */
    public static final int library_Dagger2_author = 2131689985;
    public static final int library_Dagger2_classPath = 2131689986;
    public static final int library_Dagger2_isOpenSource = 2131689987;
    public static final int library_Dagger2_libraryDescription = 2131689988;
    public static final int library_Dagger2_libraryName = 2131689989;
    public static final int library_Dagger2_libraryVersion = 2131689990;
    public static final int library_Dagger2_libraryWebsite = 2131689991;
    public static final int library_Dagger2_licenseId = 2131689992;
    public static final int library_Dagger2_owner = 2131689993;
    public static final int library_Dagger2_repositoryLink = 2131689994;
    public static final int library_Dagger2_year = 2131689995;
    /**
     * These eleven fields take offsets 524 to 534. Like the group before, they have no
     * authorWebsite, so classPath follows author.
     */
    public static final int library_Dagger_author = 2131689996;
    public static final int library_Dagger_classPath = 2131689997;
    public static final int library_Dagger_isOpenSource = 2131689998;
    public static final int library_Dagger_libraryDescription = 2131689999;
    /**
     * Offset 528, value 2131690000. Values in this class have no meaning of their own beyond their
     * place in the series, so this round decimal number marks nothing special.
     */
    public static final int library_Dagger_libraryName = 2131690000;
    public static final int library_Dagger_libraryVersion = 2131690001;
    public static final int library_Dagger_libraryWebsite = 2131690002;
    public static final int library_Dagger_licenseId = 2131690003;
    public static final int library_Dagger_owner = 2131690004;
    public static final int library_Dagger_repositoryLink = 2131690005;
    public static final int library_Dagger_year = 2131690006;
    /**
     * These ten fields take offsets 535 to 544 and have no owner or year.
     */
    public static final int library_ErrorView_author = 2131690007;
    public static final int library_ErrorView_authorWebsite = 2131690008;
    public static final int library_ErrorView_classPath = 2131690009;
    public static final int library_ErrorView_isOpenSource = 2131690010;
    public static final int library_ErrorView_libraryDescription = 2131690011;
    public static final int library_ErrorView_libraryName = 2131690012;
    public static final int library_ErrorView_libraryVersion = 2131690013;
    public static final int library_ErrorView_libraryWebsite = 2131690014;
    public static final int library_ErrorView_licenseId = 2131690015;
    public static final int library_ErrorView_repositoryLink = 2131690016;
    /**
     * These eleven fields take offsets 545 to 555; authorWebsite is absent.
     */
    public static final int library_Eventbus_author = 2131690017;
    public static final int library_Eventbus_classPath = 2131690018;
    public static final int library_Eventbus_isOpenSource = 2131690019;
    public static final int library_Eventbus_libraryDescription = 2131690020;
    public static final int library_Eventbus_libraryName = 2131690021;
    public static final int library_Eventbus_libraryVersion = 2131690022;
    public static final int library_Eventbus_libraryWebsite = 2131690023;
    public static final int library_Eventbus_licenseId = 2131690024;
    public static final int library_Eventbus_owner = 2131690025;
    public static final int library_Eventbus_repositoryLink = 2131690026;
    public static final int library_Eventbus_year = 2131690027;
    /**
     * This twelve-field group spans offsets 556 to 567. FButton sorts ahead of names starting Fa
     * because 'B' (0x42) is below 'a' (0x61).
     */
    public static final int library_FButton_author = 2131690028;
    public static final int library_FButton_authorWebsite = 2131690029;
    public static final int library_FButton_classPath = 2131690030;
    public static final int library_FButton_isOpenSource = 2131690031;
    public static final int library_FButton_libraryDescription = 2131690032;
    public static final int library_FButton_libraryName = 2131690033;
    public static final int library_FButton_libraryVersion = 2131690034;
    public static final int library_FButton_libraryWebsite = 2131690035;
    public static final int library_FButton_licenseId = 2131690036;
    public static final int library_FButton_owner = 2131690037;
    public static final int library_FButton_repositoryLink = 2131690038;
    public static final int library_FButton_year = 2131690039;
    public static final int library_Facebook_author = 2131690040;
    public static final int library_Facebook_authorWebsite = 2131690041;
    public static final int library_Facebook_classPath = 2131690042;
    public static final int library_Facebook_isOpenSource = 2131690043;
    public static final int library_Facebook_libraryDescription = 2131690044;
    public static final int library_Facebook_libraryName = 2131690045;
    public static final int library_Facebook_libraryWebsite = 2131690046;
    public static final int library_Facebook_licenseId = 2131690047;
    public static final int library_Facebook_owner = 2131690048;
    public static final int library_Facebook_repositoryLink = 2131690049;
    public static final int library_Facebook_year = 2131690050;
    /**
     * These nine fields take offsets 579 to 587; classPath, owner and year are absent.
     */
    public static final int library_FloatingActionButton_author = 2131690051;
    public static final int library_FloatingActionButton_authorWebsite = 2131690052;
    public static final int library_FloatingActionButton_isOpenSource = 2131690053;
    public static final int library_FloatingActionButton_libraryDescription = 2131690054;
    public static final int library_FloatingActionButton_libraryName = 2131690055;
    public static final int library_FloatingActionButton_libraryVersion = 2131690056;
    public static final int library_FloatingActionButton_libraryWebsite = 2131690057;
    public static final int library_FloatingActionButton_licenseId = 2131690058;
    public static final int library_FloatingActionButton_repositoryLink = 2131690059;
    public static final int library_GooglePlayServices_author = 2131690060;
    public static final int library_GooglePlayServices_authorWebsite = 2131690061;
    public static final int library_GooglePlayServices_classPath = 2131690062;
    public static final int library_GooglePlayServices_isOpenSource = 2131690063;
    public static final int library_GooglePlayServices_libraryDescription = 2131690064;
    public static final int library_GooglePlayServices_libraryName = 2131690065;
    public static final int library_GooglePlayServices_libraryVersion = 2131690066;
    public static final int library_GooglePlayServices_libraryWebsite = 2131690067;
    public static final int library_GooglePlayServices_licenseId = 2131690068;
    public static final int library_GooglePlayServices_owner = 2131690069;
    public static final int library_GooglePlayServices_repositoryLink = 2131690070;
    public static final int library_GooglePlayServices_year = 2131690071;
    /**
     * This twelve-field group spans offsets 600 to 611, 2131690072 to 2131690083.
     */
    public static final int library_HoloGraphLibrary_author = 2131690072;
    public static final int library_HoloGraphLibrary_authorWebsite = 2131690073;
    public static final int library_HoloGraphLibrary_classPath = 2131690074;
    public static final int library_HoloGraphLibrary_isOpenSource = 2131690075;
    public static final int library_HoloGraphLibrary_libraryDescription = 2131690076;
    public static final int library_HoloGraphLibrary_libraryName = 2131690077;
    public static final int library_HoloGraphLibrary_libraryVersion = 2131690078;
    public static final int library_HoloGraphLibrary_libraryWebsite = 2131690079;
    public static final int library_HoloGraphLibrary_licenseId = 2131690080;
    public static final int library_HoloGraphLibrary_owner = 2131690081;
    public static final int library_HoloGraphLibrary_repositoryLink = 2131690082;
    public static final int library_HoloGraphLibrary_year = 2131690083;
    /**
     * These ten fields take offsets 612 to 621 and stop at repositoryLink, with no owner or year.
     */
    public static final int library_Icepick_author = 2131690084;
    public static final int library_Icepick_authorWebsite = 2131690085;
    public static final int library_Icepick_classPath = 2131690086;
    public static final int library_Icepick_isOpenSource = 2131690087;
    public static final int library_Icepick_libraryDescription = 2131690088;
    public static final int library_Icepick_libraryName = 2131690089;
    public static final int library_Icepick_libraryVersion = 2131690090;
    public static final int library_Icepick_libraryWebsite = 2131690091;
    public static final int library_Icepick_licenseId = 2131690092;
    public static final int library_Icepick_repositoryLink = 2131690093;
    /**
     * These ten fields take offsets 622 to 631 (2131690094 to 2131690103).
     */
    public static final int library_JavaAesCrypto_author = 2131690094;
    public static final int library_JavaAesCrypto_authorWebsite = 2131690095;
    public static final int library_JavaAesCrypto_classPath = 2131690096;
    public static final int library_JavaAesCrypto_isOpenSource = 2131690097;
    public static final int library_JavaAesCrypto_libraryDescription = 2131690098;
    public static final int library_JavaAesCrypto_libraryName = 2131690099;
    public static final int library_JavaAesCrypto_libraryVersion = 2131690100;
    public static final int library_JavaAesCrypto_libraryWebsite = 2131690101;
    public static final int library_JavaAesCrypto_licenseId = 2131690102;
    public static final int library_JavaAesCrypto_repositoryLink = 2131690103;
    /**
     * These ten fields take offsets 632 to 641. Jsoup follows JavaAesCrypto because 'a' is below
     * 's' in the second letter.
     */
    public static final int library_Jsoup_author = 2131690104;
    public static final int library_Jsoup_authorWebsite = 2131690105;
    public static final int library_Jsoup_classPath = 2131690106;
    public static final int library_Jsoup_isOpenSource = 2131690107;
    public static final int library_Jsoup_libraryDescription = 2131690108;
    public static final int library_Jsoup_libraryName = 2131690109;
    public static final int library_Jsoup_libraryVersion = 2131690110;
    public static final int library_Jsoup_libraryWebsite = 2131690111;
    public static final int library_Jsoup_licenseId = 2131690112;
    public static final int library_Jsoup_repositoryLink = 2131690113;
    /**
     * These ten fields take offsets 642 to 651, with no owner or year.
     */
    public static final int library_LeakCanary_author = 2131690114;
    public static final int library_LeakCanary_authorWebsite = 2131690115;
    public static final int library_LeakCanary_classPath = 2131690116;
    public static final int library_LeakCanary_isOpenSource = 2131690117;
    public static final int library_LeakCanary_libraryDescription = 2131690118;
    public static final int library_LeakCanary_libraryName = 2131690119;
    public static final int library_LeakCanary_libraryVersion = 2131690120;
    public static final int library_LeakCanary_libraryWebsite = 2131690121;
    public static final int library_LeakCanary_licenseId = 2131690122;
    public static final int library_LeakCanary_repositoryLink = 2131690123;
    /**
     * This twelve-field group spans offsets 652 to 663, 2131690124 to 2131690135.
     */
    public static final int library_LoganSquare_author = 2131690124;
    public static final int library_LoganSquare_authorWebsite = 2131690125;
    public static final int library_LoganSquare_classPath = 2131690126;
    public static final int library_LoganSquare_isOpenSource = 2131690127;
    public static final int library_LoganSquare_libraryDescription = 2131690128;
    public static final int library_LoganSquare_libraryName = 2131690129;
    public static final int library_LoganSquare_libraryVersion = 2131690130;
    public static final int library_LoganSquare_libraryWebsite = 2131690131;
    public static final int library_LoganSquare_licenseId = 2131690132;
    public static final int library_LoganSquare_owner = 2131690133;
    public static final int library_LoganSquare_repositoryLink = 2131690134;
    public static final int library_LoganSquare_year = 2131690135;
    /**
     * These ten fields take offsets 664 to 673 (2131690136 to 2131690145).
     */
    public static final int library_MarkView_author = 2131690136;
    public static final int library_MarkView_authorWebsite = 2131690137;
    public static final int library_MarkView_classPath = 2131690138;
    public static final int library_MarkView_isOpenSource = 2131690139;
    public static final int library_MarkView_libraryDescription = 2131690140;
    public static final int library_MarkView_libraryName = 2131690141;
    public static final int library_MarkView_libraryVersion = 2131690142;
    public static final int library_MarkView_libraryWebsite = 2131690143;
    public static final int library_MarkView_licenseId = 2131690144;
    public static final int library_MarkView_repositoryLink = 2131690145;
    /**
     * These ten fields take offsets 674 to 683. MaterialRangeBar precedes MaterialishProgress
     * because 'R' (0x52) sorts below 'i' (0x69).
     */
    public static final int library_MaterialRangeBar_author = 2131690146;
    public static final int library_MaterialRangeBar_authorWebsite = 2131690147;
    public static final int library_MaterialRangeBar_classPath = 2131690148;
    public static final int library_MaterialRangeBar_isOpenSource = 2131690149;
    public static final int library_MaterialRangeBar_libraryDescription = 2131690150;
    public static final int library_MaterialRangeBar_libraryName = 2131690151;
    public static final int library_MaterialRangeBar_libraryVersion = 2131690152;
    public static final int library_MaterialRangeBar_libraryWebsite = 2131690153;
    public static final int library_MaterialRangeBar_licenseId = 2131690154;
    public static final int library_MaterialRangeBar_repositoryLink = 2131690155;
    /**
     * Offset 684. This group starts in decimal here and goes on in hexadecimal after the blank
     * line, so its ten fields span offsets 684 to 693 across both notations.
     */
    public static final int library_MaterialishProgress_author = 2131690156;

        /**
         * 0x7f0f02ad equals 2131690157, one above the decimal author entry before it, and the
         * fields return to the deeper indentation while staying in the same class.
         */
        public static final int library_MaterialishProgress_authorWebsite = 0x7f0f02ad;
        public static final int library_MaterialishProgress_classPath = 0x7f0f02ae;
        public static final int library_MaterialishProgress_isOpenSource = 0x7f0f02af;
        public static final int library_MaterialishProgress_libraryDescription = 0x7f0f02b0;
        public static final int library_MaterialishProgress_libraryName = 0x7f0f02b1;
        public static final int library_MaterialishProgress_libraryVersion = 0x7f0f02b2;
        public static final int library_MaterialishProgress_libraryWebsite = 0x7f0f02b3;
        public static final int library_MaterialishProgress_licenseId = 0x7f0f02b4;
        public static final int library_MaterialishProgress_repositoryLink = 0x7f0f02b5;
        /**
         * These ten fields take offsets 694 to 703 (0x2b6 to 0x2bf).
         */
        public static final int library_NanoTasks_author = 0x7f0f02b6;
        public static final int library_NanoTasks_authorWebsite = 0x7f0f02b7;
        public static final int library_NanoTasks_classPath = 0x7f0f02b8;
        public static final int library_NanoTasks_isOpenSource = 0x7f0f02b9;
        public static final int library_NanoTasks_libraryDescription = 0x7f0f02ba;
        public static final int library_NanoTasks_libraryName = 0x7f0f02bb;
        public static final int library_NanoTasks_libraryVersion = 0x7f0f02bc;
        public static final int library_NanoTasks_libraryWebsite = 0x7f0f02bd;
        public static final int library_NanoTasks_licenseId = 0x7f0f02be;
        public static final int library_NanoTasks_repositoryLink = 0x7f0f02bf;
        /**
         * This twelve-field group spans offsets 704 to 715 (0x2c0 to 0x2cb).
         */
        public static final int library_NineOldAndroids_author = 0x7f0f02c0;
        public static final int library_NineOldAndroids_authorWebsite = 0x7f0f02c1;
        public static final int library_NineOldAndroids_classPath = 0x7f0f02c2;
        public static final int library_NineOldAndroids_isOpenSource = 0x7f0f02c3;
        public static final int library_NineOldAndroids_libraryDescription = 0x7f0f02c4;
        public static final int library_NineOldAndroids_libraryName = 0x7f0f02c5;
        public static final int library_NineOldAndroids_libraryVersion = 0x7f0f02c6;
        public static final int library_NineOldAndroids_libraryWebsite = 0x7f0f02c7;
        public static final int library_NineOldAndroids_licenseId = 0x7f0f02c8;
        public static final int library_NineOldAndroids_owner = 0x7f0f02c9;
        public static final int library_NineOldAndroids_repositoryLink = 0x7f0f02ca;
        public static final int library_NineOldAndroids_year = 0x7f0f02cb;
        /**
         * These eleven fields take offsets 716 to 726 (0x2cc to 0x2d6); authorWebsite is absent.
         */
        public static final int library_OkHttp_author = 0x7f0f02cc;
        public static final int library_OkHttp_classPath = 0x7f0f02cd;
        public static final int library_OkHttp_isOpenSource = 0x7f0f02ce;
        public static final int library_OkHttp_libraryDescription = 0x7f0f02cf;
        public static final int library_OkHttp_libraryName = 0x7f0f02d0;
        public static final int library_OkHttp_libraryVersion = 0x7f0f02d1;
        public static final int library_OkHttp_libraryWebsite = 0x7f0f02d2;
        public static final int library_OkHttp_licenseId = 0x7f0f02d3;
        public static final int library_OkHttp_owner = 0x7f0f02d4;
        public static final int library_OkHttp_repositoryLink = 0x7f0f02d5;
        public static final int library_OkHttp_year = 0x7f0f02d6;
        /**
         * This twelve-field group spans offsets 727 to 738 (0x2d7 to 0x2e2).
         */
        public static final int library_Otto_author = 0x7f0f02d7;
        public static final int library_Otto_authorWebsite = 0x7f0f02d8;
        public static final int library_Otto_classPath = 0x7f0f02d9;
        public static final int library_Otto_isOpenSource = 0x7f0f02da;
        public static final int library_Otto_libraryDescription = 0x7f0f02db;
        public static final int library_Otto_libraryName = 0x7f0f02dc;
        public static final int library_Otto_libraryVersion = 0x7f0f02dd;
        public static final int library_Otto_libraryWebsite = 0x7f0f02de;
        public static final int library_Otto_licenseId = 0x7f0f02df;
        public static final int library_Otto_owner = 0x7f0f02e0;
        public static final int library_Otto_repositoryLink = 0x7f0f02e1;
        public static final int library_Otto_year = 0x7f0f02e2;
        /**
         * These eleven fields take offsets 739 to 749 (0x2e3 to 0x2ed) and have no authorWebsite.
         */
        public static final int library_PagerSlidingTabStrip_author = 0x7f0f02e3;
        public static final int library_PagerSlidingTabStrip_classPath = 0x7f0f02e4;
        public static final int library_PagerSlidingTabStrip_isOpenSource = 0x7f0f02e5;
        public static final int library_PagerSlidingTabStrip_libraryDescription = 0x7f0f02e6;
        public static final int library_PagerSlidingTabStrip_libraryName = 0x7f0f02e7;
        public static final int library_PagerSlidingTabStrip_libraryVersion = 0x7f0f02e8;
        public static final int library_PagerSlidingTabStrip_libraryWebsite = 0x7f0f02e9;
        public static final int library_PagerSlidingTabStrip_licenseId = 0x7f0f02ea;
        public static final int library_PagerSlidingTabStrip_owner = 0x7f0f02eb;
        public static final int library_PagerSlidingTabStrip_repositoryLink = 0x7f0f02ec;
        public static final int library_PagerSlidingTabStrip_year = 0x7f0f02ed;
        /**
         * These nine fields take offsets 750 to 758 (0x2ee to 0x2f6), with no classPath, owner or
         * year. Paper precedes Paralloid because the third letters compare 'p' against 'r'.
         */
        public static final int library_Paper_author = 0x7f0f02ee;
        public static final int library_Paper_authorWebsite = 0x7f0f02ef;
        public static final int library_Paper_isOpenSource = 0x7f0f02f0;
        public static final int library_Paper_libraryDescription = 0x7f0f02f1;
        public static final int library_Paper_libraryName = 0x7f0f02f2;
        public static final int library_Paper_libraryVersion = 0x7f0f02f3;
        public static final int library_Paper_libraryWebsite = 0x7f0f02f4;
        public static final int library_Paper_licenseId = 0x7f0f02f5;
        public static final int library_Paper_repositoryLink = 0x7f0f02f6;
        /**
         * These eleven fields take offsets 759 to 769 (0x2f7 to 0x301); authorWebsite is absent.
         */
        public static final int library_Paralloid_author = 0x7f0f02f7;
        public static final int library_Paralloid_classPath = 0x7f0f02f8;
        public static final int library_Paralloid_isOpenSource = 0x7f0f02f9;
        public static final int library_Paralloid_libraryDescription = 0x7f0f02fa;
        public static final int library_Paralloid_libraryName = 0x7f0f02fb;
        public static final int library_Paralloid_libraryVersion = 0x7f0f02fc;
        public static final int library_Paralloid_libraryWebsite = 0x7f0f02fd;
        public static final int library_Paralloid_licenseId = 0x7f0f02fe;
        public static final int library_Paralloid_owner = 0x7f0f02ff;
        public static final int library_Paralloid_repositoryLink = 0x7f0f0300;
        public static final int library_Paralloid_year = 0x7f0f0301;
        /**
         * These eleven fields take offsets 770 to 780 (0x302 to 0x30c), again with no
         * authorWebsite.
         */
        public static final int library_Picasso_author = 0x7f0f0302;
        public static final int library_Picasso_classPath = 0x7f0f0303;
        public static final int library_Picasso_isOpenSource = 0x7f0f0304;
        public static final int library_Picasso_libraryDescription = 0x7f0f0305;
        public static final int library_Picasso_libraryName = 0x7f0f0306;
        public static final int library_Picasso_libraryVersion = 0x7f0f0307;
        public static final int library_Picasso_libraryWebsite = 0x7f0f0308;
        public static final int library_Picasso_licenseId = 0x7f0f0309;
        public static final int library_Picasso_owner = 0x7f0f030a;
        public static final int library_Picasso_repositoryLink = 0x7f0f030b;
        public static final int library_Picasso_year = 0x7f0f030c;
        /**
         * These ten fields take offsets 781 to 790 (0x30d to 0x316).
         */
        public static final int library_ProcessPhoenix_author = 0x7f0f030d;
        public static final int library_ProcessPhoenix_authorWebsite = 0x7f0f030e;
        public static final int library_ProcessPhoenix_classPath = 0x7f0f030f;
        public static final int library_ProcessPhoenix_isOpenSource = 0x7f0f0310;
        public static final int library_ProcessPhoenix_libraryDescription = 0x7f0f0311;
        public static final int library_ProcessPhoenix_libraryName = 0x7f0f0312;
        public static final int library_ProcessPhoenix_libraryVersion = 0x7f0f0313;
        public static final int library_ProcessPhoenix_libraryWebsite = 0x7f0f0314;
        public static final int library_ProcessPhoenix_licenseId = 0x7f0f0315;
        public static final int library_ProcessPhoenix_repositoryLink = 0x7f0f0316;
        /**
         * These nine fields take offsets 791 to 799 (0x317 to 0x31f) and lack classPath, owner and
         * year.
         */
        public static final int library_QuickReturn_author = 0x7f0f0317;
        public static final int library_QuickReturn_authorWebsite = 0x7f0f0318;
        public static final int library_QuickReturn_isOpenSource = 0x7f0f0319;
        public static final int library_QuickReturn_libraryDescription = 0x7f0f031a;
        public static final int library_QuickReturn_libraryName = 0x7f0f031b;
        public static final int library_QuickReturn_libraryVersion = 0x7f0f031c;
        public static final int library_QuickReturn_libraryWebsite = 0x7f0f031d;
        public static final int library_QuickReturn_licenseId = 0x7f0f031e;
        public static final int library_QuickReturn_repositoryLink = 0x7f0f031f;
        /**
         * These ten fields take offsets 800 to 809 (0x320 to 0x329). RealmRecyclerView and
         * RealmSearchView both sort before the plain library_Realm_ group, because 'R' and 'S' are
         * below '_'.
         */
        public static final int library_RealmRecyclerView_author = 0x7f0f0320;
        public static final int library_RealmRecyclerView_authorWebsite = 0x7f0f0321;
        public static final int library_RealmRecyclerView_classPath = 0x7f0f0322;
        public static final int library_RealmRecyclerView_isOpenSource = 0x7f0f0323;
        public static final int library_RealmRecyclerView_libraryDescription = 0x7f0f0324;
        public static final int library_RealmRecyclerView_libraryName = 0x7f0f0325;
        public static final int library_RealmRecyclerView_libraryVersion = 0x7f0f0326;
        public static final int library_RealmRecyclerView_libraryWebsite = 0x7f0f0327;
        public static final int library_RealmRecyclerView_licenseId = 0x7f0f0328;
        public static final int library_RealmRecyclerView_repositoryLink = 0x7f0f0329;
        /**
         * These ten fields take offsets 810 to 819 (0x32a to 0x333).
         */
        public static final int library_RealmSearchView_author = 0x7f0f032a;
        public static final int library_RealmSearchView_authorWebsite = 0x7f0f032b;
        public static final int library_RealmSearchView_classPath = 0x7f0f032c;
        public static final int library_RealmSearchView_isOpenSource = 0x7f0f032d;
        public static final int library_RealmSearchView_libraryDescription = 0x7f0f032e;
        public static final int library_RealmSearchView_libraryName = 0x7f0f032f;
        public static final int library_RealmSearchView_libraryVersion = 0x7f0f0330;
        public static final int library_RealmSearchView_libraryWebsite = 0x7f0f0331;
        public static final int library_RealmSearchView_licenseId = 0x7f0f0332;
        public static final int library_RealmSearchView_repositoryLink = 0x7f0f0333;
        /**
         * These ten fields take offsets 820 to 829 (0x334 to 0x33d), after both longer Realm names
         * for the reason given at the first of them.
         */
        public static final int library_Realm_author = 0x7f0f0334;
        public static final int library_Realm_authorWebsite = 0x7f0f0335;
        public static final int library_Realm_classPath = 0x7f0f0336;
        public static final int library_Realm_isOpenSource = 0x7f0f0337;
        public static final int library_Realm_libraryDescription = 0x7f0f0338;
        public static final int library_Realm_libraryName = 0x7f0f0339;
        public static final int library_Realm_libraryVersion = 0x7f0f033a;
        public static final int library_Realm_libraryWebsite = 0x7f0f033b;
        public static final int library_Realm_licenseId = 0x7f0f033c;
        public static final int library_Realm_repositoryLink = 0x7f0f033d;
        /**
         * These ten fields take offsets 830 to 839 (0x33e to 0x347). RecyclerRenderers precedes
         * Retrofit because the third letters compare 'c' against 't'.
         */
        public static final int library_RecyclerRenderers_author = 0x7f0f033e;
        public static final int library_RecyclerRenderers_authorWebsite = 0x7f0f033f;
        public static final int library_RecyclerRenderers_classPath = 0x7f0f0340;
        public static final int library_RecyclerRenderers_isOpenSource = 0x7f0f0341;
        public static final int library_RecyclerRenderers_libraryDescription = 0x7f0f0342;
        public static final int library_RecyclerRenderers_libraryName = 0x7f0f0343;
        public static final int library_RecyclerRenderers_libraryVersion = 0x7f0f0344;
        public static final int library_RecyclerRenderers_libraryWebsite = 0x7f0f0345;
        public static final int library_RecyclerRenderers_licenseId = 0x7f0f0346;
        public static final int library_RecyclerRenderers_repositoryLink = 0x7f0f0347;
        /**
         * These eleven fields take offsets 840 to 850 (0x348 to 0x352); authorWebsite is absent.
         */
        public static final int library_Retrofit_author = 0x7f0f0348;
        public static final int library_Retrofit_classPath = 0x7f0f0349;
        public static final int library_Retrofit_isOpenSource = 0x7f0f034a;
        public static final int library_Retrofit_libraryDescription = 0x7f0f034b;
        public static final int library_Retrofit_libraryName = 0x7f0f034c;
        public static final int library_Retrofit_libraryVersion = 0x7f0f034d;
        public static final int library_Retrofit_libraryWebsite = 0x7f0f034e;
        public static final int library_Retrofit_licenseId = 0x7f0f034f;
        public static final int library_Retrofit_owner = 0x7f0f0350;
        public static final int library_Retrofit_repositoryLink = 0x7f0f0351;
        public static final int library_Retrofit_year = 0x7f0f0352;
        /**
         * These eleven fields take offsets 851 to 861 (0x353 to 0x35d), also without
         * authorWebsite.
         */
        public static final int library_RxBinding_author = 0x7f0f0353;
        public static final int library_RxBinding_classPath = 0x7f0f0354;
        public static final int library_RxBinding_isOpenSource = 0x7f0f0355;
        public static final int library_RxBinding_libraryDescription = 0x7f0f0356;
        public static final int library_RxBinding_libraryName = 0x7f0f0357;
        public static final int library_RxBinding_libraryVersion = 0x7f0f0358;
        public static final int library_RxBinding_libraryWebsite = 0x7f0f0359;
        public static final int library_RxBinding_licenseId = 0x7f0f035a;
        public static final int library_RxBinding_owner = 0x7f0f035b;
        public static final int library_RxBinding_repositoryLink = 0x7f0f035c;
        public static final int library_RxBinding_year = 0x7f0f035d;
        /**
         * This twelve-field group spans offsets 862 to 873 (0x35e to 0x369).
         */
        public static final int library_ShowcaseView_author = 0x7f0f035e;
        public static final int library_ShowcaseView_authorWebsite = 0x7f0f035f;
        public static final int library_ShowcaseView_classPath = 0x7f0f0360;
        public static final int library_ShowcaseView_isOpenSource = 0x7f0f0361;
        public static final int library_ShowcaseView_libraryDescription = 0x7f0f0362;
        public static final int library_ShowcaseView_libraryName = 0x7f0f0363;
        public static final int library_ShowcaseView_libraryVersion = 0x7f0f0364;
        public static final int library_ShowcaseView_libraryWebsite = 0x7f0f0365;
        public static final int library_ShowcaseView_licenseId = 0x7f0f0366;
        public static final int library_ShowcaseView_owner = 0x7f0f0367;
        public static final int library_ShowcaseView_repositoryLink = 0x7f0f0368;
        public static final int library_ShowcaseView_year = 0x7f0f0369;
        /**
         * These ten fields take offsets 874 to 883 (0x36a to 0x373).
         */
        public static final int library_SuperRecyclerView_author = 0x7f0f036a;
        public static final int library_SuperRecyclerView_authorWebsite = 0x7f0f036b;
        public static final int library_SuperRecyclerView_classPath = 0x7f0f036c;
        public static final int library_SuperRecyclerView_isOpenSource = 0x7f0f036d;
        public static final int library_SuperRecyclerView_libraryDescription = 0x7f0f036e;
        public static final int library_SuperRecyclerView_libraryName = 0x7f0f036f;
        public static final int library_SuperRecyclerView_libraryVersion = 0x7f0f0370;
        public static final int library_SuperRecyclerView_libraryWebsite = 0x7f0f0371;
        public static final int library_SuperRecyclerView_licenseId = 0x7f0f0372;
        public static final int library_SuperRecyclerView_repositoryLink = 0x7f0f0373;
        /**
         * These ten fields take offsets 884 to 893 (0x374 to 0x37d) and lack both classPath and
         * libraryVersion.
         */
        public static final int library_SupportLibrary_author = 0x7f0f0374;
        public static final int library_SupportLibrary_authorWebsite = 0x7f0f0375;
        public static final int library_SupportLibrary_isOpenSource = 0x7f0f0376;
        public static final int library_SupportLibrary_libraryDescription = 0x7f0f0377;
        public static final int library_SupportLibrary_libraryName = 0x7f0f0378;
        public static final int library_SupportLibrary_libraryWebsite = 0x7f0f0379;
        public static final int library_SupportLibrary_licenseId = 0x7f0f037a;
        public static final int library_SupportLibrary_owner = 0x7f0f037b;
        public static final int library_SupportLibrary_repositoryLink = 0x7f0f037c;
        public static final int library_SupportLibrary_year = 0x7f0f037d;
        /**
         * These eleven fields take offsets 894 to 904 (0x37e to 0x388); authorWebsite is absent.
         */
        public static final int library_Timber_author = 0x7f0f037e;
        public static final int library_Timber_classPath = 0x7f0f037f;
        public static final int library_Timber_isOpenSource = 0x7f0f0380;
        public static final int library_Timber_libraryDescription = 0x7f0f0381;
        public static final int library_Timber_libraryName = 0x7f0f0382;
        public static final int library_Timber_libraryVersion = 0x7f0f0383;
        public static final int library_Timber_libraryWebsite = 0x7f0f0384;
        public static final int library_Timber_licenseId = 0x7f0f0385;
        public static final int library_Timber_owner = 0x7f0f0386;
        public static final int library_Timber_repositoryLink = 0x7f0f0387;
        public static final int library_Timber_year = 0x7f0f0388;
        public static final int library_Unsplash_author = 0x7f0f0389;
        public static final int library_Unsplash_classPath = 0x7f0f038a;
        public static final int library_Unsplash_isOpenSource = 0x7f0f038b;
        public static final int library_Unsplash_libraryDescription = 0x7f0f038c;
        public static final int library_Unsplash_libraryName = 0x7f0f038d;
        public static final int library_Unsplash_libraryVersion = 0x7f0f038e;
        public static final int library_Unsplash_libraryWebsite = 0x7f0f038f;
        public static final int library_Unsplash_licenseId = 0x7f0f0390;
        public static final int library_Unsplash_owner = 0x7f0f0391;
        public static final int library_Unsplash_repositoryLink = 0x7f0f0392;
        public static final int library_Unsplash_year = 0x7f0f0393;
        public static final int library_WilliamChart_author = 0x7f0f0394;
        public static final int library_WilliamChart_authorWebsite = 0x7f0f0395;
        public static final int library_WilliamChart_isOpenSource = 0x7f0f0396;
        public static final int library_WilliamChart_libraryDescription = 0x7f0f0397;
        public static final int library_WilliamChart_libraryName = 0x7f0f0398;
        public static final int library_WilliamChart_libraryVersion = 0x7f0f0399;
        public static final int library_WilliamChart_libraryWebsite = 0x7f0f039a;
        public static final int library_WilliamChart_licenseId = 0x7f0f039b;
        public static final int library_WilliamChart_repositoryLink = 0x7f0f039c;
        /**
         * At offset 925 (0x39d) the lowercase library names begin. Every capitalised library name,
         * from the first at offset 338, sorts ahead of them because uppercase letters come before
         * lowercase ones.
         */
        public static final int library_acra_author = 0x7f0f039d;
        public static final int library_acra_authorWebsite = 0x7f0f039e;
        public static final int library_acra_classPath = 0x7f0f039f;
        public static final int library_acra_isOpenSource = 0x7f0f03a0;
        public static final int library_acra_libraryDescription = 0x7f0f03a1;
        public static final int library_acra_libraryName = 0x7f0f03a2;
        public static final int library_acra_libraryVersion = 0x7f0f03a3;
        public static final int library_acra_libraryWebsite = 0x7f0f03a4;
        public static final int library_acra_licenseId = 0x7f0f03a5;
        public static final int library_acra_repositoryLink = 0x7f0f03a6;
        /**
         * These ten fields take offsets 935 to 944 (0x3a7 to 0x3b0).
         */
        public static final int library_ahbottomnavigation_author = 0x7f0f03a7;
        public static final int library_ahbottomnavigation_authorWebsite = 0x7f0f03a8;
        public static final int library_ahbottomnavigation_classPath = 0x7f0f03a9;
        public static final int library_ahbottomnavigation_isOpenSource = 0x7f0f03aa;
        public static final int library_ahbottomnavigation_libraryDescription = 0x7f0f03ab;
        public static final int library_ahbottomnavigation_libraryName = 0x7f0f03ac;
        public static final int library_ahbottomnavigation_libraryVersion = 0x7f0f03ad;
        public static final int library_ahbottomnavigation_libraryWebsite = 0x7f0f03ae;
        public static final int library_ahbottomnavigation_licenseId = 0x7f0f03af;
        public static final int library_ahbottomnavigation_repositoryLink = 0x7f0f03b0;
        public static final int library_alexei_author = 0x7f0f03b1;
        public static final int library_alexei_authorWebsite = 0x7f0f03b2;
        public static final int library_alexei_classPath = 0x7f0f03b3;
        public static final int library_alexei_isOpenSource = 0x7f0f03b4;
        public static final int library_alexei_libraryDescription = 0x7f0f03b5;
        public static final int library_alexei_libraryName = 0x7f0f03b6;
        public static final int library_alexei_libraryVersion = 0x7f0f03b7;
        public static final int library_alexei_libraryWebsite = 0x7f0f03b8;
        public static final int library_alexei_licenseId = 0x7f0f03b9;
        public static final int library_alexei_repositoryLink = 0x7f0f03ba;
        public static final int library_amulyakharetextdrawable_author = 0x7f0f03bb;
        public static final int library_amulyakharetextdrawable_authorWebsite = 0x7f0f03bc;
        public static final int library_amulyakharetextdrawable_classPath = 0x7f0f03bd;
        public static final int library_amulyakharetextdrawable_isOpenSource = 0x7f0f03be;
        public static final int library_amulyakharetextdrawable_libraryDescription = 0x7f0f03bf;
        public static final int library_amulyakharetextdrawable_libraryName = 0x7f0f03c0;
        public static final int library_amulyakharetextdrawable_libraryVersion = 0x7f0f03c1;
        public static final int library_amulyakharetextdrawable_libraryWebsite = 0x7f0f03c2;
        public static final int library_amulyakharetextdrawable_licenseId = 0x7f0f03c3;
        public static final int library_amulyakharetextdrawable_repositoryLink = 0x7f0f03c4;
        /**
         * This twelve-field group spans offsets 965 to 976 (0x3c5 to 0x3d0). The capitalised
         * letter after 'android' puts it ahead of the android_ groups, because 'B' is below '_'.
         */
        public static final int library_androidBetterpickers_author = 0x7f0f03c5;
        public static final int library_androidBetterpickers_authorWebsite = 0x7f0f03c6;
        public static final int library_androidBetterpickers_classPath = 0x7f0f03c7;
        public static final int library_androidBetterpickers_isOpenSource = 0x7f0f03c8;
        public static final int library_androidBetterpickers_libraryDescription = 0x7f0f03c9;
        public static final int library_androidBetterpickers_libraryName = 0x7f0f03ca;
        public static final int library_androidBetterpickers_libraryVersion = 0x7f0f03cb;
        public static final int library_androidBetterpickers_libraryWebsite = 0x7f0f03cc;
        public static final int library_androidBetterpickers_licenseId = 0x7f0f03cd;
        public static final int library_androidBetterpickers_owner = 0x7f0f03ce;
        public static final int library_androidBetterpickers_repositoryLink = 0x7f0f03cf;
        public static final int library_androidBetterpickers_year = 0x7f0f03d0;
        /**
         * This twelve-field group spans offsets 977 to 988 (0x3d1 to 0x3dc).
         */
        public static final int library_androidIconify_author = 0x7f0f03d1;
        public static final int library_androidIconify_authorWebsite = 0x7f0f03d2;
        public static final int library_androidIconify_classPath = 0x7f0f03d3;
        public static final int library_androidIconify_isOpenSource = 0x7f0f03d4;
        public static final int library_androidIconify_libraryDescription = 0x7f0f03d5;
        public static final int library_androidIconify_libraryName = 0x7f0f03d6;
        public static final int library_androidIconify_libraryVersion = 0x7f0f03d7;
        public static final int library_androidIconify_libraryWebsite = 0x7f0f03d8;
        public static final int library_androidIconify_licenseId = 0x7f0f03d9;
        public static final int library_androidIconify_owner = 0x7f0f03da;
        public static final int library_androidIconify_repositoryLink = 0x7f0f03db;
        public static final int library_androidIconify_year = 0x7f0f03dc;
        /**
         * This twelve-field group spans offsets 989 to 1000 (0x3dd to 0x3e8).
         */
        public static final int library_androidStyledDialogs_author = 0x7f0f03dd;
        public static final int library_androidStyledDialogs_authorWebsite = 0x7f0f03de;
        public static final int library_androidStyledDialogs_classPath = 0x7f0f03df;
        public static final int library_androidStyledDialogs_isOpenSource = 0x7f0f03e0;
        public static final int library_androidStyledDialogs_libraryDescription = 0x7f0f03e1;
        public static final int library_androidStyledDialogs_libraryName = 0x7f0f03e2;
        public static final int library_androidStyledDialogs_libraryVersion = 0x7f0f03e3;
        public static final int library_androidStyledDialogs_libraryWebsite = 0x7f0f03e4;
        public static final int library_androidStyledDialogs_licenseId = 0x7f0f03e5;
        public static final int library_androidStyledDialogs_owner = 0x7f0f03e6;
        public static final int library_androidStyledDialogs_repositoryLink = 0x7f0f03e7;
        public static final int library_androidStyledDialogs_year = 0x7f0f03e8;
        /**
         * This group begins at offset 1001 (0x3e9) in hexadecimal and ends in decimal after the
         * blank line; its ten fields span offsets 1001 to 1010.
         */
        public static final int library_android_advancedrecyclerview_author = 0x7f0f03e9;
        public static final int library_android_advancedrecyclerview_authorWebsite = 0x7f0f03ea;
        public static final int library_android_advancedrecyclerview_classPath = 0x7f0f03eb;
        public static final int library_android_advancedrecyclerview_isOpenSource = 0x7f0f03ec;
        public static final int library_android_advancedrecyclerview_libraryDescription = 0x7f0f03ed;

    /**
     * 2131690478 equals 0x7f0f03ee, one above the hexadecimal entry before the blank line, so the
     * series goes on without a gap.
     */
    public static final int library_android_advancedrecyclerview_libraryName = 2131690478;
    public static final int library_android_advancedrecyclerview_libraryVersion = 2131690479;
    public static final int library_android_advancedrecyclerview_libraryWebsite = 2131690480;
    public static final int library_android_advancedrecyclerview_licenseId = 2131690481;
    public static final int library_android_advancedrecyclerview_repositoryLink = 2131690482;
    /**
     * These ten fields take offsets 1011 to 1020 (2131690483 to 2131690492).
     */
    public static final int library_android_floating_action_button_author = 2131690483;
    public static final int library_android_floating_action_button_authorWebsite = 2131690484;
    public static final int library_android_floating_action_button_classPath = 2131690485;
    public static final int library_android_floating_action_button_isOpenSource = 2131690486;
    public static final int library_android_floating_action_button_libraryDescription = 2131690487;
    public static final int library_android_floating_action_button_libraryName = 2131690488;
    public static final int library_android_floating_action_button_libraryVersion = 2131690489;
    public static final int library_android_floating_action_button_libraryWebsite = 2131690490;
    public static final int library_android_floating_action_button_licenseId = 2131690491;
    public static final int library_android_floating_action_button_repositoryLink = 2131690492;
    /**
     * These ten fields take offsets 1021 to 1030.
     */
    public static final int library_android_gif_drawable_author = 2131690493;
    public static final int library_android_gif_drawable_authorWebsite = 2131690494;
    public static final int library_android_gif_drawable_classPath = 2131690495;
    public static final int library_android_gif_drawable_isOpenSource = 2131690496;
    public static final int library_android_gif_drawable_libraryDescription = 2131690497;
    public static final int library_android_gif_drawable_libraryName = 2131690498;
    public static final int library_android_gif_drawable_libraryVersion = 2131690499;
    public static final int library_android_gif_drawable_libraryWebsite = 2131690500;
    public static final int library_android_gif_drawable_licenseId = 2131690501;
    public static final int library_android_gif_drawable_repositoryLink = 2131690502;
    /**
     * These ten fields take offsets 1031 to 1040.
     */
    public static final int library_android_image_cropper_author = 2131690503;
    public static final int library_android_image_cropper_authorWebsite = 2131690504;
    public static final int library_android_image_cropper_classPath = 2131690505;
    public static final int library_android_image_cropper_isOpenSource = 2131690506;
    public static final int library_android_image_cropper_libraryDescription = 2131690507;
    public static final int library_android_image_cropper_libraryName = 2131690508;
    public static final int library_android_image_cropper_libraryVersion = 2131690509;
    public static final int library_android_image_cropper_libraryWebsite = 2131690510;
    public static final int library_android_image_cropper_licenseId = 2131690511;
    public static final int library_android_image_cropper_repositoryLink = 2131690512;
    /**
     * These ten fields take offsets 1041 to 1050. android_job follows android_image_cropper
     * because 'i' is below 'j'.
     */
    public static final int library_android_job_author = 2131690513;
    public static final int library_android_job_authorWebsite = 2131690514;
    public static final int library_android_job_classPath = 2131690515;
    public static final int library_android_job_isOpenSource = 2131690516;
    public static final int library_android_job_libraryDescription = 2131690517;
    public static final int library_android_job_libraryName = 2131690518;
    public static final int library_android_job_libraryVersion = 2131690519;
    public static final int library_android_job_libraryWebsite = 2131690520;
    public static final int library_android_job_licenseId = 2131690521;
    public static final int library_android_job_repositoryLink = 2131690522;
    /**
     * These ten fields take offsets 1051 to 1060.
     */
    public static final int library_android_maps_utils_author = 2131690523;
    public static final int library_android_maps_utils_authorWebsite = 2131690524;
    public static final int library_android_maps_utils_classPath = 2131690525;
    public static final int library_android_maps_utils_isOpenSource = 2131690526;
    public static final int library_android_maps_utils_libraryDescription = 2131690527;
    public static final int library_android_maps_utils_libraryName = 2131690528;
    public static final int library_android_maps_utils_libraryVersion = 2131690529;
    public static final int library_android_maps_utils_libraryWebsite = 2131690530;
    public static final int library_android_maps_utils_licenseId = 2131690531;
    public static final int library_android_maps_utils_repositoryLink = 2131690532;
    /**
     * These ten fields take offsets 1061 to 1070.
     */
    public static final int library_android_platlogo_author = 2131690533;
    public static final int library_android_platlogo_authorWebsite = 2131690534;
    public static final int library_android_platlogo_classPath = 2131690535;
    public static final int library_android_platlogo_isOpenSource = 2131690536;
    public static final int library_android_platlogo_libraryDescription = 2131690537;
    public static final int library_android_platlogo_libraryName = 2131690538;
    public static final int library_android_platlogo_libraryVersion = 2131690539;
    public static final int library_android_platlogo_libraryWebsite = 2131690540;
    public static final int library_android_platlogo_licenseId = 2131690541;
    public static final int library_android_platlogo_repositoryLink = 2131690542;
    /**
     * These ten fields take offsets 1071 to 1080.
     */
    public static final int library_android_shape_imageview_author = 2131690543;
    public static final int library_android_shape_imageview_authorWebsite = 2131690544;
    public static final int library_android_shape_imageview_classPath = 2131690545;
    public static final int library_android_shape_imageview_isOpenSource = 2131690546;
    public static final int library_android_shape_imageview_libraryDescription = 2131690547;
    public static final int library_android_shape_imageview_libraryName = 2131690548;
    public static final int library_android_shape_imageview_libraryVersion = 2131690549;
    public static final int library_android_shape_imageview_libraryWebsite = 2131690550;
    public static final int library_android_shape_imageview_licenseId = 2131690551;
    public static final int library_android_shape_imageview_repositoryLink = 2131690552;
    /**
     * These ten fields take offsets 1081 to 1090.
     */
    public static final int library_android_textview_linkbuilder_author = 2131690553;
    public static final int library_android_textview_linkbuilder_authorWebsite = 2131690554;
    public static final int library_android_textview_linkbuilder_classPath = 2131690555;
    public static final int library_android_textview_linkbuilder_isOpenSource = 2131690556;
    public static final int library_android_textview_linkbuilder_libraryDescription = 2131690557;
    public static final int library_android_textview_linkbuilder_libraryName = 2131690558;
    public static final int library_android_textview_linkbuilder_libraryVersion = 2131690559;
    public static final int library_android_textview_linkbuilder_libraryWebsite = 2131690560;
    public static final int library_android_textview_linkbuilder_licenseId = 2131690561;
    public static final int library_android_textview_linkbuilder_repositoryLink = 2131690562;
    /**
     * This twelve-field group spans offsets 1091 to 1102, 2131690563 to 2131690574, and is the
     * last of the android_ groups.
     */
    public static final int library_android_upload_service_author = 2131690563;
    public static final int library_android_upload_service_authorWebsite = 2131690564;
    public static final int library_android_upload_service_classPath = 2131690565;
    public static final int library_android_upload_service_isOpenSource = 2131690566;
    public static final int library_android_upload_service_libraryDescription = 2131690567;
    public static final int library_android_upload_service_libraryName = 2131690568;
    public static final int library_android_upload_service_libraryVersion = 2131690569;
    public static final int library_android_upload_service_libraryWebsite = 2131690570;
    public static final int library_android_upload_service_licenseId = 2131690571;
    public static final int library_android_upload_service_owner = 2131690572;
    public static final int library_android_upload_service_repositoryLink = 2131690573;
    public static final int library_android_upload_service_year = 2131690574;
    /**
     * At offset 1103, the androida names follow every android_ name because, after 'android', 'a'
     * (0x61) sorts above '_' (0x5F). These ten fields end at offset 1112.
     */
    public static final int library_androidannotations_author = 2131690575;
    public static final int library_androidannotations_authorWebsite = 2131690576;
    public static final int library_androidannotations_classPath = 2131690577;
    public static final int library_androidannotations_isOpenSource = 2131690578;
    public static final int library_androidannotations_libraryDescription = 2131690579;
    public static final int library_androidannotations_libraryName = 2131690580;
    public static final int library_androidannotations_libraryVersion = 2131690581;
    public static final int library_androidannotations_libraryWebsite = 2131690582;
    public static final int library_androidannotations_licenseId = 2131690583;
    public static final int library_androidannotations_repositoryLink = 2131690584;
    /**
     * These ten fields take offsets 1113 to 1122.
     */
    public static final int library_androidasyncservice_author = 2131690585;
    public static final int library_androidasyncservice_authorWebsite = 2131690586;
    public static final int library_androidasyncservice_classPath = 2131690587;
    public static final int library_androidasyncservice_isOpenSource = 2131690588;
    public static final int library_androidasyncservice_libraryDescription = 2131690589;
    public static final int library_androidasyncservice_libraryName = 2131690590;
    public static final int library_androidasyncservice_libraryVersion = 2131690591;
    public static final int library_androidasyncservice_libraryWebsite = 2131690592;
    public static final int library_androidasyncservice_licenseId = 2131690593;
    public static final int library_androidasyncservice_repositoryLink = 2131690594;
    /**
     * These ten fields take offsets 1123 to 1132.
     */
    public static final int library_androidcountrypicker_author = 2131690595;
    public static final int library_androidcountrypicker_authorWebsite = 2131690596;
    public static final int library_androidcountrypicker_classPath = 2131690597;
    public static final int library_androidcountrypicker_isOpenSource = 2131690598;
    public static final int library_androidcountrypicker_libraryDescription = 2131690599;
    public static final int library_androidcountrypicker_libraryName = 2131690600;
    public static final int library_androidcountrypicker_libraryVersion = 2131690601;
    public static final int library_androidcountrypicker_libraryWebsite = 2131690602;
    public static final int library_androidcountrypicker_licenseId = 2131690603;
    public static final int library_androidcountrypicker_repositoryLink = 2131690604;
    /**
     * These ten fields take offsets 1133 to 1142.
     */
    public static final int library_androideasingfunctions_author = 2131690605;
    public static final int library_androideasingfunctions_authorWebsite = 2131690606;
    public static final int library_androideasingfunctions_classPath = 2131690607;
    public static final int library_androideasingfunctions_isOpenSource = 2131690608;
    public static final int library_androideasingfunctions_libraryDescription = 2131690609;
    public static final int library_androideasingfunctions_libraryName = 2131690610;
    public static final int library_androideasingfunctions_libraryVersion = 2131690611;
    public static final int library_androideasingfunctions_libraryWebsite = 2131690612;
    public static final int library_androideasingfunctions_licenseId = 2131690613;
    public static final int library_androideasingfunctions_repositoryLink = 2131690614;
    /**
     * These ten fields take offsets 1143 to 1152.
     */
    public static final int library_androidflowlayout_author = 2131690615;
    public static final int library_androidflowlayout_authorWebsite = 2131690616;
    public static final int library_androidflowlayout_classPath = 2131690617;
    public static final int library_androidflowlayout_isOpenSource = 2131690618;
    public static final int library_androidflowlayout_libraryDescription = 2131690619;
    public static final int library_androidflowlayout_libraryName = 2131690620;
    public static final int library_androidflowlayout_libraryVersion = 2131690621;
    public static final int library_androidflowlayout_libraryWebsite = 2131690622;
    public static final int library_androidflowlayout_licenseId = 2131690623;
    public static final int library_androidflowlayout_repositoryLink = 2131690624;
    /**
     * These ten fields take offsets 1153 to 1162.
     */
    public static final int library_androidholocolorpicker_author = 2131690625;
    public static final int library_androidholocolorpicker_authorWebsite = 2131690626;
    public static final int library_androidholocolorpicker_classPath = 2131690627;
    public static final int library_androidholocolorpicker_isOpenSource = 2131690628;
    public static final int library_androidholocolorpicker_libraryDescription = 2131690629;
    public static final int library_androidholocolorpicker_libraryName = 2131690630;
    public static final int library_androidholocolorpicker_libraryVersion = 2131690631;
    public static final int library_androidholocolorpicker_libraryWebsite = 2131690632;
    public static final int library_androidholocolorpicker_licenseId = 2131690633;
    public static final int library_androidholocolorpicker_repositoryLink = 2131690634;
    /**
     * These ten fields take offsets 1163 to 1172. androidin_ follows androidholo because 'h' is
     * below 'i'.
     */
    public static final int library_androidin_appbillingv3_author = 2131690635;
    public static final int library_androidin_appbillingv3_authorWebsite = 2131690636;
    public static final int library_androidin_appbillingv3_classPath = 2131690637;
    public static final int library_androidin_appbillingv3_isOpenSource = 2131690638;
    public static final int library_androidin_appbillingv3_libraryDescription = 2131690639;
    public static final int library_androidin_appbillingv3_libraryName = 2131690640;
    public static final int library_androidin_appbillingv3_libraryVersion = 2131690641;
    public static final int library_androidin_appbillingv3_libraryWebsite = 2131690642;
    public static final int library_androidin_appbillingv3_licenseId = 2131690643;
    public static final int library_androidin_appbillingv3_repositoryLink = 2131690644;
    /**
     * These ten fields take offsets 1173 to 1182.
     */
    public static final int library_androidmaterialintroscreen_author = 2131690645;
    public static final int library_androidmaterialintroscreen_authorWebsite = 2131690646;
    public static final int library_androidmaterialintroscreen_classPath = 2131690647;
    public static final int library_androidmaterialintroscreen_isOpenSource = 2131690648;
    public static final int library_androidmaterialintroscreen_libraryDescription = 2131690649;
    public static final int library_androidmaterialintroscreen_libraryName = 2131690650;
    public static final int library_androidmaterialintroscreen_libraryVersion = 2131690651;
    public static final int library_androidmaterialintroscreen_libraryWebsite = 2131690652;
    public static final int library_androidmaterialintroscreen_licenseId = 2131690653;
    public static final int library_androidmaterialintroscreen_repositoryLink = 2131690654;
    /**
     * These ten fields take offsets 1183 to 1192.
     */
    public static final int library_androidroundcornerprogressbar_author = 2131690655;
    public static final int library_androidroundcornerprogressbar_authorWebsite = 2131690656;
    public static final int library_androidroundcornerprogressbar_classPath = 2131690657;
    public static final int library_androidroundcornerprogressbar_isOpenSource = 2131690658;
    public static final int library_androidroundcornerprogressbar_libraryDescription = 2131690659;
    public static final int library_androidroundcornerprogressbar_libraryName = 2131690660;
    public static final int library_androidroundcornerprogressbar_libraryVersion = 2131690661;
    public static final int library_androidroundcornerprogressbar_libraryWebsite = 2131690662;
    public static final int library_androidroundcornerprogressbar_licenseId = 2131690663;
    public static final int library_androidroundcornerprogressbar_repositoryLink = 2131690664;
    /**
     * These ten fields take offsets 1193 to 1202.
     */
    public static final int library_androidslidinguppanel_author = 2131690665;
    public static final int library_androidslidinguppanel_authorWebsite = 2131690666;
    public static final int library_androidslidinguppanel_classPath = 2131690667;
    public static final int library_androidslidinguppanel_isOpenSource = 2131690668;
    public static final int library_androidslidinguppanel_libraryDescription = 2131690669;
    public static final int library_androidslidinguppanel_libraryName = 2131690670;
    public static final int library_androidslidinguppanel_libraryVersion = 2131690671;
    public static final int library_androidslidinguppanel_libraryWebsite = 2131690672;
    public static final int library_androidslidinguppanel_licenseId = 2131690673;
    public static final int library_androidslidinguppanel_repositoryLink = 2131690674;
    /**
     * These ten fields take offsets 1203 to 1212. strictmodecompat precedes swipelayout because
     * 't' sorts below 'w'.
     */
    public static final int library_androidstrictmodecompat_author = 2131690675;
    public static final int library_androidstrictmodecompat_authorWebsite = 2131690676;
    public static final int library_androidstrictmodecompat_classPath = 2131690677;
    public static final int library_androidstrictmodecompat_isOpenSource = 2131690678;
    public static final int library_androidstrictmodecompat_libraryDescription = 2131690679;
    public static final int library_androidstrictmodecompat_libraryName = 2131690680;
    public static final int library_androidstrictmodecompat_libraryVersion = 2131690681;
    public static final int library_androidstrictmodecompat_libraryWebsite = 2131690682;
    public static final int library_androidstrictmodecompat_licenseId = 2131690683;
    public static final int library_androidstrictmodecompat_repositoryLink = 2131690684;
    /**
     * These ten fields take offsets 1213 to 1222.
     */
    public static final int library_androidswipelayout_author = 2131690685;
    public static final int library_androidswipelayout_authorWebsite = 2131690686;
    public static final int library_androidswipelayout_classPath = 2131690687;
    public static final int library_androidswipelayout_isOpenSource = 2131690688;
    public static final int library_androidswipelayout_libraryDescription = 2131690689;
    public static final int library_androidswipelayout_libraryName = 2131690690;
    public static final int library_androidswipelayout_libraryVersion = 2131690691;
    public static final int library_androidswipelayout_libraryWebsite = 2131690692;
    public static final int library_androidswipelayout_licenseId = 2131690693;
    public static final int library_androidswipelayout_repositoryLink = 2131690694;
    /**
     * These ten fields take offsets 1223 to 1232.
     */
    public static final int library_androiduniversalimageloader_author = 2131690695;
    public static final int library_androiduniversalimageloader_authorWebsite = 2131690696;
    public static final int library_androiduniversalimageloader_classPath = 2131690697;
    public static final int library_androiduniversalimageloader_isOpenSource = 2131690698;
    public static final int library_androiduniversalimageloader_libraryDescription = 2131690699;
    public static final int library_androiduniversalimageloader_libraryName = 2131690700;
    public static final int library_androiduniversalimageloader_libraryVersion = 2131690701;
    public static final int library_androiduniversalimageloader_libraryWebsite = 2131690702;
    public static final int library_androiduniversalimageloader_licenseId = 2131690703;
    public static final int library_androiduniversalimageloader_repositoryLink = 2131690704;
    /**
     * These ten fields take offsets 1233 to 1242. viewanimations precedes viewhover because 'a' is
     * below 'h'.
     */
    public static final int library_androidviewanimations_author = 2131690705;
    public static final int library_androidviewanimations_authorWebsite = 2131690706;
    public static final int library_androidviewanimations_classPath = 2131690707;
    public static final int library_androidviewanimations_isOpenSource = 2131690708;
    public static final int library_androidviewanimations_libraryDescription = 2131690709;
    public static final int library_androidviewanimations_libraryName = 2131690710;
    public static final int library_androidviewanimations_libraryVersion = 2131690711;
    public static final int library_androidviewanimations_libraryWebsite = 2131690712;
    public static final int library_androidviewanimations_licenseId = 2131690713;
    public static final int library_androidviewanimations_repositoryLink = 2131690714;
    /**
     * These ten fields take offsets 1243 to 1252, the last of the android-prefixed groups.
     */
    public static final int library_androidviewhover_author = 2131690715;
    public static final int library_androidviewhover_authorWebsite = 2131690716;
    public static final int library_androidviewhover_classPath = 2131690717;
    public static final int library_androidviewhover_isOpenSource = 2131690718;
    public static final int library_androidviewhover_libraryDescription = 2131690719;
    public static final int library_androidviewhover_libraryName = 2131690720;
    public static final int library_androidviewhover_libraryVersion = 2131690721;
    public static final int library_androidviewhover_libraryWebsite = 2131690722;
    public static final int library_androidviewhover_licenseId = 2131690723;
    public static final int library_androidviewhover_repositoryLink = 2131690724;
    /**
     * These ten fields take offsets 1253 to 1262. anko follows every android name because the
     * third letters compare 'd' against 'k'.
     */
    public static final int library_anko_author = 2131690725;
    public static final int library_anko_authorWebsite = 2131690726;
    public static final int library_anko_classPath = 2131690727;
    public static final int library_anko_isOpenSource = 2131690728;
    public static final int library_anko_libraryDescription = 2131690729;
    public static final int library_anko_libraryName = 2131690730;
    public static final int library_anko_libraryVersion = 2131690731;
    public static final int library_anko_libraryWebsite = 2131690732;
    public static final int library_anko_licenseId = 2131690733;
    public static final int library_anko_repositoryLink = 2131690734;
    /**
     * This twelve-field group spans offsets 1263 to 1274, 2131690735 to 2131690746.
     */
    public static final int library_appcompat_v7_author = 2131690735;
    public static final int library_appcompat_v7_authorWebsite = 2131690736;
    public static final int library_appcompat_v7_classPath = 2131690737;
    public static final int library_appcompat_v7_isOpenSource = 2131690738;
    public static final int library_appcompat_v7_libraryDescription = 2131690739;
    public static final int library_appcompat_v7_libraryName = 2131690740;
    public static final int library_appcompat_v7_libraryVersion = 2131690741;
    public static final int library_appcompat_v7_libraryWebsite = 2131690742;
    public static final int library_appcompat_v7_licenseId = 2131690743;
    public static final int library_appcompat_v7_owner = 2131690744;
    public static final int library_appcompat_v7_repositoryLink = 2131690745;
    public static final int library_appcompat_v7_year = 2131690746;
    /**
     * These ten fields take offsets 1275 to 1284. appintro follows appcompat_v7 because 'c' is
     * below 'i'.
     */
    public static final int library_appintro_author = 2131690747;
    public static final int library_appintro_authorWebsite = 2131690748;
    public static final int library_appintro_classPath = 2131690749;
    public static final int library_appintro_isOpenSource = 2131690750;
    public static final int library_appintro_libraryDescription = 2131690751;
    public static final int library_appintro_libraryName = 2131690752;
    public static final int library_appintro_libraryVersion = 2131690753;
    public static final int library_appintro_libraryWebsite = 2131690754;
    public static final int library_appintro_licenseId = 2131690755;
    public static final int library_appintro_repositoryLink = 2131690756;
    /**
     * These ten fields take offsets 1285 to 1294.
     */
    public static final int library_assent_author = 2131690757;
    public static final int library_assent_authorWebsite = 2131690758;
    public static final int library_assent_classPath = 2131690759;
    public static final int library_assent_isOpenSource = 2131690760;
    public static final int library_assent_libraryDescription = 2131690761;
    public static final int library_assent_libraryName = 2131690762;
    public static final int library_assent_libraryVersion = 2131690763;
    public static final int library_assent_libraryWebsite = 2131690764;
    public static final int library_assent_licenseId = 2131690765;
    public static final int library_assent_repositoryLink = 2131690766;
    /**
     * These ten fields take offsets 1295 to 1304.
     */
    public static final int library_avatar_view_author = 2131690767;
    public static final int library_avatar_view_authorWebsite = 2131690768;
    public static final int library_avatar_view_classPath = 2131690769;
    public static final int library_avatar_view_isOpenSource = 2131690770;
    public static final int library_avatar_view_libraryDescription = 2131690771;
    public static final int library_avatar_view_libraryName = 2131690772;
    public static final int library_avatar_view_libraryVersion = 2131690773;
    public static final int library_avatar_view_libraryWebsite = 2131690774;
    public static final int library_avatar_view_licenseId = 2131690775;
    public static final int library_avatar_view_repositoryLink = 2131690776;
    /**
     * This group has twelve fields at offsets 1305 to 1316. In place of licenseId it carries
     * licenseContent, licenseLink and licenseVersion, which sort in that order because 'C', 'L'
     * and 'V' rise in character code.
     */
    public static final int library_bottomsheet_author = 2131690777;
    public static final int library_bottomsheet_authorWebsite = 2131690778;
    public static final int library_bottomsheet_classPath = 2131690779;
    public static final int library_bottomsheet_isOpenSource = 2131690780;
    public static final int library_bottomsheet_libraryDescription = 2131690781;
    public static final int library_bottomsheet_libraryName = 2131690782;
    public static final int library_bottomsheet_libraryVersion = 2131690783;
    public static final int library_bottomsheet_libraryWebsite = 2131690784;
    /**
     * Offset 1313. licenseContent comes right after libraryWebsite because the comparison 'b'
     * against 'c' settles it at the third letter.
     */
    public static final int library_bottomsheet_licenseContent = 2131690785;
    /**
     * This is the highest value of this run, and every value from 2131690478 up to it is already
     * taken.
     */
    public static final int library_bottomsheet_licenseLink = 2131690786;

        /**
         * Offset 1315. Back in the deeper indentation, this is licenseVersion, which sorts after
         * the licenseLink entry at 2131690786.
         */
        public static final int library_bottomsheet_licenseVersion = 2131690787;
        public static final int library_bottomsheet_repositoryLink = 2131690788;
        /**
         * These ten fields take offsets 1317 to 1326 (2131690789 to 2131690798).
         */
        public static final int library_bridge_author = 2131690789;
        public static final int library_bridge_authorWebsite = 2131690790;
        public static final int library_bridge_classPath = 2131690791;
        public static final int library_bridge_isOpenSource = 2131690792;
        public static final int library_bridge_libraryDescription = 2131690793;
        public static final int library_bridge_libraryName = 2131690794;
        public static final int library_bridge_libraryVersion = 2131690795;
        public static final int library_bridge_libraryWebsite = 2131690796;
        public static final int library_bridge_licenseId = 2131690797;
        public static final int library_bridge_repositoryLink = 2131690798;
        /**
         * This twelve-field group spans offsets 1327 to 1338.
         */
        public static final int library_caldroid_author = 2131690799;
        public static final int library_caldroid_authorWebsite = 2131690800;
        public static final int library_caldroid_classPath = 2131690801;
        public static final int library_caldroid_isOpenSource = 2131690802;
        public static final int library_caldroid_libraryDescription = 2131690803;
        public static final int library_caldroid_libraryName = 2131690804;
        public static final int library_caldroid_libraryVersion = 2131690805;
        public static final int library_caldroid_libraryWebsite = 2131690806;
        public static final int library_caldroid_licenseId = 2131690807;
        public static final int library_caldroid_owner = 2131690808;
        public static final int library_caldroid_repositoryLink = 2131690809;
        public static final int library_caldroid_year = 2131690810;
        /**
         * This twelve-field group spans offsets 1339 to 1350. calligraphy follows caldroid because
         * the fourth letters compare 'd' against 'l'.
         */
        public static final int library_calligraphy_author = 2131690811;
        public static final int library_calligraphy_authorWebsite = 2131690812;
        public static final int library_calligraphy_classPath = 2131690813;
        public static final int library_calligraphy_isOpenSource = 2131690814;
        public static final int library_calligraphy_libraryDescription = 2131690815;
        public static final int library_calligraphy_libraryName = 2131690816;
        public static final int library_calligraphy_libraryVersion = 2131690817;
        public static final int library_calligraphy_libraryWebsite = 2131690818;
        public static final int library_calligraphy_licenseId = 2131690819;
        public static final int library_calligraphy_owner = 2131690820;
        public static final int library_calligraphy_repositoryLink = 2131690821;
        public static final int library_calligraphy_year = 2131690822;
        /**
         * These ten fields take offsets 1351 to 1360.
         */
        public static final int library_cardlibrary_author = 2131690823;
        public static final int library_cardlibrary_authorWebsite = 2131690824;
        public static final int library_cardlibrary_classPath = 2131690825;
        public static final int library_cardlibrary_isOpenSource = 2131690826;
        public static final int library_cardlibrary_libraryDescription = 2131690827;
        public static final int library_cardlibrary_libraryName = 2131690828;
        public static final int library_cardlibrary_libraryVersion = 2131690829;
        public static final int library_cardlibrary_libraryWebsite = 2131690830;
        public static final int library_cardlibrary_licenseId = 2131690831;
        public static final int library_cardlibrary_repositoryLink = 2131690832;
        /**
         * This twelve-field group spans offsets 1361 to 1372. cardsuiForAndroid follows
         * cardlibrary because 'l' is below 's'.
         */
        public static final int library_cardsuiForAndroid_author = 2131690833;
        public static final int library_cardsuiForAndroid_authorWebsite = 2131690834;
        public static final int library_cardsuiForAndroid_classPath = 2131690835;
        public static final int library_cardsuiForAndroid_isOpenSource = 2131690836;
        public static final int library_cardsuiForAndroid_libraryDescription = 2131690837;
        public static final int library_cardsuiForAndroid_libraryName = 2131690838;
        public static final int library_cardsuiForAndroid_libraryVersion = 2131690839;
        public static final int library_cardsuiForAndroid_libraryWebsite = 2131690840;
        public static final int library_cardsuiForAndroid_licenseId = 2131690841;
        public static final int library_cardsuiForAndroid_owner = 2131690842;
        public static final int library_cardsuiForAndroid_repositoryLink = 2131690843;
        public static final int library_cardsuiForAndroid_year = 2131690844;
        /**
         * This twelve-field group spans offsets 1373 to 1384.
         */
        public static final int library_circleindicator_author = 2131690845;
        public static final int library_circleindicator_authorWebsite = 2131690846;
        public static final int library_circleindicator_classPath = 2131690847;
        public static final int library_circleindicator_isOpenSource = 2131690848;
        public static final int library_circleindicator_libraryDescription = 2131690849;
        public static final int library_circleindicator_libraryName = 2131690850;
        public static final int library_circleindicator_libraryVersion = 2131690851;
        public static final int library_circleindicator_libraryWebsite = 2131690852;
        public static final int library_circleindicator_licenseId = 2131690853;
        public static final int library_circleindicator_owner = 2131690854;
        public static final int library_circleindicator_repositoryLink = 2131690855;
        public static final int library_circleindicator_year = 2131690856;
        /**
         * These ten fields take offsets 1385 to 1394.
         */
        public static final int library_colorpickercollection_author = 2131690857;
        public static final int library_colorpickercollection_authorWebsite = 2131690858;
        public static final int library_colorpickercollection_classPath = 2131690859;
        public static final int library_colorpickercollection_isOpenSource = 2131690860;
        public static final int library_colorpickercollection_libraryDescription = 2131690861;
        public static final int library_colorpickercollection_libraryName = 2131690862;
        public static final int library_colorpickercollection_libraryVersion = 2131690863;
        public static final int library_colorpickercollection_libraryWebsite = 2131690864;
        public static final int library_colorpickercollection_licenseId = 2131690865;
        public static final int library_colorpickercollection_repositoryLink = 2131690866;
        /**
         * These ten fields take offsets 1395 to 1404. commonsio precedes commonslang3 because 'i'
         * is below 'l'.
         */
        public static final int library_commonsio_author = 2131690867;
        public static final int library_commonsio_authorWebsite = 2131690868;
        public static final int library_commonsio_classPath = 2131690869;
        public static final int library_commonsio_isOpenSource = 2131690870;
        public static final int library_commonsio_libraryDescription = 2131690871;
        public static final int library_commonsio_libraryName = 2131690872;
        public static final int library_commonsio_libraryVersion = 2131690873;
        public static final int library_commonsio_libraryWebsite = 2131690874;
        public static final int library_commonsio_licenseId = 2131690875;
        public static final int library_commonsio_repositoryLink = 2131690876;
        /**
         * These ten fields take offsets 1405 to 1414.
         */
        public static final int library_commonslang3_author = 2131690877;
        public static final int library_commonslang3_authorWebsite = 2131690878;
        public static final int library_commonslang3_classPath = 2131690879;
        public static final int library_commonslang3_isOpenSource = 2131690880;
        public static final int library_commonslang3_libraryDescription = 2131690881;
        public static final int library_commonslang3_libraryName = 2131690882;
        public static final int library_commonslang3_libraryVersion = 2131690883;
        public static final int library_commonslang3_libraryWebsite = 2131690884;
        public static final int library_commonslang3_licenseId = 2131690885;
        public static final int library_commonslang3_repositoryLink = 2131690886;
        /**
         * This twelve-field group spans offsets 1415 to 1426.
         */
        public static final int library_constraint_layout_author = 2131690887;
        public static final int library_constraint_layout_authorWebsite = 2131690888;
        public static final int library_constraint_layout_classPath = 2131690889;
        public static final int library_constraint_layout_isOpenSource = 2131690890;
        public static final int library_constraint_layout_libraryDescription = 2131690891;
        public static final int library_constraint_layout_libraryName = 2131690892;
        public static final int library_constraint_layout_libraryVersion = 2131690893;
        public static final int library_constraint_layout_libraryWebsite = 2131690894;
        public static final int library_constraint_layout_licenseId = 2131690895;
        public static final int library_constraint_layout_owner = 2131690896;
        public static final int library_constraint_layout_repositoryLink = 2131690897;
        public static final int library_constraint_layout_year = 2131690898;
        /**
         * These ten fields take offsets 1427 to 1436. constraint_layout precedes
         * context_menu_android because the fourth letters compare 's' against 't'.
         */
        public static final int library_context_menu_android_author = 2131690899;
        public static final int library_context_menu_android_authorWebsite = 2131690900;
        public static final int library_context_menu_android_classPath = 2131690901;
        public static final int library_context_menu_android_isOpenSource = 2131690902;
        public static final int library_context_menu_android_libraryDescription = 2131690903;
        public static final int library_context_menu_android_libraryName = 2131690904;
        public static final int library_context_menu_android_libraryVersion = 2131690905;
        public static final int library_context_menu_android_libraryWebsite = 2131690906;
        public static final int library_context_menu_android_licenseId = 2131690907;
        public static final int library_context_menu_android_repositoryLink = 2131690908;
        /**
         * These ten fields take offsets 1437 to 1446.
         */
        public static final int library_customactivityoncrash_author = 2131690909;
        public static final int library_customactivityoncrash_authorWebsite = 2131690910;
        public static final int library_customactivityoncrash_classPath = 2131690911;
        public static final int library_customactivityoncrash_isOpenSource = 2131690912;
        public static final int library_customactivityoncrash_libraryDescription = 2131690913;
        public static final int library_customactivityoncrash_libraryName = 2131690914;
        public static final int library_customactivityoncrash_libraryVersion = 2131690915;
        public static final int library_customactivityoncrash_libraryWebsite = 2131690916;
        public static final int library_customactivityoncrash_licenseId = 2131690917;
        public static final int library_customactivityoncrash_repositoryLink = 2131690918;
        /**
         * These ten fields take offsets 1447 to 1456.
         */
        public static final int library_customtabshelper_author = 2131690919;
        public static final int library_customtabshelper_authorWebsite = 2131690920;
        public static final int library_customtabshelper_classPath = 2131690921;
        public static final int library_customtabshelper_isOpenSource = 2131690922;
        public static final int library_customtabshelper_libraryDescription = 2131690923;
        public static final int library_customtabshelper_libraryName = 2131690924;
        public static final int library_customtabshelper_libraryVersion = 2131690925;
        public static final int library_customtabshelper_libraryWebsite = 2131690926;
        public static final int library_customtabshelper_licenseId = 2131690927;
        public static final int library_customtabshelper_repositoryLink = 2131690928;
        /**
         * These ten fields take offsets 1457 to 1466.
         */
        public static final int library_dbflow_author = 2131690929;
        public static final int library_dbflow_authorWebsite = 2131690930;
        public static final int library_dbflow_classPath = 2131690931;
        public static final int library_dbflow_isOpenSource = 2131690932;
        public static final int library_dbflow_libraryDescription = 2131690933;
        public static final int library_dbflow_libraryName = 2131690934;
        public static final int library_dbflow_libraryVersion = 2131690935;
        public static final int library_dbflow_libraryWebsite = 2131690936;
        public static final int library_dbflow_licenseId = 2131690937;
        public static final int library_dbflow_repositoryLink = 2131690938;
        /**
         * These eleven fields take offsets 1467 to 1477; authorWebsite is absent, so classPath
         * follows author.
         */
        public static final int library_ddplist_author = 2131690939;
        public static final int library_ddplist_classPath = 2131690940;
        public static final int library_ddplist_isOpenSource = 2131690941;
        public static final int library_ddplist_libraryDescription = 2131690942;
        public static final int library_ddplist_libraryName = 2131690943;
        public static final int library_ddplist_libraryVersion = 2131690944;
        public static final int library_ddplist_libraryWebsite = 2131690945;
        public static final int library_ddplist_licenseId = 2131690946;
        public static final int library_ddplist_owner = 2131690947;
        public static final int library_ddplist_repositoryLink = 2131690948;
        public static final int library_ddplist_year = 2131690949;
        /**
         * This twelve-field group spans offsets 1478 to 1489.
         */
        public static final int library_design_author = 2131690950;
        public static final int library_design_authorWebsite = 2131690951;
        public static final int library_design_classPath = 2131690952;
        public static final int library_design_isOpenSource = 2131690953;
        public static final int library_design_libraryDescription = 2131690954;
        public static final int library_design_libraryName = 2131690955;
        public static final int library_design_libraryVersion = 2131690956;
        public static final int library_design_libraryWebsite = 2131690957;
        public static final int library_design_licenseId = 2131690958;
        public static final int library_design_owner = 2131690959;
        public static final int library_design_repositoryLink = 2131690960;
        public static final int library_design_year = 2131690961;
        /**
         * These ten fields take offsets 1490 to 1499.
         */
        public static final int library_discreteseekbar_author = 2131690962;
        public static final int library_discreteseekbar_authorWebsite = 2131690963;
        public static final int library_discreteseekbar_classPath = 2131690964;
        public static final int library_discreteseekbar_isOpenSource = 2131690965;
        public static final int library_discreteseekbar_libraryDescription = 2131690966;
        public static final int library_discreteseekbar_libraryName = 2131690967;
        public static final int library_discreteseekbar_libraryVersion = 2131690968;
        public static final int library_discreteseekbar_libraryWebsite = 2131690969;
        public static final int library_discreteseekbar_licenseId = 2131690970;
        public static final int library_discreteseekbar_repositoryLink = 2131690971;
        /**
         * These ten fields take offsets 1500 to 1509, 2131690972 to 2131690981.
         */
        public static final int library_dynamicrecyclerview_author = 2131690972;
        public static final int library_dynamicrecyclerview_authorWebsite = 2131690973;
        public static final int library_dynamicrecyclerview_classPath = 2131690974;
        public static final int library_dynamicrecyclerview_isOpenSource = 2131690975;
        public static final int library_dynamicrecyclerview_libraryDescription = 2131690976;
        public static final int library_dynamicrecyclerview_libraryName = 2131690977;
        public static final int library_dynamicrecyclerview_libraryVersion = 2131690978;
        public static final int library_dynamicrecyclerview_libraryWebsite = 2131690979;
        public static final int library_dynamicrecyclerview_licenseId = 2131690980;
        public static final int library_dynamicrecyclerview_repositoryLink = 2131690981;
        public static final int library_earl_author = 2131690982;
        public static final int library_earl_authorWebsite = 2131690983;
        public static final int library_earl_classPath = 2131690984;
        public static final int library_earl_isOpenSource = 2131690985;
        public static final int library_earl_libraryDescription = 2131690986;
        public static final int library_earl_libraryName = 2131690987;
        public static final int library_earl_libraryVersion = 2131690988;
        public static final int library_earl_libraryWebsite = 2131690989;
        public static final int library_earl_licenseId = 2131690990;
        public static final int library_earl_repositoryLink = 2131690991;
        /**
         * These ten fields take offsets 1520 to 1529. easy_pref precedes easyandroidanimations
         * because, after 'easy', '_' sorts below 'a'.
         */
        public static final int library_easy_pref_author = 2131690992;
        public static final int library_easy_pref_authorWebsite = 2131690993;
        public static final int library_easy_pref_classPath = 2131690994;
        public static final int library_easy_pref_isOpenSource = 2131690995;
        public static final int library_easy_pref_libraryDescription = 2131690996;
        public static final int library_easy_pref_libraryName = 2131690997;
        public static final int library_easy_pref_libraryVersion = 2131690998;
        public static final int library_easy_pref_libraryWebsite = 2131690999;
        public static final int library_easy_pref_licenseId = 2131691000;
        public static final int library_easy_pref_repositoryLink = 2131691001;
        /**
         * These ten fields take offsets 1530 to 1539.
         */
        public static final int library_easyandroidanimations_author = 2131691002;
        public static final int library_easyandroidanimations_authorWebsite = 2131691003;
        public static final int library_easyandroidanimations_classPath = 2131691004;
        public static final int library_easyandroidanimations_isOpenSource = 2131691005;
        public static final int library_easyandroidanimations_libraryDescription = 2131691006;
        public static final int library_easyandroidanimations_libraryName = 2131691007;
        public static final int library_easyandroidanimations_libraryVersion = 2131691008;
        public static final int library_easyandroidanimations_libraryWebsite = 2131691009;
        public static final int library_easyandroidanimations_licenseId = 2131691010;
        public static final int library_easyandroidanimations_repositoryLink = 2131691011;
        /**
         * These eleven fields take offsets 1540 to 1550 and have no authorWebsite.
         */
        public static final int library_encryption_author = 2131691012;
        public static final int library_encryption_classPath = 2131691013;
        public static final int library_encryption_isOpenSource = 2131691014;
        public static final int library_encryption_libraryDescription = 2131691015;
        public static final int library_encryption_libraryName = 2131691016;
        public static final int library_encryption_libraryVersion = 2131691017;
        public static final int library_encryption_libraryWebsite = 2131691018;
        public static final int library_encryption_licenseId = 2131691019;
        public static final int library_encryption_owner = 2131691020;
        public static final int library_encryption_repositoryLink = 2131691021;
        public static final int library_encryption_year = 2131691022;
        /**
         * These ten fields take offsets 1551 to 1560. exomedia precedes exoplayer because 'm' is
         * below 'p'.
         */
        public static final int library_exomedia_author = 2131691023;
        public static final int library_exomedia_authorWebsite = 2131691024;
        public static final int library_exomedia_classPath = 2131691025;
        public static final int library_exomedia_isOpenSource = 2131691026;
        public static final int library_exomedia_libraryDescription = 2131691027;
        public static final int library_exomedia_libraryName = 2131691028;
        public static final int library_exomedia_libraryVersion = 2131691029;
        public static final int library_exomedia_libraryWebsite = 2131691030;
        public static final int library_exomedia_licenseId = 2131691031;
        public static final int library_exomedia_repositoryLink = 2131691032;
        /**
         * These ten fields take offsets 1561 to 1570.
         */
        public static final int library_exoplayer_author = 2131691033;
        public static final int library_exoplayer_authorWebsite = 2131691034;
        public static final int library_exoplayer_classPath = 2131691035;
        public static final int library_exoplayer_isOpenSource = 2131691036;
        public static final int library_exoplayer_libraryDescription = 2131691037;
        public static final int library_exoplayer_libraryName = 2131691038;
        public static final int library_exoplayer_libraryVersion = 2131691039;
        public static final int library_exoplayer_libraryWebsite = 2131691040;
        public static final int library_exoplayer_licenseId = 2131691041;
        public static final int library_exoplayer_repositoryLink = 2131691042;
        /**
         * These eleven fields take offsets 1571 to 1581; classPath is absent.
         */
        public static final int library_fastadapter_author = 2131691043;
        public static final int library_fastadapter_authorWebsite = 2131691044;
        public static final int library_fastadapter_isOpenSource = 2131691045;
        public static final int library_fastadapter_libraryDescription = 2131691046;
        public static final int library_fastadapter_libraryName = 2131691047;
        public static final int library_fastadapter_libraryVersion = 2131691048;
        public static final int library_fastadapter_libraryWebsite = 2131691049;
        public static final int library_fastadapter_licenseId = 2131691050;
        public static final int library_fastadapter_owner = 2131691051;
        public static final int library_fastadapter_repositoryLink = 2131691052;
        public static final int library_fastadapter_year = 2131691053;
        /**
         * These ten fields take offsets 1582 to 1591.
         */
        public static final int library_flexboxlayout_author = 2131691054;
        public static final int library_flexboxlayout_authorWebsite = 2131691055;
        public static final int library_flexboxlayout_classPath = 2131691056;
        public static final int library_flexboxlayout_isOpenSource = 2131691057;
        public static final int library_flexboxlayout_libraryDescription = 2131691058;
        public static final int library_flexboxlayout_libraryName = 2131691059;
        public static final int library_flexboxlayout_libraryVersion = 2131691060;
        public static final int library_flexboxlayout_libraryWebsite = 2131691061;
        public static final int library_flexboxlayout_licenseId = 2131691062;
        public static final int library_flexboxlayout_repositoryLink = 2131691063;
        /**
         * These ten fields take offsets 1592 to 1601.
         */
        public static final int library_floatingsearchview_author = 2131691064;
        public static final int library_floatingsearchview_authorWebsite = 2131691065;
        public static final int library_floatingsearchview_classPath = 2131691066;
        public static final int library_floatingsearchview_isOpenSource = 2131691067;
        public static final int library_floatingsearchview_libraryDescription = 2131691068;
        public static final int library_floatingsearchview_libraryName = 2131691069;
        public static final int library_floatingsearchview_libraryVersion = 2131691070;
        public static final int library_floatingsearchview_libraryWebsite = 2131691071;
        public static final int library_floatingsearchview_licenseId = 2131691072;
        public static final int library_floatingsearchview_repositoryLink = 2131691073;
        public static final int library_foursquareAndroidOauth_author = 2131691074;
        public static final int library_foursquareAndroidOauth_classPath = 2131691075;
        public static final int library_foursquareAndroidOauth_isOpenSource = 2131691076;
        public static final int library_foursquareAndroidOauth_libraryDescription = 2131691077;
        public static final int library_foursquareAndroidOauth_libraryName = 2131691078;
        public static final int library_foursquareAndroidOauth_libraryVersion = 2131691079;
        public static final int library_foursquareAndroidOauth_libraryWebsite = 2131691080;
        public static final int library_foursquareAndroidOauth_licenseId = 2131691081;
        public static final int library_foursquareAndroidOauth_owner = 2131691082;
        public static final int library_foursquareAndroidOauth_repositoryLink = 2131691083;
        public static final int library_foursquareAndroidOauth_year = 2131691084;
        /**
         * This group has twelve fields at offsets 1613 to 1624. Like the earlier bottomsheet
         * group, it carries licenseContent, licenseLink and licenseVersion and has no licenseId.
         */
        public static final int library_glide_author = 2131691085;
        public static final int library_glide_authorWebsite = 2131691086;
        public static final int library_glide_classPath = 2131691087;
        public static final int library_glide_isOpenSource = 2131691088;
        public static final int library_glide_libraryDescription = 2131691089;
        public static final int library_glide_libraryName = 2131691090;
        public static final int library_glide_libraryVersion = 2131691091;
        public static final int library_glide_libraryWebsite = 2131691092;
        public static final int library_glide_licenseContent = 2131691093;
        public static final int library_glide_licenseLink = 2131691094;
        public static final int library_glide_licenseVersion = 2131691095;
        public static final int library_glide_repositoryLink = 2131691096;
        /**
         * These ten fields take offsets 1625 to 1634.
         */
        public static final int library_gradle_retrolambda_author = 2131691097;
        public static final int library_gradle_retrolambda_authorWebsite = 2131691098;
        public static final int library_gradle_retrolambda_classPath = 2131691099;
        public static final int library_gradle_retrolambda_isOpenSource = 2131691100;
        public static final int library_gradle_retrolambda_libraryDescription = 2131691101;
        public static final int library_gradle_retrolambda_libraryName = 2131691102;
        public static final int library_gradle_retrolambda_libraryVersion = 2131691103;
        public static final int library_gradle_retrolambda_libraryWebsite = 2131691104;
        public static final int library_gradle_retrolambda_licenseId = 2131691105;
        public static final int library_gradle_retrolambda_repositoryLink = 2131691106;
        /**
         * These ten fields take offsets 1635 to 1644. greendao follows gradle_retrolambda because
         * the third letters compare 'a' against 'e'.
         */
        public static final int library_greendao_author = 2131691107;
        public static final int library_greendao_authorWebsite = 2131691108;
        public static final int library_greendao_classPath = 2131691109;
        public static final int library_greendao_isOpenSource = 2131691110;
        public static final int library_greendao_libraryDescription = 2131691111;
        public static final int library_greendao_libraryName = 2131691112;
        public static final int library_greendao_libraryVersion = 2131691113;
        public static final int library_greendao_libraryWebsite = 2131691114;
        public static final int library_greendao_licenseId = 2131691115;
        public static final int library_greendao_repositoryLink = 2131691116;
        /**
         * gson has only an author identifier in this run. At 2131691117 it holds the highest
         * value here, which still leaves 15792530 below the int maximum of 2147483647.
         */
        public static final int library_gson_author = 2131691117;

    /**
     * Offset 1646 (0x66e). From here fields are separated by blank lines, which change nothing
     * about the values: this gson group still runs on by one per field, through year at offset
     * 1655.
     */
    public static final int library_gson_classPath = 2131691118;

    public static final int library_gson_isOpenSource = 2131691119;

    public static final int library_gson_libraryDescription = 2131691120;

    public static final int library_gson_libraryName = 2131691121;

    public static final int library_gson_libraryVersion = 2131691122;

    public static final int library_gson_libraryWebsite = 2131691123;

    public static final int library_gson_licenseId = 2131691124;

    public static final int library_gson_owner = 2131691125;

    public static final int library_gson_repositoryLink = 2131691126;

    public static final int library_gson_year = 2131691127;

    /**
     * These ten fields take offsets 1656 to 1665. gsonjodatimeserialisers follows the gson group
     * because, after 'gson', 'j' sorts above '_'.
     */
    public static final int library_gsonjodatimeserialisers_author = 2131691128;

    public static final int library_gsonjodatimeserialisers_authorWebsite = 2131691129;

    public static final int library_gsonjodatimeserialisers_classPath = 2131691130;

    public static final int library_gsonjodatimeserialisers_isOpenSource = 2131691131;

    public static final int library_gsonjodatimeserialisers_libraryDescription = 2131691132;

    public static final int library_gsonjodatimeserialisers_libraryName = 2131691133;

    public static final int library_gsonjodatimeserialisers_libraryVersion = 2131691134;

    public static final int library_gsonjodatimeserialisers_libraryWebsite = 2131691135;

    public static final int library_gsonjodatimeserialisers_licenseId = 2131691136;

    public static final int library_gsonjodatimeserialisers_repositoryLink = 2131691137;

    /**
     * These ten fields take offsets 1666 to 1675.
     */
    public static final int library_guava_author = 2131691138;

    public static final int library_guava_authorWebsite = 2131691139;

    public static final int library_guava_classPath = 2131691140;

    public static final int library_guava_isOpenSource = 2131691141;

    public static final int library_guava_libraryDescription = 2131691142;

    public static final int library_guava_libraryName = 2131691143;

    public static final int library_guava_libraryVersion = 2131691144;

    public static final int library_guava_libraryWebsite = 2131691145;

    public static final int library_guava_licenseId = 2131691146;

    public static final int library_guava_repositoryLink = 2131691147;

    /**
     * These ten fields take offsets 1676 to 1685.
     */
    public static final int library_hawk_author = 2131691148;

    public static final int library_hawk_authorWebsite = 2131691149;

    public static final int library_hawk_classPath = 2131691150;

    public static final int library_hawk_isOpenSource = 2131691151;

    public static final int library_hawk_libraryDescription = 2131691152;

    public static final int library_hawk_libraryName = 2131691153;

    public static final int library_hawk_libraryVersion = 2131691154;

    public static final int library_hawk_libraryWebsite = 2131691155;

    public static final int library_hawk_licenseId = 2131691156;

    public static final int library_hawk_repositoryLink = 2131691157;

    /**
     * These ten fields take offsets 1686 to 1695.
     */
    public static final int library_hellocharts_author = 2131691158;

    public static final int library_hellocharts_authorWebsite = 2131691159;

    public static final int library_hellocharts_classPath = 2131691160;

    public static final int library_hellocharts_isOpenSource = 2131691161;

    public static final int library_hellocharts_libraryDescription = 2131691162;

    public static final int library_hellocharts_libraryName = 2131691163;

    public static final int library_hellocharts_libraryVersion = 2131691164;

    public static final int library_hellocharts_libraryWebsite = 2131691165;

    public static final int library_hellocharts_licenseId = 2131691166;

    public static final int library_hellocharts_repositoryLink = 2131691167;

    public static final int library_hockeyapp_author = 2131691168;

    public static final int library_hockeyapp_authorWebsite = 2131691169;

    public static final int library_hockeyapp_classPath = 2131691170;

    public static final int library_hockeyapp_isOpenSource = 2131691171;

    public static final int library_hockeyapp_libraryDescription = 2131691172;

    public static final int library_hockeyapp_libraryName = 2131691173;

    public static final int library_hockeyapp_libraryVersion = 2131691174;

    public static final int library_hockeyapp_libraryWebsite = 2131691175;

    public static final int library_hockeyapp_licenseId = 2131691176;

    public static final int library_hockeyapp_owner = 2131691177;

    public static final int library_hockeyapp_repositoryLink = 2131691178;

    public static final int library_hockeyapp_year = 2131691179;

    /**
     * These ten fields take offsets 1708 to 1717.
     */
    public static final int library_httpclient_android_author = 2131691180;

    public static final int library_httpclient_android_authorWebsite = 2131691181;

    public static final int library_httpclient_android_classPath = 2131691182;

    public static final int library_httpclient_android_isOpenSource = 2131691183;

    public static final int library_httpclient_android_libraryDescription = 2131691184;

    public static final int library_httpclient_android_libraryName = 2131691185;

    public static final int library_httpclient_android_libraryVersion = 2131691186;

    public static final int library_httpclient_android_libraryWebsite = 2131691187;

    public static final int library_httpclient_android_licenseId = 2131691188;

    public static final int library_httpclient_android_repositoryLink = 2131691189;

    /**
     * These ten fields take offsets 1718 to 1727.
     */
    public static final int library_imagepicker_author = 2131691190;

    public static final int library_imagepicker_authorWebsite = 2131691191;

    public static final int library_imagepicker_classPath = 2131691192;

    public static final int library_imagepicker_isOpenSource = 2131691193;

    public static final int library_imagepicker_libraryDescription = 2131691194;

    public static final int library_imagepicker_libraryName = 2131691195;

    public static final int library_imagepicker_libraryVersion = 2131691196;

    public static final int library_imagepicker_libraryWebsite = 2131691197;

    public static final int library_imagepicker_licenseId = 2131691198;

    public static final int library_imagepicker_repositoryLink = 2131691199;

    /**
     * These ten fields take offsets 1728 to 1737. The set has owner and year but no authorWebsite
     * and no repositoryLink, so licenseId is followed by owner.
     */
    public static final int library_intellijannotations_author = 2131691200;

    public static final int library_intellijannotations_classPath = 2131691201;

    public static final int library_intellijannotations_isOpenSource = 2131691202;

    public static final int library_intellijannotations_libraryDescription = 2131691203;

    public static final int library_intellijannotations_libraryName = 2131691204;

    public static final int library_intellijannotations_libraryVersion = 2131691205;

    public static final int library_intellijannotations_libraryWebsite = 2131691206;

    public static final int library_intellijannotations_licenseId = 2131691207;

    public static final int library_intellijannotations_owner = 2131691208;

    /**
     * Offset 1737. In this group year directly follows owner, with no repositoryLink between them.
     */
    public static final int library_intellijannotations_year = 2131691209;

    /**
     * These ten fields take offsets 1738 to 1747.
     */
    public static final int library_ion_author = 2131691210;

    public static final int library_ion_authorWebsite = 2131691211;

    public static final int library_ion_classPath = 2131691212;

    public static final int library_ion_isOpenSource = 2131691213;

    public static final int library_ion_libraryDescription = 2131691214;

    public static final int library_ion_libraryName = 2131691215;

    public static final int library_ion_libraryVersion = 2131691216;

    public static final int library_ion_libraryWebsite = 2131691217;

    public static final int library_ion_licenseId = 2131691218;

    public static final int library_ion_repositoryLink = 2131691219;

    /**
     * These ten fields take offsets 1748 to 1757.
     */
    public static final int library_jackson_author = 2131691220;

    public static final int library_jackson_authorWebsite = 2131691221;

    public static final int library_jackson_classPath = 2131691222;

    public static final int library_jackson_isOpenSource = 2131691223;

    public static final int library_jackson_libraryDescription = 2131691224;

    public static final int library_jackson_libraryName = 2131691225;

    public static final int library_jackson_libraryVersion = 2131691226;

    public static final int library_jackson_libraryWebsite = 2131691227;

    public static final int library_jackson_licenseId = 2131691228;

    public static final int library_jackson_repositoryLink = 2131691229;

    /**
     * This twelve-field group spans offsets 1758 to 1769. jodaTime precedes jodatimeandroid
     * because 'T' (0x54) sorts below 't' (0x74).
     */
    public static final int library_jodaTime_author = 2131691230;

    public static final int library_jodaTime_authorWebsite = 2131691231;

    public static final int library_jodaTime_classPath = 2131691232;

    public static final int library_jodaTime_isOpenSource = 2131691233;

    public static final int library_jodaTime_libraryDescription = 2131691234;

    public static final int library_jodaTime_libraryName = 2131691235;

    public static final int library_jodaTime_libraryVersion = 2131691236;

    public static final int library_jodaTime_libraryWebsite = 2131691237;

    public static final int library_jodaTime_licenseId = 2131691238;

    public static final int library_jodaTime_owner = 2131691239;

    public static final int library_jodaTime_repositoryLink = 2131691240;

    public static final int library_jodaTime_year = 2131691241;

    /**
     * These ten fields take offsets 1770 to 1779.
     */
    public static final int library_jodatimeandroid_author = 2131691242;

    public static final int library_jodatimeandroid_authorWebsite = 2131691243;

    public static final int library_jodatimeandroid_classPath = 2131691244;

    public static final int library_jodatimeandroid_isOpenSource = 2131691245;

    public static final int library_jodatimeandroid_libraryDescription = 2131691246;

    public static final int library_jodatimeandroid_libraryName = 2131691247;

    public static final int library_jodatimeandroid_libraryVersion = 2131691248;

    public static final int library_jodatimeandroid_libraryWebsite = 2131691249;

    public static final int library_jodatimeandroid_licenseId = 2131691250;

    public static final int library_jodatimeandroid_repositoryLink = 2131691251;

    /**
     * This group has twelve fields at offsets 1780 to 1791, with licenseContent, licenseLink and
     * licenseVersion in place of licenseId.
     */
    public static final int library_konfetti_author = 2131691252;

    public static final int library_konfetti_authorWebsite = 2131691253;

    public static final int library_konfetti_classPath = 2131691254;

    public static final int library_konfetti_isOpenSource = 2131691255;

    public static final int library_konfetti_libraryDescription = 2131691256;

    public static final int library_konfetti_libraryName = 2131691257;

    public static final int library_konfetti_libraryVersion = 2131691258;

    public static final int library_konfetti_libraryWebsite = 2131691259;

    /**
     * Offset 1788. The three license fields here take 1788 to 1790, and repositoryLink follows at
     * 1791.
     */
    public static final int library_konfetti_licenseContent = 2131691260;

    public static final int library_konfetti_licenseLink = 2131691261;

    public static final int library_konfetti_licenseVersion = 2131691262;

    public static final int library_konfetti_repositoryLink = 2131691263;

    /**
     * These ten fields take offsets 1792 to 1801.
     */
    public static final int library_kotterknife_author = 2131691264;

    public static final int library_kotterknife_authorWebsite = 2131691265;

    public static final int library_kotterknife_classPath = 2131691266;

    public static final int library_kotterknife_isOpenSource = 2131691267;

    public static final int library_kotterknife_libraryDescription = 2131691268;

    public static final int library_kotterknife_libraryName = 2131691269;

    public static final int library_kotterknife_libraryVersion = 2131691270;

    public static final int library_kotterknife_libraryWebsite = 2131691271;

    public static final int library_kotterknife_licenseId = 2131691272;

    public static final int library_kotterknife_repositoryLink = 2131691273;

    /**
     * These ten fields take offsets 1802 to 1811.
     */
    public static final int library_ldialogs_author = 2131691274;

    public static final int library_ldialogs_authorWebsite = 2131691275;

    public static final int library_ldialogs_classPath = 2131691276;

    public static final int library_ldialogs_isOpenSource = 2131691277;

    public static final int library_ldialogs_libraryDescription = 2131691278;

    public static final int library_ldialogs_libraryName = 2131691279;

    public static final int library_ldialogs_libraryVersion = 2131691280;

    public static final int library_ldialogs_libraryWebsite = 2131691281;

    public static final int library_ldialogs_licenseId = 2131691282;

    public static final int library_ldialogs_repositoryLink = 2131691283;

    /**
     * These nine fields take offsets 1812 to 1820; classPath is absent.
     */
    public static final int library_libphonenumber_author = 2131691284;

    public static final int library_libphonenumber_authorWebsite = 2131691285;

    public static final int library_libphonenumber_isOpenSource = 2131691286;

    public static final int library_libphonenumber_libraryDescription = 2131691287;

    public static final int library_libphonenumber_libraryName = 2131691288;

    public static final int library_libphonenumber_libraryVersion = 2131691289;

    public static final int library_libphonenumber_libraryWebsite = 2131691290;

    public static final int library_libphonenumber_licenseId = 2131691291;

    public static final int library_libphonenumber_repositoryLink = 2131691292;

    /**
     * These nine fields take offsets 1821 to 1829, with no libraryVersion, so libraryName is
     * followed by libraryWebsite.
     */
    public static final int library_loadsir_author = 2131691293;

    public static final int library_loadsir_authorWebsite = 2131691294;

    public static final int library_loadsir_classPath = 2131691295;

    public static final int library_loadsir_isOpenSource = 2131691296;

    public static final int library_loadsir_libraryDescription = 2131691297;

    public static final int library_loadsir_libraryName = 2131691298;

    public static final int library_loadsir_libraryWebsite = 2131691299;

    public static final int library_loadsir_licenseId = 2131691300;

    public static final int library_loadsir_repositoryLink = 2131691301;

    /**
     * These nine fields take offsets 1830 to 1838, with no libraryWebsite, so libraryVersion is
     * followed by licenseId.
     */
    public static final int library_magisterjava_author = 2131691302;

    public static final int library_magisterjava_authorWebsite = 2131691303;

    public static final int library_magisterjava_classPath = 2131691304;

    public static final int library_magisterjava_isOpenSource = 2131691305;

    public static final int library_magisterjava_libraryDescription = 2131691306;

    public static final int library_magisterjava_libraryName = 2131691307;

    public static final int library_magisterjava_libraryVersion = 2131691308;

    public static final int library_magisterjava_licenseId = 2131691309;

    public static final int library_magisterjava_repositoryLink = 2131691310;

    /**
     * These ten fields take offsets 1839 to 1848. material_ sorts ahead of every materiala to
     * materialr name because '_' is below every lowercase letter.
     */
    public static final int library_material_tap_target_prompt_author = 2131691311;

    public static final int library_material_tap_target_prompt_authorWebsite = 2131691312;

    public static final int library_material_tap_target_prompt_classPath = 2131691313;

    public static final int library_material_tap_target_prompt_isOpenSource = 2131691314;

    public static final int library_material_tap_target_prompt_libraryDescription = 2131691315;

    public static final int library_material_tap_target_prompt_libraryName = 2131691316;

    public static final int library_material_tap_target_prompt_libraryVersion = 2131691317;

    public static final int library_material_tap_target_prompt_libraryWebsite = 2131691318;

    public static final int library_material_tap_target_prompt_licenseId = 2131691319;

    public static final int library_material_tap_target_prompt_repositoryLink = 2131691320;

    /**
     * This twelve-field group spans offsets 1849 to 1860.
     */
    public static final int library_materialaboutlibrary_author = 2131691321;

    public static final int library_materialaboutlibrary_authorWebsite = 2131691322;

    public static final int library_materialaboutlibrary_classPath = 2131691323;

    public static final int library_materialaboutlibrary_isOpenSource = 2131691324;

    public static final int library_materialaboutlibrary_libraryDescription = 2131691325;

    public static final int library_materialaboutlibrary_libraryName = 2131691326;

    public static final int library_materialaboutlibrary_libraryVersion = 2131691327;

    public static final int library_materialaboutlibrary_libraryWebsite = 2131691328;

    public static final int library_materialaboutlibrary_licenseId = 2131691329;

    public static final int library_materialaboutlibrary_owner = 2131691330;

    public static final int library_materialaboutlibrary_repositoryLink = 2131691331;

    public static final int library_materialaboutlibrary_year = 2131691332;

    /**
     * These ten fields take offsets 1861 to 1870.
     */
    public static final int library_materialbadgetextview_author = 2131691333;

    public static final int library_materialbadgetextview_authorWebsite = 2131691334;

    public static final int library_materialbadgetextview_classPath = 2131691335;

    public static final int library_materialbadgetextview_isOpenSource = 2131691336;

    public static final int library_materialbadgetextview_libraryDescription = 2131691337;

    public static final int library_materialbadgetextview_libraryName = 2131691338;

    public static final int library_materialbadgetextview_libraryVersion = 2131691339;

    public static final int library_materialbadgetextview_libraryWebsite = 2131691340;

    public static final int library_materialbadgetextview_licenseId = 2131691341;

    public static final int library_materialbadgetextview_repositoryLink = 2131691342;

    /**
     * These nine fields take offsets 1871 to 1879; classPath is absent.
     */
    public static final int library_materialdesigndimens_author = 2131691343;

    public static final int library_materialdesigndimens_authorWebsite = 2131691344;

    public static final int library_materialdesigndimens_isOpenSource = 2131691345;

    public static final int library_materialdesigndimens_libraryDescription = 2131691346;

    public static final int library_materialdesigndimens_libraryName = 2131691347;

    public static final int library_materialdesigndimens_libraryVersion = 2131691348;

    public static final int library_materialdesigndimens_libraryWebsite = 2131691349;

    public static final int library_materialdesigndimens_licenseId = 2131691350;

    public static final int library_materialdesigndimens_repositoryLink = 2131691351;

    /**
     * This twelve-field group spans offsets 1880 to 1891. materialdialogs follows
     * materialdesigndimens because 'e' is below 'i'.
     */
    public static final int library_materialdialogs_author = 2131691352;

    public static final int library_materialdialogs_authorWebsite = 2131691353;

    public static final int library_materialdialogs_classPath = 2131691354;

    public static final int library_materialdialogs_isOpenSource = 2131691355;

    public static final int library_materialdialogs_libraryDescription = 2131691356;

    public static final int library_materialdialogs_libraryName = 2131691357;

    public static final int library_materialdialogs_libraryVersion = 2131691358;

    public static final int library_materialdialogs_libraryWebsite = 2131691359;

    public static final int library_materialdialogs_licenseId = 2131691360;

    public static final int library_materialdialogs_owner = 2131691361;

    public static final int library_materialdialogs_repositoryLink = 2131691362;

    public static final int library_materialdialogs_year = 2131691363;

    /**
     * This twelve-field group spans offsets 1892 to 1903.
     */
    public static final int library_materialdrawerkt_author = 2131691364;

    public static final int library_materialdrawerkt_authorWebsite = 2131691365;

    public static final int library_materialdrawerkt_classPath = 2131691366;

    public static final int library_materialdrawerkt_isOpenSource = 2131691367;

    public static final int library_materialdrawerkt_libraryDescription = 2131691368;

    public static final int library_materialdrawerkt_libraryName = 2131691369;

    public static final int library_materialdrawerkt_libraryVersion = 2131691370;

    public static final int library_materialdrawerkt_libraryWebsite = 2131691371;

    public static final int library_materialdrawerkt_licenseId = 2131691372;

    public static final int library_materialdrawerkt_owner = 2131691373;

    public static final int library_materialdrawerkt_repositoryLink = 2131691374;

    public static final int library_materialdrawerkt_year = 2131691375;

    /**
     * These ten fields take offsets 1904 to 1913.
     */
    public static final int library_materialedittext_author = 2131691376;

    public static final int library_materialedittext_authorWebsite = 2131691377;

    public static final int library_materialedittext_classPath = 2131691378;

    public static final int library_materialedittext_isOpenSource = 2131691379;

    public static final int library_materialedittext_libraryDescription = 2131691380;

    public static final int library_materialedittext_libraryName = 2131691381;

    public static final int library_materialedittext_libraryVersion = 2131691382;

    public static final int library_materialedittext_libraryWebsite = 2131691383;

    public static final int library_materialedittext_licenseId = 2131691384;

    public static final int library_materialedittext_repositoryLink = 2131691385;

    /**
     * These ten fields take offsets 1914 to 1923.
     */
    public static final int library_materialicons_author = 2131691386;

    public static final int library_materialicons_authorWebsite = 2131691387;

    public static final int library_materialicons_classPath = 2131691388;

    public static final int library_materialicons_isOpenSource = 2131691389;

    public static final int library_materialicons_libraryDescription = 2131691390;

    public static final int library_materialicons_libraryName = 2131691391;

    public static final int library_materialicons_libraryVersion = 2131691392;

    public static final int library_materialicons_libraryWebsite = 2131691393;

    public static final int library_materialicons_licenseId = 2131691394;

    public static final int library_materialicons_repositoryLink = 2131691395;

    /**
     * This twelve-field group spans offsets 1924 to 1935.
     */
    public static final int library_materialmenu_author = 2131691396;

    public static final int library_materialmenu_authorWebsite = 2131691397;

    public static final int library_materialmenu_classPath = 2131691398;

    public static final int library_materialmenu_isOpenSource = 2131691399;

    public static final int library_materialmenu_libraryDescription = 2131691400;

    public static final int library_materialmenu_libraryName = 2131691401;

    public static final int library_materialmenu_libraryVersion = 2131691402;

    public static final int library_materialmenu_libraryWebsite = 2131691403;

    public static final int library_materialmenu_licenseId = 2131691404;

    public static final int library_materialmenu_owner = 2131691405;

    public static final int library_materialmenu_repositoryLink = 2131691406;

    public static final int library_materialmenu_year = 2131691407;

    /**
     * These ten fields take offsets 1936 to 1945.
     */
    public static final int library_materialprogressbar_author = 2131691408;

    public static final int library_materialprogressbar_authorWebsite = 2131691409;

    public static final int library_materialprogressbar_classPath = 2131691410;

    public static final int library_materialprogressbar_isOpenSource = 2131691411;

    public static final int library_materialprogressbar_libraryDescription = 2131691412;

    public static final int library_materialprogressbar_libraryName = 2131691413;

    public static final int library_materialprogressbar_libraryVersion = 2131691414;

    public static final int library_materialprogressbar_libraryWebsite = 2131691415;

    public static final int library_materialprogressbar_licenseId = 2131691416;

    public static final int library_materialprogressbar_repositoryLink = 2131691417;

    /**
     * These ten fields take offsets 1946 to 1955, ending at 2131691427.
     */
    public static final int library_materialratingbar_author = 2131691418;

    public static final int library_materialratingbar_authorWebsite = 2131691419;

    public static final int library_materialratingbar_classPath = 2131691420;

    public static final int library_materialratingbar_isOpenSource = 2131691421;

    public static final int library_materialratingbar_libraryDescription = 2131691422;

    public static final int library_materialratingbar_libraryName = 2131691423;

    public static final int library_materialratingbar_libraryVersion = 2131691424;

    public static final int library_materialratingbar_libraryWebsite = 2131691425;

    public static final int library_materialratingbar_licenseId = 2131691426;

    public static final int library_materialratingbar_repositoryLink = 2131691427;

    public static final int library_mixpanelandroid_author = 2131691428;

    public static final int library_mixpanelandroid_authorWebsite = 2131691429;

    public static final int library_mixpanelandroid_classPath = 2131691430;

    public static final int library_mixpanelandroid_isOpenSource = 2131691431;

    public static final int library_mixpanelandroid_libraryDescription = 2131691432;

    public static final int library_mixpanelandroid_libraryName = 2131691433;

    public static final int library_mixpanelandroid_libraryVersion = 2131691434;

    public static final int library_mixpanelandroid_libraryWebsite = 2131691435;

    public static final int library_mixpanelandroid_licenseId = 2131691436;

    public static final int library_mixpanelandroid_repositoryLink = 2131691437;

    /**
     * These ten fields take offsets 1966 to 1975; the last two lie beyond the blank line and the
     * note that follows.
     */
    public static final int library_moshi_author = 2131691438;

    public static final int library_moshi_authorWebsite = 2131691439;

    public static final int library_moshi_classPath = 2131691440;

    public static final int library_moshi_isOpenSource = 2131691441;

    public static final int library_moshi_libraryDescription = 2131691442;

    public static final int library_moshi_libraryName = 2131691443;

    public static final int library_moshi_libraryVersion = 2131691444;

    public static final int library_moshi_libraryWebsite = 2131691445;

        /**
         * The first field of this run is moshi's licenseId. Only licenseId and repositoryLink
         * exist for moshi in this run.
         */
        public static final int library_moshi_licenseId = 2131691446;

        /**
         * Offset 1975. This is the tenth and last moshi field, one above the licenseId entry at
         * 2131691446.
         */
        public static final int library_moshi_repositoryLink = 2131691447;

        /**
         * This twelve-field group spans offsets 1976 to 1987.
         */
        public static final int library_mpandroidchart_author = 2131691448;

        public static final int library_mpandroidchart_authorWebsite = 2131691449;

        public static final int library_mpandroidchart_classPath = 2131691450;

        public static final int library_mpandroidchart_isOpenSource = 2131691451;

        public static final int library_mpandroidchart_libraryDescription = 2131691452;

        public static final int library_mpandroidchart_libraryName = 2131691453;

        public static final int library_mpandroidchart_libraryVersion = 2131691454;

        public static final int library_mpandroidchart_libraryWebsite = 2131691455;

        public static final int library_mpandroidchart_licenseId = 2131691456;

        public static final int library_mpandroidchart_owner = 2131691457;

        public static final int library_mpandroidchart_repositoryLink = 2131691458;

        public static final int library_mpandroidchart_year = 2131691459;

        /**
         * This twelve-field group spans offsets 1988 to 1999.
         */
        public static final int library_multidex_author = 2131691460;

        public static final int library_multidex_authorWebsite = 2131691461;

        public static final int library_multidex_classPath = 2131691462;

        public static final int library_multidex_isOpenSource = 2131691463;

        public static final int library_multidex_libraryDescription = 2131691464;

        public static final int library_multidex_libraryName = 2131691465;

        public static final int library_multidex_libraryVersion = 2131691466;

        public static final int library_multidex_libraryWebsite = 2131691467;

        public static final int library_multidex_licenseId = 2131691468;

        public static final int library_multidex_owner = 2131691469;

        public static final int library_multidex_repositoryLink = 2131691470;

        public static final int library_multidex_year = 2131691471;

        /**
         * These ten fields take offsets 2000 to 2009; the author entry is the first value at
         * offset 2000.
         */
        public static final int library_observablescrollview_author = 2131691472;

        public static final int library_observablescrollview_authorWebsite = 2131691473;

        public static final int library_observablescrollview_classPath = 2131691474;

        public static final int library_observablescrollview_isOpenSource = 2131691475;

        public static final int library_observablescrollview_libraryDescription = 2131691476;

        public static final int library_observablescrollview_libraryName = 2131691477;

        public static final int library_observablescrollview_libraryVersion = 2131691478;

        public static final int library_observablescrollview_libraryWebsite = 2131691479;

        public static final int library_observablescrollview_licenseId = 2131691480;

        public static final int library_observablescrollview_repositoryLink = 2131691481;

        /**
         * This twelve-field group spans offsets 2010 to 2021.
         */
        public static final int library_okio_author = 2131691482;

        public static final int library_okio_authorWebsite = 2131691483;

        public static final int library_okio_classPath = 2131691484;

        public static final int library_okio_isOpenSource = 2131691485;

        public static final int library_okio_libraryDescription = 2131691486;

        public static final int library_okio_libraryName = 2131691487;

        public static final int library_okio_libraryVersion = 2131691488;

        public static final int library_okio_libraryWebsite = 2131691489;

        public static final int library_okio_licenseId = 2131691490;

        public static final int library_okio_owner = 2131691491;

        public static final int library_okio_repositoryLink = 2131691492;

        public static final int library_okio_year = 2131691493;

        /**
         * These ten fields take offsets 2022 to 2031. ollie follows okio because the second
         * letters compare 'k' against 'l'.
         */
        public static final int library_ollie_author = 2131691494;

        public static final int library_ollie_authorWebsite = 2131691495;

        public static final int library_ollie_classPath = 2131691496;

        public static final int library_ollie_isOpenSource = 2131691497;

        public static final int library_ollie_libraryDescription = 2131691498;

        public static final int library_ollie_libraryName = 2131691499;

        public static final int library_ollie_libraryVersion = 2131691500;

        public static final int library_ollie_libraryWebsite = 2131691501;

        public static final int library_ollie_licenseId = 2131691502;

        public static final int library_ollie_repositoryLink = 2131691503;

        /**
         * These ten fields take offsets 2032 to 2041.
         */
        public static final int library_parallaxscroll_author = 2131691504;

        public static final int library_parallaxscroll_authorWebsite = 2131691505;

        public static final int library_parallaxscroll_classPath = 2131691506;

        public static final int library_parallaxscroll_isOpenSource = 2131691507;

        public static final int library_parallaxscroll_libraryDescription = 2131691508;

        public static final int library_parallaxscroll_libraryName = 2131691509;

        public static final int library_parallaxscroll_libraryVersion = 2131691510;

        public static final int library_parallaxscroll_libraryWebsite = 2131691511;

        public static final int library_parallaxscroll_licenseId = 2131691512;

        public static final int library_parallaxscroll_repositoryLink = 2131691513;

        public static final int library_paymill_author = 2131691514;

        public static final int library_paymill_authorWebsite = 2131691515;

        public static final int library_paymill_classPath = 2131691516;

        public static final int library_paymill_isOpenSource = 2131691517;

        public static final int library_paymill_libraryDescription = 2131691518;

        public static final int library_paymill_libraryName = 2131691519;

        public static final int library_paymill_libraryVersion = 2131691520;

        public static final int library_paymill_libraryWebsite = 2131691521;

        public static final int library_paymill_repositoryLink = 2131691522;

        /**
         * These ten fields take offsets 2051 to 2060.
         */
        public static final int library_permissionsdispatcher_author = 2131691523;

        public static final int library_permissionsdispatcher_authorWebsite = 2131691524;

        public static final int library_permissionsdispatcher_classPath = 2131691525;

        public static final int library_permissionsdispatcher_isOpenSource = 2131691526;

        public static final int library_permissionsdispatcher_libraryDescription = 2131691527;

        public static final int library_permissionsdispatcher_libraryName = 2131691528;

        public static final int library_permissionsdispatcher_libraryVersion = 2131691529;

        public static final int library_permissionsdispatcher_libraryWebsite = 2131691530;

        public static final int library_permissionsdispatcher_licenseId = 2131691531;

        public static final int library_permissionsdispatcher_repositoryLink = 2131691532;

        /**
         * This twelve-field group spans offsets 2061 to 2072.
         */
        public static final int library_photoview_author = 2131691533;

        public static final int library_photoview_authorWebsite = 2131691534;

        public static final int library_photoview_classPath = 2131691535;

        public static final int library_photoview_isOpenSource = 2131691536;

        public static final int library_photoview_libraryDescription = 2131691537;

        public static final int library_photoview_libraryName = 2131691538;

        public static final int library_photoview_libraryVersion = 2131691539;

        public static final int library_photoview_libraryWebsite = 2131691540;

        public static final int library_photoview_licenseId = 2131691541;

        public static final int library_photoview_owner = 2131691542;

        public static final int library_photoview_repositoryLink = 2131691543;

        public static final int library_photoview_year = 2131691544;

        /**
         * These ten fields take offsets 2073 to 2082.
         */
        public static final int library_priorityjobqueue_author = 2131691545;

        public static final int library_priorityjobqueue_authorWebsite = 2131691546;

        public static final int library_priorityjobqueue_classPath = 2131691547;

        public static final int library_priorityjobqueue_isOpenSource = 2131691548;

        public static final int library_priorityjobqueue_libraryDescription = 2131691549;

        public static final int library_priorityjobqueue_libraryName = 2131691550;

        public static final int library_priorityjobqueue_libraryVersion = 2131691551;

        public static final int library_priorityjobqueue_libraryWebsite = 2131691552;

        public static final int library_priorityjobqueue_licenseId = 2131691553;

        public static final int library_priorityjobqueue_repositoryLink = 2131691554;

        /**
         * These ten fields take offsets 2083 to 2092.
         */
        public static final int library_qcircledesigntemplate_author = 2131691555;

        public static final int library_qcircledesigntemplate_authorWebsite = 2131691556;

        public static final int library_qcircledesigntemplate_classPath = 2131691557;

        public static final int library_qcircledesigntemplate_isOpenSource = 2131691558;

        public static final int library_qcircledesigntemplate_libraryDescription = 2131691559;

        public static final int library_qcircledesigntemplate_libraryName = 2131691560;

        public static final int library_qcircledesigntemplate_libraryVersion = 2131691561;

        public static final int library_qcircledesigntemplate_libraryWebsite = 2131691562;

        public static final int library_qcircledesigntemplate_licenseId = 2131691563;

        public static final int library_qcircledesigntemplate_repositoryLink = 2131691564;

        /**
         * This group has only eight fields, offsets 2093 to 2100: classPath, owner, year and
         * repositoryLink are all absent, so licenseId is its last entry.
         */
        public static final int library_qslide_author = 2131691565;

        public static final int library_qslide_authorWebsite = 2131691566;

        public static final int library_qslide_isOpenSource = 2131691567;

        public static final int library_qslide_libraryDescription = 2131691568;

        public static final int library_qslide_libraryName = 2131691569;

        public static final int library_qslide_libraryVersion = 2131691570;

        public static final int library_qslide_libraryWebsite = 2131691571;

        public static final int library_qslide_licenseId = 2131691572;

        /**
         * This twelve-field group spans offsets 2101 to 2112.
         */
        public static final int library_reactivenetwork_author = 2131691573;

        public static final int library_reactivenetwork_authorWebsite = 2131691574;

        public static final int library_reactivenetwork_classPath = 2131691575;

        public static final int library_reactivenetwork_isOpenSource = 2131691576;

        public static final int library_reactivenetwork_libraryDescription = 2131691577;

        public static final int library_reactivenetwork_libraryName = 2131691578;

        public static final int library_reactivenetwork_libraryVersion = 2131691579;

        public static final int library_reactivenetwork_libraryWebsite = 2131691580;

        public static final int library_reactivenetwork_licenseId = 2131691581;

        public static final int library_reactivenetwork_owner = 2131691582;

        public static final int library_reactivenetwork_repositoryLink = 2131691583;

        public static final int library_reactivenetwork_year = 2131691584;

        /**
         * These ten fields take offsets 2113 to 2122.
         */
        public static final int library_rebound_author = 2131691585;

        public static final int library_rebound_authorWebsite = 2131691586;

        public static final int library_rebound_classPath = 2131691587;

        public static final int library_rebound_isOpenSource = 2131691588;

        public static final int library_rebound_libraryDescription = 2131691589;

        public static final int library_rebound_libraryName = 2131691590;

        public static final int library_rebound_libraryVersion = 2131691591;

        public static final int library_rebound_libraryWebsite = 2131691592;

        public static final int library_rebound_licenseId = 2131691593;

        public static final int library_rebound_repositoryLink = 2131691594;

        /**
         * This twelve-field group spans offsets 2123 to 2134. recyclerview_v7 precedes
         * recyclerviewanimators because '_' sorts below 'a'.
         */
        public static final int library_recyclerview_v7_author = 2131691595;

        public static final int library_recyclerview_v7_authorWebsite = 2131691596;

        public static final int library_recyclerview_v7_classPath = 2131691597;

        public static final int library_recyclerview_v7_isOpenSource = 2131691598;

        public static final int library_recyclerview_v7_libraryDescription = 2131691599;

        public static final int library_recyclerview_v7_libraryName = 2131691600;

        public static final int library_recyclerview_v7_libraryVersion = 2131691601;

        public static final int library_recyclerview_v7_libraryWebsite = 2131691602;

        public static final int library_recyclerview_v7_licenseId = 2131691603;

        public static final int library_recyclerview_v7_owner = 2131691604;

        public static final int library_recyclerview_v7_repositoryLink = 2131691605;

        public static final int library_recyclerview_v7_year = 2131691606;

        /**
         * These ten fields take offsets 2135 to 2144.
         */
        public static final int library_recyclerviewanimators_author = 2131691607;

        public static final int library_recyclerviewanimators_authorWebsite = 2131691608;

        public static final int library_recyclerviewanimators_classPath = 2131691609;

        public static final int library_recyclerviewanimators_isOpenSource = 2131691610;

        public static final int library_recyclerviewanimators_libraryDescription = 2131691611;

        public static final int library_recyclerviewanimators_libraryName = 2131691612;

        public static final int library_recyclerviewanimators_libraryVersion = 2131691613;

        public static final int library_recyclerviewanimators_libraryWebsite = 2131691614;

        public static final int library_recyclerviewanimators_licenseId = 2131691615;

        public static final int library_recyclerviewanimators_repositoryLink = 2131691616;

        /**
         * These ten fields take offsets 2145 to 2154.
         */
        public static final int library_retrolambda_author = 2131691617;

        public static final int library_retrolambda_authorWebsite = 2131691618;

        public static final int library_retrolambda_classPath = 2131691619;

        public static final int library_retrolambda_isOpenSource = 2131691620;

        public static final int library_retrolambda_libraryDescription = 2131691621;

        public static final int library_retrolambda_libraryName = 2131691622;

        public static final int library_retrolambda_libraryVersion = 2131691623;

        public static final int library_retrolambda_libraryWebsite = 2131691624;

        public static final int library_retrolambda_licenseId = 2131691625;

        public static final int library_retrolambda_repositoryLink = 2131691626;

        /**
         * These ten fields take offsets 2155 to 2164.
         */
        public static final int library_robotocalendarview_author = 2131691627;

        public static final int library_robotocalendarview_authorWebsite = 2131691628;

        public static final int library_robotocalendarview_classPath = 2131691629;

        public static final int library_robotocalendarview_isOpenSource = 2131691630;

        public static final int library_robotocalendarview_libraryDescription = 2131691631;

        public static final int library_robotocalendarview_libraryName = 2131691632;

        public static final int library_robotocalendarview_libraryVersion = 2131691633;

        public static final int library_robotocalendarview_libraryWebsite = 2131691634;

        public static final int library_robotocalendarview_licenseId = 2131691635;

        public static final int library_robotocalendarview_repositoryLink = 2131691636;

        /**
         * These nine fields take offsets 2165 to 2173, with no classPath. rxJavaAndroid heads the
         * rx names because 'J' (0x4A) sorts below every lowercase letter.
         */
        public static final int library_rxJavaAndroid_author = 2131691637;

        public static final int library_rxJavaAndroid_authorWebsite = 2131691638;

        public static final int library_rxJavaAndroid_isOpenSource = 2131691639;

        public static final int library_rxJavaAndroid_libraryDescription = 2131691640;

        public static final int library_rxJavaAndroid_libraryName = 2131691641;

        public static final int library_rxJavaAndroid_libraryVersion = 2131691642;

        public static final int library_rxJavaAndroid_libraryWebsite = 2131691643;

        public static final int library_rxJavaAndroid_licenseId = 2131691644;

        public static final int library_rxJavaAndroid_repositoryLink = 2131691645;

        /**
         * This twelve-field group spans offsets 2174 to 2185.
         */
        public static final int library_rxandroid_author = 2131691646;

        public static final int library_rxandroid_authorWebsite = 2131691647;

        public static final int library_rxandroid_classPath = 2131691648;

        public static final int library_rxandroid_isOpenSource = 2131691649;

        public static final int library_rxandroid_libraryDescription = 2131691650;

        public static final int library_rxandroid_libraryName = 2131691651;

        public static final int library_rxandroid_libraryVersion = 2131691652;

        public static final int library_rxandroid_libraryWebsite = 2131691653;

        public static final int library_rxandroid_licenseId = 2131691654;

        public static final int library_rxandroid_owner = 2131691655;

        public static final int library_rxandroid_repositoryLink = 2131691656;

        public static final int library_rxandroid_year = 2131691657;

        /**
         * This twelve-field group spans offsets 2186 to 2197.
         */
        public static final int library_rxjava_author = 2131691658;

        public static final int library_rxjava_authorWebsite = 2131691659;

        public static final int library_rxjava_classPath = 2131691660;

        public static final int library_rxjava_isOpenSource = 2131691661;

        public static final int library_rxjava_libraryDescription = 2131691662;

        public static final int library_rxjava_libraryName = 2131691663;

        public static final int library_rxjava_libraryVersion = 2131691664;

        public static final int library_rxjava_libraryWebsite = 2131691665;

        public static final int library_rxjava_licenseId = 2131691666;

        public static final int library_rxjava_owner = 2131691667;

        public static final int library_rxjava_repositoryLink = 2131691668;

        public static final int library_rxjava_year = 2131691669;

        /**
         * This twelve-field group spans offsets 2198 to 2209.
         */
        public static final int library_rxkotlin_author = 2131691670;

        public static final int library_rxkotlin_authorWebsite = 2131691671;

        public static final int library_rxkotlin_classPath = 2131691672;

        public static final int library_rxkotlin_isOpenSource = 2131691673;

        public static final int library_rxkotlin_libraryDescription = 2131691674;

        public static final int library_rxkotlin_libraryName = 2131691675;

        public static final int library_rxkotlin_libraryVersion = 2131691676;

        public static final int library_rxkotlin_libraryWebsite = 2131691677;

        public static final int library_rxkotlin_licenseId = 2131691678;

        public static final int library_rxkotlin_owner = 2131691679;

        public static final int library_rxkotlin_repositoryLink = 2131691680;

        public static final int library_rxkotlin_year = 2131691681;

        /**
         * This twelve-field group spans offsets 2210 to 2221.
         */
        public static final int library_rxlifecycle_author = 2131691682;

        public static final int library_rxlifecycle_authorWebsite = 2131691683;

        public static final int library_rxlifecycle_classPath = 2131691684;

        public static final int library_rxlifecycle_isOpenSource = 2131691685;

        public static final int library_rxlifecycle_libraryDescription = 2131691686;

        public static final int library_rxlifecycle_libraryName = 2131691687;

        public static final int library_rxlifecycle_libraryVersion = 2131691688;

        public static final int library_rxlifecycle_libraryWebsite = 2131691689;

        public static final int library_rxlifecycle_licenseId = 2131691690;

        public static final int library_rxlifecycle_owner = 2131691691;

        public static final int library_rxlifecycle_repositoryLink = 2131691692;

        public static final int library_rxlifecycle_year = 2131691693;

        /**
         * This twelve-field group spans offsets 2222 to 2233.
         */
        public static final int library_seismic_author = 2131691694;

        public static final int library_seismic_authorWebsite = 2131691695;

        public static final int library_seismic_classPath = 2131691696;

        public static final int library_seismic_isOpenSource = 2131691697;

        public static final int library_seismic_libraryDescription = 2131691698;

        public static final int library_seismic_libraryName = 2131691699;

        public static final int library_seismic_libraryVersion = 2131691700;

        public static final int library_seismic_libraryWebsite = 2131691701;

        public static final int library_seismic_licenseId = 2131691702;

        public static final int library_seismic_owner = 2131691703;

        public static final int library_seismic_repositoryLink = 2131691704;

        public static final int library_seismic_year = 2131691705;

        /**
         * These ten fields take offsets 2234 to 2243.
         */
        public static final int library_side_menu_android_author = 2131691706;

        public static final int library_side_menu_android_authorWebsite = 2131691707;

        public static final int library_side_menu_android_classPath = 2131691708;

        public static final int library_side_menu_android_isOpenSource = 2131691709;

        public static final int library_side_menu_android_libraryDescription = 2131691710;

        public static final int library_side_menu_android_libraryName = 2131691711;

        public static final int library_side_menu_android_libraryVersion = 2131691712;

        public static final int library_side_menu_android_libraryWebsite = 2131691713;

        public static final int library_side_menu_android_licenseId = 2131691714;

        public static final int library_side_menu_android_repositoryLink = 2131691715;

        /**
         * These ten fields take offsets 2244 to 2253.
         */
        public static final int library_simpleratingview_author = 2131691716;

        public static final int library_simpleratingview_authorWebsite = 2131691717;

        public static final int library_simpleratingview_classPath = 2131691718;

        public static final int library_simpleratingview_isOpenSource = 2131691719;

        public static final int library_simpleratingview_libraryDescription = 2131691720;

        public static final int library_simpleratingview_libraryName = 2131691721;

        public static final int library_simpleratingview_libraryVersion = 2131691722;

        public static final int library_simpleratingview_libraryWebsite = 2131691723;

        public static final int library_simpleratingview_licenseId = 2131691724;

        public static final int library_simpleratingview_repositoryLink = 2131691725;

        /**
         * These ten fields take offsets 2254 to 2263.
         */
        public static final int library_smarttablayout_author = 2131691726;

        public static final int library_smarttablayout_authorWebsite = 2131691727;

        public static final int library_smarttablayout_classPath = 2131691728;

        public static final int library_smarttablayout_isOpenSource = 2131691729;

        public static final int library_smarttablayout_libraryDescription = 2131691730;

        public static final int library_smarttablayout_libraryName = 2131691731;

        public static final int library_smarttablayout_libraryVersion = 2131691732;

        public static final int library_smarttablayout_libraryWebsite = 2131691733;

        public static final int library_smarttablayout_licenseId = 2131691734;

        public static final int library_smarttablayout_repositoryLink = 2131691735;

        /**
         * These ten fields take offsets 2264 to 2273.
         */
        public static final int library_snackbar_author = 2131691736;

        public static final int library_snackbar_authorWebsite = 2131691737;

        public static final int library_snackbar_classPath = 2131691738;

        public static final int library_snackbar_isOpenSource = 2131691739;

        public static final int library_snackbar_libraryDescription = 2131691740;

        public static final int library_snackbar_libraryName = 2131691741;

        public static final int library_snackbar_libraryVersion = 2131691742;

        public static final int library_snackbar_libraryWebsite = 2131691743;

        public static final int library_snackbar_licenseId = 2131691744;

        public static final int library_snackbar_repositoryLink = 2131691745;

        /**
         * These ten fields take offsets 2274 to 2283. sticky_headers_recyclerview precedes
         * stickylistheaders because '_' sorts below 'l'.
         */
        public static final int library_sticky_headers_recyclerview_author = 2131691746;

        public static final int library_sticky_headers_recyclerview_authorWebsite = 2131691747;

        public static final int library_sticky_headers_recyclerview_classPath = 2131691748;

        public static final int library_sticky_headers_recyclerview_isOpenSource = 2131691749;

        public static final int library_sticky_headers_recyclerview_libraryDescription = 2131691750;

        public static final int library_sticky_headers_recyclerview_libraryName = 2131691751;

        public static final int library_sticky_headers_recyclerview_libraryVersion = 2131691752;

        public static final int library_sticky_headers_recyclerview_libraryWebsite = 2131691753;

        public static final int library_sticky_headers_recyclerview_licenseId = 2131691754;

        public static final int library_sticky_headers_recyclerview_repositoryLink = 2131691755;

        /**
         * These ten fields take offsets 2284 to 2293.
         */
        public static final int library_stickylistheaders_author = 2131691756;

        public static final int library_stickylistheaders_authorWebsite = 2131691757;

        public static final int library_stickylistheaders_classPath = 2131691758;

        public static final int library_stickylistheaders_isOpenSource = 2131691759;

        public static final int library_stickylistheaders_libraryDescription = 2131691760;

        public static final int library_stickylistheaders_libraryName = 2131691761;

        public static final int library_stickylistheaders_libraryVersion = 2131691762;

        public static final int library_stickylistheaders_libraryWebsite = 2131691763;

        public static final int library_stickylistheaders_licenseId = 2131691764;

        public static final int library_stickylistheaders_repositoryLink = 2131691765;

        /**
         * These ten fields take offsets 2294 to 2303; libraryWebsite and the two after it lie
         * beyond the blank line.
         */
        public static final int library_stream_author = 2131691766;

        public static final int library_stream_authorWebsite = 2131691767;

        public static final int library_stream_classPath = 2131691768;

        public static final int library_stream_isOpenSource = 2131691769;

        public static final int library_stream_libraryDescription = 2131691770;

        public static final int library_stream_libraryName = 2131691771;

        public static final int library_stream_libraryVersion = 2131691772;

        /**
         * This is the highest value of this run, 2131691773. The sequence ends here.
         */
        public static final int library_stream_libraryWebsite = 2131691773;

        /**
         * Offset 2302, one above the libraryWebsite entry at 2131691773. The blank-line spacing
         * ends here, and the values keep rising by one as before.
         */
        public static final int library_stream_licenseId = 2131691774;
        public static final int library_stream_repositoryLink = 2131691775;
        /**
         * These ten fields take offsets 2304 to 2313.
         */
        public static final int library_subsamplingscaleimageview_author = 2131691776;
        public static final int library_subsamplingscaleimageview_authorWebsite = 2131691777;
        public static final int library_subsamplingscaleimageview_classPath = 2131691778;
        public static final int library_subsamplingscaleimageview_isOpenSource = 2131691779;
        public static final int library_subsamplingscaleimageview_libraryDescription = 2131691780;
        public static final int library_subsamplingscaleimageview_libraryName = 2131691781;
        public static final int library_subsamplingscaleimageview_libraryVersion = 2131691782;
        public static final int library_subsamplingscaleimageview_libraryWebsite = 2131691783;
        public static final int library_subsamplingscaleimageview_licenseId = 2131691784;
        public static final int library_subsamplingscaleimageview_repositoryLink = 2131691785;
        /**
         * These nine fields take offsets 2314 to 2322, with no licenseId, so libraryWebsite is
         * followed by repositoryLink.
         */
        public static final int library_sugarorm_author = 2131691786;
        public static final int library_sugarorm_authorWebsite = 2131691787;
        public static final int library_sugarorm_classPath = 2131691788;
        public static final int library_sugarorm_isOpenSource = 2131691789;
        public static final int library_sugarorm_libraryDescription = 2131691790;
        public static final int library_sugarorm_libraryName = 2131691791;
        public static final int library_sugarorm_libraryVersion = 2131691792;
        public static final int library_sugarorm_libraryWebsite = 2131691793;
        public static final int library_sugarorm_repositoryLink = 2131691794;
        /**
         * This twelve-field group spans offsets 2323 to 2334. The four support_ groups run
         * annotations, cardview, gridlayout, v4, the order of their first letters after support_.
         */
        public static final int library_support_annotations_author = 2131691795;
        public static final int library_support_annotations_authorWebsite = 2131691796;
        public static final int library_support_annotations_classPath = 2131691797;
        public static final int library_support_annotations_isOpenSource = 2131691798;
        public static final int library_support_annotations_libraryDescription = 2131691799;
        public static final int library_support_annotations_libraryName = 2131691800;
        public static final int library_support_annotations_libraryVersion = 2131691801;
        public static final int library_support_annotations_libraryWebsite = 2131691802;
        public static final int library_support_annotations_licenseId = 2131691803;
        public static final int library_support_annotations_owner = 2131691804;
        public static final int library_support_annotations_repositoryLink = 2131691805;
        public static final int library_support_annotations_year = 2131691806;
        /**
         * This twelve-field group spans offsets 2335 to 2346.
         */
        public static final int library_support_cardview_author = 2131691807;
        public static final int library_support_cardview_authorWebsite = 2131691808;
        public static final int library_support_cardview_classPath = 2131691809;
        public static final int library_support_cardview_isOpenSource = 2131691810;
        public static final int library_support_cardview_libraryDescription = 2131691811;
        public static final int library_support_cardview_libraryName = 2131691812;
        public static final int library_support_cardview_libraryVersion = 2131691813;
        public static final int library_support_cardview_libraryWebsite = 2131691814;
        public static final int library_support_cardview_licenseId = 2131691815;
        public static final int library_support_cardview_owner = 2131691816;
        public static final int library_support_cardview_repositoryLink = 2131691817;
        public static final int library_support_cardview_year = 2131691818;
        /**
         * This twelve-field group spans offsets 2347 to 2358.
         */
        public static final int library_support_gridlayout_author = 2131691819;
        public static final int library_support_gridlayout_authorWebsite = 2131691820;
        public static final int library_support_gridlayout_classPath = 2131691821;
        public static final int library_support_gridlayout_isOpenSource = 2131691822;
        public static final int library_support_gridlayout_libraryDescription = 2131691823;
        public static final int library_support_gridlayout_libraryName = 2131691824;
        public static final int library_support_gridlayout_libraryVersion = 2131691825;
        public static final int library_support_gridlayout_libraryWebsite = 2131691826;
        public static final int library_support_gridlayout_licenseId = 2131691827;
        public static final int library_support_gridlayout_owner = 2131691828;
        public static final int library_support_gridlayout_repositoryLink = 2131691829;
        public static final int library_support_gridlayout_year = 2131691830;
        /**
         * This twelve-field group spans offsets 2359 to 2370, 2131691831 to 2131691842.
         */
        public static final int library_support_v4_author = 2131691831;
        public static final int library_support_v4_authorWebsite = 2131691832;
        public static final int library_support_v4_classPath = 2131691833;
        public static final int library_support_v4_isOpenSource = 2131691834;
        public static final int library_support_v4_libraryDescription = 2131691835;
        public static final int library_support_v4_libraryName = 2131691836;
        public static final int library_support_v4_libraryVersion = 2131691837;
        public static final int library_support_v4_libraryWebsite = 2131691838;
        public static final int library_support_v4_licenseId = 2131691839;
        public static final int library_support_v4_owner = 2131691840;
        public static final int library_support_v4_repositoryLink = 2131691841;
        public static final int library_support_v4_year = 2131691842;
        /**
         * These ten fields take offsets 2371 to 2380. swipemenulistview follows the support_
         * groups because 'u' is below 'w'.
         */
        public static final int library_swipemenulistview_author = 2131691843;
        public static final int library_swipemenulistview_authorWebsite = 2131691844;
        public static final int library_swipemenulistview_classPath = 2131691845;
        public static final int library_swipemenulistview_isOpenSource = 2131691846;
        public static final int library_swipemenulistview_libraryDescription = 2131691847;
        public static final int library_swipemenulistview_libraryName = 2131691848;
        public static final int library_swipemenulistview_libraryVersion = 2131691849;
        public static final int library_swipemenulistview_libraryWebsite = 2131691850;
        public static final int library_swipemenulistview_licenseId = 2131691851;
        public static final int library_swipemenulistview_repositoryLink = 2131691852;
        /**
         * This twelve-field group spans offsets 2381 to 2392.
         */
        public static final int library_systembartint_author = 2131691853;
        public static final int library_systembartint_authorWebsite = 2131691854;
        public static final int library_systembartint_classPath = 2131691855;
        public static final int library_systembartint_isOpenSource = 2131691856;
        public static final int library_systembartint_libraryDescription = 2131691857;
        public static final int library_systembartint_libraryName = 2131691858;
        public static final int library_systembartint_libraryVersion = 2131691859;
        public static final int library_systembartint_libraryWebsite = 2131691860;
        public static final int library_systembartint_licenseId = 2131691861;
        public static final int library_systembartint_owner = 2131691862;
        public static final int library_systembartint_repositoryLink = 2131691863;
        public static final int library_systembartint_year = 2131691864;
        /**
         * These ten fields take offsets 2393 to 2402.
         */
        public static final int library_tablayouthelper_author = 2131691865;
        public static final int library_tablayouthelper_authorWebsite = 2131691866;
        public static final int library_tablayouthelper_classPath = 2131691867;
        public static final int library_tablayouthelper_isOpenSource = 2131691868;
        public static final int library_tablayouthelper_libraryDescription = 2131691869;
        public static final int library_tablayouthelper_libraryName = 2131691870;
        public static final int library_tablayouthelper_libraryVersion = 2131691871;
        public static final int library_tablayouthelper_libraryWebsite = 2131691872;
        public static final int library_tablayouthelper_licenseId = 2131691873;
        public static final int library_tablayouthelper_repositoryLink = 2131691874;
        /**
         * These ten fields take offsets 2403 to 2412.
         */
        public static final int library_textdrawable_author = 2131691875;
        public static final int library_textdrawable_authorWebsite = 2131691876;
        public static final int library_textdrawable_classPath = 2131691877;
        public static final int library_textdrawable_isOpenSource = 2131691878;
        public static final int library_textdrawable_libraryDescription = 2131691879;
        public static final int library_textdrawable_libraryName = 2131691880;
        public static final int library_textdrawable_libraryVersion = 2131691881;
        public static final int library_textdrawable_libraryWebsite = 2131691882;
        public static final int library_textdrawable_licenseId = 2131691883;
        public static final int library_textdrawable_repositoryLink = 2131691884;
        /**
         * These ten fields take offsets 2413 to 2422.
         */
        public static final int library_useravatarspack_author = 2131691885;
        public static final int library_useravatarspack_authorWebsite = 2131691886;
        public static final int library_useravatarspack_classPath = 2131691887;
        public static final int library_useravatarspack_isOpenSource = 2131691888;
        public static final int library_useravatarspack_libraryDescription = 2131691889;
        public static final int library_useravatarspack_libraryName = 2131691890;
        public static final int library_useravatarspack_libraryVersion = 2131691891;
        public static final int library_useravatarspack_libraryWebsite = 2131691892;
        public static final int library_useravatarspack_licenseId = 2131691893;
        public static final int library_useravatarspack_repositoryLink = 2131691894;
        /**
         * These ten fields take offsets 2423 to 2432, the last library_ group.
         */
        public static final int library_volleyplus_author = 2131691895;
        public static final int library_volleyplus_authorWebsite = 2131691896;
        public static final int library_volleyplus_classPath = 2131691897;
        public static final int library_volleyplus_isOpenSource = 2131691898;
        public static final int library_volleyplus_libraryDescription = 2131691899;
        public static final int library_volleyplus_libraryName = 2131691900;
        public static final int library_volleyplus_libraryVersion = 2131691901;
        public static final int library_volleyplus_libraryWebsite = 2131691902;
        public static final int library_volleyplus_licenseId = 2131691903;
        public static final int library_volleyplus_repositoryLink = 2131691904;
        /**
         * These four libray_ entries take offsets 2433 to 2436 and sort after every library_ name:
         * the two spellings first differ at the sixth letter, where 'r' is below 'y'. That puts
         * them apart from the library_ groups that share their middle segment.
         */
        public static final int libray_paymill_licenseContent = 2131691905;
        public static final int libray_paymill_licenseLink = 2131691906;
        public static final int libray_paymill_licenseVersion = 2131691907;
        /**
         * Offset 2436. A single licenseContent entry with no licenseLink or licenseVersion beside
         * it.
         */
        public static final int libray_sugarorm_licenseContent = 2131691908;
        /**
         * The license_ block holds nine groups of four fields each, 36 ids at offsets 2437 to
         * 2472. Each group runs licenseDescription, licenseName, licenseShortDescription,
         * licenseWebsite, because 'D', 'N', 'S' and 'W' rise in that order.
         */
        public static final int license_Apache_2_0_licenseDescription = 2131691909;
        public static final int license_Apache_2_0_licenseName = 2131691910;
        public static final int license_Apache_2_0_licenseShortDescription = 2131691911;
        public static final int license_Apache_2_0_licenseWebsite = 2131691912;
        /**
         * Offset 2441. The uppercase SIL_OFL_1_1 groups sort after Apache_2_0 and before the
         * lowercase bsd_2, matching the define_license_ order earlier.
         */
        public static final int license_SIL_OFL_1_1_licenseDescription = 2131691913;
        public static final int license_SIL_OFL_1_1_licenseName = 2131691914;
        public static final int license_SIL_OFL_1_1_licenseShortDescription = 2131691915;
        public static final int license_SIL_OFL_1_1_licenseWebsite = 2131691916;
        public static final int license_bsd_2_licenseDescription = 2131691917;
        public static final int license_bsd_2_licenseName = 2131691918;
        public static final int license_bsd_2_licenseShortDescription = 2131691919;
        public static final int license_bsd_2_licenseWebsite = 2131691920;
        public static final int license_bsd_3_licenseDescription = 2131691921;
        public static final int license_bsd_3_licenseName = 2131691922;
        public static final int license_bsd_3_licenseShortDescription = 2131691923;
        public static final int license_bsd_3_licenseWebsite = 2131691924;
        public static final int license_cc0_10_licenseDescription = 2131691925;
        public static final int license_cc0_10_licenseName = 2131691926;
        public static final int license_cc0_10_licenseShortDescription = 2131691927;
        public static final int license_cc0_10_licenseWebsite = 2131691928;
        public static final int license_cc30_licenseDescription = 2131691929;
        public static final int license_cc30_licenseName = 2131691930;
        public static final int license_cc30_licenseShortDescription = 2131691931;
        public static final int license_cc30_licenseWebsite = 2131691932;
        public static final int license_cc40_licenseDescription = 2131691933;
        public static final int license_cc40_licenseName = 2131691934;
        public static final int license_cc40_licenseShortDescription = 2131691935;
        public static final int license_cc40_licenseWebsite = 2131691936;
        public static final int license_lgpl_3_0_licenseDescription = 2131691937;
        public static final int license_lgpl_3_0_licenseName = 2131691938;
        public static final int license_lgpl_3_0_licenseShortDescription = 2131691939;
        public static final int license_lgpl_3_0_licenseWebsite = 2131691940;
        /**
         * Offset 2469. mit heads the last license group, whose licenseWebsite at 2472 closes the
         * block.
         */
        public static final int license_mit_licenseDescription = 2131691941;
        public static final int license_mit_licenseName = 2131691942;
        public static final int license_mit_licenseShortDescription = 2131691943;
        public static final int license_mit_licenseWebsite = 2131691944;
        /**
         * Offset 2473. limit follows the license_ block because the third letters compare 'c'
         * against 'm'.
         */
        public static final int limit = 2131691945;
        /**
         * Sixteen lvl_ names fill offsets 2474 to 2489. Most come in pairs with the message entry
         * before the title entry, because 'm' is below 't'.
         */
        public static final int lvl_error_contacting_server_message = 2131691946;
        public static final int lvl_error_contacting_server_title = 2131691947;
        public static final int lvl_error_invalid_package_name_message = 2131691948;
        public static final int lvl_error_invalid_package_name_title = 2131691949;
        public static final int lvl_error_non_matching_uid_message = 2131691950;
        public static final int lvl_error_non_matching_uid_title = 2131691951;
        public static final int lvl_error_not_market_managed_message = 2131691952;
        public static final int lvl_error_not_market_managed_title = 2131691953;
        public static final int lvl_error_server_failure_message = 2131691954;
        public static final int lvl_error_server_failure_title = 2131691955;
        /**
         * Offset 2484. Here the pair is reversed: title comes before title_message because it is a
         * prefix of it.
         */
        public static final int lvl_licensed_old_key_title = 2131691956;
        public static final int lvl_licensed_old_key_title_message = 2131691957;
        public static final int lvl_not_licensed_message = 2131691958;
        public static final int lvl_not_licensed_title = 2131691959;
        public static final int lvl_unknown_error_message = 2131691960;
        public static final int lvl_unknown_error_title = 2131691961;
        /**
         * Seven main_benefits_ names take offsets 2490 to 2496. button_get_started comes first
         * because 'b' is below 's', and within each slide description precedes title.
         */
        public static final int main_benefits_button_get_started = 2131691962;
        public static final int main_benefits_slide_1_description = 2131691963;
        public static final int main_benefits_slide_1_title = 2131691964;
        public static final int main_benefits_slide_2_description = 2131691965;
        public static final int main_benefits_slide_2_title = 2131691966;
        public static final int main_benefits_slide_3_description = 2131691967;
        public static final int main_benefits_slide_3_title = 2131691968;
        /**
         * The menu_ names span offsets 2497 to 2525. menu_filter_item_by_date comes before all
         * menu_item_ names because 'f' is below 'i', and menu_layout ends the block because 'i' is
         * below 'l'.
         */
        public static final int menu_filter_item_by_date = 2131691969;
        public static final int menu_item_delete_index_data = 2131691970;
        public static final int menu_item_dev_options_title = 2131691971;
        /**
         * Offset 2500. any precedes the past_ entries because 'a' is below 'p', and the past_
         * entries run day, month, week, year by their first letters.
         */
        public static final int menu_item_filter_by_date_any = 2131691972;
        public static final int menu_item_filter_by_date_past_day = 2131691973;
        public static final int menu_item_filter_by_date_past_month = 2131691974;
        public static final int menu_item_filter_by_date_past_week = 2131691975;
        public static final int menu_item_filter_by_date_past_year = 2131691976;
        /**
         * Offset 2505. This name precedes its four show_ variants at 2506 to 2509 by the prefix
         * rule, and the variants run all, erroneous, indexed, unsupported.
         */
        public static final int menu_item_filter_by_index_status = 2131691977;
        public static final int menu_item_filter_by_index_status_show_all = 2131691978;
        public static final int menu_item_filter_by_index_status_show_erroneous = 2131691979;
        public static final int menu_item_filter_by_index_status_show_indexed = 2131691980;
        public static final int menu_item_filter_by_index_status_show_unsupported = 2131691981;
        public static final int menu_item_filter_text_type = 2131691982;
        public static final int menu_item_help_title = 2131691983;
        public static final int menu_item_image_details = 2131691984;
        public static final int menu_item_index_title = 2131691985;
        /**
         * menu_item_layout_grid at 2514 precedes menu_item_layout_list at 2515 because 'g' is
         * below 'l'.
         */
        public static final int menu_item_layout_grid = 2131691986;
        public static final int menu_item_layout_list = 2131691987;
        public static final int menu_item_plan_title = 2131691988;
        public static final int menu_item_retry_indexing = 2131691989;
        public static final int menu_item_search_title = 2131691990;
        public static final int menu_item_settings_title = 2131691991;
        /**
         * Offset 2520. show_all precedes the two show_only_ entries because 'a' is below 'o', and
         * hand_written precedes machine_written because 'h' is below 'm'.
         */
        public static final int menu_item_text_type_show_all = 2131691992;
        public static final int menu_item_text_type_show_only_hand_written_search_results = 2131691993;
        public static final int menu_item_text_type_show_only_machine_written_search_results = 2131691994;
        public static final int menu_item_title_send_feedback = 2131691995;
        public static final int menu_item_tune_threshold = 2131691996;
        public static final int menu_layout = 2131691997;
        /**
         * navigation_drawer_close at 2526 precedes navigation_drawer_open at 2527 because 'c' is
         * below 'o'.
         */
        public static final int navigation_drawer_close = 2131691998;
        public static final int navigation_drawer_open = 2131691999;
        /**
         * no at 2528 precedes no_device_folder_found at 2529 by the prefix rule, and that precedes
         * no_email_client at 2530 because 'd' is below 'e'.
         */
        public static final int no = 2131692000;
        public static final int no_device_folder_found = 2131692001;
        public static final int no_email_client = 2131692002;
        /**
         * The notification_ names take offsets 2531 to 2538. The four content_text_ entries at
         * 2533 to 2536 come before the two content_title_ entries because, after 't', 'e' sorts
         * below 'i'.
         */
        public static final int notification_action_change_plan = 2131692003;
        public static final int notification_channel_description = 2131692004;
        /**
         * Offset 2533. Each content_text_ subject has a _one entry directly before its _other
         * entry.
         */
        public static final int notification_content_text_index_limit_almost_reached_one = 2131692005;
        public static final int notification_content_text_index_limit_almost_reached_other = 2131692006;
        public static final int notification_content_text_index_limit_reached_one = 2131692007;
        public static final int notification_content_text_index_limit_reached_other = 2131692008;
        public static final int notification_content_title_index_limit_almost_reached = 2131692009;
        public static final int notification_content_title_index_limit_reached = 2131692010;
        /**
         * Offset 2539. ok sorts after notification_ because the second letters compare 'o' against
         * 'k'.
         */
        public static final int ok = 2131692011;
        /**
         * Offset 2540. password_toggle_content_description precedes the four path_password_
         * entries at 2541 to 2544 because the third letters compare 's' against 't'.
         */
        public static final int password_toggle_content_description = 2131692012;
        public static final int path_password_eye = 2131692013;
        public static final int path_password_eye_mask_strike_through = 2131692014;
        public static final int path_password_eye_mask_visible = 2131692015;
        public static final int path_password_strike_through = 2131692016;
        /**
         * Offset 2545. please_grant_permissions follows the path_ entries because 'a' is below 'l'
         * in the second letter.
         */
        public static final int please_grant_permissions = 2131692017;
        /**
         * The pref_ names fill offsets 2546 to 2595, fifty ids. Most come in key, summary, title
         * triples, which sort in that order because 'k', 's' and 't' rise.
         */
        public static final int pref_app_version_key = 2131692018;
        public static final int pref_app_version_summary = 2131692019;
        public static final int pref_app_version_title = 2131692020;
        public static final int pref_dev_options_key = 2131692021;
        public static final int pref_dev_options_summary = 2131692022;
        public static final int pref_dev_options_title = 2131692023;
        /**
         * Offsets 2552 to 2554. The three pref_header_ entries form no key, summary, title triple;
         * they are ordered by the word after pref_header_.
         */
        public static final int pref_header_analyse = 2131692024;
        public static final int pref_header_general = 2131692025;
        public static final int pref_header_search = 2131692026;
        public static final int pref_help_key = 2131692027;
        public static final int pref_help_summary = 2131692028;
        public static final int pref_help_title = 2131692029;
        /**
         * Offset 2558. The summary and title of this setting sit ten slots away, at 2568 and 2569,
         * because the three pref_indexing_requires_ triples at 2559 to 2567 sort between them: 'k'
         * is below 'r', which is below 's'.
         */
        public static final int pref_indexing_key = 2131692030;
        public static final int pref_indexing_requires_battery_not_low_key = 2131692031;
        public static final int pref_indexing_requires_battery_not_low_summary = 2131692032;
        public static final int pref_indexing_requires_battery_not_low_title = 2131692033;
        public static final int pref_indexing_requires_charging_key = 2131692034;
        public static final int pref_indexing_requires_charging_summary = 2131692035;
        public static final int pref_indexing_requires_charging_title = 2131692036;
        public static final int pref_indexing_requires_device_idle_key = 2131692037;
        public static final int pref_indexing_requires_device_idle_summary = 2131692038;
        public static final int pref_indexing_requires_device_idle_title = 2131692039;
        public static final int pref_indexing_summary = 2131692040;
        public static final int pref_indexing_title = 2131692041;
        public static final int pref_open_source_licenses_key = 2131692042;
        public static final int pref_open_source_licenses_summary = 2131692043;
        public static final int pref_open_source_licenses_title = 2131692044;
        public static final int pref_privacy_policy_key = 2131692045;
        public static final int pref_privacy_policy_summary = 2131692046;
        public static final int pref_privacy_policy_title = 2131692047;
        /**
         * Offset 2576. This key stands alone, with no summary or title entry next to it.
         */
        public static final int pref_results_per_page_key = 2131692048;
        public static final int pref_search_case_sensitive_key = 2131692049;
        public static final int pref_search_case_sensitive_summary = 2131692050;
        public static final int pref_search_case_sensitive_title = 2131692051;
        public static final int pref_search_delete_search_history_key = 2131692052;
        public static final int pref_search_delete_search_history_summary = 2131692053;
        public static final int pref_search_delete_search_history_title = 2131692054;
        /**
         * Offset 2583. Another lone key; pref_search_threshold_key follows at 2584 because 'r' is
         * below 't'.
         */
        public static final int pref_search_results_with_scores_and_costs_key = 2131692055;
        public static final int pref_search_threshold_key = 2131692056;
        public static final int pref_search_threshold_summary = 2131692057;
        public static final int pref_search_threshold_title = 2131692058;
        public static final int pref_search_use_keyword_search_key = 2131692059;
        public static final int pref_search_use_keyword_search_summary = 2131692060;
        public static final int pref_search_use_keyword_search_title = 2131692061;
        public static final int pref_search_use_regex_mode_key = 2131692062;
        public static final int pref_search_use_regex_mode_summary = 2131692063;
        public static final int pref_search_use_regex_mode_title = 2131692064;
        public static final int pref_send_feedback_key = 2131692065;
        public static final int pref_send_feedback_summary = 2131692066;
        public static final int pref_send_feedback_title = 2131692067;
        /**
         * The six process_status_ names take offsets 2596 to 2601. indexed precedes indexing
         * because 'e' is below 'i', and io_error follows indexing because 'n' is below 'o'.
         */
        public static final int process_status_error = 2131692068;
        public static final int process_status_indexed = 2131692069;
        public static final int process_status_indexing = 2131692070;
        public static final int process_status_io_error = 2131692071;
        public static final int process_status_unknown = 2131692072;
        public static final int process_status_unsupported = 2131692073;
        /**
         * progress_small at 2602 and progress_written at 2603 both come before project_id at 2604
         * because, after 'pro', 'g' is below 'j'.
         */
        public static final int progress_small = 2131692074;
        public static final int progress_written = 2131692075;
        public static final int project_id = 2131692076;
        /**
         * Offset 2605. results_ sorts before search_ because 'r' is below 's'.
         */
        public static final int results_empty_text = 2131692077;
        /**
         * The search_ names take offsets 2606 to 2610. The prefix rule applies twice:
         * search_query_hint precedes search_query_hint_by_display_name, and
         * search_results_threshold precedes search_results_threshold_below_value_of.
         */
        public static final int search_menu_title = 2131692078;
        public static final int search_query_hint = 2131692079;
        public static final int search_query_hint_by_display_name = 2131692080;
        public static final int search_results_threshold = 2131692081;
        public static final int search_results_threshold_below_value_of = 2131692082;
        /**
         * Three send_feedback_ names take offsets 2611 to 2613. button_header precedes
         * button_subheader because 'h' is below 's'.
         */
        public static final int send_feedback_button_header = 2131692083;
        public static final int send_feedback_button_subheader = 2131692084;
        public static final int send_feedback_email_with_chooser_title = 2131692085;
        /**
         * settings at 2614 precedes the three settings_category_title_ entries at 2615 to 2617 by
         * the prefix rule; those run indexing, info, search.
         */
        public static final int settings = 2131692086;
        public static final int settings_category_title_indexing = 2131692087;
        public static final int settings_category_title_info = 2131692088;
        public static final int settings_category_title_search = 2131692089;
        /**
         * The six setup_ names take offsets 2618 to 2623. Within each of the button, description
         * and title pairs, permission_denied precedes request_permission because 'p' is below 'r'.
         */
        public static final int setup_button_permission_denied = 2131692090;
        public static final int setup_button_request_permission = 2131692091;
        public static final int setup_description_permission_denied = 2131692092;
        public static final int setup_description_request_permission = 2131692093;
        public static final int setup_title_permission_denied = 2131692094;
        public static final int setup_title_request_permission = 2131692095;
        /**
         * share_img_ names at 2624 and 2625 precede shared_mobs_image_name at 2626 because, after
         * 'share', '_' (0x5F) sorts below 'd' (0x64).
         */
        public static final int share_img_chooser_title = 2131692096;
        public static final int share_img_overlay_question_title = 2131692097;
        public static final int shared_mobs_image_name = 2131692098;
        public static final int status_bar_notification_info_overflow = 2131692099;
        /**
         * Five switch_ names take offsets 2628 to 2632, ordered by the word that follows switch_.
         */
        public static final int switch_analyse_activation = 2131692100;
        public static final int switch_indexing_global = 2131692101;
        public static final int switch_match_case = 2131692102;
        public static final int switch_regular_expression = 2131692103;
        public static final int switch_whole_word = 2131692104;
        /**
         * tab_layout_item_device_folder at 2633 precedes tab_layout_item_images at 2634 because
         * 'd' is below 'i'.
         */
        public static final int tab_layout_item_device_folder = 2131692105;
        public static final int tab_layout_item_images = 2131692106;
        public static final int title_activity_settings = 2131692107;
        /**
         * upgrades_empty_text at 2636 precedes upgrades_error_text at 2637 because 'm' is below
         * 'r'.
         */
        public static final int upgrades_empty_text = 2131692108;
        public static final int upgrades_error_text = 2131692109;
        /**
         * The two v7_preference_ names take offsets 2638 and 2639 and precede version at 2640
         * because '7' (0x37) sorts below 'e' (0x65).
         */
        public static final int v7_preference_off = 2131692110;
        public static final int v7_preference_on = 2131692111;
        public static final int version = 2131692112;
        /**
         * At offset 2641 (0x0a51), value 2131692113, yes is the last and highest value in the
         * class, because 'y' is the highest first letter among the names. 2642 values in all run
         * from 2131689472 to here.
         */
        public static final int yes = 2131692113;
    }
}
