/*
 * Builds a custom toolbar from a ToolBar annotation. setup inflates view_toolbar into the Toolbar,
 * caches its back, title and side text views, and applies the background, text colour and title.
 * When a back button is requested, setup wires it to finish the Activity. Each view fetched
 * through findView sends its clicks to this object, which dispatches them by view id to the
 * listeners kept in a SparseArray. leftIds and rightIds record the slot ids in use. setup runs
 * before the other methods, because they read the cached views and config.
 */
package com.base.framework.toolbar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.base.framework.R;
import com.base.framework.annonation.ToolBar;

import java.util.ArrayList;

public class MToolManager implements ToolBarActivity.ToolBarManager, View.OnClickListener {
    public SparseArray<View.OnClickListener> listeners = new SparseArray<View.OnClickListener>(8);
    public ArrayList<Integer> pendingIds = new ArrayList<Integer>();
    public ArrayList<Integer> leftIds = new ArrayList<Integer>();
    public ArrayList<Integer> tempIds = new ArrayList<Integer>();
    public ArrayList<Integer> rightIds = new ArrayList<Integer>();
    public Activity activity;
    public ToolBar config;
    public Toolbar toolbar;
    public View container;
    public AppCompatImageButton backIcon;
    public AppCompatTextView backText;
    public AppCompatTextView titleView;
    public AppCompatTextView leftView1;
    public AppCompatTextView leftView2;
    public AppCompatTextView rightView1;
    public AppCompatTextView rightView2;

    public MToolManager() {

    }

    @Override
    public void setup(Activity activity, Toolbar toolbar, ToolBar config) {
        this.activity = activity;
        this.toolbar = toolbar;
        this.config = config;
        // A bg of 0 keeps the Toolbar's own background.
        if (config.bg() != 0)
            toolbar.setBackgroundResource(config.bg());

        // Clearing the Toolbar's children and title, and zeroing its content insets, lets the
        // inflated layout fill the whole width.
        toolbar.removeAllViews();
        toolbar.setTitle("");
        toolbar.setContentInsetsAbsolute(0, 0);
        // With attachToRoot true, inflate returns the Toolbar itself, so container lookups search
        // the whole Toolbar.
        this.container = LayoutInflater.from(activity).inflate(R.layout.view_toolbar, toolbar, true);
        leftIds.add(R.id.toolbar_left1);
        rightIds.add(R.id.toolbar_right1);
        rightIds.add(R.id.toolbar_right2);

        // Each lookup goes through findView, so every cached view reports its clicks to onClick.
        this.backIcon = (AppCompatImageButton) findView(R.id.toolbar_backicon);
        this.backText = (AppCompatTextView) findView(R.id.toolbar_backtxt);
        this.titleView = (AppCompatTextView) findView(R.id.toolbar_title);
        this.leftView1 = (AppCompatTextView) findView(R.id.toolbar_left1);
        this.leftView2 = (AppCompatTextView) findView(R.id.toolbar_left2);
        this.rightView1 = (AppCompatTextView) findView(R.id.toolbar_right1);
        this.rightView2 = (AppCompatTextView) findView(R.id.toolbar_right2);
        //文字颜色
        if (config.txtColor() != 0)
            setTitleColor(activity.getColor(config.txtColor()));

        // An empty configured title falls back to the app_name string.
        String titleText = config.title();

        //title
        if (TextUtils.isEmpty(titleText)) titleText = activity.getString(R.string.app_name);
        titleView.setText(titleText);

        //返回按钮
        if (config.needBack()) {
            // A backIcon of 0 falls back to the default back drawable; tapping the icon or the
            // text finishes the Activity.
            setBackButton(activity.getDrawable(config.backIcon() == 0 ? R.drawable.back : config.backIcon()), config.backValue());
            setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.finish();
                }
            });
            if (config.backIcon() != 0)
                backIcon.setImageResource(config.backIcon());
        } else {
            // toolbar_left2 is counted as a left slot only when no back button takes that side.
            leftIds.add(R.id.toolbar_left2);
        }

    }

    /**
     * A layout without this id makes findViewById return null, and setOnClickListener then throws.
     */
    public View findView(int id) {
        View view = container.findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    public void setBackButton(Drawable icon, CharSequence txt) {
        backIcon.setVisibility(View.VISIBLE);
        backText.setVisibility(View.VISIBLE);
        backText.setText(config.backValue());
    }

    /**
     * Both back ids share one listener, so a tap on the icon or the text triggers it; a later call
     * replaces the earlier one.
     */
    public void setBackListener(View.OnClickListener listener) {
        listeners.put(R.id.toolbar_backicon, listener);
        listeners.put(R.id.toolbar_backtxt, listener);
    }

    /**
     * Takes a resolved colour value, not a resource id; setup resolves txtColor with getColor
     * first.
     */
    public void setTitleColor(int color) {
        backText.setTextColor(color);
        titleView.setTextColor(color);
        leftView1.setTextColor(color);
        leftView2.setTextColor(color);
        rightView1.setTextColor(color);
        rightView2.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        // Clicks on ids with no registered listener are ignored.
        View.OnClickListener l = (View.OnClickListener) listeners.get(v.getId());
        if (l != null)
            l.onClick(v);
    }
}
