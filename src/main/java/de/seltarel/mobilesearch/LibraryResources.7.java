package de.seltarel.mobilesearch;

/**
 * Holder for int keys, one per library and field, named library_<library>_<field>. It is final and
 * has only static members, so it is never subclassed and needs no instance.
 */
public final class LibraryResources {


    /**
     * Each field is a static final int with a literal value, so it is a compile-time constant. The
     * compiler copies the number into every class that reads it. Changing a value here does not
     * reach callers compiled earlier until they are rebuilt. Because the values are constants,
     * callers may use them as switch case labels. Two fields sharing a value would make such a
     * switch fail to compile.
     */
    public static final class LibraryStrings {

        /**
         * The first field in this class is moshi's licenseId. Only licenseId and repositoryLink
         * exist for moshi in this class.
         */
        public static final int library_moshi_licenseId = 2131691446;

        public static final int library_moshi_repositoryLink = 2131691447;

        public static final int library_mpandroidchart_author = 2131691448;

        public static final int library_mpandroidchart_authorWebsite = 2131691449;

        public static final int library_mpandroidchart_classPath = 2131691450;

        /**
         * isOpenSource holds an int key like every other field, not a boolean. The flag itself is
         * whatever this key refers to.
         */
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
         * multidex has all twelve fields, with owner and year after licenseId, as in
         * mpandroidchart.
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
         * observablescrollview has ten fields, with no owner or year. After licenseId it goes
         * straight to repositoryLink, so repositoryLink is 2131691481, right after licenseId at
         * 2131691480.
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

        /**
         * paymill has nine fields. It has no licenseId, owner or year, so a lookup of its license
         * key finds no field here.
         */
        public static final int library_paymill_author = 2131691514;

        public static final int library_paymill_authorWebsite = 2131691515;

        public static final int library_paymill_classPath = 2131691516;

        public static final int library_paymill_isOpenSource = 2131691517;

        public static final int library_paymill_libraryDescription = 2131691518;

        public static final int library_paymill_libraryName = 2131691519;

        public static final int library_paymill_libraryVersion = 2131691520;

        public static final int library_paymill_libraryWebsite = 2131691521;

        public static final int library_paymill_repositoryLink = 2131691522;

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

        public static final int library_photoview_author = 2131691533;

        public static final int library_photoview_authorWebsite = 2131691534;

        public static final int library_photoview_classPath = 2131691535;

        public static final int library_photoview_isOpenSource = 2131691536;

        public static final int library_photoview_libraryDescription = 2131691537;

        public static final int library_photoview_libraryName = 2131691538;

        public static final int library_photoview_libraryVersion = 2131691539;

        public static final int library_photoview_libraryWebsite = 2131691540;

        public static final int library_photoview_licenseId = 2131691541;

        /**
         * photoview is one of the groups with owner and year. owner sorts between licenseId and
         * repositoryLink, and year comes last.
         */
        public static final int library_photoview_owner = 2131691542;

        public static final int library_photoview_repositoryLink = 2131691543;

        public static final int library_photoview_year = 2131691544;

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
         * qslide has eight fields. It has no classPath, repositoryLink, owner or year. Its last
         * field is licenseId, at 2131691572, directly followed by reactivenetwork's author at
         * 2131691573.
         */
        public static final int library_qslide_author = 2131691565;

        public static final int library_qslide_authorWebsite = 2131691566;

        public static final int library_qslide_isOpenSource = 2131691567;

        public static final int library_qslide_libraryDescription = 2131691568;

        public static final int library_qslide_libraryName = 2131691569;

        public static final int library_qslide_libraryVersion = 2131691570;

        public static final int library_qslide_libraryWebsite = 2131691571;

        public static final int library_qslide_licenseId = 2131691572;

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
         * recyclerview_v7 sorts before recyclerviewanimators because '_' has a lower character
         * code than 'a'.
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
         * rxJavaAndroid sorts before rxandroid and rxjava because the uppercase 'J' has a lower
         * character code than any lowercase letter. It has nine fields, with no classPath, owner
         * or year.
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
         * rxandroid, rxjava, rxkotlin, rxlifecycle and seismic each have all twelve fields. Each
         * group therefore spans twelve consecutive values; for rxandroid that is 2131691646
         * through 2131691657.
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
         * side_menu_android and the groups after it up to stickylistheaders have ten fields each,
         * with no owner or year.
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
         * sticky_headers_recyclerview sorts before stickylistheaders because '_' has a lower
         * character code than 'l'.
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
         * stream has eight fields here, ending with libraryWebsite. It has no licenseId,
         * repositoryLink, owner or year.
         */
        public static final int library_stream_author = 2131691766;

        public static final int library_stream_authorWebsite = 2131691767;

        public static final int library_stream_classPath = 2131691768;

        public static final int library_stream_isOpenSource = 2131691769;

        public static final int library_stream_libraryDescription = 2131691770;

        public static final int library_stream_libraryName = 2131691771;

        public static final int library_stream_libraryVersion = 2131691772;

        /**
         * This is the highest value in the class, 2131691773. The sequence ends here.
         */
        public static final int library_stream_libraryWebsite = 2131691773;

    }


}
