package com.rensatia.android.dextrlite.keyboards;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.rensatia.android.dextr.R;
import com.keypoint.core.ProfileController;
import com.keypoint.core.corehandler.CoreEngine;
import com.priroto.adaptxt.core.coreapi.KPTParamInputComposition;

/**
 * Commits typed characters to the editor through the InputConnection. It adjusts spaces around
 * grouped chars, turns a standalone 'i' into 'I', and sends each inserted char to the engine when
 * one is set.
 */
public class TextInputHandler {

    private InputConnection connection = null;

    private EditorInfo editorInfo = null;

    private Context context = null;

    /**
     * Reused by every commit path. Each path clears it first so that one commitText call carries
     * the whole change.
     */
    private StringBuilder buffer = new StringBuilder();

    // kpt engine instance
    private static CoreEngine engine;

    // chars
    private String addBeforeChars = null;
    private String deleteBeforeChars = null;
    private String addAfterChars = null;
    private String suggestSeparators = null;

    private final char spaceChar = ' ';
    private final char iChar = 'i';
    private final char upperIChar = 'I';

    // separators
    private String separators = null;
    // internal chars
    private String internalChars = null;
    private String fundamentalChars = null;
    private String numberChars = null;
    private char newlineChar = '\n';

    /**
     * Constructor
     */
    public TextInputHandler(Context context, InputConnection connection, EditorInfo info) {
        this.context = context;
        this.connection = connection;
        editorInfo = info;

        // The engine field is static, so constructing a handler replaces the engine seen by every
        // instance. It may be null, and every use is guarded.
        engine = ProfileController.getHandler();

        // delete any previous space while appending these chars
        deleteBeforeChars = this.context.getResources().getString(R.string.group_delete_before);
        // append a space after appending these chars
        addAfterChars = this.context.getResources().getString(R.string.group_add_after);
        this.context.getResources().getString(R.string.group_upper_suggestions);
        // Each group is a string tested with contains(), so membership is decided per single char.
        numberChars = this.context.getResources().getString(R.string.group_number);
        addBeforeChars = this.context.getResources().getString(R.string.group_add_before);
        suggestSeparators = this.context.getResources().getString(R.string.group_suggest_seperator);
        separators = this.context.getResources().getString(R.string.word_separators);
        internalChars = this.context.getResources().getString(R.string.word_internal);
        fundamentalChars = this.context.getResources().getString(R.string.group_fundamental);
    }

    /**
     * Check for the space before the cursor
     *
     * @return boolean
     **/
    private boolean isPrecededBySpace() {
        // False when nothing can be read before the cursor, including at the start of the field.
        boolean isSpace = false;
        CharSequence lastChar = getTextBeforeCursor(1);
        if (null != lastChar) {
            if (lastChar.length() > 0 && (lastChar.charAt(0) == spaceChar)) {
                //space occurred before cursor
                isSpace = true;
            }
        }
        return isSpace;
    }

    /**
     * Check for number before the cursor
     *
     * @return boolean
     **/
    private boolean isPrecededByNumber() {
        boolean isNumber = false;
        CharSequence lastChar = getTextBeforeCursor(1);
        if (null != lastChar) {
            if (lastChar.length() > 0) {
                if (numberChars.contains(String.valueOf(lastChar.charAt(0)))) {
                    isNumber = true;
                }
            }
        }
        return isNumber;
    }

    /**
     * For space key, commit combination of space and last char before the cursor
     *
     **/
    private void handleSpaceKey() {
        // Only a standalone 'i' is capitalised: one at the very start of the field, or one after a
        // space or newline. A word such as "hi" keeps its lowercase i.
        buffer.setLength(0);
        CharSequence lastChar = getTextBeforeCursor(2);

        // If the text before the cursor comes back null, no space is committed at all.
        if (null != lastChar) {
            // last char just before cursor is 'i', append space together with 'i' as 'I'

            if ((lastChar.length() == 1 && (lastChar.charAt(0) == iChar)) || (lastChar.length() == 2
                        && (lastChar.charAt(0) == spaceChar) && (lastChar.charAt(1) == iChar)) ||
                    (lastChar.length() == 2 && (lastChar.charAt(0) == newlineChar) && (lastChar
                                                                                               .charAt(1) == iChar))) {
                // delete the 'i' char
                this.connection.deleteSurroundingText(1, 0);
                // The deleted 'i' comes back as 'I' in the same commit as the space. The engine is
                // sent only the space, never the capital.
                buffer.append(upperIChar);
                buffer.append(spaceChar);
            } else {
                // just append a space
                buffer.append(spaceChar);
            }

            if (null != engine) {
                engine.sendChar(spaceChar, false, false, false);
            }
            this.connection.commitText(buffer, 1 /*NewCursorPosition */);
        }
    }

    /**
     * Check for the Delete Before char
     *
     * @return boolean
     **/
    private boolean isDeleteBeforeChar(int key) {
        boolean isDeleteBefore = false;

        // Only the char value of the key is looked up in the group string.
        String keyString = String.valueOf((char) key);
        // delete any previous space while appending these chars
        if (deleteBeforeChars.contains(keyString)) {
            isDeleteBefore = true;
        }

        return isDeleteBefore;
    }

    /**
     * Check for the Add After char
     *
     * @return boolean
     **/
    private boolean isAddAfterChar(int key) {
        boolean isAddAfter = false;
        String keyString = String.valueOf((char) key);
        // add a space after appending these chars
        if (addAfterChars.contains(keyString)) {
            isAddAfter = true;
        }

        return isAddAfter;
    }

    /**
     * Check for the Add Before char
     *
     * @return boolean
     **/
    private boolean isAddBeforeChar(int key) {
        boolean isAddBefore = false;

        String keyString = String.valueOf((char) key);
        // append a space before appending these chars
        if (addBeforeChars.contains(keyString)) {
            isAddBefore = true;
        }

        return isAddBefore;
    }

    /**
     * Commit the char given with correct spacing
     */
    private void commitCharWithSpacing(int key) {
        // Steps run in a fixed order: drop a preceding space, add a leading space, add the key,
        // add a trailing space. For a char in both the delete-before and add-after groups, "word
        // |" becomes "word" + char + " ".
        if ((char) key == spaceChar) {
            handleSpaceKey();
        } else {
            buffer.setLength(0);
            if (isDeleteBeforeChar(key)) {
                if (isPrecededBySpace()) {
                    // The removed space must also leave the engine's composition, which is reset
                    // only when it has no fixed prefix.
                    this.connection.deleteSurroundingText(1, 0);
                    if (engine != null) {
                        final KPTParamInputComposition composition = engine.getComposition(true);
                        if (composition != null && composition.getFixedPrefixLength() == 0) {
                            engine.resetComposition(true, 1);
                        }
                    }
                    this.connection.endBatchEdit();
                    this.connection.finishComposingText();
                }
            }
            if (isAddBeforeChar(key)) {
                // This re-reads the text after any deletion above, so a char in both the
                // delete-before and add-before groups still gets exactly one leading space.
                if (!isPrecededBySpace()) {
                    buffer.append(spaceChar);
                    if (null != engine) {
                        engine.sendChar(spaceChar, false, false, false);
                    }
                }
            }
            // The engine receives the same chars, in the same order, as the buffer commits.
            buffer.append((char) key);
            if (null != engine) {
                engine.sendChar((char) key, false, false, false);
            }

            if (isAddAfterChar(key)) {
                buffer.append(spaceChar);
                if (null != engine) {
                    engine.sendChar(spaceChar, false, false, false);
                }
            }
            // New cursor position 1 leaves the cursor after all the inserted text.
            this.connection.commitText(buffer, 1 /*NewCursorPosition */);
        }
    }

    /**
     * Return up to the given number of chars before the cursor in the edit area
     *
     * @return CharSequence
     */
    private CharSequence getTextBeforeCursor(int index) {
        // Flag 0 asks for plain text. The result may be shorter than requested, or null.
        return connection.getTextBeforeCursor(index, 0);
    }

    /**
     * Commit the valid given char, by capitalizing standalone i
     */
    private void commitCharCapitalizingI(int key) {
        // There are three outcomes. A standalone 'i' becomes 'I' before the key. A preceding space
        // is removed so the key joins the previous word, e.g. "word |" gives "word" + key.
        // Otherwise the key is simply appended. A lone space at the very start of the field is
        // kept.
        buffer.setLength(0);
        CharSequence lastChar = getTextBeforeCursor(2);
        if (null != lastChar) {
            if (lastChar.length() == 1) {
                if (lastChar.charAt(0) == iChar) {
                    // delete the 'i' char
                    this.connection.deleteSurroundingText(1, 0);
                    buffer.append(upperIChar);
                }
            } else if (lastChar.length() == 2) {
                // && binds tighter than ||, so each space/newline test pairs with its own 'i'
                // test.
                if ((lastChar.charAt(0) == spaceChar) && (lastChar.charAt(1) == iChar) ||
                    (lastChar.charAt(0) == newlineChar) && (lastChar.charAt(1) == iChar)) {
                    // delete the 'i' char
                    this.connection.deleteSurroundingText(1, 0);
                    buffer.append(upperIChar);
                } else if (lastChar.charAt(1) == spaceChar) {
                    // delete the space char
                    this.connection.deleteSurroundingText(1, 0);
                    if (null != engine) {
                        engine.resetComposition(true /* autoCorrect */, 1 /* autoCorrectDelta */);
                    }
                }
            }

            // As with the space key, nothing is committed when the text before the cursor is null.
            buffer.append((char) key);
            if (null != engine) {
                engine.sendChar((char) key, false, false, false);
            }

            this.connection.commitText(buffer, 1 /*NewCursorPosition */);
        }
    }

    /**
     * Resets the engine instance
     */
    public void resetEngine() {
        // This replaces the static engine for every handler instance, not only this one.
        engine = ProfileController.getHandler();
    }

    /**
     * Commit the valid given char
     */
    public void onCharTyped(int key) {
        // Nothing is committed until connection, editor info and context are all set. A char in
        // both the separator and internal groups joins a preceding number char with no spacing
        // rules. Anywhere else it gets separator spacing.
        if (null != connection && null != editorInfo && null != context) {
            if (isSeparator(key) && isInternalChar(key)) {
                if (isPrecededByNumber()) {
                    commitCharCapitalizingI(key);
                } else {
                    commitCharWithSpacing(key); /* same as separator char */
                }
            } else if (isInternalChar(key)) {
                commitCharCapitalizingI(key);
            } else if (isSeparator(key)) {
                commitCharWithSpacing(key);
            } else {
                // Chars in neither group are committed verbatim.
                buffer.setLength(0);
                buffer.append((char) key);
                if (null != engine) {
                    engine.sendChar((char) key, false, false, false);
                }
                connection.commitText(buffer, 1 /*NewCursorPosition */);
            }
        }
    }

    /**
     * Check for the valid suggestion separators
     */
    public boolean isSuggestSeparator(int key) {
        boolean separator = false;
        // Returns false when the group was never loaded.
        if (suggestSeparators != null && suggestSeparators.contains(String.valueOf((char) key))) {
            separator = true;
        }
        return separator;
    }

    /**
     * Check for the valid separators
     */
    public boolean isSeparator(int key) {
        boolean isSeparatorKey = false;
        if (separators.contains(String.valueOf((char) key))) {
            isSeparatorKey = true;
        }
        return isSeparatorKey;
    }

    /**
     * Validate if a key pressed is an internal key.
     */
    public boolean isInternalChar(int key) {
        boolean isInternalKey = false;
        if (internalChars.contains(String.valueOf((char) key))) {
            isInternalKey = true;
        }
        return isInternalKey;
    }
}
