/*
 * Binds each ChatToolBarMenu to a wk_item_chat_tool_bar row, showing only its icon with a
 * pressed-state background.
 */
package com.chat.uikit.chat.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.endpoint.entity.ChatToolBarMenu;
import com.chat.base.ui.Theme;
import com.chat.uikit.R;

public class WKChatToolBarAdapter extends BaseQuickAdapter<ChatToolBarMenu, BaseViewHolder> {
    public WKChatToolBarAdapter() {
        super(R.layout.wk_item_chat_tool_bar);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ChatToolBarMenu chatToolBarMenu) {

        ImageView imageView = baseViewHolder.getView(R.id.imageView);
        TextView tvTitle = baseViewHolder.getView(R.id.tv_title);
        
        // Toolbar items show only the icon
        tvTitle.setVisibility(View.GONE);
        // This runs on every bind, so recycled rows also get the pressed effect.
        Theme.setPressedBackground(imageView);

        // Only toolBarImageRecourseID is read from the menu item; its other fields do not affect
        // the row.
        imageView.setImageResource(chatToolBarMenu.toolBarImageRecourseID);
    }
}
