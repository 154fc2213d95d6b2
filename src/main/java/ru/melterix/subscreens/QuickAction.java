/*
 * Popup menu anchored to a view, built in code from ActionItem rows. addActionItem stores each
 * item and inserts its row into a vertical LinearLayout. That layout sits inside a ScrollView
 * under a RelativeLayout root, which is the popup content. show measures the root, places the
 * popup on the side of the anchor with more vertical room, caps the scroller height when the list
 * would not fit, and closes on a Menu key release. Tapping a non-sticky item sets mDidAction and
 * dismisses the popup, and onDismiss calls the dismiss listener only when no item tap closed it.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.dcomponent.ActionItem;

public class QuickAction extends PopupWindows implements PopupWindow.OnDismissListener {

	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private boolean mDidAction;
	private LinearLayout mTrack;
	private ScrollView mScroller;
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;
    /**
     * Popup width cached on the first show; 0 means not yet measured, so rows added after the
     * first show do not change the width used for placement.
     */
    private int rootWidth=0;
	private RelativeLayout mRootView;
	/**
	 * Count of items added, used as each row's position; it matches the item's index in
	 * actionItems because both grow once per call.
	 */
	private int mChildPos;
	/**
	 * Index in mTrack for the next child, counting separators as well as rows.
	 */
	private int mInsertPos;
    private Context context;

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	public QuickAction(Context context) {
		super(context);
        this.context=context;
        setRootViewId();
		mChildPos = 0;
	}

	/**
	 * Builds a fresh view tree and sets it as content; actionItems and both position counters are
	 * left as they were, so rows added earlier are not in the new tree.
	 */
	public void setRootViewId() {
        mRootView = new RelativeLayout(context);
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mScroller = new ScrollView(context);
        mScroller.setBackgroundResource(TvTheme.FILTER_MENU_BACKGROUND);
        mScroller.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mRootView.addView(mScroller);
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(LinearLayout.VERTICAL);
        mTrack.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mScroller.addView(mTrack);
		setContentView(mRootView);
	}
	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	// Item type 1 shows a checkbox; type 2 is a non-clickable bottom-aligned item preceded by a separator
	public void addActionItem(ActionItem action) {
		actionItems.add(action);
        float component_scale = DjazCommon.getComponentScale();

        // A separator is created for every item but is added to the list only for a type 2 item
        // that follows other rows.
        final TextView separator = new TextView(context);
        separator.setMinHeight(1);
        separator.setBackgroundColor(TvTheme.NOT_CHANGE_MENU_SEPARATOR_COLOR);
        separator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        String title=action.getTitle();
        Drawable icon=null;
        // An icon resource id above -1 takes precedence over an item drawable; with neither, icon
        // stays null.
        if(action.getIcon()>-1) icon = DjazCommon.DrawableFromResource(context, action.getIcon());
        else if(action.getDrawable()!=null) icon = action.getDrawable();
        final int color = action.getColor();
        final int type = action.getType();

        final RelativeLayout global_container = new RelativeLayout(context);
        global_container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Reads the theme's list selector drawable to use as the row's pressed background; the
        // TypedArray must be recycled after reading.
        TypedArray typedArray = context.obtainStyledAttributes(null, new int[]{android.R.attr.listSelector}, android.R.attr.listViewStyle, 0);
        final Drawable pressed = typedArray.getDrawable(0);
        typedArray.recycle();

        int height = DjazCommon.dpToPx(56 * component_scale, context);
        global_container.setBackgroundDrawable(pressed);
        global_container.setMinimumHeight(height);
        if(type==2) global_container.setGravity(Gravity.BOTTOM);
        else global_container.setGravity(Gravity.CENTER_VERTICAL);
        global_container.setFocusable(true);
        global_container.setClickable(true);

        int l_r_padding = DjazCommon.dpToPx(16f, context);
        int u_b_padding = DjazCommon.dpToPx(8f * component_scale, context);
        int c_padding = DjazCommon.dpToPx(12f, context);

        LinearLayout container = new LinearLayout(context);
        if(type==2) container.setGravity(Gravity.BOTTOM);
        else container.setGravity(Gravity.CENTER_VERTICAL);
        container.setPadding(l_r_padding, u_b_padding, l_r_padding, u_b_padding);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        float font_scale = DjazCommon.getFontScale();
        int size = DjazCommon.dpToPx(24f * font_scale, context);

        final ImageView img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        container.addView(img);

        if(type==1){
            container.setPadding(c_padding, 0, l_r_padding, 0);
            CheckBox checkbox = new CheckBox(context);
            // setScaleX and setScaleY need API 11, so the checkbox is scaled only on versions
            // above 11.
            if (Build.VERSION.SDK_INT > 11) {
                checkbox.setScaleX(font_scale);
                checkbox.setScaleY(font_scale);
            }

            RelativeLayout.LayoutParams c_p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            c_p.addRule(RelativeLayout.CENTER_VERTICAL);
            checkbox.setLayoutParams(c_p);
            container.addView(checkbox);
            checkbox.setChecked(action.isSelected());
            // The checkbox is not clickable, so taps reach the row's listener; its checked state
            // is read from isSelected once, when the row is built.
            checkbox.setClickable(false);

        }
        final TextView text = new TextView(context);
        if(type==2) text.setGravity(Gravity.BOTTOM);
        else text.setGravity(Gravity.CENTER_VERTICAL);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_scale * 16);
        RelativeLayout.LayoutParams text_p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if(type==2) text_p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        text.setLayoutParams(text_p);
        text.setTextColor(TvTheme.NOT_CHANGE_MENU_TEXT_COLOR);
        container.addView(text);

        if(icon!=null){
            img.setImageDrawable(icon);
            // The icon is tinted by multiplying it with the item color; white leaves it untinted.
            if(color!= Color.WHITE) img.setColorFilter(color , PorterDuff.Mode.MULTIPLY);
            text.setPadding(l_r_padding, 0, 0, 0);
        }else{
            if(type==1) {
                int c_padding1=DjazCommon.dpToPx(12f*font_scale, context);
                img.setVisibility(View.GONE);
                text.setPadding(c_padding1, 0, 0, 0);
            }else {
                img.setVisibility(View.GONE);
                text.setPadding(0, 0, 0, 0);
            }
        }
        // Without a title, the text is hidden and the row content is centered horizontally.
        if(title!=null) text.setText(title);
        else{
            global_container.setGravity(Gravity.CENTER_HORIZONTAL);
            text.setVisibility(View.GONE);
            text.setPadding(0, 0, 0, 0);
        }

        // Captured per row so the click handler reports the position and action id of the item it
        // was built for.
        final int pos = mChildPos;
        final int actionId = action.getActionId();
		if(type!=2) {
            global_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
                    }
                    // mDidAction is set before dismiss so that onDismiss skips the dismiss
                    // listener after an item tap; sticky items keep the popup open.
                    if (!getActionItem(pos).isSticky()) {
                        mDidAction = true;
                        dismiss();
                    }
                }
            });
        }else global_container.setClickable(false);

        // Example: after two ordinary items mInsertPos is 2, so a type 2 item puts its separator
        // at 2 and its row at 3, and leaves mInsertPos at 4.
        if(mInsertPos>0&&type==2){
            mTrack.addView(separator, mInsertPos);
            mInsertPos++;
        }
        global_container.addView(container);
		mTrack.addView(global_container, mInsertPos);
		mChildPos++;
        mInsertPos++;
	}

	public void show(View anchor) {
		preShow();
		// Reset so that a dismiss without an item tap reaches the dismiss listener.
		mDidAction = false;
		
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
			+ anchor.getHeight());
		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int rootHeight = mRootView.getMeasuredHeight();
		if (rootWidth == 0) {rootWidth = mRootView.getMeasuredWidth();}
		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
		int xPos;
		// Example: on a screen 1080 wide, an anchor at left 900 with width 100 and a popup 300
		// wide would overflow. So xPos = 900 - (300 - 100) = 700, and the popup's right edge lines
		// up with the anchor's at 1000; a negative result is clamped to 0.
		if ((anchorRect.left + rootWidth) > screenWidth) {
			xPos = anchorRect.left - (rootWidth - anchor.getWidth());
			if(xPos < 0) {xPos = 0;}
		} else {
			// When the popup fits, it is centered on an anchor wider than itself, or left-aligned
			// with a narrower one.
			if (anchor.getWidth() > rootWidth){
				xPos = anchorRect.centerX() - (rootWidth/2);
			} else {xPos = anchorRect.left;
			}
		}
		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;
		// The popup goes above the anchor only when there is strictly more room above than below.
		boolean onTop = (dyTop > dyBottom) ? true : false;
		int yPos;
		if (onTop) {
			// If the popup is too tall for the room above, it is pinned to the top and the
			// scroller height is cut to that room minus the anchor height.
			if (rootHeight > dyTop) {
				yPos = 0;
				ViewGroup.LayoutParams scrollerParams = mScroller.getLayoutParams();
				scrollerParams.height = dyTop - anchor.getHeight();
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			yPos = anchorRect.bottom;
			// Below the anchor, the scroller height is capped at the room below when the list is
			// taller.
			if (rootHeight > dyBottom) {
				ViewGroup.LayoutParams scrollerParams = mScroller.getLayoutParams();
				scrollerParams.height = dyBottom;

			}
		}

		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos+15, yPos);

        // Made focusable in touch mode so the content view can receive the key events handled
        // below.
        mWindow.getContentView().setFocusableInTouchMode(true);
		mWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
                final boolean out;
				// Only the release of a non-repeated Menu key dismisses the popup; every other key
				// is left unhandled.
				if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0
						&& event.getAction() == KeyEvent.ACTION_UP) {
					mWindow.dismiss();
                    out=true;
				}else out=false;
                return out;
			}
		});
	}

	public void setOnDismissListener(QuickAction.OnDismissListener listener) {
		// Registers this object as the window's dismiss listener through the inherited overload,
		// and keeps the caller's listener for onDismiss.
		setOnDismissListener(this);
		mDismissListener = listener;
	}

	@Override
	public void onDismiss() {
		if (!mDidAction && mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}

	public interface OnActionItemClickListener {
		/**
		 * pos is the item's index in the order of addActionItem calls, and actionId comes from
		 * that item.
		 */
		abstract void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		abstract void onDismiss();
	}


}
