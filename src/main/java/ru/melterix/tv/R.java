package ru.melterix.tv;

public final class R {
    public static final class anim {
        public static final int grow_from_bottom = 0x7f010000;
        public static final int grow_from_top = 0x7f010001;
    }
    public static final class attr {
/** Support library compatibility feature.
 Specify the ad sizes for the view.  Each ad size separated by a comma, e.g.
 "320x50,300x250".


 <p>One can also specify the string constant "SMART_BANNER" for a device
 specific size.


 <p>When using the non-compatible mode, specify the ad sizes using the adSize
 attribute.


 <p>The appearance for the ad sizes are specified below.  For example, <code>adSize="320x50"
 </code>is a 320x50.  Note that these strings are NOT localized (i.e. strings
 like "SMART_BANNER" should NOT be translated).
     <table>
       <tr>
         <th>Value</th>
         <th>Size</th>
       </tr>
       <tr>
         <td><code>BANNER</code></td>
         <td>320x50</td>
       </tr>
       <tr>
         <td><code>FULL_BANNER</code></td>
         <td>468x60</td>
       </tr>
       <tr>
         <td><code>LARGE_BANNER</code></td>
         <td>320x100</td>
       </tr>
       <tr>
         <td><code>LEADERBOARD</code></td>
         <td>728x90</td>
       </tr>
       <tr>
         <td><code>MEDIUM_RECTANGLE</code></td>
         <td>300x250</td>
       </tr>
       <tr>
         <td><code>SMART_BANNER</code></td>
         <td>Screen width x 32|50|90</td>
       </tr>
       <tr>
         <td><code>WIDE_SKYSCRAPER</code></td>
         <td>160x600</td>
       </tr>
     </table>
*/
        public static final int adSize = 0x7f020000;
/** Support library compatibility feature.
 Specify the ad sizes for the view.  Each ad size separated by a comma, e.g.
 "320x50,300x250".


 <p>One can also specify the string constant "SMART_BANNER" for a device
 specific size.


 <p>When using the non-compatible mode, specify the ad sizes using the adSizes
 attribute.


 <p>The appearance for the ad sizes are specified below.  For example, <code>adSize="320x50"
 </code>is a 320x50.  Note that these strings are NOT localized (i.e. strings
 like "SMART_BANNER" should NOT be translated).
     <table>
       <tr>
         <th>Value</th>
         <th>Size</th>
       </tr>
       <tr>
         <td><code>BANNER</code></td>
         <td>320x50</td>
       </tr>
       <tr>
         <td><code>FULL_BANNER</code></td>
         <td>468x60</td>
       </tr>
       <tr>
         <td><code>LARGE_BANNER</code></td>
         <td>320x100</td>
       </tr>
       <tr>
         <td><code>LEADERBOARD</code></td>
         <td>728x90</td>
       </tr>
       <tr>
         <td><code>MEDIUM_RECTANGLE</code></td>
         <td>300x250</td>
       </tr>
       <tr>
         <td><code>SMART_BANNER</code></td>
         <td>Screen width x 32|50|90</td>
       </tr>
       <tr>
         <td><code>WIDE_SKYSCRAPER</code></td>
         <td>160x600</td>
       </tr>
     </table>
*/
        public static final int adSizes = 0x7f020001;
/** Support library compatibility feature.
 Specify the Ad Unit ID for the view.
*/
        public static final int adUnitId = 0x7f020002;
        public static final int buttonSize = 0x7f020003;
        public static final int circleCrop = 0x7f020004;
        public static final int colorScheme = 0x7f020005;
        public static final int imageAspectRatio = 0x7f020006;
        public static final int imageAspectRatioAdjust = 0x7f020007;
        public static final int scopeUris = 0x7f020008;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f030000;
        public static final int common_google_signin_btn_text_dark_default = 0x7f030001;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f030002;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f030003;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f030004;
        public static final int common_google_signin_btn_text_light = 0x7f030005;
        public static final int common_google_signin_btn_text_light_default = 0x7f030006;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f030007;
        public static final int common_google_signin_btn_text_light_focused = 0x7f030008;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f030009;
        public static final int common_google_signin_btn_tint = 0x7f03000a;
    }
    public static final class drawable {
        public static final int about_ic = 0x7f040000;
        public static final int add_ic = 0x7f040001;
        public static final int app_icon = 0x7f040002;
        public static final int arrow_down = 0x7f040003;
        public static final int arrow_up = 0x7f040004;
        public static final int back_ic = 0x7f040005;
        public static final int background = 0x7f040006;
        public static final int blank = 0x7f040007;
        public static final int btn = 0x7f040008;
        public static final int btn_google_signin_normal = 0x7f040009;
        public static final int btn_google_signin_pressed = 0x7f04000a;
        public static final int btn_signin_normal = 0x7f04000b;
        public static final int btn_signin_pressed = 0x7f04000c;
        public static final int cash_ic = 0x7f04000d;
        public static final int category_child = 0x7f04000e;
        public static final int category_knowlege = 0x7f04000f;
        public static final int category_movie = 0x7f040010;
        public static final int category_news = 0x7f040011;
        public static final int category_series = 0x7f040012;
        public static final int category_smile = 0x7f040013;
        public static final int category_sport = 0x7f040014;
        public static final int category_unknown = 0x7f040015;
        public static final int ch_list_ic = 0x7f040016;
        public static final int ch_lists_ic = 0x7f040017;
        public static final int common_full_open_on_phone = 0x7f040018;
        public static final int common_google_signin_btn_icon_dark = 0x7f040019;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f04001a;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f04001b;
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f04001c;
        public static final int common_google_signin_btn_icon_disabled = 0x7f04001d;
        public static final int common_google_signin_btn_icon_light = 0x7f04001e;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f04001f;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f040020;
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f040021;
        public static final int common_google_signin_btn_text_dark = 0x7f040022;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f040023;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f040024;
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f040025;
        public static final int common_google_signin_btn_text_disabled = 0x7f040026;
        public static final int common_google_signin_btn_text_light = 0x7f040027;
        public static final int common_google_signin_btn_text_light_focused = 0x7f040028;
        public static final int common_google_signin_btn_text_light_normal = 0x7f040029;
        public static final int common_google_signin_btn_text_light_normal_background = 0x7f04002a;
        public static final int dialog_bottom_holo_dark = 0x7f04002b;
        public static final int dialog_bottom_holo_light = 0x7f04002c;
        public static final int dialog_full_holo_dark = 0x7f04002d;
        public static final int dialog_full_holo_light = 0x7f04002e;
        public static final int dialog_middle_holo_dark = 0x7f04002f;
        public static final int dialog_middle_holo_light = 0x7f040030;
        public static final int dialog_top_holo_dark = 0x7f040031;
        public static final int dialog_top_holo_light = 0x7f040032;
        public static final int download_ic = 0x7f040033;
        public static final int download_not_d = 0x7f040034;
        public static final int download_not_l = 0x7f040035;
        public static final int drag = 0x7f040036;
        public static final int exit_ic = 0x7f040037;
        public static final int favorites_ic = 0x7f040038;
        public static final int file_ic = 0x7f040039;
        public static final int filter_menu_ic = 0x7f04003a;
        public static final int folder_add_ic = 0x7f04003b;
        public static final int folder_back_ic = 0x7f04003c;
        public static final int folder_ic = 0x7f04003d;
        public static final int googleg_disabled_color_18 = 0x7f04003e;
        public static final int googleg_standard_color_18 = 0x7f04003f;
        public static final int gradient = 0x7f040040;
        public static final int history_ic = 0x7f040041;
        public static final int house_ic = 0x7f040042;
        public static final int ic_0 = 0x7f040043;
        public static final int ic_12 = 0x7f040044;
        public static final int ic_16 = 0x7f040045;
        public static final int ic_18 = 0x7f040046;
        public static final int ic_6 = 0x7f040047;
        public static final int ic_business = 0x7f040048;
        public static final int ic_city = 0x7f040049;
        public static final int ic_close = 0x7f04004a;
        public static final int ic_touch = 0x7f04004b;
        public static final int import_ic = 0x7f04004c;
        public static final int lock_ic = 0x7f04004d;
        public static final int love_ic = 0x7f04004e;
        public static final int menu_bg = 0x7f04004f;
        public static final int menu_ic = 0x7f040050;
        public static final int menu_ic_share = 0x7f040051;
        public static final int notifi_ic = 0x7f040052;
        public static final int now_ic = 0x7f040053;
        public static final int progress_c = 0x7f040054;
        public static final int search_menu = 0x7f040055;
        public static final int search_menu_ic = 0x7f040056;
        public static final int separator = 0x7f040057;
        public static final int setting_ic_cloud = 0x7f040058;
        public static final int setting_ic_internet = 0x7f040059;
        public static final int setting_ic_save = 0x7f04005a;
        public static final int setting_ic_star = 0x7f04005b;
        public static final int setting_ic_sync = 0x7f04005c;
        public static final int setting_ic_themes = 0x7f04005d;
        public static final int settings_ic = 0x7f04005e;
        public static final int splash = 0x7f04005f;
        public static final int splash_line = 0x7f040060;
        public static final int st = 0x7f040061;
        public static final int sub_menu_ic = 0x7f040062;
        public static final int swap_horizontal_ic = 0x7f040063;
        public static final int t = 0x7f040064;
        public static final int toolbar_edit_selectall = 0x7f040065;
        public static final int toolbar_edit_selectnone = 0x7f040066;
        public static final int trash_ic = 0x7f040067;
        public static final int tv_cloud = 0x7f040068;
        public static final int tv_ic = 0x7f040069;
        public static final int view_switch_channels_list = 0x7f04006a;
        public static final int view_switch_channels_logo = 0x7f04006b;
        public static final int view_switch_now_list = 0x7f04006c;
        public static final int view_switch_now_time = 0x7f04006d;
        public static final int warning = 0x7f04006e;
    }
    public static final class id {
        public static final int adjust_height = 0x7f050000;
        public static final int adjust_width = 0x7f050001;
        public static final int auto = 0x7f050002;
        public static final int dark = 0x7f050003;
        public static final int drag = 0x7f050004;
        public static final int icon_only = 0x7f050005;
        public static final int image = 0x7f050006;
        public static final int layout = 0x7f050007;
        public static final int layoutt = 0x7f050008;
        public static final int light = 0x7f050009;
        public static final int none = 0x7f05000a;
        public static final int progessBar = 0x7f05000b;
        public static final int progressbar = 0x7f05000c;
        public static final int standard = 0x7f05000d;
        public static final int text = 0x7f05000e;
        public static final int title = 0x7f05000f;
        public static final int wide = 0x7f050010;
    }
    public static final class integer {

        /**
         Version code for the Google Play services client libraries that was
 used to build this application. Can be used to work around bugs that are
 fixed in specific library versions.  Application and library build
 procedures might override this value, and since it is a static final
 variable, it may be inlined by the compiler of the app, so it is safest to
 assume it can be used only at runtime.
*/
        public static final int google_play_services_version = 0x7f060000;
    }
    public static final class layout {
        public static final int progress = 0x7f070000;
        public static final int progress_head = 0x7f070001;
    }
    public static final class string {
        public static final int app_name = 0x7f080000;
        public static final int common_google_play_services_enable_button = 0x7f080001;
        public static final int common_google_play_services_enable_text = 0x7f080002;
        public static final int common_google_play_services_enable_title = 0x7f080003;
        public static final int common_google_play_services_install_button = 0x7f080004;
        public static final int common_google_play_services_install_text = 0x7f080005;
        public static final int common_google_play_services_install_title = 0x7f080006;
        public static final int common_google_play_services_notification_ticker = 0x7f080007;
        public static final int common_google_play_services_unknown_issue = 0x7f080008;
        public static final int common_google_play_services_unsupported_text = 0x7f080009;
        public static final int common_google_play_services_update_button = 0x7f08000a;
        public static final int common_google_play_services_update_text = 0x7f08000b;
        public static final int common_google_play_services_update_title = 0x7f08000c;
        public static final int common_google_play_services_updating_text = 0x7f08000d;
        public static final int common_google_play_services_wear_update_text = 0x7f08000e;
        public static final int common_open_on_phone = 0x7f08000f;
        public static final int common_signin_button_text = 0x7f080010;
        public static final int common_signin_button_text_long = 0x7f080011;
        public static final int s1 = 0x7f080012;
        public static final int s2 = 0x7f080013;
        public static final int s3 = 0x7f080014;
        public static final int s4 = 0x7f080015;
        public static final int s5 = 0x7f080016;
        public static final int s6 = 0x7f080017;
    }
    public static final class style {
        public static final int DialogDarkTheme = 0x7f090000;
        public static final int DialogHoloDark = 0x7f090001;
        public static final int DialogHoloLight = 0x7f090002;
        public static final int DialogLightTheme = 0x7f090003;
        public static final int NotificationText = 0x7f090004;
        public static final int NotificationTitle = 0x7f090005;
        public static final int PauseDialogAnimation = 0x7f090006;
        public static final int Theme_IAPTheme = 0x7f090007;
        public static final int Theme_Splash_Theme = 0x7f090008;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = {
            0x7f020000, 0x7f020001, 0x7f020002
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        /**  LoadingImageView specific attributes. 
         */
        public static final int[] LoadingImageView = {
            0x7f020004, 0x7f020006, 0x7f020007
        };
        /**
         Force a square (1:1) aspect ratio.
         

         <p>This corresponds to the Google Photos behavior where some images are cropped
          to a fixed (square) aspect ratio. The image should be as large as possible, but
          centered and clipped.
          

         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          <attr name="circleCrop" format="boolean" />
*/
        public static final int LoadingImageView_circleCrop = 0;
        /**
         The aspect ratio of the view in w/h
         

         <p>This is typically used when you know this view should have a specific
          aspect ratio based off the content you will put in it.
          

         <p>Must be a floating point value, such as "<code>1.2</code>".
          <attr name="imageAspectRatio" format="float" />
*/
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
         Adjust the width/height to match the specified aspect ratio.
         

         <p>If this is specified with no aspectRatio parameter, the view uses
          the intrinsic aspect ratio of the content.
          

         <p>This can be useful in situations where the view has match_parent or
          some fixed width/height (e.g., 10dp) and you want to match the height to the
          view to the width.
          

         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          <attr name="imageAspectRatioAdjust" format="boolean" />
*/
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        /**  SignInButton specific attributes. Add these attributes to your 
         *  signin_button definition in your layout XML file to customize the button's size,
         *  color or scopes. 

         *  Included Attributes>
         *    <attr name="buttonSize" />
         *    <attr name="colorScheme" />
         *    <attr name="scopeUris" />
         *  </declare-styleable>

         */
        public static final int[] SignInButton = {
            0x7f020003, 0x7f020005, 0x7f020008
        };
        /**
         The type of sign in button to show
         

         <p>Must be one of the following constant values.
          <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <colgroup align="left" />
          <thead>
          <tr>
          <th>Constant</th><th>Value</th><th>Description</th>
          </tr>
          </thead>
          <tr><td><code>wide</code></td><td>0</td><td>A button with text like 'Sign in with Google'</td></tr>
          <tr><td><code>standard</code></td><td>1</td><td>A standard button with less text</td></tr>
          <tr><td><code>icon_only</code></td><td>2</td><td>A button with only an icon and no text</td></tr>
          </table>

          <attr name="buttonSize">
          <enum name="wide" value="0" />
          <enum name="standard" value="1" />
          <enum name="icon_only" value="2" />
          </attr>
*/
        public static final int SignInButton_buttonSize = 0;
        /**
         The color scheme of the sign in button
         

         <p>Must be one of the following constant values.
          <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <colgroup align="left" />
          <thead>
          <tr>
          <th>Constant</th><th>Value</th><th>Description</th>
          </tr>
          </thead>
          <tr><td><code>light</code></td><td>0</td><td>A light sign in button</td></tr>
          <tr><td><code>dark</code></td><td>1</td><td>A dark sign in button</td></tr>
          <tr><td><code>auto</code></td><td>2</td><td>Automatically set the color scheme according to the current activity Theme</td></tr>
          </table>

          <attr name="colorScheme">
          <enum name="light" value="0" />
          <enum name="dark" value="1" />
          <enum name="auto" value="2" />
          </attr>
*/
        public static final int SignInButton_colorScheme = 1;
        /**
         Space separated string of URIs for scopes that should be requested
         after sign in if consent has not yet been granted.
         

         <p>Must be a string value, such as "<code>"string"</code>".
          <attr name="scopeUris" format="string" />
*/
        public static final int SignInButton_scopeUris = 2;
    };
    public static final class xml {
        public static final int sync_tv = 0x7f0b0000;
    }
}
