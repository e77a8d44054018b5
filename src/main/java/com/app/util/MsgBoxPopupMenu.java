package com.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.app.R;
import com.app.model.MsgBox;
import com.app.ui.activity.MessageContentActivity;

/**
 * 聊天页右上角的更多菜单：关注 / 取消关注、拉黑 / 取消拉黑、举报，交给聊天页去请求。
 */
public class MsgBoxPopupMenu {
    private static final int ITEM_FOLLOW = 1;
    private static final int ITEM_BLACK_LIST = 2;
    private static final int ITEM_REPORT = 3;

    public static void show(Activity activity, View anchor, MsgBox msgBox) {
        if (!(activity instanceof MessageContentActivity) || msgBox == null) {
            return;
        }
        final MessageContentActivity host = (MessageContentActivity) activity;
        PopupMenu menu = new PopupMenu(activity, anchor);
        menu.getMenu().add(0, ITEM_FOLLOW, 0,
                msgBox.getIsFollow() == 1 ? R.string.msg_box_menu_unfollow : R.string.msg_box_menu_follow);
        menu.getMenu().add(0, ITEM_BLACK_LIST, 1,
                msgBox.getIsBlackList() == 1 ? R.string.msg_box_menu_cancel_black_list : R.string.msg_box_menu_black_list);
        menu.getMenu().add(0, ITEM_REPORT, 2, R.string.msg_box_menu_report);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                case ITEM_FOLLOW:
                    host.setAttentionRequest();
                    return true;
                case ITEM_BLACK_LIST:
                    host.getDragBlackList();
                    return true;
                case ITEM_REPORT:
                    showReport(host);
                    return true;
                default:
                    return false;
                }
            }
        });
        menu.show();
    }

    /** 选举报原因（可补充说明），确定后交给聊天页举报 */
    private static void showReport(final MessageContentActivity host) {
        final EditText editText = new EditText(host);
        editText.setHint(R.string.msg_box_report_hint);
        new AlertDialog.Builder(host)
                .setTitle(R.string.msg_box_menu_report)
                .setSingleChoiceItems(R.array.msg_box_report_reasons, 0, null)
                .setView(editText)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.msg_box_menu_report, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListView list = ((AlertDialog) dialog).getListView();
                        host.getReport(list.getCheckedItemPosition(), editText.getText().toString().trim());
                    }
                })
                .show();
    }
}
