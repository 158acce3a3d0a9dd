package com.chat.base.msgitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.chat.base.R;
import com.lorvevan.wukongim.WKIM;

/**
 * 聊天消息的视图提供者：每种消息正文类型（getItemViewType）一个，负责创建和填充该类消息的气泡。
 */
public abstract class WKChatBaseProvider {
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public abstract int getItemViewType();

    public abstract View getChatViewItem(ViewGroup parentView, WKChatIteMsgFromType from);

    public abstract void setData(int adapterPosition, View parentView, WKUIChatMsgItemEntity uiChatMsgItemEntity, WKChatIteMsgFromType from);

    /**
     * 每次填充后重新设置气泡的点击、长按
     */
    public void resetCellListener(int position, View parentView, WKUIChatMsgItemEntity uiChatMsgItemEntity, WKChatIteMsgFromType from) {
    }

    /**
     * 气泡最大宽度：屏幕宽度的 70%
     */
    public int getViewWidth(WKChatIteMsgFromType from, WKUIChatMsgItemEntity uiChatMsgItemEntity) {
        return (int) (context.getResources().getDisplayMetrics().widthPixels * 0.7f);
    }

    /**
     * 长按弹出菜单：删除该消息
     */
    public void addLongClick(View view, WKUIChatMsgItemEntity uiChatMsgItemEntity) {
        view.setOnLongClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(context, v);
            popupMenu.getMenu().add(R.string.chat_msg_delete);
            popupMenu.setOnMenuItemClickListener(item -> {
                WKIM.getInstance().getMsgManager().deleteWithClientMsgNO(uiChatMsgItemEntity.wkMsg.clientMsgNO);
                return true;
            });
            popupMenu.show();
            return true;
        });
    }
}
