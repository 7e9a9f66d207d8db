/*
 * Chooses and caches the keyboard shown in the view. DextrKeyboard objects are cached per add-on,
 * and alphabet keyboards are also cached per keyboard mode. Both tables are cleared when the
 * configuration, the IME's maximum width, the language or the hardware-input flag changes.
 * handleKeyCode maps a key code to a keyboard type, asks the preferences for the matching add-on,
 * and puts the resolved keyboard and type on the view. setKeyboardView and updateCacheKey need to
 * be called before handleKeyCode, which uses the view and the stored language.
 */
package com.rensatia.android.dextrlite.keyboards;

import com.rensatia.android.dextrlite.addon.AddOnKeyboard;
import com.rensatia.android.dextrlite.settings.DextrPreferenceManager;

import java.util.Hashtable;

public class KeyboardManager{
	
	private Hashtable<AddOnKeyboard, DextrKeyboard>keyboardCache;
	private Hashtable<Integer, DextrKeyboard> alphabetCache;
	private int maxWidth;
	private String language;
	private boolean isHardwareInput;
	private DextrPreferenceManager settings;
	private boolean alphabetMode = true;	
	private boolean shiftLocked = false;	
	private int keyboardMode = 1;
	private DextrIME ime;
	private DextrKeyboardView keyboardView;		
	
	public KeyboardManager(DextrIME dextrIME,DextrPreferenceManager preferenceManager)
	{		
		ime = dextrIME;
		settings = preferenceManager;
		keyboardCache = new Hashtable<AddOnKeyboard,DextrKeyboard>();
		alphabetCache = new Hashtable<Integer, DextrKeyboard>();
	}
			
	/**
	 * Returns null for a null add-on. A non-alphabet keyboard is built once per add-on whatever
	 * the mode; an alphabet keyboard is looked up by the current mode once the add-on is known.
	 * Example: the first call in mode 1 stores K1 in both tables; after setKeyboardMode(2) the
	 * add-on is known but mode 2 is not, so K2 is built and stored only in the alphabet table, and
	 * switching back to mode 1 returns K1 again.
	 */
	private DextrKeyboard getOrCreateKeyboard(AddOnKeyboard addonKeyboard)
	{
		DextrKeyboard retVal = null;
		if(addonKeyboard != null){
			
			int keyboardMode = this.keyboardMode;
			if(!keyboardCache.containsKey(addonKeyboard)){				
				//create and cache
				retVal = new DextrKeyboard(
						addonKeyboard.getContext(),
						addonKeyboard.getNameResId(),
						keyboardMode);

				retVal.setKeyboardManager(this);				
				retVal.setKeyboardTypeFromCode(addonKeyboard.getLayout());
				keyboardCache.put(addonKeyboard, retVal);
				
				/*alphabet keyboards are additionally cached per keyboard mode*/
				if(KeyboardTypes.KeyboardType.DEXTR_KBTYPE_ALPHABET.
						matchesCode(addonKeyboard.getLayout())){
					//add the keyboard if not set
					if(!alphabetCache.containsKey(keyboardMode)){						
						alphabetCache.put(this.keyboardMode, retVal);
					}
				}
			}
			else
			{
				if(KeyboardTypes.KeyboardType.DEXTR_KBTYPE_ALPHABET.
						matchesCode(addonKeyboard.getLayout())){
					//get alphabet keyboard from cache if exists
					if(alphabetCache.containsKey(keyboardMode)){				
						retVal = alphabetCache.get(keyboardMode);				
					}
					else
					{
						retVal = new DextrKeyboard(
								addonKeyboard.getContext(),
								addonKeyboard.getNameResId(),
								keyboardMode);

						retVal.setKeyboardManager(this);
						retVal.setKeyboardTypeFromCode(addonKeyboard.getLayout());						
						if(!alphabetCache.containsKey(keyboardMode)){						
							alphabetCache.put(keyboardMode, retVal);
						}
					}					
				}
				else
				{
					retVal = keyboardCache.get(addonKeyboard);
				}		
			}
		}
		return retVal;
	}
	
	public void setKeyboardMode(int keyboardMode) {
		this.keyboardMode = keyboardMode;
	}

	public void setKeyboardView(DextrKeyboardView keyboardView) {
		this.keyboardView = keyboardView;
	}
	
	/*Clears cache on configuration change or when the max width has changed*/
	public void invalidateCache(boolean isConfigChange)
	{
		if(isConfigChange)
		{
			keyboardCache.clear();
			alphabetCache.clear();
		}

		int maxWidth = ime.getMaxWidth();
		if(this.maxWidth != maxWidth){
			this.maxWidth = maxWidth;
			keyboardCache.clear();
			alphabetCache.clear();
		}
	}
	
	/**
	 * A null stored language forces a clear and store on the first call; passing null keeps it
	 * null, so every such call clears again.
	 */
	public void updateCacheKey(boolean isHardwareInput, String language)
	{
		//check if language changed
		if(this.language == null || !this.language.equals(language)){
			this.language = language;
			keyboardCache.clear();
			alphabetCache.clear();
		}
		//check if hardware input possibly changed
		if(this.isHardwareInput != isHardwareInput){
			this.isHardwareInput = isHardwareInput;
			keyboardCache.clear();
			alphabetCache.clear();
		}
	}
	
	
	/**Checks if keyboard view is shifted*/
	public boolean isKeyboardShifted()
	{
		if(keyboardView != null){			
			return keyboardView.isShifted();
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Handles keyboard change action by key code
	 * */
	
	public void handleKeyCode(int keyCode)
	{
		// The keyboard is replaced whenever a matching add-on and keyboard are found;
		// changeKeyboard only decides whether the view's shift state is reset afterwards. The -2
		// and -102 branches pick number and symbol types and set alphabetMode, while -105 and -106
		// pick alphabet and clear it, with -106 also turning shift on. Any other code does an
		// alphabet lookup without the shift update.
		boolean changeKeyboard = true;
		boolean lockShift = false;
		KeyboardTypes.KeyboardType kbType = KeyboardTypes.
				KeyboardType.DEXTR_KBTYPE_ALPHABET;
		if(keyCode == -2)
		{
			kbType = KeyboardTypes.KeyboardType.DEXTR_KBTYPE_NUMBER;
			alphabetMode = true;
			changeKeyboard = false;
		}
		else if(keyCode == DextrBaseKeyboard.KEYCODE_SHIFT)
		{
			// Shift only toggles the view's shift state and returns before any keyboard lookup.
			keyboardView.setShifted(!keyboardView.isShifted());	
			return;
		}
		else if(keyCode == -105)
		{
			kbType = KeyboardTypes.KeyboardType.DEXTR_KBTYPE_ALPHABET;
			if(alphabetMode)
			{				
				alphabetMode = false;				
			}
		}
		else if(keyCode == -106)
		{
			kbType = KeyboardTypes.KeyboardType.DEXTR_KBTYPE_ALPHABET;
			if(alphabetMode)
			{				
				alphabetMode = false;	
				lockShift = true;
			}
			else
			{
				lockShift = true;				
			}
		}
		else if(keyCode == -102)
		{
			kbType = KeyboardTypes.KeyboardType.DEXTR_KBTYPE_SYMBOL;
			alphabetMode = true;	
			changeKeyboard = false;
		}
		else
		{
			changeKeyboard = false;
		}

		AddOnKeyboard addonKeyboard = settings.findKeyboardItem(language,
				isHardwareInput, kbType);
		if(addonKeyboard != null){
			DextrKeyboard keyboard = getOrCreateKeyboard(addonKeyboard);
			if(keyboard != null)
			{
				keyboardView.setKeyboard(keyboard);
				if(changeKeyboard)
				{
					keyboardView.setKeyboardType(kbType);
					keyboardView.setShifted(lockShift);
				}
			}
		}
		
		// The type is set on the view even when no add-on or keyboard was found.
		keyboardView.setKeyboardType(kbType);
	}
	
	
	public boolean isShiftLocked()	
	{
		return shiftLocked;
	}
	
	public int getCachedKeyboardCount()
	{
		if(keyboardCache != null){
			if(alphabetCache != null){
				// An alphabet keyboard stored in both tables is counted twice.
				return keyboardCache.size() + alphabetCache.size();
			}
			else{
				return keyboardCache.size();
			}
		}
		else{
			return 0;
		}
	}
	
	/*Alphabet keyboard displayed*/
	public boolean isAlphabetKeyboardShown()
	{
		// The cast holds for keyboards this class puts on the view, since they all come from
		// getOrCreateKeyboard.
		return keyboardView != null && keyboardView.getKeyboard() != null &&
				KeyboardTypes.KeyboardType.DEXTR_KBTYPE_ALPHABET.equals(
				((DextrKeyboard)keyboardView.getKeyboard()).getKeyboardType());
	}

	
	/*Locks shift*/
	
	public void lockShift()
	{
		// The field, the keyboard's latched flag and the view's shift state are kept in step, and
		// a keyboard must already be on the view. isShiftLocked reports only this field, not shift
		// set by handleKeyCode.
		shiftLocked = true;
		//set shift latched property in keyboard
		keyboardView.getKeyboard().setShiftLatched(shiftLocked);								
		keyboardView.setShifted(shiftLocked);
	}
	
	/*Unlocks shift*/
	public void unlockShift()
	{
		shiftLocked = false;
		//set shift latched property in keyboard
		keyboardView.getKeyboard().setShiftLatched(shiftLocked);								
		keyboardView.setShifted(shiftLocked);								
	}
}
