/*
 * Turns a list of ImageInfoItem entries into RecyclerView rows. getItemViewType picks the layout
 * from whether an item's subTitle is null, onCreateViewHolder inflates the matching binding into
 * one of the two holder classes, and onBindViewHolder fills the icon and shows or hides each text
 * view. The package-visible items field is the only shared state, and nothing here calls a notify
 * method when it is replaced, so the adapter must be told of changes separately.
 */
package de.seltarel.android.apps.argussearch.ui.imageviewer.imageinfo;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.seltarel.mobilesearch.databinding.ItemIconTitleBinding;
import de.seltarel.mobilesearch.databinding.ItemIconTitleSubtitleBinding;

import java.util.List;

/**
 * Shows ImageInfoItem rows in two layouts: view type 0 (icon and title) for entries without a
 * subtitle, and any other type (icon, title and subtitle). While items is null the count is zero.
 */
final class ImageInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by position in type, bind and id lookups; only getItemCount and getItemId check it for
     * null, which is enough because a count of zero means no position is ever asked for.
     */
    List<ImageInfoItem> items;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0: {
                ItemIconTitleBinding itemIconTitleBinding = ItemIconTitleBinding.inflate(inflater, parent);
                holder = new ImageHolder(itemIconTitleBinding);
                break;
            }
            // Reached for type 1, the only other value getItemViewType returns, so every item with
            // a subtitle gets the three-view layout.
            default: {
                ItemIconTitleSubtitleBinding itemIconTitleSubtitleBinding = ItemIconTitleSubtitleBinding.inflate(inflater, parent);
                holder = new DetailHolder(itemIconTitleSubtitleBinding);
                break;
            }
        }

        return holder;
    }

    @Override
    public final int getItemViewType(int position) {
        // items without a subtitle use the single-line layout
        return items.get(position).subTitle == null ? 0 : 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than the view type; both branches look up the
        // same item by position.
        if (holder instanceof DetailHolder) {
            DetailHolder detailHolder = (DetailHolder) holder;
            ImageInfoItem item = items.get(position);

            // item.icon is used as a drawable resource id.
            detailHolder.image.setImageResource(item.icon);

            String title = item.title;
            if (title != null) {
                detailHolder.title.setText(title);
                detailHolder.title.setVisibility(View.VISIBLE);
            } else {
                // Visibility is set in both branches because holders are recycled: a row reused
                // after an item with a title would otherwise keep the old text visible. GONE also
                // collapses the space the view took.
                detailHolder.title.setVisibility(View.GONE);
            }

            String subtitle = item.subTitle;
            if (subtitle != null) {
                detailHolder.subtitle.setText(subtitle);
                detailHolder.subtitle.setVisibility(View.VISIBLE);
            } else {
                // A DetailHolder is only created for non-null subtitles, but the check still keeps
                // a recycled row from showing stale text if the item changed since its type was
                // chosen.
                detailHolder.subtitle.setVisibility(View.GONE);
            }
        } else if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            ImageInfoItem item = items.get(position);

            // The single-line row shows only the icon and the title; any subtitle is ignored here.
            imageHolder.image.setImageResource(item.icon);

            String text = item.title;
            if (text != null) {
                imageHolder.text.setText(text);
                imageHolder.text.setVisibility(View.VISIBLE);
            } else {
                imageHolder.text.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final long getItemId(int position) {
        // The id follows ImageInfoItem.hashCode, so items that hash alike share an id; with no
        // list it falls back to the base class id.
        return items != null ? items.get(position).hashCode() : super.getItemId(position);
    }

    /**
     * Caches the icon and title views of the single-line binding so binding avoids repeated
     * lookups.
     */
    static final class ImageHolder extends RecyclerView.ViewHolder {

        final AppCompatImageView image;
        final AppCompatTextView text;

        ImageHolder(ItemIconTitleBinding binding) {
            super(binding.getRoot());
            image = binding.iconImageView;
            text = binding.titleTextView;
        }
    }

    /**
     * Caches the icon, title and subtitle views of the two-line binding.
     */
    static final class DetailHolder extends RecyclerView.ViewHolder {

        final AppCompatImageView image;
        final AppCompatTextView title;
        final AppCompatTextView subtitle;

        DetailHolder(ItemIconTitleSubtitleBinding binding) {
            super(binding.getRoot());
            image = binding.iconImageView;
            title = binding.titleTextView;
            subtitle = binding.subTitleTextView;
        }
    }
}
