package com.rensatia.android.dextrlite.candidate;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mopub.mobileads.MoPubView;
import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.ad.AdManager;
import com.rensatia.android.dextrlite.ad.AdRule;
import com.rensatia.android.dextrlite.ad.InterstitialAdActivity;
import com.rensatia.android.dextrlite.ad.UberRideRequestActivity;
import com.rensatia.android.dextrlite.game.activity.LandingPageActivity;
import com.rensatia.android.dextrlite.inapp.FacebookViralActivity;
import com.rensatia.android.dextrlite.inapp.TrialPeriodActivity;
import com.rensatia.android.dextrlite.inapp.TwitterViralActivity;
import com.rensatia.android.dextrlite.inapp.ViralDialogTempActivity;
import com.rensatia.android.dextrlite.keyboards.DextrBaseKeyboardView;
import com.rensatia.android.dextrlite.keyboards.DextrIME;
import com.rensatia.android.dextrlite.settings.IntroduceActivity;
import com.rensatia.android.dextrlite.settings.StatsActivity;

import java.util.ArrayList;

/**
 * Root of layout inputandcandidate: the candidate bar (emoji button, suggestions or a status text,
 * expand button: the two buttons that DextrCandidateView.onMeasure leaves room for), the keyword
 * prompt, the trial bubble and the ad row above the keyboard view.
 */
public class DextrCandidateAndInputViewContainer extends LinearLayout implements View.OnClickListener {

    private DextrIME ime;
    private DextrCandidateView candidateView;
    private DextrBaseKeyboardView inputView;
    private View candidateBar, emojiButton, rightButton, adFrame;
    private TextView statusText, keywordPrompt, trialBubble;
    private MoPubView adView;

    public DextrCandidateAndInputViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Finds the views, joins the bar to the keyboard and hands the IME to the ad manager. */
    public void initViews() {
        candidateView = (DextrCandidateView) findViewById(R.id.candidates);
        inputView = (DextrBaseKeyboardView) findViewById(R.id.keyboard);
        candidateBar = findViewById(R.id.candidate_bar);
        emojiButton = findViewById(R.id.emoji_button);
        rightButton = findViewById(R.id.candidate_right);
        adFrame = findViewById(R.id.ad_frame);
        statusText = (TextView) findViewById(R.id.status_text);
        keywordPrompt = (TextView) findViewById(R.id.keyword_prompt);
        trialBubble = (TextView) findViewById(R.id.trial_bubble);
        emojiButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        statusText.setOnClickListener(this);
        trialBubble.setOnClickListener(this);
        keywordPrompt.setOnClickListener(this);
        candidateView.setInputView(inputView);
        Context context = getContext();
        while (!(context instanceof DextrIME) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ime = (DextrIME) context;
        AdManager.getInstance().setKeyboard(ime);
        adjustForScreenSize();
    }

    @Override
    public void onClick(View v) {
        if (v == emojiButton) {
            ime.onKey(-200, null, 0, 0);
        } else if (v == rightButton) {
            candidateView.postShowPopup();
        } else if (v == trialBubble) {
            // The trial has ended: the user chooses how to go on.
            Intent intent = new Intent(getContext(), TrialPeriodActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } else if (v == keywordPrompt) {
            openAd(AdManager.getInstance().getCurrentAd());
        } else if (v == statusText && !ime.dictionaryAvailable) {
            // The bar asks for a dictionary: the tap goes to the IME as a tap on the bar, which
            // opens the add-on tab.
            ime.pickSuggestion(0);
        }
    }

    /** A tapped prompt opens the screen of its click action: 3 the typing statistics, 6 the viral
     * share, 7 the tutorial, 8 the typing game, 9 a Facebook post, 10 a tweet (both as shares
     * from a prompt), 11 the app's store page to rate or review it, 13 the ride request; other
     * keyword prompts (type 1) open the full-screen ad for the keywords. */
    private void openAd(AdRule ad) {
        Context context = getContext();
        Intent intent = null;
        if (ad != null) {
            switch (ad.getClickAction()) {
                case 3:
                    intent = new Intent(context, StatsActivity.class);
                    break;
                case 6:
                    intent = new Intent(context, ViralDialogTempActivity.class);
                    break;
                case 7:
                    intent = new Intent(context, IntroduceActivity.class);
                    break;
                case 8:
                    intent = new Intent(context, LandingPageActivity.class);
                    break;
                case 9:
                    intent = new Intent(context, FacebookViralActivity.class).putExtra("CALLED_FROM", true);
                    break;
                case 10:
                    intent = new Intent(context, TwitterViralActivity.class).putExtra("CALLED_FROM", true);
                    break;
                case 11:
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                    break;
                case 13:
                    intent = new Intent(context, UberRideRequestActivity.class);
                    break;
                default:
                    if (ad.getType() == 1) {
                        intent = new Intent(context, InterstitialAdActivity.class);
                    }
            }
        }
        if (intent != null) {
            setVisibilityKeyWordPrompt(false);
            intent.putStringArrayListExtra("KEYWORD", ime.getKeywordList());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public DextrCandidateView getCandidateView() {
        return candidateView;
    }

    public DextrBaseKeyboardView getInputView() {
        return inputView;
    }

    public void adjustForScreenSize() {
        adjustForScreenSize(false);
    }

    /** The bar's buttons are as wide as the stripe is high; refresh also lays the bar out again,
     * with the suggestions in place of a status text. */
    public void adjustForScreenSize(boolean refresh) {
        candidateView.setButtonWidth(getResources().getDimensionPixelSize(R.dimen.candidate_stripe_height));
        if (refresh) {
            setStatusTextVisible(false);
            candidateBar.requestLayout();
        }
    }

    public int getPaddingHorizontal() {
        return getPaddingLeft() + getPaddingRight();
    }

    public void setCandidateContainerVisible(boolean visible) {
        candidateBar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCandidateAlignment(int gravity) {
        ((LinearLayout) candidateBar).setGravity(gravity);
    }

    public void setEmojiVisibility(boolean visible) {
        emojiButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setVisibleButtonRight(boolean visible) {
        rightButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setStatusText(String text) {
        statusText.setText(text);
    }

    /** The status text takes the suggestions' place while it shows. */
    public void setStatusTextVisible(boolean visible) {
        statusText.setVisibility(visible ? VISIBLE : GONE);
        candidateView.setVisibility(visible ? GONE : VISIBLE);
    }

    public void setKeywordPrompt(String message, boolean override) {
        keywordPrompt.setText(Html.fromHtml(message));
    }

    public void setVisibilityKeyWordPrompt(boolean visible) {
        keywordPrompt.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTrialPeriodBubble(boolean visible) {
        trialBubble.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isTrialPeriodBubbleShown() {
        return trialBubble.getVisibility() == VISIBLE;
    }

    public void setTrialPeriodEnd(String message) {
        trialBubble.setText(message);
    }

    /** Shows the ad row and loads an ad for the keywords, or hides the row. */
    public void loadAds(boolean show, ArrayList<String> keywords) {
        if (show) {
            if (adView == null) {
                adView = new MoPubView(getContext());
                ((FrameLayout) adFrame).addView(adView);
            }
            adFrame.setVisibility(VISIBLE);
            AdManager.loadAdWithKeywords(getContext(), 0, adView, keywords);
        } else {
            adFrame.setVisibility(GONE);
        }
    }

    /** True while the ad row or a status text shows in place of the normal bar: in a composing
     * field the next key then restores the bar (DextrIME.onKey), so a greeting gives way to the
     * suggestions once the user types. */
    public boolean getVisibilityAd() {
        return adFrame.getVisibility() == VISIBLE || statusText.getVisibility() == VISIBLE;
    }
}
