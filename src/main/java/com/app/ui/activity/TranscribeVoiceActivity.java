/*
 * Opens the voice recording screen: after the base setup it passes itself and its title string to
 * PlainScreen.show.
 */
package com.app.ui.activity;

import android.os.Bundle;

import com.app.R;
import com.app.ui.YYBaseActivity;

/**
 * 录制语音介绍页：显示标题和来源（"from"）。
 */
public class TranscribeVoiceActivity extends YYBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, R.string.title_transcribe_voice);
    }
}
