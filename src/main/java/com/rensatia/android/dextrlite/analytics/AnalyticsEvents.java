/*
 * Holds the fixed string keys used when logging analytics for the game screens and the language
 * dictionaries, grouped as constants in two nested classes. Each class extends
 * FirebaseAnalytics.Event, so the library's own static event constants can also be reached through
 * GameEvents and LanguageEvents. The fields are public static but not final, so any code can
 * reassign them, and later readers then see the new value.
 */
package com.rensatia.android.dextrlite.analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

public interface AnalyticsEvents {

    /**
     * Implicitly public and static as a member of an interface; every value is a snake_case string
     * with a game_ prefix, apart from category and chooseLevel.
     */
    class GameEvents extends FirebaseAnalytics.Event {

        /**
         * An upper-case label, unlike the snake_case keys below; the language group's category
         * follows the same style.
         */
        public static String category = "GAME";
        public static String chooseLevel = "choose_level";
        public static String playButtonClicked = "game_play_button_clicked";
        public static String myMedalClicked = "game_my_medal_clicked";
        public static String myStatsClicked = "game_my_stats_clicked";
        public static String helpSelected = "game_help_selected";
        public static String configureDextrKeyboard = "game_configure_dextr_keyboard";
        /**
         * Each medal kind (tenacity, accuracy, speed, time, bonus) repeats the same three keys,
         * following the pattern game_<kind>_medal, game_<kind>_medal_name and
         * game_<kind>_points_scored.
         */
        public static String levelName = "game_level_name";
        public static String tenacityMedal = "game_tenacity_medal";
        public static String tenacityMedalName = "game_tenacity_medal_name";
        public static String tenacityPointsScored = "game_tenacity_points_scored";
        public static String accuracyMedal = "game_accuracy_medal";
        public static String accuracyMedalName = "game_accuracy_medal_name";
        public static String accuracyPointsScored = "game_accuracy_points_scored";
        public static String speedMedal = "game_speed_medal";
        public static String speedMedalName = "game_speed_medal_name";
        public static String speedPointsScored = "game_speed_points_scored";
        public static String timeMedal = "game_time_medal";
        public static String timeMedalName = "game_time_medal_name";
        public static String timePointsScored = "game_time_points_scored";
        public static String bonusMedal = "game_bonus_medal";
        public static String bonusMedalName = "game_bonus_medal_name";
        public static String bonusPointsScored = "game_bonus_points_scored";
        public static String shareButtonClicked = "game_share_button_clicked";
        public static String playAgainButtonClicked = "game_play_again_button_clicked";
        public static String homeButtonClicked = "game_home_button_clicked";
        /**
         * These two keep upper case inside the string, and analytics names are matched
         * case-sensitively, so changing the case would record under a different key.
         */
        public static String switchToAbcKeyboard = "game_switch_to_ABC_keyboard";
        public static String switchToQwertyKeyboard = "game_switch_to_QWERTY_keyboard";
        public static String enableSuggestionMode = "game_enable_suggestion_mode";

        /**
         * Changing any of these strings makes later logs arrive under a new key, separate from the
         * data already recorded under the old one.
         */
        public static String playedForLevel = "game_played_for_level";
        public static String restarted = "game_restarted";
        public static String readyButtonClicked = "game_ready_button_clicked";
        public static String pauseButtonClicked = "game_pause_button_clicked";
        public static String resumeButtonClicked = "game_resume_button_clicked";
        public static String pauseDialogShown = "game_pause_dilog_shown";
        public static String exitDialogShown = "game_exit_dialog_shown";
        public static String helpScreenDisplayed = "game_help_screen_displayed";
        public static String helpScreenClosed = "game_help_screen_closed";
        public static String medalScreenTabSwitched = "game_medal_screen_tab_switched";
        public static String medalScreenClosed = "game_medal_screen_closed";
        public static String myStatsScreenTabSwitched = "game_my_stats_screen_tab_switched";
        public static String myStatsScreenClosed = "game_my_stats_screen_closed";
        public static String shareEvent = "game_share";
        public static String shareContent = "game_share_content";
        public static String shareResult = "game_share_result";
        public static String shareResultScreenClosed = "game_share_result_screen_closed";
        public static String resultSharedOnTwitter = "game_result_shared_on_twitter";
        public static String resultSharedOnWhatsapp = "game_result_shared_on_whatsapp";
        public static String resultSharedViaSms = "game_result_shared_via_sms";
        public static String resultSharedViaEmail = "game_result_shared_via_email";
        public static String resultScreenClosed = "game_result_screen_closed";
        public static String playSelectedFromStats = "game_play_selected_from_stats";
        public static String shareGraph = "game_share_graph";
        public static String shareMedal = "game_share_medal";
        public static String totalPointsScored = "game_total_points_scored";
        public static String completed = "game_completed";
    }

    /**
     * Same pattern as GameEvents, but its keys carry no group prefix.
     */
    class LanguageEvents extends FirebaseAnalytics.Event {

        public static String category = "LANGUAGE_DICTIONARIES";
        /**
         * The group mixes counts and language names with lifecycle actions on dictionaries, and
         * the keys themselves carry no marker of which kind each one is.
         */
        public static String totalInstalledCount = "total_installed_count";
        public static String totalActivatedDictCount = "total_activated_dict_count";
        public static String systemLanguage = "system_language";
        public static String activatedLanguage = "activated_language";
        public static String dictionaryInstalled = "dictionary_installed";
        public static String dictionaryUninstalled = "dictionary_uninstalled";
        public static String dictionaryDisabled = "dictionary_disabled";
        public static String dictionaryThresholdReached = "dictionary_threshold_reached";

    }
}
