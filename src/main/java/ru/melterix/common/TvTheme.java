/*
 * Holds the app's look as mutable static fields that other code reads when it colors its views.
 * setTheme is the single entry point that changes them. It picks a platform theme from the SDK
 * level and the requested theme and applies it to the activity. It then derives the header,
 * progress-line and header-text colors from CHANNEL_LIST_COLOR. Finally it overwrites the rest of
 * the color and resource fields with a dark or a light palette. getProgressColor and isColorDark
 * are the helpers behind the header step, and before the first setTheme call readers see the
 * initializers below, which agree with the dark palette for most fields but not all.
 */
package ru.melterix.common;

import android.app.Activity;
import android.graphics.Color;

import ru.melterix.tv.R;

/**
 * Every member is static, so all callers share one set of theme values, and a later setTheme call
 * replaces what an earlier one wrote.
 */
public class TvTheme {
	
	/**
	 * setTheme folds THEME_CH_LIST into THEME_LIGHT, so after a call this holds 0 or 1 for the
	 * three named inputs; any other int is stored as given.
	 */
	public static int CurrentTheme = 0;
	public static final int THEME_DARK = 0;
	public static final int THEME_LIGHT = 1;
	/**
	 * setTheme accepts this value but gives it exactly the light platform theme and the light
	 * palette.
	 */
	public static final int THEME_CH_LIST = 2;
	

	/**
	 * Base colors paired with darker _DK partners; getProgressColor uses them as case labels, so
	 * every value must stay a distinct compile-time constant or the switch will not compile.
	 */
	public static final int AMBER = 0xFFFFC107;
	public static final int AMBER_DK = 0xFFFF6F00;
	public static final int BLUE = 0xFF2196F3;
	public static final int BLUE_DK = 0xFF0D47A1;
	public static final int BLUE_GRAY = 0xFF607D8B;
	public static final int BLUE_GRAY_DK = 0xFF263238;
	public static final int BROWN = 0xFF795548;
	public static final int BROWN_DK = 0xFF3E2723;
	public static final int CYAN = 0xFF00BCD4;
	public static final int CYAN_DK = 0xFF006064;
	public static final int DEEP_ORANGE = 0xFFFF5722;
	public static final int DEEP_ORANGE_DK = 0xFFBF360C;
	public static final int DEEP_PURPLE = 0xFF673AB7;
	public static final int DEEP_PURPLE_DK = 0xFF311B92;
	public static final int GREEN = 0xFF4CAF50;
	public static final int GREEN_DK = 0xFF1B5E20;
	public static final int GREY = 0xFF9E9E9E;
	public static final int GREY_DK = 0xFF212121;
	public static final int INDIGO = 0xFF3F51B5;
	public static final int INDIGO_DK = 0xFF1A237E;
	public static final int LIGHT_BLUE = 0xFF03A9F4;
	public static final int LIGHT_BLUE_DK = 0xFF01579B;
	public static final int LIGHT_GREEN = 0xFF8BC34A;
	public static final int LIGHT_GREEN_DK = 0xFF33691E;
	public static final int LIME = 0xFFCDDC39;
	public static final int LIME_DK = 0xFF827717;
	public static final int ORANGE = 0xFFFF9800;
	public static final int ORANGE_DK = 0xFFE65100;
	public static final int PINK = 0xFFE91E63;
	public static final int PINK_DK = 0xFF880E4F;
	public static final int PURPLE = 0xFF9C27B0;
	public static final int PURPLE_DK = 0xFF4A148C;
	public static final int RED = 0xFFF44336;
	public static final int RED_DK = 0xFFB71C1C;
	public static final int TEAL = 0xFF009688;
	public static final int TEAL_DK = 0xFF004D40;
	public static final int YELLOW = 0xFFFFEB3B;
	public static final int YELLOW_DK = 0xFFF57F17;
	
	
	
	/**
	 * The only input setTheme reads for the header, so callers must assign it before calling
	 * setTheme. PROGRESS_LINE_COLOR is recomputed from it on each call.
	 */
	public static int CHANNEL_LIST_COLOR = BLUE;
	public static int PROGRESS_LINE_COLOR = BLUE_DK;
	
	/**
	 * ARGB ints with alpha in the top byte, so 0x50 here gives a mostly transparent grey. setTheme
	 * reassigns these per palette, except for SECOND_LINE_TEXT_COLOR and the two IMPORT_TITLE
	 * strings, which keep their initial values in both themes.
	 */
	public static int CHANNEL_VIEW_COLOR = 0x50333333;
	public static int DIVIDER_COLOR = 0xFF444444;
	public static int BACKGROUND_COLOR = 0xFF000000;
	public static int TEXT_COLOR = 0xFFFFFFFF;
	
	public static int IMDB_HEAD_COLOR = 0xFF252525;
	public static int IMDB_HEAD_TEXT_COLOR = 0xFF5C5C5C;
	public static int IMDB_TEXT_PASSIVE_COLOR = 0xFF706E6E;
	public static int LINE_TEXT_COLOR = 0xFFCCCCCC;
	public static int SECOND_LINE_TEXT_COLOR = 0xFF767676;
	public static int TIME_TEXT_COLOR = 0xFF4199BD;
	
	public static int SHADOW_COLOR = 0x96000000;
	
	/**
	 * Starts fully opaque, but the dark branch of setTheme sets 0x88007700 (alpha 0x88), so the
	 * value read changes after the first dark setTheme call.
	 */
	public static int CHANNEL_PROGRESS_COLOR = 0xFF007700;
	public static int CHANNEL_PROGRESS_SHADOW_TOP_COLOR =0x33000000;
	public static int CHANNEL_PROGRESS_SHADOW_BOTTOM_COLOR =0xAA000000;
	public static int DESCRIPTION_LABEL_BACKGROUND_COLOR = 0xFF252525;
	public static int DESCRIPTION_TEXT_ACTIVE_COLOR = 0xFFFFFFFF;
	public static int DESCRIPTION_TEXT_PASSIVE_COLOR = 0xFF444444;
	public static int DESCRIPTION_DIVIDER_COLOR = 0xFF444444;
	public static int DESCRIPTION_STAR_PASSIVE_COLOR = 0x50666666;
	public static int DESCRIPTION_STAR_PASSIVE_COLOR2 = 0xDD666666;
	public static int DESCRIPTION_STAR_OFF_COLOR = 0xFFCCCCCC;
	public static int DESCRIPTION_STAR_ON_COLOR = 0xFFC94E4F;
	public static int DESCRIPTION_AROW_COLOR = 0xFF606060;
	public static int FAVORITE_AROW_COLOR = 0xFFEE6060;
	
	public static int ALERT_BACKGROUND_COLOR = 0xFF000000;
	public static int ALERT_TEXT_COLOR = 0xFFCCCCCC;
	public static int IMAGE_MENU_BORDER_COLOR = 0xFF000000;
	public static int TAB_INDICATOR_BACKGROUND_COLOR = 0x40555555;
	public static int TAB_INDICATOR_COLOR = 0xFF444444;
	public static int EPG_INDICATOR_BACKGROUND_COLOR = 0xFF222222;
	/**
	 * The dark branch of setTheme writes 0xFF232323 here, not this initial 0xFF2E2E2E.
	 */
	public static int EPG_DIVIDER_COLOR = 0xFF2E2E2E;
	public static int EPG_INDICATOR_HOUR_TIME_COLOR = 0xFFFFFFFF;
	public static int EPG_INDICATOR_TIME_COLOR = 0xFF888888;
	
	public static int BUTTON_BACKGROUND_COLOR = 0xFF081B22;
	public static int BUTTON_PRESSED_COLOR = 0xFF134152;
	public static int BUTTON_LINE_COLOR = 0xFF33B5E5;
	public static int BUTTON_DISABLE_TEXT_COLOR = 0xFF444444;
	
	public static int FOOTER_DIVIDER_COLOR = 0xFF444444;
	public static int FOOTER_TEXT_PASSIVE_COLOR = 0xFF444444;
	public static int FOOTER_COLOR = 0xFF00B6E7;
	
	public static int HEADLINE_BACKGROUND_COLOR = 0x99404040;
	public static int DROP_LINE_TEXT_COLOR = 0xFFCCCCCC;
	public static int DROP_LINE2_TEXT_COLOR = 0xFF888888;
	public static int DROP_LINE_NUM_COLOR = 0xFF555555;
	
	/**
	 * Replaced by CHANNEL_LIST_COLOR on every setTheme call; HEAD_TEXT_COLOR, HEAD_MENU_ICON_COLOR
	 * and HEADER_THEME are derived from it.
	 */
	public static int HEADER_BACKGROUND_COLOR = BLUE;
	
	public static int HEAD_MENU_ICON_COLOR = 0xFFFFFFFF;
	public static int HEADER_SWITCH_BACKGROUND_COLOR = 0xFF1C1C1C;
	public static int HEADER_SW_WEEK_HOL_BACKGROUND_COLOR = 0xFF4D2929;
	public static int HEADER_SW_WEEK_BACKGROUND_COLOR = 0xFF3F3F3F;
	public static int HEADER_SW_WEEK_HOL_SEL_TEXT_COLOR = 0xFFFFA0A0;
	public static int HEADER_SW_WEEK_SEL_TEXT_COLOR = 0xFFCCCCCC;
	public static int HEADER_SW_WEEK_HOL_TEXT_COLOR = 0xFFB77979;
	public static int HEADER_SW_WEEK_TEXT_COLOR = 0xFF888888;
	public static int HEAD_SWITCH_POINT_COLOR = 0xFFFFFFFF;
	public static int HEAD_TEXT_COLOR = 0xFFFFFFFF;
	public static int HEAD_NUM_TEXT_COLOR = 0xFF000000;
	public static int HEAD_NUM_BACKGROUND_COLOR =0xFF2582A5;
	public static int HEADER_SEPARATOR_COLOR =0xFF444444;
	public static int LIST_EDGE_COLOR =0xFF000000;
	public static int ICON_COLOR =0xFFFFFFFF;
	public static int MENU_ICON_COLOR =0xFFFFFFFF;
	public static int MENU_CASH_ICON_COLOR =0xFFDBE533;
	public static int MENU_CASH_TEXT_COLOR =0xFFFEE415;
	public static int MENU_CASH_BACKGROUND_COLOR =0xFF312B01;
	public static int MAIN_MENU_BACKGROUND_COLOR =0xFF282828;
	public static int MAIN_MENU_HEADER_LOGO_FILL_COLOR =0xFF3E50B4;
	public static int MAIN_MENU_HEADER_TEXT1_COLOR =0xFFFFFFFF;
	public static int MAIN_MENU_HEADER_TEXT2_COLOR =0xB3FFFFFF;
	
	/**
	 * These two hold drawable resource ids, not colors, and switch between the holo dark and holo
	 * light dialog drawables.
	 */
	public static int FILTER_MENU_BACKGROUND = R.drawable.dialog_full_holo_dark;
	public static int FILTER_MENU_SEPARATOR_COLOR =0xFF444444;
	public static int FILTER_MENU_TEXT_COLOR =0xFFCCCCCC;
	public static int NOT_CHANGE_MENU_BACKGROUND = R.drawable.dialog_full_holo_dark;
	public static int NOT_CHANGE_MENU_SEPARATOR_COLOR =0xFF444444;
	public static int NOT_CHANGE_MENU_TEXT_COLOR =0xFFCCCCCC;
	
	public static int CATEGORY_FILM_COLOR = 0xFF740082;
	public static int CATEGORY_SERIAL_COLOR = 0xFFA90101;
	public static int CATEGORY_RAZVLEKATELNAYA_COLOR = 0xFFB1A305;
	public static int CATEGORY_POZNOVATELNAYA_COLOR = 0xFF139901;
	public static int CATEGORY_SPORT_COLOR =0xFF82B2BE;
	public static int CATEGORY_NOVOSTI_COLOR = 0xFF5599FF;
	public static int CATEGORY_DETYAM_COLOR = 0xFFAD5E00;
	public static int CATEGORY_NOT_COLOR = 0xFF888888;
	
	public static int CLOUD_BACKGROUND_COLOR=0xFF000000;
	/**
	 * Colors kept as "#rrggbb" strings rather than ARGB ints; setTheme swaps the two CLOUD
	 * strings, while the IMPORT_TITLE strings are never reassigned.
	 */
	public static String CLOUD_BOLDTEXT_COLOR ="#ffffff";
	public static String CLOUD_TEXT_COLOR ="#cccccc";
	public static String IMPORT_TITLE_TEXT_COLOR ="#ffffff";
	public static String IMPORT_TITLE_TEXT_SECOND_COLOR ="#ffaaaa";
	public static int LOCK_COLOR =0xFF747272;
	public static int LOCK_BACKGROUND_COLOR =0xFF000000;
	public static int IMPORT_TEXT_COLOR =0xFFBBBBBB;
	public static int HELP_TEXT_COLOR = 0xFFFFFFFF;
	public static int DOWNLOAD_BUTTON_TEXT_COLOR = 0xFFF3C300;
	public static int SPINNER_TEXT_COLOR = 0xFFFFFFFF;
	/**
	 * Style resource ids: the dialog style follows the palette, and HEADER_THEME is a platform
	 * dialog style chosen from the header color's darkness.
	 */
	public static int PREVIUS_DIALOG_THEME = R.style.DialogDarkTheme;
	public static int HEADER_THEME = android.R.style.Theme_DeviceDefault_Dialog;
	
	/**
	 * Recomputed by setTheme as true on API 21 and later; false until the first call.
	 */
	public static boolean material_theme = false;

	/**
	 * The platform style id last passed to Activity.setTheme; 0 until setTheme runs.
	 */
	public static int CURRENT_R_THEME = 0;

	public static boolean ORIENTATION_PORTRAIT = false; 
	/**
	 * Returns the app's stored theme constant, not the Android Theme object that Activity.getTheme
	 * gives.
	 */
	public static int getTheme (){
		return CurrentTheme;
	}
	
	// Returns the dark variant of a header color, or -1 if there is none
	public static int getProgressColor (int HeaderColor){
		// Starts at -1 and stays there for every _DK input and for any color outside the palette,
		// because those cases only break and there is no default. For example, BLUE 0xFF2196F3
		// gives BLUE_DK 0xFF0D47A1, while BLUE_DK itself gives -1. As an ARGB int, -1 is
		// 0xFFFFFFFF, opaque white.
		int pro_color = -1;
		switch(HeaderColor){
		
		case AMBER:
			 pro_color = AMBER_DK;
			 break;
		case AMBER_DK:
			 break;
		case BLUE:
			 pro_color = BLUE_DK;
			 break;
		case BLUE_DK:
			 break;
		case BLUE_GRAY:
			 pro_color = BLUE_GRAY_DK;
			 break;
		case BLUE_GRAY_DK:
			 break;
		case BROWN:
			 pro_color = BROWN_DK;
			 break;
		case BROWN_DK:
			 break;
		case CYAN:
			 pro_color = CYAN_DK;
			 break;
		case CYAN_DK:
			 break;
		case DEEP_ORANGE:
			 pro_color = DEEP_ORANGE_DK;
			 break;
		case DEEP_ORANGE_DK:
			 break;
		case DEEP_PURPLE:
			 pro_color = DEEP_PURPLE_DK;
			 break;
		case DEEP_PURPLE_DK:
			 break;
		case GREEN:
			 pro_color = GREEN_DK;
			 break;
		case GREEN_DK:
			 break;
		case GREY:
			 pro_color = GREY_DK;
			 break;
		case GREY_DK:
			 break;
		case INDIGO:
			 pro_color = INDIGO_DK;
			 break;
		case INDIGO_DK:
			 break;
		case LIGHT_BLUE:
			 pro_color = LIGHT_BLUE_DK;
			 break;
		case LIGHT_BLUE_DK:
			 break;
		case LIGHT_GREEN:
			 pro_color = LIGHT_GREEN_DK;
			 break;
		case LIGHT_GREEN_DK:
			 break;
		case LIME:
			 pro_color = LIME_DK;
			 break;
		case LIME_DK:
			 break;
		case ORANGE:
			 pro_color = ORANGE_DK;
			 break;
		case ORANGE_DK:
			 break;
		case PINK:
			 pro_color = PINK_DK;
			 break;
		case PINK_DK:
			 break;
		case PURPLE:
			 pro_color = PURPLE_DK;
			 break;
		case PURPLE_DK:
			 break;
		case RED:
			 pro_color = RED_DK;
			 break;
		case RED_DK:
			 break;
		case TEAL:
			 pro_color = TEAL_DK;
			 break;
		case TEAL_DK:
			 break;
		case YELLOW:
			 pro_color = YELLOW_DK;
			 break;
		case YELLOW_DK:
			 break;
		}
		
		return pro_color;
		
	}	
	
	public static boolean isColorDark(int color){
	    // Weighted luminance on 0..255 channels, inverted so that 1 is black; alpha is ignored.
	    // For BLUE 0xFF2196F3: 0.299*33 + 0.587*150 + 0.114*243 = 125.6, /255 = 0.493, darkness
	    // 0.507, so the color is dark. For YELLOW 0xFFFFEB3B the weighted sum is 220.9, so
	    // darkness is 0.134 and the color is light. A darkness of exactly 0.4 counts as dark.
	    double darkness = 1-(0.299*Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;
	    if(darkness<0.4){
	        return false; // It's a light color
	    }else{
	        return true; // It's a dark color
	    }
	}
	
	public static void setTheme(Activity activity, int theme){
		
		// Material styles exist only from API 21, so this flag gates them below.
		material_theme =  (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
		
		// After this fold, the THEME_CH_LIST labels below act only as aliases. An input other than
		// 0, 1 or 2 matches no case: CURRENT_R_THEME keeps its previous value (0 on a first call),
		// and the palette fields stay unchanged.
		CurrentTheme = (theme == THEME_CH_LIST ? THEME_LIGHT : theme);
		
		// Holo styles are used from API 11, Material from API 21, and the original Theme or
		// Theme_Light below API 11.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)  {
			switch (CurrentTheme) {
			case THEME_DARK:
				CURRENT_R_THEME = (material_theme ? android.R.style.Theme_Material : android.R.style.Theme_Holo);
				break;
			case THEME_LIGHT: 
				CURRENT_R_THEME = (material_theme ? android.R.style.Theme_Material_Light : android.R.style.Theme_Holo_Light);
				break;
			case THEME_CH_LIST:
				CURRENT_R_THEME = (material_theme ? android.R.style.Theme_Material_Light : android.R.style.Theme_Holo_Light);
				break;
			}
		} else {
			switch (CurrentTheme) {
				case THEME_DARK:
					 CURRENT_R_THEME = android.R.style.Theme;
					 break;
				case THEME_LIGHT: 
					CURRENT_R_THEME = android.R.style.Theme_Light;
					 break; 
				case THEME_CH_LIST: 
					CURRENT_R_THEME = android.R.style.Theme_Light;
					break; 			
			} 		
		}
		// Android applies an activity theme to views inflated afterwards, so this method should
		// run before the activity sets its content view.
		activity.setTheme(CURRENT_R_THEME);
		
		// HEADER_BACKGROUND_COLOR must be assigned first, because the next four lines read it.
		HEADER_BACKGROUND_COLOR = CHANNEL_LIST_COLOR;	
		// Becomes -1 (opaque white) when CHANNEL_LIST_COLOR is a _DK shade or is not in the
		// palette.
		PROGRESS_LINE_COLOR = getProgressColor(HEADER_BACKGROUND_COLOR);
		
		// With the default BLUE header, isColorDark is true, so header text and menu icons become
		// near-white 0xFFFAFAFA; a light header such as YELLOW gets grey 0xFF555555 instead.
		HEAD_TEXT_COLOR = (isColorDark(HEADER_BACKGROUND_COLOR) ? 0xFFFAFAFA : 0xFF555555);
		HEAD_MENU_ICON_COLOR = (isColorDark(HEADER_BACKGROUND_COLOR) ? 0xFFFAFAFA : 0xFF555555);
		
		
		// Dialogs opened from the header get a dark platform dialog style on a dark header and a
		// light one otherwise, regardless of the app palette.
		HEADER_THEME = (isColorDark(HEADER_BACKGROUND_COLOR) ? 
				android.R.style.Theme_DeviceDefault_Dialog : android.R.style.Theme_DeviceDefault_Light_Dialog);
		
		// This palette step is separate from the header colors above, and neither branch touches
		// HEADER_BACKGROUND_COLOR, HEAD_TEXT_COLOR or HEAD_MENU_ICON_COLOR.
		switch (CurrentTheme) {
		case THEME_DARK:
			CHANNEL_VIEW_COLOR = 0x50333333;
			DIVIDER_COLOR = 0xFF444444;
			BACKGROUND_COLOR = 0xFF000000;
			TEXT_COLOR = 0xFFFFFFFF;			
			IMDB_HEAD_COLOR = 0xFF252525;
			IMDB_HEAD_TEXT_COLOR = 0xFF5C5C5C;
			IMDB_TEXT_PASSIVE_COLOR = 0xFF706E6E;
			LINE_TEXT_COLOR = 0xFFCCCCCC;
			TIME_TEXT_COLOR = 0xFF4199BD;
			
			SHADOW_COLOR = 0x96000000;
			
			// Dark progress fill is about half transparent (alpha 0x88), unlike its opaque
			// initializer.
			CHANNEL_PROGRESS_COLOR = 0x88007700;
			CHANNEL_PROGRESS_SHADOW_TOP_COLOR =0x33000000;
			CHANNEL_PROGRESS_SHADOW_BOTTOM_COLOR =0xAA000000;
			DESCRIPTION_LABEL_BACKGROUND_COLOR = 0xFF252525;
			DESCRIPTION_TEXT_ACTIVE_COLOR = 0xFFFFFFFF;
			DESCRIPTION_TEXT_PASSIVE_COLOR = 0xFF444444;
			DESCRIPTION_DIVIDER_COLOR = 0xFF444444;
			DESCRIPTION_STAR_PASSIVE_COLOR = 0x50666666;
			DESCRIPTION_STAR_PASSIVE_COLOR2 = 0xDD666666;
			DESCRIPTION_STAR_OFF_COLOR = 0xFFCCCCCC;
			DESCRIPTION_STAR_ON_COLOR = 0xFFC94E4F;
			DESCRIPTION_AROW_COLOR = 0xFF606060;
			FAVORITE_AROW_COLOR = 0xFFEE6060;
			
			ALERT_BACKGROUND_COLOR = 0xFF000000;
			ALERT_TEXT_COLOR = 0xFFCCCCCC;
			IMAGE_MENU_BORDER_COLOR = 0xFF000000;
			TAB_INDICATOR_BACKGROUND_COLOR = 0x40555555;
			TAB_INDICATOR_COLOR = 0xFF444444;
			EPG_INDICATOR_BACKGROUND_COLOR = 0xFF222222;
			EPG_DIVIDER_COLOR = 0xFF232323;
			EPG_INDICATOR_HOUR_TIME_COLOR = 0xFFFFFFFF;
			EPG_INDICATOR_TIME_COLOR = 0xFF888888;
			
			BUTTON_BACKGROUND_COLOR = 0xFF081B22;
			BUTTON_PRESSED_COLOR = 0xFF134152;
			BUTTON_LINE_COLOR = 0xFF33B5E5;
			BUTTON_DISABLE_TEXT_COLOR = 0xFF444444;
			
			FOOTER_DIVIDER_COLOR = 0xFF444444;
			FOOTER_TEXT_PASSIVE_COLOR = 0xFF444444;
			FOOTER_COLOR = 0xFF00B6E7;
			
			HEADLINE_BACKGROUND_COLOR = 0x99404040;
			DROP_LINE_TEXT_COLOR = 0xFFCCCCCC;
			DROP_LINE2_TEXT_COLOR = 0xFF888888;
			DROP_LINE_NUM_COLOR = 0xFF555555;
			
			HEADER_SWITCH_BACKGROUND_COLOR = 0xFF1C1C1C;
			HEADER_SW_WEEK_HOL_BACKGROUND_COLOR = 0xFF4D2929;
			HEADER_SW_WEEK_BACKGROUND_COLOR = 0xFF3F3F3F;
			HEADER_SW_WEEK_HOL_SEL_TEXT_COLOR = 0xFFFFA0A0;
			HEADER_SW_WEEK_SEL_TEXT_COLOR = 0xFFCCCCCC;
			HEADER_SW_WEEK_HOL_TEXT_COLOR = 0xFFB77979;
			HEADER_SW_WEEK_TEXT_COLOR = 0xFF888888;
			HEAD_SWITCH_POINT_COLOR = 0xFFFFFFFF;
			HEAD_NUM_TEXT_COLOR = 0xFF000000;
			HEAD_NUM_BACKGROUND_COLOR =0xFF2582A5;
			HEADER_SEPARATOR_COLOR =0xFF444444;
			LIST_EDGE_COLOR =0xFF000000;
			ICON_COLOR =0xFFFFFFFF;
			MENU_ICON_COLOR =0xFFFFFFFF;
			MENU_CASH_ICON_COLOR =0xFFDBE533;
			MENU_CASH_TEXT_COLOR =0xFFFEE415;
			MENU_CASH_BACKGROUND_COLOR =0xFF312B01;
			MAIN_MENU_BACKGROUND_COLOR =0xFF282828;
			MAIN_MENU_HEADER_LOGO_FILL_COLOR =0xFF3E50B4;
			MAIN_MENU_HEADER_TEXT1_COLOR =0xFFFFFFFF;
			MAIN_MENU_HEADER_TEXT2_COLOR =0xB3FFFFFF;
			
			FILTER_MENU_BACKGROUND = R.drawable.dialog_full_holo_dark;
			FILTER_MENU_SEPARATOR_COLOR =0xFF444444;
			FILTER_MENU_TEXT_COLOR =0xFFCCCCCC;
			NOT_CHANGE_MENU_BACKGROUND = R.drawable.dialog_full_holo_dark;
			NOT_CHANGE_MENU_SEPARATOR_COLOR =0xFF444444;
			NOT_CHANGE_MENU_TEXT_COLOR =0xFFCCCCCC;
			
			CATEGORY_FILM_COLOR = 0xFF740082;
			CATEGORY_SERIAL_COLOR = 0xFFA90101;
			CATEGORY_RAZVLEKATELNAYA_COLOR = 0xFFB1A305;
			CATEGORY_POZNOVATELNAYA_COLOR = 0xFF139901;
			CATEGORY_SPORT_COLOR =0xFF82B2BE;
			CATEGORY_NOVOSTI_COLOR = 0xFF5599FF;
			CATEGORY_DETYAM_COLOR = 0xFFAD5E00;
			CATEGORY_NOT_COLOR = 0xFF888888;
			
			CLOUD_BACKGROUND_COLOR=0xFF000000;
			CLOUD_BOLDTEXT_COLOR ="#ffffff";
			CLOUD_TEXT_COLOR ="#cccccc";
			LOCK_COLOR =0xFF747272;
			LOCK_BACKGROUND_COLOR =0xFF000000;
			IMPORT_TEXT_COLOR =0xFFBBBBBB;
			HELP_TEXT_COLOR = 0xFFFFFFFF;
			DOWNLOAD_BUTTON_TEXT_COLOR = 0xFFF3C300;
			SPINNER_TEXT_COLOR = 0xFFFFFFFF;
			PREVIUS_DIALOG_THEME = R.style.DialogDarkTheme;
			break;
		// The THEME_CH_LIST label shares the light palette; with the fold above, only THEME_LIGHT
		// actually reaches it.
		case THEME_LIGHT:
		case THEME_CH_LIST:
			CHANNEL_VIEW_COLOR = 0x50EEEEEE;
			DIVIDER_COLOR = 0xFFCCCCCC;
			BACKGROUND_COLOR = 0xFFFFFFFF;
			TEXT_COLOR = 0xFF000000;
			IMDB_HEAD_COLOR = 0xFFFFFFFF;
			IMDB_HEAD_TEXT_COLOR = 0xFFCCCCCC;
			IMDB_TEXT_PASSIVE_COLOR = 0xFF706E6E;
			LINE_TEXT_COLOR = 0xFF000000;
			TIME_TEXT_COLOR = 0xFF005577;
			
			// Shadow flips to white at the same 0x96 alpha, so the overlay lightens instead of
			// darkening.
			SHADOW_COLOR = 0x96FFFFFF;
			
			CHANNEL_PROGRESS_COLOR = 0xFFDCEFFF;
			// 0 is fully transparent black, so the progress shadows paint nothing in the light
			// theme.
			CHANNEL_PROGRESS_SHADOW_TOP_COLOR =0;
			CHANNEL_PROGRESS_SHADOW_BOTTOM_COLOR =0;
			DESCRIPTION_LABEL_BACKGROUND_COLOR = 0xFFE6E6E6;
			DESCRIPTION_TEXT_ACTIVE_COLOR = 0xFF000000;
			DESCRIPTION_TEXT_PASSIVE_COLOR = 0xFFCCCCCC;
			DESCRIPTION_DIVIDER_COLOR = 0xFFCCCCCC;
			DESCRIPTION_STAR_PASSIVE_COLOR = 0x33777777;
			DESCRIPTION_STAR_PASSIVE_COLOR2 = 0x44777777;
			DESCRIPTION_STAR_OFF_COLOR = 0xFF777777;
			DESCRIPTION_STAR_ON_COLOR = 0xFFC94E4F;
			DESCRIPTION_AROW_COLOR = 0xFFC4C4C4;
			FAVORITE_AROW_COLOR = 0xFFEE6060;
			
			ALERT_BACKGROUND_COLOR = 0xFFFFFFFF;
			ALERT_TEXT_COLOR = 0xFF444444;
			IMAGE_MENU_BORDER_COLOR = 0xFFDFDFDF;
			TAB_INDICATOR_BACKGROUND_COLOR = 0xFFFFFFFF;
			TAB_INDICATOR_COLOR = 0xFFCCCCCC;
			EPG_INDICATOR_BACKGROUND_COLOR = 0xFFF5F5F5;
			EPG_DIVIDER_COLOR = 0xFFEEEEEE;
			EPG_INDICATOR_HOUR_TIME_COLOR = 0xFF000000;
			EPG_INDICATOR_TIME_COLOR = 0xFF888888;
			
			
			BUTTON_BACKGROUND_COLOR = 0xFFDDDDDD;
			BUTTON_PRESSED_COLOR = 0xFF9ED0E3;
			BUTTON_LINE_COLOR = 0xFF081B22;
			BUTTON_DISABLE_TEXT_COLOR = 0xFFCCCCCC;
			
			FOOTER_DIVIDER_COLOR = 0xFFCCCCCC;
			FOOTER_TEXT_PASSIVE_COLOR = 0xFF888888;
			FOOTER_COLOR = 0xFF005577;
			
			HEADLINE_BACKGROUND_COLOR = 0x99D5D5D5;
			DROP_LINE_TEXT_COLOR = 0xFF444444;
			DROP_LINE2_TEXT_COLOR = 0xFFCCCCCC;
			DROP_LINE_NUM_COLOR = 0xFFDCDCDC;
			
			HEADER_SWITCH_BACKGROUND_COLOR =  0xFFFEFEFE;
			HEADER_SW_WEEK_HOL_BACKGROUND_COLOR = 0xFFE8CBCB;
			HEADER_SW_WEEK_BACKGROUND_COLOR = 0xFFDADADA;
			HEADER_SW_WEEK_HOL_SEL_TEXT_COLOR = 0xFF6E0000;
			HEADER_SW_WEEK_SEL_TEXT_COLOR = 0xFF000000;
			HEADER_SW_WEEK_HOL_TEXT_COLOR = 0xFFB77979;
			HEADER_SW_WEEK_TEXT_COLOR = 0xFF888888;
			HEAD_SWITCH_POINT_COLOR = 0xFFE2E2E2;
			HEAD_NUM_TEXT_COLOR = 0xFFFFFFFF;
			HEAD_NUM_BACKGROUND_COLOR =0xFF6DABC3;
			HEADER_SEPARATOR_COLOR =0xFFCCCCCC;
			LIST_EDGE_COLOR =0xFFBCBCBC;
			ICON_COLOR =0xFF777777;
			MENU_ICON_COLOR =0xFF777777;
			MENU_CASH_ICON_COLOR =0xFF978530;
			MENU_CASH_TEXT_COLOR =0xFF978530;
			MENU_CASH_BACKGROUND_COLOR =0xFFFFF6B0;
			MAIN_MENU_BACKGROUND_COLOR =0xFFEDEDED;
			MAIN_MENU_HEADER_LOGO_FILL_COLOR = 0xFF3E50B4;
			MAIN_MENU_HEADER_TEXT1_COLOR = 0xFFFFFFFF;
			MAIN_MENU_HEADER_TEXT2_COLOR = 0xB3FFFFFF;
			
			FILTER_MENU_BACKGROUND = R.drawable.dialog_full_holo_light;
			FILTER_MENU_SEPARATOR_COLOR =0xFFD3D3D3;
			// Black text at alpha 0xDE, slightly softer than pure black.
			FILTER_MENU_TEXT_COLOR =0xDE000000;
			NOT_CHANGE_MENU_BACKGROUND = R.drawable.dialog_full_holo_light;
			NOT_CHANGE_MENU_SEPARATOR_COLOR =0xFFD3D3D3;
			NOT_CHANGE_MENU_TEXT_COLOR =0xFF444444;
			
			CATEGORY_FILM_COLOR =0xFFE4A5EB;
			CATEGORY_SERIAL_COLOR =0xFFEF8C8C;
			CATEGORY_RAZVLEKATELNAYA_COLOR =0xFFD5CF1E;
			CATEGORY_POZNOVATELNAYA_COLOR =0xFF8BD581;
			CATEGORY_SPORT_COLOR = 0xFF82B2BE;
			CATEGORY_NOVOSTI_COLOR =0xFF85B6FF;
			CATEGORY_DETYAM_COLOR = 0xFFFFC27A;
			CATEGORY_NOT_COLOR = 0xFF888888;
			
			CLOUD_BACKGROUND_COLOR=0xFFFFFFFF;
			CLOUD_BOLDTEXT_COLOR ="#000000";
			CLOUD_TEXT_COLOR ="#444444";
			LOCK_COLOR =0xFF747272;
			LOCK_BACKGROUND_COLOR =0xFFFFFFFF;
			IMPORT_TEXT_COLOR =0xFF666666;
			HELP_TEXT_COLOR = 0xFF000000;
			DOWNLOAD_BUTTON_TEXT_COLOR = 0xFFC09E00;
			SPINNER_TEXT_COLOR = 0xFF000000;
			// The light dialog style, paired with the light palette and the dialog_full_holo_light
			// drawables set above.
			PREVIUS_DIALOG_THEME = R.style.DialogLightTheme;	
			break;
		}
			
	}
	

}
