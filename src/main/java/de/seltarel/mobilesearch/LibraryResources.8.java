package de.seltarel.mobilesearch;

/**
 * Holder for int ids only. Nothing in this file loads or stores text. Each field names one string,
 * and callers turn the int into text elsewhere.
 */
public final class LibraryResources {

    // String resource identifiers.
    public static final class LibraryStrings {
        /**
         * Every value here is a compile-time constant, so javac copies the number into each class
         * that reads it. If a number changes, any class compiled against the old one keeps using
         * the old id until it is recompiled. Because they are constants, these fields can also
         * serve as switch case labels.
         */
        public static final int library_stream_licenseId = 2131691774;
        public static final int library_stream_repositoryLink = 2131691775;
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
         * The sugarorm group has no licenseId field, unlike the library groups on either side of
         * it. Its license text has a separate id, libray_sugarorm_licenseContent, placed further
         * down. Code that builds field names from a fixed list of suffixes cannot assume every
         * library has all of them.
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
         * The support_ groups carry owner and year ids in addition to the usual set. Among the
         * other libraries here, only systembartint has them as well. Subsamplingscaleimageview,
         * sugarorm, swipemenulistview, tablayouthelper, textdrawable, useravatarspack and
         * volleyplus stop at repositoryLink.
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
         * The libray_ prefix is kept exactly as written. It sorts after every library_ entry
         * because y follows r, so these ids come after volleyplus rather than next to their own
         * library groups. Renaming the prefix to match would change where these fields fall in the
         * order.
         */
        public static final int libray_paymill_licenseContent = 2131691905;
        public static final int libray_paymill_licenseLink = 2131691906;
        public static final int libray_paymill_licenseVersion = 2131691907;
        public static final int libray_sugarorm_licenseContent = 2131691908;
        /**
         * Each license has the same four ids: description, name, short description and website.
         * The part between license_ and the field name is the license's key. The uppercase keys,
         * Apache_2_0 and SIL_OFL_1_1, sort ahead of the lowercase ones.
         */
        public static final int license_Apache_2_0_licenseDescription = 2131691909;
        public static final int license_Apache_2_0_licenseName = 2131691910;
        public static final int license_Apache_2_0_licenseShortDescription = 2131691911;
        public static final int license_Apache_2_0_licenseWebsite = 2131691912;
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
        public static final int license_mit_licenseDescription = 2131691941;
        public static final int license_mit_licenseName = 2131691942;
        public static final int license_mit_licenseShortDescription = 2131691943;
        public static final int license_mit_licenseWebsite = 2131691944;
        public static final int limit = 2131691945;
        /**
         * Each lvl_ outcome comes as a message and title pair, with message first by sort order.
         * The exception is licensed_old_key, whose second id is named
         * lvl_licensed_old_key_title_message rather than a plain _message.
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
        public static final int lvl_licensed_old_key_title = 2131691956;
        public static final int lvl_licensed_old_key_title_message = 2131691957;
        public static final int lvl_not_licensed_message = 2131691958;
        public static final int lvl_not_licensed_title = 2131691959;
        public static final int lvl_unknown_error_message = 2131691960;
        public static final int lvl_unknown_error_title = 2131691961;
        public static final int main_benefits_button_get_started = 2131691962;
        public static final int main_benefits_slide_1_description = 2131691963;
        public static final int main_benefits_slide_1_title = 2131691964;
        public static final int main_benefits_slide_2_description = 2131691965;
        public static final int main_benefits_slide_2_title = 2131691966;
        public static final int main_benefits_slide_3_description = 2131691967;
        public static final int main_benefits_slide_3_title = 2131691968;
        /**
         * menu_filter_item_by_date sorts before every menu_item_ field because f precedes i. It is
         * not grouped with the menu_item_filter_by_date_ entries that hold its choices.
         */
        public static final int menu_filter_item_by_date = 2131691969;
        public static final int menu_item_delete_index_data = 2131691970;
        public static final int menu_item_dev_options_title = 2131691971;
        public static final int menu_item_filter_by_date_any = 2131691972;
        public static final int menu_item_filter_by_date_past_day = 2131691973;
        public static final int menu_item_filter_by_date_past_month = 2131691974;
        public static final int menu_item_filter_by_date_past_week = 2131691975;
        public static final int menu_item_filter_by_date_past_year = 2131691976;
        public static final int menu_item_filter_by_index_status = 2131691977;
        public static final int menu_item_filter_by_index_status_show_all = 2131691978;
        public static final int menu_item_filter_by_index_status_show_erroneous = 2131691979;
        public static final int menu_item_filter_by_index_status_show_indexed = 2131691980;
        public static final int menu_item_filter_by_index_status_show_unsupported = 2131691981;
        public static final int menu_item_filter_text_type = 2131691982;
        public static final int menu_item_help_title = 2131691983;
        public static final int menu_item_image_details = 2131691984;
        public static final int menu_item_index_title = 2131691985;
        public static final int menu_item_layout_grid = 2131691986;
        public static final int menu_item_layout_list = 2131691987;
        public static final int menu_item_plan_title = 2131691988;
        public static final int menu_item_retry_indexing = 2131691989;
        public static final int menu_item_search_title = 2131691990;
        public static final int menu_item_settings_title = 2131691991;
        public static final int menu_item_text_type_show_all = 2131691992;
        public static final int menu_item_text_type_show_only_hand_written_search_results = 2131691993;
        public static final int menu_item_text_type_show_only_machine_written_search_results = 2131691994;
        public static final int menu_item_title_send_feedback = 2131691995;
        public static final int menu_item_tune_threshold = 2131691996;
        public static final int menu_layout = 2131691997;
        public static final int navigation_drawer_close = 2131691998;
        public static final int navigation_drawer_open = 2131691999;
        public static final int no = 2131692000;
        public static final int no_device_folder_found = 2131692001;
        public static final int no_email_client = 2131692002;
        public static final int notification_action_change_plan = 2131692003;
        public static final int notification_channel_description = 2131692004;
        /**
         * Both index-limit texts come in a _one and an _other version, each with its own id.
         * Nothing here decides which one to use, so the caller must pick the id before resolving
         * it.
         */
        public static final int notification_content_text_index_limit_almost_reached_one = 2131692005;
        public static final int notification_content_text_index_limit_almost_reached_other = 2131692006;
        public static final int notification_content_text_index_limit_reached_one = 2131692007;
        public static final int notification_content_text_index_limit_reached_other = 2131692008;
        public static final int notification_content_title_index_limit_almost_reached = 2131692009;
        public static final int notification_content_title_index_limit_reached = 2131692010;
        public static final int ok = 2131692011;
        public static final int password_toggle_content_description = 2131692012;
        public static final int path_password_eye = 2131692013;
        public static final int path_password_eye_mask_strike_through = 2131692014;
        public static final int path_password_eye_mask_visible = 2131692015;
        public static final int path_password_strike_through = 2131692016;
        public static final int please_grant_permissions = 2131692017;
        public static final int pref_app_version_key = 2131692018;
        public static final int pref_app_version_summary = 2131692019;
        public static final int pref_app_version_title = 2131692020;
        public static final int pref_dev_options_key = 2131692021;
        public static final int pref_dev_options_summary = 2131692022;
        public static final int pref_dev_options_title = 2131692023;
        public static final int pref_header_analyse = 2131692024;
        public static final int pref_header_general = 2131692025;
        public static final int pref_header_search = 2131692026;
        public static final int pref_help_key = 2131692027;
        public static final int pref_help_summary = 2131692028;
        public static final int pref_help_title = 2131692029;
        /**
         * These _key fields hold ids of strings, not the key strings themselves. The id has to be
         * resolved to text before it can be compared with a key held as a String. Two ints that
         * match here mean the same resource, not merely equal key text.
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
        /**
         * pref_indexing_summary and pref_indexing_title come after the pref_indexing_requires_
         * entries only because of name order. They belong with pref_indexing_key, not with the
         * last requires_ group.
         */
        public static final int pref_indexing_summary = 2131692040;
        public static final int pref_indexing_title = 2131692041;
        public static final int pref_open_source_licenses_key = 2131692042;
        public static final int pref_open_source_licenses_summary = 2131692043;
        public static final int pref_open_source_licenses_title = 2131692044;
        public static final int pref_privacy_policy_key = 2131692045;
        public static final int pref_privacy_policy_summary = 2131692046;
        public static final int pref_privacy_policy_title = 2131692047;
        /**
         * pref_results_per_page_key has no summary or title id beside it, unlike most pref_ keys.
         * The same holds for pref_search_results_with_scores_and_costs_key.
         */
        public static final int pref_results_per_page_key = 2131692048;
        public static final int pref_search_case_sensitive_key = 2131692049;
        public static final int pref_search_case_sensitive_summary = 2131692050;
        public static final int pref_search_case_sensitive_title = 2131692051;
        public static final int pref_search_delete_search_history_key = 2131692052;
        public static final int pref_search_delete_search_history_summary = 2131692053;
        public static final int pref_search_delete_search_history_title = 2131692054;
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
         * There is one process_status_ id per listed state. Code that maps states to text needs a
         * matching entry for each one it can meet.
         */
        public static final int process_status_error = 2131692068;
        public static final int process_status_indexed = 2131692069;
        public static final int process_status_indexing = 2131692070;
        public static final int process_status_io_error = 2131692071;
        public static final int process_status_unknown = 2131692072;
        public static final int process_status_unsupported = 2131692073;
        public static final int progress_small = 2131692074;
        public static final int progress_written = 2131692075;
        public static final int project_id = 2131692076;
        public static final int results_empty_text = 2131692077;
        public static final int search_menu_title = 2131692078;
        public static final int search_query_hint = 2131692079;
        public static final int search_query_hint_by_display_name = 2131692080;
        /**
         * search_results_threshold and search_results_threshold_below_value_of are separate ids.
         * They are distinct from pref_search_threshold_title and pref_search_threshold_summary, so
         * changing one set leaves the other untouched.
         */
        public static final int search_results_threshold = 2131692081;
        public static final int search_results_threshold_below_value_of = 2131692082;
        public static final int send_feedback_button_header = 2131692083;
        public static final int send_feedback_button_subheader = 2131692084;
        public static final int send_feedback_email_with_chooser_title = 2131692085;
        public static final int settings = 2131692086;
        public static final int settings_category_title_indexing = 2131692087;
        public static final int settings_category_title_info = 2131692088;
        public static final int settings_category_title_search = 2131692089;
        /**
         * Setup text comes in two parallel sets, permission_denied and request_permission. Each
         * set has a button, a description and a title, and each entry is its own id.
         */
        public static final int setup_button_permission_denied = 2131692090;
        public static final int setup_button_request_permission = 2131692091;
        public static final int setup_description_permission_denied = 2131692092;
        public static final int setup_description_request_permission = 2131692093;
        public static final int setup_title_permission_denied = 2131692094;
        public static final int setup_title_request_permission = 2131692095;
        public static final int share_img_chooser_title = 2131692096;
        public static final int share_img_overlay_question_title = 2131692097;
        public static final int shared_mobs_image_name = 2131692098;
        public static final int status_bar_notification_info_overflow = 2131692099;
        public static final int switch_analyse_activation = 2131692100;
        public static final int switch_indexing_global = 2131692101;
        public static final int switch_match_case = 2131692102;
        public static final int switch_regular_expression = 2131692103;
        public static final int switch_whole_word = 2131692104;
        public static final int tab_layout_item_device_folder = 2131692105;
        public static final int tab_layout_item_images = 2131692106;
        public static final int title_activity_settings = 2131692107;
        public static final int upgrades_empty_text = 2131692108;
        public static final int upgrades_error_text = 2131692109;
        /**
         * v7_preference_off sorts before v7_preference_on, so it holds the lower of the two ids.
         */
        public static final int v7_preference_off = 2131692110;
        public static final int v7_preference_on = 2131692111;
        public static final int version = 2131692112;
        public static final int yes = 2131692113;
    }
}
