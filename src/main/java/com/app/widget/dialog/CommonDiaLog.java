/*
 * Serves two modes chosen by which factory is used: a plain ListView of strings that reports the
 * tapped row to ItemClickListener, or the inherited confirm layout whose title, message and OK
 * label come from the same texts array. Both factories go through create, which stores type, texts
 * and the mode flag in the arguments Bundle, and onCreateView and the text getters read them back
 * from there. The type number only feeds the fragment tag, which showIfNotAdded uses to keep one
 * dialog of each type on screen.
 */
package com.app.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 通用对话框：给 ItemClickListener 时是一列选项（如快捷回复），点中哪项报哪项；
 * 给 ClickCallback 时是确认框，texts 为 {标题, 内容, 确定按钮文字（可省）}，报确定或取消。
 */
public class CommonDiaLog extends ConfirmDialog {
    /**
     * Argument keys that create writes and that onCreateView, textAt and tag read back.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_TEXTS = "texts";
    private static final String KEY_LIST = "list";

    /**
     * Held in a field rather than the Bundle, so only the instance built by the list factory
     * carries it; it may be null, which the click handler checks.
     */
    private ItemClickListener itemClickListener;

    public interface ClickCallback {
        void onClickOk();

        void onClickCancal();
    }

    public interface ItemClickListener {
        void onItemClickListener(int position, String text);
    }

    public static CommonDiaLog newInstance(int type, String[] items, ItemClickListener listener) {
        CommonDiaLog dialog = create(type, items, true);
        dialog.itemClickListener = listener;
        return dialog;
    }

    public static CommonDiaLog newInstance(int type, String[] texts, ClickCallback callback) {
        // In confirm mode texts is {title, message, optional OK label}, and any missing entry
        // becomes null through textAt.
        CommonDiaLog dialog = create(type, texts, false);
        dialog.callback = callback;
        return dialog;
    }

    private static CommonDiaLog create(int type, String[] texts, boolean list) {
        CommonDiaLog dialog = new CommonDiaLog();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        args.putStringArray(KEY_TEXTS, texts);
        args.putBoolean(KEY_LIST, list);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    CharSequence title() {
        return textAt(0);
    }

    @Override
    CharSequence message() {
        return textAt(1);
    }

    @Override
    CharSequence okText() {
        return textAt(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Confirm mode falls through to the inherited layout, which in turn calls title, message
        // and okText below.
        if (!getArguments().getBoolean(KEY_LIST)) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        final String[] texts = getArguments().getStringArray(KEY_TEXTS);
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, texts));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before reporting, and allows state loss so a tap that arrives after
                // the activity saved its state does not throw.
                dismissAllowingStateLoss();
                if (itemClickListener != null) {
                    // position indexes the same array the adapter shows, so texts[position] is the
                    // tapped label.
                    itemClickListener.onItemClickListener(position, texts[position]);
                }
            }
        });
        return listView;
    }

    private String textAt(int index) {
        String[] texts = getArguments().getStringArray(KEY_TEXTS);
        // Short or missing arrays give null instead of throwing: with texts {"Delete?",
        // "Really?"}, textAt(2) returns null and ConfirmDialog keeps the layout's default OK
        // label.
        return texts != null && texts.length > index ? texts[index] : null;
    }

    private String tag() {
        // Type 3 gives the tag "CommonDiaLog3", so dialogs of different types get different tags
        // and can be shown together.
        return "CommonDiaLog" + getArguments().getInt(KEY_TYPE);
    }

    /** 同类型的对话框已经显示时不再显示 */
    public void showIfNotAdded(FragmentManager fm) {
        // isAdded covers this instance; the tag lookup covers another instance of the same type
        // already in the manager.
        if (!isAdded() && fm.findFragmentByTag(tag()) == null) {
            showDialog(fm);
        }
    }

    /** 显示；页面已保存状态时照样加上 */
    public void showDialog(FragmentManager fm) {
        try {
            // show commits normally and throws IllegalStateException once the activity has saved
            // its state; the fallback adds the fragment with commitAllowingStateLoss so it still
            // appears.
            show(fm, tag());
        } catch (IllegalStateException e) {
            fm.beginTransaction().add(this, tag()).commitAllowingStateLoss();
        }
    }
}
