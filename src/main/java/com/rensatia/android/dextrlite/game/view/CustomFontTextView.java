/*
 * Shows a target text coloured against what has been typed, and keeps the current word centred.
 * setTargetText splits the target, caches word widths and refreshes; setTypedText splits the typed
 * text and refreshes, so the target must be set first. Each refresh finds the current word, builds
 * the rendered string, scrolls in advanceScroll and colours the text in applySpans. Text and
 * scroll changes are posted to a Handler.
 */
package com.rensatia.android.dextrlite.game.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rensatia.android.dextrlite.game.fonts.FontTextView;

import java.util.HashMap;
import java.util.Map;

public class CustomFontTextView extends FontTextView {

  private static final String TAG = CustomFontTextView.class.getSimpleName();

  /**
   * Starts empty, so a refresh before any typing shows the plain target.
   */
  private String typedText = "";
  private String targetText;
  private String[] targetWords;
  private String[] renderedWords;

  private String[] typedWords;

  private WordChangeListener wordListener;

  /**
   * Pixel widths keyed by word. advanceScroll unboxes the entry for the current word, so
   * setTargetText adds every target word and the empty string.
   */
  private Map<String, Integer> wordWidths = new HashMap<String, Integer>();

  private String currentWord;
  /**
   * Rendered text to the left of the current word, measured by advanceScroll; null means the word
   * starts at the left edge.
   */
  private String partialText;
  private int wordIndex = -1;
  private int halfScreenWidth;
  private int scrollOffset;
  private SpannableString pendingText;
  private Handler handler = new Handler();
  private Runnable updateTextTask = new Runnable() {

    @Override
    public void run() {
      setText(pendingText, TextView.BufferType.SPANNABLE);
    }
  };

  private Rect textBounds = new Rect();

  private int measureTextWidth(final String str) {
    getPaint().getTextBounds(str, 0, str.length(), textBounds);
    return textBounds.width();
  }

  public CustomFontTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Half the display width, e.g. 1080 >> 1 = 540; the current word's centre is scrolled to this
    // x.
    halfScreenWidth = getResources().getDisplayMetrics().widthPixels >> 1;
  }

  /**
   * For target "the cat sat", typing "the ca" ends mid-word in the second of two words, which
   * gives index 1 and "cat"; "the " splits to one word ending in a space, which also gives index
   * 1. If all target words are typed and followed by a space, or more words are typed, currentWord
   * stays empty and wordIndex keeps its old value.
   */
  private void refreshWordState() {
    //Always calculate the current word
    currentWord = "";
    if (TextUtils.isEmpty(typedText)) {
      currentWord = targetWords[0];
      wordIndex = 0;
    } else if (targetWords.length > typedWords.length) {
      //Fewer words typed than the target holds
      char lstChar = typedText.charAt(typedText.length() - 1);
      if (lstChar != ' ') {
        wordIndex = typedWords.length - 1;
      } else {
        wordIndex = typedWords.length;
      }
      currentWord = targetWords[wordIndex];
    } else if (typedWords.length == targetWords.length){
      //The number of typed words is equal to the target
      char lstChar = typedText.charAt(typedText.length() - 1);
      if (lstChar != ' ') {
        wordIndex = typedWords.length - 1;
        currentWord = targetWords[wordIndex];
      }
    }

    StringBuilder updated = getUpdatedStringAfterTyping();
    renderedWords = updated.toString().split("\\s+");
    advanceScroll();
    applySpans(updated);
  }

  /**
   * Equal only when the lengths match and every character matches, checked from the last one back.
   */
  private boolean isSameText(String str1, String str2) {
    int l1 = str1.length();
    if (l1 != str2.length()) {
      return false;
    } else {
      int i = l1 - 1;
      while (l1 != 0) {
        if (str1.charAt(i) != str2.charAt(i)) {
          return false;
        }
        i--;
        l1--;
      }
    }
    return true;
  }

  /**
   * Word and index last scrolled to, so the listener and the scroll fire only when either changes.
   */
  String shownWord = "";
  private int shownWordIndex = -1;
  private Runnable scrollTask = new Runnable() {
    
    @Override
    public void run() {
      scrollTo(-scrollOffset, 0);
    }
  };

  /**
   * Example: half width 540, partialText 300 px and word 80 px give 540 - 300 - 40 = 200.
   * scrollTo(-200, 0) shifts the content right, so the word centred at 340 shows at 540.
   */
  private void advanceScroll() {
    if (currentWord != null
        && (!isSameText(currentWord, shownWord) || wordIndex != shownWordIndex)) {

      /**
       * Advance the scroller
       */
      if (wordListener != null) {
        wordListener.onWordChanged(currentWord, wordIndex);
      }

      int currentEntryWidth = wordWidths.get(currentWord);
      shownWord = currentWord;
      shownWordIndex = wordIndex;
      int w = partialText != null ? measureTextWidth(partialText) : 0;
      scrollOffset = halfScreenWidth - w - (currentEntryWidth >> 1);
      handler.post(scrollTask);
     }
  }

  /**
   * Only the latest string is kept, so several posts made before the Handler runs all show that
   * string.
   */
  private void setTextInHandler(SpannableString spannableString) {
    pendingText = spannableString;
    handler.post(updateTextTask);
  }

  private void applySpans(StringBuilder builder) {
    SpannableString spannableString = new SpannableString(builder);
    // Counts finished typed words. When the text ends mid-word, its last word is still in
    // progress, so "the ca" gives 2 - 1 = 1.
    int normalizedTypedLen = typedWords == null ? 0 : typedWords.length;
    if (TextUtils.isEmpty(typedText)) {
      normalizedTypedLen = 0;
    } else if (typedText.charAt(typedText.length() - 1) != ' ') {
      normalizedTypedLen--;
    }

    String[] rdWords = renderedWords;

    String[] tpWords = typedWords;
    int i = 0, currentRenderedLen = 0;
    while (i < normalizedTypedLen && i < targetWords.length) {
      final String tgtword = targetWords[i];
      final String renderword = rdWords[i];
      final String typedword = tpWords[i];

      int tgtWordLen = tgtword.length();
      int typedWordLen = typedword.length();
      int renderWordLen = renderword.length();

      int minLen = Math.min(tgtWordLen, typedWordLen);

      /*
       * Iterate till ending of shortest word in character arrays to determine
       * intermediate mismatches
       */
      for (int j = 0; j < minLen; j++) {
        if (tgtword.charAt(j) != typedword.charAt(j)) {
          spannableString.setSpan(new ForegroundColorSpan(Color.RED),
              currentRenderedLen, currentRenderedLen + 1,
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        currentRenderedLen++;
      }

      /*
       * Terminating positioning
       */
      if (tgtWordLen != typedWordLen || tgtWordLen != renderWordLen) {
        // Target "cat" typed as "ca" renders "cat", so the tail is 3 - 2 + 0 = 1 and the missing
        // "t" is red. Typed as "catss" it renders "cat_##", a tail of 6 - 3 = 3. Extra spaces
        // render as '#' inside the word, which is why the rendered length is also checked.
        int tailLen;
        if (tgtWordLen > typedWordLen) {
          tailLen = tgtWordLen - typedWordLen + (renderWordLen - tgtWordLen);
        } else {
          if (renderWordLen > tgtWordLen) {
            tailLen = renderWordLen - tgtWordLen;
          } else {
            tailLen = 0;
          }
        }
        spannableString.setSpan(new ForegroundColorSpan(Color.RED),
            currentRenderedLen, currentRenderedLen + tailLen,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        currentRenderedLen += tailLen;
      }
      i++;
      currentRenderedLen++;
    }

    /*
     * Apply black color to incoming word
     */
    int start = currentRenderedLen;
    int currentWordEnd = start + currentWord.length();
    if (!TextUtils.isEmpty(currentWord)) {
      spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), start,
          currentWordEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /*
     * Apply red to a typed but not matching word
     */

    if (tpWords != null && normalizedTypedLen < tpWords.length) {
      // Reached only when the text ends mid-word; the word in progress is compared with
      // currentWord over their common length.
      String searchedWord = tpWords[normalizedTypedLen];
      int minLen = Math.min(currentWord.length(), searchedWord.length());
      for (int j = 0; j < minLen; j++) {
        if (currentWord.charAt(j) != searchedWord.charAt(j)) {
          /*
           * Apply Red
           */
          spannableString.setSpan(new ForegroundColorSpan(Color.RED),
              currentRenderedLen, currentRenderedLen + 1,
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        currentRenderedLen++;
      }
    }

    // A rendered current word longer than currentWord carries the '_' and '#' overrun, which is
    // coloured red from the end of currentWord.
    if (normalizedTypedLen < rdWords.length) {
      final String searchedword = rdWords[normalizedTypedLen];

      if (searchedword.length() > currentWord.length()) {
        int startOfPendingRed = start + currentWord.length();
        int endOfPendingRed = startOfPendingRed
            + (searchedword.length() - currentWord.length());
        spannableString.setSpan(new ForegroundColorSpan(Color.RED),
            startOfPendingRed, endOfPendingRed, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        currentRenderedLen = startOfPendingRed;
      }
    }

    /*
     * Apply red to a typed but not matching all of the reset of string
     */
    if (TextUtils.isEmpty(currentWord) && rdWords.length > targetWords.length) {
      // With no current word and more rendered words than target words, the surplus typed words
      // run to the end and all turn red.
      final String unavailablePart = builder.substring(currentRenderedLen);
      spannableString.setSpan(new ForegroundColorSpan(Color.RED),
          currentRenderedLen, currentRenderedLen + unavailablePart.length(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    setTextInHandler(spannableString);
  }

  /**
   * Keeps each target word. A typed word longer than its target adds '_' and one '#' per extra
   * character, so "cats" against "cat" gives "cat_#". Typed words past the target follow as typed,
   * then each untyped target word with a space. With nothing typed the target is returned
   * unchanged.
   */
  private StringBuilder getUpdatedStringAfterTyping() {
    partialText = null;
    StringBuilder builder;
    if (!TextUtils.isEmpty(typedText)) {
      builder = new StringBuilder();
      /*
       * We need to normalize the target text by boxing in underscore
       */
      int words = Math.max(targetWords.length, typedWords.length);
      int j = 0;
      StringBuilder tmpBuilder = new StringBuilder();
      for (int i = 0; i < words; i++) {
        if (i < targetWords.length && i < typedWords.length) {
          String targetWord = targetWords[i];
          String typedWord = typedWords[i];

          if (targetWord.length() > typedWord.length()) {
            builder.append(targetWord);
          } else {
            builder.append(targetWord);
            String difference = typedWord.substring(targetWord.length());
            if (!TextUtils.isEmpty(difference)) {
              builder.append('_');
              for (int k = 0; k < difference.length(); k++) {
                builder.append('#');
              }
            }
          }
          // Mirrors the consumed typed words and spaces, so its length marks where the surplus
          // typed words start.
          tmpBuilder.append(typedWord);

          j += typedWord.length();

          /*
           * Check for extra spaces
           */
          int spaceCount = 0;
          while (j < typedText.length()) {
            if (typedText.charAt(j) == ' ') {
              j++;
              spaceCount++;
              tmpBuilder.append(' ');
            } else {
              // One space is the normal separator; three spaces append "##" for the two extra
              // ones.
              if (spaceCount != 1) {
                for (int k = 0; k < spaceCount - 1; k++) {
                  builder.append('#');
                }
              }
              builder.append(' ');
              break;
            }
          }

          // The rendered prefix through this separator is the text to the left of the next word.
          if (spaceCount > 0) {
            partialText = builder.toString();
          }

        } else if (i < typedWords.length) {
          // More words typed than the target holds: append the surplus as typed
          builder.append(typedText.substring(tmpBuilder.length() - 1));
          break;
        }
      }

      /*
       * Append the remaining words if the number of words in the target text
       * are more than typed text indicating incomplete writing
       */
      if (targetWords.length > typedWords.length) {
        char lstChar = builder.charAt(builder.length() - 1);
        if (lstChar != ' ') {
          builder.append(' ');
        }

        for (int k = typedWords.length; k < targetWords.length; k++) {
          builder.append(targetWords[k]).append(' ');
        }
      }

    } else {
      builder = new StringBuilder(targetText);
    }

    return builder;
  }

  public void setWordListener(WordChangeListener wordListener) {
    this.wordListener = wordListener;
  }

  public void setWordState(String word, SpannableString spannableString,
                           int index, String partialText) {

    this.currentWord = word;
    this.wordIndex = index;
    this.partialText = partialText;
    advanceScroll();

    setTextInHandler(spannableString);
  }

  public void setTypedText(String currentWrittenText, String[] typedWords2) {
    this.typedText = currentWrittenText;

    // Clearing shownWord makes advanceScroll fire again for the first word, even if that word was
    // the last one shown.
    if (TextUtils.isEmpty(currentWrittenText)) {
      shownWord = "";
      this.typedText = "";
    }

    this.typedWords = currentWrittenText.split("\\s+");

    refreshWordState();
  }

  /**
   * Each distinct word is measured once and kept across targets; the empty-string entry lets
   * advanceScroll run when there is no current word.
   */
  public void setTargetText(String transcript) {
    targetText = transcript;
    targetWords = transcript.split("\\s+");

    if (targetWords.length > 0) {
      currentWord = targetWords[0];
    }

    for (int i = 0, words = targetWords.length; i < words; i++) {
      if (!wordWidths.containsKey(targetWords[i])) {
        wordWidths.put(targetWords[i], measureTextWidth(targetWords[i]));
      }
    }

    wordWidths.put("", measureTextWidth(""));

    refreshWordState();

  }

  /**
   * Only sets the field; nothing redraws until the next advanceScroll.
   */
  public void setWordBeingTyped(String currentWord) {
    this.currentWord = currentWord;
  }
}
