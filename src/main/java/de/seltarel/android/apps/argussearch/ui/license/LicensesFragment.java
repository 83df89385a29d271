package de.seltarel.android.apps.argussearch.ui.license;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.databinding.DataBindingUtil;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.entity.Library;
import com.mikepenz.aboutlibraries.entity.License;

import de.seltarel.android.logging.Logger2;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.utils.Disposables;
import de.seltarel.android.apps.argussearch.utils.toUtils.SpacingDecoration;
import de.seltarel.mobilesearch.LibraryResources.LibraryStrings;
import de.seltarel.mobilesearch.databinding.FragmentLicensesBinding;
import de.seltarel.mobilesearch.databinding.ItemTitleBinding;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class LicensesFragment extends Fragment {

    /**
     * The arguments bundle is empty; the fragment needs no input to build its list.
     */
    public static LicensesFragment newInstance() {
        Bundle args = new Bundle();

        LicensesFragment result = new LicensesFragment();
        result.setArguments(args);
        return result;
    }

    /**
     * The loading view, visible from onCreateView until onNext swaps it for the list.
     */
    private TextView emptyView;
    private RecyclerView recyclerView;
    private DisposableObserver<List<LicenseEntry>> subscription;
    private LicenseAdapter adapter;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        FragmentLicensesBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_licenses, container, false);

        emptyView = binding.loadingView;

        // One listener is shared by every row holder and turns a tapped entry into the text passed
        // to LicenseActivity.
        adapter = new LicenseAdapter(new LicenseAdapter.LicenseClickListener() {
            @Override
            public void onLicenseClick(final LicenseEntry licenseEntry) {
                // The fallback text wins when present; getText is used only when the fallback is
                // null.
                String text = licenseEntry.license.getFallbackText();
                if (text == null) {
                    text = licenseEntry.license.getText();
                }

                // Puts the copyright line in place of the OWNER placeholder of the license template
                final String text2 = licenseEntry.text;
                if ((text2 != null) && (text != null) && (text.contains("OWNER"))) {
                    text = text.replaceFirst(".*OWNER", text2.replaceFirst("All rights reserved.", ""))
                               .replaceFirst(">>>", "");
                }

                LicensesFragment.this.startActivityForResult(LicenseActivity.createIntent(getContext(), licenseEntry.name, text), 1);
            }
        });

        recyclerView = binding.recyclerView;
        // The list view's size does not depend on the adapter's contents, so content changes need
        // no new layout pass for the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.addItemDecoration(new SpacingDecoration(getContext(), new SpacingDecoration.RectProvider() {
            @Override
            public Rect getRect(final int position) {
                // Only position 0 gets a top value of 8 and every other row gets an all-zero rect,
                // so the offset appears above the first row alone.
                return new Rect(0, position == 0 ? 8 : 0, 0, 0);
            }
        }));

        recyclerView.setAdapter(adapter);

        // The list stays hidden until onNext delivers the entries, so an empty list is never shown
        // while loading.
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        Callable<List<LicenseEntry>> callable = new Callable<List<LicenseEntry>>() {
            @Override
            public List<LicenseEntry> call() {
                // This body runs on an io thread, off the main thread, because detecting libraries
                // and reading resources can take time.
                Context context = getContext();
                // The public fields of LibraryStrings are handed to Libs as a string array
                // alongside the context.
                Libs libs = new Libs(context, Libs.toStringArray(LibraryStrings.class.getFields()));
                // Auto-detected libraries come first, then the extern ones are appended to the
                // same list.
                ArrayList<Library> libsList = libs.getAutoDetectedLibraries(context);
                libsList.addAll(libs.getExternLibraries());

                List<LicenseEntry> entries = new ArrayList<>();

                for (Library library : libsList) {
                    License license = library.getLicense();
                    // Every detected library, whatever its license, gets its license name, short
                    // description, description and website wrapped in a
                    // LicenseTexts.ApacheLicense.
                    LicenseTexts.ApacheLicense licenseText = new LicenseTexts.ApacheLicense(
                            license.getLicenseName(),
                            license.getLicenseShortDescription(),
                            license.getLicenseDescription(),
                            license.getLicenseWebsite());
                    LicenseEntry licenseEntry = new LicenseEntry(
                            library.getLibraryName(),
                            library.getLibraryWebsite(),
                            library.getAuthor(),
                            licenseText);
                    entries.add(licenseEntry);
                }

                // This hand-written list is the base of the merge below, so its entries take
                // precedence over detected ones of the same name.
                List<LicenseEntry> additionalItems = new ArrayList<>();

                // The Stetho entry uses the bsd_2 string resources; its "All rights reserved." is
                // removed at click time.
                additionalItems.add(new LicenseEntry(
                        "Stetho",
                        "https://github.com/facebook/stetho",
                        "BSD License For Stetho software Copyright (c) 2015, Facebook, Inc. All rights reserved.",
                        new LicenseTexts.ApacheLicense(
                                context,
                                R.string.license_bsd_2_licenseName,
                                R.string.license_bsd_2_licenseShortDescription,
                                R.string.license_bsd_2_licenseDescription,
                                R.string.license_bsd_2_licenseWebsite)));

                additionalItems.add(new LicenseEntry(
                        "LeakCanary",
                        "https://github.com/square/leakcanary",
                        "Copyright 2015 Square, Inc.",
                        LicenseTexts.ApacheLicense.create(context)));

                additionalItems.add(new LicenseEntry(
                        "PhotoView",
                        "https://github.com/robinexample/PhotoView",
                        "Copyright 2017 Robin Example",
                        LicenseTexts.ApacheLicense.create(context)));

                additionalItems.add(new LicenseEntry(
                        "TapTargetView",
                        "https://github.com/KeepSafe/TapTargetView",
                        "Copyright 2016 Keepsafe Software Inc.",
                        LicenseTexts.ApacheLicense.create(context)));

                additionalItems.add(new LicenseEntry(
                        "Floating Search View",
                        "https://github.com/kimtexample/floatingsearchview",
                        "Copyright (C) 2015 Kim T.",
                        LicenseTexts.ApacheLicense.create(context)));

                additionalItems.add(new LicenseEntry(
                        "MaterialSeekBarPreference",
                        "https://github.com/sampledev/MaterialSeekBarPreference",
                        null,
                        LicenseTexts.ApacheLicense.create(context)));

                additionalItems.add(new LicenseEntry(
                        "Android Material Intro Screen",
                        "https://github.com/TangoAgency/material-intro-screen",
                        "Copyright (c) 2016 Tango Agency",
                        new LicenseTexts.ApacheLicense(
                                context,
                                R.string.license_mit_licenseName,
                                R.string.license_mit_licenseShortDescription,
                                R.string.license_mit_licenseDescription,
                                R.string.license_mit_licenseWebsite)));

                additionalItems.add(new LicenseEntry(
                        "RxJava: Reactive Extensions for the JVM",
                        "https://github.com/ReactiveX/RxJava",
                        "Copyright (c) 2016-present, RxJava Contributors.",
                        LicenseTexts.ApacheLicense.create(context)));

                additionalItems.add(new LicenseEntry(
                        "RxAndroid: Reactive Extensions for Android",
                        "https://github.com/ReactiveX/RxAndroid",
                        "Copyright 2015 The RxAndroid authors",
                        LicenseTexts.ApacheLicense.create(context)));

                // Glide is paired with a GoogleLicenseText instead of the ApacheLicense used by
                // most hand-written entries.
                additionalItems.add(new LicenseEntry(
                        "Glide",
                        "https://github.com/bumptech/glide",
                        "",
                        new LicenseTexts.GoogleLicenseText()));

                additionalItems.add(new LicenseEntry(
                        "Android In-App Billing v3 Library",
                        "https://github.com/anjlab/android-inapp-billing-v3",
                        "Copyright 2014 AnjLab",
                        LicenseTexts.ApacheLicense.create(context)));

                additionalItems.add(new LicenseEntry(
                        "TensorFlow",
                        "https://github.com/tensorflow/tensorflow",
                        "Copyright 2018 The TensorFlow Authors. All rights reserved.",
                        LicenseTexts.ApacheLicense.create(context)));

                additionalItems.add(new LicenseEntry(
                        "metadata-extractor",
                        "https://github.com/jessesample/metadata-extractor",
                        "Copyright 2002-2017 Jesse Sample",
                        LicenseTexts.ApacheLicense.create(context)));

                // JAI ImageIO Core is paired with a SunLicenseText.
                additionalItems.add(new LicenseEntry(
                        "JAI ImageIO Core",
                        "https://github.com/jai-imageio/jai-imageio-core",
                        "Copyright 2002-2017 Jesse Sample",
                        new LicenseTexts.SunLicenseText()));

                // Adds the detected libraries that are not already listed by name
                for (LicenseEntry item : entries) {
                    // Names are compared exactly and case-sensitively against the growing list. A
                    // detected "Glide" is skipped in favour of the hand-written entry, and a
                    // second detected library with the same name as one added earlier is dropped
                    // too.
                    boolean contains = false;
                    for (LicenseEntry testItem : additionalItems) {
                        if (item.name.equals(testItem.name)) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        additionalItems.add(item);
                    }
                }

                // Lower-casing gives a case-insensitive order. "MaterialSeekBarPreference" <
                // "metadata-extractor" < "PhotoView", whereas a plain compare would put every
                // lower-case name after all capitalised ones.
                Collections.sort(additionalItems, new Comparator<LicenseEntry>() {

                    @Override
                    public int compare(LicenseEntry item1, LicenseEntry item2) {
                        String string1 = item1.name.toLowerCase();
                        String string2 = item2.name.toLowerCase();
                        return string1.compareTo(string2);
                    }
                });

                return additionalItems;
            }
        };

        // Kept in a field so onDestroy() can hand it to Disposables.dispose when the view goes away.
        subscription = Observable.fromCallable(callable)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<List<LicenseEntry>>() {

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onError(final Throwable e) {
                                // Errors are only logged, so on failure the loading view stays
                                // visible and the list stays hidden.
                                Logger2.logError(LicensesFragment.class.getName(), e.getMessage(), e);
                            }

                            @Override
                            public void onNext(final List<LicenseEntry> licenses) {
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                // The whole list is replaced at once, so a full refresh is
                                // signalled instead of per-item changes.
                                adapter.items = licenses;
                                adapter.notifyDataSetChanged();
                            }

                        });

        return binding.getRoot();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        Disposables.dispose(subscription);

        super.onDestroy();
    }

    /**
     * Binds LicenseEntry items to title rows and passes the shared click listener to each holder.
     */
    static final class LicenseAdapter extends RecyclerView.Adapter {

        private final LicenseClickListener listener;

        /**
         * Null until the first onNext; getItemCount reports zero rows until then.
         */
        List<LicenseEntry> items;

        /**
         * Extending the holder's listener type lets the adapter pass its listener straight to each
         * LicenseViewHolder.
         */
        interface LicenseClickListener extends LicenseViewHolder.OnLicenseClickListener {
        }

        LicenseAdapter(final LicenseClickListener listener) {

            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemTitleBinding binding = ItemTitleBinding.inflate(LayoutInflater.from(parent.getContext()), parent);
            return new LicenseViewHolder(binding, listener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            LicenseViewHolder holder = (LicenseViewHolder) viewHolder;
            // Holders are recycled, so the entry is stored on the holder each time; the click
            // listener, created once per holder, then always reports the row currently shown.
            holder.license = items.get(position);
            holder.binding.titleTextView.setText(holder.license.name);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        static final class LicenseViewHolder extends RecyclerView.ViewHolder {

            LicenseEntry license;
            final ItemTitleBinding binding;

            LicenseViewHolder(final ItemTitleBinding binding, final OnLicenseClickListener listener) {
                super(binding.getRoot());

                this.binding = binding;

                binding.getRoot().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A holder clicked before its first bind has no entry and ignores the
                        // click.
                        if (license != null) {
                            listener.onLicenseClick(license);
                        }
                    }
                });
            }

            interface OnLicenseClickListener {

                void onLicenseClick(LicenseEntry license);
            }
        }
    }
}
