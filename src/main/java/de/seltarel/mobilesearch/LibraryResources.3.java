package de.seltarel.mobilesearch;

// Resource identifier constants for the bundled library metadata strings.
public final class LibraryResources {


    /**
     * Each constant follows the pattern library_<key>_<field>. The values run from 0x7f0f02ad to
     * 0x7f0f03ed in steps of exactly one. That gives 0x3ed - 0x2ad = 0x140, so 320 gaps and 321
     * identifiers. These are static final ints with constant initializers, so Java copies the
     * literal into every class that reads them when that class is compiled. Changing a value here
     * without recompiling those callers leaves them holding the old number.
     */
    public static final class LibraryStrings {
        /**
         * Entries are sorted by name and numbered in that order, so inserting a name in the middle
         * would move every later identifier up by one. Every value must stay distinct, because two
         * fields sharing a number would resolve to the same entry. MaterialishProgress starts at
         * authorWebsite and has no author constant.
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
        public static final int library_NanoTasks_author = 0x7f0f02b6;
        public static final int library_NanoTasks_authorWebsite = 0x7f0f02b7;
        public static final int library_NanoTasks_classPath = 0x7f0f02b8;
        /**
         * isOpenSource is an int identifier like every other entry here, not a boolean. Any yes/no
         * answer has to come from the value this number refers to.
         */
        public static final int library_NanoTasks_isOpenSource = 0x7f0f02b9;
        public static final int library_NanoTasks_libraryDescription = 0x7f0f02ba;
        public static final int library_NanoTasks_libraryName = 0x7f0f02bb;
        public static final int library_NanoTasks_libraryVersion = 0x7f0f02bc;
        public static final int library_NanoTasks_libraryWebsite = 0x7f0f02bd;
        public static final int library_NanoTasks_licenseId = 0x7f0f02be;
        public static final int library_NanoTasks_repositoryLink = 0x7f0f02bf;
        public static final int library_NineOldAndroids_author = 0x7f0f02c0;
        public static final int library_NineOldAndroids_authorWebsite = 0x7f0f02c1;
        public static final int library_NineOldAndroids_classPath = 0x7f0f02c2;
        public static final int library_NineOldAndroids_isOpenSource = 0x7f0f02c3;
        public static final int library_NineOldAndroids_libraryDescription = 0x7f0f02c4;
        public static final int library_NineOldAndroids_libraryName = 0x7f0f02c5;
        public static final int library_NineOldAndroids_libraryVersion = 0x7f0f02c6;
        public static final int library_NineOldAndroids_libraryWebsite = 0x7f0f02c7;
        public static final int library_NineOldAndroids_licenseId = 0x7f0f02c8;
        /**
         * owner and year exist only for some keys, such as NineOldAndroids, OkHttp and Otto, but
         * not NanoTasks or MaterialishProgress. NineOldAndroids is one of the few that carries all
         * twelve field names. Code that builds a field name from a key must handle a missing field
         * rather than assume the full set.
         */
        public static final int library_NineOldAndroids_owner = 0x7f0f02c9;
        public static final int library_NineOldAndroids_repositoryLink = 0x7f0f02ca;
        public static final int library_NineOldAndroids_year = 0x7f0f02cb;
        /**
         * OkHttp has an author but no authorWebsite constant.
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
         * Paper has no classPath constant and goes straight from authorWebsite to isOpenSource.
         * QuickReturn and WilliamChart skip classPath the same way.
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
         * ProcessPhoenix has authorWebsite and classPath but neither owner nor year. Its ten
         * identifiers run from 0x7f0f030d to 0x7f0f0316.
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
        public static final int library_QuickReturn_author = 0x7f0f0317;
        public static final int library_QuickReturn_authorWebsite = 0x7f0f0318;
        public static final int library_QuickReturn_isOpenSource = 0x7f0f0319;
        public static final int library_QuickReturn_libraryDescription = 0x7f0f031a;
        public static final int library_QuickReturn_libraryName = 0x7f0f031b;
        public static final int library_QuickReturn_libraryVersion = 0x7f0f031c;
        public static final int library_QuickReturn_libraryWebsite = 0x7f0f031d;
        public static final int library_QuickReturn_licenseId = 0x7f0f031e;
        public static final int library_QuickReturn_repositoryLink = 0x7f0f031f;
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
         * Realm_ comes after RealmRecyclerView and RealmSearchView, not before them. '_' (0x5F) is
         * above every uppercase letter, for example 'S' (0x53), so the shorter key sorts last.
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
        public static final int library_SupportLibrary_author = 0x7f0f0374;
        public static final int library_SupportLibrary_authorWebsite = 0x7f0f0375;
        public static final int library_SupportLibrary_isOpenSource = 0x7f0f0376;
        public static final int library_SupportLibrary_libraryDescription = 0x7f0f0377;
        public static final int library_SupportLibrary_libraryName = 0x7f0f0378;
        /**
         * SupportLibrary has no libraryVersion, so libraryWebsite follows libraryName directly.
         * Any lookup that expects a version for every key gets nothing for this one.
         */
        public static final int library_SupportLibrary_libraryWebsite = 0x7f0f0379;
        public static final int library_SupportLibrary_licenseId = 0x7f0f037a;
        public static final int library_SupportLibrary_owner = 0x7f0f037b;
        public static final int library_SupportLibrary_repositoryLink = 0x7f0f037c;
        public static final int library_SupportLibrary_year = 0x7f0f037d;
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
         * Lowercase keys begin here, after all the capitalised ones, because 'a' (0x61) is above
         * 'Z' (0x5A). The sort is by character code and is case-sensitive, not alphabetical across
         * cases.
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
         * android_advancedrecyclerview follows androidStyledDialogs for the same reason. '_'
         * (0x5F) sorts above 'S' (0x53), 'B' and 'I', so the underscore key lands after all of
         * them.
         */
        public static final int library_android_advancedrecyclerview_author = 0x7f0f03e9;
        public static final int library_android_advancedrecyclerview_authorWebsite = 0x7f0f03ea;
        public static final int library_android_advancedrecyclerview_classPath = 0x7f0f03eb;
        public static final int library_android_advancedrecyclerview_isOpenSource = 0x7f0f03ec;
        public static final int library_android_advancedrecyclerview_libraryDescription = 0x7f0f03ed;
    }

    
}
