// Stand-in for the JVerification SDK (not served): the look of the one-key auth page, built with
// JVerifyUIConfig.Builder and handed to JVerificationInterface.setCustomUIWithConfig. The stand-in
// draws no auth page, so the values are only kept.
package cn.jiguang.verifysdk.api;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Each setter writes straight into one config object and returns the builder for chaining; the
 * class has no getters, so nothing in this stub reads the stored values back.
 */
public class JVerifyUIConfig {
    private int navColor;
    private boolean navHidden;
    private int numberColor;
    private int privacyBaseColor;
    private int privacyLinkColor;
    private String logBtnImgPath;
    private String logoImgPath;
    private boolean hintToastEnabled;
    private Toast hintToast;
    private String logBtnText;
    private int privacyOffsetX;
    private String uncheckedImgPath;
    private String checkedImgPath;
    private int logoOffsetY;
    private int privacyCheckboxSize;
    private int logBtnWidth;
    private int logBtnHeight;
    private int privacyTextSize;
    private String privacyTextBefore;
    private String privacyTextAfter;
    private List<PrivacyBean> privacyList = new ArrayList<>();
    private final List<CustomView> customViews = new ArrayList<>();

    private static class CustomView {
        final View view;
        final boolean finishFlag;
        final JVerifyUIClickCallback callback;

        CustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            this.view = view;
            this.finishFlag = finishFlag;
            this.callback = callback;
        }
    }

    public static class Builder {
        private final JVerifyUIConfig config = new JVerifyUIConfig();

        public Builder setNavColor(int color) {
            config.navColor = color;
            return this;
        }

        public Builder setNavHidden(boolean hidden) {
            config.navHidden = hidden;
            return this;
        }

        public Builder setNumberColor(int color) {
            config.numberColor = color;
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            config.privacyBaseColor = baseColor;
            config.privacyLinkColor = linkColor;
            return this;
        }

        public Builder setLogBtnImgPath(String path) {
            config.logBtnImgPath = path;
            return this;
        }

        public Builder setLogoImgPath(String path) {
            config.logoImgPath = path;
            return this;
        }

        public Builder enableHintToast(boolean enable, Toast toast) {
            config.hintToastEnabled = enable;
            config.hintToast = toast;
            return this;
        }

        public Builder setLogBtnText(String text) {
            config.logBtnText = text;
            return this;
        }

        public Builder setPrivacyOffsetX(int offsetX) {
            config.privacyOffsetX = offsetX;
            return this;
        }

        public Builder setUncheckedImgPath(String path) {
            config.uncheckedImgPath = path;
            return this;
        }

        public Builder setCheckedImgPath(String path) {
            config.checkedImgPath = path;
            return this;
        }

        public Builder setLogoOffsetY(int offsetY) {
            config.logoOffsetY = offsetY;
            return this;
        }

        public Builder setPrivacyCheckboxSize(int size) {
            config.privacyCheckboxSize = size;
            return this;
        }

        public Builder setLogBtnWidth(int width) {
            config.logBtnWidth = width;
            return this;
        }

        public Builder setLogBtnHeight(int height) {
            config.logBtnHeight = height;
            return this;
        }

        public Builder setPrivacyTextSize(int size) {
            config.privacyTextSize = size;
            return this;
        }

        public Builder setPrivacyText(String before, String after) {
            config.privacyTextBefore = before;
            config.privacyTextAfter = after;
            return this;
        }

        public Builder setPrivacyNameAndUrlBeanList(List<PrivacyBean> list) {
            // Copies the list, so later changes to the caller's list are not seen here; a null
            // list throws NullPointerException.
            config.privacyList = new ArrayList<>(list);
            return this;
        }

        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            config.customViews.add(new CustomView(view, finishFlag, callback));
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so setter calls made after build still
         * change the config already returned.
         */
        public JVerifyUIConfig build() {
            return config;
        }
    }
}
