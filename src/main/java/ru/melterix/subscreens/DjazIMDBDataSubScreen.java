/*
 * Builds a vertical panel of film details: a header strip, the titles, then a horizontal row with
 * a poster area beside a column of ratings, year and cast. When data is null, only the header and
 * a fixed message are added. The poster size depends on how much room the text column leaves, so
 * it is worked out in a runnable posted to that row. The runnable draws a placeholder bitmap and,
 * when there is a poster address, starts a spinner and a LoadImagefromUrl task. That task
 * stretches the placeholder to the picture's proportions, fades the picture in and keeps the full
 * bitmap in original for a tap-to-enlarge dialog.
 */
package ru.melterix.subscreens;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import ru.melterix.common.AsyncTask;
import ru.melterix.common.DCircle;
import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazFile;
import ru.melterix.common.JsonIMDBDataParser;
import ru.melterix.tv.R;

import static ru.melterix.common.TvTheme.DESCRIPTION_TEXT_ACTIVE_COLOR;
import static ru.melterix.common.TvTheme.HEADLINE_BACKGROUND_COLOR;
import static ru.melterix.common.TvTheme.IMDB_HEAD_COLOR;
import static ru.melterix.common.TvTheme.IMDB_HEAD_TEXT_COLOR;
import static ru.melterix.common.TvTheme.IMDB_TEXT_PASSIVE_COLOR;
import static ru.melterix.common.TvTheme.ORIENTATION_PORTRAIT;
import static ru.melterix.tv.TVControl.SH;
import static ru.melterix.tv.TVControl.VS;

public class DjazIMDBDataSubScreen extends LinearLayout {
    private DCircle circle;
    private int padding;
    /**
     * Full downloaded poster, set in LoadImagefromUrl.onPostExecute and read by the poster's click
     * listener. It stays null until a download succeeds.
     */
    private Bitmap original;
    /**
     * Poster address with backslashes removed; it stays empty, and is never used, when data has no
     * poster.
     */
    private String url = "";
    private float font_scale;
    /**
     * Static, so one placeholder is shared by every instance; each posted sizing runnable replaces
     * it with a bitmap of its own size.
     */
    private static Bitmap blank;

    public DjazIMDBDataSubScreen(Context context, JsonIMDBDataParser.IMDBData data) {

        super(context);

        // In landscape, every text size in this constructor shrinks by a fifth: the 14 sp header
        // becomes 11.2 sp before font_scale is applied.
        float orientation_correct = 1f;
        if (!ORIENTATION_PORTRAIT) {
            orientation_correct = 0.8f;
        }

        font_scale = DjazCommon.getFontScale();

        setOrientation(VERTICAL);
        setId(214651);

        // Eight dp in pixels, the base unit for spacing here and for the crop and layout
        // arithmetic in RatingLayout and LoadImagefromUrl.
        padding = DjazCommon.dpToPx(8, context);

        RelativeLayout title_cont = new RelativeLayout(context);
        title_cont.setBackgroundColor(IMDB_HEAD_COLOR);
        RelativeLayout.LayoutParams title_contParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(title_cont, title_contParams);

        TextView title = new TextView(context);
        title.setTextColor(IMDB_HEAD_TEXT_COLOR);
        title.setText("kinopoisk.ru / imdb.com");
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setPadding(padding, padding / 2, padding, padding / 2);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, (14 * orientation_correct) * font_scale);
        RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        title_cont.addView(title, title_params);

        // With no data, no poster logic runs and circle stays null.
        if (data == null) {
            TextView no_text = new TextView(context);
            no_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, (20 * orientation_correct) * font_scale);
            no_text.setTypeface(Typeface.create("arial", Typeface.NORMAL));
            no_text.setPadding(padding, padding * 3, padding, padding);
            no_text.setTextColor(DESCRIPTION_TEXT_ACTIVE_COLOR);
            no_text.setText("Не найдено данных");
            no_text.setScrollContainer(true);
            RelativeLayout.LayoutParams no_textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(no_text, no_textParams);

        } else {
            if (data.ru_title != null) {
                TextView ru_name = new TextView(context);
                ru_name.setTextColor(DESCRIPTION_TEXT_ACTIVE_COLOR);
                ru_name.setText(data.ru_title);
                ru_name.setGravity(Gravity.CENTER_VERTICAL);
                ru_name.setPadding(padding, padding, padding, padding / 2);
                ru_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, (16 * orientation_correct) * font_scale);
                RelativeLayout.LayoutParams ru_name_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                addView(ru_name, ru_name_params);
            }

            if (data.en_title != null) {
                TextView en_name = new TextView(context);
                en_name.setTextColor(IMDB_TEXT_PASSIVE_COLOR);
                en_name.setText(data.en_title);
                en_name.setGravity(Gravity.CENTER_VERTICAL);
                en_name.setPadding(padding, 0, padding, padding);
                en_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, (15 * orientation_correct) * font_scale);

                RelativeLayout.LayoutParams en_name_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                addView(en_name, en_name_params);
            }

            // Empty layout two paddings tall that acts as a vertical gap before the poster row.
            LinearLayout div = new LinearLayout(context);
            LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding * 2);
            addView(div, divParams);

            final LinearLayout gl_cont = new LinearLayout(context);
            gl_cont.setOrientation(HORIZONTAL);
            gl_cont.setPadding(padding, 0, padding, 0);
            LinearLayout.LayoutParams gl_contParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(gl_cont, gl_contParams);

            // Stacks the poster and the spinner, which is centred on top of it.
            RelativeLayout progress_cont = new RelativeLayout(context);
            progress_cont.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            gl_cont.addView(progress_cont);

            if (data.poster != null) {
                url = data.poster.replaceAll("\\\\", "");
            }

            final ImageView poster = new ImageView(context);
            poster.setAdjustViewBounds(true);
            poster.setScaleType(ImageView.ScaleType.FIT_CENTER);
            poster.setBackgroundColor(IMDB_HEAD_COLOR);
            poster.setVisibility(View.INVISIBLE);
            poster.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
            progress_cont.addView(poster);

            // Hidden until the posted runnable knows a poster is being fetched.
            circle = new DCircle(context, 50, R.drawable.progress_c, Color.WHITE);
            RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(circle.getSize(), circle.getSize());
            circleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            circle.setVisibility(View.GONE);
            progress_cont.addView(circle, circleParams);

            final LinearLayout cont = new LinearLayout(context);
            cont.setOrientation(VERTICAL);
            cont.setPadding(padding, padding, 0, padding);
            // INVISIBLE, unlike GONE, keeps the column in layout, so the posted runnable's
            // measurement of gl_cont still counts it while nothing is shown.
            cont.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams contParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            gl_cont.addView(cont, contParams);

            // A rating row is added only for a non-empty value other than "null" or "n/a" in any
            // letter case, because RatingLayout parses the string as a float.
            if (data.kinopoiskRating != null && !data.kinopoiskRating.equalsIgnoreCase("null") && !data.kinopoiskRating.equalsIgnoreCase("n/a") && data.kinopoiskRating.length()>0) {
                RatingLayout layout_k = new RatingLayout(context, "kinopoisk.ru", data.kinopoiskRating, null);
                LinearLayout.LayoutParams layout_kParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                cont.addView(layout_k, layout_kParams);
            }

            // The second row also requires en_title, and it passes imdbVotes, which RatingLayout
            // appends in brackets to its title.
            if (data.en_title != null && data.imdbRating != null && !data.imdbRating.equalsIgnoreCase("null") && !data.imdbRating.equalsIgnoreCase("n/a") && data.imdbRating.length()>0) {
                RatingLayout layout_i = new RatingLayout(context, "imdb.com", data.imdbRating, data.imdbVotes);
                LinearLayout.LayoutParams layout_iParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                cont.addView(layout_i, layout_iParams);
            }

            if (data.year != null && data.year.length() > 0 && !data.year.equalsIgnoreCase("null")) {
                TextView year = new TextView(context);
                year.setTextColor(DESCRIPTION_TEXT_ACTIVE_COLOR);
                year.setText("год: " + data.year);
                year.setGravity(Gravity.CENTER_VERTICAL);
                year.setPadding(padding, padding, padding, 0);
                year.setTextSize(TypedValue.COMPLEX_UNIT_SP, (15 * orientation_correct) * font_scale);
                RelativeLayout.LayoutParams year_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                cont.addView(year, year_params);
            }

            // The cast block is skipped when the first entry is "n/a", whatever the later entries
            // hold.
            if (data.actors != null && data.actors.length > 0 && !data.actors[0].equalsIgnoreCase("n/a")) {
                TextView rol = new TextView(context);
                rol.setTextColor(IMDB_TEXT_PASSIVE_COLOR);
                rol.setText("В ролях:");
                rol.setGravity(Gravity.CENTER_VERTICAL);
                rol.setPadding(padding, padding, padding, 0);
                rol.setTextSize(TypedValue.COMPLEX_UNIT_SP, (15 * orientation_correct) * font_scale);
                RelativeLayout.LayoutParams rol_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                cont.addView(rol, rol_params);

                String actors_str = "";
                // Puts one name per line, with a trailing comma on all but the last: {"A","B","C"}
                // gives "A,\nB,\nC".
                for (int i = 0; i < data.actors.length; i++) {
                    actors_str = actors_str + (i == 0 ? "" : "\n")
                            + data.actors[i]
                            + (i + 1 < data.actors.length ? "," : "");
                }

                TextView actors = new TextView(context);
                actors.setTextColor(DESCRIPTION_TEXT_ACTIVE_COLOR);
                actors.setText(actors_str);
                actors.setGravity(Gravity.CENTER_VERTICAL);
                actors.setPadding(padding, 0, padding, 0);
                actors.setTextSize(TypedValue.COMPLEX_UNIT_SP, (15 * orientation_correct) * font_scale);
                RelativeLayout.LayoutParams actors_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                cont.addView(actors, actors_params);
            }

            // Posted so that it runs once gl_cont has been measured; the sizes below come from
            // what that row leaves free of SH and VS.
            gl_cont.post(new Runnable() {
                @Override
                public void run() {
                    // In portrait, the width left beside the row becomes the poster width, and the
                    // height follows at 14/9 using integer division: sh 600 gives 600/9 = 66,
                    // times 14 = 924.
                    int sh = SH - gl_cont.getMeasuredWidth();
                    int vs = VS - gl_cont.getMeasuredHeight();
                    int blank_sh = sh;
                    int blank_vs = sh / 9 * 14;
                    int max_vs = (int)(VS * 0.25f);

                    // Landscape instead uses twice the leftover height as the height and derives
                    // the width from vs at the same ratio, doubled. Portrait raises the height cap
                    // from 25% to 40% of VS.
                    if (!ORIENTATION_PORTRAIT) {
                        blank_vs = vs*2;
                        blank_sh = vs / 9 * 14 * 2;

                    } else{
                        max_vs = (int)(VS * 0.4f);
                    }

                    // When the height exceeds the cap, the width shrinks in proportion: with VS
                    // 1920 in portrait the cap is 768, so 600 by 924 becomes floor(600*768/924) =
                    // 498 by 768.
                    if (blank_vs > max_vs){
                        blank_sh = (int) Math.floor((double) blank_sh * max_vs / blank_vs);
                        blank_vs = max_vs;
                    }

                    if (ORIENTATION_PORTRAIT && blank_sh>sh){
                        blank_sh = sh;
                        blank_vs = sh / 9 * 14;
                    }

                    // RGB_565 placeholder filled with the headline colour, so it matches the first
                    // frame of the later fade.
                    blank = Bitmap.createBitmap(blank_sh, blank_vs, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(blank);
                    canvas.drawColor(HEADLINE_BACKGROUND_COLOR);
                    // With no poster, the placeholder carries centred text and stays as the final
                    // image; no spinner, task or click handler is set up.
                    if (data.poster==null) {
                        //DrawText in Center
                        String text = "Нет постера";
                        Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);
                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(Color.WHITE);
                        paint.setTypeface(tf);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setTextSize(24);
                        paint.setAntiAlias(true);
                        Rect textRect = new Rect();
                        paint.getTextBounds(text, 0, text.length(), textRect);
                        // With Align.CENTER the x coordinate is the text's horizontal centre,
                        // while y is the baseline, so the text sits just above the exact middle.
                        canvas.drawText(text, blank_sh / 2, blank_vs / 2, paint);
                    }


                    poster.setImageBitmap(blank);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(blank_sh, blank_vs);
                    poster.setLayoutParams(layoutParams);
                    poster.setVisibility(View.VISIBLE);
                    cont.setVisibility(View.VISIBLE);
                    if (data.poster != null) {
                        circle.setVisibility(View.VISIBLE);
                        circle.start();
                        // The spinner keeps running over the placeholder until LoadImagefromUrl
                        // stops it, on success or failure.
                        new LoadImagefromUrl().execute(poster, url);
                        poster.setClickable(true);
                        poster.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Taps before the download finishes, or after it fails, do nothing
                                // because original is still null.
                                if (original!=null) {
                                    int bitmapHeight = original.getHeight();
                                    int bitmapWidth = original.getWidth();
                                    // Fits the picture within the area less 80 pixels each way by
                                    // scaling its longer side to the limit: 600 wide by 900 tall
                                    // with VS 1080 becomes floor(600*1000/900) = 666 by 1000. A
                                    // square picture keeps its size.
                                    int maxHeight = VS - 80;
                                    int maxWidth = SH - 80;

                                    //Измеряем и высчитываем размеры
                                    if (bitmapHeight > bitmapWidth)
                                    {
                                        bitmapWidth = (int) Math.floor((double) bitmapWidth * maxHeight / bitmapHeight);
                                        bitmapHeight = maxHeight;
                                    } else if (bitmapWidth > bitmapHeight)
                                    {
                                        bitmapHeight = (int) Math.floor((double) bitmapHeight * maxWidth / bitmapWidth);
                                        bitmapWidth = maxWidth;
                                    }

                                    //Подгоняем пропорции начального изображения
                                    original = DjazCommon.scaleCenterCrop(original, bitmapHeight, bitmapWidth, -1);

                                    // custom dialog
                                    final Dialog dialog = new Dialog(context);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                    ImageView big_poster = new ImageView(context);
                                    big_poster.setAdjustViewBounds(true);
                                    big_poster.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    big_poster.setBackgroundColor(IMDB_HEAD_COLOR);
                                    big_poster.setPadding(padding/2, padding/2, padding/2, padding/2);
                                    big_poster.setImageBitmap(original);
                                    big_poster.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                    // Tapping the enlarged image closes the dialog.
                                    big_poster.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });

                                    dialog.setContentView(big_poster);
                                    // With the window background removed, only the image and its
                                    // padded frame show.
                                    dialog.getWindow().setBackgroundDrawable(null);
                                    dialog.show();
                                }
                            }
                        });


                    }
                }
            });
        }
    }

    /**
     * execute passes the poster ImageView and the URL; doInBackground keeps the view in ivPreview
     * for onPostExecute and returns loadBitmap's result, which is null on any failure.
     */
    private class LoadImagefromUrl extends AsyncTask<Object, Void, Bitmap> {
        ImageView ivPreview = null;
        int new_width, new_height;

        @Override
        protected Bitmap doInBackground(Object... params) {
            ivPreview = (ImageView) params[0];
            String url = (String) params[1];
            return loadBitmap(url);
        }

        @Override
        protected void onPostExecute(Bitmap res) {
            super.onPostExecute(res);

            // A failed download only stops the spinner. The width check keeps new_width - padding
            // at 1 or more for the crop below.
            if (res != null && ivPreview.getWidth() >= padding+1) {
                original = res;
                new_width = ivPreview.getWidth();
                // Keeps the picture's aspect ratio at the preview's current width: 300 by 450 at
                // width 200 gives floor(450*200/300) = 300.
                new_height = (int) Math.floor((double) res.getHeight() * new_width / res.getWidth());
                // The crop is one padding smaller each way because the ImageView has padding/2 on
                // each side, which together make one padding.
                final Bitmap result = DjazCommon.scaleCenterCrop(res, new_height - padding, new_width - padding, -1);

                // Ratio of the target height (picture plus padding) to the placeholder's current
                // height; the *100f and /100f cancel. With a result 284 tall, padding 16 and a
                // view 200 tall, the ratio is 1.5.
                float toYscale = (result.getHeight() + padding) * 100f / (ivPreview.getHeight() + 0) / 100f;
                // Stretches only vertically, from the placeholder toward the picture's height,
                // over 600 ms.
                Animation scale = new ScaleAnimation(1, 1, 1, toYscale);
                scale.setDuration(600);

                ivPreview.startAnimation(scale);
                scale.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        circle.stop();
                        circle.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Fades from the headline colour, the same fill as the placeholder, to the
                        // cropped picture over 600 ms.
                        TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                                new ColorDrawable(HEADLINE_BACKGROUND_COLOR),
                                new BitmapDrawable(getContext().getResources(), result),
                        });

                        ivPreview.setBackgroundColor(HEADLINE_BACKGROUND_COLOR);

                        ivPreview.setImageDrawable(td);
                        // The scale animation does not change layout, so the final size is applied
                        // here once it ends.
                        ivPreview.setLayoutParams(new RelativeLayout.LayoutParams(new_width, new_height));

                        td.startTransition(600);
                    }
                });
            } else {
                circle.stop();
                circle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One rating row: the source title, with an optional vote count, above a five-star bar, and
     * the numeric value in large text to its right. rating_str must parse as a float, and a value
     * of 0 leaves the row empty.
     */
    private class RatingLayout extends LinearLayout {

        public RatingLayout(Context context, String title_str, String rating_str, String votes_str) {
            super(context);

            setOrientation(HORIZONTAL);
            // Each star is 24 dp times font_scale, and the bar is five stars wide.
            int star_size = DjazCommon.dpToPx(24 * font_scale, context);
            float rating = Float.parseFloat(rating_str);

            if (rating != 0) {
                LinearLayout cont = new LinearLayout(context);
                cont.setOrientation(VERTICAL);
                cont.setPadding(padding, padding, padding/2, padding*2);
                addView(cont);

                TextView title = new TextView(context);
                title.setTextColor(DESCRIPTION_TEXT_ACTIVE_COLOR);
                title.setText(title_str + (votes_str != null ? " (" + votes_str + ")" : ""));
                title.setGravity(Gravity.CENTER_VERTICAL);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, (15) * font_scale);
                RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                cont.addView(title, title_params);

                RatingBar ratingBar = new RatingBar(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(star_size * 5, star_size);
                params.gravity = Gravity.CENTER_VERTICAL;
                ratingBar.setMinimumHeight(star_size);
                ratingBar.setLayoutParams(params);
                ratingBar.setIsIndicator(true);
                ratingBar.setFocusable(false);
                ratingBar.setOnTouchListener(null);
                ratingBar.setNumStars(5);
                ratingBar.setStepSize(0.15f);
                // The value is halved onto the five stars, so 7.4 shows as about 3.7 stars, filled
                // in 0.15 steps.
                ratingBar.setRating(rating / 2);
                // The same cropped star bitmap serves all three layers; only the colour filters
                // below tell them apart.
                Bitmap bm = DjazCommon.scaleCenterCrop(DjazFile.resToBitmap(context, R.drawable.setting_ic_star), star_size, star_size, -1);
                ratingBar.setProgressDrawable(buildRatingBarDrawables(new Bitmap[]{bm, bm, bm}));
                LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                // Layer 2 is the progress layer; it gets its own tint while the background and
                // secondary layers share one, so only the filled part stands out.
                stars.getDrawable(2).setColorFilter(0xFFFFCA00, PorterDuff.Mode.SRC_ATOP);
                stars.getDrawable(1).setColorFilter(0xFF4F4F4F, PorterDuff.Mode.SRC_ATOP);
                stars.getDrawable(0).setColorFilter(0xFF4F4F4F, PorterDuff.Mode.SRC_ATOP);
                cont.addView(ratingBar);

                TextView rating_text = new TextView(context);
                rating_text.setTextColor(DESCRIPTION_TEXT_ACTIVE_COLOR);
                rating_text.setText(rating_str);
                rating_text.setMaxHeight(star_size);
                rating_text.setGravity(Gravity.BOTTOM);
                // Each term uses integer division: with padding 16 the bottom padding is 16 + 8 +
                // 2 = 26 pixels.
                rating_text.setPadding(0, 0, padding/4, padding + padding/2 + padding / 7);
                rating_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, (24) * font_scale);
                RelativeLayout.LayoutParams rating_text_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                rating_text_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                addView(rating_text, rating_text_params);
            }
        }
    }

    /**
     * Builds the three-layer drawable a RatingBar uses, tagged with the background,
     * secondaryProgress and progress ids so the bar can find each layer; images needs at least
     * three entries. Layer 0 is the plain shape, while layers 1 and 2 are wrapped in left-anchored
     * horizontal ClipDrawables, so the bar's level reveals only the filled width.
     */
    private Drawable buildRatingBarDrawables(Bitmap[] images) {
        final int[] mRatingBarIds = {android.R.id.background, android.R.id.secondaryProgress, android.R.id.progress};
        // Eight radii, an x and a y for each of the four corners, all 5 pixels.
        float[] roundedCorners = new float[]{5, 5, 5, 5, 5, 5, 5, 5};
        Drawable[] layers = new Drawable[3];
        int i;
        for (i = 0; i < 3; i++) {
            ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
            // REPEAT tiles the star bitmap across the bar's width, so a bar five stars wide shows
            // five stars; CLAMP holds the vertical edge.
            BitmapShader bitmapShader = new BitmapShader(images[i], Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            sd.getPaint().setShader(bitmapShader);
            ClipDrawable cd = new ClipDrawable(sd, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            if (i == 0) {
                layers[i] = sd;
            } else {
                layers[i] = cd;
            }
        }
        LayerDrawable ld = new LayerDrawable(layers);
        for (i = 0; i < 3; i++) {
            ld.setId(i, mRatingBarIds[i]);
        }
        return ld;
    }

    /**
     * Downloads and decodes an image on the calling thread. It returns null when the URL is
     * malformed, the connection or read throws, or the stream does not decode.
     */
    public Bitmap loadBitmap(String strurl) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(strurl);
            URLConnection connection = url.openConnection();
            connection.setUseCaches(true);
            // Accepts a cached copy up to a week stale: 60*60*24*7 = 604800 seconds.
            int maxStale = 60 * 60 * 24 * 7;
            connection.addRequestProperty("Cache-Control", "max-stale=" + maxStale);
            InputStream in = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
