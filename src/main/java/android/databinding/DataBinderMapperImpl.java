/*
 * Resolves a layout to its binding class in two steps. getLayoutId turns the tag on a layout's
 * root view into a layout resource id through the static LAYOUT_IDS map, which is filled once when
 * the class loads, and gives 0 for a tag it doesn't know. getDataBinder then switches on that id
 * and passes the view and the DataBindingComponent to the static bind method of the matching
 * binding class, or returns null for an id it has no case for. The map and the switch must list
 * the same layouts. Multi-view binding and BR id names always answer null.
 */
package android.databinding;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.mobilesearch.databinding.*;

/**
 * The app's data-binding mapper: from a layout id (or the root tag "layout/<name>_0" the layout
 * carries) to the binding class of that layout. DataBindingUtil inflates and binds through it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Tag-to-layout-id table read by getLayoutId. It is written only in the static initializer
     * below and only read afterwards, so lookups from any thread see the complete map once the
     * class is initialized. Keys follow the pattern "layout/<layout name>_0", and the lookup is an
     * exact, case-sensitive string match: "layout/Activity_Argus_0" or "layout/activity_argus"
     * miss and yield 0.
     */
    private static final Map<String, Integer> LAYOUT_IDS = new HashMap<>();
    static {
        // Each key must be unique, because a second put with the same key would replace the first
        // id. Order doesn't matter in a HashMap, so the "activity_argus2" key coming before
        // "activity_argus" changes nothing.
        LAYOUT_IDS.put("layout/activity_argus2_0", R.layout.activity_argus2);
        LAYOUT_IDS.put("layout/activity_argus_0", R.layout.activity_argus);
        LAYOUT_IDS.put("layout/activity_device_folder_0", R.layout.activity_device_folder);
        LAYOUT_IDS.put("layout/activity_help_0", R.layout.activity_help);
        LAYOUT_IDS.put("layout/activity_image_info_0", R.layout.activity_image_info);
        LAYOUT_IDS.put("layout/activity_images_0", R.layout.activity_images);
        LAYOUT_IDS.put("layout/activity_license_0", R.layout.activity_license);
        LAYOUT_IDS.put("layout/activity_licenses_0", R.layout.activity_licenses);
        LAYOUT_IDS.put("layout/activity_plan_0", R.layout.activity_plan);
        LAYOUT_IDS.put("layout/activity_settings_0", R.layout.activity_settings);
        LAYOUT_IDS.put("layout/activity_setup_0", R.layout.activity_setup);
        LAYOUT_IDS.put("layout/app_bar_argus_0", R.layout.app_bar_argus);
        LAYOUT_IDS.put("layout/dev_options_activity_0", R.layout.dev_options_activity);
        LAYOUT_IDS.put("layout/faq_detail_fragment_0", R.layout.faq_detail_fragment);
        LAYOUT_IDS.put("layout/feedback_button_0", R.layout.feedback_button);
        LAYOUT_IDS.put("layout/fragment_custom_slide_0", R.layout.fragment_custom_slide);
        LAYOUT_IDS.put("layout/fragment_device_folder_0", R.layout.fragment_device_folder);
        LAYOUT_IDS.put("layout/fragment_device_folders_0", R.layout.fragment_device_folders);
        LAYOUT_IDS.put("layout/fragment_help_0", R.layout.fragment_help);
        LAYOUT_IDS.put("layout/fragment_help_container_0", R.layout.fragment_help_container);
        LAYOUT_IDS.put("layout/fragment_image_info_0", R.layout.fragment_image_info);
        LAYOUT_IDS.put("layout/fragment_images_0", R.layout.fragment_images);
        LAYOUT_IDS.put("layout/fragment_index_0", R.layout.fragment_index);
        LAYOUT_IDS.put("layout/fragment_index_selection_0", R.layout.fragment_index_selection);
        LAYOUT_IDS.put("layout/fragment_licenses_0", R.layout.fragment_licenses);
        LAYOUT_IDS.put("layout/fragment_modal_bottomsheet_0", R.layout.fragment_modal_bottomsheet);
        LAYOUT_IDS.put("layout/fragment_plan_0", R.layout.fragment_plan);
        LAYOUT_IDS.put("layout/fragment_result_detail_0", R.layout.fragment_result_detail);
        LAYOUT_IDS.put("layout/fragment_search_container_0", R.layout.fragment_search_container);
        LAYOUT_IDS.put("layout/fragment_settings_0", R.layout.fragment_settings);
        LAYOUT_IDS.put("layout/fragment_start_0", R.layout.fragment_start);
        LAYOUT_IDS.put("layout/img_detail_activity_0", R.layout.img_detail_activity);
        // The "2" is part of the layout name, so this key and the one on the next line are
        // distinct strings: "layout/img_detail_fragment_0" maps to R.layout.img_detail_fragment,
        // never to the fragment2 layout.
        LAYOUT_IDS.put("layout/img_detail_fragment2_0", R.layout.img_detail_fragment2);
        LAYOUT_IDS.put("layout/img_detail_fragment_0", R.layout.img_detail_fragment);
        LAYOUT_IDS.put("layout/item_analysable_0", R.layout.item_analysable);
        LAYOUT_IDS.put("layout/item_devicefolder_0", R.layout.item_devicefolder);
        LAYOUT_IDS.put("layout/item_devicefolder_list_row_0", R.layout.item_devicefolder_list_row);
        LAYOUT_IDS.put("layout/item_faq_question_0", R.layout.item_faq_question);
        LAYOUT_IDS.put("layout/item_grouped_search_result_0", R.layout.item_grouped_search_result);
        LAYOUT_IDS.put("layout/item_grouped_search_result_quad_0", R.layout.item_grouped_search_result_quad);
        LAYOUT_IDS.put("layout/item_help_detail_0", R.layout.item_help_detail);
        LAYOUT_IDS.put("layout/item_icon_title_0", R.layout.item_icon_title);
        LAYOUT_IDS.put("layout/item_icon_title_subtitle_0", R.layout.item_icon_title_subtitle);
        LAYOUT_IDS.put("layout/item_image_0", R.layout.item_image);
        LAYOUT_IDS.put("layout/item_index_error_0", R.layout.item_index_error);
        LAYOUT_IDS.put("layout/item_indexable_0", R.layout.item_indexable);
        LAYOUT_IDS.put("layout/item_indexable_header_0", R.layout.item_indexable_header);
        LAYOUT_IDS.put("layout/item_limit_reached_0", R.layout.item_limit_reached);
        LAYOUT_IDS.put("layout/item_placeholder_0", R.layout.item_placeholder);
        LAYOUT_IDS.put("layout/item_plan_0", R.layout.item_plan);
        LAYOUT_IDS.put("layout/item_searchable_0", R.layout.item_searchable);
        LAYOUT_IDS.put("layout/item_searchables_0", R.layout.item_searchables);
        LAYOUT_IDS.put("layout/item_status_0", R.layout.item_status);
        LAYOUT_IDS.put("layout/item_title_0", R.layout.item_title);
        LAYOUT_IDS.put("layout/item_welcome_0", R.layout.item_welcome);
        LAYOUT_IDS.put("layout/nav_header_argus_0", R.layout.nav_header_argus);
        // A new layout needs an entry here and a matching case in getDataBinder. With only the
        // entry, getLayoutId finds its id but getDataBinder returns null for it.
        LAYOUT_IDS.put("layout/search_results_fragment_0", R.layout.search_results_fragment);
    }

    /**
     * Binds an already inflated view with a single root for a known layout id. The result comes
     * from the generated binding's bind(view, component), and the component is passed through
     * unchanged.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Case labels must be compile-time constants, so this switch relies on the R.layout ids
        // being constants in this module. Dispatch is by value, so the order of the cases doesn't
        // matter: activity_setup sitting among the fragment cases has no effect. Two cases with
        // the same id would not compile.
        switch (layoutId) {
            // Example: a view inflated from R.layout.activity_argus2 gets an ActivityArgus2Binding
            // here, while the similarly named activity_argus has its own case just below.
            case R.layout.activity_argus2:
                return ActivityArgus2Binding.bind(view, component);
            case R.layout.activity_argus:
                return ActivityArgusBinding.bind(view, component);
            case R.layout.activity_device_folder:
                return ActivityDeviceFolderBinding.bind(view, component);
            case R.layout.activity_help:
                return ActivityHelpBinding.bind(view, component);
            case R.layout.activity_image_info:
                return ActivityImageInfoBinding.bind(view, component);
            case R.layout.activity_images:
                return ActivityImagesBinding.bind(view, component);
            case R.layout.activity_license:
                return ActivityLicenseBinding.bind(view, component);
            case R.layout.activity_licenses:
                return ActivityLicensesBinding.bind(view, component);
            case R.layout.activity_plan:
                return ActivityPlanBinding.bind(view, component);
            case R.layout.activity_settings:
                return ActivitySettingsBinding.bind(view, component);
            case R.layout.app_bar_argus:
                return AppBarArgusBinding.bind(view, component);
            case R.layout.dev_options_activity:
                return DevOptionsActivityBinding.bind(view, component);
            case R.layout.faq_detail_fragment:
                return FaqDetailFragmentBinding.bind(view, component);
            case R.layout.feedback_button:
                return FeedbackButtonBinding.bind(view, component);
            case R.layout.fragment_custom_slide:
                return FragmentCustomSlideBinding.bind(view, component);
            case R.layout.fragment_device_folder:
                return FragmentDeviceFolderBinding.bind(view, component);
            case R.layout.fragment_device_folders:
                return FragmentDeviceFoldersBinding.bind(view, component);
            case R.layout.fragment_help:
                return FragmentHelpBinding.bind(view, component);
            case R.layout.fragment_help_container:
                return FragmentHelpContainerBinding.bind(view, component);
            case R.layout.fragment_image_info:
                return FragmentImageInfoBinding.bind(view, component);
            case R.layout.fragment_index_selection:
                return FragmentIndexSelectionBinding.bind(view, component);
            case R.layout.fragment_licenses:
                return FragmentLicensesBinding.bind(view, component);
            case R.layout.fragment_modal_bottomsheet:
                return FragmentModalBottomsheetBinding.bind(view, component);
            case R.layout.fragment_plan:
                return FragmentPlanBinding.bind(view, component);
            case R.layout.fragment_result_detail:
                return FragmentResultDetailBinding.bind(view, component);
            case R.layout.fragment_search_container:
                return FragmentSearchContainerBinding.bind(view, component);
            case R.layout.fragment_settings:
                return FragmentSettingsBinding.bind(view, component);
            case R.layout.fragment_start:
                return FragmentStartBinding.bind(view, component);
            case R.layout.img_detail_activity:
                return ImgDetailActivityBinding.bind(view, component);
            case R.layout.img_detail_fragment:
                return ImgDetailFragmentBinding.bind(view, component);
            case R.layout.activity_setup:
                return ActivitySetupBinding.bind(view, component);
            case R.layout.fragment_images:
                return FragmentImagesBinding.bind(view, component);
            case R.layout.fragment_index:
                return FragmentIndexBinding.bind(view, component);
            case R.layout.search_results_fragment:
                return SearchResultsFragmentBinding.bind(view, component);
            case R.layout.img_detail_fragment2:
                return ImgDetailFragment2Binding.bind(view, component);
            // The item_* row layouts bind the same way as the screen layouts above. Each case
            // returns at once, so none falls through into the next.
            case R.layout.item_analysable:
                return ItemAnalysableBinding.bind(view, component);
            case R.layout.item_devicefolder:
                return ItemDevicefolderBinding.bind(view, component);
            case R.layout.item_devicefolder_list_row:
                return ItemDevicefolderListRowBinding.bind(view, component);
            case R.layout.item_faq_question:
                return ItemFaqQuestionBinding.bind(view, component);
            case R.layout.item_grouped_search_result:
                return ItemGroupedSearchResultBinding.bind(view, component);
            case R.layout.item_grouped_search_result_quad:
                return ItemGroupedSearchResultQuadBinding.bind(view, component);
            case R.layout.item_help_detail:
                return ItemHelpDetailBinding.bind(view, component);
            case R.layout.item_icon_title:
                return ItemIconTitleBinding.bind(view, component);
            case R.layout.item_icon_title_subtitle:
                return ItemIconTitleSubtitleBinding.bind(view, component);
            case R.layout.item_image:
                return ItemImageBinding.bind(view, component);
            case R.layout.item_index_error:
                return ItemIndexErrorBinding.bind(view, component);
            case R.layout.item_indexable:
                return ItemIndexableBinding.bind(view, component);
            case R.layout.item_indexable_header:
                return ItemIndexableHeaderBinding.bind(view, component);
            case R.layout.item_limit_reached:
                return ItemLimitReachedBinding.bind(view, component);
            case R.layout.item_placeholder:
                return ItemPlaceholderBinding.bind(view, component);
            case R.layout.item_plan:
                return ItemPlanBinding.bind(view, component);
            case R.layout.item_searchable:
                return ItemSearchableBinding.bind(view, component);
            case R.layout.item_searchables:
                return ItemSearchablesBinding.bind(view, component);
            case R.layout.item_status:
                return ItemStatusBinding.bind(view, component);
            case R.layout.item_title:
                return ItemTitleBinding.bind(view, component);
            case R.layout.item_welcome:
                return ItemWelcomeBinding.bind(view, component);
            case R.layout.nav_header_argus:
                return NavHeaderArgusBinding.bind(view, component);
        }
        // Reached for 0, which is what getLayoutId gives for an unknown tag, and for any id not
        // listed above. Callers get null rather than an exception.
        return null;
    }

    /** No layout of the app has a merge root, so no binding spans several views. */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Returns null for any views and any id, even for a layout that has a case in the
        // single-view method.
        return null;
    }

    /**
     * Maps a root-view tag to the layout id that getDataBinder switches on.
     */
    @Override
    public int getLayoutId(String tag) {
        // The null check sends a missing tag down the same path as an unknown one: both end with
        // id == null.
        Integer id = tag == null ? null : LAYOUT_IDS.get(tag);
        // Unboxing a null Integer would throw NullPointerException, so a miss is turned into 0
        // first. Example: "layout/item_title_0" gives R.layout.item_title, and
        // "layout/item_title_1" gives 0.
        return id == null ? 0 : id;
    }

    /** The layouts declare no binding variables. */
    @Override
    public String convertBrIdToString(int id) {
        // Returns null for every id, so no BR id has a name.
        return null;
    }
}
