/*
 * Builds a vertical overlay holding a text view and five buttons, and shows it through the window
 * manager that DebugManager supplies. show() fills in the text and either attaches the panel or
 * lays it out again. Every click is routed back to DebugManager. The window manager taken in
 * show() is kept so that Close can remove the panel.
 */
package ysdk.debug.ui;

import ysdk.debug.DebugManager;
import ysdk.shell.impl.core.module.user.LoginSession;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The panel the debug icon opens: the debug info, with buttons to copy it, to switch the debug
 * HTTP domain, and to close the panel.
 */
public class DebugPanel extends LinearLayout implements View.OnClickListener {

    private final TextView infoView;
    private final Button copyButton;
    private final Button releaseButton;
    private final Button testButton;
    private final Button clearButton;
    private final Button closeButton;
    private final WindowManager.LayoutParams layoutParams;
    /**
     * Set in show() and cleared on Close. While it is null, Close does nothing, so a panel that
     * was never shown is never removed.
     */
    private WindowManager windowManager;

    public DebugPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xE6202127);
        infoView = new TextView(context);
        infoView.setTextColor(Color.WHITE);
        addView(infoView);
        copyButton = addButton("Copy");
        releaseButton = addButton("Release domain");
        testButton = addButton("Test domain");
        clearButton = addButton("Clear domain");
        closeButton = addButton("Close");

        // An application panel window that is full width, as tall as its content and centred, with
        // a translucent pixel format so the background's alpha takes effect.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.CENTER;
    }

    /**
     * Each button is added below the children added before it, so the order of these calls sets
     * the order of the buttons on screen.
     */
    private Button addButton(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(this);
        addView(button);
        return button;
    }

    public void show() {
        // 未登录时没有登录信息可显示
        infoView.setText(LoginSession.getInstance().getLoginRet() == null
                ? "not logged in" : DebugManager.getInstance().getDebugInfo());
        windowManager = DebugManager.getInstance().getWindowManager();
        // Adding only when the panel has no parent avoids adding the same view twice on a repeated
        // show().
        if (getParent() == null) {
            windowManager.addView(this, layoutParams);
        } else {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        DebugManager manager = DebugManager.getInstance();
        // All buttons share this listener, so they are told apart by identity.
        if (v == copyButton) {
            manager.copyToClipboard(infoView.getText().toString());
        } else if (v == releaseButton) {
            manager.useReleaseDomain();
        } else if (v == testButton) {
            manager.useTestDomain();
        } else if (v == clearButton) {
            manager.clearDebugDomain();
        } else if (v == closeButton && windowManager != null) {
            windowManager.removeView(this);
            // Dropping the reference makes a second Close do nothing until show() runs again.
            windowManager = null;
        }
    }
}
