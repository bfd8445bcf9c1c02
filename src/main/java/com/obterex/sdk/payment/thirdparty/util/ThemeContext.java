/*
 * Holds the theme for the loading and payment windows: layout and drawable resource ids, packed
 * colors, typefaces and font sizes, each with a default set at field initialization. One shared
 * instance serves the whole process, so a setter call changes what every later reader sees. No
 * setter validates its argument.
 */
package com.obterex.sdk.payment.thirdparty.util;

import android.graphics.Color;
import android.graphics.Typeface;

import com.obterex.sdk.payment.thirdparty.R;

public class ThemeContext {
    /**
     * Public and non-final, so code can replace the instance directly; getInstance returns
     * whatever is stored here at the time.
     */
    public static ThemeContext instance = new ThemeContext();

    /**
     * Private, so the static field is the only place this class creates an instance.
     */
    private ThemeContext() {}

    public static ThemeContext getInstance() {
        return instance;
    }

    /**
     * Defaults are ids from this module's R class, pointing at its own layout and drawables until
     * replaced.
     */
    private int loadingWindowLayout = R.layout.fp__payment_thirdparty_loading_layout;
    private int loadingWindowBackgroundResource = R.drawable.fp__payment_loading_background_demo;
    private int paymentWindowBackgroundResource = R.drawable.fp__payment_gateway_background_demo;
    private int paymentWindowCloseBtnResource = R.drawable.fp__payment_close_demo;
    private int paymentWindowBackBtnResource = R.drawable.fp__payment_back_demo;
    /**
     * Color.parseColor turns a six-digit string into an opaque ARGB int, so #444444 is stored as
     * 0xFF444444.
     */
    private int paymentWindowTitleColor = Color.parseColor("#444444");
    private int paymentWindowSubtitleColor = Color.parseColor("#999999");
    private int paymentWindowSpecialColor = Color.parseColor("#FF0000");
    private int paymentWindowDefaultGatewayIcon = R.drawable.fp__payment_placeholder_creditcard;
    private int paymentWindowDefaultPackageIcon = R.drawable.fp__payment_placeholder_packages;
    /**
     * All three text roles start with the platform default typeface.
     */
    private Typeface paymentWindowTitleFontTypeface = Typeface.DEFAULT;
    private Typeface paymentWindowSubtitleFontTypeface = Typeface.DEFAULT;
    private Typeface paymentWindowSpecialFontTypeface = Typeface.DEFAULT;
    /**
     * Sizes are bare ints; this class applies no unit or conversion.
     */
    private int paymentWindowTitleFontSize = 18;
    private int paymentWindowSubtitleFontSize = 15;
    private int paymentWindowSpecialFontSize = 15;

    public int getLoadingWindowLayout() {
        return loadingWindowLayout;
    }

    /**
     * Stores any int without checking that it names a layout resource.
     */
    public void setLoadingWindowLayout(int loadingWindowLayout) {
        this.loadingWindowLayout = loadingWindowLayout;
    }

    public int getLoadingWindowBackgroundResource() {
        return loadingWindowBackgroundResource;
    }

    /**
     * Like the other resource setters, this one stores the id as given.
     */
    public void setLoadingWindowBackgroundResource(int loadingWindowBackgroundResource) {
        this.loadingWindowBackgroundResource = loadingWindowBackgroundResource;
    }

    public int getPaymentWindowBackgroundResource() {
        return paymentWindowBackgroundResource;
    }

    public void setPaymentWindowBackgroundResource(int paymentWindowBackgroundResource) {
        this.paymentWindowBackgroundResource = paymentWindowBackgroundResource;
    }

    public int getPaymentWindowCloseBtnResource() {
        return paymentWindowCloseBtnResource;
    }

    /**
     * The close and back button drawables are separate ids, so changing one leaves the other at
     * its default.
     */
    public void setPaymentWindowCloseBtnResource(int paymentWindowCloseBtnResource) {
        this.paymentWindowCloseBtnResource = paymentWindowCloseBtnResource;
    }

    public int getPaymentWindowBackBtnResource() {
        return paymentWindowBackBtnResource;
    }

    public void setPaymentWindowBackBtnResource(int paymentWindowBackBtnResource) {
        this.paymentWindowBackBtnResource = paymentWindowBackBtnResource;
    }

    public int getPaymentWindowTitleColor() {
        return paymentWindowTitleColor;
    }

    /**
     * Expects a packed color int such as a Color.parseColor result, not a color resource id; both
     * are ints, so the compiler cannot tell them apart.
     */
    public void setPaymentWindowTitleColor(int paymentWindowTitleColor) {
        this.paymentWindowTitleColor = paymentWindowTitleColor;
    }

    public int getPaymentWindowSubtitleColor() {
        return paymentWindowSubtitleColor;
    }

    public void setPaymentWindowSubtitleColor(int paymentWindowSubtitleColor) {
        this.paymentWindowSubtitleColor = paymentWindowSubtitleColor;
    }

    public int getPaymentWindowSpecialColor() {
        return paymentWindowSpecialColor;
    }

    /**
     * Red by default; the same packed-int rule as the title color applies.
     */
    public void setPaymentWindowSpecialColor(int paymentWindowSpecialColor) {
        this.paymentWindowSpecialColor = paymentWindowSpecialColor;
    }

    public int getPaymentWindowDefaultGatewayIcon() {
        return paymentWindowDefaultGatewayIcon;
    }

    public void setPaymentWindowDefaultGatewayIcon(int paymentWindowDefaultGatewayIcon) {
        this.paymentWindowDefaultGatewayIcon = paymentWindowDefaultGatewayIcon;
    }

    public int getPaymentWindowDefaultPackageIcon() {
        return paymentWindowDefaultPackageIcon;
    }

    public void setPaymentWindowDefaultPackageIcon(int paymentWindowDefaultPackageIcon) {
        this.paymentWindowDefaultPackageIcon = paymentWindowDefaultPackageIcon;
    }

    public Typeface getPaymentWindowTitleFontTypeface() {
        return paymentWindowTitleFontTypeface;
    }

    /**
     * Null is accepted and stored, replacing the Typeface.DEFAULT fallback.
     */
    public void setPaymentWindowTitleFontTypeface(Typeface paymentWindowTitleFontTypeface) {
        this.paymentWindowTitleFontTypeface = paymentWindowTitleFontTypeface;
    }

    public Typeface getPaymentWindowSubtitleFontTypeface() {
        return paymentWindowSubtitleFontTypeface;
    }

    public void setPaymentWindowSubtitleFontTypeface(Typeface paymentWindowSubtitleFontTypeface) {
        this.paymentWindowSubtitleFontTypeface = paymentWindowSubtitleFontTypeface;
    }

    public Typeface getPaymentWindowSpecialFontTypeface() {
        return paymentWindowSpecialFontTypeface;
    }

    /**
     * As with the other typeface setters, any Typeface or null is stored unchanged.
     */
    public void setPaymentWindowSpecialFontTypeface(Typeface paymentWindowSpecialFontTypeface) {
        this.paymentWindowSpecialFontTypeface = paymentWindowSpecialFontTypeface;
    }

    public int getPaymentWindowTitleFontSize() {
        return paymentWindowTitleFontSize;
    }

    /**
     * Zero or negative sizes are stored as is; no bound is enforced.
     */
    public void setPaymentWindowTitleFontSize(int paymentWindowTitleFontSize) {
        this.paymentWindowTitleFontSize = paymentWindowTitleFontSize;
    }

    public int getPaymentWindowSubtitleFontSize() {
        return paymentWindowSubtitleFontSize;
    }

    public void setPaymentWindowSubtitleFontSize(int paymentWindowSubtitleFontSize) {
        this.paymentWindowSubtitleFontSize = paymentWindowSubtitleFontSize;
    }

    public int getPaymentWindowSpecialFontSize() {
        return paymentWindowSpecialFontSize;
    }

    /**
     * Last of the size setters; like the others it overwrites the shared value for every later
     * caller.
     */
    public void setPaymentWindowSpecialFontSize(int paymentWindowSpecialFontSize) {
        this.paymentWindowSpecialFontSize = paymentWindowSpecialFontSize;
    }
}
