/*
 * Builds the app's shared screen frame: a vertical stack of header, button row, switcher, filter
 * line, scrollable centre area and footer inside one root container, plus an optional banner and,
 * on the main screen only, left and right slide-in menus. Callers fill or empty each slot through
 * the set, remove and add methods; every slot is a container that lives as long as this view. The
 * drawer and both menus exist only when the Context is the main activity, so every menu method
 * checks for null first. The banner and its resume, pause and destroy calls exist only when ads
 * are shown. The shadow overlay and the fade animations are created once, then cached and reused.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.TVControl;
import ru.melterix.tv.dcomponent.DDownloadHeaderLine;
import ru.melterix.tv.dcomponent.DHeaderBase;
import ru.melterix.tv.dcomponent.DThemeSelectLine;
import ru.melterix.tv.dcomponent.DUpLayar;

public class DjazScreenCanvas extends RelativeLayout
{
	/**
	 * Banner view; it is only created in the ad branch of initScreen, so it stays null in the pro
	 * and full-screen layouts.
	 */
	private DjazBaner adp;
	private LinearLayout UpContainer;
    private LinearLayout DownContainer;
    private RelativeLayout SwitchContainer;
    private RelativeLayout FilterLineContainer;
    private ShadowCont CenterContainer;    
    private RelativeLayout ButtonContainer;
    private RelativeLayout GlContainer;
    private RelativeLayout.LayoutParams midParams;
    private RelativeLayout.LayoutParams downParams;
    private RelativeLayout.LayoutParams upParams;
    private DrawerLayout drawer;
    private DjazRightMenu right_menu;
    private DjazMainMenu main_menu;
    private Context context;
    private DUpLayar UpLayar;
    private ImageView buff;
    /**
     * Screen sizes copied from TVControl when the view is built; SH is used below as a width
     * (drawer, shadow) and VS as a height (centre estimate).
     */
    private int VS = 0;
    private int SH = 0;
    private boolean full_screen = false;    
    /**
     * Id of the menu view that delMenu removes; -1 means no menu, and delMenu checks for values
     * above -1.
     */
    private int OpenedMenu = -1;

	/**
	 * Fade animations built lazily by getInAnim and getOutAnim, then shared by every caller.
	 */
	AnimationSet setin=null;
	AnimationSet setout=null;
	
    /**
     * Takes the banner out of the root container; the banner object is kept, so resume, pause and
     * destroy still reach it.
     */
    public void removeBaner()
    {
    	GlContainer.removeView(adp);
    }
    
    
    public DjazScreenCanvas(Context context) 
    {
            this(context,false);
    }
    
    public DjazScreenCanvas(Context context, boolean full_screen)
    {
    	super(context);
        this.context = context;
        // full_screen must be set before initScreen runs, because both the layout branches and the
        // ShadowCont constructor read it.
        this.full_screen = full_screen;
        SH = TVControl.SH;
    	VS = TVControl.VS;           
        setLayoutParams(new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);  
        initScreen();
    }

	public void initScreen()
    {
    	setBackgroundColor(TvTheme.BACKGROUND_COLOR);
    	
    	// Root of the slot stack; later it is either wrapped for the drawer or added to this view
    	// directly.
    	GlContainer = new RelativeLayout(context); 
        RelativeLayout.LayoutParams glParams  = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        
        int height = DjazCommon.dpToPx(56.0f, context);
        
        UpContainer = new LinearLayout(context);
        // The id must be set before any addRule reads getId, because the button row and the shadow
        // are anchored below this container.
        UpContainer.setId(11654);
        
        UpContainer.setOrientation(LinearLayout.VERTICAL);
        upParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, height);
        upParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);  
	    
	    UpLayar = new DUpLayar(context);
        UpLayar.setOrientation(LinearLayout.VERTICAL);
	    UpContainer.addView(UpLayar);
	    
	    ButtonContainer = new RelativeLayout(context);
	    ButtonContainer.setId(DjazID.BUTT_CONT);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Each slot is anchored below the one before it (header, buttons, switcher, filter), so
        // wrap-content slots that are empty take no height and the slots below move up.
        buttonParams.addRule(RelativeLayout.BELOW, UpContainer.getId());
        
        SwitchContainer = new RelativeLayout(context);
        SwitchContainer.setId(DjazID.SWITCH_CONT);
        RelativeLayout.LayoutParams switchParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switchParams.addRule(RelativeLayout.BELOW, ButtonContainer.getId());    	

        FilterLineContainer = new RelativeLayout(context);
        FilterLineContainer.setId(DjazID.FILTER_LINE_CONT);
        RelativeLayout.LayoutParams filter_lineParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        filter_lineParams.addRule(RelativeLayout.BELOW, SwitchContainer.getId());
        
        CenterContainer =  new ShadowCont(context);
        CenterContainer.setBackgroundColor(TvTheme.BACKGROUND_COLOR);

        CenterContainer.setId(DjazID.CENT_CONT);
        CenterContainer.setOrientation(LinearLayout.VERTICAL);   
        // The centre keeps its size rules in a field, because its vertical anchors are only added
        // once the branch below has chosen them.
        midParams  = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        
        DownContainer = new LinearLayout(context);
        DownContainer.setId(DjazID.DOWN_CONT);
        DownContainer.setOrientation(LinearLayout.VERTICAL);
        downParams  = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The footer is pinned to the bottom, and the centre and banner are laid out above it.
        downParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        
        // Реклама
        if(DjazID.PRO<1&&!full_screen)
        {
        	// The result chooses which banner class is built, and also which view the centre is
        	// anchored above.
        	boolean GooglePlayServices = DjazCommon.checkGooglePlayServices(context);
        	GlContainer.addView(UpContainer, upParams);
        	if(GooglePlayServices)
        		adp = new DjazBanerGoogle(context);
        	else
        		adp = new DjazBanerYandex(context);
        	RelativeLayout.LayoutParams paad = adp.getParams();
        	paad.addRule(RelativeLayout.ABOVE, DownContainer.getId());
        	
        	GlContainer.addView(adp, paad);

            GlContainer.addView(ButtonContainer, buttonParams);
            GlContainer.addView(SwitchContainer, switchParams);
            GlContainer.addView(FilterLineContainer, filter_lineParams);
        	// With the first banner type the centre is anchored above the view id 11555; otherwise
        	// it sits directly above the footer.
        	midParams.addRule(RelativeLayout.ABOVE,GooglePlayServices?11555:DownContainer.getId());
            midParams.addRule(RelativeLayout.BELOW,FilterLineContainer.getId());
            GlContainer.addView(CenterContainer, midParams);
            GlContainer.addView(DownContainer, downParams);
            
            // The banner is started only after every view has been added to the root.
            adp.Start();
        } else {
        	// In full-screen mode only the centre is added, and it has no anchor rules, so it
        	// fills the whole root.
        	if(!full_screen)
        		GlContainer.addView(UpContainer, upParams);
        	if(!full_screen)
        		GlContainer.addView(ButtonContainer, buttonParams);
            if(!full_screen)
            	GlContainer.addView(SwitchContainer, switchParams);
            if(!full_screen)
            	GlContainer.addView(FilterLineContainer, filter_lineParams);
            if(!full_screen)
            	midParams.addRule(RelativeLayout.ABOVE,DownContainer.getId());
            if(!full_screen)
            	midParams.addRule(RelativeLayout.BELOW,FilterLineContainer.getId());
            GlContainer.addView(CenterContainer, midParams);
            if(!full_screen)
            GlContainer.addView(DownContainer, downParams);        	
        }  
        
        // Боковые меню создаются только для главного экрана
        if("ru.melterix.tv.TVControl".equals(context.getClass().getName())){
        	drawer = new DrawerLayout(context);
	        drawer.addDrawerListener(new DrawerLayout.DrawerListener()
	        	{
					@Override
					public void onDrawerClosed(View v)
					{
						// Each time a drawer closes, the right menu is locked closed again, so it
						// cannot be swiped open; only openRightMenu can show it.
						drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,right_menu);
			        }

					@Override
					public void onDrawerOpened(View v)
					{
			            // The right menu is unlocked only while it is open, so the user can swipe
			            // it shut.
			            if(v.getId()==DjazID.RIGHT_MENU)
			            	drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,right_menu);
					}

					@Override
					public void onDrawerSlide(View v, float slideOffset) {}
					@Override
					public void onDrawerStateChanged(int newState) {}
	            });
	        FrameLayout fl = new FrameLayout(context);
	        fl.setId(11223344);
	        // The content view is added to the DrawerLayout first, as DrawerLayout requires, and
	        // the two menus follow it.
	        fl.addView(GlContainer);

	        boolean isPDA = false;
	        Configuration config = getResources().getConfiguration();
	        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
	        	isPDA = true;

	        // The width step is 64dp on large or larger screens and 56dp otherwise.
	        int increment = DjazCommon.dpToPx(isPDA?64:56,context);
	        
	        // Example: at density 2 on a normal screen the step is 112px; with SH 720 the width is
	        // min(608, 672) = 608, and with SH 1080 it is min(968, 672) = 672.
	        int width = Math.min(SH - increment, 6 * increment);
	        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
	        lp.gravity = Gravity.START;
	        DrawerLayout.LayoutParams rp = new DrawerLayout.LayoutParams(width,ViewGroup.LayoutParams.MATCH_PARENT);
	        rp.gravity = Gravity.END;
	        
	        main_menu = new DjazMainMenu(context,drawer);
	        main_menu.setId(DjazID.MAIN_MENU);
	        main_menu.setLayoutParams(lp);
	        
	        right_menu = new DjazRightMenu(context,drawer);
	        right_menu.setId(DjazID.RIGHT_MENU);
	        right_menu.setLayoutParams(rp);
	        
	        drawer.addView(fl, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	        drawer.addView(main_menu);
	        drawer.addView(right_menu);
	        
        	// The call without a view locks both edges; the next call locks the right menu alone,
        	// so both menus start locked and can only be opened from code.
        	drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        	drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,right_menu);
	        addView(drawer, glParams);
        } else 
        	addView(GlContainer, glParams);
    }

	/**
	 * Gives out the header holder that setHeader fills.
	 */
	public DUpLayar getProgressBar()
	{
		return UpLayar;
	}
	
    public void setMainMenuListener(AdapterView.OnItemClickListener listener)
    {
    	if(main_menu!=null)
    		main_menu.setOnItemClickListener(listener);
    }

    public void setRightMenuListener(AdapterView.OnItemClickListener listener)
    {
    	if(right_menu!=null)
    		right_menu.setOnItemClickListener(listener); 
	}

    /**
     * Locks both drawer edges closed, so neither menu can be swiped open.
     */
    public void mainMenuLock()
    {
    	if(drawer!=null)
    	{
	    	drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	    	drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, right_menu);
    	}
    }
    
    public void mainMenuUnLock()
    {
    	if(drawer!=null)
    	{
    		// Unlocking without a view unlocks both edges, so the right menu must be locked again
    		// afterwards to keep it closed to swipes.
    		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	    	drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, right_menu);
    	}
    }
    
    public void openMainMenu()
	{
    	if(drawer!=null)
    		drawer.openDrawer(Gravity.START);
	}
    
    
    public void openRightMenu()
	{
    	if(drawer!=null)
    		drawer.openDrawer(Gravity.END);
	}

    public void rebuildRightMenu()
    {
    	if(right_menu != null)
    		right_menu.rebuild();
    }
    
    /**
     * The new line is appended to the button row without clearing it first; removeThemeSelectLine
     * clears it.
     */
    public void setThemeSelectLine(Context context,AdapterView.OnItemSelectedListener listener,OnClickListener ott)
    {
    		DThemeSelectLine line = new DThemeSelectLine(context,listener,ott);
    		RelativeLayout.LayoutParams ThemeSelectLineParams  = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);    	
    		ButtonContainer.addView(line,ThemeSelectLineParams);
    }
    
    public boolean isDrawerOpen(){
    	if(drawer!=null&&(drawer.isDrawerOpen(main_menu)||drawer.isDrawerOpen(right_menu)))
    		return true ;
    	else
    		return false;
    }
    
    public void closeDrawer()
	{
		// Only one menu is closed per call, and the main menu is tried first.
		if(drawer.isDrawerOpen(main_menu))
		    drawer.closeDrawer(main_menu);
		else 
			if(drawer.isDrawerOpen(right_menu))
			    drawer.closeDrawer(right_menu);
	}

    
    public void removeThemeSelectLine()
    {
    			// Clears the whole button row, so it also removes a download line;
    			// removeDownloadButtonLine does the same.
    			ButtonContainer.removeAllViews();
    }
    
    public void setDownloadButtonLine(Context context, String text,OnClickListener ott,boolean mode)
    {
	   		DDownloadHeaderLine line = new DDownloadHeaderLine(context, text, ott,mode);
	   		// The fixed id lets AnimateDownloadButtonLine find this line again later.
	   		line.setId(DjazID.DOWNLOAD_HEADER_LINE);
	   		ButtonContainer.addView(line);
    }

    public void AnimateDownloadButtonLine(Context context)
    {
	   		DDownloadHeaderLine line = (DDownloadHeaderLine)ButtonContainer.findViewById(DjazID.DOWNLOAD_HEADER_LINE);
	   		if(line!=null)
	   			line.startAnimate(context);
    }
    
    public void removeDownloadButtonLine()
    {
    		ButtonContainer.removeAllViews();
    }
    
    public void setSwitcher(View v)
    {
    		// Replaces whatever switcher was shown, so the slot never holds more than one view.
    		SwitchContainer.removeAllViews();
    		RelativeLayout.LayoutParams SwParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	SwitchContainer.addView(v,SwParams);
    }
    
    public void removeSwitcher()
    {
    			SwitchContainer.removeAllViews();
    }
    
    public void setFilterLine(View v)
    {
    	FilterLineContainer.removeAllViews();
    	FilterLineContainer.addView(v);
    }
    
    public void removeFilterLine()
    {
    		FilterLineContainer.removeAllViews();
    }
    
    
    
    public void addComponentToCenter(View Container)
    {
    	// A null view is skipped, and so is one whose id is already found in the centre, so adding
    	// the same component twice has no effect.
    	if(Container!=null&&CenterContainer.findViewById(Container.getId())==null)
    	{ 
	        RelativeLayout.LayoutParams LstWParams  = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	        LstWParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	        try{
	        	CenterContainer.addView(Container,LstWParams);
	        }catch(IllegalStateException ie){
	        }
    	}	
    }
    
    /**
     * Like addComponentToCenter, but the height is wrap-content, there is no null check and no
     * exception is caught.
     */
    public void addComponent(View Container)
    {
	        if(CenterContainer.findViewById( Container.getId())==null)
	        {
		        RelativeLayout.LayoutParams LstWParams  = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        LstWParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		        CenterContainer.addView(Container,LstWParams);
	        }
    }

    
    
    public void removeAllComponent()
    {
	    	CenterContainer.removeAllViews();
	    	// After the centre is cleared, the main menu is rebuilt.
	    	main_menu.build();
    }

    /**
     * Gives the measured centre height, or an estimate when no layout pass has run yet and the
     * height is still 0.
     */
    public int getCenterBlokHeight()
    {
    	int ret = CenterContainer.getMeasuredHeight();
    	
    	if(ret==0){
	    	// measure(0,0) asks for an unspecified size, which gives each bar its natural height
	    	// before any layout.
	    	UpContainer.measure(0,0);
	    	DownContainer.measure(0,0);
	    	// Example: VS 1280, header 112, footer 100 and not pro gives 1280-112-100-(112+10) =
	    	// 946; when pro, the extra banner allowance is dropped and the result is 1068.
	    	ret = VS-UpContainer.getMeasuredHeight()-DownContainer.getMeasuredHeight()-(DjazID.PRO==1?0:UpContainer.getMeasuredHeight()+10);
    	}
    	return ret;
    }
    
    public void removeComponent(int id)
    {
	        View v = CenterContainer.findViewById(id);
	        if(v!=null)
		    	CenterContainer.removeView(v);
    }

    public void setHeader(View v,RelativeLayout.LayoutParams Params)
    {
    	try{
	    	UpContainer.setBackgroundColor(TvTheme.HEADER_BACKGROUND_COLOR);
	    	UpLayar.removeAllViews();
	    	// Headers of this type are given the main menu, which is null off the main screen.
	    	if(v instanceof DHeaderBase)
	    		((DHeaderBase)v).setMainMenu(main_menu);
	    	UpLayar.addView(v,Params);
    	}catch(IllegalStateException ie){
    		
    	}
    }

    public void setFooter(View v, RelativeLayout.LayoutParams Params)
    {
    	DownContainer.removeAllViews();
    	DownContainer.addView(v,Params);
    }

    
    public void setShadow()
    {
    	setShadow(true);
    }
    
    public void setShadow(boolean flag)
    {
    		// Id 99999 marks the overlay, so while it is already in the root, repeated calls add
    		// nothing.
    		if(GlContainer.findViewById(99999)==null)
    		{
		    	// The overlay view is built once and reused; once Recucle has cleared the context
		    	// it cannot be created.
		    	if(buff==null&&context!=null)
			    {
		    		buff = new ImageView(context);
		    		buff.setId(99999);
		    		buff.setBackgroundColor(TvTheme.SHADOW_COLOR);  
		    		buff.setScaleType(ImageView.ScaleType.CENTER_CROP);
		    	}
		    	if(buff!=null)
		    	{
			    	Animation animation = new AlphaAnimation(0.0f, 1.0f);
			        // A false flag makes the fade-in instant (duration 0).
			        animation.setDuration(flag?150:0);
			        buff.startAnimation(animation);
			        // The overlay is SH wide and is anchored between header and footer. It is
			        // added last, so it is drawn over the other slots but not over the drawer
			        // menus.
			        RelativeLayout.LayoutParams Params= new RelativeLayout.LayoutParams(SH,RelativeLayout.LayoutParams.MATCH_PARENT);

					Params.addRule(RelativeLayout.ALIGN_TOP);
					Params.addRule(RelativeLayout.BELOW,UpContainer.getId());
					Params.addRule(RelativeLayout.ABOVE,DownContainer.getId());
			        
			        GlContainer.addView(buff,Params);
		    	}
    		}
    }

    public void dellShadow()
    {
    		if(buff!=null)
    		{
		    	Animation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setDuration(400);
				buff.startAnimation(animation);		    		
				// The overlay is detached but kept in buff, so the next setShadow reuses it.
				GlContainer.removeView(buff);
			}
    }

	public int getCurrentMenuID() {
		return OpenedMenu;
	}
	
	public View getMenu()
	{
    	   return GlContainer.findViewById(OpenedMenu);
	}
	
	public void delMenu()
	{
		if(OpenedMenu>-1)
		{
			// Looked up from this view, not from GlContainer, so a menu placed anywhere under the
			// canvas is found.
			View menu = findViewById(OpenedMenu);
			menu.startAnimation(getOutAnim());
			GlContainer.removeView(menu);
			dellShadow();
		}	
		// Reset in every case, so a second call does nothing.
		OpenedMenu=-1;		
	}
	
	public AnimationSet getInAnim()
	{
    	if(setin==null)
    	{
	    	// The single fade-in set (0 to 1 alpha, 150ms) is built on first use.
	    	setin=new AnimationSet(true);
	        Animation animation = new AlphaAnimation(0.0f, 1.0f);
	      	 animation.setDuration(150);
	       setin.addAnimation(animation);
    	}
	        return setin;
	}
    
    public AnimationSet getOutAnim()
    {
      	if(setout==null)
    	{
    		// The single fade-out set (1 to 0 alpha, 150ms) is built on first use.
    		setout=new AnimationSet(true);
	    	Animation animation = new AlphaAnimation(1.0f, 0.0f);
	    	animation.setDuration(150);
	       setout.addAnimation(animation);
    	}
	    	return setout;
    }
    
    
    /**
     * The integer written into and read back from the saved instance state.
     */
    private int stateToSave;
	@Override
    public Parcelable onSaveInstanceState()
    {
            Parcelable superState = super.onSaveInstanceState();
            SavedState ss = new SavedState(superState);
            ss.stateToSave = this.stateToSave;
            return ss;

    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
           // State that was not saved by this class goes straight to the superclass.
           if(!(state instanceof SavedState))
           {
               super.onRestoreInstanceState(state);
               return;
           }
           SavedState ss = (SavedState)state;
           super.onRestoreInstanceState(ss.getSuperState());
           stateToSave = ss.stateToSave;
    }


    /**
     * Parcel form of the saved state: the superclass state followed by one int, read back in the
     * same order.
     */
    static class SavedState extends BaseSavedState
    {
            int stateToSave;

            SavedState(Parcelable superState)
            {
                    super(superState);
            }

            private SavedState(Parcel in)
            {
                    super(in);
                    this.stateToSave = in.readInt();
            }

            @Override
            public void writeToParcel(Parcel out, int flags)
            {
                    super.writeToParcel(out, flags);
                    out.writeInt(stateToSave);
            }

            /**
             * Android requires this static CREATOR to rebuild the state from a parcel.
             */
            public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
            {
                    public SavedState createFromParcel(Parcel in) {
                            return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                            return new SavedState[size];
                    }
            };
    }
    
    
    /**
     * The banner lifecycle calls are forwarded only when a banner exists.
     */
    public void resume(){
    	if(adp != null)
		adp.resume();
	}

	public void pause(){
		if(adp != null)
		adp.pause();
	}
	
    public void destroy() {
		if(adp != null)
		adp.destroy();
	}
    
    public void Recucle(){
    	destroy();
    	destroyDrawingCache();
    	// With the context cleared, setShadow can no longer create the overlay.
    	context = null;
    }
    
    /**
     * Centre container that draws fading edges at its top and bottom in the theme's edge colour.
     */
    private class ShadowCont extends LinearLayout
	{
		public ShadowCont(Context context){
			super(context);
			setVerticalFadingEdgeEnabled(true);
	        // The edge is 6px, or 0 in full-screen mode, which turns it off.
	        setFadingEdgeLength(full_screen?0:6);
	        // A LinearLayout normally skips drawing, so this flag is needed for the fading edges
	        // to be painted.
	        setWillNotDraw(false);
		}
        @Override
        public int getSolidColor()
        {
	        // A solid colour lets the fading edges be drawn as a gradient of this colour.
	        return TvTheme.LIST_EDGE_COLOR;
	    }
        @Override
        protected float getTopFadingEdgeStrength()
        {
        	// A fixed strength of 1 draws both edges fully at all times, whatever the scroll
        	// position.
        	return 1f;
        }
        @Override
        protected float getBottomFadingEdgeStrength()
        {
        	return 1f;
        }
	}

}
