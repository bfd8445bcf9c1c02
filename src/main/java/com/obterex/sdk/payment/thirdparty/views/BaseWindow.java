/*
 * Base popup for the payment screens: every constructor ends in one shared setup that applies an
 * optional animation, stores the window id and makes the popup touchable and focusable, while taps
 * outside it are not delivered to it. A static factory maps a WindowId to the matching subclass.
 * Every showAtLocation call is followed by reload(), which subclasses override to refresh their
 * content each time they are shown.
 */
package com.obterex.sdk.payment.thirdparty.views;

import android.view.View;
import android.widget.PopupWindow;

public abstract class BaseWindow extends PopupWindow {
    protected WindowId windowId;

    public BaseWindow(View contentView, WindowId windowId, int screenWidth, int animationStyle) {
        // Width and height both take the one size argument, so WRAP_CONTENT or MATCH_PARENT applies
        // in each direction.
        super(contentView, screenWidth, screenWidth);
        initialize(windowId, animationStyle);
    }

    public BaseWindow(WindowId windowId, int screenWidth, int animationStyle) {
        super(screenWidth, screenWidth);
        initialize(windowId, animationStyle);
    }

    public BaseWindow(View contentView, WindowId windowId, int screenWidth) {
        this(contentView, windowId, screenWidth, 0);
    }

    public BaseWindow(WindowId windowId, int screenWidth) {
        this(windowId, screenWidth, 0);
    }

    private void initialize(WindowId windowId, int animationStyle) {
        // Zero, which the shorter constructors pass, keeps the platform's default animation.
        if(animationStyle != 0) this.setAnimationStyle(animationStyle);
        this.windowId = windowId;
        this.setBackgroundDrawable(null);
        this.setTouchable(true);
        this.setFocusable(true);
        this.setOutsideTouchable(false);
    }

    /**
     * Does nothing by default; showAtLocation calls it after every show.
     */
    public void reload() {
    }

    public static BaseWindow createWindowById(WindowId windowId) {
        BaseWindow window = null;
        switch (windowId) {
            case Gateway:
                window = new GatewayWindow();
                break;
            case Webframe:
                window = new WebframeWindow();
                break;
            default:
                break;
        }
        return window;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        this.reload();
    }
}
