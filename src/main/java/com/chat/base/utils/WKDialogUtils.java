/*
 * Singleton helper that attaches a long-press popup menu to a view, built from a list of
 * PopupMenuItem entries.
 */
package com.chat.base.utils;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.chat.base.entity.PopupMenuItem;

import java.util.List;

public class WKDialogUtils {
    private WKDialogUtils() {
    }

    private static class Holder {
        private static final WKDialogUtils INSTANCE = new WKDialogUtils();
    }

    public static WKDialogUtils getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 长按 view 弹出菜单，点击某项执行其回调。
     */
    public void setViewLongClickPopup(View view, List<PopupMenuItem> list) {
        view.setOnLongClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
            for (int i = 0; i < list.size(); i++) {
                PopupMenuItem item = list.get(i);
                // Each menu item's id and order are its list index; the click handler maps the id
                // back through the same list, so the list must not shrink or reorder while the
                // menu is showing.
                popupMenu.getMenu().add(Menu.NONE, i, i, item.text);
                if (item.iconRes != 0) {
                    popupMenu.getMenu().getItem(i).setIcon(item.iconRes);
                }
            }
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                PopupMenuItem item = list.get(menuItem.getItemId());
                if (item.iClick != null) {
                    item.iClick.onClick();
                }
                return true;
            });
            popupMenu.show();
            // Returning true consumes the long press.
            return true;
        });
    }
}
