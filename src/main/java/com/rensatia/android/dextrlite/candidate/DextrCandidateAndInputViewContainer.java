package com.rensatia.android.dextrlite.candidate;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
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
import com.rensatia.android.dextrlite.inapp.TrialPeriodActivity;
import com.rensatia.android.dextrlite.inapp.ViralDialogTempActivity;
import com.rensatia.android.dextrlite.keyboards.DextrBaseKeyboardView;
import com.rensatia.android.dextrlite.keyboards.DextrIME;

import java.util.ArrayList;

/**
 * Root of layout inputandcandidate: the candidate bar (emoji button, scroll-back button,
 * suggestions or a status text, expand button), the keyword prompt, the trial bubble and the ad
 * row above the keyboard view.
 */
public class DextrCandidateAndInputViewContainer extends LinearLayout implements View.OnClickListener {

    private DextrIME ime;
    private DextrCandidateView candidateView;
    private DextrBaseKeyboardView inputView;
    private View candidateBar, emojiButton, leftButton, rightButton, adFrame;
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
        leftButton = findViewById(R.id.candidate_left);
        rightButton = findViewById(R.id.candidate_right);
        adFrame = findViewById(R.id.ad_frame);
        statusText = (TextView) findViewById(R.id.status_text);
        keywordPrompt = (TextView) findViewById(R.id.keyword_prompt);
        trialBubble = (TextView) findViewById(R.id.trial_bubble);
        emojiButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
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
        } else if (v == leftButton) {
            candidateView.scrollToPreviousItem();
        } else if (v == rightButton) {
            candidateView.postShowPopup();
        } else if (v == trialBubble) {
            // The trial has ended: the user chooses how to go on.
            Intent intent = new Intent(getContext(), TrialPeriodActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } else if (v == keywordPrompt) {
            openAd(AdManager.getInstance().getCurrentAd());
        }
    }

    /** A tapped prompt opens its ad: the ride request for click action 13, the viral share for
     * click action 6, and the full-screen ad for the keywords for other keyword prompts (type 1). */
    private void openAd(AdRule ad) {
        Class<?> screen = null;
        if (ad != null && ad.getClickAction() == 13) {
            screen = UberRideRequestActivity.class;
        } else if (ad != null && ad.getClickAction() == 6) {
            screen = ViralDialogTempActivity.class;
        } else if (ad != null && ad.getType() == 1) {
            screen = InterstitialAdActivity.class;
        }
        if (screen != null) {
            setVisibilityKeyWordPrompt(false);
            Intent intent = new Intent(getContext(), screen);
            intent.putStringArrayListExtra("KEYWORD", ime.getKeywordList());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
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

    /** The bar's buttons are as wide as the stripe is high; refresh also lays the bar out again. */
    public void adjustForScreenSize(boolean refresh) {
        candidateView.setButtonWidth(getResources().getDimensionPixelSize(R.dimen.candidate_stripe_height));
        if (refresh) {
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

    public void setTextRepeating(String text) {
        statusText.setText(text);
    }

    /** The status text takes the suggestions' place while it shows. */
    public void setVisibilityRepeating(boolean visible) {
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

    public boolean getVisibilityAd() {
        return adFrame.getVisibility() == VISIBLE;
    }
}
