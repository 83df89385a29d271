package de.seltarel.android.misc_android.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Tints the icons of an inflated options menu with the theme's control colour, so that they match
 * the toolbar they are shown in.
 */
public final class MenuTinter {

    private MenuTinter() {
    }

    public static void tint(final Context context, final Menu menu) {
        final TypedArray attributes = context.obtainStyledAttributes(
                new int[]{android.support.v7.appcompat.R.attr.colorControlNormal});
        final int color = attributes.getColor(0, 0xffffffff);
        attributes.recycle();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            final Drawable icon = item.getIcon();
            if (icon != null) {
                final Drawable wrapped = DrawableCompat.wrap(icon.mutate());
                DrawableCompat.setTint(wrapped, color);
                item.setIcon(wrapped);
            }
        }
    }
}
