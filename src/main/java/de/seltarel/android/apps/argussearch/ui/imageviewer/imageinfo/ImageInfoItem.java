/*
 * Row model for the info list, holding a drawable resource id, a title and an optional subtitle.
 * equals and hashCode both cover all three fields, so equal rows always hash alike.
 */
package de.seltarel.android.apps.argussearch.ui.imageviewer.imageinfo;

import de.seltarel.android.apps.argussearch.production.R;

final class ImageInfoItem {
    final int icon;
    final String title;
    String subTitle;

    ImageInfoItem(final int icon, final String title) {
        this.icon = icon;
        this.title = title;
    }

    /**
     * Rows built this way always get the calendar icon; the date row in ImageInfoFragment uses
     * this constructor.
     */
    ImageInfoItem(final String title, final String subTitle) {
        icon = R.drawable.ic_today_24dp;
        this.title = title;
        this.subTitle = subTitle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageInfoItem item = (ImageInfoItem) o;

        if (icon != item.icon) return false;
        if (title != null ? !title.equals(item.title) : item.title != null) return false;
        return subTitle != null ? subTitle.equals(item.subTitle) : item.subTitle == null;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, using the usual multiply-by-31 scheme; null
        // fields count as 0.
        int result = icon;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (subTitle != null ? subTitle.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Info{" +
                "icon=" + icon +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                '}';
    }
}
