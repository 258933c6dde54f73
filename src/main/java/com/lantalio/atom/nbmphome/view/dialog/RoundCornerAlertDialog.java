/*
 * A rounded dialog whose title, content, cancelability and up to three buttons are kept in one
 * AlertController. The Builder fills that controller, and create() hands it to a new dialog.
 * onCreate inflates the layout, hides every button and the separator line, and then calls
 * resetDialogState to copy the controller's values onto the views. The dialog's own setTitle,
 * setContent and setBtnState write into the same controller and call resetDialogState again.
 * Called before the dialog is shown, they only store the values, because the view fields are still
 * null; onCreate applies them later. A button with no stored config stays hidden.
 */
package com.lantalio.atom.nbmphome.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantalio.atom.nbmphome.R;

import java.util.HashMap;

/**
 * 全部用Button实现的对话框
 */
public class RoundCornerAlertDialog extends Dialog {
    /**
     * Null until onCreate runs, which is why resetDialogState checks each view before using it.
     */
    Button btnLeftBtn;
    Button btnRightBtn;
    Button btnSingleBtn;
    TextView tvTitle;
    TextView tvContent;
    View vSepLine;

    public static class Builder {
        /**
         * The same instance is passed to every dialog that create() returns, so two create() calls
         * give two dialogs sharing one state, and later Builder calls change both.
         */
        AlertController controller = new AlertController();

        public Builder(Context context) {
            // Uses the no-title style as the default theme.
            this(context, R.style.atom_nbmphome_NoTitleDialog);
        }

        public Builder(Context context, int theme) {
            controller.mTheme = theme;
            controller.mContext = context;
        }

        /**
         * 设置标题
         * @param title 标题文本
         * @return builder
         */
        public Builder setTitle(String title) {
            controller.mTitle = title;
            return this;
        }

        /**
         * 设置按钮
         * @param type 按钮类型
         * @param btnText 按钮文本
         * @param btnListener 点击事件监听
         * @return builder
         */
        public Builder setBtn(ButtonType type, String btnText, final View.OnClickListener btnListener, int visibility) {
            // Keyed by position, so calling this again for the same type replaces the earlier
            // text, listener and visibility.
            controller.configHashMap.put(type, new ButtonConfig(btnText, btnListener, visibility));
            return this;
        }

        /**
         * 设置对话框内容
         * @param content 内容
         * @return builder
         */
        public Builder setContent(String content) {
            controller.mContent = content;
            return this;
        }

        /**
         * Stored only; onCreate applies it through Dialog.setCancelable once the dialog is
         * created.
         */
        public Builder setCancelable(boolean cancelable) {
            controller.mCancelable = cancelable;
            return this;
        }

        /**
         * 生成圆角对话框
         * @return RoundCornerAlertDialog
         */
        public RoundCornerAlertDialog create() {
            return new RoundCornerAlertDialog(controller);
        }
    }

    /**
     * Private, so dialogs are only made through Builder.create(); the controller is kept by
     * reference, not copied.
     */
    private RoundCornerAlertDialog(AlertController controller) {
        super(controller.mContext, controller.mTheme);
        mController = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up below; a missing id would give a null view
        // and a crash at the first setVisibility call.
        setContentView(R.layout.atom_nbmphome_spider_upgrader_dialog);
        btnLeftBtn = (Button) findViewById(R.id.dialog_cancel);
        btnRightBtn = (Button) findViewById(R.id.dialog_confirm);
        btnSingleBtn = (Button) findViewById(R.id.dialog_btn_single);

        // Starts with all buttons hidden, so a button appears only if resetDialogState finds a
        // config for its type.
        btnLeftBtn.setVisibility(View.GONE);
        btnRightBtn.setVisibility(View.GONE);
        btnSingleBtn.setVisibility(View.GONE);

        tvTitle = (TextView) findViewById(R.id.spider_upgrader_dialog_title);
        tvContent = (TextView) findViewById(R.id.spider_upgrader_dialog_content);
        vSepLine = findViewById(R.id.spider_round_dialog_sepline);

        // The separator stays hidden unless a left-button config sets its visibility.
        vSepLine.setVisibility(View.GONE);
        resetDialogState();
        setCancelable(mController.mCancelable);
    }

    public RoundCornerAlertDialog setContent(String content) {
        mController.mContent = content;
        resetDialogState();
        return this;
    }

    public RoundCornerAlertDialog setTitle(String title) {
        mController.mTitle = title;
        resetDialogState();
        return this;
    }

    /**
     * 设置按钮的状态（默认为Gone）
     * @param type
     * @param btnText
     * @param listener
     * @param visibility One of {@link View#VISIBLE},
     *                    {@link View#INVISIBLE}, or {@link View#GONE}.
     * @return RoundCornerAlertDialog
     */
    public RoundCornerAlertDialog setBtnState(ButtonType type, String btnText, View.OnClickListener listener, int visibility) {
        // With no existing config, a new one is stored as given, even with empty text or a null
        // listener. With an existing config, empty text and a null listener keep the old values,
        // but visibility is always overwritten. Example: setBtnState(LeftBtnType, null, null,
        // View.GONE) hides the left button and the separator while keeping their text and
        // listener.
        ButtonConfig buttonConfig = mController.configHashMap.get(type);
        if (buttonConfig == null) {
            mController.configHashMap.put(type, new ButtonConfig(btnText, listener, visibility));
        }
        else {
            if (!TextUtils.isEmpty(btnText)) {
                // 修改btnText
                buttonConfig.mBtnText = btnText;
            }

            if (null != listener) {
                // 修改listener
                buttonConfig.mListener = listener;
            }

            // 修改visibility
            buttonConfig.mVisibility = visibility;
        }

        resetDialogState();
        return this;
    }

    /**
     * Copies the controller onto the views. A view is skipped while it is still null (before
     * onCreate) or when its type has no config. Calling this repeatedly is harmless.
     */
    private void resetDialogState() {
        // 检测左侧按钮
        if (btnLeftBtn != null && mController.configHashMap.get(ButtonType.LeftBtnType) != null) {
            btnLeftBtn.setText(mController.configHashMap.get(ButtonType.LeftBtnType).mBtnText);
            btnLeftBtn.setOnClickListener(mController.configHashMap.get(ButtonType.LeftBtnType).mListener);
            btnLeftBtn.setVisibility(mController.configHashMap.get(ButtonType.LeftBtnType).mVisibility);
            // The separator copies the left button's visibility, so hiding the left button also
            // removes the line.
            vSepLine.setVisibility(mController.configHashMap.get(ButtonType.LeftBtnType).mVisibility);
        }

        // 检测右侧按钮
        if (btnRightBtn != null && mController.configHashMap.get(ButtonType.RightBtnType) != null) {
            btnRightBtn.setText(mController.configHashMap.get(ButtonType.RightBtnType).mBtnText);
            btnRightBtn.setOnClickListener(mController.configHashMap.get(ButtonType.RightBtnType).mListener);
            btnRightBtn.setVisibility(mController.configHashMap.get(ButtonType.RightBtnType).mVisibility);

        }

        // 检测单个按钮
        if (btnSingleBtn != null && mController.configHashMap.get(ButtonType.SingleBtnType) != null) {
            btnSingleBtn.setText(mController.configHashMap.get(ButtonType.SingleBtnType).mBtnText);
            btnSingleBtn.setOnClickListener(mController.configHashMap.get(ButtonType.SingleBtnType).mListener);
            btnSingleBtn.setVisibility(mController.configHashMap.get(ButtonType.SingleBtnType).mVisibility);
        }

        // Always writes the title and content, so an unset value shows as the default empty
        // string.
        if (tvTitle != null) {
            tvTitle.setText(mController.mTitle);
        }

        if (tvContent != null) {
            tvContent.setText(mController.mContent);
        }
    }

    /**
     * Plain holder shared by the Builder and the dialog. mTheme keeps -1 only if a Builder
     * constructor never ran, and both constructors set it.
     */
    private static class AlertController {
        private Context mContext;           //窗口的Context
        private int mTheme = -1;            //当前对话框所使用的主题
        /**
         * At most one ButtonConfig per ButtonType, because the enum values are the map keys.
         */
        private HashMap<ButtonType, ButtonConfig> configHashMap = new HashMap<>(0);
        private String mTitle = "";
        private String mContent = "";
        private boolean mCancelable = true;
    }

    /**
     * Mutable so that setBtnState can change an existing config in place.
     */
    private static class ButtonConfig {
        String mBtnText;
        View.OnClickListener mListener;
        int mVisibility;

        public ButtonConfig(String btnText, View.OnClickListener onClickListener, int visibility) {
            mBtnText = btnText;
            mListener = onClickListener;
            mVisibility = visibility;
        }
    }

    public enum ButtonType {
        LeftBtnType,        // 左侧按钮
        RightBtnType,       // 右侧按钮
        SingleBtnType       // 单个按钮
    }

    /**
     * Set once in the private constructor and read by every setter and by resetDialogState.
     */
    AlertController mController;
}
