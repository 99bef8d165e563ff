/*
 * Holds the twenty child views of the login layout under a ConstraintLayout root: two groups of
 * CheckBox, LinearLayout and TextView (agree* and passAgree*), a second ConstraintLayout panel
 * with phone and password EditText rows, and several image and text views. bind is the only
 * factory besides the public constructor; it takes an already inflated root and resolves the
 * twenty ids sorted by resource id name, one nesting level per lookup. The first id not found
 * under the root ends the search and is reported in a NullPointerException; only when all are
 * present is the binding built.
 */
package com.rentevio.app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentevio.app.R;

public final class ActivityLoginBinding implements ViewBinding {
    /**
     * Never looked up by id; bind fills it by casting the view it receives.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * CheckBox from R.id.agree; it is the first lookup in bind, so a layout without it fails
     * before any other view is checked.
     */
    @NonNull
    public final CheckBox agreeCheckBox;

    /**
     * LinearLayout from R.id.agree_container.
     */
    @NonNull
    public final LinearLayout agreeContainer;

    /**
     * TextView from R.id.agree_content, an id the settings binding also requires.
     */
    @NonNull
    public final TextView agreeContent;

    /**
     * TextView from R.id.auditLogin.
     */
    @NonNull
    public final TextView auditLoginText;

    /**
     * TextView from R.id.btn_txt, also required by the settings binding.
     */
    @NonNull
    public final TextView buttonText;

    /**
     * ImageView from R.id.close.
     */
    @NonNull
    public final ImageView closeImage;

    /**
     * ImageView from R.id.icon.
     */
    @NonNull
    public final ImageView iconImage;

    /**
     * Inner ConstraintLayout from R.id.loginWrapper, a different view from the root.
     */
    @NonNull
    public final ConstraintLayout loginWrapper;

    /**
     * Second CheckBox, from R.id.passAgree, looked up independently of agreeCheckBox.
     */
    @NonNull
    public final CheckBox passAgreeCheckBox;

    /**
     * LinearLayout from R.id.passAgreeContainer.
     */
    @NonNull
    public final LinearLayout passAgreeContainer;

    /**
     * TextView from R.id.passAgreeContent.
     */
    @NonNull
    public final TextView passAgreeContent;

    /**
     * TextView from R.id.passBack.
     */
    @NonNull
    public final TextView passBackText;

    /**
     * Typed TextView, not Button, as found at R.id.passLoginBtn; a Button there would still assign
     * because Button extends TextView.
     */
    @NonNull
    public final TextView passLoginButton;

    /**
     * ConstraintLayout from R.id.passPanel.
     */
    @NonNull
    public final ConstraintLayout passPanel;

    /**
     * EditText from R.id.passPhone; the surrounding row is a separate lookup.
     */
    @NonNull
    public final EditText passPhoneInput;

    /**
     * LinearLayout from R.id.passPhoneRow.
     */
    @NonNull
    public final LinearLayout passPhoneRow;

    /**
     * EditText from R.id.passPwd.
     */
    @NonNull
    public final EditText passPwdInput;

    /**
     * LinearLayout from R.id.passPwdRow.
     */
    @NonNull
    public final LinearLayout passPwdRow;

    /**
     * TextView from R.id.slogen.
     */
    @NonNull
    public final TextView sloganText;

    /**
     * TextView from R.id.title, the last lookup in bind.
     */
    @NonNull
    public final TextView titleText;

    /**
     * Public, so callers may build a binding from views they already hold without the checks bind
     * performs; arguments go to fields in the same order.
     */
    public ActivityLoginBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull CheckBox agreeCheckBox,
            @NonNull LinearLayout agreeContainer,
            @NonNull TextView agreeContent,
            @NonNull TextView auditLoginText,
            @NonNull TextView buttonText,
            @NonNull ImageView closeImage,
            @NonNull ImageView iconImage,
            @NonNull ConstraintLayout loginWrapper,
            @NonNull CheckBox passAgreeCheckBox,
            @NonNull LinearLayout passAgreeContainer,
            @NonNull TextView passAgreeContent,
            @NonNull TextView passBackText,
            @NonNull TextView passLoginButton,
            @NonNull ConstraintLayout passPanel,
            @NonNull EditText passPhoneInput,
            @NonNull LinearLayout passPhoneRow,
            @NonNull EditText passPwdInput,
            @NonNull LinearLayout passPwdRow,
            @NonNull TextView sloganText,
            @NonNull TextView titleText) {
        this.rootLayout = rootLayout;
        this.agreeCheckBox = agreeCheckBox;
        this.agreeContainer = agreeContainer;
        this.agreeContent = agreeContent;
        this.auditLoginText = auditLoginText;
        this.buttonText = buttonText;
        this.closeImage = closeImage;
        this.iconImage = iconImage;
        this.loginWrapper = loginWrapper;
        this.passAgreeCheckBox = passAgreeCheckBox;
        this.passAgreeContainer = passAgreeContainer;
        this.passAgreeContent = passAgreeContent;
        this.passBackText = passBackText;
        this.passLoginButton = passLoginButton;
        this.passPanel = passPanel;
        this.passPhoneInput = passPhoneInput;
        this.passPhoneRow = passPhoneRow;
        this.passPwdInput = passPwdInput;
        this.passPwdRow = passPwdRow;
        this.sloganText = sloganText;
        this.titleText = titleText;
    }

    /**
     * Satisfies ViewBinding by returning the same ConstraintLayout that bind cast from its
     * argument.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Expects the root of an inflated login layout; passing any other view fails at the first id
     * not found under it, which is R.id.agree when none match.
     */
    @NonNull
    public static ActivityLoginBinding bind(@NonNull View rootView) {
        // Assigned once, on the branch where a lookup first returns null; because each lookup sits
        // inside the previous one's else, later ids are not searched after a failure.
        int missingId;
        // The search covers the root's descendants; each result is implicitly cast to the declared
        // type, so a view of the wrong class throws ClassCastException rather than the
        // NullPointerException below.
        CheckBox agreeCheckBox = ViewBindings.findChildViewById(rootView, R.id.agree);
        if (agreeCheckBox == null) {
            missingId = R.id.agree;
        } else {
            LinearLayout agreeContainer = ViewBindings.findChildViewById(rootView, R.id.agree_container);
            if (agreeContainer == null) {
                missingId = R.id.agree_container;
            } else {
                TextView agreeContent = ViewBindings.findChildViewById(rootView, R.id.agree_content);
                if (agreeContent == null) {
                    missingId = R.id.agree_content;
                } else {
                    TextView auditLoginText = ViewBindings.findChildViewById(rootView, R.id.auditLogin);
                    if (auditLoginText == null) {
                        missingId = R.id.auditLogin;
                    } else {
                        TextView buttonText = ViewBindings.findChildViewById(rootView, R.id.btn_txt);
                        if (buttonText == null) {
                            missingId = R.id.btn_txt;
                        } else {
                            ImageView closeImage = ViewBindings.findChildViewById(rootView, R.id.close);
                            if (closeImage == null) {
                                missingId = R.id.close;
                            } else {
                                ImageView iconImage = ViewBindings.findChildViewById(rootView, R.id.icon);
                                if (iconImage == null) {
                                    missingId = R.id.icon;
                                } else {
                                    // Example: if agree through icon are present but loginWrapper
                                    // is absent, missingId becomes R.id.loginWrapper and the
                                    // remaining twelve lookups are skipped.
                                    ConstraintLayout loginWrapper = ViewBindings.findChildViewById(rootView, R.id.loginWrapper);
                                    if (loginWrapper == null) {
                                        missingId = R.id.loginWrapper;
                                    } else {
                                        CheckBox passAgreeCheckBox = ViewBindings.findChildViewById(rootView, R.id.passAgree);
                                        if (passAgreeCheckBox == null) {
                                            missingId = R.id.passAgree;
                                        } else {
                                            LinearLayout passAgreeContainer = ViewBindings.findChildViewById(rootView, R.id.passAgreeContainer);
                                            if (passAgreeContainer == null) {
                                                missingId = R.id.passAgreeContainer;
                                            } else {
                                                TextView passAgreeContent = ViewBindings.findChildViewById(rootView, R.id.passAgreeContent);
                                                if (passAgreeContent == null) {
                                                    missingId = R.id.passAgreeContent;
                                                } else {
                                                    TextView passBackText = ViewBindings.findChildViewById(rootView, R.id.passBack);
                                                    if (passBackText == null) {
                                                        missingId = R.id.passBack;
                                                    } else {
                                                        TextView passLoginButton = ViewBindings.findChildViewById(rootView, R.id.passLoginBtn);
                                                        if (passLoginButton == null) {
                                                            missingId = R.id.passLoginBtn;
                                                        } else {
                                                            // passPanel is checked after passLoginBtn and before
                                                            // passPhone, following the sort order of the id
                                                            // names.
                                                            ConstraintLayout passPanel = ViewBindings.findChildViewById(rootView, R.id.passPanel);
                                                            if (passPanel == null) {
                                                                missingId = R.id.passPanel;
                                                            } else {
                                                                EditText passPhoneInput = ViewBindings.findChildViewById(rootView, R.id.passPhone);
                                                                if (passPhoneInput == null) {
                                                                    missingId = R.id.passPhone;
                                                                } else {
                                                                    LinearLayout passPhoneRow = ViewBindings.findChildViewById(rootView, R.id.passPhoneRow);
                                                                    if (passPhoneRow == null) {
                                                                        missingId = R.id.passPhoneRow;
                                                                    } else {
                                                                        EditText passPwdInput = ViewBindings.findChildViewById(rootView, R.id.passPwd);
                                                                        if (passPwdInput == null) {
                                                                            missingId = R.id.passPwd;
                                                                        } else {
                                                                            LinearLayout passPwdRow = ViewBindings.findChildViewById(rootView, R.id.passPwdRow);
                                                                            if (passPwdRow == null) {
                                                                                missingId = R.id.passPwdRow;
                                                                            } else {
                                                                                TextView sloganText = ViewBindings.findChildViewById(rootView, R.id.slogen);
                                                                                if (sloganText == null) {
                                                                                    missingId = R.id.slogen;
                                                                                } else {
                                                                                    // Last check: a failure here sets missingId only
                                                                                    // after all nineteen other views were found.
                                                                                    TextView titleText = ViewBindings.findChildViewById(rootView, R.id.title);
                                                                                    if (titleText != null) {
                                                                                        // The only return, reached when all twenty lookups
                                                                                        // succeeded; the cast requires the layout root
                                                                                        // itself to be a ConstraintLayout.
                                                                                        return new ActivityLoginBinding((ConstraintLayout) rootView, agreeCheckBox, agreeContainer, agreeContent, auditLoginText, buttonText, closeImage, iconImage, loginWrapper, passAgreeCheckBox, passAgreeContainer, passAgreeContent, passBackText, passLoginButton, passPanel, passPhoneInput, passPhoneRow, passPwdInput, passPwdRow, sloganText, titleText);
                                                                                    }
                                                                                    missingId = R.id.title;
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Converts missingId to its full resource name for the message; the exception type is
        // NullPointerException.
        String missingResource = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingResource));
    }
}
