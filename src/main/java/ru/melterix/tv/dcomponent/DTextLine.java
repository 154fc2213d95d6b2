/*
 * Builds an informational row from a DComponent, with a one-line title and an optional gray second
 * line. The row is rebuilt from scratch whenever setComponent supplies a new component. The text
 * block is centered vertically unless the component's getChannelOrd returns 5, in which case it is
 * aligned to the bottom of the row. When the component is selected, the second line is rendered as
 * HTML with tappable links.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvTheme;

public class DTextLine extends DItem {
    public DTextLine(Context context, DComponent component) {
        super(context);
        this.context = context;
        this.component = component;

        init();
    }

    public void init() {
        setId(component.getID());
        setOnClickListener(null);

        float scale = DjazCommon.getComponentScale();
        int paddingLeftRight = DjazCommon.dpToPx(16, context);
        int paddingTopDown = DjazCommon.dpToPx(8 * scale, context);

        // The minimum height scales with the component scale, for example dpToPx(72) at scale 1
        // and dpToPx(108) at scale 1.5.
        int sh = DjazCommon.dpToPx(72 * scale, context);

        setMinimumHeight(sh);

        setPadding(paddingLeftRight, paddingTopDown, paddingLeftRight, paddingTopDown);

        setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT
        ));

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Only the value 5 bottom-aligns the container, and any other value, including 0, centers
        // it.
        if (component.getChannelOrd() == 5) {
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else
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
        // The title's placement uses the same test as the container's, so the two always agree.
        if (component.getChannelOrd() == 5) {
            titleParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        } else
            titleParam.addRule(RelativeLayout.CENTER_VERTICAL);
        title.setLayoutParams(titleParam);
        title.setText(component.getTitle());
        container.addView(title);


        TextView secondTitle = new TextView(context);
        // A null second title is hidden with GONE and takes no space, although its text is still
        // set below.
        if (component.getSecondTitle() == null)
            secondTitle.setVisibility(View.GONE);
        secondTitle.setGravity(Gravity.CENTER_VERTICAL);
        secondTitle.setTextColor(Color.GRAY);
        secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 * fontScale);
        RelativeLayout.LayoutParams secondTitleParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        secondTitle.setLayoutParams(secondTitleParam);
        // When the component is selected and has a second title, it is parsed as HTML and its links
        // become tappable. Otherwise it is shown as plain text.
        if (component.getSelected() && component.getSecondTitle() != null) {
            // LinkMovementMethod makes the parsed link spans respond to taps. Without it the links
            // would be drawn but would do nothing.
            secondTitle.setMovementMethod(LinkMovementMethod.getInstance());
            secondTitle.setText(Html.fromHtml(component.getSecondTitle()));
        }else
        secondTitle.setText(component.getSecondTitle());
        container.addView(secondTitle);

    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void setComponent(DComponent component) {
        this.component = component;
        // Removing the children first keeps init from adding a second container beside the old
        // one.
        removeAllViews();
        init();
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
}
