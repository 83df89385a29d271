package de.seltarel.mobilesearch;

/**
 * Resource ID constants. The nested class holds string resource IDs for third-party library
 * metadata.
 */
public final class LibraryResources {
  /**
   * Every field is a compile-time constant, so javac copies its value into each class that reads
   * it. A class compiled against one value keeps that value until it is itself recompiled. The 309
   * fields take every integer from 2131690478 to 2131690786 exactly once, in the same order as
   * their names sort character by character. So no two share a value, any of them can serve as a
   * case label in one switch, and a new entry cannot take a number inside that range without
   * clashing with an existing one.
   */
  public static final class LibraryStrings {
    /**
     * This library has only five keys, with no author, authorWebsite, classPath, isOpenSource or
     * libraryDescription field. A reference such as library_android_advancedrecyclerview_author
     * does not compile, and the block is just five values long, 2131690478 to 2131690482.
     */
    public static final int library_android_advancedrecyclerview_libraryName = 2131690478;
    public static final int library_android_advancedrecyclerview_libraryVersion = 2131690479;
    public static final int library_android_advancedrecyclerview_libraryWebsite = 2131690480;
    public static final int library_android_advancedrecyclerview_licenseId = 2131690481;
    public static final int library_android_advancedrecyclerview_repositoryLink = 2131690482;
    /**
     * From here most libraries carry the same ten keys in the same order, so a block spans ten
     * consecutive values. This one runs from 2131690483 (author) to 2131690492 (repositoryLink),
     * with licenseId at offset 8 (2131690491 - 2131690483). Blocks with extra keys or swapped
     * license keys change those offsets, so an ID cannot be found from a library's first ID plus
     * one fixed offset across the whole class.
     */
    public static final int library_android_floating_action_button_author = 2131690483;
    public static final int library_android_floating_action_button_authorWebsite = 2131690484;
    public static final int library_android_floating_action_button_classPath = 2131690485;
    /**
     * Like every field here, this is the ID of a string resource, not the flag itself. The true or
     * false value has to be read as text from the resource it names.
     */
    public static final int library_android_floating_action_button_isOpenSource = 2131690486;
    public static final int library_android_floating_action_button_libraryDescription = 2131690487;
    public static final int library_android_floating_action_button_libraryName = 2131690488;
    /**
     * The int is a resource ID and the version lives in the string it points to. Comparing this
     * field between libraries therefore says nothing about which version is newer.
     */
    public static final int library_android_floating_action_button_libraryVersion = 2131690489;
    public static final int library_android_floating_action_button_libraryWebsite = 2131690490;
    public static final int library_android_floating_action_button_licenseId = 2131690491;
    public static final int library_android_floating_action_button_repositoryLink = 2131690492;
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
    public static final int library_android_upload_service_author = 2131690563;
    public static final int library_android_upload_service_authorWebsite = 2131690564;
    public static final int library_android_upload_service_classPath = 2131690565;
    public static final int library_android_upload_service_isOpenSource = 2131690566;
    public static final int library_android_upload_service_libraryDescription = 2131690567;
    public static final int library_android_upload_service_libraryName = 2131690568;
    public static final int library_android_upload_service_libraryVersion = 2131690569;
    public static final int library_android_upload_service_libraryWebsite = 2131690570;
    public static final int library_android_upload_service_licenseId = 2131690571;
    /**
     * Only this library and appcompat_v7 have owner and year keys. Because owner sorts between
     * licenseId and repositoryLink, repositoryLink lands at 2131690573, offset 10 from this
     * block's start at 2131690563 rather than the offset 9 seen in ten-key blocks.
     */
    public static final int library_android_upload_service_owner = 2131690572;
    public static final int library_android_upload_service_repositoryLink = 2131690573;
    /**
     * year sorts last among this library's keys, so the block ends here and the next library
     * starts one higher. The value is a resource ID, not a calendar year.
     */
    public static final int library_android_upload_service_year = 2131690574;
    /**
     * Names with android_ and an underscore sort before androidannotations because '_' comes
     * before lowercase letters. That is why the android_upload_service block ends at 2131690574,
     * just below this block's first value of 2131690575.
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
    public static final int library_appcompat_v7_author = 2131690735;
    public static final int library_appcompat_v7_authorWebsite = 2131690736;
    public static final int library_appcompat_v7_classPath = 2131690737;
    public static final int library_appcompat_v7_isOpenSource = 2131690738;
    public static final int library_appcompat_v7_libraryDescription = 2131690739;
    public static final int library_appcompat_v7_libraryName = 2131690740;
    public static final int library_appcompat_v7_libraryVersion = 2131690741;
    public static final int library_appcompat_v7_libraryWebsite = 2131690742;
    public static final int library_appcompat_v7_licenseId = 2131690743;
    /**
     * This block has the same extra owner and year keys as android_upload_service, so it runs from
     * 2131690735 to 2131690746, twelve values instead of ten.
     */
    public static final int library_appcompat_v7_owner = 2131690744;
    public static final int library_appcompat_v7_repositoryLink = 2131690745;
    public static final int library_appcompat_v7_year = 2131690746;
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
    public static final int library_bottomsheet_author = 2131690777;
    public static final int library_bottomsheet_authorWebsite = 2131690778;
    public static final int library_bottomsheet_classPath = 2131690779;
    public static final int library_bottomsheet_isOpenSource = 2131690780;
    public static final int library_bottomsheet_libraryDescription = 2131690781;
    public static final int library_bottomsheet_libraryName = 2131690782;
    public static final int library_bottomsheet_libraryVersion = 2131690783;
    public static final int library_bottomsheet_libraryWebsite = 2131690784;
    /**
     * bottomsheet has no licenseId or repositoryLink field; licenseContent and licenseLink sit in
     * those places instead. Code that reads licenseId for every library has no constant to use for
     * this one.
     */
    public static final int library_bottomsheet_licenseContent = 2131690785;
    /**
     * This is the highest value in the class, and every value from 2131690478 up to it is already
     * taken.
     */
    public static final int library_bottomsheet_licenseLink = 2131690786;
  }
}
