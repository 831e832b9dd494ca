package com.mirabex;

/**
 * Wrapper for resource identifiers.
 */
public final class R {

	public static final class styleable {
		/**
		 * <attr>s included in a declare-styleable
		 */
		public static final int[] Panel = { 0x7f010000, 0x7f010001, 0x7f010002,
				0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007 };

		public static final int Panel_animationDuration = 0;

		public static final int Panel_closedHandle = 7;

		public static final int Panel_content = 3;

		public static final int Panel_handle = 2;

		public static final int Panel_linearFlying = 4;

		public static final int Panel_openedHandle = 6;

		public static final int Panel_position = 1;

		public static final int Panel_weight = 5;
	};

	/**
	 * Xml = 0x7f050000
	 */
	public static final class xml {
		public static final int pref = 0x7f050000;
	};

	/**
	 * String = 0x7f070000
	 */
	public static final class string {
		public static final int app_name = 0x7f070029;
		public static final int audio_mode_default = 0x7f07002f;
		public static final int buffering_message = 0x7f070001;
		public static final int cache_app_live_bg = 0x7f070072;
		public static final int cache_app_logo = 0x7f070075;
		public static final int cache_app_playlist_bg = 0x7f070074;
		public static final int cache_app_splash = 0x7f070073;
		public static final int cache_panel_md5_addfav = 0x7f070044;
		public static final int cache_panel_md5_addfav_disabled = 0x7f070046;
		public static final int cache_panel_md5_addfav_focus = 0x7f070045;
		public static final int cache_panel_md5_bg = 0x7f070071;
		public static final int cache_panel_md5_buy = 0x7f070047;
		public static final int cache_panel_md5_buy_disabled = 0x7f070049;
		public static final int cache_panel_md5_buy_focus = 0x7f070048;
		public static final int cache_panel_md5_comments = 0x7f07005c;
		public static final int cache_panel_md5_comments_disabled = 0x7f07005e;
		public static final int cache_panel_md5_comments_focus = 0x7f07005d;
		public static final int cache_panel_md5_exit = 0x7f070050;
		public static final int cache_panel_md5_exit_disabled = 0x7f070052;
		public static final int cache_panel_md5_exit_focus = 0x7f070051;
		public static final int cache_panel_md5_help = 0x7f07004d;
		public static final int cache_panel_md5_help_disabled = 0x7f07004f;
		public static final int cache_panel_md5_help_focus = 0x7f07004e;
		public static final int cache_panel_md5_info = 0x7f07005f;
		public static final int cache_panel_md5_info_disabled = 0x7f070061;
		public static final int cache_panel_md5_info_focus = 0x7f070060;
		public static final int cache_panel_md5_lyrics = 0x7f070062;
		public static final int cache_panel_md5_lyrics_disabled = 0x7f070064;
		public static final int cache_panel_md5_lyrics_focus = 0x7f070063;
		public static final int cache_panel_md5_playlist = 0x7f07004a;
		public static final int cache_panel_md5_playlist_disabled = 0x7f07004c;
		public static final int cache_panel_md5_playlist_focus = 0x7f07004b;
		public static final int cache_panel_md5_podcasts = 0x7f070059;
		public static final int cache_panel_md5_podcasts_disabled = 0x7f07005b;
		public static final int cache_panel_md5_podcasts_focus = 0x7f07005a;
		public static final int cache_panel_md5_sample = 0x7f070065;
		public static final int cache_panel_md5_sample_disabled = 0x7f070067;
		public static final int cache_panel_md5_sample_focus = 0x7f070066;
		public static final int cache_panel_md5_setup = 0x7f070053;
		public static final int cache_panel_md5_setup_disabled = 0x7f070055;
		public static final int cache_panel_md5_setup_focus = 0x7f070054;
		public static final int cache_panel_md5_share = 0x7f070068;
		public static final int cache_panel_md5_share_disabled = 0x7f07006a;
		public static final int cache_panel_md5_share_focus = 0x7f070069;
		public static final int cache_panel_md5_tellmore = 0x7f07006b;
		public static final int cache_panel_md5_tellmore_disabled = 0x7f07006d;
		public static final int cache_panel_md5_tellmore_focus = 0x7f07006c;
		public static final int cache_panel_md5_textstation = 0x7f07006e;
		public static final int cache_panel_md5_textstation_disabled = 0x7f070070;
		public static final int cache_panel_md5_textstation_focus = 0x7f07006f;
		public static final int cache_panel_md5_twitter = 0x7f070056;
		public static final int cache_panel_md5_twitter_disabled = 0x7f070058;
		public static final int cache_panel_md5_twitter_focus = 0x7f070057;
		public static final int cache_panel_md5_video = 0x7f070041;
		public static final int cache_panel_md5_video_disabled = 0x7f070043;
		public static final int cache_panel_md5_video_focus = 0x7f070042;
		public static final int connecting_message = 0x7f070000;
		public static final int data_loaded_message = 0x7f070003;
		public static final int detecting_radio_settings = 0x7f070014;
		public static final int favtitle_podcast_show = 0x7f070008;
		public static final int favtitle_podcasts = 0x7f070007;
		public static final int favtitle_song = 0x7f070009;
		public static final int favtitle_sponsors = 0x7f07000a;
		public static final int first_start_dialog_title = 0x7f07003f;
		public static final int loading_message = 0x7f070002;
		public static final int loading_please_wait = 0x7f070013;
		public static final int log_email = 0x7f07007f;
		public static final int log_pass = 0x7f070080;
		public static final int log_target = 0x7f070081;
		public static final int log_theme_template = 0x7f07007e;
		public static final int loyalty_cancel = 0x7f07001f;
		public static final int loyalty_countdown = 0x7f070020;
		public static final int loyalty_curr_pts = 0x7f070021;
		public static final int loyalty_forgot_password = 0x7f070024;
		public static final int loyalty_forgot_password_cancel = 0x7f070026;
		public static final int loyalty_forgot_password_email = 0x7f070025;
		public static final int loyalty_forgot_password_ok = 0x7f070027;
		public static final int loyalty_invalid_session_message = 0x7f070022;
		public static final int loyalty_login = 0x7f07001e;
		public static final int loyalty_password = 0x7f07001d;
		public static final int loyalty_save_password = 0x7f070023;
		public static final int loyalty_userid = 0x7f07001c;
		public static final int main_openingStationWebsite = 0x7f07001a;
		public static final int main_openingStationWebsiteTitle = 0x7f07001b;
		public static final int network_error_netwrok_not_in_range = 0x7f070015;
		public static final int network_error_problem_getting_connection = 0x7f070016;
		public static final int notification_message = 0x7f070028;
		public static final int playlist_loading_button = 0x7f070006;
		public static final int playlist_more_button = 0x7f070005;
		public static final int podcast_resume_ask = 0x7f070076;
		public static final int podcast_resume_continue = 0x7f070077;
		public static final int podcast_resume_restart = 0x7f070078;
		public static final int pref_audio_mode = 0x7f07002c;
		public static final int pref_chunk_size = 0x7f07003c;
		public static final int pref_extra_buff = 0x7f070030;
		public static final int pref_first_start_dialog = 0x7f070040;
		public static final int pref_pause_threshold = 0x7f070036;
		public static final int pref_radio_settings_detected = 0x7f07002b;
		public static final int pref_restart_threshold = 0x7f070039;
		public static final int pref_send_log = 0x7f070079;
		public static final int pref_start_buff = 0x7f070032;
		public static final int restart_app = 0x7f070017;
		public static final int restart_app_continue_btn = 0x7f070019;
		public static final int restart_app_exit_btn = 0x7f070018;
		public static final int share_link_subj = 0x7f07002a;
		public static final int smtp_auth = 0x7f07007d;
		public static final int smtp_host = 0x7f07007b;
		public static final int smtp_port = 0x7f07007c;
		public static final int starting_message = 0x7f070004;
		public static final int summary_audio_mode = 0x7f07002e;
		public static final int text_audio_mode = 0x7f07002d;
		public static final int text_chunk_default = 0x7f07003e;
		public static final int text_chunk_size = 0x7f07003d;
		public static final int text_extra_buff = 0x7f070031;
		public static final int text_pause_default = 0x7f070038;
		public static final int text_pause_threshold = 0x7f070037;
		public static final int text_restart_default = 0x7f07003b;
		public static final int text_restart_threshold = 0x7f07003a;
		public static final int text_send_log = 0x7f07007a;
		public static final int text_start_buff = 0x7f070034;
		public static final int text_start_default = 0x7f070035;
		public static final int text_total_buffer = 0x7f070033;
		public static final int title_favorites = 0x7f07000b;
		public static final int title_most_played = 0x7f07000e;
		public static final int title_most_popular_favorites = 0x7f07000f;
		public static final int title_podcasts = 0x7f07000c;
		public static final int title_recently_played = 0x7f070010;
		public static final int title_root = 0x7f07000d;
		public static final int title_stations = 0x7f070012;
		public static final int title_twitter = 0x7f070011;
	};

	/**
	 * Layout = 0x7f030000
	 */
	public static final class layout {
		public static final int airkastplaylist_item = 0x7f030000;
		public static final int center_aligned_dialog = 0x7f030001;
		public static final int favorites_header = 0x7f030002;
		public static final int firstlaunchdialog = 0x7f030003;
		public static final int forgot_password_dialog = 0x7f030004;
		public static final int list_footer = 0x7f030005;
		public static final int list_item = 0x7f030006;
		public static final int loyalty_login = 0x7f030007;
		public static final int main = 0x7f030008;
		public static final int main_layout = 0x7f030009;
		public static final int play_list_item = 0x7f03000a;
		public static final int playlist = 0x7f03000b;
		public static final int playlist_header = 0x7f03000c;
		public static final int playlist_separator = 0x7f03000d;
		public static final int podcast_playlist_item = 0x7f03000e;
		public static final int settings = 0x7f03000f;
		public static final int sharedialog = 0x7f030010;
		public static final int song_layout = 0x7f030011;
		public static final int textlist_item = 0x7f030012;
		public static final int twitter_list_item = 0x7f030013;
		public static final int videoplay = 0x7f030014;
		public static final int webinfo_activity = 0x7f030015;
	};

	/**
	 * Id = 0x7f060000
	 */
	public static final class id {
		public static final int RelativeLayout01 = 0x7f060054;
		public static final int ScrollView01 = 0x7f060049;
		public static final int TableLayout01 = 0x7f06004b;
		public static final int TableRow01 = 0x7f06004f;
		public static final int TableRow02 = 0x7f06004c;
		public static final int TextView01 = 0x7f060050;
		public static final int TextView02 = 0x7f06004d;
		public static final int aircastItem_additionalInfo = 0x7f060007;
		public static final int aircastItem_layout = 0x7f060005;
		public static final int airkastplaylist_list_item_layout = 0x7f060004;
		public static final int begin_screen = 0x7f06002a;
		public static final int bottom = 0x7f060001;
		public static final int browser = 0x7f060057;
		public static final int buffering_button_image = 0x7f06001d;
		public static final int center_aligned_dialog_message = 0x7f06000a;
		public static final int chevron = 0x7f060048;
		public static final int close = 0x7f060080;
		public static final int content = 0x7f06007f;
		public static final int email = 0x7f060056;
		public static final int frameLayout = 0x7f06001a;
		public static final int left = 0x7f060002;
		public static final int listFooter_fetchNext = 0x7f06000e;
		public static final int listFooter_root = 0x7f06000b;
		public static final int loyalty_cancelButton = 0x7f060017;
		public static final int loyalty_close = 0x7f060018;
		public static final int loyalty_forgot_password = 0x7f060015;
		public static final int loyalty_forgot_password_email = 0x7f06000d;
		public static final int loyalty_loginButton = 0x7f060016;
		public static final int loyalty_password = 0x7f060013;
		public static final int loyalty_progressBar = 0x7f060019;
		public static final int loyalty_save_password = 0x7f060014;
		public static final int loyalty_site_name = 0x7f060011;
		public static final int loyalty_stationLogo = 0x7f060010;
		public static final int loyalty_userId = 0x7f060012;
		public static final int main_CoverContainer = 0x7f060035;
		public static final int main_artist_name = 0x7f06003a;
		public static final int main_back_cover_scrollView = 0x7f060024;
		public static final int main_back_cover_song_list = 0x7f060025;
		public static final int main_connectingTextView = 0x7f06001e;
		public static final int main_coverEnlargedBack = 0x7f060023;
		public static final int main_coverEnlargedBackContainer = 0x7f060022;
		public static final int main_coverEnlargedContainer = 0x7f060020;
		public static final int main_coverEnlargedFront = 0x7f060021;
		public static final int main_coverFront = 0x7f060036;
		public static final int main_loyalty_countdown = 0x7f060031;
		public static final int main_loyalty_current_points = 0x7f060034;
		public static final int main_loyalty_current_points_label = 0x7f060033;
		public static final int main_loyalty_site_name = 0x7f060030;
		public static final int main_loyalty_time = 0x7f060032;
		public static final int main_lyrics_text = 0x7f060038;
		public static final int main_onAirText = 0x7f06002f;
		public static final int main_overlay_imageView = 0x7f06001f;
		public static final int main_scrollView = 0x7f060037;
		public static final int main_song_name = 0x7f060039;
		public static final int name = 0x7f06000f;
		public static final int navigation = 0x7f060066;
		public static final int panelContent = 0x7f060028;
		public static final int panelContent_container = 0x7f060029;
		public static final int panelHandle = 0x7f060027;
		public static final int pauseBytes = 0x7f060051;
		public static final int play_button_image = 0x7f06001b;
		public static final int playlist_artist = 0x7f06003d;
		public static final int playlist_backButton = 0x7f060042;
		public static final int playlist_editButton = 0x7f060044;
		public static final int playlist_header_root = 0x7f060046;
		public static final int playlist_item_checkToDelete = 0x7f060008;
		public static final int playlist_item_chevron = 0x7f060009;
		public static final int playlist_items = 0x7f060041;
		public static final int playlist_jewel_case = 0x7f06003b;
		public static final int playlist_name = 0x7f060006;
		public static final int playlist_playedAt = 0x7f06003e;
		public static final int playlist_played_date = 0x7f060040;
		public static final int playlist_played_time = 0x7f06003f;
		public static final int playlist_progressBar = 0x7f060045;
		public static final int playlist_separator_text = 0x7f060047;
		public static final int playlist_songName = 0x7f06003c;
		public static final int playlist_title = 0x7f060043;
		public static final int podcastSeek = 0x7f060065;
		public static final int progressBar = 0x7f060082;
		public static final int providerList = 0x7f06000c;
		public static final int readChunk = 0x7f060053;
		public static final int restartBytes = 0x7f060052;
		public static final int right = 0x7f060003;
		public static final int rightPanel = 0x7f060026;
		public static final int saveSettings = 0x7f060055;
		public static final int shadow_image = 0x7f060075;
		public static final int share = 0x7f060081;
		public static final int song_additionalInfo = 0x7f060060;
		public static final int song_addtofav = 0x7f060070;
		public static final int song_addtofav_layout = 0x7f06006f;
		public static final int song_album = 0x7f06005f;
		public static final int song_albumLabel = 0x7f06005e;
		public static final int song_artist = 0x7f06005d;
		public static final int song_artistLabel = 0x7f06005c;
		public static final int song_background = 0x7f060074;
		public static final int song_background_layout = 0x7f060073;
		public static final int song_buy = 0x7f06006e;
		public static final int song_buy_layout = 0x7f06006d;
		public static final int song_cover = 0x7f06005a;
		public static final int song_layout_backButton = 0x7f060063;
		public static final int song_layout_content = 0x7f060059;
		public static final int song_layout_loadlyrics = 0x7f060062;
		public static final int song_layout_lyrics = 0x7f060061;
		public static final int song_layout_root = 0x7f060058;
		public static final int song_layout_title = 0x7f060064;
		public static final int song_name = 0x7f06005b;
		public static final int song_pause = 0x7f06006a;
		public static final int song_pause_layout = 0x7f060069;
		public static final int song_playsample = 0x7f060068;
		public static final int song_playsample_layout = 0x7f060067;
		public static final int song_startradio = 0x7f060072;
		public static final int song_startradio_layout = 0x7f060071;
		public static final int song_video = 0x7f06006c;
		public static final int song_video_layout = 0x7f06006b;
		public static final int splash_loading = 0x7f06002d;
		public static final int startBufferSize = 0x7f06004e;
		public static final int station_logo = 0x7f06002e;
		public static final int station_splash = 0x7f06002b;
		public static final int stop_button_image = 0x7f06001c;
		public static final int top = 0x7f060000;
		public static final int tunekast_logo = 0x7f06002c;
		public static final int twitName = 0x7f060077;
		public static final int twitText = 0x7f060078;
		public static final int twitUrl = 0x7f060079;
		public static final int twitter_chevron = 0x7f06007a;
		public static final int twitter_pic = 0x7f060076;
		public static final int useBuffer = 0x7f06004a;
		public static final int videoPlay_progressBar = 0x7f06007c;
		public static final int video_view = 0x7f06007b;
		public static final int webcontent = 0x7f06007e;
		public static final int youtubeimg = 0x7f06007d;
	};

	/**
	 * Drawable = 0x7f020000
	 */
	public static final class drawable {
		public static final int addtofav = 0x7f020000;
		public static final int addtofav_disabled = 0x7f020001;
		public static final int addtofav_focus = 0x7f020002;
		public static final int back_button_selector = 0x7f020003;
		public static final int back_hilighted = 0x7f020004;
		public static final int back_normal = 0x7f020005;
		public static final int background = 0x7f020006;
		public static final int background_disabled = 0x7f020007;
		public static final int background_focus = 0x7f020008;
		public static final int bar_horizontal = 0x7f020009;
		public static final int blank = 0x7f02000a;
		public static final int button_disabled = 0x7f02000b;
		public static final int button_enabled = 0x7f02000c;
		public static final int buy = 0x7f02000d;
		public static final int buy_disabled = 0x7f02000e;
		public static final int buy_focus = 0x7f02000f;
		public static final int case_3d = 0x7f020010;
		public static final int chevron = 0x7f020011;
		public static final int close = 0x7f020012;
		public static final int comments = 0x7f020013;
		public static final int comments_disabled = 0x7f020014;
		public static final int comments_focus = 0x7f020015;
		public static final int edit_button_highlited = 0x7f020016;
		public static final int edit_button_normal = 0x7f020017;
		public static final int edit_button_selector = 0x7f020018;
		public static final int exit = 0x7f020019;
		public static final int exit_disabled = 0x7f02001a;
		public static final int exit_focus = 0x7f02001b;
		public static final int frame_back = 0x7f02001c;
		public static final int frame_front = 0x7f02001d;
		public static final int front = 0x7f02001e;
		public static final int help = 0x7f02001f;
		public static final int help_disabled = 0x7f020020;
		public static final int help_focus = 0x7f020021;
		public static final int icon = 0x7f020022;
		public static final int info = 0x7f020023;
		public static final int info_disabled = 0x7f020024;
		public static final int info_focus = 0x7f020025;
		public static final int jewel_case = 0x7f020026;
		public static final int live = 0x7f020027;
		public static final int loading_control = 0x7f020028;
		public static final int login = 0x7f020029;
		public static final int login_disabled = 0x7f02002a;
		public static final int login_focus = 0x7f02002b;
		public static final int logo = 0x7f02002c;
		public static final int lyrics = 0x7f02002d;
		public static final int lyrics_disabled = 0x7f02002e;
		public static final int lyrics_focus = 0x7f02002f;
		public static final int musicvideo = 0x7f020030;
		public static final int musicvideo_disabled = 0x7f020031;
		public static final int musicvideo_focus = 0x7f020032;
		public static final int no_cover = 0x7f020033;
		public static final int panel_close = 0x7f020034;
		public static final int panel_open = 0x7f020035;
		public static final int play_control = 0x7f020036;
		public static final int playlist = 0x7f020037;
		public static final int playlist_bg = 0x7f020038;
		public static final int playlist_disabled = 0x7f020039;
		public static final int playlist_focus = 0x7f02003a;
		public static final int podcasts = 0x7f02003b;
		public static final int podcasts_disabled = 0x7f02003c;
		public static final int podcasts_focus = 0x7f02003d;
		public static final int sample = 0x7f02003e;
		public static final int sample_disabled = 0x7f02003f;
		public static final int sample_focus = 0x7f020040;
		public static final int schedule = 0x7f020041;
		public static final int schedule_disabled = 0x7f020042;
		public static final int schedule_focus = 0x7f020043;
		public static final int setup = 0x7f020044;
		public static final int setup_disabled = 0x7f020045;
		public static final int setup_focus = 0x7f020046;
		public static final int shadow = 0x7f020047;
		public static final int share = 0x7f020048;
		public static final int share_disabled = 0x7f020049;
		public static final int share_focus = 0x7f02004a;
		public static final int side = 0x7f02004b;
		public static final int song_layout_button = 0x7f02004c;
		public static final int sp = 0x7f02004d;
		public static final int stations = 0x7f02004e;
		public static final int stations_disabled = 0x7f02004f;
		public static final int stations_focus = 0x7f020050;
		public static final int stop_control = 0x7f020051;
		public static final int tellmemore = 0x7f020052;
		public static final int tellmemore_disabled = 0x7f020053;
		public static final int tellmemore_focus = 0x7f020054;
		public static final int text_station = 0x7f020055;
		public static final int text_station_disabled = 0x7f020056;
		public static final int text_station_focus = 0x7f020057;
		public static final int tunekast_logo = 0x7f020058;
		public static final int twitter = 0x7f020059;
		public static final int twitter_disabled = 0x7f02005a;
		public static final int twitter_focus = 0x7f02005b;
		public static final int video = 0x7f02005c;
		public static final int video_disabled = 0x7f02005d;
		public static final int video_focus = 0x7f02005e;
		public static final int vtaskbar = 0x7f02005f;
		public static final int web_options_btn = 0x7f020060;
		public static final int youtube = 0x7f020061;
	};

	/**
	 * Color = 0x7f080000
	 */
	public static final class color {
		public static final int center_aligned_dialog_text_color = 0x7f080000;
		public static final int starting_message_color = 0x7f080001;
		public static final int textcolor = 0x7f080002;
	};

	/**
	 * Attr = 0x7f010000
	 */
	public static final class attr {
		public static final int animationDuration = 0x7f010000;

		public static final int closedHandle = 0x7f010007;

		public static final int content = 0x7f010003;

		public static final int handle = 0x7f010002;

		public static final int linearFlying = 0x7f010004;

		public static final int openedHandle = 0x7f010006;

		public static final int position = 0x7f010001;

		public static final int weight = 0x7f010005;
	};

	/**
	 * Array = 0x7f090000
	 */
	public static final class array {
		public static final int audio_mode_entries = 0x7f090000;
		public static final int audio_mode_values = 0x7f090001;
		public static final int chunk_size_list = 0x7f090005;
		public static final int pause_threshold_list = 0x7f090003;
		public static final int restart_threshold_list = 0x7f090004;
		public static final int start_buffer_list = 0x7f090002;
	};

	/**
	 * Anim = 0x7f040000
	 */
	public static final class anim {
		public static final int cover_animation = 0x7f040000;
		public static final int cover_animation_back = 0x7f040001;
		public static final int cover_appear = 0x7f040002;
		public static final int cover_appear_from_left = 0x7f040003;
		public static final int cover_appear_from_right = 0x7f040004;
		public static final int cover_disappear = 0x7f040005;
		public static final int cover_hide_to_left = 0x7f040006;
		public static final int cover_hide_to_right = 0x7f040007;
		public static final int push_down_out = 0x7f040008;
		public static final int push_up_in = 0x7f040009;
		public static final int slidingclose = 0x7f04000a;
		public static final int slidingshow = 0x7f04000b;
	};
};
