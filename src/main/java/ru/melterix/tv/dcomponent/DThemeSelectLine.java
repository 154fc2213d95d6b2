/*
 * Builds, in code, a themed row that asks the user to pick a colour theme. A one-pixel line sits
 * at the top, then a padded vertical column holds a title, a hint and a horizontal row with a
 * two-item spinner and a button, and a second line sits below that column. The spinner starts on
 * the stored theme and hands each new choice to the caller's selection listener. The button passes
 * clicks to the second listener. Padding and text sizes are scaled by the component and font
 * scales from DjazCommon.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.R;

public class DThemeSelectLine extends RelativeLayout {

    /**
     * selected_listener is called directly on every spinner change, so it must not be null.
     * listener is attached only to the button.
     */
    public DThemeSelectLine(Context context, final AdapterView.OnItemSelectedListener selected_listener, View.OnClickListener listener) {
        super(context);
        setBackgroundColor(TvTheme.BACKGROUND_COLOR);
        //separator_a
        TextView separator_a = new TextView(context);
        separator_a.setBackgroundColor(TvTheme.HEADER_SEPARATOR_COLOR);
        // The height is 1 raw pixel rather than dp, so the line stays one physical pixel thick at
        // any density.
        RelativeLayout.LayoutParams separator_a_p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        separator_a_p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        separator_a.setLayoutParams(separator_a_p);
        addView(separator_a);
        //PADDINGS
        final float component_scale = DjazCommon.getComponentScale(); // density слоя
        // Horizontal padding is a fixed 16dp, while vertical padding grows with the component
        // scale: a scale of 1.5 gives 12dp.
        final int padding_l_r = DjazCommon.dpToPx(16f, context);
        final int padding_t_b = DjazCommon.dpToPx(8f * component_scale, context);
        //vertical_linear
        LinearLayout container_v = new LinearLayout(context);
        container_v.setOrientation(LinearLayout.VERTICAL);
        // separator_b is placed with a BELOW rule on this id, so the column needs an id. Any value
        // works as long as no sibling in this layout reuses it.
        container_v.setId(592289);
        container_v.setPadding(padding_l_r, padding_t_b, padding_l_r, padding_t_b);
        RelativeLayout.LayoutParams container_v_p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container_v_p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container_v_p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        container_v.setLayoutParams(container_v_p);
        addView(container_v);
        // FONT SCALE
        final float font_scale = DjazCommon.getFontScale(); // density для SP
        // MAIN TEXT
        TextView main_text = new TextView(context);
        main_text.setTextColor(TvTheme.DROP_LINE_TEXT_COLOR);
        main_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f * font_scale);
        main_text.setText("Выберите тему оформления");
        RelativeLayout.LayoutParams main_text_p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        main_text.setLayoutParams(main_text_p);
        container_v.addView(main_text);
        // SECOND TEXT
        TextView second_text = new TextView(context);
        second_text.setTextColor(TvTheme.DROP_LINE2_TEXT_COLOR);
        second_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f * font_scale);
        second_text.setText("Позже вы можете изменить ее в настройках");
        RelativeLayout.LayoutParams second_text_p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        second_text.setLayoutParams(second_text_p);
        container_v.addView(second_text);
        // horizontal_linear
        LinearLayout container_h = new LinearLayout(context);
        container_h.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams container_h_p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container_h.setLayoutParams(container_h_p);
        container_v.addView(container_h);
        //SPINNER
        String[] valuetitles = new String[2];
        valuetitles[0] = " Темная  ";
        valuetitles[1] = " Светлая  ";
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, valuetitles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner sp = new Spinner(context);
        if (Build.VERSION.SDK_INT >= 11) {
            sp.setGravity(Gravity.LEFT);
        }
        sp.setAdapter(adapter);
        int index = TvTheme.getTheme();
        // Only the upper end is clamped: a stored index of 2 or more becomes 1, the last item.
        if (index >= adapter.getCount())
            index = adapter.getCount() - 1;
        // The initial selection is made before the listener below is attached.
        sp.setSelection(index, true);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The closed spinner shows a view built from simple_spinner_item, which has its
                // own text size. On each change that view is cast to TextView and set to 14sp
                // times the font scale so it matches the other texts. Only then is the caller
                // told.
                View v = sp.getSelectedView();
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f * font_scale);
                selected_listener.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        RelativeLayout.LayoutParams spinner_p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        spinner_p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The right margin leaves a gap of the same 16dp between the spinner and the button.
        spinner_p.rightMargin = padding_l_r;
        sp.setLayoutParams(spinner_p);
        container_h.addView(sp);
        //BUTTON
        final int button_height = DjazCommon.dpToPx(46f, context);
        TextView button = new TextView(context);
        button.setText("Выбрать");
        button.setPadding(padding_l_r, 0, padding_l_r, 0);
        button.setLines(1);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f * font_scale);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        // The background is the btn drawable, wrapped by DjazCommon.setPressedEffect with a fixed
        // ARGB colour.
        button.setBackgroundDrawable(
                DjazCommon.setPressedEffect(DjazCommon.DrawableFromResource(context, R.drawable.btn), 0xffDF4A32));
        button.setOnClickListener(listener);
        RelativeLayout.LayoutParams button_p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, button_height);
        button_p.addRule(RelativeLayout.CENTER_IN_PARENT);
        button.setLayoutParams(button_p);
        container_h.addView(button);
        //separator_b
        TextView separator_b = new TextView(context);
        separator_b.setBackgroundColor(TvTheme.HEADER_SEPARATOR_COLOR);
        RelativeLayout.LayoutParams separator_b_p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // The lower line follows the column's height, so it moves down if the texts wrap onto more
        // lines.
        separator_b_p.addRule(RelativeLayout.BELOW, container_v.getId());
        separator_b.setLayoutParams(separator_b_p);
        addView(separator_b);
    }
}
