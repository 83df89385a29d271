package de.seltarel.mobilesearch;

/**
 * Resource identifiers for the third-party library entries.
 */
public final class LibraryResources {

    /**
     * Each constant is one more than the one before it, from 2131690787 up to 2131691117, so the
     * 331 names here use 331 distinct values with no gaps and no duplicates. Two names sharing a
     * value would be indistinguishable to any code that looks them up by number, so a new entry
     * needs a value not used anywhere in this list. The constants are static final ints set from
     * literals, so Java copies the numbers into every class that reads them at compile time.
     * Changing a value therefore has no effect on callers until they are recompiled.
     */
    public static final class LibraryStrings {
        /**
         * The bottomsheet entry has only a licenseVersion and a repositoryLink identifier. Code
         * that reads the usual author, name or licenseId keys finds no constant for it.
         */
        public static final int library_bottomsheet_licenseVersion = 2131690787;
        public static final int library_bottomsheet_repositoryLink = 2131690788;
        /**
         * Every field is named library_<entry>_<key>, and the key is the part after the last
         * underscore. Entry names can contain underscores themselves, as constraint_layout,
         * context_menu_android, easy_pref and gradle_retrolambda do. Splitting a name at the first
         * underscore after the prefix would therefore give the wrong entry and key. The ten bridge
         * keys take 2131690789 through 2131690798.
         */
        public static final int library_bridge_author = 2131690789;
        public static final int library_bridge_authorWebsite = 2131690790;
        public static final int library_bridge_classPath = 2131690791;
        /**
         * isOpenSource is declared here as a string identifier like every other key, not as a
         * boolean field. Whatever reads it gets back the text behind this identifier.
         */
        public static final int library_bridge_isOpenSource = 2131690792;
        public static final int library_bridge_libraryDescription = 2131690793;
        public static final int library_bridge_libraryName = 2131690794;
        public static final int library_bridge_libraryVersion = 2131690795;
        public static final int library_bridge_libraryWebsite = 2131690796;
        public static final int library_bridge_licenseId = 2131690797;
        public static final int library_bridge_repositoryLink = 2131690798;
        /**
         * Entries do not all carry the same keys. Caldroid has owner and year on top of the ten
         * common ones, so it spans twelve values, 2131690799 through 2131690810, where bridge
         * spans ten. Code that walks the keys of an entry has to allow for some keys being absent.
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
         * Names run in plain character order, which is case sensitive. For example, cardlibrary
         * comes before cardsuiForAndroid because 'l' sorts before 's'. The values rise in the same
         * order. Keeping both orders in step when inserting by hand keeps the run of values
         * consecutive.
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
         * cardsuiForAndroid and foursquareAndroidOauth keep upper-case letters inside the entry
         * name. A lookup that lower-cases names before matching them would miss these two.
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
         * constraint_layout is one entry name, and its keys are author, owner, year and so on
         * after it. Reading "layout" as a key is exactly the first-underscore mistake.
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
         * ddplist has no authorWebsite identifier, so its values go directly from author
         * (2131690939) to classPath (2131690940). Encryption and foursquareAndroidOauth share this
         * gap.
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
         * easy_pref sorts before easyandroidanimations because '_' comes before 'a' in character
         * order. Its values, 2131690992 through 2131691001, therefore come first as well.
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
         * Encryption has owner and year but no authorWebsite. Its eleven identifiers run from
         * 2131691012 to 2131691022.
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
         * fastadapter has no classPath identifier but does have owner and year. Code that expects
         * every entry to name a class path has to handle this one without it.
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
        /**
         * foursquareAndroidOauth has no authorWebsite identifier, but it does have owner and year,
         * for eleven values from 2131691074 to 2131691084.
         */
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
        public static final int library_glide_author = 2131691085;
        public static final int library_glide_authorWebsite = 2131691086;
        public static final int library_glide_classPath = 2131691087;
        public static final int library_glide_isOpenSource = 2131691088;
        public static final int library_glide_libraryDescription = 2131691089;
        public static final int library_glide_libraryName = 2131691090;
        public static final int library_glide_libraryVersion = 2131691091;
        public static final int library_glide_libraryWebsite = 2131691092;
        /**
         * Glide is the only entry here with licenseContent, licenseLink and licenseVersion
         * identifiers, and it has no licenseId. Code that resolves a license through licenseId
         * gets nothing for glide and must use these three keys instead.
         */
        public static final int library_glide_licenseContent = 2131691093;
        public static final int library_glide_licenseLink = 2131691094;
        public static final int library_glide_licenseVersion = 2131691095;
        public static final int library_glide_repositoryLink = 2131691096;
        /**
         * gradle_retrolambda is one entry name containing an underscore, with the usual ten keys
         * after it, 2131691097 through 2131691106.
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
         * gson has only an author identifier in this class. At 2131691117 it holds the highest
         * value here, which still leaves 15792530 below the int maximum of 2147483647.
         */
        public static final int library_gson_author = 2131691117;
    }
}
