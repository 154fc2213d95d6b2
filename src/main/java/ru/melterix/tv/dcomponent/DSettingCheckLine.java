/*
 * Builds a settings row with a one-line title, an optional gray second line and a checkbox pinned
 * to the right edge, all filled from a DComponent. The constructor calls init, which builds the
 * whole view tree once. Later calls to setComponent or setSelection change only the checkbox
 * state. The checkbox cannot be clicked or focused, so it shows the component's selected flag and
 * takes no input of its own.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvTheme;

public class DSettingCheckLine extends DItem {
    /**
     * Built in init and kept so that setSelection can change its state without rebuilding the row.
     */
    CheckBox checkbox;
    public DSettingCheckLine(Context context, DComponent component) {
        super(context);
        this.context = context;
        // Must be assigned before init runs, because init reads the ID, titles and selected flag
        // from it.
        this.component = component;
        init();
    }

    public void init () {
        setId(component.getID());
        float scale = DjazCommon.getComponentScale();
        int paddingLeftRight = DjazCommon.dpToPx(16, context);
        int paddingTopDown = DjazCommon.dpToPx(8 * scale, context);
        int paddingTRight = DjazCommon.dpToPx(32, context);

        // The minimum row height grows with the component scale: at scale 1.5 it is dpToPx(108).
        int sh = DjazCommon.dpToPx(72 * scale, context);
        setMinimumHeight(sh);

        setPadding(paddingLeftRight, paddingTopDown, paddingLeftRight, paddingTopDown);

        setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT
        ));

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // The 32dp right padding keeps the title text from running under the checkbox, which sits
        // over the same right edge.
        container.setPadding(0, 0, paddingTRight, 0);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        container.setLayoutParams(containerParams);

        addView(container);

        float fontScale = DjazCommon.getFontScale();
        TextView title = new TextView(context);
        title.setLines(1);
        title.setTextColor(TvTheme.DROP_LINE_TEXT_COLOR);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17 * fontScale);
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        titleParam.addRule(RelativeLayout.CENTER_VERTICAL);
        title.setLayoutParams(titleParam);
        title.setText(component.getTitle());
        container.addView(title);


        TextView secondTitle = new TextView(context);
        // A null second title is hidden with GONE, so it takes no vertical space in the container.
        if (component.getSecondTitle() == null)
            secondTitle.setVisibility(View.GONE);
        secondTitle.setGravity(Gravity.CENTER_VERTICAL);
        secondTitle.setTextColor(Color.GRAY);
        secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 * fontScale);
        RelativeLayout.LayoutParams secondTitleParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        secondTitle.setLayoutParams(secondTitleParam);
        secondTitle.setText(component.getSecondTitle());
        container.addView(secondTitle);


        int margin = DjazCommon.dpToPx(4, context);

        checkbox = new CheckBox(context);

        // Scaling is visual only, so the checkbox keeps its unscaled layout size even when the
        // font scale is large.
        if (Build.VERSION.SDK_INT > 11) {
            checkbox.setScaleX(fontScale);
            checkbox.setScaleY(fontScale);
        }
        // The row receives clicks and focus, and the checkbox only shows the state.
        checkbox.setClickable(false);
        checkbox.setFocusable(false);
        checkbox.setFocusableInTouchMode(false);

        RelativeLayout.LayoutParams checkboxParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        checkboxParam.addRule(RelativeLayout.CENTER_VERTICAL);
        checkboxParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The negative margin shifts the checkbox 4dp to the right, past the row's right padding.
        checkboxParam.rightMargin = -1 * margin;
        checkbox.setLayoutParams(checkboxParam);

        checkbox.setChecked(component.getSelected());

        addView(checkbox);
    }


    @Override
    public void setComponent(DComponent component) {
        // Only the checked state is refreshed from the new component. The title, second title and
        // ID stay those of the component given to the constructor.
        this.component = component;
        setSelection(component.getSelected());
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void startAnimation() {

    }

    @Override
    public void stopAnimation() {
    }

    @Override
    public void setImage(Bitmap bitmap) {

    }

    /**
     * Sets the checkbox state directly and does not write it back to the component.
     */
    public void setSelection(boolean check) {
        checkbox.setChecked(check);
    }

}
