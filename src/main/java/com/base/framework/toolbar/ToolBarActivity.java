/*
 * Activity base class that changes layout when the subclass has a ToolBar annotation. It replaces
 * the subclass's layout with a shared toolbar layout and places the original content inside that
 * layout's CONTENT frame. onCreate reads the annotation first, because every other override checks
 * toolBarConfig. onPrepare sets the original layoutId or rootView aside, inflateContent restores
 * it into the frame, and initToolBar hands the Toolbar and annotation to an MToolManager. Without
 * the annotation, each override defers to BaseActivity.
 */
package com.base.framework.toolbar;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.base.framework.BaseActivity;
import com.base.framework.R;
import com.base.framework.annonation.ToolBar;

public class ToolBarActivity extends BaseActivity {

    public static final int TOOLBAR_LAYOUT = R.layout.base_activity_toobar;
    public static final int TOOLBAR_ID = R.id.TOOLBAR;

    public int contentLayoutId;
    public View contentRootView;
    public ToolBar toolBarConfig;
    public ToolBarManager manager;
    public Toolbar toolbar;
    /**
     * manager and managerRef both point to one MToolManager.
     */
    public ToolBarManager managerRef = manager = new MToolManager();

    public ToolBarActivity() {
        super();
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        if (toolBarConfig != null)
            inflateContent();
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        if (toolBarConfig != null) {
            // The subclass's layout id or prebuilt view is kept for inflateContent, and the
            // toolbar layout takes its place.
            this.contentLayoutId = layoutId;
            this.contentRootView = rootView;
            rootView = null;
            layoutId = TOOLBAR_LAYOUT;
        }
    }

    public final void inflateContent() {
        FrameLayout container = findViewById(R.id.CONTENT);
        // A saved layout id takes priority over a saved view; the view is added with width and
        // height set to match parent (-1).
        if (contentLayoutId != 0)
            getLayoutInflater().inflate(contentLayoutId, container, true);
        else {
            if (contentRootView != null)
                container.addView(contentRootView, new ViewGroup.LayoutParams(-1, -1));
        }
    }

    public final void initToolBar() {
        toolbar = this.findViewById(TOOLBAR_ID);
        // With no toolbar, a warning is logged and neither the manager nor the support action bar
        // is set up.
        if (toolbar == null) {
            Log.w("ToolBarActivity", "布局layout 中不含有 toolBar 或者 toolBar id ！= R.id.TOOLBAR");
            return;
        }
        managerRef.setup(this, toolbar, this.toolBarConfig);
        this.setSupportActionBar(toolbar);
    }

    @Override
    public View getContentView() {
        // With the annotation, the content view is the first child of the CONTENT frame, the one
        // inflateContent added.
        return toolBarConfig == null ? super.getContentView() : ((FrameLayout) findViewById(R.id.CONTENT)).getChildAt(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.toolBarConfig = this.getClass().isAnnotationPresent(ToolBar.class) ? this.getClass().getAnnotation(ToolBar.class) : null;
        if (this.toolBarConfig != null) {
            this.immersionFitsSystem = true;
        }
        super.onCreate(savedInstanceState);
        if (this.toolBarConfig != null)
            this.initToolBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both references to the manager are cleared after the base class has handled destruction.
        manager = null;
        managerRef = null;
    }


    public interface ToolBarManager {
        void setup(Activity activity, Toolbar toolbar, ToolBar config);
    }

}
